/*
 * Lists inventory lines, each row titled with the product code in parentheses followed by the
 * product name, plus a panel with the serial number when the line has one.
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
import com.pelrero.websales.app.core.views.documents.InventoryLine;

import java.util.List;

public class InventoryAnyResultAdapter extends BaseAdapter {
	public static final String TAG = InventoryAnyResultAdapter.class.getSimpleName();
	
	private List<InventoryLine> _lines;
	
	private LayoutInflater _inflate;
	
	public InventoryAnyResultAdapter(Context context, List<InventoryLine> lines) {
		_lines = lines;
		
		_inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return _lines.size();
	}

	@Override
	public Object getItem(int position) {
		return _lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (view == null) {
			view = _inflate.inflate(R.layout.dialog_inventory_line, null);
			holder = new ViewHolder();
			
			holder.productTitle = (TextView)view.findViewById(R.id.product_name);
			holder.snPanel = (LinearLayout)view.findViewById(R.id.sn_panel);
			holder.snText = (TextView)view.findViewById(R.id.product_sn);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		// The panel is hidden for empty or null serials so a recycled row does not keep showing
		// the serial of its previous line.
		if (!TextUtils.isEmpty(_lines.get(position).getSN())) {
			holder.snPanel.setVisibility(View.VISIBLE);
			
			// Looks the serial TextView up again if the holder lacks it.
			if (holder.snText == null) holder.snText = (TextView)view.findViewById(R.id.product_sn); 
			holder.snText.setText(_lines.get(position).getSN());
		} else {
			holder.snPanel.setVisibility(View.GONE);
		}
		
		// For example, code 123 and name Bolt give "(123) Bolt".
		holder.productTitle.setText("("+_lines.get(position).getProductCode()+") "+_lines.get(position).getProductName());
		
		return view;
	}
	
	private static class ViewHolder {
		public LinearLayout snPanel;
		public TextView productTitle;
		public TextView snText;
	}

}
