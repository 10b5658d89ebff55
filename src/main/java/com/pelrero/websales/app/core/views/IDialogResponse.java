/*
 * Callback that receives a DialogFragment so the implementer can read data from it.
 */
package com.pelrero.websales.app.core.views;

import android.support.v4.app.DialogFragment;

public interface IDialogResponse {
    public void processData(DialogFragment dialog);
}
