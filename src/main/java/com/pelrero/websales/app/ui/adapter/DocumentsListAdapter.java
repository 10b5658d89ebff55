/*
 * Displays sale documents as list rows with number, type, date, amount, contractor, authors and a
 * state badge. The caller supplies data through setResponse. Each getView reads the document at
 * that position and highlights the row whose id matches the document held in the app's basket. It
 * then styles the state label through setStateStyle.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.BaseDocument;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.documents.DocumentsResponse;

public class DocumentsListAdapter extends BaseAdapter {
    
    /**
     * Replaced through setResponse; null until then, which getCount reports as zero rows.
     */
    private DocumentsResponse _response;
    private final LayoutInflater _inflater;
    private final Context _context;
    
    public DocumentsListAdapter(Context context) {
        _inflater = LayoutInflater.from(context);
        _context = context;
    }
    
    /**
     * Only stores the reference and does not notify observers; a list already bound to this
     * adapter shows the new data after notifyDataSetChanged.
     */
    public void setResponse(DocumentsResponse response) {
        _response = response;
    }

    @Override
    public int getCount() {
        return (_response == null || _response.getDocuments() == null) ? 0 : _response.getDocuments().size();
    }
    
    @Override
    public Object getItem(int position) {
        return _response.getDocuments().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_document_row, null);
            holder = new ViewHolder();
            
            holder.number = (TextView)convertView.findViewById(R.id.fragment_documents_row_number);
            holder.type = (TextView)convertView.findViewById(R.id.fragment_documents_row_type);
            holder.date = (TextView)convertView.findViewById(R.id.fragment_documents_row_date);
            holder.amount = (TextView)convertView.findViewById(R.id.fragment_documents_row_amount);
            holder.author = (TextView)convertView.findViewById(R.id.fragment_documents_row_author);
            holder.contractor = (TextView)convertView.findViewById(R.id.fragment_documents_row_contractor);
            holder.state = (TextView)convertView.findViewById(R.id.fragment_documents_row_state);
            holder.typeWrapper = (LinearLayout)convertView.findViewById(R.id.fragment_documents_row_type_wrapper);
            holder.wrapper = (LinearLayout)convertView.findViewById(R.id.fragment_documents_row_wrapper);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        BaseDocument doc = _response.getDocuments().get(position);
        
        // The basket is read from the app for every row, so the highlight follows whichever
        // document is in it at redraw time; other rows clear their background since they may be
        // recycled from a highlighted one.
        if (App.current().getBasket() != null && TextUtils.equals(doc.getDocId(), App.current().getBasket().getDocId())) {
            holder.wrapper.setBackgroundColor(_context.getResources().getColor(R.color.editable_invoice));
        } else {
            holder.wrapper.setBackgroundDrawable(null);
        }
        
        holder.number.setText(doc.getNumber());
        holder.type.setText(doc.getDocTypeName());
        holder.date.setText(DateUtils.toDateTimeString(doc.getDate()));
        holder.amount.setText(MoneyUtils.toString(doc.getAmount()));
        holder.state.setText(doc.getStateInfo());
        holder.contractor.setText(doc.getContractor().getName());
        
        // Joins creator and last editor with a slash, e.g. creator X and editor Y give "X/Y"; an
        // empty or null editor leaves just the creator.
        String authorStr = doc.getCreatedUserName();
        String updatedUserStr = doc.getUpdatedUserName();
        authorStr += !TextUtils.isEmpty(updatedUserStr) ? "/" + updatedUserStr : "";
        
        holder.author.setText(authorStr);
        setStateStyle(holder.state, doc);
        
        return convertView;
    }
    
    /**
     * Picks the badge shape from the marked, posted and reserve flags; the branches are ordered so
     * the first match wins.
     */
    private void setStateStyle(View view, BaseDocument doc) {
        if (doc.isMarked() && !doc.isPosted()) {
            view.setBackgroundResource(R.drawable.shape_doc_state_marked);
        } else if (!doc.isMarked() && !doc.isPosted()) {
            view.setBackgroundResource(R.drawable.shape_doc_state_not_posted);
        } else if (!doc.isMarked() && doc.isPosted() && doc.isReserve()) {
            view.setBackgroundResource(R.drawable.shape_doc_state_reserve);
        } else if (!doc.isMarked() && doc.isPosted()) {
            view.setBackgroundResource(R.drawable.shape_doc_state_posted);
        } else {
            view.setBackgroundResource(R.drawable.shape_doc_state_errored);
        }
    }
    
    private static class ViewHolder {
        LinearLayout wrapper;
        LinearLayout typeWrapper;
        
        TextView date;
        TextView amount;
        TextView number;
        TextView type;
        
        TextView author;
        TextView contractor;
        TextView state;
    }
    
}
