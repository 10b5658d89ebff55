/*
 * Shows a string array of server names as a list, one line per entry with the name in its text
 * view.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;

public class ServersListAdapter extends BaseAdapter {

    private String[] _servers;
    private LayoutInflater _inflater;

    public ServersListAdapter(Context context, String[] servers) {
        _servers = servers;
        _inflater  = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The array must be non-null; its length is the row count.
        return _servers.length;
    }

    @Override
    public Object getItem(int position) {
        return _servers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new line and sets its name from the array entry at the same
        // position.
        View v = _inflater.inflate(R.layout.dialog_servers_list_line, null);
        TextView tv = (TextView) v.findViewById(R.id.server_name);
        tv.setText(_servers[position]);
        return v;
    }
}
