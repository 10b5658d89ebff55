/*
 * Shows a numeric range filter as a RangeBar with left and right value labels, spanning _control's
 * min and max. getView places the pins at the stored range when _controlData has values, and
 * otherwise across the full span. The change listener copies the pin values into the labels, and
 * setChanges parses those labels back. A range equal to the whole bar clears _controlData, so an
 * untouched slider adds no filter.
 */
package com.pelrero.websales.app.ui.custom.catalog.filters;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.pelrero.websales.app.R;

public class SliderFilterView extends FilterView {

    @Override
    public View getInformView(Fragment fragment) {
        TextView textView;

        // Also returns null when the data has no values, matching the check in getView.
        if (_controlData == null || _controlData.getValues().isEmpty()) {
            textView = null;
        } else {
            textView = new TextView(fragment.getActivity());
            // Min and max are cut to whole numbers for display, so 12.7 shows as 12.
            textView.setText(_controlData.getTitle() + ": " + (int)_controlData.getMin() + " - " + (int)_controlData.getMax());
            int paddingTV = fragment.getResources().getDimensionPixelSize(R.dimen.extended_filter_padding);
            textView.setPadding(paddingTV, paddingTV, paddingTV, paddingTV);
        }

        return textView;
    }

    @Override
    public View getView(Fragment fragment) {
        RelativeLayout rl = null;

        if (_control != null) {
            float min = _control.getMin();
            float max = _control.getMax();
            float span = max - min;
            // Ticks are one unit apart for spans under 100; wider spans get about a hundred steps.
            // For example, min 0 and max 2500 give a span of 2500 and an interval of 25, and a
            // span of 150 gives 1.
            int tickInterval = 1;

            if (span >= 100) {
                tickInterval = (int)span / 100;
            }

            // Stored values move only the pins. The tick range and interval above still come from
            // _control.
            if (_controlData != null && !_controlData.getValues().isEmpty()) {
                min = _controlData.getMin();
                max = _controlData.getMax();
            }

            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            rl = (RelativeLayout)inflater.inflate(R.layout.extended_filter_slider, null);
            rl.setTag(this);

            TextView title = (TextView)rl.findViewById(R.id.slider_range_title);
            title.setText(_control.getTitle());

            final TextView left = (TextView)rl.findViewById(R.id.slider_range_left);
            left.setText("" + (int)min);

            final TextView right = (TextView)rl.findViewById(R.id.slider_range_right);
            right.setText("" + (int)max);

            RangeBar rangeBar = (RangeBar)rl.findViewById(R.id.slider_rangebar);

            Log.d("RangeBar:", _control.getMax() + "-" + _control.getMin() + "(" + tickInterval + ")");

            // When min equals max, the end is raised by one, so 5 and 5 become 5 to 6. This writes
            // to _control, so later reads of its max, including the tick end that setChanges
            // compares against, see the raised value.
            if (_control.getMax() == _control.getMin()) {
                _control.setMax(_control.getMax() + 1);
            }

            rangeBar.setTickEnd(_control.getMax());
            rangeBar.setTickStart(_control.getMin());
            rangeBar.setTickInterval(tickInterval);
            rangeBar.setRangePinsByValue(min, max);
            rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                    // A negative left index puts the left pin back on the first tick.
                    if (leftPinIndex < 0) {
                        rangeBar.setRangePinsByIndices(0, rightPinIndex);
                    }

                    // A right value above _control's max, compared as whole numbers, is pulled
                    // back to that max.
                    if (Integer.valueOf(rightPinValue) > (int)_control.getMax()) {
                        rangeBar.setRangePinsByValue(Integer.valueOf(leftPinValue), _control.getMax());
                    }

                    // The labels take the pin values passed to this callback, even when a
                    // correction above was just requested.
                    left.setText(leftPinValue);
                    right.setText(rightPinValue);
                }
            });
            rangeBar.setPinTextFormatter(new RangeBar.PinTextFormatter() {
                @Override
                public String getText(String value) {
                    return value;
                }
            });
        }

        return rl;
    }

    @Override
    public void setChanges(View view) {
        RangeBar rangeBar = (RangeBar)view.findViewById(R.id.slider_rangebar);
        TextView left = (TextView)view.findViewById(R.id.slider_range_left);
        TextView right = (TextView)view.findViewById(R.id.slider_range_right);

        // The chosen range is read from the labels, not from the bar. They hold whole numbers
        // written by getView or the change listener.
        int min = Integer.parseInt("" + left.getText());
        int max = Integer.parseInt("" + right.getText());

        // A range covering the whole bar means no filter. For example, a bar from 0 to 2500 with
        // labels 0 and 2500 clears _controlData.
        if (min == (int)rangeBar.getTickStart() && max == (int)rangeBar.getTickEnd()) {
            _controlData = null;
        } else {
            // The data object becomes _control itself, with its min and max overwritten by the
            // chosen range.
            _controlData = _control;
            _controlData.setMin(min);
            _controlData.setMax(max);
        }
    }
}
