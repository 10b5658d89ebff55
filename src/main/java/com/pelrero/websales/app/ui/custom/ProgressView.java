/*
 * Frame that shows a progress message from an inflated layout, using the XML text attribute when
 * it is set and a default loading string otherwise.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;

public class ProgressView extends FrameLayout {

    private TextView _tv;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);
        String text = a.getString(0);
        a.recycle();
        View view = inflate(getContext(), R.layout.custom_progress_view, null);
        // _tv must be assigned before any setText call, because both overloads write through it.
        _tv = (TextView) view.findViewById(R.id.custom_progress_view_text);
        if (TextUtils.isEmpty(text)) {
            this.setText(R.string.progress_load);
            this.addView(view);
        } else {
            this.setText(text);
            this.addView(view);
        }
    }

    /**
     * With null attrs no text attribute is found, so the default string is set first and then
     * replaced by the given text.
     */
    public ProgressView(Context context, String text) {
        this(context, null, 0);
        this.setText(text);
    }

    public void setText(final String text) {
        _tv.setText(text);
    }

    public void setText(final int resId) {
        _tv.setText(resId);
    }
}
