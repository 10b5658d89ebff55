/*
 * Callback that receives the clicked row view, its item and its adapter position.
 */
package com.pelrero.websales.app.ui.utils;

import android.view.View;

public interface OnItemViewClickListener<T> {

    void onClick(View v, T model, int position);

}
