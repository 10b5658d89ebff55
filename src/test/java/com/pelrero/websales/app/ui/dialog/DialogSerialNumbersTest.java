/*
 * Tests the serial-number dialog on invoice 101, whose single line is a phone whose number is
 * checked as an IMEI. typeSerial opens the dialog from the document menu, waits for the row, types
 * the number and presses Save. Results are read from the first line of the invoice as stored on
 * the test server. A number that passes is saved with a success toast; one that fails is flagged
 * on its row and is saved only after a confirmation.
 */
package com.pelrero.websales.app.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DialogSerialNumbersTest extends AppTestBase {

    private JsonObject line() {
        // The first line of the stored invoice, which holds sn and, after a save, _sns.
        return server.find("documents", "docId", "DC000000000000000000000000000101").getAsJsonArray("lns").get(0).getAsJsonObject();
    }

    /** Opens invoice 101's serial numbers from the menu and types sn into its one row (a phone, checked as an IMEI). */
    private Fragment typeSerial(MainActivity main, String sn) {
        openDocument(main, "DC000000000000000000000000000101");
        clickMenu(main, R.id.action_document_insert_serial_numbers);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(DialogSerialNumbers.TAG);
        ListView rows = (ListView) dialog.getView().findViewById(R.id.dialog_serial_numbers_list);
        // Rows load asynchronously; a single row matches the invoice's single line.
        waitFor(() -> rows.getChildCount() == 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.dialog_serial_numbers_row_sn)).setText(sn);
        dialog.getView().findViewById(R.id.dialog_serial_numbers_button_save).performClick();
        screen(main);
        return dialog;
    }

    /** Serial numbers are loaded and saved. */
    @Test
    public void serialNumberIsSaved() {
        MainActivity main = signIn();
        // This number passes the check; the second test uses the same digits ending in 8, which
        // fail it.
        typeSerial(main, "356789012345672");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.dialog_serial_numbers_success), ShadowToast.getTextOfLatestToast());
        assertEquals("356789012345672", line().get("sn").getAsString());
    }

    /** A number that fails its check is marked on its row and saved only when the user confirms. */
    @Test
    public void invalidNumberIsMarkedAndSavedOnlyOnConfirmation() {
        MainActivity main = signIn();
        Fragment dialog = typeSerial(main, "356789012345678");
        ListView rows = (ListView) dialog.getView().findViewById(R.id.dialog_serial_numbers_list);
        TextView message = (TextView) rows.getChildAt(0).findViewById(R.id.dialog_serial_numbers_row_validation_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(main.getString(R.string.dialog_serial_numbers_validation_imei_invalid), message.getText().toString());
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button declines saving, so the line must not gain an _sns field.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen(main);
        assertFalse(line().has("_sns"));

        // Saving again brings back the confirmation; the positive button then saves the flagged
        // number exactly as typed.
        dialog.getView().findViewById(R.id.dialog_serial_numbers_button_save).performClick();
        screen(main);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> line().has("_sns"));
        assertEquals("356789012345678", line().get("sn").getAsString());
    }
}
