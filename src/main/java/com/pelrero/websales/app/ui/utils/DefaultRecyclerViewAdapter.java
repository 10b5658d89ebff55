/*
 * Base RecyclerView adapter that holds a list of items and reports changes to the view. Replacing
 * the list triggers a full refresh, while additions report only the inserted range. Its inner view
 * holder routes each row's click to the listener set on the adapter, passing the clicked item and
 * position.
 */
package com.pelrero.websales.app.ui.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultRecyclerViewAdapter<T, HolderT extends DefaultRecyclerViewAdapter.DefaultViewHolder> extends RecyclerView.Adapter<HolderT> {

    protected Context _context;
    protected LayoutInflater _inflater;
    protected List<T> _items = new ArrayList<>();
    private OnItemViewClickListener<T> _itemViewClickListener;

    public DefaultRecyclerViewAdapter(Context context){
        _context = context;
        _inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument clears the current list; otherwise the caller's list is kept without
     * copying.
     */
    public void setItems(List<T> items){
        if(items == null)
            _items.clear();
        else
            _items = items;

        notifyDataSetChanged();
    }

    public void addItems(List<T> items){
        if( items != null ) {
            // The old size is the index of the first new item. For example, 3 items plus 2 added
            // reports an insert starting at 3 with count 2.
            int nextItemPosition = _items.size();
            _items.addAll(items);
            notifyItemRangeInserted(nextItemPosition, items.size());
        }
    }

    public void addItem(T item){
        if( item != null ) {
            final int newPosition = getItemCount();
            _items.add(item);
            notifyItemInserted(newPosition);
        }
    }

    public boolean removeItem(int position){
        // Out-of-range positions return false and leave the list alone. Neither removal method
        // notifies the view, so callers must do it.
        boolean canRemove = !( position < 0 || position >= getItemCount());
        if(canRemove) {
            _items.remove(position);
        }
        return canRemove;
    }

    public boolean removeItem(T item){
        return _items.remove(item);
    }

    @Nullable
    public T getItem(int position){
        // Returns null instead of throwing for positions outside 0 to count-1.
        return ( position < 0 || position >= getItemCount() ) ? null : _items.get(position);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    public void setOnItemViewClickListener(OnItemViewClickListener<T> listener) {
        _itemViewClickListener = listener;
    }

    public class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public DefaultViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(_itemViewClickListener != null) {
                // The adapter position can be NO_POSITION (-1) while the view is being updated.
                // The null check on getItem drops such clicks.
                int position = this.getAdapterPosition();
                T item = getItem(position);
                if( item != null ) {
                    _itemViewClickListener.onClick(v, _items.get(position), position);
                }
            }
        }
    }
}
