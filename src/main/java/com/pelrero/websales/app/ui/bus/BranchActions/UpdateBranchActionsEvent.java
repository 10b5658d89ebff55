/*
 * Bus event that holds the given list of marketing actions by reference and returns that same list
 * from getActions.
 */
package com.pelrero.websales.app.ui.bus.BranchActions;

import com.pelrero.websales.app.core.views.MarketingAction;

import java.util.ArrayList;

public class UpdateBranchActionsEvent
{
	ArrayList<MarketingAction> _actions;

	public UpdateBranchActionsEvent(ArrayList<MarketingAction> actions)
	{
		_actions = actions;
	}

	public ArrayList<MarketingAction> getActions()
	{
		return _actions;
	}

}
