/*
 * Builds the row view for one category in the nomenclature list, using one of two layouts. getView
 * checks the item's category id against a fixed constant: a match produces a row with a name and
 * an icon loaded from app assets, and any other id produces a name-only row. The inflated view is
 * cached in the shared _view field and reused on later calls. In the icon row the name and icon
 * are reapplied on every call, while the plain row sets its text only when it is first inflated.
 */
package com.pelrero.websales.app.ui.adapter.nomenclature;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.catalog.Category;

import java.io.IOException;
import java.io.InputStream;

public class CategoryNomenclatureItem extends NomenclatureItem {

    private TextView _name;
    private ImageView _icon;

    @Override
    public int getType() {
        return 0;
    }

    public CategoryNomenclatureItem() {
        super();
    }

    public View getView(Context context, int position) {
        // The layout is chosen from the item's category id, not from the nomenclature this row
        // shows.
        if (TextUtils.equals(getCategoryId(), "00000000000000000000000000000000")) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return fillRootCategoryRow(inflater);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            return fillCategoryRow(inflater);
        }
    }

    private View fillCategoryRow(LayoutInflater inflater) {
        if (_view == null) {
            _view = inflater.inflate(R.layout.fragment_nomenclature_list_category_row, null);
            _name = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_category_row_name);

            _name.setText(getNomenclature().getName());
        }
        return _view;
    }

    /**
     * Unlike fillCategoryRow, the name and icon are set on every call, not just after inflation.
     * getNomenclature must be a Category, or the cast below fails.
     */
    private View fillRootCategoryRow(LayoutInflater inflater) {
        if (_view == null) {
            _view = inflater.inflate(R.layout.catalog_root_row, null);
            _icon = (ImageView) _view.findViewById(R.id.catalog_root_row_icon);
            _name = (TextView) _view.findViewById(R.id.catalog_root_row_name);
        }
        _name.setText(getNomenclature().getName());
        _icon.setImageDrawable(getRootCategoryIcon(((Category) getNomenclature()).getCode()));
        return _view;
    }

    /**
     * Loads the icon from the asset path root_category_icons/<code>.png. For example, the code
     * "A1" opens root_category_icons/A1.png. Any failure switches to
     * root_category_icons/empty.png. If that also fails, the result is null and the ImageView is
     * cleared. The method locks on this item instance.
     */
    private synchronized Drawable getRootCategoryIcon(String categoryCode) {
        Drawable res = null;

        boolean isEmpty = true;

        InputStream inp = null;
        try {

            inp = _view.getContext().getResources().getAssets().open("root_category_icons/" + categoryCode + ".png");
            res = Drawable.createFromStream(inp, categoryCode);

            // This is reached only when open and createFromStream both return without throwing, so
            // the fallback is skipped.
            isEmpty = false;

        } catch (Throwable e) {
        } finally {
            closeQuietly(inp);
        }

        if (isEmpty) {
            InputStream fallback = null;
            try {

                fallback = _view.getContext().getResources().getAssets().open("root_category_icons/" + "empty.png");
                res = Drawable.createFromStream(fallback, categoryCode);

            } catch (Throwable e) {
            } finally {
                closeQuietly(fallback);
            }
        }

        return res;
    }

    /**
     * Closes the stream if it is non-null and ignores any IOException, so cleanup in the finally
     * blocks cannot throw.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

}
