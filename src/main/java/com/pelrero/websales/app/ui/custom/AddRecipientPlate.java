/*
 * Builds a fixed plate by inflating one layout resource into this frame, sized for a FlowLayout
 * parent: wrap-content width and match-parent height.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrero.websales.app.R;
import com.wefika.flowlayout.FlowLayout;

public class AddRecipientPlate extends FrameLayout {

    public AddRecipientPlate(Context context) {
        super(context);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT
                , FlowLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        init();
    }

    private void init() {
        // Inflated with no parent, so the layout's root params are not applied; the view is
        // attached afterwards by addView.
        View view = inflate(getContext(), R.layout.custom_add_recipient_plate, null);
        this.addView(view);
    }
}
