/*
 * Clickable plate that lets the user pick a date and then a time, and shows the result as text
 * with an optional clear icon. A click on the plate opens a date dialog. Confirming it updates the
 * stored date and opens a time dialog, whose result sets the full date-time, notifies the listener
 * and redraws the text. The clear icon resets the value and notifies the listener. _date holds the
 * value and _dateStr holds the text on display, so both must be updated before refresh runs.
 */
package com.pelrero.websales.app.ui.custom;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.wefika.flowlayout.FlowLayout;

import java.util.Date;

public class DateTimePlate extends FrameLayout implements View.OnClickListener
        , DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public interface OnDateTimeChangeListener {
        void onDateTimeSet(final Date dateTime);

        void onDateTimeClear();
    }

    /**
     * Both dialogs are created on first use and reused after that, with their values updated
     * instead of being rebuilt.
     */
    private DatePickerDialog _datePickerDialog;
    private TimePickerDialog _timePickerDialog;
    private OnDateTimeChangeListener _listener;
    private String _dateStr;
    private Date _date;
    /**
     * When false, this class never makes the clear icon visible, but it still hides the icon
     * whenever no date text is set.
     */
    private boolean _clearVisible = true;

    public DateTimePlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indices: 0 is the hint text, 1 the padding (default 4), and 2 whether the
        // clear icon is allowed (default true).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimePlate, 0, 0);
        String hint = a.getString(0);
        final int padding = a.getInt(1, 4);
        _clearVisible = a.getBoolean(2, true);
        a.recycle();
        FlowLayout.LayoutParams prms = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT
                , FlowLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(prms);
        this.setPadding(padding, padding, padding, padding);
        init(hint);
    }

    /**
     * Takes the string as the text on display and parses _date from it for the dialogs; unlike the
     * Date overload, it does not notify the listener.
     */
    public void setDate(final String date) {
        _dateStr = date;
        _date = DateUtils.parse(date);
        refresh();
    }

    /**
     * Goes through setDateTime, so the listener is notified and the text includes the time.
     */
    public void setDate(final Date date) {
        this.setDateTime(date);
        refresh();
    }

    @Override
    public void onClick(View view) {
        // Only the plate and the clear icon have this listener, so any click other than on the
        // icon opens the picker.
        switch (view.getId()) {
            case R.id.custom_date_time_plate_clear: {
                clearDateTime();
                refresh();
                break;
            }
            default: {
                show();
                break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Only _date and the date-only text change here; the listener and the redraw wait until
        // the time is set in onTimeSet.
        _date = DateUtils.set(_date, year, month, day);
        _dateStr = DateUtils.toDateString(_date);
        if (_timePickerDialog == null) {
            // The final true selects the 24-hour clock; hour and minute are seeded from the date
            // just picked.
            _timePickerDialog = new TimePickerDialog(this.getContext()
                    , this, DateUtils.getHours(_date), DateUtils.getMinutes(_date), true);
        } else {
            _timePickerDialog.updateTime(DateUtils.getHours(_date), DateUtils.getMinutes(_date));
        }
        if (!_timePickerDialog.isShowing()) {
            _timePickerDialog.show();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Applies hour and minute to the date picked a step earlier, then stores it, notifies the
        // listener and redraws.
        this.setDateTime(DateUtils.set(_date, hour, minute));
        refresh();
    }

    public void setOnDateTimeChangeListener(final OnDateTimeChangeListener listener) {
        _listener = listener;
    }

    /**
     * Shared path for every update that notifies the listener; the listener receives the same Date
     * passed in.
     */
    private void setDateTime(final Date date) {
        _date = date;
        _dateStr = DateUtils.toDateTimeString(_date);
        if (_listener != null) {
            _listener.onDateTimeSet(date);
        }
    }

    private void clearDateTime() {
        this._date = null;
        this._dateStr = null;
        if (_listener != null) {
            _listener.onDateTimeClear();
        }
    }

    private void init(String hint) {
        View view = inflate(getContext(), R.layout.custom_date_time_plate, null);
        TextView text = (TextView) view.findViewById(R.id.custom_date_time_plate_value);
        ImageView clear = (ImageView) view.findViewById(R.id.custom_date_time_plate_clear);
        view.setOnClickListener(this);
        clear.setOnClickListener(this);
        text.setHint(hint);
        // At construction _dateStr is still null, so this branch hides the icon and leaves only
        // the hint on display.
        if (TextUtils.isEmpty(_dateStr)) {
            clear.setVisibility(GONE);
            text.setText(null);
        } else {
            if (_clearVisible) {
                clear.setVisibility(VISIBLE);
            }
            text.setText(_dateStr);
        }
        this.addView(view);
    }

    /**
     * Uses the same display rules as init, looking the views up by id each time because no
     * references to them are kept.
     */
    private void refresh() {
        TextView text = (TextView) findViewById(R.id.custom_date_time_plate_value);
        ImageView clear = (ImageView) findViewById(R.id.custom_date_time_plate_clear);
        if (TextUtils.isEmpty(_dateStr)) {
            clear.setVisibility(GONE);
            text.setText(null);
        } else {
            if (_clearVisible) {
                clear.setVisibility(VISIBLE);
            }
            text.setText(_dateStr);
        }
    }

    private void show() {
        // An unset date defaults to now, so the dialog opens on the current date.
        _date = _date != null ? _date : new Date();
        if (_datePickerDialog == null) {
            _datePickerDialog = new DatePickerDialog(this.getContext()
                    , this, DateUtils.getYear(_date), DateUtils.getMonth(_date), DateUtils.getDay(_date));
        } else {
            _datePickerDialog.updateDate(DateUtils.getYear(_date), DateUtils.getMonth(_date), DateUtils.getDay(_date));
        }
        // The isShowing check keeps repeated clicks from showing a dialog that is already open.
        if (!_datePickerDialog.isShowing()) {
            _datePickerDialog.show();
        }
    }
}
