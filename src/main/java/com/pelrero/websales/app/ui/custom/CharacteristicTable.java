/*
 * Table that builds one CharacteristicRow per characteristic, in list order, and flags the final
 * row so only it gets a bottom margin. A null list leaves an empty table with default layout
 * settings and background.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.widget.TableLayout;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.ProductCharacteristic;

import java.util.List;

public class CharacteristicTable extends TableLayout {

    public CharacteristicTable(Context context) {
        this(context, null);
    }

    public CharacteristicTable(Context context, final List<ProductCharacteristic> characteristics) {
        super(context);
        if (characteristics != null) {
            final LayoutParams prms = new LayoutParams(LayoutParams.WRAP_CONTENT
                    , LayoutParams.WRAP_CONTENT);
            prms.setMargins(8, 8, 8, 8);
            this.setLayoutParams(prms);
            // Column 1 holds the value cells, which stretch to fill any spare width.
            this.setColumnStretchable(1, true);
            this.setBackgroundColor(this.getResources().getColor(R.color.table_background));
            final int charLen = characteristics.size();
            for (int i = 0; i < charLen; i++) {
                // For a list of three, only i == 2 is last; an empty list adds no rows.
                final boolean lastRow = i == charLen - 1;
                final CharacteristicRow row = new CharacteristicRow(getContext(), characteristics.get(i), lastRow);
                this.addView(row);
            }
        }
    }
}
