package com.pelrero.websales.app.ui.fragment;

/**
 * Fragment operation type (if they call interact method when they need to deal with its activity)
 */
public enum FragmentAction
{
	/**
	 * Set active fragment in the activity
	 */
	SET_ACTIVE_FRAGMENT,
	/**
	 * Show the activity's progress circle
	 */
	SHOW_PROGRESS,
	/**
	 * Hide the activity's progress circle
	 */
	HIDE_PROGRESS,
	/**
	 * Open the activity's navigation drawer
	 */
	OPEN_NAVIGATION_DRAWER,
	/**
	 * Sign out
	 */
	SIGN_OUT,
	/**
	 * Update basket
	 */
	UPDATE_BASKET,
	/**
	 * Clear basket
	 */
	CLEAR_BASKET,
	/**
	 * Update branch
	 */
	UPDATE_BRANCH,
	/**
	 * Show dialog that application is obsolete
	 */
	SHOW_OLD_VERSION,
	/**
	 * Go back
	 */
	GO_BACK,
	/**
	 * Replace fragment
	 */
	REPLACE,
	/**
	 * Replace fragment with adding to backstack
	 */
	REPLACE_WITH_BACKSTACK,
	/**
	 * Replace fragment without removing fragment in the back stack
	 */
	REPLACE_NO_CLEAR_BACKSTACK
}
