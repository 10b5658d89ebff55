/*
 * Builds the tools screen in code as a ListView with a single inventory row. A click on that row
 * swaps this fragment for the inventory search. The fragment also gives the host its title.
 */
package com.pelrero.websales.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.fragment.document.InventorySearchFragment;

/**
 * List of the shop tools. Inventory starts here and returns here when it is closed.
 */
public class ToolsFragment extends BaseFragment implements IFragmentTitle {
    public static final String TAG = ToolsFragment.class.getSimpleName();

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The array holds one entry, so position 0 is the inventory row; the click listener
        // ignores the position, so any row added here would also open inventory.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                new CharSequence[] { getText(R.string.inventory_title) }));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // InventorySearchFragment goes back here by itself, so no back stack entry is kept.
                interact(FragmentAction.REPLACE, InventorySearchFragment.newInstance(), InventorySearchFragment.TAG);
            }
        });
        return list;
    }

    @Override
    public CharSequence getTitle() {
        // getText keeps any styling in the string resource.
        return getText(R.string.title_tools);
    }
}
