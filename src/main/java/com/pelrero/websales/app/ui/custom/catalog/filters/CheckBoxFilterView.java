/*
 * Shows a yes/no catalog filter as one CheckBox and turns its state into filter data. _control
 * holds the filter's options, and _controlData holds the current selection, which is null when
 * unchecked. setChanges reads the checkbox back, getView restores its state from _controlData, and
 * getInformView sums it up as the title followed by the kept option's title.
 */
package com.pelrero.websales.app.ui.custom.catalog.filters;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.catalog.filters.Item;

import java.util.ArrayList;

public class CheckBoxFilterView extends FilterView {

    @Override
    public View getInformView(Fragment fragment) {
        TextView textView;

        if (_controlData == null) {
            textView = null;
        } else {
            textView = new TextView(fragment.getActivity());
            // Only the first box is shown, since setChanges leaves exactly one box in the
            // selection.
            textView.setText(_controlData.getTitle() + ": " + _controlData.getBoxes().get(0).getTitle());
            int paddingTV = fragment.getResources().getDimensionPixelSize(R.dimen.extended_filter_padding);
            textView.setPadding(paddingTV, paddingTV, paddingTV, paddingTV);
        }

        return textView;
    }

    @Override
    public View getView(Fragment fragment) {
        CheckBox checkBox;

        if (_control == null) {
            checkBox = null;
        } else {
            checkBox = new CheckBox(fragment.getActivity());
            checkBox.setTag(this);
            checkBox.setText(_control.getTitle());
            // Checked whenever a selection exists that has at least one box.
            checkBox.setChecked(isCheckedView());
        }

        return checkBox;
    }

    @Override
    public void setChanges(View view) {
        CheckBox checkBox = (CheckBox)view;

        if (checkBox.isChecked()) {
            // After this, _controlData and _control are the same object, so the item must be
            // picked before the shared list is cleared below.
            _controlData = _control;

            Item checkedItem = getCheckedItem(_control.getBoxes());

            _controlData.getBoxes().clear();
            _controlData.getBoxes().add(checkedItem);
        } else {
            _controlData = null;
        }
    }

    private boolean isCheckedView() {
        return _controlData != null && _controlData.getBoxes() != null && !_controlData.getBoxes().isEmpty();
    }

    /**
     * Returns the first item, in list order, whose title differs from the fixed string, or null
     * when every item has that title.
     */
    private Item getCheckedItem(ArrayList<Item> items) {
        for (Item item : items) {
            if (!TextUtils.equals(item.getTitle(), "нет")) {
                return item;
            }
        }
        return null;
    }

}
