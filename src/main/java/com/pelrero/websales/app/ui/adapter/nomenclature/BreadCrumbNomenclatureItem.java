/*
 * Builds and caches the row view for one breadcrumb entry in the nomenclature list. On the first
 * getView call it inflates the breadcrumb layout, looks up the icon and name views, and sets the
 * icon and the nomenclature's name. Later calls return the same cached view without refreshing it.
 * The icon depends on the row position, the item's category id and the characteristic id.
 */
package com.pelrero.websales.app.ui.adapter.nomenclature;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.websales.app.R;

public class BreadCrumbNomenclatureItem extends NomenclatureItem {

    private ImageView _icon;
    private TextView _name;

    @Override
    public int getType() {
        return 0;
    }

    public BreadCrumbNomenclatureItem() {
        super();
    }

    public View getView(Context context, int position) {
        return fillBreadcrumbRow(context, position);
    }

    /**
     * The view is built once per item, so the icon and name reflect the state at the first call
     * only.
     */
    private View fillBreadcrumbRow(Context context, int position) {
        if (_view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            _view = inflater.inflate(R.layout.fragment_nomenclature_list_breadcrumb_row, null);
            _icon = (ImageView) _view.findViewById(R.id.fragment_nomenclature_list_breadcrumb_row_icon);
            _name = (TextView) _view.findViewById(R.id.fragment_nomenclature_list_breadcrumb_row_name);

            setBreadcrumbIcon(position);

            _name.setText(getNomenclature().getName());
        }

        return _view;
    }

    /**
     * When no branch below sets an image, the icon keeps whatever the layout defines. At any
     * position other than 0, getCategoryId must be non-null because equals is called on it.
     */
    private void setBreadcrumbIcon(int position) {
        if (position == 0)
            // корень каталога
            _icon.setImageResource(R.drawable.ic_root_category);
        else if (getCategoryId().equals(getNomenclature().getId())) {
            if (getCategoryId().equals("9A0289C453F3D8B84561C652E1AB40DE")) {
                if (TextUtils.isEmpty(getCharacteristicId())) {
                    _icon.setImageResource(R.drawable.ic_action_refresh_dark);
                }
            } else {
                _icon.setImageResource(R.drawable.ic_action_refresh_dark);
            }
        } else {
            // A crumb that is not the current category gets the refresh drawable only when a
            // characteristic id is set.
            if (!TextUtils.isEmpty(getCharacteristicId()))
                _icon.setImageResource(R.drawable.ic_action_refresh_dark);
        }
    }

}
