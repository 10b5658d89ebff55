// Stand-in for com.appyvet.rangebar.RangeBar (material-range-bar), which is not served here: a
// small range bar with the members this app calls, written from its callers. It reads no XML
// attributes; ticks and pins are set in code.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of ticks from tickStart to tickEnd, tickInterval apart (the last tick is
 * tickEnd itself), with two pins the user drags from tick to tick. Pin values are given as whole
 * numbers in text. Every pin change, from code or by dragging, goes to the change listener.
 */
public class RangeBar extends View {

    private static final int BAR_COLOR = Color.LTGRAY;
    private static final int RANGE_COLOR = Color.rgb(0x33, 0xB5, 0xE5);

    private float _tickStart = 0;
    private float _tickEnd = 5;
    private float _tickInterval = 1;
    private int _leftIndex = 0;
    private int _rightIndex = 5;
    private int _draggedPin = 0; // 0 none, 1 left, 2 right
    private OnRangeBarChangeListener _listener;
    private PinTextFormatter _formatter;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float _density;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _density = context.getResources().getDisplayMetrics().density;
        _paint.setTextAlign(Paint.Align.CENTER);
        _paint.setTextSize(12 * _density);
    }

    public void setTickStart(float tickStart) {
        _tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        _tickEnd = tickEnd;
        resetPins();
    }

    public void setTickInterval(float tickInterval) {
        _tickInterval = tickInterval;
        resetPins();
    }

    public float getTickStart() {
        return _tickStart;
    }

    public float getTickEnd() {
        return _tickEnd;
    }

    public double getTickInterval() {
        return _tickInterval;
    }

    /**
     * Puts each pin on the tick nearest its value; values outside the bar go to its ends.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        setRangePinsByIndices(indexOf(leftPinValue), indexOf(rightPinValue));
    }

    /**
     * Indices outside 0..tick count - 1 are moved to the nearest end.
     */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        _leftIndex = clamp(leftPinIndex);
        _rightIndex = clamp(rightPinIndex);
        invalidate();
        if (_listener != null) {
            _listener.onRangeChangeListener(this, _leftIndex, _rightIndex,
                    getPinValue(_leftIndex), getPinValue(_rightIndex));
        }
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        _listener = listener;
    }

    public void setPinTextFormatter(PinTextFormatter formatter) {
        _formatter = formatter;
        invalidate();
    }

    private int getTickCount() {
        if (_tickInterval <= 0 || _tickEnd <= _tickStart) return 1;
        return (int) ((_tickEnd - _tickStart) / _tickInterval) + 1;
    }

    private String getPinValue(int index) {
        float value = index == getTickCount() - 1 ? _tickEnd : _tickStart + index * _tickInterval;
        return String.valueOf(Math.round(value));
    }

    private int indexOf(float value) {
        if (getTickCount() == 1) return 0;
        return clamp(Math.round((value - _tickStart) / _tickInterval));
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(getTickCount() - 1, index));
    }

    /**
     * New ticks put the pins at both ends of the bar, without telling the listener.
     */
    private void resetPins() {
        _leftIndex = 0;
        _rightIndex = getTickCount() - 1;
        invalidate();
    }

    private float pinRadius() {
        return 8 * _density;
    }

    private float barLeft() {
        return getPaddingLeft() + 2 * pinRadius();
    }

    private float barWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - 2 * pinRadius() - barLeft());
    }

    private float xOf(int index) {
        int count = getTickCount();
        return count == 1 ? barLeft() : barLeft() + barWidth() * index / (count - 1);
    }

    private int indexAt(float x) {
        int count = getTickCount();
        return clamp(Math.round((x - barLeft()) / barWidth() * (count - 1)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (56 * _density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - 2 * pinRadius();
        float left = xOf(_leftIndex);
        float right = xOf(_rightIndex);

        _paint.setColor(BAR_COLOR);
        _paint.setStrokeWidth(2 * _density);
        canvas.drawLine(barLeft(), y, barLeft() + barWidth(), y, _paint);
        _paint.setColor(RANGE_COLOR);
        _paint.setStrokeWidth(4 * _density);
        canvas.drawLine(left, y, right, y, _paint);
        canvas.drawCircle(left, y, pinRadius(), _paint);
        canvas.drawCircle(right, y, pinRadius(), _paint);

        _paint.setColor(Color.DKGRAY);
        float textY = y - 2 * pinRadius();
        canvas.drawText(pinText(_leftIndex), left, textY, _paint);
        if (_rightIndex != _leftIndex) {
            canvas.drawText(pinText(_rightIndex), right, textY, _paint);
        }
    }

    private String pinText(int index) {
        String value = getPinValue(index);
        return _formatter == null ? value : _formatter.getText(value);
    }

    /**
     * A touch takes the nearer pin; dragging moves it tick by tick, never past the other pin.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                float x = event.getX();
                _draggedPin = Math.abs(x - xOf(_leftIndex)) <= Math.abs(x - xOf(_rightIndex))
                        && !(_leftIndex == _rightIndex && x > xOf(_rightIndex)) ? 1 : 2;
                // fall through: the touch point moves the pin at once
            case MotionEvent.ACTION_MOVE:
                if (_draggedPin == 1 && index != _leftIndex && index <= _rightIndex) {
                    setRangePinsByIndices(index, _rightIndex);
                } else if (_draggedPin == 2 && index != _rightIndex && index >= _leftIndex) {
                    setRangePinsByIndices(_leftIndex, index);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _draggedPin = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                String leftPinValue, String rightPinValue);
    }

    public interface PinTextFormatter {
        String getText(String value);
    }
}
