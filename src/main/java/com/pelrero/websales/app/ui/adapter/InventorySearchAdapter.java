/*
 * Lists inventory documents found by a search, each row showing number, author, amount, date and a
 * state label. The state comes from two flags, and marked wins over posted: a marked document is
 * shown as marked whatever its posted flag. An unmarked one is shown as posted or not posted.
 * Unlike the reserve-aware styling in DocumentsListAdapter, only these three states exist here.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;

import java.util.List;

public class InventorySearchAdapter extends BaseAdapter {
	
	public static final String TAG = InventorySearchAdapter.class.getSimpleName();
	
	private final LayoutInflater _inflater;
	private final Context _context;
	private final List<InventoryDocument> _documents;
	
	public InventorySearchAdapter(Context context, List<InventoryDocument> documents) {
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this._documents = documents;
	}

	@Override
	public int getCount() {
		// The document list must be non-null, since its size is read directly.
		return _documents.size();
	}

	@Override
	public Object getItem(int position) {
		return _documents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		
		if (view == null) {
			// Inflated once per new row; the child views are looked up by the same ids the
			// documents list row uses, then kept in the tag.
			view = _inflater.inflate(R.layout.inventory_search_list_item, null);
			holder = new ViewHolder();
			
			holder.txtAmount = (TextView)view.findViewById(R.id.fragment_documents_row_amount);
			holder.txtDate = (TextView)view.findViewById(R.id.fragment_documents_row_date);
			holder.txtDocNumber = (TextView)view.findViewById(R.id.fragment_documents_row_number);
			holder.txtUserCreatedName = (TextView)view.findViewById(R.id.fragment_documents_row_author);
			holder.txtRowState = (TextView)view.findViewById(R.id.fragment_documents_row_state);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		InventoryDocument document = _documents.get(position);
		// Both the background shape and the label text are set in every branch, so a recycled row
		// never keeps a previous document's state.
		if (document.isMarked()) {
			holder.txtRowState.setBackgroundResource(R.drawable.shape_doc_state_marked);
			holder.txtRowState.setText(_context.getString(R.string.doc_state_marked));
		} else {
			if (document.isPosted()) {
				holder.txtRowState.setBackgroundResource(R.drawable.shape_doc_state_posted);
				holder.txtRowState.setText(_context.getString(R.string.doc_state_posted));
			} else {
				holder.txtRowState.setBackgroundResource(R.drawable.shape_doc_state_not_posted);
				holder.txtRowState.setText(_context.getString(R.string.doc_state_not_posted));
			}
		}
		
		holder.txtDocNumber.setText(document.getNumber());
		holder.txtUserCreatedName.setText(document.getCreatedUserName());
		holder.txtAmount.setText(MoneyUtils.toString(document.getAmount()));
		// The formatted date and time get a fixed prefix, "от " followed by the result of
		// DateUtils.toDateTimeString.
		holder.txtDate.setText("от "+DateUtils.toDateTimeString(document.getDate()));
		
		return view;
	}
	
	private class ViewHolder {
		public TextView txtRowState;
		
		public TextView txtDocNumber;
		public TextView txtUserCreatedName;
		
		public TextView txtAmount;
		
		public TextView txtDate;
	}

}
