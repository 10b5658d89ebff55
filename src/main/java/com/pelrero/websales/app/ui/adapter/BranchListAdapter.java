/*
 * Shows branches as single-choice rows and checks the row whose id equals the id of the app's
 * current branch. A view holder keeps the CheckedTextView so recycled rows skip the lookup. A null
 * branch list is shown as an empty list.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Branch;

import java.util.List;

public class BranchListAdapter extends BaseAdapter {

    private final LayoutInflater _inflater;
    private final List<Branch> _branches;
    
    public BranchListAdapter(Context context, List<Branch> branches) {
        _inflater = LayoutInflater.from(context);
        _branches = branches;
    }
    
    public List<Branch> getBrances() {
        return _branches;
    }
    
    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a position.
        return _branches == null ? 0 : _branches.size();
    }

    @Override
    public Object getItem(int position) {
        return _branches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.custom_singlechoice_item, null);
            holder = new ViewHolder();
            // The layout must contain a CheckedTextView with the id text1, or the lookup or the
            // cast fails.
            holder.content = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Branch branch = _branches.get(position);

        holder.content.setText(branch.getName());
        // The checked state is set on every bind, so a recycled row does not keep the check mark
        // of the branch it showed before.
        holder.content.setChecked(isCurrentBranch(branch));

        return convertView;
    }

    private static class ViewHolder {
        CheckedTextView content;
    }
    
    private boolean isCurrentBranch(Branch b) {
        // Requires the app to have a current branch; TextUtils.equals also counts two null ids as
        // equal.
        return TextUtils.equals(App.current().getBranch().getId(), b.getId());
    }
}
