/*
 * Shows stock remains as a two-level expandable list. Each group is a city taken from the response
 * and each child is one of that city's branches. Both levels show a name plus remains, reserve and
 * lite reserve figures. Every lookup goes back through the stored response's getCities() and
 * getBranches(), and ids are plain positions with hasStableIds returning false.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.BranchWithRemains;
import com.pelrero.websales.app.core.views.CityWithRemains;
import com.pelrero.websales.app.core.views.RegionWithRemainsResponse;

public class RegionRemainsAdapter extends BaseExpandableListAdapter {

    private LayoutInflater _inflater;
    private RegionWithRemainsResponse _remains;

    public RegionRemainsAdapter(Context context, RegionWithRemainsResponse remains) {

        _inflater = LayoutInflater.from(context);
        _remains = remains;
    }

    @Override
    public int getGroupCount() {
        // One group per city in the response.
        return _remains.getCities().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child row per branch of the given city.
        return getGroup(groupPosition).getBranches().size();
    }

    @Override
    public CityWithRemains getGroup(int groupPosition) {
        return _remains.getCities().get(groupPosition);
    }

    @Override
    public BranchWithRemains getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getBranches().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group position is used directly as the id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, so the first branch of every city gets 0; hasStableIds
        // returning false means the list view is told these ids are not stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is reused as is; only when none is offered is the city layout
        // inflated.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.region_remains_city, null);
        }

        TextView cityName = (TextView) convertView.findViewById(R.id.cityName);
        TextView cityRemains = (TextView) convertView.findViewById(R.id.cityRemains);
        TextView cityReserve = (TextView) convertView.findViewById(R.id.cityReserve);
        TextView cityLiteReserve = (TextView) convertView.findViewById(R.id.cityLiteReserve);

        cityName.setText(getGroup(groupPosition).getName());
        // Appending an empty string passes text instead of a number, which keeps the value away
        // from the setText overload that treats an int as a resource id.
        cityRemains.setText( getGroup(groupPosition).getRemains() + "" );
        cityReserve.setText(getGroup(groupPosition).getReserve() + "");
        cityLiteReserve.setText(getGroup(groupPosition).getLiteReserve() + "");


        // Both cases set a background because a recycled group view may still carry the colour of
        // the other state.
        if (isExpanded) {
            convertView.setBackgroundResource(R.color.region_reserves_city_background_expanded);
        } else {
            convertView.setBackgroundResource(R.color.black_transparent_2);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.region_remains_branch, null);
        }

        TextView branchName = (TextView) convertView.findViewById(R.id.branchName);
        TextView branchRemains = (TextView) convertView.findViewById(R.id.branchRemains);
        TextView branchReserve = (TextView) convertView.findViewById(R.id.branchReserve);
        TextView branchLiteReserve = (TextView) convertView.findViewById(R.id.branchLiteReserve);

        branchName.setText(getChild(groupPosition, childPosition).getName());
        branchRemains.setText(getChild(groupPosition, childPosition).getRemains() + "");
        branchReserve.setText(getChild(groupPosition, childPosition).getReserve() + "");
        branchLiteReserve.setText(getChild(groupPosition, childPosition).getLiteReserve() + "");

        // Striped rows: children 0, 2, 4 and so on get the translucent dark colour, and odd
        // children are transparent.
        convertView.setBackgroundResource((childPosition % 2 == 0) ? R.color.black_transparent : android.R.color.transparent);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Branch rows only display figures and cannot be selected.
        return false;
    }
}
