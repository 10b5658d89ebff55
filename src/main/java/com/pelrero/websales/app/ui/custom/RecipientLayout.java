/*
 * Shows a list of EditRecipient entries as a flowing row of RecipientPlate chips, followed by one
 * AddRecipientPlate. Each call to setRecipients rebuilds every child view from the list. The
 * layout never edits the list itself. It forwards add clicks and remove requests to its
 * OnInteractionListener, which is expected to change the list and call setRecipients again.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelrero.websales.app.core.notepad.EditRecipient;
import com.wefika.flowlayout.FlowLayout;

import java.util.List;

public class RecipientLayout extends FlowLayout implements View.OnClickListener, RecipientPlate.OnInteractionListener {

    /**
     * Held by reference. When it is null, render shows only the add plate.
     */
    private List<EditRecipient> _recipients;
    private OnInteractionListener _listener;

    public interface OnInteractionListener {
        void onAddRecipient(RecipientLayout view);
        void onRemoveRecipient(RecipientLayout view, EditRecipient recipient);
    }

    public RecipientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        setLayoutParams(lp);
        setPadding(6, 6, 6, 6);

        // Rendering in the constructor means that even before any recipients are set, the layout
        // shows the add button.
        render();
    }

    public void setRecipients(List<EditRecipient> list) {
        _recipients = list;

        render();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        add();
    }

    @Override
    public void onRemove(EditRecipient recipient) {
        remove(recipient);
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        _listener = listener;
    }

    private void render() {
        // Clearing first stops plates from piling up when render runs again after setRecipients.
        removeAllViews();

        if (_recipients != null) {
            for (EditRecipient recipient : _recipients) {
                RecipientPlate recipientPlate = new RecipientPlate(getContext(), recipient);
                recipientPlate.setOnInteractionListener(this);
                addView(recipientPlate);
            }
        }

        // The add plate is appended after the loop, so it always comes last in the flow, after
        // every recipient.
        AddRecipientPlate addRecipientPlate = new AddRecipientPlate(getContext());
        addRecipientPlate.setOnClickListener(RecipientLayout.this);
        addView(addRecipientPlate);
    }

    private void remove(EditRecipient recipient) {
        // With no listener set, remove requests and add clicks are dropped without effect.
        if (_listener != null) {
            _listener.onRemoveRecipient(this, recipient);
        }
    }

    private void add() {
        if (_listener != null) {
            _listener.onAddRecipient(this);
        }
    }
}
