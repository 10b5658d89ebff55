/*
 * Holds a drawer entry's title, icon resource id and index; at this level the counter reads "0"
 * and is hidden.
 */
package com.pelrero.websales.app.ui.adapter;

public class NavDrawerItem {
    protected String _title;
    protected int _icon;
    protected int _index;

    public NavDrawerItem(String title, int icon, int index) {
        _title = title;
        _icon = icon;
        _index = index;
    }

    public int getIndex() {
        return _index;
    }

    public String getTitle() {
        return this._title;
    }

    public int getIcon() {
        return this._icon;
    }

    public String getCount() {
        return "0";
    }

    public boolean isCounterVisible() {
        return false;
    }
}
