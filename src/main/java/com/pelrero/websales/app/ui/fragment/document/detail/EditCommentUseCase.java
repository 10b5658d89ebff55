/*
 * Opens a comment-editing dialog for an invoice document and applies its outcome. The caller
 * subclasses it to decide how a failed result is shown. A result code of 0 writes the returned
 * text into the same document object and posts an UpdateEvent carrying that document on the bus
 * for subscribers.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.ui.bus.document.UpdateEvent;
import com.pelrero.websales.app.ui.dialog.DialogEditComment;

import org.greenrobot.eventbus.EventBus;

public abstract class EditCommentUseCase {

    private FragmentManager _fragmentManager;
    private EventBus _bus;

    public EditCommentUseCase(FragmentManager fragmentManager, EventBus bus) {
        _fragmentManager = fragmentManager;
        _bus = bus;
    }

    /**
     * Try edit comment of a document.
     *
     * @param document the document to edit comment
     */
    public void editComment(@NonNull final InvoiceDocument document) {
        String docId = document.getDocId();
        DocumentType docType = document.getDocType();
        String comment = document.getComment();
        DialogEditComment dialog = DialogEditComment.newInstance(docId, docType, comment);
        dialog.setOnDialogResultListener(new DialogEditComment.OnDialogResultListener() {
            @Override
            public void onPositiveResult(int code, String message, String data) {
                // Code 0 means success, and data then holds the new comment text; any other code
                // passes the message to the subclass.
                if (code == 0) {
                    document.setComment(data);
                    post(new UpdateEvent(document));
                } else {
                    onResponseCodeNotOk(message);
                }
            }

            // Cancelling leaves the document untouched.
            @Override
            public void onNegativeResult() {
            }
        });
        dialog.show(_fragmentManager, DialogEditComment.TAG);
    }

    public abstract void onResponseCodeNotOk(String message);

    /**
     * Without a bus the new comment is still written to the document, but no event is posted.
     */
    private void post(Object event) {
        if (_bus != null) {
            _bus.post(event);
        }
    }
}
