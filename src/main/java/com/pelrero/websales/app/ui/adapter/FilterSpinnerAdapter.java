package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.core.views.catalog.filters.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of filter items, one row per item in list order, each showing the item's title.
 * Position i is items.get(i); no row of its own is added. A null list gives an empty adapter.
 */
public class FilterSpinnerAdapter extends ArrayAdapter<Item> {

    public FilterSpinnerAdapter(Context context, List<Item> items) {
        super(context, android.R.layout.simple_spinner_item, items != null ? items : new ArrayList<Item>());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setTitle(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setTitle(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Item has no toString of its own, so the row text set by ArrayAdapter is replaced by the
     * title.
     */
    private View setTitle(int position, View view) {
        ((TextView) view).setText(getItem(position).getTitle());
        return view;
    }
}
