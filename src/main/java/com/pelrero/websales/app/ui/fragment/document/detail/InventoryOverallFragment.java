/*
 * Fills the summary screen of an inventory document: number, date, branch, the names of the
 * creator and last editor, amount, product groups, a status plate and a read-only notice.
 * renderDocument overrides a hook of InventoryBaseFragment and writes into the inflated layout
 * only while the fragment has a view. It ends by hiding the progress view and showing the content.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.custom.DocumentPlate;
import com.wefika.flowlayout.FlowLayout;

public class InventoryOverallFragment extends InventoryBaseFragment {

    public static final String TAG = InventoryOverallFragment.class.getSimpleName();

    public static InventoryOverallFragment newInstance() {
        return new InventoryOverallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is created, so getView() stays null and renderDocument does
        // nothing.
        return (container == null) ? null : inflater.inflate(R.layout.inventory_overall_fragment, container, false);
    }

    @Override
    protected void renderDocument(InventoryDocument document) {
        if (getView() != null) {
            TextView docNumber = (TextView) getView().findViewById(R.id.view_document_number);
            TextView dateDocument = (TextView) getView().findViewById(R.id.view_document_date);
            TextView docBranch = (TextView) getView().findViewById(R.id.view_document_branch);
            TextView authorDoc = (TextView) getView().findViewById(R.id.view_document_author);
            TextView amountDocument = (TextView) getView().findViewById(R.id.inventory_amount);
            FlowLayout flow = (FlowLayout) getView().findViewById(R.id.view_document_statuses);
            LinearLayout listGroups = (LinearLayout) getView().findViewById(R.id.list_groups);
            TextView informMessage = (TextView) getView().findViewById(R.id.message_inform);
            // Cleared first so that repeated renders replace the plate instead of adding another.
            flow.removeAllViews();
            // Marked is checked before posted, so a document that is both shows only the marked
            // plate; either state shows the read-only notice.
            if (document.isMarked()) {
                flow.addView(new DocumentPlate(getActivity(), R.string.doc_state_marked, R.drawable.shape_doc_state_marked));
                informMessage.setVisibility(View.VISIBLE);
                informMessage.setText(getString(R.string.inventory_only_read));
            } else if (document.isPosted()) {
                flow.addView(new DocumentPlate(getActivity(), R.string.doc_state_posted, R.drawable.shape_doc_state_posted));
                informMessage.setVisibility(View.VISIBLE);
                informMessage.setText(getString(R.string.inventory_only_read));
            } else {
                flow.addView(new DocumentPlate(getActivity(), R.string.doc_state_not_posted, R.drawable.shape_doc_state_not_posted));
                // A not-posted document is still read-only when it belongs to a branch other than
                // the app's current branch. TextUtils.equals counts two nulls as equal.
                if (!TextUtils.equals(document.getBranchId(), App.current().getBranch().getId())) {
                    informMessage.setVisibility(View.VISIBLE);
                    informMessage.setText(getString(R.string.inventory_only_read));
                } else {
                    informMessage.setVisibility(View.GONE);
                }
            }
            docNumber.setText(document.getNumber());
            // The formatted date-time is prefixed with a fixed literal word.
            dateDocument.setText("от " + DateUtils.toDateTimeString(document.getDate()));
            docBranch.setText(document.getBranchName());
            // Stays empty when there is no creator name, even if an updater name exists.
            String usersTitle = "";
            if (!TextUtils.isEmpty(document.getCreatedUserName())) {
                usersTitle = document.getCreatedUserName();
                // The second name is added only when it differs, so creator "A" with updater "B"
                // gives "A\nB", and "A" with "A" gives just "A".
                if (!TextUtils.equals(document.getCreatedUserName(), document.getUpdatedUserName())) {
                    usersTitle += "\n" + document.getUpdatedUserName();
                }
            }
            authorDoc.setText(usersTitle);
            amountDocument.setText(String.valueOf(MoneyUtils.toString(document.getAmount())));
            // Groups arrive as one newline-separated string, and each line becomes one row.
            String[] groups = document.getGroups().split("\n");
            // Cleared before the loop so a new render does not repeat the rows.
            listGroups.removeAllViews();
            for (String group : groups) {
                // Empty lines and the literal text "null" are skipped, so "Food\n\nnull\nDrinks"
                // gives two rows.
                if(!TextUtils.isEmpty(group)&&!TextUtils.equals(group,"null")) {
                    // The row is inflated without a parent and then added to listGroups.
                    View row = getActivity().getLayoutInflater().inflate(R.layout.product_groups_row, null);
                    TextView txtRow = (TextView) row.findViewById(R.id.title_row);
                    txtRow.setText(group);
                    listGroups.addView(row);
                }
            }
            hide(R.id.view_document_progress);
            show(R.id.view_document_content);
        }
    }
}
