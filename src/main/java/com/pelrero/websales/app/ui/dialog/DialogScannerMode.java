/*
 * Lets the user choose between single and multi scan mode and, for multi scan, a delay from one to
 * seven seconds, then reports the choice to a listener. The starting mode and the delay in
 * milliseconds come from the arguments. The seek bar holds the delay as whole-second steps above
 * the minimum, so positions 0 to 6 stand for 1000 to 7000 ms. The two wrapper rows behave as a
 * radio pair and show the delay controls only in multi mode. Save converts the seek bar position
 * back to milliseconds before calling the listener.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrero.websales.app.R;

public class DialogScannerMode extends BaseDialogFragment implements View.OnClickListener{

	public static final String TAG = DialogScannerMode.class.getSimpleName();

	private static final String ARG_MULTI_SCAN = "multi_scan";
	private static final String ARG_MULTI_SCAN_DELAY = "multi_scan_delay";
	/**
	 * Together, this minimum, maximum and step give seek bar positions 0 to 6.
	 */
	private static final long MULTI_SCANNER_MIN_DELAY = 1000l;
	private static final long MULTI_SCANNER_MAX_DELAY = 7000l;
	private static final long MULTI_SCANNER_STEP = 1000l;

	private OnDialogResultListener _listener;

	private CheckedTextView _multiScan, _singleScan;
	private TextView _multiScannerDelayLabel;
	private SeekBar _multiScannerDelay;
	private View _multiScannerDelayLayout;

	public static DialogScannerMode newInstance(boolean multiScan, long delay) {
		DialogScannerMode f = new DialogScannerMode();
		Bundle args = new Bundle();
		args.putBoolean(ARG_MULTI_SCAN, multiScan);
		args.putLong(ARG_MULTI_SCAN_DELAY, delay);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Missing values fall back to single mode and 3000 ms, which is seek bar position 2 and
		// label value 3.
		boolean multiScan = getArguments().getBoolean(ARG_MULTI_SCAN, false);
		long delay = getArguments().getLong(ARG_MULTI_SCAN_DELAY, 3000l);

		getDialog().setTitle(getString(R.string.scanner_mode));

		View v = inflater.inflate(R.layout.dialog_scanner_mode, null);
		_multiScan = (CheckedTextView) v.findViewById(R.id.multi_scanner);
		_singleScan = (CheckedTextView) v.findViewById(R.id.single_scanner);

		_multiScannerDelayLayout = v
				.findViewById(R.id.multy_scanner_delay_layout);
		_multiScannerDelay = (SeekBar) v.findViewById(R.id.multi_scanner_delay);
		_multiScannerDelayLabel = (TextView) v
				.findViewById(R.id.multi_scanner_delay_label);
		
		_multiScan.setChecked(multiScan);
		_singleScan.setChecked(!multiScan);
		
		// The position is (delay - 1000) / 1000 in integer division, so 3000 ms gives 2 and 3500
		// ms also gives 2.
		_multiScannerDelay.setProgress(convertToSeekBarProgress(delay));
		// The maximum is 6, the position for 7000 ms.
		_multiScannerDelay.setMax(convertToSeekBarProgress(MULTI_SCANNER_MAX_DELAY));
		// The label starts at delay / 1000, which matches the 1 + progress shown once the bar
		// moves, for whole-second delays.
		_multiScannerDelayLabel.setText(getString(R.string.multi_scanner_delay_value, delay / MULTI_SCANNER_STEP));
		_multiScannerDelayLayout.setVisibility(multiScan ? View.VISIBLE : View.GONE);

		v.findViewById(R.id.btn_save).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		v.findViewById(R.id.multi_scanner_wrapper).setOnClickListener(this);
		v.findViewById(R.id.single_scanner_wrapper).setOnClickListener(this);

		_multiScannerDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Delay in seconds
				long delay = 1l + progress;
				// Position 0 shows 1 second and position 6 shows 7, the same values Save turns
				// into 1000 and 7000 ms.
				_multiScannerDelayLabel.setText(getString(R.string.multi_scanner_delay_value, delay));
			}
		});

		return v;
	}
	
	public int convertToSeekBarProgress(long delay){
		return (int) ((delay - MULTI_SCANNER_MIN_DELAY) / MULTI_SCANNER_STEP);
	}

	public void setOnDialogResultListener(OnDialogResultListener listener) {
		_listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			if (_listener != null){
				// The delay is rebuilt from the bar, so position 4 saves 1000 + 4 * 1000 = 5000
				// ms. It is sent even when single mode is checked.
				long delay = MULTI_SCANNER_MIN_DELAY + _multiScannerDelay.getProgress() * MULTI_SCANNER_STEP;
				_listener.positiverResult(_multiScan.isChecked(), delay);
			}
			// The dialog closes whether or not a listener is set.
			this.dismiss();
			break;

		case R.id.btn_cancel:
			if (_listener != null)
				_listener.negativeResult();
			this.dismiss();
			break;

		// Each wrapper sets both checks, so exactly one mode is marked, and shows the delay
		// controls only for multi scan.
		case R.id.multi_scanner_wrapper:
			_multiScan.setChecked(true);
			_singleScan.setChecked(false);
			_multiScannerDelayLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.single_scanner_wrapper:
			_multiScan.setChecked(false);
			_singleScan.setChecked(true);
			_multiScannerDelayLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public interface OnDialogResultListener {
		public void positiverResult(boolean multiScan, long delay);

		public void negativeResult();
	}
}
