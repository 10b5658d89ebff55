/*
 * Supplies spinner rows that show branch names. getBranchPosition maps a branch id back to its row
 * index, so a caller can select the entry for a known branch. Row views are recycled through a
 * small holder that keeps the title TextView.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.Branch;

import java.util.List;

public class BranchSpinnerAdapter extends BaseAdapter {

    public static final String TAG = BranchSpinnerAdapter.class.getSimpleName();

    private final LayoutInflater _inflater;
    private final List<Branch> _list;

    public BranchSpinnerAdapter(Context c, List<Branch> branches) {
        _inflater = LayoutInflater.from(c);
        _list = branches;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Возвращает позицию в адаптере для указанного branchId.
     * 
     * @param branchId
     *            идентификатор подразделения, позицию которого нужно получить.
     * @return позиция в адаптере или -1, если такого подразделения нет.
     */
    public int getBranchPosition(String branchId) {
        // Linear scan where the first match wins: for ids [a, b, c], "b" gives 1. With duplicate
        // ids the lowest index is returned, and a null branchId matches a branch whose id is null.
        for (int i = 0; i < _list.size(); i++) {
            if (TextUtils.equals(_list.get(i).getId(), branchId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HolderView holder;
        // A new row gets a holder stored in its tag; a recycled row takes its holder back from the
        // tag.
        if (view == null) {
            holder = new HolderView();
            view = _inflater.inflate(R.layout.branch_spinner_row, null);
            holder.branchName = (TextView) view.findViewById(R.id.row_title);

            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }

        // BaseAdapter's default getDropDownView calls getView, so the drop-down list shows this
        // same row.
        holder.branchName.setText(_list.get(position).getName());

        return view;
    }

    private static class HolderView {
        public TextView branchName;
    }
}
