/*
 * Builds a document summary from either a server JSON object or an Android Parcel, filling the
 * fields it inherits from BaseDocument, and writes it back to a Parcel. The JSON constructor uses
 * the throwing getters, so a missing or mistyped key aborts construction with JSONException. The
 * nested contractor is built through JsonUtils with the Contractor JSON constructor. The Parcel
 * constructor and writeToParcel must keep one identical field order, and CREATOR is how the
 * platform reaches the Parcel constructor.
 */
package com.pelrero.websales.app.core.views.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrero.websales.app.core.sale.BaseDocument;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.views.Contractor;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentInfo extends BaseDocument {

    private static final String JSON_DOC_ID = "docId";
    private static final String JSON_DOC_TYPE = "docType";
    private static final String JSON_DOC_TYPE_NAME = "docTypeName";
    private static final String JSON_DATE = "date";
    private static final String JSON_NUMBER = "number";
    private static final String JSON_BRANCH_NAME = "branchName";
    private static final String JSON_CREATED_USER_NAME = "createdUserName";
    private static final String JSON_UPDATED_USER_NAME = "updatedUserName";
    private static final String JSON_IS_MARKED = "isMarked";
    private static final String JSON_IS_POSTED = "isPosted";
    private static final String JSON_IS_RESERVE = "isReserve";
    private static final String JSON_AMOUNT = "amount";
    private static final String JSON_COMMENT = "comment";
    private static final String JSON_STATE_INFO = "stateInfo";
    private static final String JSON_CONTRACTOR = "contractor";

    public DocumentInfo(JSONObject jDocument) throws JSONException {
        _docId = jDocument.getString(JSON_DOC_ID);
        // The type arrives as an integer code mapped through DocumentType.get; writeToParcel
        // stores that same code, so both paths resolve the type identically.
        _docType = DocumentType.get(jDocument.getInt(JSON_DOC_TYPE));
        _docTypeName = jDocument.getString(JSON_DOC_TYPE_NAME);
        // The date arrives as a long and goes through DateUtils.getUTCDate; the Parcel path passes
        // _date.getTime() through the same call.
        _date = DateUtils.getUTCDate(jDocument.getLong(JSON_DATE));
        _number = jDocument.getString(JSON_NUMBER);
        _branchName = jDocument.getString(JSON_BRANCH_NAME);
        _createdUserName = jDocument.getString(JSON_CREATED_USER_NAME);
        _updatedUserName = jDocument.getString(JSON_UPDATED_USER_NAME);
        _isMarked = jDocument.getBoolean(JSON_IS_MARKED);
        _isPosted = jDocument.getBoolean(JSON_IS_POSTED);
        _isReserve = jDocument.getBoolean(JSON_IS_RESERVE);
        // The JSON number is read as double and narrowed to float, the type also used in the
        // Parcel, so precision beyond float is lost here.
        _amount = (float) jDocument.getDouble(JSON_AMOUNT);
        _comment = jDocument.getString(JSON_COMMENT);
        _stateInfo = jDocument.getString(JSON_STATE_INFO);

        _contractor = JsonUtils.getObject(jDocument, JSON_CONTRACTOR, new IJsonCreator<Contractor>() {
            @Override
            public Contractor create(JSONObject json) throws JSONException {
                return new Contractor(json);
            }
        });
    }

    protected DocumentInfo(Parcel in) {
        _docId = in.readString();
        _docType = DocumentType.get(in.readInt());
        _docTypeName = in.readString();
        _date = DateUtils.getUTCDate(in.readLong());
        _number = in.readString();
        _branchName = in.readString();
        // The contractor is read last from JSON but is the seventh value in the Parcel; only the
        // two Parcel methods must agree on order, read here with the ProductLine class loader.
        _contractor = in.readParcelable(ProductLine.class.getClassLoader());
        _createdUserName = in.readString();
        _updatedUserName = in.readString();
        // Booleans travel as ints: 1 for true, 0 for false, and any value other than 1 reads back
        // as false.
        _isMarked = in.readInt() == 1;
        _isPosted = in.readInt() == 1;
        _isReserve = in.readInt() == 1;
        _amount = in.readFloat();
        _comment = in.readString();
        _stateInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // помещаем в parcel объекты в том же порядке что и при чтении
        dest.writeString(_docId);
        // _docType and _date are dereferenced, so both must be non-null before parcelling or a
        // NullPointerException is thrown.
        dest.writeInt(_docType.getCode());
        dest.writeString(_docTypeName);
        dest.writeLong(_date.getTime());
        dest.writeString(_number);
        dest.writeString(_branchName);
        dest.writeParcelable(_contractor, 0);
        dest.writeString(_createdUserName);
        dest.writeString(_updatedUserName);
        dest.writeInt(_isMarked ? 1 : 0);
        dest.writeInt(_isPosted ? 1 : 0);
        dest.writeInt(_isReserve ? 1 : 0);
        dest.writeFloat(_amount);
        dest.writeString(_comment);
        dest.writeString(_stateInfo);
    }

    /**
     * The platform calls createFromParcel to rebuild an instance and newArray to allocate a typed
     * array of the given size.
     */
    public static final Parcelable.Creator<DocumentInfo> CREATOR = new Parcelable.Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel in) {
            return new DocumentInfo(in);
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };

}
