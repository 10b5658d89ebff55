/*
 * Checks three login paths against the local sales server. A good sign-in opens the main activity
 * on the catalog. The intro is started only by the first login screen. A wrong password shows the
 * server's message as a toast and leaves the app signed out.
 */
package com.pelrero.websales.app;

import android.content.Intent;
import android.widget.EditText;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragment;
import com.pelrero.websales.app.ui.fragment.notification.IntroFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void signInLandsOnTheCatalog() {
        // Signs in with the base class's default credentials and waits for the main activity that
        // the login screen starts.
        MainActivity main = signIn();
        assertTrue(App.current().isLoggedIn());
        assertTrue(screen(main) instanceof NomenclatureListFragment);
    }

    @Test
    public void introIsShownOnTheFirstStartOnly() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first login screen's next activity is the intro intent, and NotificationActivity
        // shows it as IntroFragment.
        Intent intro = shadowOf(first).getNextStartedActivity();
        NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, intro).setup().get();
        assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IntroFragment);
        // A second login screen in the same test starts nothing, so the first start has been
        // recorded.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServerMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name)).setText("ivanov");
        ((EditText) activity.findViewById(R.id.login_password)).setText("wrong");
        activity.findViewById(R.id.login_sign_in).performClick();
        // The sign-in runs as a task, and waitFor pumps the main looper until its toast is posted.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        // The refusal must leave no session behind.
        assertFalse(App.current().isLoggedIn());
    }
}
