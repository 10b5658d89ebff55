/*
 * Catalog product carried three ways: parsed from and written back to JSON with short keys, passed
 * between Android components as a Parcelable, and read through the INomenclature and IProduct
 * interfaces. The JSON constructor, the Parcel constructor and writeToParcel all handle the same
 * fields, and the two Parcel methods must read and write them in identical order. Reserve,
 * remains, showcase flag and assortment status can change later through setters, while the
 * remaining fields are set only at construction. isAllowSell uses the sale date to decide whether
 * the product may be sold now.
 */
package com.pelrero.websales.app.core.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.AssortmentStatusType;
import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.sale.ProductType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.views.catalog.SimpleMarketingActionView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements INomenclature, Parcelable, IJsonSerializable, IProduct {

    @Override
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    /**
     * Always null for this type, unlike PricetagsProduct, which keeps a guid.
     */
    @Override
    public String getGuid() {
        return null;
    }

    public String getCategoryId() {
        return _categoryId;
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

    public float getBonus() {
        return _bonus;
    }

    public int getReserve() {
        return _reserveCnt;
    }

    @Override
    public void setReserve(int reserve) {
        _reserveCnt = reserve;
    }

    public int getRemains() {
        return _remainsCnt;
    }

    @Override
    public void setRemains(int remains) {
        _remainsCnt = remains;
    }

    public String getImage() {
        return _image;
    }

    @Override
    public boolean isFolder(){
        return false;
    }

    public int getMotivation() { return _motivation; }

    @Override
    public boolean getOnShowcase() {
        return _onShowcase;
    }

    public void setOnShowcase(boolean onShowcase) {
        _onShowcase = onShowcase;
    }

    public boolean getSunbed() {
        return _sunbed;
    }

    /**
     * Converts the stored raw long through DateUtils.getUTCDate on every call; the raw value is
     * kept so that isAllowSell can test it for zero.
     */
    public Date getSaleDate() {
        return DateUtils.getUTCDate(_saleDate);
    }

    public boolean getWarrantyASC() { return _warrantyAsc; }

    public int getWarranty() {
        return _warranty;
    }

    public int getDACount() {
        return _daCount;
    }

    public Date getMinDateDelivery() {
        return _minDateDelivery;
    }

    public List<SimpleMarketingActionView> getMarketingActions() { return _marketingActions; }

    public AssortmentStatusType getAssortmentStatus() { return _assortmentStatus; }

    public void setAssortmentStatus(AssortmentStatusType assortmentStatus) {
        _assortmentStatus = assortmentStatus;
    }


    /**
     * A sale date of 0 means no restriction and the date check is skipped. Otherwise selling is
     * allowed only once the converted date is strictly before the current time, so a date equal to
     * now still blocks.
     */
    public boolean isAllowSell() {
        return _saleDate == 0 || getSaleDate().before(new Date());
    }

    /**
     * Maps the stored integer through ProductType.get on every call.
     */
    public ProductType getType() {
        return ProductType.get(_type);
    }


    private String _id;
    private String _categoryId;
    private String _code;
    private String _name;
    private float _price;
    private int _reserveCnt;
    private int _remainsCnt;
    private int _motivation;
    private boolean _onShowcase;
    private boolean _sunbed;
    /**
     * Kept as the raw long taken from JSON or the Parcel, not as a Date.
     */
    private long _saleDate;
    private boolean _warrantyAsc;
    private int _warranty;
    private int _daCount;
    /**
     * Converted to a Date at parse time, unlike _saleDate. writeToParcel and getJson call getTime
     * on it, so it must be set before either runs.
     */
    private Date _minDateDelivery;
    private int _type;
    private List<SimpleMarketingActionView> _marketingActions;
    /**
     * writeToParcel and getJson call getCode on it, so it must be non-null when they run.
     */
    private AssortmentStatusType _assortmentStatus;
    private String _image;
    private float _bonus;
    

    private static final String JSON_ID = "id";
    private static final String JSON_CATEGORY_ID = "cid";
    private static final String JSON_CODE = "c";
    private static final String JSON_NAME = "n";
    private static final String JSON_PRICE = "p";
    private static final String JSON_RESERVE = "rs";
    private static final String JSON_REMAINS = "rm";
    private static final String JSON_SALE_DATE = "sdt";
    private static final String JSON_IMAGE = "im";
    private static final String JSON_MOTIVATION = "mv";
    private static final String JSON_SUNBED = "sb";
    private static final String JSON_ON_SHOWCASE = "osc";
    private static final String JSON_BONUS = "bonus";
    private static final String JSON_DA_COUNT = "DACount";
    private static final String JSON_WARRANTY = "wa";
    private static final String JSON_WARRANTY_ASC = "asc";
    private static final String JSON_MIN_DATE_DELIVERY = "MinDateDelivery";
    private static final String JSON_TYPE = "t";
	private static final String JSON_MARKETING_ACTIONS = "actions";
    private static final String JSON_ASSORTMENT_STATUS = "assortmentStatus";

    public Product() {

    }

    /**
     * Every key except assortment status is required and throws JSONException if missing.
     * Assortment status uses optInt, so an absent key becomes 0 before it reaches
     * AssortmentStatusType.get.
     */
    public Product(JSONObject jsonProduct) throws JSONException {
        _id = jsonProduct.getString(JSON_ID);
        _categoryId = jsonProduct.getString(JSON_CATEGORY_ID);
        _code = jsonProduct.getString(JSON_CODE);
        _name = jsonProduct.getString(JSON_NAME);
        // The double is narrowed to float; the bonus on the next lines is narrowed the same way.
        _price = (float) jsonProduct.getDouble(JSON_PRICE);
        _reserveCnt = jsonProduct.getInt(JSON_RESERVE);
        _remainsCnt = jsonProduct.getInt(JSON_REMAINS);
        _image = jsonProduct.getString(JSON_IMAGE);
        _motivation = jsonProduct.getInt(JSON_MOTIVATION);
        _onShowcase = jsonProduct.getBoolean(JSON_ON_SHOWCASE);
        _sunbed = jsonProduct.getBoolean(JSON_SUNBED);
        _saleDate = jsonProduct.getLong(JSON_SALE_DATE);
        _bonus = (float) jsonProduct.getDouble(JSON_BONUS);
        _warranty = jsonProduct.getInt(JSON_WARRANTY);
        _warrantyAsc = jsonProduct.getBoolean(JSON_WARRANTY_ASC);
        _daCount = jsonProduct.getInt(JSON_DA_COUNT);
        _minDateDelivery = DateUtils.getUTCDate(jsonProduct.getLong(JSON_MIN_DATE_DELIVERY));
        _type = jsonProduct.getInt(JSON_TYPE);
        _marketingActions = JsonUtils.getList(jsonProduct, JSON_MARKETING_ACTIONS, new IJsonCreator<SimpleMarketingActionView>() {
			@Override
			public SimpleMarketingActionView create(JSONObject json) throws JSONException {
				return new SimpleMarketingActionView(json);
			}
		});
        _assortmentStatus = AssortmentStatusType.get(jsonProduct.optInt(JSON_ASSORTMENT_STATUS));
    }


    /**
     * Lets Android rebuild Products from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field in one method without the other shifts every later read.
     */
    protected Product(Parcel in) {
        _id = in.readString();
        _categoryId = in.readString();
        _code = in.readString();
        _name = in.readString();
        _price = in.readFloat();
        _reserveCnt = in.readInt();
        _remainsCnt = in.readInt();
        _image = in.readString();
        _motivation = in.readInt();
        // Booleans travel as ints, with 1 for true; any other value reads as false.
        _onShowcase = in.readInt() == 1;
        _sunbed = in.readInt() == 1;
        _saleDate = in.readLong();
        _bonus = in.readFloat();
        _warrantyAsc = in.readInt() == 1;
        _warranty = in.readInt();
        _daCount = in.readInt();
        // The long written from getTime() is turned back into a Date through DateUtils.getUTCDate,
        // the same call the JSON constructor uses.
        _minDateDelivery = DateUtils.getUTCDate(in.readLong());
        _type = in.readInt();
        // The class loader lets readArrayList rebuild the elements that writeList stored.
        _marketingActions = in.readArrayList(SimpleMarketingActionView.class.getClassLoader());
        // Assortment status travels as its getCode() value and is mapped back through
        // AssortmentStatusType.get.
        _assortmentStatus = AssortmentStatusType.get(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_id);
        out.writeString(_categoryId);
        out.writeString(_code);
        out.writeString(_name);
        out.writeFloat(_price);
        out.writeInt(_reserveCnt);
        out.writeInt(_remainsCnt);
        out.writeString(_image);
        out.writeInt(_motivation);
        out.writeInt(_onShowcase ? 1 : 0);
        out.writeInt(_sunbed ? 1 : 0);
        out.writeLong(_saleDate);
        out.writeFloat(_bonus);
        out.writeInt(_warrantyAsc ? 1 : 0);
        out.writeInt(_warranty);
        out.writeInt(_daCount);
        out.writeLong(_minDateDelivery.getTime());
        out.writeInt(_type);
        out.writeList(_marketingActions);
        out.writeInt(_assortmentStatus.getCode());
    }

	/**
	 * Uses the same keys the JSON constructor reads, writing the delivery date as its getTime()
	 * value and the marketing actions through JsonUtils.getJson.
	 */
	@Override
	public JSONObject getJson() throws JSONException {
		return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_CATEGORY_ID, _categoryId)
                .put(JSON_CODE, _code)
                .put(JSON_NAME, _name)
                .put(JSON_PRICE, _price)
                .put(JSON_BONUS, _bonus)
                .put(JSON_RESERVE, _reserveCnt)
                .put(JSON_REMAINS, _remainsCnt)
                .put(JSON_IMAGE, _image)
                .put(JSON_MOTIVATION, _motivation)
                .put(JSON_ON_SHOWCASE, _onShowcase)
                .put(JSON_SUNBED, _sunbed)
                .put(JSON_SALE_DATE, _saleDate)
                .put(JSON_WARRANTY, _warranty)
                .put(JSON_WARRANTY_ASC, _warrantyAsc)
                .put(JSON_DA_COUNT, _daCount)
                .put(JSON_MIN_DATE_DELIVERY, _minDateDelivery.getTime())
                .put(JSON_TYPE, _type)
                .put(JSON_MIN_DATE_DELIVERY, _minDateDelivery.getTime())
                .put(JSON_MARKETING_ACTIONS, JsonUtils.getJson(_marketingActions))
                .put(JSON_ASSORTMENT_STATUS, _assortmentStatus.getCode());
	}
	
	/**
	 * Returns the JSON text, or an empty string if serialization throws.
	 */
	@Override
	public String toString() {
		String s = "";
		try {
			s = getJson().toString();
		}catch(JSONException ex) {
			//mute
		}
		return s;
	}

    /**
     * Only the id is set, so every other field keeps its Java default, and object fields such as
     * the delivery date and assortment status stay null.
     */
    public static Product empty() {
        Product product = new Product();
        product.setId("00000000000000000000000000000000");
        return product;
    }
}
