/*
 * Saves one PricetagsProduct in the background through its own save method. It reports the outcome
 * through the inherited _code and _message fields and returns an empty string in every case.
 */
package com.pelrero.websales.app.ui.tasks.pricetags;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.PricetagsProduct;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

public class PricetagsProductSaveAsyncTask extends BaseAsyncTask<PricetagsProduct, Integer, String> {
    public static final String TAG = PricetagsProductSaveAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(PricetagsProduct... product) {
        try {
            _code = product[0].save();
        } catch (Exception e) {
            // An exception becomes code 1 with the same user-facing text that a non-zero save
            // result gets.
            _code = 1;
            _message = getContext().getString(R.string.pricetags_product_couldnt_save);
            return "";
        }
        if (_code != 0) {
            _message = getContext().getString(R.string.pricetags_product_couldnt_save);
        }
        return "";
    }
}
