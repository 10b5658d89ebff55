package com.pelrero.websales.app.ui.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Asks a yes/no question before an action. The dialog title, message and button texts come from
 * the XML attributes of DialogPreference; the answer goes to the confirmation listener.
 */
public class ConfirmPreference extends DialogPreference {

	private IConfirmationListener _listener;

	public ConfirmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setConfirmationListener(IConfirmationListener listener) {
		_listener = listener;
	}

	/**
	 * Closing the dialog without the positive button (back, outside touch) counts as a negative
	 * answer.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (_listener == null) return;
		if (positiveResult) {
			_listener.OnPositiveClick();
		} else {
			_listener.OnNegativeClick();
		}
	}

	public interface IConfirmationListener {
		void OnPositiveClick();

		void OnNegativeClick();
	}
}
