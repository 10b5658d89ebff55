/*
 * A TextView that can draw a 4-pixel orange horizontal line along its bottom edge. The line is
 * switched by a flag that starts on. onMeasure caches the measured size, and onDraw uses it to
 * place the line.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {

    private boolean _isVisibleUnderline = true;
    private int widthMsSize;
    private int heightMsSize;
    private Paint mPaint = new Paint();

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setARGB(255, 255, 153, 0);
    }

    public boolean getIsVisibleUnderline() {
        return _isVisibleUnderline;
    }

    /**
     * Only stores the flag; the line appears or disappears the next time the view is drawn.
     */
    public void setIsVisibleUnderline(boolean isVisible) {
        _isVisibleUnderline = isVisible;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The line's position uses the view's measured size.
        widthMsSize = getMeasuredWidth();
        heightMsSize = getMeasuredHeight();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (_isVisibleUnderline) {
            // Drawn at height minus one. For example, a view 40 pixels high gets its line at y 39,
            // the last row inside it. The stroke is 4 wide and centred on that row, so part of it
            // falls past the bottom edge.
            canvas.drawLine(0, heightMsSize - 1, widthMsSize, heightMsSize - 1, mPaint);
        }

        // The line is drawn before the text, so any text reaching the bottom is painted over it.
        super.onDraw(canvas);
    }

}
