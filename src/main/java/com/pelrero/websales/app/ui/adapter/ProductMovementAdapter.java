/*
 * Renders a list of product movement records as rows. The first and last entries are balance rows
 * that show only a title and an amount. Every entry in between is a movement row with a dated
 * document title, an optional author, incoming and outgoing amounts, and a result. The list can be
 * passed to the constructor or set later through setResponse; until then the adapter reports zero
 * rows. Rows are recycled through a holder kept in the view tag, so each branch of getView sets
 * every view it shows, because a reused row keeps whatever its previous position set.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.views.ProductMovementView;

import java.util.List;

public class ProductMovementAdapter extends BaseAdapter {

    /**
     * Caches the child views of one row so findViewById runs only when the row is first inflated,
     * and switches the row between its balance and movement layouts.
     */
    private static class HolderView {

        public RelativeLayout rowBalance;
        public RelativeLayout rowInnAndOut;
        public RelativeLayout rowResult;
        public LinearLayout rowAuth;
        public TextView titleText;
        public TextView firstAndLastRowResult;
        public TextView authText;
        public TextView innText;
        public TextView outText;
        public TextView resultText;
        public LinearLayout content;

        /**
         * Balance layout: only the title row stays visible, and auth, in/out and result are
         * hidden.
         */
        public void showBalance(){
            rowBalance.setVisibility( View.VISIBLE );
            rowAuth.setVisibility( View.GONE );
            rowInnAndOut.setVisibility( View.GONE );
            rowResult.setVisibility( View.GONE );
        }
        /**
         * Shows all four sections; getView may hide the auth row again when the record has no
         * author.
         */
        public void showMovement(){
            rowBalance.setVisibility( View.VISIBLE );
            rowAuth.setVisibility( View.VISIBLE );
            rowInnAndOut.setVisibility( View.VISIBLE );
            rowResult.setVisibility( View.VISIBLE );
        }
    }

    private final LayoutInflater _inflater;
    private final Context _context;
    /**
     * Null until a list is supplied; getCount and getItem treat null as an empty list.
     */
    private List<ProductMovementView> _list;

    public ProductMovementAdapter( Context context, final List<ProductMovementView> response) {

        _inflater = LayoutInflater.from(context);

        _list = response;
        _context = context;
    }

    /**
     * Leaves _list null, so the adapter shows nothing until setResponse is called.
     */
    public ProductMovementAdapter( Context context )
    {
        _inflater = LayoutInflater.from(context);

        _context = context;
    }

    /**
     * Only swaps the list reference; no change notification is sent here.
     */
    public void setResponse( final List<ProductMovementView> response )
    {
        _list = response;
    }

    @Override
    public int getCount() {
        return _list != null ? _list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return _list == null ? null : _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HolderView holder;
        View opnView;

        // A new row is inflated only when no recycled view is offered; otherwise the holder is
        // taken back from the tag.
        if (convertView == null)
        {
            holder = new HolderView();

            opnView = _inflater.inflate(R.layout.row_product_movement, null);
            holder.rowBalance = (RelativeLayout)opnView.findViewById(R.id.row_title);
            holder.rowResult = (RelativeLayout)opnView.findViewById(R.id.row_result);
            holder.rowInnAndOut = (RelativeLayout)opnView.findViewById(R.id.row_inn_out);
            holder.rowAuth = (LinearLayout)opnView.findViewById(R.id.row_auth);

            holder.titleText = (TextView)opnView.findViewById(R.id.text_title);
            holder.firstAndLastRowResult = (TextView)opnView.findViewById(R.id.first_and_last_row_result);
            holder.authText = (TextView)opnView.findViewById(R.id.auth_text);
            holder.innText = (TextView)opnView.findViewById(R.id.inn_text);
            holder.outText = (TextView)opnView.findViewById(R.id.out_text);
            holder.resultText = (TextView)opnView.findViewById(R.id.result_text);
            holder.content = (LinearLayout)opnView.findViewById(R.id.content);
            opnView.setTag(holder);

        } else{
            opnView = convertView;
            holder = (HolderView)opnView.getTag();
        }

        // No null check is needed here: with a null list getCount returns 0, so there are no
        // positions to draw.
        ProductMovementView row = _list.get( position );

        // With five records, positions 0 and 4 are balance rows and 1 to 3 are movement rows; a
        // list of one record shows just one balance row.
        if( position == 0 || position == (_list.size() - 1) ){
            holder.showBalance();
            holder.titleText.setText(row.getDoc());
            holder.firstAndLastRowResult.setVisibility(View.VISIBLE);
            holder.firstAndLastRowResult.setText( String.valueOf(row.getAmount()) );
            // Balance rows use the start/end background and the dark title colour; both are set on
            // every bind because a reused view may have been a movement row.
            holder.content.setBackgroundColor( _context.getResources().getColor(R.color.product_movement_start_and_end) );
            holder.titleText.setTextColor(_context.getResources().getColor(R.color.primary_color_dark));
        }
        else{
            holder.showMovement();
            // Hides the balance amount that a recycled balance row may have left visible.
            holder.firstAndLastRowResult.setVisibility(View.GONE);
            // The title joins the document and its date with a fixed connecting word.
            holder.titleText.setText(String.format( "%s от %s", row.getDoc(), row.getDate() ));

            // Invoice rows are told apart by comparing the record's type code with the invoice
            // type's code, and their titles are drawn in the link colour.
            if(row.getType() == DocumentType.INVOICE.getCode()){
                holder.titleText.setTextColor(_context.getResources().getColor(R.color.link_color));
            }
            else{
                holder.titleText.setTextColor(_context.getResources().getColor(R.color.primary_color_dark));
            }

            // TextUtils.isEmpty covers both null and empty authors, and in either case the auth
            // row is hidden.
            if(!TextUtils.isEmpty(row.getAuthor())){
                holder.authText.setText( row.getAuthor() );
                holder.rowAuth.setVisibility(View.VISIBLE);
            }
            else{
                holder.rowAuth.setVisibility(View.GONE);
            }

            holder.innText.setText( String.valueOf(row.getInn()) );
            holder.outText.setText( String.valueOf(row.getOut()) );
            // Incoming only gives the start/end background with inn in bold. Outgoing only gives
            // the decrement background with out in bold. Rows where both or neither are non-zero
            // get no background and neither amount in bold.
            if(row.getInn() != 0 && row.getOut() == 0){
                holder.content.setBackgroundColor( _context.getResources().getColor(R.color.product_movement_start_and_end) );
                holder.innText.setTypeface(null, Typeface.BOLD);
                holder.outText.setTypeface(null, Typeface.NORMAL);
            }
            else if(row.getInn() == 0 && row.getOut() != 0){
                holder.content.setBackgroundColor( _context.getResources().getColor(R.color.product_movement_dec) );
                holder.outText.setTypeface( null, Typeface.BOLD );
                holder.innText.setTypeface( null, Typeface.NORMAL );
            }
            else{
                // Resource id 0 clears any background left over from a recycled row.
                holder.content.setBackgroundResource(0);
                holder.innText.setTypeface( null, Typeface.NORMAL );
                holder.outText.setTypeface( null, Typeface.NORMAL );
            }

            // The running result after this movement goes in its own field; balance rows show
            // their amount in firstAndLastRowResult instead.
            holder.resultText.setText( String.valueOf(row.getAmount()) );
        }

        return opnView;
    }
}
