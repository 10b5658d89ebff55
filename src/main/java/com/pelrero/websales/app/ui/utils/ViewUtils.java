/*
 * Shows a drawable resource in an image view, or hides the view when given -1.
 */
package com.pelrero.websales.app.ui.utils;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

public class ViewUtils {

    public static void setImageOrHide(ImageView view, @DrawableRes int res){
        // -1 means no image, and the old drawable is cleared before hiding.
        if(res == -1) {
            view.setImageDrawable(null);
            view.setVisibility(View.GONE);
        }else {
            view.setImageResource(res);
            view.setVisibility(View.VISIBLE);
        }
    }
}
