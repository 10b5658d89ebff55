/*
 * Tests the card-code dialog on the basket document, which opens as drawer item 1 for a second
 * user. A code typed key by key through the input, as a hardware scanner sends it, is submitted on
 * Enter. It is stored on the basket as a phone number and shown formatted on screen, and detaching
 * clears it. An empty code is refused by a local toast and an unknown one by the server's message;
 * in both cases the dialog stays open and the basket is unchanged.
 */
package com.pelrero.websales.app.ui.dialog;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class DialogProzapassCodeInputTest extends AppTestBase {

    private JsonObject basket() {
        // The basket is read straight from the server data, so assertions see what was stored, not
        // what the screen shows.
        return server.find("documents", "docId", "DC000000000000000000000000000108");
    }

    private static Fragment codeDialog(MainActivity main) {
        screen(main);
        // Returns null once the dialog is dismissed, which the waits use as the signal that it
        // closed.
        return main.getSupportFragmentManager().findFragmentByTag(DialogProzapassCodeInput.TAG);
    }

    /** A card typed by the hardware scanner (prefix cut) is attached to the basket, then detached. */
    @Test
    public void scannedCardIsAttachedThenDetached() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = openDrawerItem(main, 1);
        waitFor(() -> ((ListView) screen.getView().findViewById(R.id.view_document_products_list)).getAdapter() != null);
        clickMenu(main, R.id.action_input_prozapss_code);
        EditText input = (EditText) codeDialog(main).getView().findViewById(R.id.txt_code_input);
        // Each letter and the dash follow a left shift press, as a scanner sends capitals; digits
        // need none, and Enter submits.
        int[] keys = {KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_N,
                KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_MINUS,
                KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_C,
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER};
        for (int key : keys) input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        // The field is empty after Enter, so the typed code was consumed rather than left in the
        // input.
        assertEquals("", input.getText().toString());
        waitFor(() -> codeDialog(main) == null);
        // The stored buyer is an 11-digit phone with no separators; the screen formats it as
        // +7(922)-000-4242.
        assertEquals("79220004242", basket().get("buyerPZP").getAsString());
        waitFor(() -> ((TextView) screen.getView().findViewById(R.id.buyer_phone)).getText().toString().equals("+7(922)-000-4242"));

        clickMenu(main, R.id.action_detach_buyer);
        // Detaching stores an empty string rather than removing the field, and the buyer row is
        // hidden.
        waitFor(() -> basket().get("buyerPZP").getAsString().isEmpty());
        waitFor(() -> screen.getView().findViewById(R.id.buyer_row).getVisibility() == View.GONE);
    }

    /** An empty code is refused on the spot, an unknown card by the server; the dialog stays open and nothing changes. */
    @Test
    public void emptyOrUnknownCardIsRefused() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = openDrawerItem(main, 1);
        waitFor(() -> ((ListView) screen.getView().findViewById(R.id.view_document_products_list)).getAdapter() != null);
        clickMenu(main, R.id.action_input_prozapss_code);
        View dialog = codeDialog(main).getView();
        // Yes with nothing typed is refused before any request, using the local empty-code string.
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(main.getString(R.string.dialog_prozapass_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txt_code_input)).setText("DNSIC999");
        dialog.findViewById(R.id.btnYes).performClick();
        // The unknown card's refusal carries the server's message and arrives later, so it is
        // awaited.
        waitFor(() -> "Карта не найдена".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(codeDialog(main));
        assertEquals("", basket().get("buyerPZP").getAsString());
    }
}
