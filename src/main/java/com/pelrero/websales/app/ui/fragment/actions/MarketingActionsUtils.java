/*
 * Fills a caller's container with one small row per marketing action attached to a product. Each
 * row shows an icon chosen by action type and the action's short name. The container's previous
 * children are always removed first, and the container is hidden when the product has no actions.
 * Each row gets wrap-content FlowLayout parameters, so the container is expected to be a
 * FlowLayout.
 */
package com.pelrero.websales.app.ui.fragment.actions;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.ListUtils;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.catalog.SimpleMarketingActionView;
import com.pelrero.websales.app.ui.utils.ViewUtils;
import com.wefika.flowlayout.FlowLayout;

public class MarketingActionsUtils {
    public static void fillViewWithMarketingActionsNames(Context context, @NonNull ViewGroup view, @NonNull Product product) {
        // Clearing first lets the same container be refilled without duplicate rows.
        view.removeAllViews();
        if (ListUtils.isEmpty(product.getMarketingActions())) {
            view.setVisibility(View.GONE);
        } else {
            for (SimpleMarketingActionView action : product.getMarketingActions()) {
                view.addView(getActionView(context, action));
            }
        }
    }

    private static View getActionView(Context context, SimpleMarketingActionView action) {
        // The row is inflated without a parent, so the XML root's layout parameters are not
        // applied. FlowLayout parameters are set explicitly below instead.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.marketing_action_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.marketing_action_item_image);
        TextView text = (TextView) view.findViewById(R.id.marketing_action_item_text);

        // For action types without an icon, -1 is passed here.
        ViewUtils.setImageOrHide(image, getMarketingImageResourse(action));
        text.setText(action.getShortName());
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return view;
    }

    @DrawableRes
    private static int getMarketingImageResourse(@NonNull SimpleMarketingActionView action) {
        // The four installment types share one icon. Any type not listed returns -1.
        switch (action.getType()) {
            case PROMO_CODE:
                return R.drawable.promo;
            case BUNDLE:
                return R.drawable.bundle;
            case CERTIFICATE:
                return R.drawable.certificate;
            case POINT_ADVERTISING:
                return R.drawable.advertising;
            case INSTALLMENT_1:
            case INSTALLMENT_2:
            case SUPER_INSTALLMENT:
            case GROUP_INSTALLMENT:
                return R.drawable.instalment;
            default:
                return -1;
        }
    }
}
