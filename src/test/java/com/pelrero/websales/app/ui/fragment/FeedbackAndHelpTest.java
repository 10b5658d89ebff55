/*
 * Tests the feedback screen and the help screen. Feedback sent from drawer item 12 shows a done
 * toast and returns to the product list. It also queues a REPORTING service start, which the test
 * runs by hand; the test then checks that the server got both a message to the recipient and a
 * report, each carrying the text. Help, drawer item 11, opens a view intent for each link, and the
 * distinct addresses are counted.
 */
package com.pelrero.websales.app.ui.fragment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ReportService;
import com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackAndHelpTest extends AppTestBase {

    /**
     * Returns the first stored message with this owner and subject, or null until one arrives,
     * which the wait relies on.
     */
    private JsonObject messageTo(String owner, String subject) {
        for (JsonElement e : server.data().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("owner").getAsString().equals(owner) && m.get("subject").getAsString().equals(subject)) return m;
        }
        return null;
    }

    @Test
    public void feedbackIsReportedAndPostedToTheRecipients() {
        MainActivity main = signIn();
        openDrawerItem(main, 12);
        ((EditText) main.findViewById(R.id.fragment_back_report_editor)).setText("Сканер не видит штрихкод");
        clickMenu(main, R.id.menu_send);
        assertEquals(main.getString(R.string.back_report_done), ShadowToast.getTextOfLatestToast());
        // After sending, the app goes back to the product list screen.
        assertTrue(screen(main) instanceof NomenclatureListFragment);

        Intent queued;
        while (!"REPORTING".equals((queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getAction())) ;
        // Robolectric records service starts without running them, so the service is built,
        // created and handed the intent here to do the sending.
        Robolectric.buildService(ReportService.class, queued).create().startCommand(0, 1);
        waitFor(() -> messageTo("D0000000000000000000000000000003", "Android: back report") != null);
        assertTrue(messageTo("D0000000000000000000000000000003", "Android: back report").get("body").getAsString()
                .contains("Сканер не видит штрихкод"));
        JsonObject report = server.data().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("Android: back report", report.get("subject").getAsString());
        assertTrue(report.get("body").getAsString().contains("Сканер не видит штрихкод"));
    }

    @Test
    public void helpOpensEachTopicLink() {
        MainActivity main = signIn();
        openDrawerItem(main, 11);
        ListView links = (ListView) main.findViewById(R.id.help_fragment_links);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < links.getAdapter().getCount(); i++) {
            shadowOf(links).performItemClick(i);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            opened.add(view.getData().toString());
        }
        // Twelve distinct addresses means each topic link opens a different page.
        assertEquals(12, opened.size());
        assertTrue(opened.contains("http://help.example/?mobile/back-report"));
    }
}
