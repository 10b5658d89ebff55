/*
 * Describes one region with its cities and their stock, and precomputes region totals. The
 * constructor reads id and name, parses the cities array through JsonUtils.getList, then calls
 * setStats to sum remains, reserve and lite reserve over all cities. The totals are fixed after
 * construction.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionWithRemainsResponse {
    private static final String JSON_REGION_ID = "id";
    private static final String JSON_REGION_NAME = "name";
    private static final String JSON_REGION_CITIES = "cities";
    private String _regionId;
    private String _regionName;
    private ArrayList<CityWithRemains> _cities;
    private int _remains;
    private int _reserve;
    private int _liteReserve;

    public RegionWithRemainsResponse(JSONObject data) throws JSONException {
        _regionId = data.getString(JSON_REGION_ID);
        _regionName = data.getString(JSON_REGION_NAME);
        // The cast to ArrayList requires the list returned by JsonUtils.getList to be an
        // ArrayList; otherwise construction fails with ClassCastException.
        _cities = (ArrayList<CityWithRemains>) JsonUtils.getList(data, JSON_REGION_CITIES, new IJsonCreator<CityWithRemains>() {
            @Override
            public CityWithRemains create(JSONObject json) throws JSONException {
                return new CityWithRemains(json);
            }
        });
        // Must run after _cities is assigned, since it iterates over that list.
        setStats();
    }

    /**
     * Resets each total to zero before summing; for two cities with remains 3 and 5, the region
     * remains is 8.
     */
    private void setStats() {
        _remains = 0;
        _reserve = 0;
        _liteReserve = 0;
        for (CityWithRemains cityWithRemains : _cities) {
            _remains += cityWithRemains.getRemains();
            _reserve += cityWithRemains.getReserve();
            _liteReserve += cityWithRemains.getLiteReserve();
        }
    }

    public String getRegionId() {
        return _regionId;
    }

    public String getRegionName() {
        return _regionName;
    }

    public ArrayList<CityWithRemains> getCities() {
        return _cities;
    }

    public int getRemains() {
        return _remains;
    }

    public int getReserve() {
        return _reserve;
    }

    public int getLiteReserve() {
        return _liteReserve;
    }
}
