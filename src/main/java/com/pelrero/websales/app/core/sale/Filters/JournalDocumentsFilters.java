/*
 * Journal-list filter set. It starts from defaults: placeholder ids, an invoice document type, a
 * date window from seven days back to tomorrow, and the first page. It serializes two ways:
 * getJson keeps whole Parameters for storage, and toQueryString sends only each Key.
 * setDiffsToFlowView compares the current Keys with a fresh getNewFilter baseline and adds one
 * labelled chip per changed value to a FlowLayout. save stores this instance in App as the shared
 * journal filter.
 */
package com.pelrero.websales.app.core.sale.Filters;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.Parameter;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.ui.adapter.DocumentsPagerAdapter;
import com.wefika.flowlayout.FlowLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalDocumentsFilters extends DocumentsFilters {

    public HashMap getDefaults() {
        // Eleven entries, matching the initial capacity.
        HashMap<String, Parameter> filters = new HashMap<>(11);
        filters.put(BRANCH_ID, new Parameter("00000000000000000000000000000000", ""));
        filters.put(DOC_TYPE, new Parameter(DocumentType.INVOICE.toString(), "Расходная накладная"));
        filters.put(AUTHOR_ID, new Parameter("00000000000000000000000000000000", "-"));
        filters.put(OPER_ID, new Parameter("00000000000000000000000000000000", "-"));
        filters.put(STATUS, new Parameter("-", "-"));
        filters.put(KKM_ID, new Parameter("00000000000000000000000000000000", "-"));
        filters.put(CONTRACTOR_ID, new Parameter("00000000000000000000000000000000", ""));
        // The window runs from local midnight seven days ago to the next midnight. Each date keeps
        // epoch millis in Key and a formatted date in Value. The window is recomputed from now()
        // on every call, so the defaults shift with the day.
        DateTime dateStart = DateTime.now().withTimeAtStartOfDay().minusDays(7);
        DateTime dateEnd = DateTime.now().withTimeAtStartOfDay().plusDays(1);
        filters.put(START_DATE, new Parameter("" + dateStart.getMillis(), DateUtils.toDateString(dateStart)));
        filters.put(END_DATE, new Parameter("" + dateEnd.getMillis(), DateUtils.toDateString(dateEnd)));
        // The default page window is 0 to 20.
        filters.put(DOCUMENT_FILTER_START, new Parameter("0", "0"));
        filters.put(DOCUMENT_FILTER_END, new Parameter("20", "20"));
        return filters;
    }

    @Override
    public String getFilterType() {
        return FILTER_TYPE;
    }

    @Override
    public void setStartIndex(int page) {
        // Page to item index. Page 2 starts at 2×DOCUMENTS_PER_PAGE, and setEndIndex puts its end
        // at 3×DOCUMENTS_PER_PAGE. Key and Value hold the same string.
        String startIndex = "" + (page * DocumentsPagerAdapter.DOCUMENTS_PER_PAGE);
        _filters.put(DOCUMENT_FILTER_START, new Parameter(startIndex, startIndex));
    }

    @Override
    public void setEndIndex(int page) {
        String endIndex = "" + ((page + 1) * DocumentsPagerAdapter.DOCUMENTS_PER_PAGE);
        _filters.put(DOCUMENT_FILTER_END, new Parameter(endIndex, endIndex));
    }

    @Override
    public void save() { App.current().setJournalDocumentsFilters(this); }

    @Override
    public void setParams(View filterView) {

    }

    /**
     * this() loads the defaults first, so keys missing from json keep their default values. Each
     * key present is rebuilt from its JSON object together with the Parameter currently stored
     * under that key, which is null for keys with no default.
     */
    public JournalDocumentsFilters(JSONObject json) throws JSONException {
        this();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            setParameter(key, new Parameter(json.getJSONObject(key), _filters.get(key)));
        }
    }

    /**
     * Sends only each Parameter's Key and drops the display Value, for example
     * "startIndex":"0","endIndex":"20".
     */
    public String toQueryString() {
        HashMap<String,String> queryFilter = new HashMap<>(11);
        for (Map.Entry<String, Parameter> entry : _filters.entrySet()) {
            String key = entry.getKey();
            // A null key is rejected here before the map reaches JSONObject.
            if (key == null) throw new NullPointerException("key == null");
            queryFilter.put(key, entry.getValue().Key);
        }
        JSONObject json = new JSONObject(queryFilter);
        return json.toString();
    }

    public boolean setDiffsToFlowView(FlowLayout view) {
        boolean isFilterChanged = false;
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 2, 2, 2);
        // The baseline is rebuilt on each call, so its dates use today and its branch is the
        // current App branch. A branch chip therefore appears only when another branch is
        // selected.
        DocumentsFilters defFilters = DocumentsFilters.getNewFilter(JournalDocumentsFilters.FILTER_TYPE);
        boolean isPeriodDiffsAdded = false;
        for (String key : defFilters.getFilters().keySet()) {
            // Paging keys are skipped, so a page change alone never counts as a changed filter.
            if (TextUtils.equals(key, DOCUMENT_FILTER_START)||TextUtils.equals(key, DOCUMENT_FILTER_END)) {
                continue;
            }
            Parameter param = _filters.get(key);
            // Only Keys are compared; a Value difference alone produces no chip.
            if (!TextUtils.equals(defFilters._filters.get(key).Key, param.Key)) {
                TextView diffParam = new TextView(view.getContext());
                diffParam.setLayoutParams(params);
                diffParam.setPadding(view.getResources().getDimensionPixelSize(R.dimen.pricetags_fragment_fabric_padding), 2, view.getResources().getDimensionPixelSize(R.dimen.pricetags_fragment_fabric_padding), 2);
                switch (key) {
                    case (START_DATE):
                    case (END_DATE):
                        // start and end dates are shown together as one period
                        if (isPeriodDiffsAdded){
                            // The period chip is already added, so skipping addView keeps the
                            // second date key from adding a duplicate. If only the end date
                            // differs, the chip still shows both current Values, as "start-end".
                            continue;
                        }
                        Spanned message = Html.fromHtml(getParameterTitle(view.getResources(), key) + " <font color=\"" + view.getResources().getColor(R.color.blue_title) + "\"><b>" + _filters.get(JournalDocumentsFilters.START_DATE).Value + "-" + _filters.get(JournalDocumentsFilters.END_DATE).Value + "</b>");
                        diffParam.setText(message);
                        isPeriodDiffsAdded = true;
                        break;
                    case (BRANCH_ID):
                    case (DOC_TYPE):
                    case (AUTHOR_ID):
                    case (OPER_ID):
                    case (KKM_ID):
                    case (CONTRACTOR_ID):
                    case (STATUS):
                        message = Html.fromHtml(getParameterTitle(view.getResources(), key) + " <font color=\"" + view.getResources().getColor(R.color.blue_title) + "\"><b>" + param.Value + "</b></font>");
                        diffParam.setText(message);
                        break;
                    // Keys not listed produce no chip and leave isFilterChanged unchanged.
                    default:
                        continue;
                }
                view.addView(diffParam);
                isFilterChanged = true;
            }
        }
        // Redraws the layout after the chips are added.
        view.invalidate();
        return isFilterChanged;
    }

    /**
     * Maps a filter key to its localized label. Both date keys share the period label, and unknown
     * keys give an empty string.
     */
    private String getParameterTitle(Resources resources, String key) {
        String result = "";
        switch (key) {
            case (DOC_TYPE):
                result = resources.getString(R.string.journal_filter_doc_type);
                break;
            case (BRANCH_ID):
                result = resources.getString(R.string.journal_filter_branch);
                break;
            case (AUTHOR_ID):
                result = resources.getString(R.string.journal_filter_author);
                break;
            case (OPER_ID):
                result = resources.getString(R.string.journal_filter_operation);
                break;
            case (KKM_ID):
                result = resources.getString(R.string.journal_filter_kkm);
                break;
            case (CONTRACTOR_ID):
                result = resources.getString(R.string.journal_filter_contractor);
                break;
            case (STATUS):
                result = resources.getString(R.string.documents_filter_status);
                break;
            case (END_DATE):
            case (START_DATE):
                result = resources.getString(R.string.documents_filter_period);
                break;
        }
        return result;
    }

    public JournalDocumentsFilters() {
        // The map must exist before setFilters merges the defaults into it.
        _filters = new HashMap(11);
        setFilters(getDefaults());
    }

    /**
     * These names are the JSON and query keys. FILTER_TYPE is the mode string accepted by
     * getFilter and getNewFilter.
     */
    public static final String
            DOC_TYPE = "docType",
            BRANCH_ID = "branchId",
            AUTHOR_ID = "authorId",
            OPER_ID = "operId",
            STATUS = "status",
            KKM_ID = "kkmId",
            CONTRACTOR_ID = "contractorId",
            START_DATE = "startDate",
            END_DATE = "endDate",
            FILTER_TYPE = "journal";

}
