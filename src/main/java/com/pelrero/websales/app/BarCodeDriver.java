package com.pelrero.websales.app;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * Driver for a keyboard-wedge hardware scanner: the scanner types the code as key presses and
 * ends it with Enter. Feed it the key code of every key-down; it collects the characters and hands
 * the assembled code to the listener on Enter. A shift key press makes the next character shifted.
 */
public class BarCodeDriver {

    private final KeyCharacterMap _keyMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
    private final StringBuilder _code = new StringBuilder();
    private boolean _shift = false;
    private OnBarcodeResult _listener;

    public void setOnBarcodeListener(OnBarcodeResult listener) {
        _listener = listener;
    }

    /**
     * Takes one key-down. True means the key belongs to a code being scanned and is consumed;
     * false leaves it to the view (Enter with nothing collected, Delete, navigation keys).
     */
    public boolean isScannerRunning(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                _shift = true;
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (_code.length() == 0) {
                    return false;
                }
                String code = _code.toString();
                _code.setLength(0);
                if (_listener != null) {
                    _listener.onScannerResult(code);
                }
                return true;
        }
        int c = _keyMap.get(keyCode, _shift ? KeyEvent.META_SHIFT_ON : 0);
        _shift = false;
        // Keys that give no printable character are not part of a code.
        if (c <= ' ' || (c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            return false;
        }
        _code.append((char) c);
        return true;
    }

    public interface OnBarcodeResult {
        void onScannerResult(String result);
    }
}
