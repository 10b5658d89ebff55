/*
 * Base list adapter that keeps its items in a list, answers count, item and id lookups from that
 * list, and refreshes attached views after each change. Subclasses build the row views using the
 * inflater and the click listener stored here.
 */
package com.pelrero.websales.app.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.pelrero.websales.app.core.sale.ProductLine;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultArrayAdapter <T> extends BaseAdapter {

    protected Context _context;
    protected LayoutInflater _inflater;
    private List<T> _items = new ArrayList<>();
    protected OnItemViewClickListener<ProductLine> _itemViewClickListener;

    public DefaultArrayAdapter(Context context){
        _context = context;
        _inflater = LayoutInflater.from(context);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener<ProductLine> listener) {
        _itemViewClickListener = listener;
    }

    /**
     * A null argument empties the current list; otherwise the caller's list is kept as is, not
     * copied, so later changes the caller makes to it show up here.
     */
    public void setItems(List<T> items){
        if(items == null)
            _items.clear();
        else
            _items = items;

        notifyDataSetChanged();
    }

    public void addItems(List<T> items){
        _items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(T item){
        _items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public T getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

}
