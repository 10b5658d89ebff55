/*
 * Plate that shows a title over a background drawable, built from a layout inflated in initView.
 * Each constructor fixes the title and background in its own way: from XML attributes, from
 * explicit resource ids, or from fixed resources. The setters only store ids. Since initView runs
 * only from constructors, calling a setter on a plate that is already built changes nothing on
 * screen.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.wefika.flowlayout.FlowLayout;

public class DocumentPlate extends FrameLayout {

    private int _titleTextId;
    private int _drawableId;

    public DocumentPlate(Context context) {
        // Adds no child view, so a plate built this way stays empty.
        super(context);
    }

    public DocumentPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DocumentPlate, 0, 0);
        // The title id is set to 0 rather than read from attributes, so only attribute index 1,
        // the background, comes from XML.
        _titleTextId = 0;
        _drawableId = a.getResourceId(1, R.drawable.shape_doc_state_invoice);
        a.recycle();
        this.initView(_titleTextId, _drawableId);
    }

    public DocumentPlate(Context context, final int titleTextId, final int drawableId) {
        super(context);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT
                , FlowLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setPadding(4, 4, 4, 4);
        // The ids must be stored before initView, because the no-argument initView reads them from
        // the fields.
        setTitleText(titleTextId);
        setBackgroundId(drawableId);
        initView();
    }

    public DocumentPlate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Ignores attrs and uses the lorem_ipsum string and the system holo_blue_light colour.
        this.initView(R.string.lorem_ipsum, android.R.color.holo_blue_light);
    }

    public void setTitleText(final int titleTextId) {
        _titleTextId = titleTextId;
    }

    public void setBackgroundId(final int drawableId) {
        _drawableId = drawableId;
    }

    private void initView() {
        this.initView(_titleTextId, _drawableId);
    }

    private void initView(final int titleTextId, @DrawableRes final int drawableId) {
        View view = inflate(getContext(), R.layout.custom_document_plate, null);
        TextView text = (TextView) view.findViewById(R.id.custom_document_plate_value);
        // A title id of 0 leaves the text view with whatever the layout gives it.
        if (titleTextId != 0) {
            text.setText(this.getResources().getString(titleTextId));
        }
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.custom_document_plate_layout);
        // Replaces the layout's own background; an id of 0 removes the background instead.
        layout.setBackgroundResource(drawableId);
        this.addView(view);
    }
}
