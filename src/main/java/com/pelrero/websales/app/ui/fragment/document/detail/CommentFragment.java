/*
 * Shows a sales document's comment on a detail screen and lets the user tap it to edit. The render
 * overrides bring one of four areas (progress, error, empty basket or comment) into view and hide
 * the rest. renderDocument also keeps the latest document, so a tap on the comment text can pass
 * it to an EditCommentUseCase. The view creation step builds that use case with this fragment's
 * fragment manager and bus. A failed edit shows the server message as a short toast.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.InvoiceDocument;

public class CommentFragment extends PartialFragment implements View.OnClickListener {

    public static final String TAG = CommentFragment.class.getSimpleName();

    private TextView _tvComment;
    private InvoiceDocument _document;
    private EditCommentUseCase _editCommentUseCase;

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is made, and the render
        // methods then stop at their getView() check.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_view_document_comment, container, false);
        _tvComment = (TextView) view.findViewById(R.id.view_document_comment);
        _tvComment.setOnClickListener(this);

        initEditCommentUseCase();

        return view;
    }

    /**
     * Reads the fragment manager and bus, so it must run while the fragment is attached. The
     * anonymous subclass supplies the abstract failure callback, turning a non-zero dialog result
     * into a short toast of its message.
     */
    private void initEditCommentUseCase() {
        _editCommentUseCase = new EditCommentUseCase(getFragmentManager(), getBus()) {
            @Override
            public void onResponseCodeNotOk(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    protected void renderDocument(InvoiceDocument document) {
        // Stored before the view check, so a later tap uses the latest document even if it arrived
        // while no view existed; a null document clears it.
        _document = document;
        if (getView() == null || document == null) {
            return;
        }
        hide(R.id.view_document_progress);
        hide(R.id.view_document_error);
        hide(R.id.view_document_basket_empty);
        show(R.id.view_document_comment_container);
        _tvComment.setText(document.getComment());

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
            // The error view is looked up directly because its text must be set before it fades
            // in.
            TextView error = (TextView) getView().findViewById(R.id.view_document_error);
            error.setText(message);
            show(error);
        }
    }

    @Override
    protected void renderEmptyBasket() {
        if (getView() != null) {
            hide(R.id.view_document_progress);
            hide(R.id.view_document_error);
            show(R.id.view_document_basket_empty);
            hide(R.id.view_document_comment_container);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_document_comment:
                handleCommentContainerClick();
                break;
        }
    }

    /**
     * A tap before any document is rendered, or after a null one, asks the user to try again
     * instead of opening the editor.
     */
    private void handleCommentContainerClick() {
        if (_document == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
        } else {
            _editCommentUseCase.editComment(_document);
        }
    }
}
