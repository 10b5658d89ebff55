/*
 * Feeds navigation drawer entries to a list as rows, each with an icon, a title and an optional
 * counter. Rows are drawn from _visibleItems, a copy that buildList fills with every entry of the
 * caller's list in the same order. refresh rebuilds that copy and redraws, which picks up any
 * changes made to the caller's list in the meantime. getItemId returns an entry's own index, and
 * getPositionByIndex maps that index back to a row.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerListAdapter extends BaseAdapter {

    private final LayoutInflater _inflater;
    private List<NavDrawerItem> _visibleItems;
    /**
     * Keeps a reference to the caller's list itself, so edits made to that list show up after
     * refresh.
     */
    private final List<NavDrawerItem> _navDrawerItems;

    public NavigationDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems) {
        _inflater = LayoutInflater.from(context);

        _navDrawerItems = navDrawerItems;
        buildList();
    }

    @Override
    public int getCount() {
        return _visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return _visibleItems.get(position);
    }

    public int getPositionByIndex(int index) {
        // Returns the first row whose entry has this index, or -1 when no row does.
        for (int i = 0; i < _visibleItems.size(); i++) {
            if (_visibleItems.get(i).getIndex() == index) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public long getItemId(int position) {
        // The entry's index serves as the id, so an id stays tied to its entry rather than to a
        // row position.
        return _visibleItems.get(position).getIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null) {
            view = _inflater.inflate(R.layout.drawer_list_item, null);

            holder = new ViewHolder();
            holder.wrapper = view.findViewById(R.id.wrapper);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.count = (TextView) view.findViewById(R.id.counter);

            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Get NavDrawerItem from drawer items
        NavDrawerItem item = _visibleItems.get(position);

        // Set the icon
        holder.icon.setImageResource(item.getIcon());

        // Set the title
        holder.title.setText(item.getTitle());

        // Set the counter
        if (item.isCounterVisible()) {
            // Visibility is set in both branches because a recycled row may still carry the
            // previous entry's counter state.
            holder.count.setText(item.getCount());

            // Show counter view, if hide
            if (holder.count.getVisibility() == View.GONE) {
                holder.count.setVisibility(View.VISIBLE);
            }
        }
        else {
            // hide the counter view
            holder.count.setVisibility(View.GONE);
        }

        return view;
    }

    public void refresh() {
        buildList();
        notifyDataSetChanged();
    }

    private void buildList() {
        // A new list is built on every call, so entries removed from the caller's list also
        // disappear from the rows.
        _visibleItems = new ArrayList<>();

        for (NavDrawerItem item : _navDrawerItems) {
            _visibleItems.add(item);
        }
    }

    private static class ViewHolder {
        private View wrapper;
        private ImageView icon;
        private TextView title;
        private TextView count;
    }

}
