/*
 * Holds one sales invoice that arrives from the server as JSON and moves between Android
 * components as a Parcel, and answers the questions the sale screens ask about it. The JSON
 * constructor and the Parcel constructor fill the same fields, including the flags, date, amount
 * and contractor inherited from BaseDocument. writeToParcel must write those fields in exactly the
 * order the Parcel constructor reads them. Queries such as canGive, canEdit and hasLiteReserves
 * combine the posted, reserve and marked flags, the payment condition, the document age and the
 * product lines. Movement reserves are subtracted from line lite reserves, and additional
 * properties are matched to lines by their line value.
 */
package com.pelrero.websales.app.core.sale;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.views.Contractor;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDocument extends BaseDocument {
    /**
     * Id of the document this invoice was based on; hasBill needs it to be non-empty.
     */
    private String _baseDocId;
    /**
     * Type of that base document; BILL here makes hasBill true and blocks canEdit.
     */
    private DocumentType _baseDocType;
    private String _baseDocName;
    private boolean _hasRefunds;
    private String _holdOnName;
    /**
     * Payment state; canGive requires PAID.
     */
    private ConditionOfPayment _conditionOfPayment;
    private String _billName;
    private String _bilOfInvoiceName;
    private boolean _allowRecalcAmount;
    private String _creditAttribute;
    private String _creditAttributeImg;

    /**
     * Product lines; hasLiteReserves, hasDirectService, getCount and hasPreOrder treat null as no
     * lines.
     */
    private List<ProductLine> _lines;
    /**
     * Per-line extra attributes such as BONUS or BUNDLE, each tied to a ProductLine through its
     * line value.
     */
    private List<AdditionalProperty> _additionalProperties;
    /**
     * Buyer phone; the JSON constructor stores an empty string when the key is absent or null, and
     * hasBuyer treats empty as no buyer.
     */
    private String _buyerPhone;

    /**
     * Goods movement whose reserve counts hasLiteReserves subtracts; may be null.
     */
    private MovingGoods _movings;

    /**
     * Given out means posted and no longer held as a reserve.
     */
    public boolean isGiven() {
        return _isPosted && !_isReserve;
    }

    public boolean hasRefunds() { return _hasRefunds; }

    public String getHoldOnName() {
        return _holdOnName;
    }

    public String getBillName() {
        return _billName;
    }

    public String getBillOfInvoiceName() {
        return _bilOfInvoiceName;
    }

    public boolean getAllowRecalcAmount() {
        return _allowRecalcAmount;
    }

    public List<ProductLine> getLines() {
        return _lines;
    }

    public List<AdditionalProperty> getAdditionalProperties() { return _additionalProperties; }

    public ConditionOfPayment getConditionOfPayment() {
        return _conditionOfPayment;
    }

    public String getCreditAttribute() { return _creditAttribute; }

    public String getCreditAttributeImg() {return _creditAttributeImg;}

    /**
     * Adds each line's lite reserve to a running total, subtracts the count of every movement
     * reserve with the same product id, and returns true as soon as the total is positive. The
     * total is not reset between lines, so a surplus on one line carries into the next. Example:
     * line A with lite reserve 2 and a moved count of 2 leaves 0, then line B with lite reserve 1
     * and no movement raises it to 1, and the result is true.
     */
    public boolean hasLiteReserves() {
        boolean result = false;
        if (_lines != null && !_lines.isEmpty()) {
            int lightReserve = 0;

            for (int i = 0; i < _lines.size(); i++) {
                ProductLine line = _lines.get(i);

                lightReserve += line.getLiteReserve();

                if (_movings != null) {
                    for (MovingGoodsReserves reserve : _movings.getReserves()) {
                        // TextUtils.equals also counts two null ids as equal.
                        if (TextUtils.equals(line.getProductId(), reserve.getId())) {
                            lightReserve -= reserve.getCount();
                        }
                    }
                }

                if (lightReserve > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean hasBuyer(){
        return !TextUtils.isEmpty(_buyerPhone);
    }

    public String getBuyerPhone(){
        // The ternary turns null into an empty string, so the result is never null.
        return TextUtils.isEmpty(_buyerPhone)?"":_buyerPhone;
    }

    public boolean hasDirectService() {
        boolean result = false;
        if (_lines != null && !_lines.isEmpty()) {
            for (int i = 0; i < _lines.size(); i++) {
                if (_lines.get(i).getProductType() == ProductType.DirectService) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sum of line counts, not the number of lines; 0 when there are no lines. Example: lines with
     * counts 2 and 3 give 5.
     */
    public int getCount() {
        int result = 0;
        if (_lines != null && !_lines.isEmpty()) {
            for (int i = 0; i < _lines.size(); i++) {
                result += _lines.get(i).getCount();
            }
        }
        return result;
    }

    /**
     * True only for an invoice based on a BILL with a non-empty base id.
     */
    public boolean hasBill() {
        return _baseDocId != null && !_baseDocId.isEmpty() && _baseDocType == DocumentType.BILL;
    }

    public boolean isBasket() {
        return _docType == DocumentType.BASKET_INVOICE || _docType == DocumentType.BASKET_MARKDOWN;
    }

    /**
     * Needs the invoice to be unmarked, PAID, free of outstanding lite reserves and not yet given;
     * because of short-circuiting, hasLiteReserves runs only when the first two checks pass.
     */
    public boolean canGive() {
        return !isMarked() && _conditionOfPayment == ConditionOfPayment.PAID && !hasLiteReserves() && !isGiven();
    }

    /**
     * Returns false for UNKNOWN or when there are no properties; otherwise true if any line has a
     * property of this type.
     */
    public boolean hasAdditionalProperty(AdditionalPropertyType propType) {
        boolean result = false;

        if (_additionalProperties != null && propType != AdditionalPropertyType.UNKNOWN) {
            for (AdditionalProperty prop : _additionalProperties) {
                if (prop.getType() == propType) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean hasPreOrder() {
        boolean result = false;
        if (_lines != null && !_lines.isEmpty()) {
            for (int i = 0; i < _lines.size(); i++) {
                // A single line whose isAllowSell is false is enough to make the result true.
                if (!_lines.get(i).isAllowSell()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isEditInvoice() {
        // The first getBasket call guards the second against null; the result is true only when
        // the current basket holds this document id and this invoice is a plain INVOICE or
        // MARKDOWN.
        return App.current().getBasket() != null && TextUtils.equals(App.current().getBasket().getDocId(), _docId) &&
                (_docType == DocumentType.INVOICE || _docType == DocumentType.MARKDOWN);
    }

    /**
     * Needs a posted, unmarked invoice that is still a reserve, is not based on a BILL, and is no
     * more than 7 days past its date according to isOlder.
     */
    public boolean canEdit() {
        return _isPosted && !_isMarked && _isReserve &&
                _baseDocType!=DocumentType.BILL && !isOlder(7);
    }

    /**
     * Uses the canEdit rule, so any change to canEdit changes this as well.
     */
    public boolean canAddSuperInstallment() {
        return canEdit();
    }

    /**
     * Same as canEdit without the BILL base check, so this can be true for bill-based invoices.
     */
    public boolean canEditContractor(){
        return _isPosted && _isReserve && !_isMarked && !isOlder(7);
    }

    /**
     * Returns the first property of the given type whose product line equals line.getLine().
     * Returns null for UNKNOWN, when there are no properties, or when nothing matches. line must
     * be non-null once the list is searched.
     */
    public AdditionalProperty getAdditionalProperty(ProductLine line, AdditionalPropertyType propType) {
        if (_additionalProperties != null && propType != AdditionalPropertyType.UNKNOWN) {
            for (AdditionalProperty property : _additionalProperties) {
                if (property.getProductLine() == line.getLine() && property.getType() == propType) {
                    return property;
                }
            }
        }

        return null;
    }

    public boolean isBundle(ProductLine product) {
        return getAdditionalProperty(product, AdditionalPropertyType.BUNDLE) != null;
    }

    public boolean isGiftBundle(ProductLine product) {
        // The price is compared with exactly 0, so only a bundle line priced at zero counts as a
        // gift.
        return isBundle(product) && product.getPrice() == 0;
    }


    /**
     * Adds bonus per unit times count over all lines. Basket invoices take both bonuses from the
     * line itself. Other types take them from the line's BONUS and ADDITIONAL_BONUS properties and
     * skip any that are missing. Example: count 3, bonus 5 and additional bonus 2 add 21.
     */
    public float getProzapassAmount() {
        float result = 0;
        AdditionalProperty bonus;

        // _lines must be non-null here; a null list throws NullPointerException.
        for (ProductLine line : _lines) {
            if (_docType == DocumentType.BASKET_INVOICE) {
                result += (line.getBonus() * line.getCount());
                result += (line.getAdditionalBonus() * line.getCount());
            } else {
                bonus = getAdditionalProperty(line, AdditionalPropertyType.BONUS);
                if (bonus != null) {
                    result += bonus.getValueNumeric() * line.getCount();
                }
                bonus = getAdditionalProperty(line, AdditionalPropertyType.ADDITIONAL_BONUS);
                if (bonus != null) {
                    result += bonus.getValueNumeric() * line.getCount();
                }
            }
        }

        return result;
    }

    public boolean hasMarkdowns() {
        return _docType == DocumentType.BASKET_MARKDOWN || _docType == DocumentType.MARKDOWN;
    }

    /**
     * Short keys of the invoice JSON object, read by the JSON constructor.
     */
    private static final String JSON_BUYER_PHONE = "buyerPZP";
    private static final String JSON_ADDITIONAL_PROPERTIES = "props";
    private static final String JSON_BASE_DOC_ID = "bDocId";
    private static final String JSON_BASE_DOC_TYPE = "bDocType";
    private static final String JSON_BASE_DOC_NAME = "bDocName";
    private static final String JSON_HOLD_ON_NAME = "hn";
    private static final String JSON_CRREDIT_ATTRIBUTE = "creditAttr";
    private static final String JSON_CRREDIT_ATTRIBUTE_IMG = "creditAttrImg";
    private static final String JSON_CONDITION_OF_PAYMENT = "cop";
    private static final String JSON_BILL_NAME = "bill";
    private static final String JSON_BILL_OF_INVOICE_NAME = "bof";
    private static final String JSON_ALLOW_RECALC_AMOUNT = "recalc";
    private static final String JSON_MOVINGS = "movings";
    private static final String JSON_LINES = "lns";
    private static final String JSON_DOC_ID = "docId";
    private static final String JSON_DOC_TYPE = "docType";
    private static final String JSON_NUMBER = "num";
    private static final String JSON_BRANCH_NAME = "bn";
    private static final String JSON_CONTRACTOR = "cr";
    private static final String JSON_HAS_REFUNDS = "irf";
    private static final String JSON_IS_POSTED = "isp";
    private static final String JSON_IS_RESERVE = "isr";
    private static final String JSON_IS_MARKED = "ism";
    private static final String JSON_DATE = "dt";
    private static final String JSON_AMOUNT = "am";
    private static final String JSON_STATE_INFO = "si";
    private static final String JSON_COMMENT = "cc";
    private static final String JSON_CREATED_USER_NAME = "cun";
    private static final String JSON_UPDATED_USER_NAME = "uun";

    /**
     * Each field read with getString, getInt, getBoolean, getLong or getDouble is required: a
     * missing key throws JSONException and construction stops.
     */
    public InvoiceDocument(JSONObject json) throws JSONException {
        _docId = json.getString(JSON_DOC_ID);
        // Document types and the payment condition arrive as integer codes and are mapped through
        // the get methods of their enums.
        _docType = DocumentType.get(json.getInt(JSON_DOC_TYPE));
        _baseDocId = json.getString(JSON_BASE_DOC_ID);
        _baseDocType = DocumentType.get(json.getInt(JSON_BASE_DOC_TYPE));
        _baseDocName = json.getString(JSON_BASE_DOC_NAME);
        // The date arrives as a long and goes through DateUtils.getUTCDate, the same call the
        // Parcel constructor uses.
        _date = DateUtils.getUTCDate(json.getLong(JSON_DATE));
        _number = json.getString(JSON_NUMBER);
        _branchName = json.getString(JSON_BRANCH_NAME);
        _holdOnName = json.getString(JSON_HOLD_ON_NAME);
        _createdUserName = json.getString(JSON_CREATED_USER_NAME);
        _updatedUserName = json.getString(JSON_UPDATED_USER_NAME);
        _isMarked = json.getBoolean(JSON_IS_MARKED);
        _isPosted = json.getBoolean(JSON_IS_POSTED);
        _isReserve = json.getBoolean(JSON_IS_RESERVE);
        _hasRefunds = json.getBoolean(JSON_HAS_REFUNDS);
        // The amount is parsed as a double and narrowed to float.
        _amount = (float) json.getDouble(JSON_AMOUNT);
        _comment = json.getString(JSON_COMMENT);
        _stateInfo = json.getString(JSON_STATE_INFO);
        _conditionOfPayment = ConditionOfPayment.get(json.getInt(JSON_CONDITION_OF_PAYMENT));
        _billName = json.getString(JSON_BILL_NAME);
        _bilOfInvoiceName = json.getString(JSON_BILL_OF_INVOICE_NAME);
        _allowRecalcAmount = json.getBoolean(JSON_ALLOW_RECALC_AMOUNT);
        _creditAttribute = json.getString(JSON_CRREDIT_ATTRIBUTE);
        _creditAttributeImg = json.getString(JSON_CRREDIT_ATTRIBUTE_IMG);

        // isNull is true both for a missing key and for JSON null, so the phone is optional.
        if (!json.isNull(JSON_BUYER_PHONE))
            _buyerPhone = json.getString(JSON_BUYER_PHONE);
        else _buyerPhone = "";

        // Nested objects and lists are built through JsonUtils, with one creator for each element
        // type.
        _contractor = JsonUtils.getObject(json, JSON_CONTRACTOR, new IJsonCreator<Contractor>() {
            @Override
            public Contractor create(JSONObject json) throws JSONException {
                return new Contractor(json);
            }
        });

        _lines = JsonUtils.getList(json, JSON_LINES, new IJsonCreator<ProductLine>() {
            @Override
            public ProductLine create(JSONObject json) throws JSONException {
                return new ProductLine(json);
            }
        });
        _additionalProperties = JsonUtils.getList(json, JSON_ADDITIONAL_PROPERTIES,
                new IJsonCreator<AdditionalProperty>() {
                    @Override
                    public AdditionalProperty create(JSONObject json) throws JSONException {
                        return new AdditionalProperty(json);
                    }
                });
        _movings = JsonUtils.getObject(json, JSON_MOVINGS, new IJsonCreator<MovingGoods>() {
            @Override
            public MovingGoods create(JSONObject json) throws JSONException {
                return new MovingGoods(json);
            }
        });
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field needs
     * the same change in both places, or every later value is read from the wrong position.
     */
    protected InvoiceDocument(Parcel in) {
        _docId = in.readString();
        _docType = DocumentType.get(in.readInt());
        _baseDocId = in.readString();
        _baseDocType = DocumentType.get(in.readInt());
        _baseDocName = in.readString();
        _date = DateUtils.getUTCDate(in.readLong());
        _number = in.readString();
        _branchName = in.readString();
        _holdOnName = in.readString();
        _contractor = in.readParcelable(ProductLine.class.getClassLoader());
        _createdUserName = in.readString();
        _updatedUserName = in.readString();
        // Booleans travel as ints with 1 for true; any other value reads as false.
        _isMarked = in.readInt()==1;
        _isPosted = in.readInt()==1;
        _isReserve = in.readInt()==1;
        _hasRefunds = in.readInt()==1;
        _amount = in.readFloat();
        _comment = in.readString();
        _stateInfo = in.readString();
        _conditionOfPayment = ConditionOfPayment.get(in.readInt());
        _billName = in.readString();
        _bilOfInvoiceName = in.readString();
        _allowRecalcAmount = in.readInt()==1;
        _movings = in.readParcelable(MovingGoods.class.getClassLoader());
        _creditAttribute = in.readString();
        _creditAttributeImg = in.readString();

        // A failure while reading the two lists is swallowed and leaves them null, and the
        // null-checking queries then treat the invoice as having no lines.
        try {
            _lines = in.readArrayList(ProductLine.class.getClassLoader());
            _additionalProperties = in.readArrayList(AdditionalProperty.class.getClassLoader());
        } catch (Throwable ignored) {}
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_docId);
        dest.writeInt(_docType.getCode());
        dest.writeString(_baseDocId);
        dest.writeInt(_baseDocType.getCode());
        dest.writeString(_baseDocName);
        dest.writeLong(_date.getTime());
        dest.writeString(_number);
        dest.writeString(_branchName);
        dest.writeString(_holdOnName);
        dest.writeParcelable(_contractor, 0);
        dest.writeString(_createdUserName);
        dest.writeString(_updatedUserName);
        dest.writeInt(_isMarked?1:0);
        dest.writeInt(_isPosted ?1:0);
        dest.writeInt(_isReserve?1:0);
        dest.writeInt(_hasRefunds?1:0);
        dest.writeFloat(_amount);
        dest.writeString(_comment);
        dest.writeString(_stateInfo);
        dest.writeInt(_conditionOfPayment.getCode());
        dest.writeString(_billName);
        dest.writeString(_bilOfInvoiceName);
        dest.writeInt(_allowRecalcAmount ? 1 : 0);
        dest.writeParcelable(_movings, flags);
        dest.writeString(_creditAttribute);
        dest.writeString(_creditAttributeImg);
        // The lists are written last, matching the Parcel constructor, which reads them inside its
        // try block.
        dest.writeList(_lines);
        dest.writeList(_additionalProperties);
    }

    public static final Creator<InvoiceDocument> CREATOR = new Creator<InvoiceDocument>() {
        @Override
        public InvoiceDocument createFromParcel(Parcel in) {
            return new InvoiceDocument(in);
        }

        @Override
        public InvoiceDocument[] newArray(int size) {
            return new InvoiceDocument[size];
        }
    };

    /**
     * True when the current time is strictly later than the document date plus the given days.
     * Example with days 7: an invoice dated 8 days ago gives true, and one dated 6 days ago gives
     * false.
     */
    public boolean isOlder(int days) {
        Date currentDate = new Date();
        Date d = DateUtils.addDays(_date, days);
        if (currentDate.getTime() > d.getTime())
            return true;
        return false;
    }
}
