/*
 * Fills a dialog list with one row per product of a marketing action, showing its name, code and
 * amount. The amount is formatted through the price_amount string resource.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.MarketingActionProduct;

import java.util.ArrayList;

public class BranchActionsProductsAdapter extends BaseAdapter {

    private Context _context;
    /**
     * Stored as passed; getCount and getView read it directly.
     */
    private ArrayList<MarketingActionProduct> _products;

    public BranchActionsProductsAdapter(Context c, ArrayList<MarketingActionProduct> products) {
        _context = c;
        _products = products;
    }

    @Override
    public int getCount() {
        return _products.size();
    }

    @Override
    public MarketingActionProduct getItem(int position) {
        return _products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // The inflater is taken from the context on each call, and inflation happens only when no
        // recycled row is supplied.
        LayoutInflater inflater = LayoutInflater.from(_context);

        if (view == null) {
            view = inflater.inflate(R.layout.dialog_branch_actions_products_line, null);
        }

        TextView tvName = (TextView) view.findViewById(R.id.branch_actions_product_name);
        TextView tvCode = (TextView) view.findViewById(R.id.branch_actions_product_code);
        TextView tvAmount = (TextView) view.findViewById(R.id.branch_actions_product_amount);

        tvName.setText(_products.get(position).getName());
        tvCode.setText(_products.get(position).getCode());
        // The amount is a format argument of price_amount, so its type has to fit that resource's
        // placeholder, or String.format throws.
        tvAmount.setText(_context.getString(R.string.price_amount, _products.get(position).getAmount()));
        return view;
    }
}
