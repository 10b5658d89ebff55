/*
 * Builds and refreshes the row view for one markdown product in the nomenclature list. getView
 * keeps the context and casts the item's nomenclature to MarkDownProduct. On the first call it
 * inflates the layout and caches the child views. On every call it rebinds the click handlers,
 * starts a Picasso image load, and refills the text, colours and visibility. The row's state comes
 * from the app basket and from the selected id and guid stored on the item. Buy and remove clicks
 * are passed to the item's OnProductInteractionListener.
 */
package com.pelrero.websales.app.ui.adapter.nomenclature;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.squareup.picasso.Picasso;

public class MarkdownProductNomenclatureItem extends NomenclatureItem {

    private View _row;
    private ImageView _icon;
    private TextView _name;
    private TextView _code;
    private TextView _price;
    private TextView _reserve;
    private TextView _remains;
    private ImageView _showcase;
    private TextView _serialNumber;
    private TextView _causeMarkDawn;
    private ImageView _buyProduct;
    private ImageView _removeProduct;
    /**
     * This is saved in getView and read by fillMarkDownProductRowContent to resolve colour
     * resources, so getView must run before the content is filled.
     */
    private Context _context;

    @Override
    public int getType() {
        return 0;
    }

    public MarkdownProductNomenclatureItem() {
        super();
    }

    @Override
    public View getView(Context context, int position) {
        _context = context;
        // If the nomenclature is not a MarkDownProduct, this cast throws a ClassCastException.
        return fillMarkDownProductRow(LayoutInflater.from(context), (MarkDownProduct) getNomenclature());
    }

    private View fillMarkDownProductRow(LayoutInflater inflater,
                                        final MarkDownProduct product) {

        if (_view == null) {
            _view = inflater.inflate(R.layout.fragment_nomenclature_list_markdown_product_row, null);
            _row = _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_container);
            _icon = (ImageView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_icon);
            _name = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_name);
            _code = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_code);
            _price = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_price);
            _reserve = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_reserve);
            _remains = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_remains);
            _showcase = (ImageView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_on_showcase);
            _serialNumber = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_serial_number);
            _causeMarkDawn = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_causeMarkDawn);
            _buyProduct = (ImageView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_buy_product);
            _removeProduct = (ImageView) _view.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_remove_product);
        }

        // The handlers are set again on each call so that clicks always act on the product passed
        // to this call.
        _buyProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct(product);
            }
        });

        _removeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProduct(product);
            }
        });

        // The small image URL is built from the product id. Any error here is swallowed, so a
        // failed lookup leaves the icon unchanged instead of breaking the row.
        try {
            String imgUrl = App.getImageSmallUrl(product.getId());
            Picasso.with(inflater.getContext()).load(imgUrl).into(_icon);
        } catch (Throwable e) {
        }

        fillMarkDownProductRowContent(product);

        return _view;
    }

    /**
     * The product counts as bought only when a basket exists and contains the product's guid.
     * Without a basket, the row is shown as not bought.
     */
    private void fillMarkDownProductRowContent(MarkDownProduct product) {
        boolean isBought = false;
        if (App.current().getBasket() != null && App.current().getBasket().isContainsMarkDownProduct(product.getGuid()))
            isBought = true;

        // A selected product must match both the id and the guid. Its highlight colour takes
        // precedence over the bought colour. A row that is neither selected nor bought has its
        // background cleared, which also resets a colour left from an earlier call.
        if (TextUtils.equals(product.getId(), getSelectedId()) && TextUtils.equals(product.getGuid(), getSelectedGuid())) {
            _row.setBackgroundColor(_context.getResources().getColor(R.color.find_product));
        } else {
            if (isBought)
                _row.setBackgroundColor(_context.getResources().getColor(R.color.catalog_bought_product));
            else
                _row.setBackgroundDrawable(null);
        }
        _name.setText(product.getName());
        _code.setText(product.getCode());
        _price.setText(MoneyUtils.toString(product.getPrice()));
        _reserve.setText(Integer.toString(product.getReserve()));
        // Reserve and remains counts above zero are shown in bold. Zero or negative counts use the
        // default typeface.
        _reserve.setTypeface(product.getReserve() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        _remains.setText(Integer.toString(product.getRemains()));
        _remains.setTypeface(product.getRemains() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        _showcase.setVisibility(product.getOnShowcase() ? View.VISIBLE : View.GONE);
        // Exactly one of the buy and remove buttons is visible: remove when the product is in the
        // basket, buy otherwise.
        if (isBought) {
            _buyProduct.setVisibility(View.GONE);
            _removeProduct.setVisibility(View.VISIBLE);
        } else {
            _buyProduct.setVisibility(View.VISIBLE);
            _removeProduct.setVisibility(View.GONE);

        }
        _causeMarkDawn.setText(product.getCauseMarkDown());
        _serialNumber.setText(product.getSerialNumber());
    }

    /**
     * If no listener is set, the click does nothing. The same applies to removeProduct.
     */
    private void buyProduct(MarkDownProduct product) {
        if (getListener() != null)
            getListener().onMarkDownProductBuy(product);
    }

    private void removeProduct(MarkDownProduct product) {
        if (getListener() != null)
            getListener().onMarkDownProductRemove(product);
    }

}
