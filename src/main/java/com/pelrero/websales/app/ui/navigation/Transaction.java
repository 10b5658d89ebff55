/*
 * Pairs the screen being left with the screen being opened in one navigation step; serialized to
 * JSON, it names a back-stack entry.
 */
package com.pelrero.websales.app.ui.navigation;

import android.support.annotation.NonNull;

public class Transaction {

	private Screen _sourceScreen;
	private Screen _destinationScreen;

	public Transaction(@NonNull Screen sourceScreen, @NonNull Screen destinationScreen) {
		_sourceScreen = sourceScreen;
		_destinationScreen = destinationScreen;
	}

	public Screen getSourceScreen() {
		return _sourceScreen;
	}

	public Screen getDestinationScreen() {
		return _destinationScreen;
	}
}
