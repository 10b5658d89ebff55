/*
 * Lists service centres, showing each entry's name, city, address and brand-and-product text in
 * one row. Rows are bound through a holder cached in the view's tag, and a null list is shown as
 * empty.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.ServiceCentersView;

import java.util.List;

public class ServiceCentersAdapter extends BaseAdapter {
    public static final String TAG = ServiceCentersAdapter.class.getSimpleName();

    private LayoutInflater _inflater;
    private List<ServiceCentersView> _list;

    public ServiceCentersAdapter(Context context, List<ServiceCentersView> list) {
        _inflater = LayoutInflater.from(context);
        _list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never reached for it.
        if (_list != null) {
            return _list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceCentersViewHolder viewHolder;
        // Child views are looked up once per inflated row and kept in the tag. Recycled rows reuse
        // them and have all four texts overwritten, so none carries over from a previous entry.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.service_centers_line, null);
            viewHolder = new ServiceCentersViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.city = (TextView) convertView.findViewById(R.id.city);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.brandAndProduct = (TextView) convertView.findViewById(R.id.brandAndProduct);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ServiceCentersViewHolder) convertView.getTag();
        }

        // Every field is read from the list element at this position. The list is held by
        // reference, so changes to it show once the list view is refreshed.
        viewHolder.name.setText(_list.get(position).getName());
        viewHolder.city.setText(_list.get(position).getCity());
        viewHolder.address.setText(_list.get(position).getAddress());
        viewHolder.brandAndProduct.setText(_list.get(position).getBrandAndProduct());


        return convertView;
    }

    /**
     * Holds one row's four text views.
     */
    private static class ServiceCentersViewHolder {
        public TextView name;
        public TextView city;
        public TextView address;
        public TextView brandAndProduct;
    }
}
