/*
 * One line of a sale document. It is read from server JSON with short keys and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle fields
 * in exactly the same order. After construction only the count can change, and
 * getCountOutOfCompositeServices derives the units not taken up by composite services.
 */
package com.pelrero.websales.app.core.sale;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.ListUtils;
import com.pelrero.websales.app.core.views.CompositeService;
import com.pelrero.websales.app.core.views.RelatedService;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductLine implements Parcelable {

  private String _code;
  private int _line, _count, _remains, _liteReserve;
  private String _productId;
  private String _productName;
  private ProductType _productType;
  private String _guid;
  private float _price, _amount, _bonus, _additionalBonus;
  /**
   * Raw sale-date value from JSON. Zero means no date restriction, as checked in isAllowSell.
   */
  private long _saleDate;
  private String _serialNumber;
  private String _causeMarkdown;
  private List<CompositeService> _compositeServices;

  public String getCode() {
    return _code;
  }

  public int getLine() {
    return _line;
  }

  public String getProductId() {
    return _productId;
  }

  public String getGuid() {
    return _guid;
  }

  public String getProductName() {
    return _productName;
  }

  public ProductType getProductType() {
    return _productType;
  }

  public float getPrice() {
    return _price;
  }

  public float getBonus() {
    return _bonus;
  }

  public int getCount() {
    return _count;
  }

  /**
   * Starts from _count and, for each composite service, subtracts the units of this product it
   * takes up. For example, count 10 and one composite of count 2 that lists this product with
   * in-composite count 3 gives 10 − 6 = 4. The result is not clamped at zero.
   */
  public int getCountOutOfCompositeServices() {
    int count = _count;
    if (!ListUtils.isEmpty(_compositeServices)) {
      for (CompositeService compositeService : _compositeServices) {
        count = getCountOutOfCompositeService(count, compositeService);
      }
    }
    return count;
  }

  private int getCountOutOfCompositeService(final int count, @NonNull CompositeService compositeService) {
    final int compositesCount = compositeService.getCount();
    int servicesCount = count;
    List<RelatedService> relatedServices = compositeService.getRelatedServices();
    if (relatedServices != null) {
      for (RelatedService relatedService : relatedServices) {
        // Related services are matched by product id. Each matching entry subtracts, so repeated
        // entries for the same id subtract more than once.
        if (relatedService.getId().equals(_productId)) {
          servicesCount -= relatedService.getInCompositeServiceCount() * compositesCount;
        }
      }
    }
    return servicesCount;
  }

  public void setCount(int value) {
    _count = value;
  }

  public int getRemains() {
    return _remains;
  }

  public float getAmount() {
    return _amount;
  }

  public int getLiteReserve() {
    return _liteReserve;
  }

  public Date getSaleDate() {
    return DateUtils.getUTCDate(_saleDate);
  }

  /**
   * Sellable when no sale date is set or the date is already in the past.
   */
  public boolean isAllowSell() {
    return _saleDate == 0 || getSaleDate().before(new Date());
  }

  public float getAdditionalBonus() {
    return _additionalBonus;
  }

  public String getSerialNumber() {
    return _serialNumber;
  }

  public String getCauseMarkdown() {
    return _causeMarkdown;
  }

  public List<CompositeService> getCompositeServices() {
    return _compositeServices;
  }

  public boolean hasCompositeServices() {
    return _compositeServices != null && !_compositeServices.isEmpty();
  }

  /**
   * Short keys of the line's JSON form, read by the JSON constructor.
   */
  private static final String
      JSON_LINE                = "ln",
      JSON_CODE                = "cd",
      JSON_PRODUCT_ID          = "pid",
      JSON_PRODUCT_NAME        = "pn",
      JSON_PRODUCT_TYPE        = "tp",
      JSON_PRODUCT_GUID        = "guid",
      JSON_PRICE               = "pr",
      JSON_AMOUNT              = "am",
      JSON_COUNT               = "cn",
      JSON_LITE_RESERVE        = "lrv",
      JSON_REMAINS             = "rem",
      JSON_SALE_DATE           = "sdt",
      JSON_BONUS               = "bonus",
      JSON_ADDITIONAL_BONUS    = "additionalBonus",
      JSON_SERIAL_NUMBER       = "sn",
      JSON_CAUSE_MARKDOWN      = "cm",
      JSON_COMPOSITE_SERVICES  = "compositeServices";

  /**
   * The org.json get methods throw JSONException when a key is missing or has the wrong type, so
   * every key except the composite-services list must be present. Type codes with no match become
   * ProductType.UNKNOWN.
   */
  public ProductLine(JSONObject value) throws JSONException {
    _line = value.getInt(JSON_LINE);
    _code = value.getString(JSON_CODE);
    _productId = value.getString(JSON_PRODUCT_ID);
    _productName = value.getString(JSON_PRODUCT_NAME);
    _productType = ProductType.get(value.getInt(JSON_PRODUCT_TYPE));
    _guid = value.getString(JSON_PRODUCT_GUID);
    // JSON doubles are narrowed to float for the price, amount and bonus fields.
    _price = (float) value.getDouble(JSON_PRICE);
    _count = value.getInt(JSON_COUNT);
    _amount = (float) value.getDouble(JSON_AMOUNT);
    _liteReserve = value.getInt(JSON_LITE_RESERVE);
    _remains = value.getInt(JSON_REMAINS);
    _saleDate = value.getLong(JSON_SALE_DATE);
    _bonus = (float) value.getDouble(JSON_BONUS);
    _additionalBonus = (float) value.getDouble(JSON_ADDITIONAL_BONUS);
    _serialNumber = value.getString(JSON_SERIAL_NUMBER);
    _causeMarkdown = value.getString(JSON_CAUSE_MARKDOWN);
    _compositeServices = JsonUtils.getList(value, JSON_COMPOSITE_SERVICES, new IJsonCreator() {
      @Override
      public Object create(JSONObject value) throws JSONException {
        return new CompositeService(value);
      }
    });
  }

  /**
   * Fields must be read in the same order writeToParcel writes them. Reordering either method
   * without the other corrupts every later field.
   */
  private ProductLine(Parcel p) {
    _line                 = p.readInt();
    _code                 = p.readString();
    _productId            = p.readString();
    _productName          = p.readString();
    // The enum travels as a Serializable.
    _productType          = (ProductType) p.readSerializable();
    _guid                 = p.readString();
    _price                = p.readFloat();
    _count                = p.readInt();
    _amount               = p.readFloat();
    _liteReserve          = p.readInt();
    _remains              = p.readInt();
    _saleDate             = p.readLong();
    _bonus                = p.readFloat();
    _additionalBonus      = p.readFloat();
    _serialNumber         = p.readString();
    _causeMarkdown        = p.readString();
    // The CompositeService class loader is passed so the list elements can be rebuilt.
    _compositeServices    = p.readArrayList(CompositeService.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel p, int flags) {
    p.writeInt(_line);
    p.writeString(_code);
    p.writeString(_productId);
    p.writeString(_productName);
    p.writeSerializable(_productType);
    p.writeString(_guid);
    p.writeFloat(_price);
    p.writeInt(_count);
    p.writeFloat(_amount);
    p.writeInt(_liteReserve);
    p.writeInt(_remains);
    p.writeLong(_saleDate);
    p.writeFloat(_bonus);
    p.writeFloat(_additionalBonus);
    p.writeString(_serialNumber);
    p.writeString(_causeMarkdown);
    p.writeList(_compositeServices);
  }

  /**
   * Parcelable needs this creator to rebuild lines and arrays of lines from a Parcel.
   */
  public final static Parcelable.Creator<ProductLine> CREATOR = new Parcelable.Creator<ProductLine>() {
    @Override
    public ProductLine createFromParcel(Parcel in) {
      return new ProductLine(in);
    }

    @Override
    public ProductLine[] newArray(int size) {
      return new ProductLine[size];
    }
  };
}
