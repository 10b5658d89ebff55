/*
 * Binds a list of marked-down products to rows and turns taps on a row's buttons into buy or
 * remove callbacks. Each row shows the product's image, name, code, price, reserve and remaining
 * stock, showcase flag, serial number and markdown cause. The list and its cached size are set
 * together through setProducts, and getCount reads only that cached size. A caller that changes
 * the list must pass it through setProducts again and then notify the adapter. Each row's look
 * depends on whether the basket held by App already contains the product's GUID, so a row changes
 * state once the basket changes and the list is redrawn.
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
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MarkdownRelatedProductsAdapter extends BaseAdapter {

    private final LayoutInflater _inflater;
    private final Context _context;
    private List<MarkDownProduct> _products;
    /**
     * Row count cached by setProducts; 0 when the list is null.
     */
    private int _size;
    /**
     * Optional; with no listener set, taps on the buy and remove buttons do nothing.
     */
    private OnProductInteractionListener _onProductInteractionListener;

    public MarkdownRelatedProductsAdapter(Context context, List<MarkDownProduct> products) {
        _inflater = LayoutInflater.from(context);
        _context = context;
        setProducts(products);
    }

    /**
     * Linear scan that returns the first product whose GUID matches. TextUtils.equals also counts
     * two null GUIDs as equal. The result is null when nothing matches or when no list is set.
     */
    public MarkDownProduct getProduct(final String guid) {
        if (_products != null) {
            for (MarkDownProduct p : _products) {
                if (TextUtils.equals(p.getGuid(), guid)) {
                    return p;
                }
            }
        }

        return null;
    }

    public MarkDownProduct getProduct(int position) {
        // Unlike getItem, this returns null when no list is set; a position outside the list still
        // throws.
        return _products == null ? null : _products.get(position);
    }

    @Override
    public int getCount() {
        return _size;
    }

    @Override
    public MarkDownProduct getItem(int position) {
        return _products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return fillProductRow(convertView, position);
    }


    public List<MarkDownProduct> getProducts() {
        return _products;
    }

    public void setProducts(List<MarkDownProduct> products) {
        // The size is captured once, here; adding to or removing from the same list object later
        // does not change getCount until this is called again.
        _products = products;
        _size = products == null ? 0 : products.size();
    }

    public void setOnProductInteractionListener(OnProductInteractionListener listener) {
        _onProductInteractionListener = listener;
    }

    private View fillProductRow(View convertView, int position) {
        ProductViewHolder holder;

        if (convertView == null) {
            // Views are inflated only when ListView has no row to recycle; the holder stored as
            // the tag saves repeated findViewById calls when the row is reused.
            convertView = _inflater.inflate(R.layout.fragment_nomenclature_list_markdown_product_row, null);

            holder = new ProductViewHolder();
            holder.row = convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_container);
            holder.icon = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_icon);
            holder.name = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_name);
            holder.code = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_code);
            holder.price = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_price);
            holder.reserve = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_reserve);
            holder.remains = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_remains);
            holder.showcase = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_on_showcase);
            holder.serialNumber = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_serial_number);
            holder.causeMarkDawn = (TextView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_causeMarkDawn);
            holder.buyProduct = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_buy_product);
            holder.removeProduct = (ImageView) convertView.findViewById(R.id.fragment_nomenclature_list_markdown_product_row_remove_product);
            convertView.setTag(holder);
        }
        else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        final MarkDownProduct p = _products.get(position);

        // Listeners are replaced on every bind because a recycled row would otherwise still act on
        // the product it showed before; each listener captures the product at this position.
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

        try {
            // Building the URL and starting the Picasso request both sit inside the try, so if
            // either throws, the icon keeps what it showed before, which on a recycled row is the
            // previous product's image.
            final String imgUrl = App.getImageSmallUrl(p.getId());
            Picasso.with(_context).load(imgUrl).into(holder.icon);
        }
        catch (Throwable th) {
            // Игнорируем ошибки, если не сможем получить картинку
        }

        fillProductRowContent(holder, p);

        return convertView;
    }

    private void fillProductRowContent(ProductViewHolder holder, MarkDownProduct product) {
        // A missing basket counts as not bought.
        boolean isBought = App.current().getBasket() != null && App.current().getBasket().isContainsMarkDownProduct(product.getGuid());

        // Both branches set the background, since a recycled row may still carry the highlight of
        // a bought product.
        if (isBought) {
            holder.row.setBackgroundColor(_context.getResources().getColor(R.color.catalog_bought_product));
        }
        else {
            holder.row.setBackgroundDrawable(null);
        }
        holder.name.setText(product.getName());
        holder.code.setText(product.getCode());
        holder.price.setText(MoneyUtils.toString(product.getPrice()));
        holder.reserve.setText(Integer.toString(product.getReserve()));
        // Bold marks a positive count, while 0 or a negative value stays in the default face; e.g.
        // reserve 2 shows "2" in bold and reserve 0 shows "0" plain.
        holder.reserve.setTypeface(product.getReserve() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.remains.setText(Integer.toString(product.getRemains()));
        holder.remains.setTypeface(product.getRemains() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        if (!product.getOnShowcase()) {
            holder.showcase.setVisibility(View.GONE);
        }
        else {
            holder.showcase.setVisibility(View.VISIBLE);
        }

        // Exactly one of the two buttons is shown: buy for a product not in the basket, remove for
        // one already in it.
        if (isBought) {
            holder.buyProduct.setVisibility(View.GONE);
            holder.removeProduct.setVisibility(View.VISIBLE);
        }
        else {
            holder.buyProduct.setVisibility(View.VISIBLE);
            holder.removeProduct.setVisibility(View.GONE);
        }
        holder.causeMarkDawn.setText(product.getCauseMarkDown());
        holder.serialNumber.setText(product.getSerialNumber());
    }

    /**
     * Caches a row's child views and is attached to that row through setTag.
     */
    private static class ProductViewHolder {
        View row;
        ImageView icon;
        ImageView showcase;
        ImageView buyProduct;
        ImageView removeProduct;
        TextView name;
        TextView code;
        TextView price;
        TextView reserve;
        TextView remains;
        TextView serialNumber;
        TextView causeMarkDawn;
    }

    /**
     * Forwards to the listener only when one is set.
     */
    private void buyProduct(MarkDownProduct product) {
        if (_onProductInteractionListener != null) {
            _onProductInteractionListener.onMarkDownProductBuy(product);
        }
    }

    private void removeProduct(MarkDownProduct product) {
        if (_onProductInteractionListener != null) {
            _onProductInteractionListener.onMarkDownProductRemove(product);
        }
    }
}
