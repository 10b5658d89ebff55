/*
 * Gathers the full detail of one product: its description, the product itself, a markdown version
 * of it, characteristic groups, kinds, related markdown products and related services. The JSON
 * constructor fills it from server JSON, using JsonUtils.getObject for single nested objects and
 * JsonUtils.getList for arrays. Each call gets an anonymous creator that calls the matching type's
 * JSON constructor. It also implements Parcelable so it can travel in Intents or Bundles, and the
 * protected Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail implements Parcelable {
    /**
     * Must mirror writeToParcel field for field: description, product, markdown product, then the
     * four lists; a mismatch shifts every later read.
     */
    protected ProductDetail(Parcel in) {
        _description = in.readString();
        // Both single objects are written with writeParcelable, so they are read back with
        // readParcelable, which finds each class's CREATOR through the given class loader.
        _product = in.readParcelable(Product.class.getClassLoader());
        _markdownProduct = in.readParcelable(Product.class.getClassLoader());
        // Lists are written with writeList, so they are read with readArrayList; the class loader
        // is used to rebuild the Parcelable elements.
        _groups = in.readArrayList(ProductCharacteristicGroup.class.getClassLoader());
        _kinds = in.readArrayList(KindProduct.class.getClassLoader());
        _markdownRelatedProducts = in.readArrayList(MarkDownProduct.class.getClassLoader());
        _relatedServices = in.readArrayList(Product.class.getClassLoader());
    }

    public static final Creator<ProductDetail> CREATOR = new Creator<ProductDetail>() {
        @Override
        public ProductDetail createFromParcel(Parcel in) {
            return new ProductDetail(in);
        }

        @Override
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }
    };

    private String _description;
    private Product _product;
    private MarkDownProduct _markdownProduct;
    private List<ProductCharacteristicGroup> _groups;
    private List<KindProduct> _kinds;
    private List<MarkDownProduct> _markdownRelatedProducts;
    private List<RelatedService> _relatedServices;

    private static final String JSON_DESCRIPTION = "desc";
    private static final String JSON_PRODUCT = "p";
    private static final String JSON_MARKDOWN_PRODUCT = "mdp";
    private static final String JSON_CHARACTERISTICS_GROUPS = "gs";
    private static final String JSON_KIND_PRODUCTS = "ks";
    private static final String JSON_MARKDOWN_RELATED_PRODUCTS = "mrp";
    private static final String JSON_RELATED_SERVICES = "services";

    public ProductDetail(JSONObject json) throws JSONException {
        // The description is required: getString throws JSONException when "desc" is missing,
        // which aborts the whole parse before any nested object is read.
        _description = json.getString(JSON_DESCRIPTION);
        // Nested objects and arrays are handed to JsonUtils with a creator, so each nested type
        // keeps its own key names and parsing rules.
        _product = JsonUtils.getObject(json, JSON_PRODUCT, new IJsonCreator<Product>() {
            @Override
            public Product create(JSONObject json) throws JSONException {
                return new Product(json);
            }
        });
        _markdownProduct = JsonUtils.getObject(json, JSON_MARKDOWN_PRODUCT, new IJsonCreator<MarkDownProduct>() {
            @Override
            public MarkDownProduct create(JSONObject json) throws JSONException {
                return new MarkDownProduct(json);
            }
        });
        _groups = JsonUtils.getList(json, JSON_CHARACTERISTICS_GROUPS, new IJsonCreator<ProductCharacteristicGroup>() {
            @Override
            public ProductCharacteristicGroup create(JSONObject json) throws JSONException {
                return new ProductCharacteristicGroup(json);
            }
        });
        _kinds = JsonUtils.getList(json, JSON_KIND_PRODUCTS, new IJsonCreator<KindProduct>() {
            @Override
            public KindProduct create(JSONObject json) throws JSONException {
                return new KindProduct(json);
            }
        });
        _markdownRelatedProducts = JsonUtils.getList(json, JSON_MARKDOWN_RELATED_PRODUCTS, new IJsonCreator<MarkDownProduct>() {
            @Override
            public MarkDownProduct create(JSONObject json) throws JSONException {
                return new MarkDownProduct(json);
            }
        });
        _relatedServices = JsonUtils.getList(json, JSON_RELATED_SERVICES, new IJsonCreator<RelatedService>() {
            @Override
            public RelatedService create(JSONObject json) throws JSONException {
                return new RelatedService(json);
            }
        });
    }

    public Product getProduct() {
        return _product;
    }

    public MarkDownProduct getMarkdownProduct() {
        return _markdownProduct;
    }

    public String getDescription() {
        return _description;
    }

    public List<ProductCharacteristicGroup> getGroups() {
        return _groups;
    }

    public List<KindProduct> getKinds() {
        return _kinds;
    }

    public List<MarkDownProduct> getMarkdownRelatedProducts() {
        return _markdownRelatedProducts;
    }

    public List<RelatedService> getRelatedServices() {
        return _relatedServices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_description);
        // flags are passed through so nested Parcelables are written with the same flags as this
        // object.
        dest.writeParcelable(_product, flags);
        dest.writeParcelable(_markdownProduct, flags);
        dest.writeList(_groups);
        dest.writeList(_kinds);
        dest.writeList(_markdownRelatedProducts);
        dest.writeList(_relatedServices);
    }
}
