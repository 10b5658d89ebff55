/*
 * Backs a list in which exactly one row can show as checked, with rows drawn from any list of
 * objects. The checked state is just the stored position `_selected`: a constructor or
 * `setSelected` sets it, and `getView` checks the one row whose position equals it. Each row's
 * text comes from the item's `toString()`. Recycled rows keep their `CheckedTextView` in a
 * `ViewHolder` tag, so it is looked up only once per inflated row.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.pelrero.websales.app.R;

import java.util.List;

/**
 * Generic single choice list adapter
 */
public class SingleChoiceAdapter<T> extends BaseAdapter {
    private LayoutInflater _inflater;
    private List<T> _items;
    /**
     * Position of the checked row; it stays 0 unless a constructor or `setSelected` changes it,
     * and -1 leaves no row checked.
     */
    private int _selected;

    public SingleChoiceAdapter(Context context, List<T> items) {
        _inflater = LayoutInflater.from(context);
        _items = items;
    }

    public SingleChoiceAdapter(Context context, List<T> items, T selected) {
        this(context, items);

        if (items != null) {
            // `indexOf` gives -1 when `selected` is not in the list, for example a null or unknown
            // value, so no row is checked.
            this.setSelected(items.indexOf(selected));
        }
    }

    public SingleChoiceAdapter(Context context, List<T> items, int selected) {
        this(context, items);

        if (items != null) {
            this.setSelected(selected);
        }
    }

    public List<T> getItems() {
        return _items;
    }

    public int getSelectedPosition() {
        return _selected;
    }

    public void setSelected(int selected) {
        _selected = selected;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
        return _items == null ? 0 : _items.size();
    }

    @Override
    public T getItem(int index) {
        return _items.get(index);
    }

    /**
     * Precondition: `_selected` must be a valid index into a non-null list; -1 or an index past
     * the end makes `List.get` throw `IndexOutOfBoundsException`.
     */
    public T getSelectedItem() {
        return _items.get(_selected);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.custom_singlechoice_item, null);

            holder = new ViewHolder();

            holder.content = (CheckedTextView) convertView.findViewById(android.R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T item = _items.get(position);
        holder.content.setText(item.toString());
        // Set on every bind, because a recycled row may still be checked from the position it
        // showed before.
        holder.content.setChecked(_selected == position);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    private static class ViewHolder {
        CheckedTextView content;
    }
}
