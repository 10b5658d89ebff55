/*
 * Plate that shows an attachment's name inside a FlowLayout and reports clicks on it. The
 * constructor inflates the layout and colours the name by whether the attachment is valid. Only a
 * valid attachment gets a click handler, and onClick checks validity again before it passes the
 * attachment to the registered listener.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.notepad.Attach;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.wefika.flowlayout.FlowLayout;

import org.jsoup.helper.StringUtil;

public class AttachPlate extends FrameLayout implements View.OnClickListener {

    public interface OnAttachClickListener {
        void onAttachClick(Attach attach);
    }

    private OnAttachClickListener _listener;
    private Attach _attach;

    public AttachPlate(Context context) {
        // Delegates with a null attachment, which gives a plate with no text and no click
        // handling.
        this(context, null);
    }

    public AttachPlate(Context context, Attach attach) {
        super(context);
        _attach = attach;
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT
                , FlowLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        // These padding values are raw pixels, not density-independent units.
        this.setPadding(4, 4, 4, 4);
        init();
    }

    @Override
    public void onClick(View v) {
        // Both guards hold here: no callback fires before setOnAttachClickListener is called, or
        // for an invalid attachment.
        if(_listener != null && isValid()) {
            _listener.onAttachClick(_attach);
        }
    }

    public void setOnAttachClickListener(OnAttachClickListener listener) {
       _listener = listener;
    }

    private void init() {
        View view = inflate(getContext(), R.layout.custom_attach_plate, null);
        TextView text = (TextView) view.findViewById(R.id.custom_attach_plate_value);
        if(_attach != null) {
            text.setText(_attach.getName());
            if(isValid()) {
                // The listener is set on the inflated child, not on this frame, so only taps that
                // land on the child reach onClick.
                view.setOnClickListener(this);
                text.setTextColor(getResources().getColor(R.color.message_attach_valid_text));
            } else {
                text.setTextColor(getResources().getColor(R.color.message_attach_invalid_text));
            }
        }
        this.addView(view);
    }

    /**
     * Valid means the attachment exists, has a non-blank document id and has a document type that
     * is neither null nor UNKNOWN.
     */
    private boolean isValid() {
        return _attach != null
                && !StringUtil.isBlank(_attach.getDocumentId())
                && _attach.getDocumentType() != null
                && _attach.getDocumentType() != DocumentType.UNKNOWN;
    }
}
