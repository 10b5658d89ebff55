/*
 * Lists a product's remaining stock per branch, one row per ProductRemains entry showing the
 * branch name and the quantity.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.ProductRemains;

import java.util.List;

public class DialogProductRemainsListAdapter extends BaseAdapter {

    private final LayoutInflater _inflater;
    private final List<ProductRemains> _remains;
    
    public DialogProductRemainsListAdapter(Context context, List<ProductRemains> remains) {
        _inflater = LayoutInflater.from(context);
        _remains = remains;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly.
        return _remains == null ? 0 : _remains.size();
    }

    @Override
    public Object getItem(int position) {
        return _remains.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // The row and its two TextViews are inflated and looked up once, then reused from the tag
        // on recycled views.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.dialog_product_remains_row, null);
            holder = new ViewHolder();
            
            holder.branchName = (TextView)convertView.findViewById(R.id.dialog_product_remains_row_branch_name);
            holder.remains = (TextView)convertView.findViewById(R.id.dialog_product_remains_row_value);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        ProductRemains row = _remains.get(position);
        holder.branchName.setText(row.getBranchName());
        // The int is converted to a String because setText with an int argument would be read as a
        // string resource id.
        holder.remains.setText(Integer.toString(row.getRemains()));
        
        return convertView;
    }
    
    public static class ViewHolder {
        TextView branchName;
        TextView remains;
    }
    
}
