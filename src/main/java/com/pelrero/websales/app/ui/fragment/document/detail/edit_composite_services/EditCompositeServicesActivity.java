/*
 * Screen for editing the service counts of one line in an invoice document. It reads the document
 * and the line index from its launch intent, hands them to a presenter, and shows the rows the
 * presenter builds in a vertical list. Cancel and Save clicks go straight to the presenter, which
 * calls back through the view interface to replace the rows, show toasts or close the screen.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.InvoiceDocument;

import java.util.List;

public class EditCompositeServicesActivity extends AppCompatActivity implements EditCompositeServicesMVPView, View.OnClickListener {
    /**
     * Intent extra keys; newInstance writes them and initPresenter reads them, so both sides must
     * use the same keys.
     */
    private static final String ARG_INVOICE_DOCUMENT = "invoice_document";
    private static final String ARG_PRODUCT_LINE_INDEX = "product_line_index";
    private Button _btnCancel;
    private Button _btnSave;
    private EditCompositeServicesPresenter _presenter;
    private ServicesAdapter _adapter;

    /**
     * Starts the screen with the document and the index of the line to edit stored as intent
     * extras.
     */
    public static void newInstance(Context context, InvoiceDocument document, int productLineIndex) {
        Intent intent = new Intent(context, EditCompositeServicesActivity.class);
        intent.putExtra(ARG_INVOICE_DOCUMENT, document);
        intent.putExtra(ARG_PRODUCT_LINE_INDEX, productLineIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_composite_services);

        _btnCancel = (Button) findViewById(R.id.btn_cancel);
        _btnCancel.setOnClickListener(this);
        _btnSave = (Button) findViewById(R.id.btn_save);
        _btnSave.setOnClickListener(this);

        // The adapter must exist before the presenter is built, because the presenter's
        // constructor calls setItems right away.
        initServicesRecycleView();
        initPresenter();
    }

    private void initPresenter() {
        InvoiceDocument document = getIntent().getParcelableExtra(ARG_INVOICE_DOCUMENT);
        int productLineIndex = getIntent().getIntExtra(ARG_PRODUCT_LINE_INDEX, -1);
        _presenter = new EditCompositeServicesPresenter(this, this, document, productLineIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any save request still running so its result is not delivered to a screen that
        // is gone.
        _presenter.onDestroy();
    }

    private void initServicesRecycleView() {
        _adapter = new ServicesAdapter(this);
        RecyclerView rvServices = (RecyclerView) findViewById(R.id.rv_services);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvServices.setLayoutManager(layoutManager);
        rvServices.setAdapter(_adapter);
    }

    @Override
    public void setItems(List<Item> items) {
        _adapter.setItems(items);
    }

    @Override
    public void close() {
        finish();
    }
    @Override
    public void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    /**
     * Dispatches by view id; only the two buttons registered in onCreate use this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                _presenter.onCancelClick();
                break;
            case R.id.btn_save:
                _presenter.onSaveClick();
                break;
        }
    }
}
