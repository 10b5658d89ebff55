/*
 * Text view that labels a delivery wait as today, tomorrow or several days, and exposes the
 * matching custom drawable state. setDeliveryDays stores the day count and sets one of three
 * flags. The text itself is written in onCreateDrawableState, so a new count appears only when the
 * drawable state is next rebuilt, for example after refreshDrawableState.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelrero.websales.app.R;

public class DeliveryTextView extends AppCompatTextView {

	private static final int[] STATE_TODAY = new int[]{R.attr.state_today};
	private static final int[] STATE_TOMORROW = new int[]{R.attr.state_tomorrow};
	private static final int[] STATE_SEVERAL_DAYS = new int[]{R.attr.state_several_days};

	private boolean _isToday = false;
	private boolean _isTomorrow = false;
	private boolean _isSeveralsDays = false;
	private int _severalDays = 0;

	public DeliveryTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Reads the three flags by index 0 to 2 into the Delivery styleable; the array is recycled
		// even if a read throws.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Delivery, 0, 0);
		try {
			this._isToday = ta.getBoolean(0, false);
			this._isTomorrow = ta.getBoolean(1, false);
			this._isSeveralsDays = ta.getBoolean(2, false);
		} finally {
			ta.recycle();
		}
	}

	public void setDeliveryDays(final int days) {
		_severalDays = days;
		changeStatus();
	}

	private void setTodayStatus() {
		this._isToday = true;
		this._isTomorrow = false;
		this._isSeveralsDays = false;
	}

	private void setTomorrowStatus() {
		this._isToday = false;
		this._isTomorrow = true;
		this._isSeveralsDays = false;
	}

	private void setSeveralDaysStatus() {
		this._isToday = false;
		this._isTomorrow = false;
		this._isSeveralsDays = true;
	}

	private void changeStatus() {
		// For example, 0 gives today, 1 tomorrow and 5 several days; any other value, including a
		// negative one, also falls to several days.
		switch (_severalDays) {
		case 0: {
			setTodayStatus();
			break;
		}
		case 1: {
			setTomorrowStatus();
			break;
		}
		default: {
			setSeveralDaysStatus();
			break;
		}
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves three extra slots, one for each delivery state that could be merged.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		if (this._isToday) {
			mergeDrawableStates(drawableState, STATE_TODAY);
			this.setText(R.string.delivery_today);
		}
		if (this._isTomorrow) {
			mergeDrawableStates(drawableState, STATE_TOMORROW);
			this.setText(R.string.delivery_tomorrow);
		}
		if (this._isSeveralsDays) {
			mergeDrawableStates(drawableState, STATE_SEVERAL_DAYS);
			// The day count fills the placeholder of the several-days string, so a count of 5 is
			// shown as the number 5.
			this.setText(getResources().getString(R.string.delivery_several_days, this._severalDays));
		}
		return drawableState;
	}
}
