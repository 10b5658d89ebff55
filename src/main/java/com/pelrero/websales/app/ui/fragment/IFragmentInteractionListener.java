/*
 * Host activity callback that receives a FragmentAction and its parameters from interact.
 */
package com.pelrero.websales.app.ui.fragment;

public interface IFragmentInteractionListener
{
	void onFragmentInteraction(FragmentAction action, Object... params);
}
