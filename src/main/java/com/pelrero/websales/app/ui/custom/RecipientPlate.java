/*
 * Shows one recipient's name as a chip inflated from a layout. Tapping it opens a popup menu whose
 * delete entry asks the listener to remove that recipient. The tapped view is highlighted while
 * the menu is open and gets its normal background back on dismiss. The plate only reports the
 * removal; taking it off the screen is left to whoever handles onRemove, such as RecipientLayout
 * re-rendering.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.notepad.EditRecipient;
import com.wefika.flowlayout.FlowLayout;

public class RecipientPlate extends FrameLayout implements View.OnClickListener {

    private EditRecipient _recipient;
    private OnInteractionListener _listener;

    public interface OnInteractionListener {
        void onRemove(EditRecipient recipient);
    }

    /**
     * Passes a null recipient, so the inflated layout is shown without a name being set.
     */
    public RecipientPlate(Context context) {
        this(context, null);
    }

    public RecipientPlate(Context context, EditRecipient recipient) {
        super(context);

        _recipient = recipient;

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);

        setLayoutParams(lp);
        setPadding(6, 6, 6, 6);

        init();
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            // The highlight goes on the clicked view, which is the inflated child, not the plate
            // itself. The dismiss listener below resets that same view.
            view.setBackgroundResource(R.drawable.shape_selected_recipient);
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.popup_recipient, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the delete item is handled. Returning false for any other id reports
                    // that it was not consumed here.
                    switch (item.getItemId()) {
                        case R.id.menu_delete:
                            remove();
                            return true;
                    }
                    return false;
                }
            });
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    view.setBackgroundResource(R.drawable.shape_recipient);
                }
            });
            popupMenu.show();
        }
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        _listener = listener;
    }

    private void init() {
        View view = inflate(getContext(), R.layout.custom_recipient_plate, null);
        // The click listener is set on the inflated child, and that child is what onClick receives
        // and highlights.
        view.setOnClickListener(this);

        if (_recipient != null) {
            TextView value = (TextView)view.findViewById(R.id.custom_recipient_plate_value);
            value.setText(_recipient.getName());
        }

        addView(view);
    }

    /**
     * Sends the stored recipient, which is null when the one-argument constructor was used.
     */
    private void remove() {
        if (_listener != null) {
            _listener.onRemove(_recipient);
        }
    }
}
