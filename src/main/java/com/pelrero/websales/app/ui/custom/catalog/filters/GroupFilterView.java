/*
 * Shows a multi-select catalog filter as a titled group of checkboxes, one for each option in
 * _control, and stores the checked options as _controlData. getView checks each box whose item id
 * appears in _controlData. setChanges maps checked boxes back to items by their position in the
 * holder. getInformView lists the selected titles separated by commas. When nothing is checked,
 * the data becomes null, meaning the filter is not applied.
 */
package com.pelrero.websales.app.ui.custom.catalog.filters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.catalog.filters.Item;

import java.util.ArrayList;

public class GroupFilterView extends FilterView {

    @Override
    public View getInformView(Fragment fragment) {
        TextView textView;

        if (_controlData == null) {
            textView = null;
        } else {
            textView = new TextView(fragment.getActivity());
            String textViewText = _controlData.getTitle() + ": ";
            for (Item item : _controlData.getBoxes()) {
                textViewText = textViewText + item.getTitle() + ", ";
            }
            // Removes the trailing separator added after the last title. For example, a title of
            // Color with items Red and Blue builds "Color: Red, Blue, ", which becomes "Color:
            // Red, Blue".
            textViewText = textViewText.substring(0, textViewText.length() - 2);
            textView.setText(textViewText);
            int paddingTV = fragment.getResources().getDimensionPixelSize(R.dimen.extended_filter_padding);
            textView.setPadding(paddingTV, paddingTV, paddingTV, paddingTV);
        }

        return textView;
    }

    @Override
    public View getView(Fragment fragment) {
        View groupView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.catalog_filter_groupbox, null, false);
        groupView.setTag(this);

        TextView titleTextView = (TextView)groupView.findViewById(R.id.catalog_filter_groupbox_title);
        titleTextView.setText(_control.getTitle());

        LinearLayout linearLayout = (LinearLayout)groupView.findViewById(R.id.catalog_filter_groupbox_holder);

        // Checkboxes are added in the order of _control's boxes. setChanges relies on this order
        // to match a child's index to its item.
        for (Item item : _control.getBoxes()) {
            CheckBox checkBox = getCheckedControlView(fragment.getActivity(), item, isCheckedItem(item));
            linearLayout.addView(checkBox);
        }

        return groupView;
    }

    @Override
    public void setChanges(View view) {
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.catalog_filter_groupbox_holder);

        // This copy is taken first because _controlData is set to the same object as _control just
        // below. Clearing its boxes would otherwise lose the options needed to map checkbox
        // positions to items.
        ArrayList<Item> tmpItems = new ArrayList<>(_control.getBoxes().size());
        tmpItems.addAll(_control.getBoxes());

        _controlData = _control;
        _controlData.getBoxes().clear();
        // The child index matches the index in tmpItems. For example, with options A, B, C and the
        // second and third boxes checked, the boxes become B and C.
        for (int counter = 0; counter < linearLayout.getChildCount(); counter++) {
            CheckBox checkBox = (CheckBox)linearLayout.getChildAt(counter);
            if (checkBox.isChecked()) {
                _controlData.getBoxes().add(tmpItems.get(counter));
            }
        }

        if (_controlData.getBoxes().isEmpty()) {
            _controlData = null;
        }
    }

    /**
     * Compares by id only, so an item counts as checked if any stored item has the same id.
     */
    private boolean isCheckedItem(Item item) {
        boolean isChecked = false;

        if (_controlData != null) {
            for (Item itemChecked : _controlData.getBoxes()) {
                if (item.getId() == itemChecked.getId()) {
                    isChecked = true;
                    break;
                }
            }
        }

        return isChecked;
    }

    /**
     * Each checkbox is inflated from its own layout with no parent, so the caller must add it to
     * the holder.
     */
    private CheckBox getCheckedControlView(Context context, Item item, boolean isCheck) {
        CheckBox view = (CheckBox)LayoutInflater.from(context).inflate(R.layout.extended_filter_checked_textview, null);
        view.setText(item.getTitle());
        view.setChecked(isCheck);

        return view;
    }
}
