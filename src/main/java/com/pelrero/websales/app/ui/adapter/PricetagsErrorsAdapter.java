/*
 * Shows price tag products for one error tab, with a showcase icon on each row that changes its
 * look and reports taps. fillProductRow inflates or reuses a fragment_pricetags_errors_line row.
 * It fills the name, code and price, sets the icon by whether the product is on the showcase, and
 * shades odd rows. A tap on the icon animates it and passes the adapter's tab number and the row
 * position to the listener set through setOnShowcaseClickListener.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.PricetagsProduct;

import java.util.ArrayList;

public class PricetagsErrorsAdapter extends BaseAdapter {

    /**
     * Passed back unchanged with each showcase tap, so the listener can tell which tab's adapter
     * reported it.
     */
    private int _error_tab;
    private final LayoutInflater _inflater;
    private Context _context;
    private ArrayList<PricetagsProduct> _products;
    private OnShowcaseClickListener _onShowcaseClickListener;

    public PricetagsErrorsAdapter(Context context, int error_tab, ArrayList<PricetagsProduct> products) {
        _context = context;
        _error_tab = error_tab;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        return fillProductRow(convertView, position);
    }

    private View fillProductRow(View convertView, final int position) {
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_pricetags_errors_line, null);
        }
        if (_products != null && _products.size() != 0) {
            PricetagsProduct product = _products.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.product_name);
            TextView code = (TextView) convertView.findViewById(R.id.product_code);
            TextView price = (TextView) convertView.findViewById(R.id.product_price);
            ImageView showcase = (ImageView) convertView.findViewById(R.id.product_on_showcase);

            // A new listener is set on every bind, so a reused row reports its current position
            // rather than the one it was first bound with.
            showcase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation anim = AnimationUtils.loadAnimation(_context, R.anim.showcase);
                    v.startAnimation(anim);
                    // The listener field is read without a null check, so
                    // setOnShowcaseClickListener must be called before rows can be tapped.
                    _onShowcaseClickListener.onShowcaseClick(_error_tab, position);
                }
            });

            // Same markup as the checked list: a non-empty guid adds a colored markdown label and
            // the cause in italics. getGuid must not return null.
            if (product.getGuid().isEmpty()) {
                name.setText(product.getName());
            } else {
                name.setText(Html.fromHtml("<font color=\"" + _context.getResources().getColor(R.color.pricetags_markdown_title) + "\"><b>"
                                + _context.getResources().getString(R.string.pricetags_markdown) + "</b></font> "
                                + product.getName() + "<font color=\"" + _context.getResources().getColor(R.color.pricetags_cause_markdow) + "\"> <i>("
                                + product.getCauseMarkDown() + ")</i></font>"));
            }
            code.setText(product.getCode());
            price.setText(MoneyUtils.toString(product.getPrice()));

            // The icon shows remove for a product already on the showcase and add otherwise.
            showcase.setImageResource(product.getOnShowcase() ? R.drawable.ic_showcase_remove : R.drawable.ic_showcase_add);

            // Both branches set a background, so a reused row never keeps the shade of its earlier
            // position. Positions 1, 3 and 5 get the dark shade.
            if (position % 2 == 1) convertView.setBackgroundResource(R.color.black_transparent);
            else convertView.setBackgroundResource(android.R.color.transparent);
        }
        return convertView;
    }

    public void setOnShowcaseClickListener(OnShowcaseClickListener listener) {
        _onShowcaseClickListener = listener;
    }

    /**
     * Receives the tab number given to the constructor and the position of the tapped row.
     */
    public interface OnShowcaseClickListener {
        public void onShowcaseClick(int error_tab, int position);
    }

}
