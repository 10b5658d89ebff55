/*
 * Shows products as catalogue rows with an image, name, code, price, bonus, stock figures, a
 * pre-order notice, marketing action labels, and buttons for buying, removing and comparing. Row
 * state that depends on the basket and the compare list is read from App.current() each time a row
 * is bound, so a redraw picks up changes made elsewhere. Button taps go to an optional
 * OnProductInteractionListener set after construction; with no listener, taps do nothing.
 * setProducts replaces the list and also caches the size that getCount reports.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.ui.custom.DeliveryTextView;
import com.pelrero.websales.app.ui.fragment.actions.MarketingActionsUtils;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.util.List;

public class RelatedProductsAdapter extends BaseAdapter {

    // region Fields

    private final LayoutInflater _inflater;
    private final Context _context;
    private List<Product> _products;
    /**
     * Cached by setProducts; changes made to the list itself are not reflected until setProducts
     * is called again.
     */
    private int _size;

    /**
     * May be null, and every tap handler checks for that before forwarding.
     */
    private OnProductInteractionListener _onProductInteractionListener;

    // endregion

    // region Constructors

    public RelatedProductsAdapter(Context context, List<Product> products) {
        _inflater = LayoutInflater.from(context);
        _context = context;
        // Goes through setProducts so that _size is set as well, including 0 for a null list.
        setProducts(products);
    }

    // endregion

    // region Public Methods

    public Product getProduct(String productId) {
        // Linear search that returns the first product whose id matches according to
        // TextUtils.equals, which also counts two nulls as equal; it returns null when the list is
        // null or nothing matches.
        if (_products != null) {
            for (Product product : _products) {
                if (TextUtils.equals(product.getId(), productId)) {
                    return product;
                }
            }
        }
        return null;
    }

    public Product getProduct(int position) {
        // Returns null only for a null list; a position out of range still throws from List.get.
        return _products == null ? null : _products.get(position);
    }

    @Override
    public int getCount() {
        return _size;
    }

    @Override
    public Object getItem(int position) {
        // No null check here: a null list gives getCount of 0, so the list view has no positions
        // to ask for.
        return _products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow row order rather than products.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return fillProductRow(convertView, position);
    }

    public List<Product> getProducts() {
        return _products;
    }

    public void setProducts(List<Product> products) {
        _products = products;
        // A null list counts as empty.
        _size = products == null ? 0 : products.size();
    }

    public void setOnProductInteractionListener(OnProductInteractionListener listener) {
        _onProductInteractionListener = listener;
    }

    // endregion

    // region Private Methods

    private View fillProductRow(View convertView, int position) {
        ProductViewHolder holder;
        // Inflation and the view lookups happen only for new rows; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {

            convertView = _inflater.inflate(R.layout.fragment_nomenclature_list_product_row, null);

            holder = new ProductViewHolder();
            holder.row = convertView.findViewById(R.id.fragment_nomenclature_list_product_row_container);
            holder.icon = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_icon);
            holder.name = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_name);
            holder.code = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_code);
            holder.price = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_price);
            holder.bonus = (TextView) convertView.findViewById(R.id.prozapass_bonus_value);
            holder.reserve = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_reserve);
            holder.remains = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_remains);
            holder.marketingActions = (FlowLayout) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_marketing_actions);
            holder.preOrder = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_pre_order);
            holder.motivation = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_motivation);
            holder.showcase = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_on_showcase);
            holder.buyProduct = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_buy_product);
            holder.removeProduct = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_remove_product);
            holder.addCompare = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_add_compare);
            holder.removeCompare = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_product_row_remove_compare);

            // Hide views not used in this list
            convertView.findViewById(R.id.fragment_nomenclature_list_product_row_da_title).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.fragment_nomenclature_list_product_row_da).setVisibility(View.GONE);
            convertView.findViewById(R.id.fragment_documents_row_min_date_delivery).setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Final so the click listeners below can capture the product bound to this row.
        final Product p = _products.get(position);

        // Listeners are set again on every bind; otherwise a recycled row would keep listeners
        // pointing at the product it showed before.
        holder.addCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCompare(p);
            }
        });

        holder.removeCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCompare(p);
            }
        });

        holder.buyProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct(p);
            }
        });

        holder.removeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProduct(p);
            }
        });

        // Fill product image
        try {
            String imgUrl = App.getImageSmallUrl(p.getId());
            Picasso.with(_context).load(imgUrl).into(holder.icon);
        } catch (Throwable ignored) {
        }

        // Fill row content
        fillProductRowContent(holder, p);

        return convertView;
    }

    private void fillProductRowContent(ProductViewHolder holder, Product product) {
        // A product counts as bought only when a basket exists, contains the product id, and is
        // neither a markdown nor a basket-markdown document; for example, an item in a markdown
        // basket still shows the buy button.
        boolean isBought = App.current().getBasket() != null &&
                App.current().getBasket().isContainsProduct(product.getId()) &&
                App.current().getBasket().getDocType() != DocumentType.MARKDOWN &&
                App.current().getBasket().getDocType() != DocumentType.BASKET_MARKDOWN;

        // Priority is bought first, then sunbed, then no background; the null drawable clears a
        // colour left by a recycled row.
        if (isBought) {
            holder.row.setBackgroundColor(_context.getResources().getColor(R.color.catalog_bought_product));
        } else if (product.getSunbed()) {
            holder.row.setBackgroundColor(_context.getResources().getColor(R.color.catalog_sunbed_product));
        } else {
            holder.row.setBackgroundDrawable(null);
        }

        holder.name.setText(product.getName());
        holder.code.setText(product.getCode());
        holder.price.setText(MoneyUtils.toString(product.getPrice()));
        holder.bonus.setText(MoneyUtils.toString(product.getBonus()));
        holder.reserve.setText(Integer.toString(product.getReserve()));
        // Reserve and remains are bold only when above zero, so 0 shows in normal weight.
        holder.reserve.setTypeface(product.getReserve() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.remains.setText(Integer.toString(product.getRemains()));
        holder.remains.setTypeface(product.getRemains() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Products that cannot be sold yet show the pre-order text, formatted with the product's
        // sale date; other products hide it.
        if (!product.isAllowSell()) {
            String format = _context.getString(R.string.product_pre_order);
            String preOrderText = String.format(format, DateUtils.toDateString(product.getSaleDate()));
            holder.preOrder.setText(preOrderText);
            holder.preOrder.setVisibility(View.VISIBLE);
        } else {
            holder.preOrder.setVisibility(View.GONE);
        }

        // The marketing action labels are filled by MarketingActionsUtils from this product.
        MarketingActionsUtils.fillViewWithMarketingActionsNames(_context, holder.marketingActions, product);

        if (!product.getOnShowcase()) {
            holder.showcase.setVisibility(View.GONE);
        } else {
            holder.showcase.setVisibility(View.VISIBLE);
        }

        // Motivation values 3 and 0 have their own icons; other values show the plain page icon.
        if (product.getMotivation() == 3) {
            holder.motivation.setImageResource(R.drawable.ic_page_white_add);
        } else if (product.getMotivation() == 0) {
            holder.motivation.setImageResource(R.drawable.ic_page_white_put_red);
        } else {
            holder.motivation.setImageResource(R.drawable.ic_page_white);
        }

        // Compare membership is checked by product code rather than id, and exactly one of the add
        // and remove buttons is shown.
        if (App.current().getCompareCodes().contains(product.getCode())) {
            holder.addCompare.setVisibility(View.GONE);
            holder.removeCompare.setVisibility(View.VISIBLE);
        } else {
            holder.addCompare.setVisibility(View.VISIBLE);
            holder.removeCompare.setVisibility(View.GONE);
        }

        // Uses the same isBought result as the background, so the row colour and the buy/remove
        // button always agree.
        if (isBought) {
            holder.buyProduct.setVisibility(View.GONE);
            holder.removeProduct.setVisibility(View.VISIBLE);
        } else {
            holder.buyProduct.setVisibility(View.VISIBLE);
            holder.removeProduct.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the four tap helpers forwards to the listener only when one is set.
     */
    private void addCompare(Product product) {
        if (_onProductInteractionListener != null) {
            _onProductInteractionListener.onProductAddCompare(product);
        }
    }

    private void removeCompare(Product product) {
        if (_onProductInteractionListener != null) {
            _onProductInteractionListener.onProductRemoveCompare(product);
        }
    }

    private void buyProduct(Product product) {
        if (_onProductInteractionListener != null) {
            _onProductInteractionListener.onProductBuy(product);
        }
    }

    private void removeProduct(Product product) {
        if (_onProductInteractionListener != null) {
            _onProductInteractionListener.onProductRemove(product);
        }
    }

    // endregion

    // region Types

    private static class ProductViewHolder {
        /**
         * The row container whose background shows the bought or sunbed state.
         */
        View row;
        ImageView icon;
        ImageView motivation;
        TextView name;
        TextView code;
        TextView price;
        TextView bonus;
        TextView reserve;
        TextView remains;
        FlowLayout marketingActions;
        TextView preOrder;
        ImageView buyProduct;
        ImageView removeProduct;
        ImageView addCompare;
        ImageView removeCompare;

        ImageView showcase;
        TextView daCount;
        DeliveryTextView minDateDelivery;
    }

    // endregion
}
