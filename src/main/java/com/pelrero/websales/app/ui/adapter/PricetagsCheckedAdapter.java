/*
 * Shows checked price tag products one row each, comparing each product's price with its scanned
 * price. fillProductRow inflates or reuses a fragment_pricetags_checked_line row. It fills the
 * name, code, count, both prices and the print marker, then colors the row background by the
 * outcome of three checks.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.PricetagsProduct;

import java.util.ArrayList;

public class PricetagsCheckedAdapter extends BaseAdapter {

    private final LayoutInflater _inflater;
    /**
     * Used for the colors and strings in the markdown name markup.
     */
    private Context _context;
    private ArrayList<PricetagsProduct> _products;

    public PricetagsCheckedAdapter(Context context, ArrayList<PricetagsProduct> products) {
        _context = context;
        _products = products;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _products.size();
    }

    @Override
    public PricetagsProduct getItem(int position) {
        return _products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return fillProductRow(convertView, position);
    }

    private View fillProductRow(View convertView, int position) {
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_pricetags_checked_line, null);
        }
        // Binding runs only when the list has items; otherwise the row is returned as inflated or
        // reused.
        if (_products != null && _products.size() != 0) {
            PricetagsProduct product = _products.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.product_name);
            TextView code = (TextView) convertView.findViewById(R.id.product_code);
            TextView count = (TextView) convertView.findViewById(R.id.product_count);
            TextView price = (TextView) convertView.findViewById(R.id.product_price);
            TextView showcasePrice = (TextView) convertView.findViewById(R.id.product_showcase_price);
            ImageView sendToPrint = (ImageView) convertView.findViewById(R.id.send_to_print);

            // An empty guid shows the plain name. Any other guid shows the name as HTML, with a
            // colored bold markdown label before it and the markdown cause in italics after it.
            // getGuid must not return null here.
            if (product.getGuid().isEmpty()) {
                name.setText(product.getName());
            } else {
                name.setText(Html.fromHtml( "<font color=\"" + _context.getResources().getColor(R.color.pricetags_markdown_title) + "\"><b>"
                                                + _context.getResources().getString(R.string.pricetags_markdown) + "</b></font> "
                                                + product.getName() + "<font color=\"" + _context.getResources().getColor(R.color.pricetags_cause_markdow) + "\"> <i>("
                                                + product.getCauseMarkDown() + ")</i></font>"));
            }
            code.setText(product.getCode());
            count.setText(String.valueOf(product.getCount()));
            price.setText(MoneyUtils.toString(product.getPrice()));
            showcasePrice.setText(MoneyUtils.toString(product.getScanPrice()));

            // Alpha 0 hides the print marker while it keeps its place in the layout.
            sendToPrint.setAlpha(product.isSendToPrint() ? 1f : 0f);

            // The three checks run in order, and the last one that matches sets the color. A
            // sunbed mismatch overrides a price match, and a price difference overrides both. For
            // a price of 100 and a scanned price of 90, the row gets pricetags_checked_false
            // whatever the sunbed flags are.
            if (product.getPrice() == product.getScanPrice()) {
                convertView.setBackgroundResource(R.color.pricetags_checked_true);
            }
            if (product.isSunbed() != product.isScanSunbed()) {
                convertView.setBackgroundResource(R.color.pricetags_checked_sunbed);
            }
            // An absolute difference above zero means the prices differ in either direction.
            if (Math.abs(product.getPrice() - product.getScanPrice()) > 0) {
                convertView.setBackgroundResource(R.color.pricetags_checked_false);
            }
        }
        return convertView;
    }

}
