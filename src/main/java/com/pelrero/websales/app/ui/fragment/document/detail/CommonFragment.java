/*
 * Renders the general header of a sales document: number, branch, holder, contractor, total, date,
 * bill names, buyer phone, a credit attribute with an optional asset icon, a bonus amount and a
 * row of colored status plates. Four render overrides switch between the progress, error,
 * empty-basket and content areas. Tapping the contractor area either warns that the document is
 * read-only or posts an EditContractorEvent for another part of the app to handle.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.ConditionOfPayment;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.ui.bus.document.EditContractorEvent;
import com.pelrero.websales.app.ui.custom.DocumentPlate;
import com.wefika.flowlayout.FlowLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFragment extends PartialFragment implements View.OnClickListener {

    public static final String TAG = CommonFragment.class.getSimpleName();

    /**
     * An 11-digit run is split 1-3-3-4 and rewritten, so "12345678901" becomes "+1(234)-567-8901".
     * Text with no run of 11 digits passes through unchanged. In "123456789012" only the first 11
     * digits match, giving "+1(234)-567-89012".
     */
    private static final String PHONE_FORMAT = "+$1($2)-$3-$4";
    private static final Pattern PHONE_PATERN = Pattern.compile("(\\d{1})(\\d{3})(\\d{3})(\\d{4})");

    public static CommonFragment newInstance() {
        return new CommonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means no view, so the render methods return at their getView() check.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_view_document_common, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_document_contractor_wrap:
                editContractor(_document);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void renderDocument(InvoiceDocument document) {
        // Without a view or a document nothing is drawn, and the areas keep their previous
        // visibility.
        if (getView() == null || document == null) {
            return;
        }
        hide(R.id.view_document_progress);
        hide(R.id.view_document_error);
        hide(R.id.view_document_basket_empty);
        show(R.id.view_document_content);
        // Status plates are rebuilt from scratch first, on every render.
        fillDocStates(document);
        TextView docNumber = (TextView) getView().findViewById(R.id.view_document_number);
        TextView branch = (TextView) getView().findViewById(R.id.view_document_branch);
        TextView holdOn = (TextView) getView().findViewById(R.id.view_document_hold_on);
        TextView contractor = (TextView) getView().findViewById(R.id.view_document_contractor);
        TextView bill = (TextView) getView().findViewById(R.id.view_document_bill);
        TextView billOfInvoice = (TextView) getView().findViewById(R.id.view_document_bill_of_invoice);
        TextView amount = (TextView) getView().findViewById(R.id.view_document_total_sum);
        TextView date = (TextView) getView().findViewById(R.id.view_document_date);
        TextView prozapassBonus = (TextView) getView().findViewById(R.id.prozapass_bonus_value);
        TableRow buyerRow = (TableRow) getView().findViewById(R.id.buyer_row);
        TextView buyerPhone = (TextView) getView().findViewById(R.id.buyer_phone);
        TextView creditAttr = (TextView) getView().findViewById(R.id.view_document_credit_attr);
        ImageView creditAttrIcon = (ImageView) getView().findViewById(R.id.view_document_credit_attr_img);

        docNumber.setText(document.getNumber());
        branch.setText(document.getBranchName());
        holdOn.setText(document.getHoldOnName());
        contractor.setText(document.getContractor().getName());
        amount.setText(MoneyUtils.toString(document.getAmount()));
        // The date is shown after a fixed label, and the amount is formatted by MoneyUtils.
        date.setText(" от " + DateUtils.toDateTimeString(document.getDate()));

        // An empty credit attribute, bill or bill-of-invoice name shows a dash, so these fields
        // never appear blank.
        creditAttr.setText(document.getCreditAttribute().isEmpty() ? "-" : document.getCreditAttribute());
        // The icon file name comes from the document; if that asset fails to load, the image view
        // is removed from the layout.
        setCreditAttrIcon(creditAttrIcon, document.getCreditAttributeImg());

        bill.setText(document.getBillName().isEmpty() ? "-" : document.getBillName());
        billOfInvoice.setText(document.getBillOfInvoiceName().isEmpty() ? "-" : document.getBillOfInvoiceName());
        // The listener is set again on each render, and this only replaces the same listener.
        getView().findViewById(R.id.view_document_contractor_wrap).setOnClickListener(this);
        // The buyer row appears only for documents with a buyer, and its phone is reformatted by
        // the pattern above.
        if (document.hasBuyer()) {
            Matcher matcher = PHONE_PATERN.matcher(document.getBuyerPhone());
            buyerPhone.setText(matcher.replaceAll(PHONE_FORMAT));
            buyerRow.setVisibility(View.VISIBLE);
        } else {
            buyerRow.setVisibility(View.GONE);
        }

        // Invoice and markdown documents without a buyer phone lose the bonus row. Any other
        // document shows it again.
        if ((document.getDocType() == DocumentType.INVOICE
                || document.getDocType() == DocumentType.MARKDOWN
                || document.getDocType() == DocumentType.BASKET_MARKDOWN)
                && TextUtils.isEmpty(document.getBuyerPhone())) {
            hide(R.id.prozapass_bonus);
        } else {
            show(R.id.prozapass_bonus);
        }

        // The bonus value is written even when its row was just hidden, so the value is current if
        // the row shows again.
        float bonus = document.getProzapassAmount();
        prozapassBonus.setText(MoneyUtils.toString(bonus));
    }

    @Override
    protected void renderProgress() {
        if (getView() != null) {
            show(R.id.view_document_progress);
            hide(R.id.view_document_error);
            hide(R.id.view_document_basket_empty);
            hide(R.id.view_document_content);
        }
    }

    @Override
    protected void renderError(String message) {
        if (getView() != null) {
            hide(R.id.view_document_progress);
            hide(R.id.view_document_basket_empty);
            hide(R.id.view_document_content);
            TextView error = (TextView) getView().findViewById(R.id.view_document_error);
            error.setText(message);
            show(error);
        }
    }

    @Override
    protected void renderEmptyBasket() {
        if (getView() != null) {
            hide(R.id.view_document_progress);
            hide(R.id.view_document_error);
            show(R.id.view_document_basket_empty);
            hide(R.id.view_document_content);
        }
    }

    /**
     * Clears the flow layout before adding, so repeated renders never stack duplicate plates. A
     * marked document gets the marked plate alone. Otherwise plates are added in a fixed order:
     * basket, refund, then exactly one of cut price or invoice, then not posted, lite reserve, at
     * most one payment plate, bill and given. For example, an unmarked BASKET_MARKDOWN that is
     * neither posted nor a reserve, is PAID and has refunds shows basket, refund, cut price, not
     * posted and paid.
     */
    private void fillDocStates(InvoiceDocument document) {
        if (getView() == null || document == null) {
            return;
        }
        FlowLayout flow = (FlowLayout) getView().findViewById(R.id.view_document_statuses);
        flow.removeAllViews();
        if (document.isMarked()) {
            flow.addView(new DocumentPlate(getActivity(),
                    R.string.doc_state_marked, R.drawable.shape_doc_state_marked));
        } else {
            if (document.getDocType() == DocumentType.BASKET_INVOICE
                    || document.getDocType() == DocumentType.BASKET_MARKDOWN) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_basket, R.drawable.shape_doc_state_basket));
            }
            if (document.hasRefunds()) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_refund, R.drawable.shape_doc_state_refund));
            }
            // Markdown types get the cut-price plate, and every other type, including basket
            // invoices, gets the invoice plate.
            if (document.getDocType() == DocumentType.MARKDOWN
                    || document.getDocType() == DocumentType.BASKET_MARKDOWN) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_cut_price, R.drawable.shape_doc_state_cut_price));
            } else {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_invoice, R.drawable.shape_doc_state_invoice));
            }

            if (!document.isMarked() && !document.isPosted() && !document.isReserve()) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_not_posted, R.drawable.shape_doc_state_not_posted));
            }
            if (document.hasLiteReserves()) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_lite, R.drawable.shape_doc_state_lite_reserve));
            }
            // The condition of payment is a single value, so at most one of these three plates is
            // added.
            if (document.getConditionOfPayment() == ConditionOfPayment.NO_FEE) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_not_no_fee, R.drawable.shape_doc_state_nofee));
            }
            if (document.getConditionOfPayment() == ConditionOfPayment.PREPAYMENT) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_prepayment, R.drawable.shape_doc_state_prepayment));
            }
            if (document.getConditionOfPayment() == ConditionOfPayment.PAID) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_paid, R.drawable.shape_doc_state_paid));
            }
            if (document.hasBill()) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_bill, R.drawable.shape_doc_state_bill));
            }
            if (document.isGiven()) {
                flow.addView(new DocumentPlate(getActivity(),
                        R.string.doc_state_gived, R.drawable.shape_doc_state_gived));
            }
        }
    }

    /**
     * A document that allows contractor edits, or any basket document, posts the edit event; every
     * other document gets a long read-only toast.
     */
    private void editContractor(InvoiceDocument document) {
        if (!document.canEditContractor() && !document.isBasket()) {
            Toast.makeText(getActivity(), getString(R.string.read_only), Toast.LENGTH_LONG).show();
        } else {
            post(new EditContractorEvent());
        }
    }

    /**
     * The image view is hidden when no icon loads and shown with the new drawable otherwise;
     * setting null also clears any earlier icon.
     */
    private void setCreditAttrIcon(ImageView creditAttrIcon, String creditAttributeImg) {
        Drawable icon = getCreditAttrIcon(getView(), creditAttributeImg);

        creditAttrIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        creditAttrIcon.setImageDrawable(icon);
    }

    /**
     * Opens the named file from the app assets under invoice_credit_attr_icons and decodes it as a
     * Drawable. Any Throwable while opening or decoding is logged under ICON_LOAD and yields null,
     * so the render does not fail.
     */
    private Drawable getCreditAttrIcon(View view, String iconName) {
        Drawable res = null;
        InputStream inp = null;
        try {
            inp = view.getContext().getResources().getAssets()
                    .open("invoice_credit_attr_icons/" + iconName);
            res = Drawable.createFromStream(inp, iconName);
        } catch (Throwable e) {
            Ln.e("ICON_LOAD", "cannot set credit attribute icon " + iconName);
        } finally {
            // The stream is closed whether or not decoding worked, and a failure on close does not
            // change the result.
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException ignored) {
                }
            }
        }
        return res;
    }
}
