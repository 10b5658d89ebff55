/*
 * Small dialog that lets the user jump to a page of a paged list with a NumberPicker. Callers pass
 * zero-based page numbers, and the picker shows them one-based. newInstance stores the values in
 * the fragment arguments, onCreate reads them back, and Yes reports the picked page, converted
 * back to zero-based, to the listener before closing.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.pelrero.websales.app.R;

public class DialogPageChange extends BaseDialogFragment implements View.OnClickListener {

    private static final String ARG_PAGES_COUNT = "pagesCount";
    private static final String ARG_CURRENT_PAGE = "currentPage";

    public static final String TAG = DialogPageChange.class.getSimpleName();

    private int _pagesCount;
    private int _currentPage;

    private OnDialogResultListener _onDialogResultListener;
    private NumberPicker _pagePicker;

    public static DialogPageChange newInstance(int pagesCount, int currentPage) {
        DialogPageChange fragment = new DialogPageChange();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGES_COUNT, pagesCount);
        // Stored one-based so it can go straight into the picker. For example, current page 0
        // shows as 1 on the picker.
        args.putInt(ARG_CURRENT_PAGE, currentPage + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _pagesCount = getArguments().getInt(ARG_PAGES_COUNT);
            _currentPage = getArguments().getInt(ARG_CURRENT_PAGE);
        }
        // A page count of 0 closes the dialog at once, and onCreateView then returns no view,
        // because a picker with max 0 below min 1 would be invalid.
        if(_pagesCount == 0) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(_pagesCount == 0) {
            return null;
        }

        getDialog().setTitle(R.string.dialog_move_to_page_title);

        View rootView = inflater.inflate(R.layout.dialog_page_change, null);

        rootView.findViewById(R.id.btnYes).setOnClickListener(this);
        rootView.findViewById(R.id.btnNo).setOnClickListener(this);

        _pagePicker = (NumberPicker) rootView.findViewById(R.id.dialog_page_picker);
        _pagePicker.setMinValue(1);
        _pagePicker.setMaxValue(_pagesCount);
        _pagePicker.setValue(_currentPage);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                if (_onDialogResultListener != null) {
                    // Converts back to zero-based; picking 3 reports page 2.
                    _onDialogResultListener.onPositiveResult(_pagePicker.getValue() - 1);
                }
                dismissAllowingStateLoss();
                break;
            // Any other click just closes the dialog; onNegativeResult is not called here.
            default:
                dismissAllowingStateLoss();
                break;
        }
    }

    public void setOnDialogResultListener(OnDialogResultListener onResultListener) {
        _onDialogResultListener = onResultListener;
    }

    public interface OnDialogResultListener {
        void onPositiveResult(int pageNumber);
        void onNegativeResult();
    }
}
