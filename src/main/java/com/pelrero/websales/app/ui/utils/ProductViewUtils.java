/*
 * Shows the icon for a direct or composite service on an image view, and hides the view for every
 * other product type.
 */
package com.pelrero.websales.app.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.ProductType;

public class ProductViewUtils {

    public static void bindServiceImage(ImageView ivService, ProductType type){

        final Context context = ivService.getContext();
        final Resources res = context.getResources();

        // A null type makes the switch throw a NullPointerException.
        switch (type){
            case DirectService:
                ivService.setImageDrawable(res.getDrawable(R.drawable.ic_service_20dp));
                ivService.setVisibility(View.VISIBLE);
                break;
            case CompositeService:
                ivService.setImageDrawable(res.getDrawable(R.drawable.ic_service_composite_20dp));
                ivService.setVisibility(View.VISIBLE);
                break;
            // Hiding leaves the previously set drawable in place.
            default:
                ivService.setVisibility(View.GONE);
                break;
        }
    }
}
