/*
 * Table row that shows one characteristic as a fixed-width title cell and a value cell that takes
 * the remaining width. Both cells get the same cell background colour and 11sp text. Margins of 1
 * pixel around the cells leave thin gaps where whatever lies behind the row shows through. The
 * caller says whether this is the last row, so that only that row adds a bottom gap.
 */
package com.pelrero.websales.app.ui.custom;

import android.content.Context;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.ProductCharacteristic;

public class CharacteristicRow extends TableRow {

    public CharacteristicRow(Context context) {
        // With no characteristic, the row gets no layout params and no children.
        this(context, null, false);
    }

    public CharacteristicRow(Context context, final ProductCharacteristic characteristic, final boolean lastRow) {
        super(context);
        if (characteristic != null) {
            final TableRow.LayoutParams rowPrms = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT
                    , TableRow.LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(rowPrms);
            // only the last row gets a bottom margin
            final int bm = lastRow ? 1 : 0;
            final int bgColor = this.getResources().getColor(R.color.table_cell_background);
            final TextView tvTitle = new TextView(getContext());
            final TableRow.LayoutParams tvTitlePrms = new TableRow.LayoutParams(this.getResources()
                    .getDimensionPixelSize(R.dimen.characteristic_title_width)
                    , TableRow.LayoutParams.MATCH_PARENT);
            // Every row has a top margin of 1, and only the last has a bottom margin. For example,
            // rows 0 and 1 are separated by row 1's top margin alone, so the gaps between rows
            // stay 1 pixel wide.
            tvTitlePrms.setMargins(1, 1, 1, bm);
            tvTitle.setLayoutParams(tvTitlePrms);
            tvTitle.setBackgroundColor(bgColor);
            // With one argument, setTextSize uses scaled pixels; the padding values are raw
            // pixels.
            tvTitle.setTextSize(11);
            tvTitle.setPadding(6, 2, 6, 2);
            tvTitle.setText(characteristic.getName());
            final TextView tvValue = new TextView(getContext());
            final TableRow.LayoutParams tvValuePrms = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT
                    , TableRow.LayoutParams.MATCH_PARENT);
            // The left margin is 0 because the title cell's right margin already separates the two
            // cells.
            tvValuePrms.setMargins(0, 1, 1, bm);
            // Weight 1 gives the value cell any width left over after the fixed title width.
            tvValuePrms.weight = 1;
            tvValue.setLayoutParams(tvValuePrms);
            tvValue.setBackgroundColor(bgColor);
            tvValue.setTextSize(11);
            tvValue.setPadding(6, 2, 6, 2);
            tvValue.setText(characteristic.getValue());
            this.addView(tvTitle);
            this.addView(tvValue);
        }
    }
}
