/*
 * Shows or dismisses a Dialog only when its current visibility calls for it, so repeated calls
 * have no effect.
 */
package com.pelrero.websales.app.core.utils;

import android.app.Dialog;

public final class DialogUtils {

    public static void showDialog(Dialog dialog) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideDialog(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
