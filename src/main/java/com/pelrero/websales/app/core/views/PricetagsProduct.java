/*
 * Holds one price-tag line item: fields read from a server JSON object, plus scan-time values
 * (scan price, scan guid, scan sunbed), a print flag and a fabric id. The extra values start at
 * fixed defaults and are changed later through setters. save() first reports the item to the
 * server via ServerQuery.setShowcaseStatus. Only when the server answers with code 0 does it write
 * the item to the local table through TablePricetagsData.updateProductInDb. getJson emits only the
 * server-side fields, while toSqlArray flattens every field, including the scan and print ones,
 * into a positional array for database use.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.WebSalesApplication;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TablePricetagsData;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.utils.ServerQuery;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PricetagsProduct implements INomenclature, IJsonSerializable {

    /**
     * Server-side id, joined with _guid to form _rawId in the JSON constructor.
     */
    private String _id;
    private String _code;
    private String _name;
    private float _price;
    private String _guid;
    private int _count;
    private boolean _sunbed;
    private boolean _onShowcase;
    private String _causeMarkDown;
    private String _serialNumber;
    private String _characteristicId;
    /**
     * The value of _id followed by _guid, built in the JSON constructor; it is the first value in
     * toSqlArray.
     */
    private String _rawId;
    /**
     * Scan-time values are kept apart from _price, _guid and _sunbed so server data and scanned
     * data can coexist; PricetagsScanProduct reads them when building the upload.
     */
    private float _scanPrice;
    private String _scanGuid;
    private boolean _scanSunbed;

    /**
     * Empty after JSON parsing; PricetagsResponse fills it with the id of the fabric that came
     * with the products.
     */
    private String _fabricId;

    /**
     * Read by isSendToPrint and written by both setPrint and setIsPrint, which set the same field.
     */
    private boolean _isPrint;

    // JSON keys
    private static final String JSON_ID = "id";
    private static final String JSON_CODE = "code";
    private static final String JSON_NAME = "name";
    private static final String JSON_PRICE = "price";
    private static final String JSON_GUID = "guid";
    private static final String JSON_COUNT = "count";
    private static final String JSON_SUNBED = "sunbed";
    private static final String JSON_ON_SHOWCASE = "osc";
    private static final String JSON_CAUSE_MARK_DOWN = "cm";
    private static final String JSON_SERIAL_NUMBER = "sn";
    private static final String JSON_CHARACTERISTIC_ID = "cid";
    // end JSON keys

    //region setters
    public void setPrint(boolean isPrint) { _isPrint = isPrint; }
    public void setRawId(String rawId) { _rawId = rawId; }
    public void setId(String id) { _id = id; }
    public void setCode(String code) { _code = code; }
    public void setName(String name) { _name = name; }
    public void setPrice(float price) { _price = price; }
    public void setGuid(String guid) { _guid = guid; }
    public void setCount(int count) { _count = count; }
    public void setSunbed(boolean sunbed) { _sunbed = sunbed; }
    public void setOnShowCase(boolean onShowCase) { _onShowcase = onShowCase; }
    public void setCauseMarkDown(String causeMarkDown) {
        _causeMarkDown = causeMarkDown;
    }
    public void setSerialNumber(String serialNumber) { _serialNumber = serialNumber; }
    public void setCharacteristicId(String characteristicId) { _characteristicId = characteristicId; }
    public void setScanPrice(float _scanPrice) {
        this._scanPrice = _scanPrice;
    }
    public void setScanGuid(String scanGuid) { _scanGuid = scanGuid; }
    public void setIsPrint(boolean _isPrint) {
        this._isPrint = _isPrint;
    }
    public void setFabricId(String fabricId) {
        _fabricId = fabricId;
    }
    public void setScanSunbed(boolean scanSunbed) { _scanSunbed = scanSunbed; }
    //endregion

    //region getters
    public String getRawId() {
        return _rawId;
    }
    @Override
    public String getId() {
        return _id;
    }
    public String getCode() {
        return _code;
    }
    @Override
    public String getName() {
        return _name;
    }
    public float getPrice() {
        return _price;
    }
    @Override
    public String getGuid() {
        return _guid;
    }
    public int getCount() {
        return _count;
    }
    public boolean isSunbed() {
        return _sunbed;
    }
    @Override
    public boolean getOnShowcase() {
        return _onShowcase;
    }
    public String getCauseMarkDown() {
        return _causeMarkDown;
    }
    public String getSerialNumber() { return _serialNumber; }
    public String getCharacteristicId() { return _characteristicId; }
    public float getScanPrice() { return _scanPrice; }
    public String getScanGuid() { return _scanGuid; }
    public boolean isScanSunbed() { return _scanSunbed; }
    public boolean isSendToPrint() { return _isPrint; }
    @Override
    public boolean isFolder() {
        return false;
    }
    public String getFabricId() { return _fabricId; }
    //endregion

    public int save() {
        int code = saveToServer();
        if(code == 0) {
            code = saveToLocalDB();
        }
        return code;
    }

    private int saveToServer() {
        // 2 is returned when the query throws or the response lacks an integer "code"; every
        // exception is swallowed here.
        int code = 2;
        try {
            String response = ServerQuery.setShowcaseStatus(this);
            code = new JSONObject(response).getInt("code");
        } catch (Exception e) {
        }
        return code;
    }

    private int saveToLocalDB() {
        int code = 2;
        try {
            // Captures this for the anonymous callback, where this would refer to the
            // IExecutableNonQuery instance.
            final PricetagsProduct product = this;
            Db.execute(WebSalesApplication.getInstance(), new IExecutableNonQuery() {
                @Override
                public void execute(DatabaseHelper dbHelper) {
                    TablePricetagsData.updateProductInDb(dbHelper, product);
                }
            });
            // Reached only when Db.execute returns without throwing.
            code = 0;
        } catch (Exception e) {
        }
        return code;
    }

    public PricetagsProduct() {

    }

    /**
     * Every listed key is required: a missing or mistyped one makes its getX call throw
     * JSONException and no object is built.
     */
    public PricetagsProduct(JSONObject jsonProduct) throws JSONException {
        _id = jsonProduct.getString(JSON_ID);
        _code = jsonProduct.getString(JSON_CODE);
        _name = jsonProduct.getString(JSON_NAME);
        // The double is narrowed to float, so values beyond float precision are rounded.
        _price = (float) jsonProduct.getDouble(JSON_PRICE);
        _guid = jsonProduct.getString(JSON_GUID);
        _count = jsonProduct.getInt(JSON_COUNT);
        _sunbed = jsonProduct.getBoolean(JSON_SUNBED);
        _onShowcase = jsonProduct.getBoolean(JSON_ON_SHOWCASE);
        _causeMarkDown = jsonProduct.getString(JSON_CAUSE_MARK_DOWN);
        _serialNumber = jsonProduct.getString(JSON_SERIAL_NUMBER);
        _characteristicId = jsonProduct.getString(JSON_CHARACTERISTIC_ID);
        // For example, id "12" and guid "ab" give the raw id "12ab".
        _rawId = _id + _guid;
        // Scan, print and fabric fields are not in the JSON, so they start from these fixed
        // values.
        _scanPrice = -1;
        _scanGuid = "";
        _scanSunbed = false;
        _isPrint = true;
        _fabricId = "";
    }

    /**
     * Writes only the keys the JSON constructor reads. Raw id, scan values, print flag and fabric
     * id are not carried, so rebuilding an object from this JSON resets them to their defaults.
     */
    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_CODE, _code)
                .put(JSON_NAME, _name)
                .put(JSON_PRICE, _price)
                .put(JSON_GUID, _guid)
                .put(JSON_PRICE, _price)
                .put(JSON_COUNT, _count)
                .put(JSON_SUNBED, _sunbed)
                .put(JSON_ON_SHOWCASE, _onShowcase)
                .put(JSON_CAUSE_MARK_DOWN, _causeMarkDown)
                .put(JSON_SERIAL_NUMBER, _serialNumber)
                .put(JSON_CHARACTERISTIC_ID, _characteristicId);
    }

    /**
     * Positional: the order of values must stay in step with the statement that consumes the
     * array. Booleans become 1 or 0 for integer columns, while prices stay floats.
     */
    public Object[] toSqlArray() {
        ArrayList array = new ArrayList();
        array.add(_rawId);
        array.add(_id);
        array.add(_code);
        array.add(_name);
        array.add(_price);
        array.add(_guid);
        array.add(_count);
        array.add(_sunbed ? 1 : 0);
        array.add(_onShowcase ? 1 : 0);
        array.add(_causeMarkDown);
        array.add(_serialNumber);
        array.add(_characteristicId);
        array.add(_scanPrice);
        array.add(_scanGuid);
        array.add(_scanSunbed ? 1 : 0);
        array.add(_isPrint ? 1 : 0);
        array.add(_fabricId);
        return array.toArray();
    }
}
