package com.google.zxing.integration.android;

/**
 * What the app's scanner gave back: the scanned code and the command for the screen, either may
 * be null.
 */
public final class IntentResult {

	private final String _contents;
	private final String _cmd;

	IntentResult(String contents, String cmd) {
		_contents = contents;
		_cmd = cmd;
	}

	public String getContents() {
		return _contents;
	}

	public String getCmd() {
		return _cmd;
	}
}
