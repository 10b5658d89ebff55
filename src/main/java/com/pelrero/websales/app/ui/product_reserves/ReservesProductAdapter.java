/*
 * Adapts a list of reserves to the rows of a ListView, binding each reserve's number, document
 * kind, author, contragent, date, payment status and counts. Row views are inflated once and then
 * reused, with a holder kept in the view's tag so the child views are not looked up again. Every
 * field is set on each bind, so a reused row never keeps text or a background from a previous
 * position.
 */
package com.pelrero.websales.app.ui.product_reserves;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.views.ReserveView;

import java.util.ArrayList;
import java.util.List;

public class ReservesProductAdapter extends BaseAdapter {

    public static final String TAG = ReservesProductAdapter.class.getSimpleName();

    private Context _context;
    private LayoutInflater _inflater;

    private List<ReserveView> _list = new ArrayList<>();

    public ReservesProductAdapter(Context context) {
        _context = context;
        _inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument empties the current list. Otherwise the given list itself is kept, not
     * copied, so later changes to it show through this adapter.
     */
    public void setItems(List<ReserveView> items) {
        if(items == null) {
            _list.clear();
        }else {
            _list = items;
        }
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public ReserveView getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ReserveViewHolder holder;
        if(view == null) {
            holder = new ReserveViewHolder();

            view = _inflater.inflate(R.layout.row_reserves, viewGroup,
                    false);
            holder.number = (TextView) view.findViewById(R.id.dialog_product_reserve_number);
            holder.type = (TextView) view.findViewById(R.id.dialog_product_reserve_doc_type);
            holder.author = (TextView) view.findViewById(R.id.dialog_product_reserve_author);
            holder.contragent = (TextView) view.findViewById(R.id.dialog_product_reserve_contragent);
            holder.date = (TextView) view.findViewById(R.id.dialog_product_reserve_date);
            holder.status = (TextView) view.findViewById(R.id.dialog_product_reserve_status);
            holder.count = (TextView) view.findViewById(R.id.dialog_product_reserve_count);
            view.setTag(holder);
        }else {
            holder = (ReserveViewHolder) view.getTag();
        }

        holder.number.setText(_list.get(position).getDocNumber());

        // Only invoices and basket invoices get a bracketed short label. Any other type gets an
        // empty string, which also clears text left on a reused row.
        String shortDocType = "";
        if(_list.get(position).getDocType() == DocumentType.INVOICE) {
            shortDocType = "(" + _context.getString(R.string.doc_short_state_invoice) + ")";
        }else if(_list.get(position).getDocType() == DocumentType.BASKET_INVOICE) {
            shortDocType = "(" + _context.getString(R.string.doc_short_state_virtual_invoice) + ")";
        }
        holder.type.setText(shortDocType);

        holder.author.setText(_list.get(position).getAuthor());
        holder.contragent.setText(_list.get(position).getContragent());
        holder.date.setText(DateUtils.toDateTimeString(_list.get(position).getDate()));

        // The payment status code is the index into both the status text array and the background
        // array, so it must lie within both arrays' bounds; code 2, for example, picks the third
        // text and the third drawable.
        int paymentStatus = _list.get(position).getPaymentStatus().getCode();
        holder.status.setText(_context.getResources().getStringArray(R.array.reserve_status_items)[paymentStatus]);
        TypedArray statusBackgrounds = _context.getResources().obtainTypedArray(R.array.reserve_background_status_items);
        holder.status.setBackgroundDrawable(statusBackgrounds.getDrawable(paymentStatus));
        // The typed array is recycled once its drawable is read, as the TypedArray contract
        // requires.
        statusBackgrounds.recycle();

        String count = String.valueOf(_list.get(position).getCount());
        String lightReserve = String.valueOf(_list.get(position).getLiteReserve());
        // Shows the count and the lite reserve side by side, so a count of 3 with a lite reserve
        // of 2 reads as "3 + 2".
        holder.count.setText(count + " + " + lightReserve);

        // Odd positions get a translucent black background and even ones a transparent one, so
        // rows 0 and 2 stay clear while rows 1 and 3 are shaded. Both branches set a background,
        // so a reused row loses its old stripe.
        if (position % 2 == 1) {
            view.setBackgroundResource(R.color.black_transparent);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
        }

        return view;
    }

    /**
     * Holds the row's text views, so binding a reused row skips findViewById.
     */
    private static class ReserveViewHolder {
        public TextView number;
        public TextView type;
        public TextView author;
        public TextView contragent;
        public TextView date;
        public TextView status;
        public TextView count;
    }
}
