/*
 * Shows an inventory document's comment using the same layout as the sales comment view, switching
 * between the progress, error and comment areas as the base class dispatches states. Comment text
 * arrives either with a full document or on its own through replaceComment.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;

public class InventoryCommentFragment extends InventoryBaseFragment {
    public static final String TAG = InventoryCommentFragment.class.getSimpleName();

    private TextView _comment;

    public static InventoryCommentFragment newInstance() {
        return new InventoryCommentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means no view, so the render hooks return at their getView() check.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_view_document_comment, container, false);
    }


    @Override
    protected void renderDocument(InventoryDocument document) {
        // A null document leaves every area as it was, including any progress or error view.
        if (getView() == null || document == null) {
            return;
        }
        hide(R.id.view_document_progress);
        hide(R.id.view_document_error);
        hide(R.id.view_document_basket_empty);
        show(R.id.view_document_comment_container);
        _comment = (TextView) getView().findViewById(R.id.view_document_comment);
        _comment.setText(document.getComment());
    }

    @Override
    protected void renderProgress() {
        if (getView() != null) {
            show(R.id.view_document_progress);
            hide(R.id.view_document_error);
            hide(R.id.view_document_basket_empty);
            hide(R.id.view_document_comment_container);
        }
    }

    @Override
    protected void renderError(String message) {
        if (getView() != null) {
            hide(R.id.view_document_progress);
            hide(R.id.view_document_basket_empty);
            hide(R.id.view_document_comment_container);
            // The error text is set on the view before it fades in.
            TextView error = (TextView) getView().findViewById(R.id.view_document_error);
            error.setText(message);
            show(error);
        }
    }

    @Override
    protected void replaceComment(String message) {
        // the comment view is only bound once a document has been rendered
        if (_comment != null) {
            _comment.setText(message);
        }
    }
}
