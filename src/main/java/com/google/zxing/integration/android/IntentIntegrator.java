package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The app's own variant of zxing's integrator: starts the app's scanner activity (SCANNER_CLASS,
 * in this app) from a support Fragment, which then gets the answer in onActivityResult;
 * parseActivityResult reads it.
 * <p>
 * Plain form: the scanned code comes back as the result. Search form (multi scan, or a delay
 * given): each code is broadcast as "SEARCH_CODE" with the extra "CODE_RESULT", and the screen
 * answers with "AUDIO_ACTION" ("AUDIO_TYPE" 0 found, 1 several found, 2 not found). On 1 the
 * scanner finishes with the command "SHOW_RESULT_DIALOG"; otherwise a single scan finishes on the
 * answer with no contents, and a multi scan goes on after the delay.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;

	public static final String SCANNER_CLASS = "com.google.zxing.client.android.CaptureActivity";
	public static final String EXTRA_PORTRAIT = "PORTRAIT";
	public static final String EXTRA_MULTI_SCAN = "MULTI_SCAN";
	public static final String EXTRA_SEARCH = "SEARCH";
	public static final String EXTRA_DELAY = "DELAY";
	public static final String EXTRA_RESULT = "SCAN_RESULT";
	public static final String EXTRA_CMD = "CMD";

	private static final long DEFAULT_DELAY = 3000;

	private final Fragment _fragment;
	private final boolean _portrait;
	private final boolean _multiScan;
	private final boolean _search;
	private final long _delay;

	public IntentIntegrator(Fragment fragment, boolean portrait) {
		this(fragment, portrait, false, false, DEFAULT_DELAY);
	}

	public IntentIntegrator(Fragment fragment, boolean portrait, boolean multiScan) {
		this(fragment, portrait, multiScan, multiScan, DEFAULT_DELAY);
	}

	public IntentIntegrator(Fragment fragment, boolean portrait, boolean multiScan, long delay) {
		this(fragment, portrait, multiScan, true, delay);
	}

	private IntentIntegrator(Fragment fragment, boolean portrait, boolean multiScan, boolean search, long delay) {
		_fragment = fragment;
		_portrait = portrait;
		_multiScan = multiScan;
		_search = search;
		_delay = delay;
	}

	public final void initiateScan() {
		Intent intent = new Intent();
		intent.setClassName(_fragment.getActivity(), SCANNER_CLASS);
		intent.putExtra(EXTRA_PORTRAIT, _portrait);
		intent.putExtra(EXTRA_MULTI_SCAN, _multiScan);
		intent.putExtra(EXTRA_SEARCH, _search);
		intent.putExtra(EXTRA_DELAY, _delay);
		_fragment.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Null for a request code of another caller; a result with null contents and command when the
	 * scan was cancelled.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra(EXTRA_RESULT), intent.getStringExtra(EXTRA_CMD));
		}
		return new IntentResult(null, null);
	}
}
