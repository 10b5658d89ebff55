/*
 * Keeps an edit field's text matching a pattern. After every change, text that doesn't fully match
 * is replaced by the first non-empty run the pattern finds in it. The static filter and matches
 * helpers do the same search and check without a view. The default pattern takes runs of
 * characters other than '%', and DISCOUNT_PATTERN takes runs of digits.
 */
package com.pelrero.websales.app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeTextWatcher implements TextWatcher {

    public static final Pattern BARCODE_PATTERN = Pattern.compile("[^%]*");

    public static final Pattern DISCOUNT_PATTERN = Pattern.compile("\\d*");

    private TextView _editor;

    private Pattern _pattern;

    private BarcodeTextWatcher(TextView editor, Pattern pattern) {
        _editor = editor;
        _pattern = pattern;
    }

    public static BarcodeTextWatcher newInstance(TextView editor) {
        return new BarcodeTextWatcher(editor, BARCODE_PATTERN);
    }

    public static BarcodeTextWatcher newInstance(TextView editor, Pattern pattern) {
        return new BarcodeTextWatcher(editor, pattern);
    }

    public static String filter(CharSequence source) {
        return filter(source, BARCODE_PATTERN);
    }

    /**
     * Returns the first non-empty match, or "" if there is none. For example, "12%34" with the
     * default pattern gives "12", and "%%" gives "".
     */
    public static String filter(CharSequence source, Pattern pattern) {
        Matcher matcher = pattern.matcher(source);
        String res = "";
        while (matcher.find()) {
            res = matcher.group();
            if (!TextUtils.isEmpty(res)) {
                break;
            }
        }
        return res;
    }

    public static boolean matches(CharSequence source) {
        return matches(source, BARCODE_PATTERN);
    }

    public static boolean matches(CharSequence source, Pattern pattern) {
        Matcher matcher = pattern.matcher(source);
        return matcher.matches();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final Pattern pattern = _pattern;
        Matcher matcher = pattern.matcher(s);
        // Text that already matches in full is left alone; this also stops the setText below from
        // retriggering the watcher without end. For example, typing "1a" with DISCOUNT_PATTERN
        // leaves "1".
        if (!matcher.matches()) {
            String res = "";
            while (matcher.find()) {
                res = matcher.group();
                if (!TextUtils.isEmpty(res)) {
                    break;
                }
            }
            // setText replaces the whole text and calls this watcher again. The new text, even "",
            // fully matches, so the second call does nothing.
            _editor.setText(res);
        }
    }

}
