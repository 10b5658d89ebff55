/*
 * Product variant that also carries a list of related services and an integer count, built either
 * from a server JSON object or from a Parcel. Each path lets the Product base read its own part
 * first, then fills the list and the count. writeToParcel writes the base part, the list and the
 * count in that same order, which keeps writing and reading of the Parcel aligned.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompositeService extends Product {
    private static final String JSON_RELATED_SERVICES = "relatedProducts";
    private static final String JSON_COUNT = "count";

    private List<RelatedService> _relatedServices;
    private int _count;

    public static final Parcelable.Creator<CompositeService> CREATOR = new Parcelable.Creator<CompositeService>() {
        @Override
        public CompositeService createFromParcel(Parcel source) {
            return new CompositeService(source);
        }

        @Override
        public CompositeService[] newArray(int size) {
            return new CompositeService[size];
        }
    };


    public CompositeService(final JSONObject json) throws JSONException {
        super(json);

        // Each element under "relatedProducts" is turned into a RelatedService through the creator
        // callback passed to JsonUtils.getList.
        _relatedServices = JsonUtils
                .getList(json, JSON_RELATED_SERVICES, new IJsonCreator<RelatedService>() {
                    @Override
                    public RelatedService create(JSONObject jsonObject) throws JSONException {
                        return new RelatedService(jsonObject);
                    }
                });
        // getInt throws JSONException when "count" is absent or not numeric, so the whole object
        // fails to build.
        _count = json.getInt(JSON_COUNT);
    }

    protected CompositeService(Parcel source) {
        super(source);

        _relatedServices = source.readArrayList(Product.class.getClassLoader());
        _count = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeList(_relatedServices);
        dest.writeInt(_count);
    }

    public List<RelatedService> getRelatedServices() {
        return _relatedServices;
    }

    public int getCount() {
        return _count;
    }

}
