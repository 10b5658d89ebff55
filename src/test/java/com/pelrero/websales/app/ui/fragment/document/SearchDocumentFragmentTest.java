/*
 * Robolectric tests of finding documents by number from the document list on drawer item 2. A
 * number reaches the search as a SearchView query, as the result of a zxing CaptureActivity scan,
 * or as hardware key presses on the list. Each route lands on SearchDocumentFragment, whose listed
 * numbers are read with DocumentsFragmentTest.numbers. Tapping a match opens the document view; a
 * number that is not in the list shows the empty view and no toast.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.pelrero.websales.app.ui.fragment.document.DocumentsFragmentTest.numbers;
import static com.pelrero.websales.app.ui.fragment.document.DocumentsFragmentTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents found by number, typed or scanned. */
public class SearchDocumentFragmentTest extends AppTestBase {

    static ListView found(MainActivity main) {
        return (ListView) screen(main).getView().findViewById(R.id.fragment_documents_list);
    }

    /**
     * If waitFor ends with an AssertionError, the catch repeats the check as assertEquals so the
     * failure reports the expected and actual number lists.
     */
    static void waitFound(MainActivity main, String... expected) {
        try {
            waitFor(() -> numbers(found(main)).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), numbers(found(main)));
        }
    }

    static void submit(MainActivity main, int searchId, String text) {
        // Idling the main looper before and after setQuery runs pending main-thread work first,
        // then lets the submitted search be handled before the caller checks the screen.
        ShadowLooper.idleMainLooper();
        ((SearchView) main.findViewById(searchId)).setQuery(text, true);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTypedNumberOrAScannedBarcodeFindsTheDocumentAndATapOpensIt() {
        MainActivity main = signIn();
        openDrawerItem(main, 2);
        waitRows(main, "000101", "000102", "000105", "000106");
        // The list screen's search field is menu_search; the search screen has its own field,
        // menu_search_document, used in the second test.
        submit(main, R.id.menu_search, "102");
        assertTrue(screen(main) instanceof SearchDocumentFragment);
        waitFound(main, "000102");
        clickMenu(main, R.id.menu_barcode);
        // The barcode menu item starts CaptureActivity for a result rather than scanning in place.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan text is returned as the activity result, and the search must then list only
        // 000106.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.EXTRA_RESULT, "2000000106"));
        waitFound(main, "000106");
        shadowOf(found(main)).performItemClick(0);
        assertTrue(screen(main) instanceof ViewDocumentFragment);
    }

    @Test
    public void aNumberOutsideTheListFindsNothingAndAHardwareScanSearchesFromTheList() {
        MainActivity main = signIn();
        openDrawerItem(main, 2);
        waitRows(main, "000101", "000102", "000105", "000106");
        // Keys 1, 0, 5 and Enter go straight to the activity while the list is shown, with no
        // search field used, and must still open the search for 105.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_ENTER})
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        ShadowLooper.idleMainLooper();
        assertTrue(screen(main) instanceof SearchDocumentFragment);
        waitFound(main, "000105");
        submit(main, R.id.menu_search_document, "103");
        View empty = screen(main).getView().findViewById(R.id.fragment_documents_empty);
        // Each poll idles the looper for 500 ms so delayed main-thread work runs before the
        // visibility is read.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return empty.getVisibility() == View.VISIBLE;
        });
        // When nothing matches, the empty view shows, the list is hidden and no toast appears.
        assertEquals(View.GONE, found(main).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }
}
