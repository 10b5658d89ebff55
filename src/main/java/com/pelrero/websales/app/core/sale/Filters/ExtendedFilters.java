/*
 * Holds a selected catalog kind plus a list of filter controls, and turns them into a search query
 * of "+field:value" terms separated by spaces. clear resets the kind to the -1 sentinel, and
 * getQuery returns an empty string while that sentinel is set. Each control adds one term, shaped
 * by its type: first box only, OR-group of boxes, or OR-group of slider values in range.
 */
package com.pelrero.websales.app.core.sale.Filters;

import android.text.TextUtils;

import com.pelrero.websales.app.core.views.catalog.filters.Control;
import com.pelrero.websales.app.core.views.catalog.filters.Item;
import com.pelrero.websales.app.core.views.catalog.filters.SliderItem;

import java.util.ArrayList;

public class ExtendedFilters {

    /**
     * Calling clear here means both fields are non-null from the start.
     */
    public ExtendedFilters() { clear(); }

    public ArrayList<Control> getControls() {
        return _controls;
    }
    public Item getKind() {
        return _kind;
    }

    public void setKind(Item _kind) {
        this._kind = _kind;
    }

    public void setControls(ArrayList<Control> _controls) {
        this._controls = _controls;
    }

    /**
     * Linear scan that returns the first control whose base id equals id, or null when none
     * matches. TextUtils.equals also accepts a null id.
     */
    public Control getControlById(String id) {
        Control result = null;
        for (Control control : _controls) {
            if (TextUtils.equals(id, control.getBaseId())) {
                result = control;
                break;
            }
        }
        return result;
    }

    public void clear() {
        // A kind id of -1 is the "no kind selected" sentinel that getQuery checks.
        _kind = new Item(-1, "-");
        _controls = new ArrayList(0);

    }

    public String getQuery() {
        String result = "";

        // Without a kind there are no terms at all, even when controls are set.
        if (_kind.getId() == -1) {
            return result;
        }
        // For example, kind id 5 starts the query as "+kind:5 ".
        result += "+kind:" + _kind.getId() + " ";

        for (Control control : _controls) {
            // Control types other than these four add nothing.
            switch (control.getType()) {
                case COMBOBOX:
                case CHECKBOX:
                    result += getValueQuery(control);
                    break;
                case GROUP:
                    result += getGroupQuery(control);
                    break;
                case SLIDER:
                    result += getSliderQuery(control);
                    break;
            }
        }
        return result;
    }

    /**
     * Combobox and checkbox use only the first box, giving for example "+color:12 ". At least one
     * box is expected, because get(0) throws on an empty list.
     */
    private String getValueQuery(Control control) {
        String result = "";
        result += "+" + control.getBaseId() + ":";
        result += control.getBoxes().get(0).getId() + " ";
        return result;
    }

    private String getGroupQuery(Control control) {
        String result = "";
        result += "+" + control.getBaseId() + ":(";
        for (Item box : control.getBoxes()) {
            result += box.getId();
            result += " OR ";
        }
        // Drops the trailing " OR ". For example, boxes 3 and 7 build "+size:(3 OR 7 OR ", which
        // becomes "+size:(3 OR 7) ".
        result = result.substring(0, result.length() - 4);
        result += ") ";
        return result;
    }

    /**
     * Only values inside [min, max], bounds included, are OR-ed; with none inside there is no
     * term. Trimming works the same as in getGroupQuery.
     */
    private String getSliderQuery(Control control) {
        String result = "";
        result += "+" + control.getBaseId() + ":(";
        for (SliderItem item : control.getValues()) {
            // For example, with min 10 and max 20, values 5, 10 and 25 keep only 10's value id.
            if ((item.getValue() >= control.getMin()) && (item.getValue() <= control.getMax())) {
                result += item.getValueId();
                result += " OR ";
            }
        }
        if (!result.endsWith(" OR ")) {
            return "";
        }
        result = result.substring(0, result.length() - 4);
        result += ") ";
        return result;
    }


    /**
     * Holds the list reference given to setControls, so later changes to that list show up here.
     */
    private ArrayList<Control> _controls;
    private Item _kind;
}
