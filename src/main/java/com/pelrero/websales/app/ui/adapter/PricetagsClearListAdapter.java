/*
 * Lists an all label followed by the name of each ProductKind passed in, one row per entry. Row 0
 * is the all label, and row i holds the name of kind i minus one. Only row 0 gets an icon.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.ProductKind;

import java.util.ArrayList;

public class PricetagsClearListAdapter extends BaseAdapter {

	/**
	 * Built once in the constructor as copied names, so later changes to the kinds list are not
	 * seen.
	 */
	private ArrayList<String> _clearList;
    private Context _context;

	public PricetagsClearListAdapter(Context context, ArrayList<ProductKind> fabrics) {
	    _context = context;
	    _clearList = new ArrayList<String>();
	    _clearList.add(_context.getString(R.string.product_kinds_all));
        for (ProductKind fabric : fabrics) {
            _clearList.add(fabric.getName());
        }
    }

	@Override
	public int getCount() {
		return _clearList.size();
	}

	@Override
	public String getItem(int pos) {
		return _clearList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(_context);
			convertView = inflater.inflate(R.layout.product_kind_clear_line, null);
		}
		// With only the all entry, which means no kinds were given, rows are returned without
		// setting text or icon.
		if (_clearList == null || _clearList.size() < 2) {
			return convertView;
		} else {
		    TextView clearLine = (TextView) convertView.findViewById(R.id.fabricTitle);
		    ImageView iconClearLine = (ImageView) convertView.findViewById(R.id.icon_clear_line);

		    clearLine.setText(getItem(pos));
			// Only the "all" row sets an icon. Other rows clear the image view.
			if (pos == 0) iconClearLine.setImageResource(R.drawable.ic_box_empty_all);
			else iconClearLine.setImageDrawable(null);
		}
		return convertView;
	}
}
