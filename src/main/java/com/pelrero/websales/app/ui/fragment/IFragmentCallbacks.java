package com.pelrero.websales.app.ui.fragment;

/**
 * Both base fragments implement these and leave them as no-ops by default.
 */
public interface IFragmentCallbacks
{
	/**
	 * Update current fragment's with possible new data
	 */
	void refresh();

	/**
	 * Called when the back button is pressed
	 * @return True if the fragment handled this event, false to let the activity handle it
	 */
	boolean onBackPressed();
}
