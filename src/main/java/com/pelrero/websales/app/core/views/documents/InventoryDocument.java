/*
 * Models an inventory count document: BaseDocument header fields plus a branch id, a groups string
 * and a list of InventoryLine rows, built from server JSON, from explicit values or from a Parcel.
 * Mutators such as updateLine, setComment, setWasChanged and clearActualAmount change the
 * in-memory state and also write through to TableInventoryDocument and TableInventoryLines via the
 * supplied DatabaseHelper. Only the JSON constructor and setLines fill _lines. Objects made by the
 * value or Parcel constructor need setLines before any method that walks the rows.
 */
package com.pelrero.websales.app.core.views.documents;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableInventoryDocument;
import com.pelrero.websales.app.core.db.TableInventoryLines;
import com.pelrero.websales.app.core.sale.BaseDocument;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.Ln;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryDocument extends BaseDocument implements Parcelable {
	public static final String TAG = InventoryDocument.class.getSimpleName();

	private List<InventoryLine> _lines;
	private boolean _wasChanged;
	private String _branchId;
	private String _groups;
	/**
	 * Index into _lines of the row last incremented or appended by updateLine. It is -1 initially
	 * and after clearActualAmount.
	 */
	private int _lastPositionUpdated = -1;

	public boolean getWasChanged(){
		return _wasChanged;
	}
	
	/**
	 * Persists the flag before changing memory. Passing false also resets every line's changed
	 * flag and asks TableInventoryLines to sync them; passing true leaves the line flags
	 * untouched.
	 */
	public void setWasChanged(DatabaseHelper dbHelper, boolean value){
		TableInventoryDocument.setWasChanged(dbHelper, value);
		
		_wasChanged = value;
		if(!_wasChanged){
		  for(InventoryLine inventoryLine : _lines)
			  inventoryLine.setChanged(false);		  
		  
		  TableInventoryLines.updateChangedLines(dbHelper);
		}
	}

	public String getBranchId() {
		return _branchId;
	}
	
	public int getLastPositionUpdate(){
		return _lastPositionUpdated;
	}

	public List<InventoryLine> getLines() {
		return _lines;
	}
	
	public String getGroups(){
		return _groups;
	}

	public void setLines(List<InventoryLine> list) {
		_lines = list;
	}

	public void setComment(DatabaseHelper dbHelper, String comment){
		super.setComment(comment);
		TableInventoryDocument.updateComment(dbHelper, comment);
	}
	
	/**
	 * Matches rows by product code with TextUtils.equals, so two null codes count as equal. A
	 * matching row gets its actual amount raised by one and is updated in the database. Otherwise
	 * the passed line is appended with actual count 1 and a line number one above the highest
	 * existing number, then inserted.
	 */
	public void updateLine(DatabaseHelper dbHelper, InventoryLine line){
		_wasChanged = true;
		TableInventoryDocument.setWasChanged(dbHelper, true);
		
		int line_number = -1;
		for (int i = 0; i < _lines.size(); i++) {			
			if(TextUtils.equals(_lines.get(i).getProductCode(), line.getProductCode())){
				_lines.get(i).setActualCount(_lines.get(i).getActualAmount() + 1);
				TableInventoryLines.updateLine(dbHelper, _lines.get(i));
				_lastPositionUpdated = i;
				return;
			}
			
			if (line_number < _lines.get(i).getLine()){
				line_number = _lines.get(i).getLine();
			}
		}
		
		line_number++;
		line.setLine(line_number);
		line.setActualCount(1);
		// Set before add, so it equals the index the appended line lands at.
		_lastPositionUpdated = _lines.size();
		_lines.add(line);
		TableInventoryLines.insertLine(dbHelper, line);		
	}

	/**
	 * The database calls run first. If either throws, the exception is only logged, and in-memory
	 * counts and _lastPositionUpdated keep their old values.
	 */
	public void clearActualAmount(DatabaseHelper dbHelper) {
		try {
		  TableInventoryDocument.setWasChanged(dbHelper, true);
		  TableInventoryLines.clearActualAmount(dbHelper);
		  _wasChanged = true;

		  for (InventoryLine line : _lines) {
			line.setActualCount(0);
		  }

		  _lastPositionUpdated = -1;
		} catch (Exception ex) {
		  Ln.e(TAG, ex.toString());
		}
	}

	/**
	 * Keys read by the JSON constructor. Each is fetched with a throwing getter, so a missing or
	 * mistyped key fails the whole parse with JSONException.
	 */
	private static final String JSON_DOC_ID = "id";
	private static final String JSON_DOC_TYPE = "docType";
	private static final String JSON_NUMBER = "nu";
	private static final String JSON_GROUPS = "gr";
	private static final String JSON_COMMENT = "co";
	private static final String JSON_CREATED_USER = "cu";
	private static final String JSON_AMOUNT = "am";
	private static final String JSON_DATE = "da";
	private static final String JSON_BRANCH = "br";
	private static final String JSON_UPDATER = "uu";
	private static final String JSON_WAS_POSTED = "wp";
	private static final String JSON_WAS_MARKED = "wm";
	private static final String JSON_BRANCH_ID = "bi";
	private static final String JSON_LINES = "li";

	public InventoryDocument(JSONObject inventoryObj) throws JSONException {
		_docId = inventoryObj.getString(JSON_DOC_ID);
		_docType = DocumentType.get(inventoryObj.getInt(JSON_DOC_TYPE));
		_number = inventoryObj.getString(JSON_NUMBER);
		_groups = inventoryObj.getString(JSON_GROUPS);
		_comment = inventoryObj.getString(JSON_COMMENT);
		_createdUserName = inventoryObj.getString(JSON_CREATED_USER);
		_amount = (float) inventoryObj.getDouble(JSON_AMOUNT);
		_date = DateUtils.getUTCDate(inventoryObj.getLong(JSON_DATE));
		_branchName = inventoryObj.getString(JSON_BRANCH);
		_updatedUserName = inventoryObj.getString(JSON_UPDATER);
		// A freshly parsed document starts unchanged, whatever the server sent.
		_wasChanged = false;
		_isPosted = inventoryObj.getBoolean(JSON_WAS_POSTED);
		_isMarked = inventoryObj.getBoolean(JSON_WAS_MARKED);
		_branchId = inventoryObj.getString(JSON_BRANCH_ID);
		_lines = JsonUtils.getList(inventoryObj, JSON_LINES, new IJsonCreator<InventoryLine>() {
			@Override
			public InventoryLine create(JSONObject entity) throws JSONException {
				return new InventoryLine(entity);
			}
		});
	}

	/**
	 * The document type is fixed to INVENTORY, and _lines stays null until setLines.
	 */
	public InventoryDocument(String id, String number, String groups, String comment, String createdUserName,
							 float amount, Date date, String branchName, String updatedUserName, boolean wasChanged, boolean wasPosted, boolean isMarked, String branchId) {
		_docId = id;
		_docType = DocumentType.INVENTORY;
		_number = number;
		_groups = groups;
		_comment = comment;
		_createdUserName = createdUserName;
		_amount = amount;
		_date = date;
		_branchName = branchName;
		_updatedUserName = updatedUserName;
		_wasChanged = wasChanged;
		_isPosted = wasPosted;
		_isMarked = isMarked;
		_branchId = branchId;
	}

	/**
	 * Writes 13 strings in a fixed order that the Parcel constructor reads back by index, so both
	 * must change together. Lines and document type are not written, and _date must be non-null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String[] values = new String[]{
				_docId, _number, _groups, _comment, _createdUserName, String.valueOf(_amount), 
				String.valueOf(_date.getTime()), _branchName, _updatedUserName,
				String.valueOf(_wasChanged), String.valueOf(_isPosted), String.valueOf(_isMarked), _branchId
		};
		dest.writeStringArray(values);
	}

	public static final Parcelable.Creator<InventoryDocument> CREATOR = new Parcelable.Creator<InventoryDocument>() {

		@Override
		public InventoryDocument createFromParcel(Parcel source) {
			return new InventoryDocument(source);
		}

		@Override
		public InventoryDocument[] newArray(int size) {
			return new InventoryDocument[size];
		}
	};

	/**
	 * Restores the values in write order, parsing amount, date millis and flags from their
	 * String.valueOf text. The type becomes INVENTORY even if the JSON source had another.
	 */
	public InventoryDocument(Parcel source) {
		String[] values = new String[13];
		source.readStringArray(values);
		_docId = values[0];
		_docType = DocumentType.INVENTORY;
		_number = values[1];
		_groups = values[2];
		_comment = values[3];
		_createdUserName = values[4];
		_amount = Float.valueOf(values[5]);
		_date = DateUtils.getUTCDate(Long.parseLong(values[6]));
		_branchName = values[7];
		_updatedUserName = values[8];
		_wasChanged = Boolean.valueOf(values[9]);
		_isPosted = Boolean.valueOf(values[10]);
		_isMarked = Boolean.valueOf(values[11]);	
		_branchId = values[12];
	}

}
