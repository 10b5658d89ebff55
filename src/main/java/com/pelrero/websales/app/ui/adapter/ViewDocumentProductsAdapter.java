/*
 * Draws one row for each product line of an invoice document in a list. Row data always comes from
 * `_document.getLines()` by position, and the same list is also passed to the base adapter with
 * `setItems`. `getView` reuses a `ViewHolder` kept in the row's tag. `bind` then runs a fixed
 * chain of `bind*` helpers, each of which sets or hides one part of the row. Taps on the code
 * field or the overflow icon are passed to `_itemViewClickListener` together with the line and its
 * position.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.core.sale.ProductType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.ui.custom.UnderlineTextView;
import com.pelrero.websales.app.ui.utils.DefaultArrayAdapter;

public class ViewDocumentProductsAdapter extends DefaultArrayAdapter<ProductLine> {
    /**
     * Separator between the ordinary quantity and the lite-reserve quantity in the reserve column.
     */
    private static final String LITE_RESERVE_PLUS = " + ";

    private final InvoiceDocument _document;

    public ViewDocumentProductsAdapter(Context context, InvoiceDocument document) {
        super(context);
        _document = document;
        // The base adapter gets the document's line list, while `getView` and `onClick` read lines
        // straight from `_document`, so both depend on that one list.
        setItems(_document.getLines());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            // Inflating with `parent` and `false` lets the row's layout parameters apply without
            // attaching the row twice.
            convertView = _inflater.inflate(R.layout.fragment_view_document_products_row, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductLine product = _document.getLines().get(position);
        // Updated on every bind, because a recycled holder keeps whatever position it last showed
        // and its click handler reports that stored value.
        holder.position = position;

        holder.bind(product);

        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        TextView code;
        TextView line;
        TextView name;
        TextView remains;
        UnderlineTextView reserve;
        TextView price;
        TextView total;
        ImageView bundle;
        TextView preOrder;
        ImageView ivService, ivMenuOverflow;
        View markdownContainer;
        TextView serialNumber;
        TextView causeMarkdown;
        int position;

        /**
         * Looks up every child view once per inflated row. Only `code` and `ivMenuOverflow` get
         * this holder as their click listener.
         */
        public ViewHolder(View itemView) {
            code = (TextView) itemView.findViewById(R.id.fragment_view_document_products_row_code);
            code.setOnClickListener(this);
            line = (TextView) itemView.findViewById(R.id.fragment_view_document_products_row_line);
            name = (TextView) itemView.findViewById(R.id.fragment_view_document_products_row_name);
            remains = (TextView) itemView.findViewById(R.id.fragment_view_document_products_row_remains);
            reserve = (UnderlineTextView) itemView.findViewById(R.id.fragment_view_document_products_row_reserve);
            price = (TextView) itemView.findViewById(R.id.fragment_view_document_products_row_price);
            total = (TextView) itemView.findViewById(R.id.fragment_view_document_products_row_total);
            bundle = (ImageView) itemView.findViewById(R.id.fragment_view_document_products_row_bundle);
            preOrder = (TextView) itemView.findViewById(R.id.fragment_view_document_products_row_pre_order);
            ivService = (ImageView) itemView.findViewById(R.id.iv_service);
            ivMenuOverflow = (ImageView) itemView.findViewById(R.id.iv_menu_overflow);
            ivMenuOverflow.setOnClickListener(this);
            markdownContainer = itemView.findViewById(R.id.fragment_view_document_products_markdown_container);
            serialNumber = (TextView) itemView.findViewById(R.id.fragment_view_document_products_serial_number);
            causeMarkdown = (TextView) itemView.findViewById(R.id.fragment_view_document_products_cause_markdown);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, and the line is looked up again then. If
            // the list has shrunk since the row was drawn, `get` throws and the tap is ignored.
            if (_itemViewClickListener != null) {
                try {
                    ProductLine product = _document.getLines().get(position);
                    _itemViewClickListener.onClick(v, product, position);
                } catch (IndexOutOfBoundsException e) {
                    // NOP
                }
            }
        }

        /**
         * Each helper sets both its shown and its hidden state, because holders are recycled and
         * would otherwise keep visibility or text from a previous line.
         */
        void bind(ProductLine product) {
            bindGeneral(product);
            bindLiteReserve(product);
            bindGift(product);
            bindPreOrder(product);
            bindMarkdown(product);
            bindServiceImage(product);
            bindMenuOverflow(product);
        }

        private void bindServiceImage(ProductLine product) {
            // Composite services take precedence: a line with composite services gets the
            // composite icon even if its type is `DirectService`.
            if (product.hasCompositeServices()) {
                ivService.setImageResource(R.drawable.ic_service_composite_20dp);
                ivService.setVisibility(View.VISIBLE);
            } else if (product.getProductType().equals(ProductType.DirectService)) {
                ivService.setImageResource(R.drawable.ic_service_20dp);
                ivService.setVisibility(View.VISIBLE);
            } else {
                ivService.setVisibility(View.GONE);
            }
        }

        private void bindMenuOverflow(ProductLine product) {
            // The overflow menu is offered only for lines with composite services.
            ivMenuOverflow.setVisibility(product.hasCompositeServices() ? View.VISIBLE : View.GONE);
        }

        private void bindGeneral(ProductLine product) {
            name.setText(product.getProductName());
            code.setText(product.getCode());
            line.setText(Integer.toString(product.getLine()));
            remains.setText(Integer.toString(product.getRemains()));
            price.setText(MoneyUtils.toString(product.getPrice()));
            total.setText(MoneyUtils.toString(product.getAmount()));
        }

        private void bindLiteReserve(ProductLine product) {
            // A positive lite reserve splits the quantity. For example, count 10 with lite reserve
            // 3 shows "7 + 3" with the underline on; otherwise the whole count is shown without
            // the underline.
            if (product.getLiteReserve() > 0) {
                reserve.setIsVisibleUnderline(true);
                reserve.setText(Integer.toString(product.getCount() - product.getLiteReserve()) + LITE_RESERVE_PLUS + product.getLiteReserve());
            } else {
                reserve.setIsVisibleUnderline(false);
                reserve.setText(Integer.toString(product.getCount()));
            }
        }

        private void bindGift(ProductLine product) {
            // Bundle membership and gift status are decided by the document, not the line. Gift
            // bundles get the orange icon and other bundles the blue one.
            if (_document.isBundle(product)) {
                bundle.setVisibility(View.VISIBLE);
                bundle.setImageDrawable(_context.getResources().getDrawable(_document.isGiftBundle(product) ? R.drawable.ic_gift_bundle_orange : R.drawable.ic_gift_bundle_blue));
            } else {
                bundle.setVisibility(View.GONE);
            }
        }

        private void bindPreOrder(ProductLine product) {
            // Lines that cannot be sold yet show the pre-order label, filled with the line's sale
            // date formatted by `DateUtils`.
            if (!product.isAllowSell()) {
                String dateString = DateUtils.toDateString(product.getSaleDate());
                String preOrderText = _context.getString(R.string.product_pre_order, dateString);
                preOrder.setText(preOrderText);
                preOrder.setVisibility(View.VISIBLE);
            } else {
                preOrder.setVisibility(View.GONE);
            }
        }

        private void bindMarkdown(ProductLine product) {
            // The check is on the whole document: if it has any markdowns, every row shows the
            // container with its own serial number and markdown cause, even when those values are
            // empty.
            if (_document.hasMarkdowns()) {
                markdownContainer.setVisibility(View.VISIBLE);

                serialNumber.setText(product.getSerialNumber());
                causeMarkdown.setText(product.getCauseMarkdown());
            } else {
                markdownContainer.setVisibility(View.GONE);
            }
        }
    }
}
