/*
 * Loads the saved fabric kinds from the local database on a background thread. Then, on the UI
 * thread, it rebuilds a FlowLayout with one styled TextView per fabric name. The FlowLayout
 * arrives as the first argument of execute and is kept in a field, because views must only be
 * touched in onPostExecute. An empty list shows a single placeholder text instead of fabric chips.
 */
package com.pelrero.websales.app.ui.tasks.pricetags;

import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableFabricData;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.views.ProductKind;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;

public class LoadProductsFabricsFromDbAsyncTask extends BaseAsyncTask<FlowLayout, Integer, ArrayList<ProductKind>> {
    public static final String TAG = LoadProductsFabricsFromDbAsyncTask.class.getSimpleName();
    /**
     * This field is set in doInBackground and read in onPostExecute. AsyncTask runs these in that
     * order, so the field is filled before it is used.
     */
    private FlowLayout flowView;

    @Override
    protected ArrayList<ProductKind> doInBackground(FlowLayout... params) {
        flowView = params[0];
        return Db.execute(getContext(), new IExecutableScalar<ArrayList<ProductKind>>() {
            @Override
            public ArrayList<ProductKind> execute(DatabaseHelper dbHelper) {
                return TableFabricData.getData(dbHelper);
            }
        });
    }

    @Override
    protected void onPostExecute(ArrayList<ProductKind> fabrics) {
        super.onPostExecute(fabrics);
        // Old chips are cleared first so that repeated runs do not stack duplicates.
        flowView.removeAllViews();
        // One LayoutParams instance with 2-pixel margins is shared by every TextView added below.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 2, 2, 2);
        for (ProductKind fabric : fabrics) {
            TextView textViewFabric = new TextView(getContext());
            textViewFabric.setLayoutParams(params);
            textViewFabric.setBackgroundResource(R.drawable.shape_fabric_background);
            textViewFabric.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
            textViewFabric.setPadding(
                    getContext().getResources().getDimensionPixelSize(R.dimen.pricetags_fragment_fabric_padding),
                    2,
                    getContext().getResources().getDimensionPixelSize(R.dimen.pricetags_fragment_fabric_padding),
                    2);
            textViewFabric.setText(fabric.getName());
            flowView.addView(textViewFabric);
        }
        // The placeholder uses the same padding but no background and black text, so it reads as a
        // notice rather than a fabric chip.
        if (fabrics.size() == 0) {
            TextView textViewFabric = new TextView(getContext());
            textViewFabric.setLayoutParams(params);
            textViewFabric.setPadding(
                    getContext().getResources().getDimensionPixelSize(R.dimen.pricetags_fragment_fabric_padding),
                    2,
                    getContext().getResources().getDimensionPixelSize(R.dimen.pricetags_fragment_fabric_padding),
                    2);
            textViewFabric.setText(getContext().getText(R.string.pricetags_empty));
            textViewFabric.setTextColor(getContext().getResources().getColor(android.R.color.black));
            flowView.addView(textViewFabric);
        }
    }
}
