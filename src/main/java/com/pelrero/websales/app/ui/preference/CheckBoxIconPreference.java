/*
 * Preference that draws a checked text view with its title, a summary line and an optional icon.
 * The icon comes from the first custom attribute or from setIcon, and the checked state is kept in
 * a field and copied into the view whenever the view exists or is created. A click listener is
 * attached to the main layout at view creation.
 */
package com.pelrero.websales.app.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;

public class CheckBoxIconPreference extends Preference {

	private CheckedTextView _checkBox;
	/**
	 * Holds the state while no view exists; onCreateView applies it.
	 */
	private boolean checked;
	/**
	 * -1 means no icon, and the image view is then left untouched.
	 */
	private int _imageId = -1;
	private android.view.View.OnClickListener _listener = null;

	public CheckBoxIconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CheckBoxIconPreference, 0, 0);
		// Reads the first attribute of the styleable; if absent, -1 marks no icon.
		_imageId = a.getResourceId(0, -1);
		a.recycle();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		// The listener is read only here, so setting it later affects only views created
		// afterwards.
		view.findViewById(R.id.main_layout).setOnClickListener(_listener);

		_checkBox = (CheckedTextView) view.findViewById(R.id.check_box);
		_checkBox.setChecked(checked);
		_checkBox.setText(getTitle());

		TextView summaryText = (TextView) view.findViewById(R.id.check_box_summary);
		summaryText.setText(getSummary());

		if (_imageId != -1) {
			ImageView checkBoxIcon = (ImageView) view.findViewById(R.id.check_box_icon);
			checkBoxIcon.setImageResource(_imageId);
		}

		return view;
	}

	public void setOnClickListener(android.view.View.OnClickListener listener) {
		_listener = listener;
	}

	@Override
	public void setIcon(int resourceId) {
		// Only stored; it takes effect the next time the view is created.
		_imageId = resourceId;
	}

	public boolean getChecked() {
		// Reads the view, so it works only after onCreateView has set the check box.
		return _checkBox.isChecked();
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		if (_checkBox != null) {
			_checkBox.setChecked(checked);
		}
	}
}
