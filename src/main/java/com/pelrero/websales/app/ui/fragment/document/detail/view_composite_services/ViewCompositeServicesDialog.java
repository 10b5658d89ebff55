/*
 * Dialog showing the services inside one product line's composite services; it closes on OK.
 * newInstance stores the ProductLine as a parcelable argument, and onCreate reads it back.
 * onCreateView builds the list and then a presenter, which fills the list at once through
 * setItems. The OK button goes to the presenter, which calls close and so dismisses the dialog.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.ProductLine;

import java.util.List;

public class ViewCompositeServicesDialog extends DialogFragment implements ViewCompositeServicesMVPView {
    public static final String TAG = ViewCompositeServicesDialog.class.getSimpleName();

    private static final String ARG_PRODUCT_LINE = "product_line";

    private ViewCompositeServicesPresenter _presenter;
    private ServicesAdapter _adapter;
    private Button _btnOk;
    private ProductLine _productLine;

    public static DialogFragment newInstance(ProductLine productLine) {
        DialogFragment f = new ViewCompositeServicesDialog();
        f.setStyle(DialogFragment.STYLE_NORMAL, R.style.WideAlertDialog);
        Bundle args = new Bundle();
        // Passing the line through arguments lets it survive fragment recreation, since onCreate
        // reads it from there.
        args.putParcelable(ARG_PRODUCT_LINE, productLine);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _productLine = getArguments().getParcelable(ARG_PRODUCT_LINE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_view_composite_services, container, false);
        // Must run before the presenter is built, because its constructor calls setItems, which
        // would otherwise reach a null adapter.
        initServicesRecycleView(view);
        // A new presenter is made each time the view is created, so the rows are rebuilt from the
        // product line every time.
        _presenter = new ViewCompositeServicesPresenter(getActivity(), this, _productLine);
        _btnOk = (Button) view.findViewById(R.id.btn_ok);
        _btnOk.setOnClickListener(v -> _presenter.onOkButtonClick());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initServicesRecycleView(View view) {
        _adapter = new ServicesAdapter(getActivity());
        RecyclerView rvServices = (RecyclerView) view.findViewById(R.id.rv_services);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvServices.setLayoutManager(layoutManager);
        rvServices.setAdapter(_adapter);
    }

    @Override
    public void setItems(List<Item> items) {
        _adapter.setItems(items);
    }

    @Override
    public void close() {
        dismiss();
    }
}
