/*
 * Nav drawer entry whose counter shows how many items are in the app's current basket, with counts
 * over MAX_COUNT shown as a fixed label.
 */
package com.pelrero.websales.app.ui.adapter;

import com.pelrero.websales.app.core.App;

public class BasketNavDrawerItem extends NavDrawerItem {

    private static final int MAX_COUNT = 100;
    private static final String MAX_VALUE_STRING = "100+";

    public BasketNavDrawerItem(String title, int icon, int position) {
        super(title, icon, position);
    }

    @Override
    public String getCount() {
        String s = super.getCount();
        if (isCounterVisible()) {
            int count = App.current().getBasket().getCount();
            // A count of 100 shows "100" and a count of 101 shows "100+".
            s = count <= MAX_COUNT ? Integer.toString(count) : MAX_VALUE_STRING;
        }
        return s;
    }

    @Override
    public boolean isCounterVisible() {
        // A missing basket or an empty basket hides the counter, and then getCount returns the
        // parent's value unchanged.
        return App.current().getBasket() != null && App.current().getBasket().getCount() > 0;
    }
}
