/*
 * Base for the catalog filter widgets. Each subclass builds an editing view from _control, reads
 * the user's changes back from that view into _controlData, and builds a short summary view of
 * _controlData. The create factory picks the subclass from the FilterType.
 */
package com.pelrero.websales.app.ui.custom.catalog.filters;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelrero.websales.app.core.views.catalog.filters.Control;
import com.pelrero.websales.app.core.views.catalog.filters.FilterType;

public abstract class FilterView {

    protected Control _control;
    /**
     * The current selection, where null means the filter is not applied. Subclasses set it in
     * setChanges and read it in getView and getInformView.
     */
    protected Control _controlData;

    abstract public View getView(Fragment fragment);

    abstract public View getInformView(Fragment fragment);

    /**
     * Must be given the view this object returned from getView, because subclasses cast it or
     * search it for their own child ids.
     */
    abstract public void setChanges(View view);

    public void setData(Control control, Control controlData) {
        _control = control;
        _controlData = controlData;
    }

    public Control getData() {
        return _controlData;
    }

    public static FilterView create(FilterType filterType) {
        FilterView view = null;
        // Any FilterType outside these four cases leaves the result null.
        switch (filterType) {
            case CHECKBOX:
                view = new CheckBoxFilterView();
                break;
            case COMBOBOX:
                view = new ComboBoxFilterView();
                break;
            case GROUP:
                view = new GroupFilterView();
                break;
            case SLIDER:
                view = new SliderFilterView();
                break;
        }

        return view;
    }
}
