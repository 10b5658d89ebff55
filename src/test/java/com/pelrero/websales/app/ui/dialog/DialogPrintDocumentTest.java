/*
 * Drives the print dialog from an open document's menu and reads back the print jobs the test
 * server recorded. The print helper waits for the printer spinner to fill, selects a printer by
 * position, and can untick one form checkbox. It then presses Print, waits for the dialog to
 * close, and joins the jobs as "form docId printer;". The tests check which forms an invoice and a
 * basket produce, and that the chosen host and unticked form are kept in App's print settings.
 */
package com.pelrero.websales.app.ui.dialog;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DialogPrintDocumentTest extends AppTestBase {

    /** Prints from the menu of the open document on the printer at that place in the branch's list; returns the forms it printed. */
    private String print(MainActivity main, int printer, int uncheck) {
        clickMenu(main, R.id.action_document_print);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(DialogPrintDocument.TAG);
        Spinner printers = (Spinner) dialog.getView().findViewById(R.id.dialog_print_document_spinner);
        // The printer list fills asynchronously; selecting before the adapter exists would select
        // nothing.
        waitFor(() -> printers.getAdapter() != null);
        printers.setSelection(printer);
        // uncheck is a checkbox view id; 0 means every form stays ticked.
        if (uncheck != 0) ((CheckBox) dialog.getView().findViewById(uncheck)).setChecked(false);
        dialog.getView().findViewById(R.id.dialog_print_document_btnPrint).performClick();
        // Jobs are read only after the dialog has closed, so the list holds every form sent by
        // this print.
        waitFor(() -> screen(main) != null && main.getSupportFragmentManager().findFragmentByTag(DialogPrintDocument.TAG) == null);
        StringBuilder forms = new StringBuilder();
        for (JsonElement job : server.list("printJobs"))
            forms.append(job.getAsJsonObject().get("form").getAsString()).append(' ').append(job.getAsJsonObject().get("docId").getAsString())
                    .append(' ').append(job.getAsJsonObject().get("printer").getAsString()).append(';');
        return forms.toString();
    }

    /** The invoice's forms, less the unticked one, reach the chosen printer; the choices are kept. */
    @Test
    public void invoiceIsPrinted() {
        MainActivity main = signIn();
        openDocument(main, "DC000000000000000000000000000101");
        // With printer 1 chosen and the warranty form unticked, the cash memo and warehouse forms
        // go to print/1, in that order.
        String d = "DC000000000000000000000000000101 localhost:" + server.getPort() + "/print/1";
        assertEquals("cashmemo " + d + ";warehousedoc " + d + ";", print(main, 1, R.id.dialog_print_document_warranty));
        assertEquals("localhost:" + server.getPort() + "/print/1", App.current().getPrintSettings().getString("host"));
        // The default of true makes this fail if the warranty choice was never stored.
        assertFalse(App.current().getPrintSettings().getBoolean("warranty", true));
    }

    /** A basket has only the price offer, whatever other forms are remembered. */
    @Test
    public void basketPrintsOnlyThePriceOffer() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = openDrawerItem(main, 1);
        waitFor(() -> ((ListView) screen.getView().findViewById(R.id.view_document_products_list)).getAdapter() != null);
        // The basket, opened as drawer item 1 by another user, prints only priceOffer to the
        // printer at position 0, which is print/3.
        assertEquals("priceOffer DC000000000000000000000000000108 localhost:" + server.getPort() + "/print/3;", print(main, 0, 0));
    }
}
