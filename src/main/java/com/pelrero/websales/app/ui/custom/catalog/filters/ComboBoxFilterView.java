/*
 * Shows a single-choice catalog filter as a titled Spinner over the control's options and stores
 * the chosen option as the filter data. Spinner position 0 stands for no filter: choosing it
 * clears _controlData. Any other position keeps just that item. getView and getInformView map the
 * stored item back to a position by its id through getItemPosition.
 */
package com.pelrero.websales.app.ui.custom.catalog.filters;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.catalog.filters.Item;
import com.pelrero.websales.app.ui.adapter.FilterSpinnerAdapter;

public class ComboBoxFilterView extends FilterView {

    @Override
    public View getInformView(Fragment fragment) {
        TextView textView;

        if (_controlData == null) {
            textView = null;
        } else {
            textView = new TextView(fragment.getActivity());
            // The stored id is looked up among _control's options, and the shown title is read
            // from _controlData's boxes at that index.
            int position = getItemPosition(_controlData.getBoxes().get(0).getId());
            textView.setText(_controlData.getTitle() + ": " + _controlData.getBoxes().get(position).getTitle());
            int paddingTV = fragment.getResources().getDimensionPixelSize(R.dimen.extended_filter_padding);
            textView.setPadding(paddingTV, paddingTV, paddingTV, paddingTV);
        }

        return textView;
    }

    @Override
    public View getView(Fragment fragment) {
        LinearLayout linearLayout = null;

        if (_control != null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            linearLayout = (LinearLayout)inflater.inflate(R.layout.extended_filter_combobox, null);
            linearLayout.setTag(this);

            TextView title = (TextView)linearLayout.findViewById(R.id.combobox_title);
            title.setText(_control.getTitle());

            Spinner spinner = (Spinner)linearLayout.findViewById(R.id.combobox_spinner);
            FilterSpinnerAdapter adapter = new FilterSpinnerAdapter(fragment.getActivity(), _control.getBoxes()) {

            };

            spinner.setAdapter(adapter);

            // With no selection, the spinner starts on the first entry, the no-filter one.
            if (_controlData == null) {
                spinner.setSelection(0);
            } else {
                int position = getItemPosition(_controlData.getBoxes().get(0).getId());
                spinner.setSelection(position);
            }
        }

        return linearLayout;
    }

    @Override
    public void setChanges(View view) {
        // Expects the view built by getView, because it searches it for the spinner's id.
        Spinner spinner = (Spinner)view.findViewById(R.id.combobox_spinner);
        FilterSpinnerAdapter adapter = (FilterSpinnerAdapter)spinner.getAdapter();

        if (spinner.getSelectedItemPosition() == 0) {
            _controlData = null;
        } else {
            // The item is read from the adapter before the list is cleared below. When
            // _controlData is _control, clearing also empties _control's boxes.
            Item item = adapter.getItem(spinner.getSelectedItemPosition());

            if (_controlData == null) {
                // The data object is _control itself, so the clear and add below rewrite
                // _control's own box list to hold only the chosen item.
                _controlData = _control;
            }

            _controlData.getBoxes().clear();
            _controlData.getBoxes().add(item);
        }
    }

    /**
     * Scans _control's boxes in order and returns the index of the first one with this id. For
     * example, ids 0, 5, 9 and id 9 give 2. An id that is not found gives 0, the no-filter
     * position.
     */
    private int getItemPosition(int id) {
        int counter = 0;
        for (Item item : _control.getBoxes()) {
            if (id == item.getId()) {
                return counter;
            }
            counter++;
        }

        return 0;
    }

}
