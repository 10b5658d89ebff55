/*
 * Shows inventory document lines in a list, with expected count, actual count and their difference
 * for each product. `getView` reads each line straight from the document by position and caches
 * child views in a `ViewHolder` tag. Row backgrounds mark lines whose counts differ and the row at
 * the document's last updated position.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.core.views.documents.InventoryLine;

public class ViewInventoryProductsAdapter extends BaseAdapter {
    private final LayoutInflater _inflater;
    private final Context _context;
    private final InventoryDocument _document;

    public ViewInventoryProductsAdapter(
            Context context,
            InventoryDocument document
    ) {
        _context = context;
        _inflater = LayoutInflater.from(context);

        _document = document;
    }

    @Override
    public int getCount() {
        // The row count always follows the document's current line list, so after the lines change
        // the list needs a refresh to match.
        return _document.getLines().size();
    }

    @Override
    public Object getItem(int position) {
        return _document.getLines().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_inventory_line, null);
            holder = new ViewHolder();

            holder.code = (TextView) convertView.findViewById(R.id.product_code);
            holder.line = (TextView) convertView.findViewById(R.id.product_line);
            holder.name = (TextView) convertView.findViewById(R.id.product_name);
            holder.baseCount = (TextView) convertView.findViewById(R.id.products_count_from_base);
            holder.factCount = (TextView) convertView.findViewById(R.id.products_count_fact);
            holder.diffCount = (TextView) convertView.findViewById(R.id.products_diff);
            holder.serialNumber = (TextView) convertView.findViewById(R.id.product_sn);
            holder.snWrapper = (LinearLayout) convertView.findViewById(R.id.sn_wrapper);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InventoryLine inventoryLine = _document.getLines().get(position);

        // Expected minus actual; for example, count 5 with actual amount 3 gives 2, and actual 7
        // gives -2.
        int diffCount = inventoryLine.getCount() - inventoryLine.getActualAmount();

        holder.code.setText(inventoryLine.getProductCode());
        holder.line.setText(Integer.toString(inventoryLine.getLine()));
        holder.name.setText(inventoryLine.getProductName());
        holder.baseCount.setText(Integer.toString(inventoryLine.getCount()));
        holder.factCount.setText(Integer.toString(inventoryLine.getActualAmount()));
        holder.diffCount.setText(Integer.toString(diffCount));

        // The serial number row is hidden both when the text is empty and when it is the literal
        // string "null".
        if (!TextUtils.isEmpty(inventoryLine.getSN()) && !TextUtils.equals(inventoryLine.getSN(), "null")) {
            holder.serialNumber.setText(inventoryLine.getSN());
            holder.snWrapper.setVisibility(View.VISIBLE);
        } else {
            holder.snWrapper.setVisibility(View.GONE);
        }

        // Nonzero differences get a red background and a bold figure. The typeface is reset in the
        // other branch, because recycled rows keep their last style.
        if (diffCount != 0) {
            convertView.setBackgroundColor(_context.getResources().getColor(R.color.inventory_product_red));
            holder.diffCount.setTypeface(null, Typeface.BOLD);

        } else {
            holder.diffCount.setTypeface(null, Typeface.NORMAL);
        }

        // Applied after the red step, so the last updated row turns yellow even when its counts
        // differ.
        if (position == _document.getLastPositionUpdate()) {
            convertView.setBackgroundColor(_context.getResources().getColor(R.color.inventory_product_yellow));
        }

        // Clears the background only when neither the red nor the yellow case applies, since a
        // recycled row would otherwise keep its earlier colour.
        if (diffCount == 0 && position != _document.getLastPositionUpdate()) {
            convertView.setBackgroundDrawable(null);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView code;
        TextView line;
        TextView name;
        TextView baseCount;
        TextView factCount;
        TextView diffCount;
        TextView serialNumber;
        LinearLayout snWrapper;
    }
}
