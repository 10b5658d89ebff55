/*
 * Backs a search-results list whose products are loaded page by page. The row count is the product
 * count plus one trailing progress row until finish() is called, and getItemViewType tells the two
 * row kinds apart by position. getView asks an OnSearchingListener for more results once a drawn
 * position comes within MIN_DISTANCE of the end. Each product row sends its compare and buy
 * buttons to an OnProductInteractionListener. Row contents are bound through a cached
 * ProductViewHolder and depend on the app's current basket and compare codes, which are read at
 * bind time.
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
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.ui.custom.DeliveryTextView;
import com.pelrero.websales.app.ui.fragment.actions.MarketingActionsUtils;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.util.Date;
import java.util.List;

public class SearchProductsAdapter extends BaseAdapter {
    /**
     * How close to the end of the loaded products a drawn row must be to request more. With 50
     * products, drawing any position above 40 calls beginSearching, and it is called again for
     * each such row drawn until finish() is called.
     */
    private static final int MIN_DISTANCE = 10;

    /**
     * View type codes; getViewTypeCount returns TYPE_COUNT so the list keeps separate recycle
     * pools for product rows and progress rows.
     */
    private static final int PRODUCT_TYPE = 0;
    private static final int PROGRESS_TYPE = 1;
    private static final int TYPE_COUNT = 2;

    private final LayoutInflater _inflater;
    private final Context _context;

    private OnSearchingListener _onSearchingListener;

    private OnProductInteractionListener _onProductInteractionListener;

    private List<Product> _products;

    /**
     * Row count reported to the list: the product count plus one for the progress row, or zero for
     * a null list; finish() drops the extra row.
     */
    private int _size;

    /**
     * Set by finish(); once true, getView stops requesting more results.
     */
    private boolean _finished;

    public SearchProductsAdapter(Context context, List<Product> products) {
        _inflater = LayoutInflater.from(context);
        _context = context;
        setProducts(products);
    }

    /**
     * Linear scan by id using TextUtils.equals, so a null id matches a product whose id is also
     * null. Returns the first match, or null if there is no match or no list is set.
     */
    public Product getProduct(String productId) {
        if(_products != null) {
            for(Product product : _products) {
                if(TextUtils.equals(product.getId(), productId)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for the trailing progress position, because getItemViewType reports
     * PROGRESS_TYPE for any position at or past the list size.
     */
    public Product getProduct(int position) {
        Product result = null;

        if(_products != null) {
            switch (getItemViewType(position)) {
                case PRODUCT_TYPE:
                    result = _products.get(position);
                    break;
            }
        }

        return  result;
    }

    @Override
    public int getCount() {
        return _size;
    }

    @Override
    public Object getItem(int position) {
        // Only valid for product positions; the progress row has no backing element in the list.
        return _products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 products and the progress row present, positions 0 to 19 are products and
        // position 20 is the progress row.
        return (position < _products.size()) ? PRODUCT_TYPE : PROGRESS_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Checked before the row is built, so scrolling near the end, including onto the progress
        // row itself, triggers the next load.
        if(!_finished && (position > (_products.size() - MIN_DISTANCE))) {
            beginSearching();
        }

        View line = null;
        switch (getItemViewType(position)) {
            case PRODUCT_TYPE:
                line = fillProductRow(convertView, position);
                break;
            case PROGRESS_TYPE:
                line = fillProgressRow();
                break;
        }

        return line;
    }

    public List<Product> getProducts() {
        return _products;
    }

    /**
     * Replaces the list and recomputes the count to include the progress row. It neither clears
     * _finished nor notifies the list, so the list is not refreshed here.
     */
    public void setProducts(List<Product> products) {
        _products = products;
        _size = (products == null) ? 0 : products.size() + 1;
    }

    /**
     * Removes the trailing progress row from the count and stops further load requests; a count of
     * 0 stays 0.
     */
    public void finish() {
        _finished = true;
        _size = (_size < 1) ? 0 : (_size - 1);
    }

    public void setOnSearchingListener(OnSearchingListener listener) {
        _onSearchingListener = listener;
    }

    public void setOnProductInteractionListener(OnProductInteractionListener listener) {
        _onProductInteractionListener = listener;
    }

    private View fillProgressRow() {
        // A fresh progress view is inflated on every call, since no convertView is passed in here.
        return _inflater.inflate(R.layout.fragment_search_products_row_progress, null);
    }

    private View fillProductRow(View convertView, int position) {
        ProductViewHolder viewHolder;
        // A new row caches all of its child view lookups in a ProductViewHolder kept as the view's
        // tag; recycled rows reuse that holder.
        if(convertView == null) {
            convertView = _inflater.inflate(R.layout.fragment_nomenclature_list_product_row, null);
            viewHolder = new ProductViewHolder();
            viewHolder.row = convertView.findViewById(R.id.fragment_nomenclature_list_product_row_container);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_icon);
            viewHolder.name = (TextView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_name);
            viewHolder.code = (TextView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_code);
            viewHolder.price = (TextView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_price);
            viewHolder.reserve = (TextView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_reserve);
            viewHolder.remains = (TextView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_remains);
            viewHolder.marketingActions = (FlowLayout)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_marketing_actions);
            viewHolder.preOrder = (TextView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_pre_order);
            viewHolder.motivation = (ImageView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_motivation);
            viewHolder.showcase = (ImageView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_on_showcase);
            viewHolder.buyProduct = (ImageView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_buy_product);
            viewHolder.removeProduct = (ImageView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_remove_product);
            viewHolder.addCompare = (ImageView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_add_compare);
            viewHolder.removeCompare = (ImageView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_remove_compare);
            viewHolder.daCount = (TextView)convertView.findViewById(R.id.fragment_nomenclature_list_product_row_da);
            viewHolder.minDateDelivery = (DeliveryTextView)convertView.findViewById(R.id.fragment_documents_row_min_date_delivery);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder)convertView.getTag();
        }

        // Captured as final so the click listeners below act on the product bound now.
        final Product product = _products.get(position);

        // Listeners are set on every bind because a recycled row may have shown another product,
        // and it would otherwise keep calling back with that one.
        viewHolder.addCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCompare(product);
            }
        });

        viewHolder.removeCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCompare(product);
            }
        });

        viewHolder.buyProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct(product);
            }
        });

        viewHolder.removeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeProduct(product);
            }
        });


        // Any exception while building the image URL or starting the Picasso load is swallowed, so
        // the text fields below are still filled.
        try {
            String imgUrl = App.getImageSmallUrl(product.getId());
            Picasso.with(_context).load(imgUrl).into(viewHolder.icon);
        } catch (Throwable e) {
        }

        fillProductRowContent(viewHolder, product);

        return convertView;
    }

    private void fillProductRowContent(ProductViewHolder viewHolder, Product product) {
        // подсвечиваем плашку

        boolean isBought = App.current().getBasket() != null && App.current().getBasket().isContainsProduct(product.getId());
        // Basket membership is read once and reused for the buy and remove buttons below. The
        // bought highlight takes priority over the sunbed colour.
        if(isBought) {
            viewHolder.row.setBackgroundColor(_context.getResources().getColor(R.color.catalog_bought_product));
        } else if(product.getSunbed()) {
            viewHolder.row.setBackgroundColor(_context.getResources().getColor(R.color.catalog_sunbed_product));
        } else {
            // The background is cleared explicitly because a recycled row may still carry a
            // highlight from its previous product.
            viewHolder.row.setBackgroundDrawable(null);
        }

        viewHolder.name.setText(product.getName());
        viewHolder.code.setText(product.getCode());
        viewHolder.price.setText(MoneyUtils.toString(product.getPrice()));

        viewHolder.reserve.setText(Integer.toString(product.getReserve()));
        // Reserve and remains are shown in bold only when they are above zero.
        viewHolder.reserve.setTypeface(product.getReserve() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        viewHolder.remains.setText(Integer.toString(product.getRemains()));
        viewHolder.remains.setTypeface(product.getRemains() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Products not yet allowed for sale get a pre-order label built from a format string and
        // the sale date. Other products hide the label so a recycled row does not show a stale
        // one.
        if(!product.isAllowSell()) {
            String format = _context.getString(R.string.product_pre_order);
            String preOrderText = String.format(format, DateUtils.toDateString(product.getSaleDate()));
            viewHolder.preOrder.setText(preOrderText);
            viewHolder.preOrder.setVisibility(View.VISIBLE);
        } else {
            viewHolder.preOrder.setVisibility(View.GONE);
        }

        MarketingActionsUtils.fillViewWithMarketingActionsNames(_context, viewHolder.marketingActions, product);

        if(!product.getOnShowcase()) {
            viewHolder.showcase.setVisibility(View.GONE);
        } else {
            viewHolder.showcase.setVisibility(View.VISIBLE);
        }

        // Motivation values 3 and 0 each get their own icon; any other value gets the plain icon.
        if(product.getMotivation() == 3) {
            viewHolder.motivation.setImageResource(R.drawable.ic_page_white_add);
        } else if(product.getMotivation() == 0) {
            viewHolder.motivation.setImageResource(R.drawable.ic_page_white_put_red);
        } else {
            viewHolder.motivation.setImageResource(R.drawable.ic_page_white);
        }

        // With stock on hand the delivery view gets zero days. Otherwise it gets the
        // DateUtils.diffDates result between now and the minimum delivery date, plus one.
        if(product.getRemains() > 0) {
            viewHolder.minDateDelivery.setDeliveryDays(0);
        } else {
            viewHolder.minDateDelivery.setDeliveryDays(DateUtils.diffDates(new Date(), product.getMinDateDelivery()) + 1);
        }

        viewHolder.minDateDelivery.refreshDrawableState();

        // The delivery view is visible only when the DA count or the remains is above zero, so
        // with both at zero the day count set above stays hidden.
        if(product.getDACount() > 0 || product.getRemains() > 0) {
            viewHolder.minDateDelivery.setVisibility(View.VISIBLE);
        } else {
            viewHolder.minDateDelivery.setVisibility(View.GONE);
        }

        viewHolder.daCount.setText(Integer.toString(product.getDACount()));
        viewHolder.daCount.setTypeface(null, product.getDACount() > 0 ? Typeface.BOLD : Typeface.NORMAL);

        // показываем нужные кнопки сравнения
        if(App.current().getCompareCodes().contains(product.getCode())) {
            // Matched against the app-wide compare codes by product code rather than id; exactly
            // one of the add and remove compare buttons ends up visible.
            viewHolder.addCompare.setVisibility(View.GONE);
            viewHolder.removeCompare.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addCompare.setVisibility(View.VISIBLE);
            viewHolder.removeCompare.setVisibility(View.GONE);
        }

        // показываем нужные кнопки покупки
        if(isBought) {
            // Exactly one of the buy and remove buttons is shown, based on the isBought value
            // computed at the top of this method.
            viewHolder.buyProduct.setVisibility(View.GONE);
            viewHolder.removeProduct.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buyProduct.setVisibility(View.VISIBLE);
            viewHolder.removeProduct.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards to the searching listener if one is set. It is called from getView on the UI thread
     * for each qualifying row drawn.
     */
    private void beginSearching() {
        if(_onSearchingListener != null) {
            _onSearchingListener.onBeginSearching();
        }
    }

    /**
     * This and the three interaction helpers below do nothing when no OnProductInteractionListener
     * is set.
     */
    private void addCompare(Product product) {
        if(_onProductInteractionListener != null) {
            _onProductInteractionListener.onProductAddCompare(product);
        }
    }

    private void removeCompare(Product product) {
        if(_onProductInteractionListener != null) {
            _onProductInteractionListener.onProductRemoveCompare(product);
        }
    }

    private void buyProduct(Product product) {
        if(_onProductInteractionListener != null) {
            _onProductInteractionListener.onProductBuy(product);
        }
    }

    private void removeProduct(Product product) {
        if(_onProductInteractionListener != null) {
            _onProductInteractionListener.onProductRemove(product);
        }
    }

    /**
     * Holds one row's child views so rebinding skips findViewById; row is the container whose
     * background gets highlighted.
     */
    private static class ProductViewHolder {
        View row;
        ImageView icon;
        TextView name;
        TextView code;
        TextView price;
        TextView reserve;
        TextView remains;
        FlowLayout marketingActions;
        TextView preOrder;
        ImageView motivation;
        ImageView showcase;
        ImageView buyProduct;
        ImageView removeProduct;
        ImageView addCompare;
        ImageView removeCompare;
        TextView daCount;
        DeliveryTextView minDateDelivery;
    }
}
