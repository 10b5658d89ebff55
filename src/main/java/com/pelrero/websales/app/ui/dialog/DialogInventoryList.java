/*
 * Lists the inventory lines given to newInstance for the user to choose from. Tapping a line hands
 * that line to the listener and closes the dialog. Cancel reports a negative result and closes it.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.documents.InventoryLine;
import com.pelrero.websales.app.ui.adapter.InventoryAnyResultAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialogInventoryList extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    public static final String TAG = DialogInventoryList.class.getSimpleName();
    private static final String ARG_LINES = "lines";

    private List<InventoryLine> _lines;
    private OnResultDialog _listener;

    public DialogInventoryList() { }

    public static DialogInventoryList newInstance(List<InventoryLine> lines) {
        DialogInventoryList fragment = new DialogInventoryList();
        Bundle args = new Bundle();
        // The cast requires the caller's list to be an ArrayList at runtime.
        args.putParcelableArrayList(ARG_LINES, (ArrayList<InventoryLine>) lines);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are not cleared here, so a recreated dialog rebuilds the same list.
        _lines = getArguments().getParcelableArrayList(ARG_LINES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.select_product));

        View v = inflater.inflate(R.layout.dialog_inventory_list, null);

        ListView list = (ListView) v.findViewById(R.id.products_list);
        Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        // The adapter and the click handler share _lines, so a list position maps straight to its
        // line.
        InventoryAnyResultAdapter adapter = new InventoryAnyResultAdapter(getActivity(), _lines);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        btnCancel.setOnClickListener(this);
        return v;
    }

    public void setOnResultDialogListener(OnResultDialog listener) {
        _listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, the tap only closes the dialog.
        if (_listener != null) _listener.PositiveResult(_lines.get(position));
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered for clicks, so every click here is a cancel.
        if (_listener != null) _listener.NegativeResult();
        dismiss();
    }

    public interface OnResultDialog {
        void PositiveResult(InventoryLine line);
        void NegativeResult();
    }
}
