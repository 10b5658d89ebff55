package com.pelrero.websales.app.ui.fragment;

import android.app.Activity;
import android.support.v4.preference.PreferenceFragment;

/**
 * Preference-screen counterpart of BaseFragment. It has no task manager and no progress handling.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment implements IFragmentCallbacks
{
	/**
	 * Event listener
	 */
	private IFragmentInteractionListener _listener;

	public BasePreferenceFragment()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			//Set event listener
			_listener = (IFragmentInteractionListener) activity;
		}
		catch (ClassCastException e)
		{
			// The hosting activity must implement IFragmentInteractionListener, the same rule as
			// in BaseFragment.
			throw new ClassCastException(activity.toString() + " must implement IFragmentInteractionListener");
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Reports itself as active on every start, not once on attach as BaseFragment does.
		interact(FragmentAction.SET_ACTIVE_FRAGMENT, this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		_listener = null;
	}

	@Override
	public void refresh()
	{

	}

	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	/**
	 * Pass an interaction to the activity's event listener
	 * @param action Type of a interaction
	 * @param params Parameters of a interaction
	 */
	protected void interact(FragmentAction action, Object... params)
	{
		if (_listener != null)
		{
			_listener.onFragmentInteraction(action, params);
		}
	}
}
