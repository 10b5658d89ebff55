/*
 * A date-picker dialog. newInstance keeps the initial date in a field, and onCreateView seeds a
 * Calendar from that date, or from now when it is null. Each picker change writes the new day into
 * the Calendar while keeping its time of day. Yes hands the Calendar's time to the listener and
 * then dismisses. No only dismisses and does not call onNegativeResult. The initial date is not
 * put in the arguments, so a recreated dialog starts from the current date.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.pelrero.websales.app.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Диалог выбора даты.
 */
public class DialogDateChoise extends BaseDialogFragment
    implements View.OnClickListener,
               DatePicker.OnDateChangedListener
{
  // region Fields, constants

  public static final String TAG = DialogDateChoise.class.getSimpleName();

  private DatePicker _datePicker;
  /**
   * This holds the selection between picker changes and the Yes button; it is created in
   * onCreateView, so it exists only once the view has been built.
   */
  private Calendar _calendar;

  private OnDialogResultListener _onDialogResultListener;
  private Date _dateValue;

  // endregion

  // region Constructors

  public static DialogDateChoise newInstance(Date date) {
    DialogDateChoise dlg = new DialogDateChoise();
    dlg.setDateValue(date);
    return dlg;
  }

  // endregion

  // region Public

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View rootView = inflater.inflate(R.layout.dialog_date_choise, null);
    getDialog().setTitle(R.string.date_picker_title);

    _calendar = Calendar.getInstance();
    if (_dateValue == null) {
      _calendar.setTime(new Date());
    } else {
      _calendar.setTime(_dateValue);
    }

    _datePicker = (DatePicker)rootView.findViewById(R.id.date_choise_picker);
    // The month is passed as Calendar's zero-based value, which is the same convention DatePicker
    // uses, so no offset is needed.
    _datePicker.init(_calendar.get(Calendar.YEAR),
                     _calendar.get(Calendar.MONTH),
                     _calendar.get(Calendar.DAY_OF_MONTH),
                     this);

    rootView.findViewById(R.id.btnYes).setOnClickListener(this);
    rootView.findViewById(R.id.btnNo).setOnClickListener(this);

    return rootView;
  }

  // region View.OnClickListener

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnNo:
        dismissAllowingStateLoss();
        break;
      case R.id.btnYes:
        // The listener is called before dismissal, so it receives the date while the dialog still
        // exists.
        positiveResult();
        dismissAllowingStateLoss();
        break;
    }
  }

  // endregion

  // region DatePicker.OnDateChangedListener

  @Override
  public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // This overload keeps seconds and milliseconds too. For example, a start of the 5th at 14:30
    // followed by picking the 10th yields the 10th at 14:30.
    _calendar.set(year,
                  monthOfYear,
                  dayOfMonth,
                  _calendar.get(Calendar.HOUR_OF_DAY),
                  _calendar.get(Calendar.MINUTE));
  }

  // endregion

  // endregion

  // region Properties, accessors

  public void setDateValue(Date value) {
    _dateValue = value;
  }

  public void setOnDialogResultListener(OnDialogResultListener listener) {
    _onDialogResultListener = listener;
  }

  // endregion

  // region Private

  private void positiveResult() {
    if (_onDialogResultListener != null) {
      _onDialogResultListener.onPositiveResult(_calendar.getTime());
    }
  }


  // endregion

  // region Nested definition(s)

  public interface OnDialogResultListener{
    void onPositiveResult(Date date);
    void onNegativeResult();
  }

  // endregion
}
