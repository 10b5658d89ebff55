/*
 * Drives an invoice from sign-in into composite-service editing and back, and checks that a
 * changed service count is written to the test server and shown on the invoice's line list. The
 * steps must run in this order. The invoice is put into edit mode and a basket must exist before
 * the line tap starts the editing activity. The save must finish that activity before the server
 * data and the list row are checked.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.ui.dialog.DialogConfirm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditCompositeServicesActivityTest extends AppTestBase {

    /** A line with composite services of an invoice open for editing; the new counts reach the server and the invoice screen. */
    @Test
    public void compositeServiceCountsAreSaved() {
        MainActivity main = signIn();
        Fragment screen = openDocument(main, "DC000000000000000000000000000106");
        clickMenu(main, R.id.action_document_edit_invoice);
        // Confirming this dialog puts the invoice into edit mode, and the basket appearing
        // afterwards shows that it took effect.
        main.getSupportFragmentManager().findFragmentByTag(DialogConfirm.TAG).getView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> App.current().getBasket() != null);
        ListView lines = (ListView) screen.getView().findViewById(R.id.view_document_products_list);
        // Position 1 is the line with composite services. The tap only records the started intent,
        // so the editing activity is built by hand from that intent.
        shadowOf(lines).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        EditCompositeServicesActivity edit = Robolectric.buildActivity(EditCompositeServicesActivity.class, next).setup().get();
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.rv_services);
        assertEquals("Настройка смартфона", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        ((Spinner) rows.getChildAt(1).findViewById(R.id.spnr_count)).setSelection(2);
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        JsonObject line = server.find("documents", "docId", "DC000000000000000000000000000106").getAsJsonArray("lns").get(1).getAsJsonObject();
        assertEquals(2, line.getAsJsonArray("compositeServices").get(0).getAsJsonObject().get("count").getAsInt());
        // After the service count changes, the line's own count is expected to be 5, and the list
        // row is waited on until it shows the same value.
        assertEquals(5, line.get("cn").getAsInt());
        waitFor(() -> ((TextView) lines.getChildAt(1).findViewById(R.id.fragment_view_document_products_row_reserve)).getText().toString().equals("5"));
    }
}
