/*
 * Keeps the filter settings for the "site" documents list as a map from name to Parameter, where
 * Key is the value toQueryString writes and Value is the label shown for it. Besides three
 * checkbox flags, the map holds a period choice taken from a single-choice list in the filter
 * dialog. It starts from getDefaults(), can be rebuilt from JSON, and gets its paging bounds from
 * setStartIndex/setEndIndex before serialization. setDiffsToFlowView compares the map with a new
 * filter of the same type and shows a label for each changed setting; save hands the instance to
 * the App.
 */
package com.pelrero.websales.app.core.sale.Filters;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.Parameter;
import com.pelrero.websales.app.ui.adapter.DocumentsPagerAdapter;
import com.pelrero.websales.app.ui.adapter.SingleChoiceAdapter;
import com.pelrero.websales.app.ui.dialog.DialogDocumentFilters;
import com.wefika.flowlayout.FlowLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteDocumentsFilters extends DocumentsFilters {

    public static final String DOCUMENT_FILTER_PERIOD = "d-period";
    public static final String FILTER_TYPE = "site";

    public SiteDocumentsFilters() {
        _filters = new HashMap<>(6);
        setFilters(getDefaults());
    }

    public SiteDocumentsFilters(JSONObject object) throws JSONException {
        this();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            // Each value must be a JSON object. The Parameter constructor also receives the entry
            // that this() already put under that name, which is null for a name not among the
            // defaults.
            setParameter(name, new Parameter(object.getJSONObject(name), _filters.get(name)));
        }
    }

    @Override
    public HashMap getDefaults() {
        // The three flags default to "false" and the period to "1", all with empty labels; both
        // paging bounds start at "0". These Keys are the baseline for setDiffsToFlowView.
        HashMap map = new HashMap<>(3);
        map.put("paid", new Parameter("false", ""));
        map.put("inStock", new Parameter("false", ""));
        map.put("halted", new Parameter("false", ""));
        map.put(DOCUMENT_FILTER_PERIOD, new Parameter("1", ""));
        map.put("startIndex", new Parameter("0", "0"));
        map.put("endIndex", new Parameter("0", "0"));
        return map;
    }

    @Override
    public String toQueryString() {
        // Only each entry's Key is written, so period titles never reach the query. The output is
        // a flat JSON object of string values with no fixed key order.
        HashMap<String, String> queryFilter = new HashMap<>(3);
        Iterator<Map.Entry<String, Parameter>> it = _filters.entrySet().iterator();
        Map.Entry<String, Parameter> entry;
        String key;
        while (it.hasNext()) {
            entry = it.next();
            key = entry.getKey();
            // A null key throws before any output is produced.
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            queryFilter.put(key, entry.getValue().Key);
        }
        return new JSONObject(queryFilter).toString();
    }

    @Override
    public String getFilterType() {
        return FILTER_TYPE;
    }

    @Override
    public void setStartIndex(int page) {
        // The page is zero-based: page 2 gives a start of 2 × DOCUMENTS_PER_PAGE here and an end
        // of 3 × DOCUMENTS_PER_PAGE in setEndIndex. Key and Value both hold the number as text.
        String startIndex = "" + page * DocumentsPagerAdapter.DOCUMENTS_PER_PAGE;
        _filters.put("startIndex", new Parameter(startIndex, startIndex));
    }

    @Override
    public void setEndIndex(int page) {
        String endIndex = "" + (page + 1) * DocumentsPagerAdapter.DOCUMENTS_PER_PAGE;
        _filters.put("endIndex", new Parameter(endIndex, endIndex));
    }

    @Override
    public void save() {
        App.current().setSiteDocumentsFilters(this);
    }

    @Override
    public void setParams(View view) {
        // A null view leaves every filter unchanged.
        if(view == null) return;
        CheckBox paidCheckBox = (CheckBox) view.findViewById(R.id.dialog_document_filter_paid_flag);
        boolean paid = paidCheckBox.isChecked();
        CheckBox inStocksCheckBox = (CheckBox) view.findViewById(R.id.dialog_document_filter_in_stock_flag);
        boolean stock = inStocksCheckBox.isChecked();
        CheckBox haltedCheckBox = (CheckBox) view.findViewById(R.id.dialog_document_filter_halted_flag);
        boolean halted = haltedCheckBox.isChecked();

        // Flags are stored as "true" or "false" text to match the defaults, because changes are
        // detected by string equality.
        _filters.put("paid", new Parameter(String.valueOf(paid), ""));
        _filters.put("inStock", new Parameter(String.valueOf(stock), ""));
        _filters.put("halted", new Parameter(String.valueOf(halted), ""));

        // The list's adapter must be a SingleChoiceAdapter, and its item at the selected position
        // must be a PeriodHolder. Otherwise a cast fails.
        ListView listView = (ListView) view.findViewById(R.id.dialog_document_filter_period_list);
        SingleChoiceAdapter adapter = ((SingleChoiceAdapter) listView.getAdapter());
        DialogDocumentFilters.PeriodHolder holder = (DialogDocumentFilters.PeriodHolder) adapter.getItem(adapter.getSelectedPosition());
        // The holder's value becomes Key for the query, and its title becomes the label that
        // setDiffsToFlowView shows.
        _filters.put(DOCUMENT_FILTER_PERIOD, new Parameter(String.valueOf(holder.value), holder.title));
    }

    @Override
    public boolean setDiffsToFlowView(FlowLayout flowLayout) {
        boolean hasDiffs = false;
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 2, 2, 2);
        // The baseline is a filter from getNewFilter for this type. The loop expects _filters to
        // hold every key the baseline has.
        DocumentsFilters defFilters = DocumentsFilters.getNewFilter(FILTER_TYPE);
        for (String key : defFilters.getFilters().keySet()) {
            // Paging bounds are set by the pager rather than the dialog, so they never get a
            // label.
            if (TextUtils.equals(key, "startIndex") || TextUtils.equals(key, "endIndex")) {
                continue;
            }
            Parameter param = _filters.get(key);
            // Only a changed Key counts as a difference. For example, a period Key still equal to
            // "1" shows nothing, whatever its label.
            if (TextUtils.equals(defFilters._filters.get(key).Key, param.Key)) {
                continue;
            }
            // Show a label for each filter that differs from its default value
            TextView filter = new TextView(flowLayout.getContext());
            filter.setLayoutParams(params);
            filter.setPadding(flowLayout.getResources().getDimensionPixelSize(R.dimen.pricetags_fragment_fabric_padding), 2, flowLayout.getResources().getDimensionPixelSize(R.dimen.pricetags_fragment_fabric_padding), 2);
            switch (key) {
                case "paid":
                    // Flag labels get text only when the flag is true.
                    if (Boolean.parseBoolean(param.Key))
                        filter.setText(getFilterMessage(flowLayout.getResources(), R.string.documents_filter_paid));
                    break;
                case "inStock":
                    if (Boolean.parseBoolean(param.Key))
                        filter.setText(getFilterMessage(flowLayout.getResources(), R.string.documents_filter_in_stock));
                    break;
                case "halted":
                    if (Boolean.parseBoolean(param.Key))
                        filter.setText(getFilterMessage(flowLayout.getResources(), R.string.documents_filter_halted));
                    break;
                case DOCUMENT_FILTER_PERIOD:
                    // The period label is the stored Value, which setParams fills with the chosen
                    // holder's title.
                    filter.setText(getFilterMessage(flowLayout.getResources(), param.Value));
                    break;
            }
            // Labels are appended to whatever flowLayout already holds; nothing is removed first.
            flowLayout.addView(filter);
            hasDiffs = true;
        }
        flowLayout.invalidate();
        // Returns true when at least one label was added.
        return hasDiffs;
    }
}
