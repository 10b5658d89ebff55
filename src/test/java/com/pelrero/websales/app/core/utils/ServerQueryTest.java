/*
 * Exercises ServerQuery against the local test server. A report sent after sign-in arrives with
 * its non-Latin text and separators unchanged, and it carries the session's user and branch ids.
 * checkConnection answers code 0 while the server runs and throws IOException once it stops. In
 * the UI, a stopped server surfaces the connection-error toast.
 */
package com.pelrero.websales.app.core.utils;

import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ServerQueryTest extends AppTestBase {

    @Test
    public void requestReachesTheServerWithItsSessionAndTheAnswerIsParsed() throws Exception {
        // signIn must come first, because the stored report's user and branch ids come from the
        // session it opens.
        signIn();
        // The separators of the encrypted form and non-Latin text survive the trip.
        String body = "Ошибка: a=1&b=2; 100% <b>";
        JSONObject answer = new JSONObject(ServerQuery.sendReport("Тема", body));
        assertEquals(0, answer.getInt("code"));
        JsonObject stored = server.data().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals(body, stored.get("body").getAsString());
        assertEquals("Тема", stored.get("subject").getAsString());
        assertEquals("D0000000000000000000000000000001", stored.get("userId").getAsString());
        assertEquals("B0000000000000000000000000000001", stored.get("branchId").getAsString());

        URL service = new URL("http://localhost:" + server.getPort() + "/public/mobile/service.ashx");
        assertEquals(0, new JSONObject(ServerQuery.checkConnection(service)).getInt("code"));
        // After stop, the same URL must fail with an IOException rather than return a body.
        server.stop();
        try {
            ServerQuery.checkConnection(service);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void stoppedServerShowsTheConnectionError() {
        MainActivity main = signIn();
        server.stop();
        // Drawer item 3 makes a server request; with the server down, its error toast is awaited
        // because it does not appear at once.
        openDrawerItem(main, 3);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
    }
}
