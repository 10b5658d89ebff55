/*
 * Robolectric tests that sign in, open the branch actions screen from the drawer and check three
 * things: how its pager splits actions into current, finished and upcoming tabs, what an action
 * row shows and links to, and the products dialog that tapping an action opens. The helpers wait
 * for each page's or dialog's progress view to leave VISIBLE before reading a list, so assertions
 * see the loaded data. The last test edits the fake server between taps. It checks that an action
 * whose products were already loaded shows them again after its server record is gone, while an
 * action never loaded reports the lookup error.
 */
package com.pelrero.websales.app.ui.fragment.actions;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.MarketingAction;
import com.pelrero.websales.app.ui.adapter.BranchActionsPagerAdapter;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BranchActionsFragmentTest extends AppTestBase {

    /** The action list of a tab (0 current, 1 finished, 2 upcoming), once loaded. */
    private static ListView tab(BranchActionsFragment f, int i) {
        // Each tab page is a separate fragment returned by the pager's adapter, so the list is
        // looked up inside that page's view rather than the whole screen.
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.pager);
        View page = ((BranchActionsPagerAdapter) pager.getAdapter()).getItem(i).getView();
        // Loading is asynchronous; reading the list while the progress view is still VISIBLE could
        // find no rows yet.
        waitFor(() -> page.findViewById(R.id.branch_actions_list_progress).getVisibility() != View.VISIBLE);
        return (ListView) page.findViewById(R.id.branch_actions_list);
    }

    private static String names(ListView list) {
        String s = "";
        // A missing adapter yields an empty string; otherwise each name is followed by ";", so one
        // action gives "Name;", the form the assertions compare against.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            s += ((MarketingAction) list.getAdapter().getItem(i)).getName() + ";";
        return s;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps an action and returns its products dialog once it has loaded. */
    private static DialogFragment products(BranchActionsFragment f, ListView list, int row) {
        shadowOf(list).performItemClick(row);
        // The dialog is looked up only after screen(...) has run on the activity.
        screen((MainActivity) f.getActivity());
        // The dialog lives in the tabs fragment's child fragment manager under the list fragment's
        // tag, not in the activity's manager.
        DialogFragment d = (DialogFragment) f.getChildFragmentManager().findFragmentByTag(BranchActionsListFragment.TAG);
        // The products load after the dialog appears, so the caller gets it only once its progress
        // view is hidden.
        waitFor(() -> d.getView().findViewById(R.id.dialog_branch_actions_products_progress).getVisibility() != View.VISIBLE);
        return d;
    }

    @Test
    public void actionsAreSortedIntoCurrentFinishedAndUpcomingTabs() {
        MainActivity main = signIn();
        BranchActionsFragment f = (BranchActionsFragment) openDrawerItem(main, 9);
        // The first child of the tabs view holds one view per tab title; child 0 is the first tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Текущие", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Рассрочка 0-0-12 на смартфоны;", names(tab(f, 0)));
        assertEquals("Скидка 20% на чехлы;", names(tab(f, 1)));
        assertEquals("Ноутбуки к учебному году;", names(tab(f, 2)));
        ListView current = tab(f, 0);
        View row = current.getAdapter().getView(0, null, current);
        assertEquals("Рассрочка", text(row, R.id.branch_action_type));
        assertEquals("Длительность: 31 дн.", text(row, R.id.branch_action_duration));
        // A federal action links to its page.
        row.findViewById(R.id.branch_action_link).performClick();
        Intent browser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://help.example/actions/1", browser.getDataString());
        // A finished action's row keeps its link view but makes it INVISIBLE, so no page can be
        // opened from it.
        assertEquals(View.INVISIBLE, tab(f, 1).getAdapter().getView(0, null, tab(f, 1)).findViewById(R.id.branch_action_link).getVisibility());
    }

    @Test
    public void anActionsProductTapOpensTheProduct() {
        MainActivity main = signIn();
        BranchActionsFragment f = (BranchActionsFragment) openDrawerItem(main, 9);
        DialogFragment d = products(f, tab(f, 1), 0);
        ListView list = (ListView) d.getView().findViewById(R.id.branch_actions_products_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2000001 Чехол силиконовый для Galaxy A54 792 руб.", text(row, R.id.branch_actions_product_code) + " "
                + text(row, R.id.branch_actions_product_name) + " " + text(row, R.id.branch_actions_product_amount));
        shadowOf(list).performItemClick(0);
        assertTrue(screen(main) instanceof DetailFragment);
        // The dismissal may still be pending when the product screen shows, so either state counts
        // as closed.
        assertTrue(d.isRemoving() || !d.isAdded());
    }

    @Test
    public void productsAreAskedOnceAndAFailureIsShown() {
        MainActivity main = signIn();
        BranchActionsFragment f = (BranchActionsFragment) openDrawerItem(main, 9);
        products(f, tab(f, 0), 0).dismiss();
        // The action is gone from the server: the products already loaded still show, a new one fails.
        server.list("actions").remove(server.find("actions", "id", "AA000000000000000000000000000001"));
        server.list("actions").remove(server.find("actions", "id", "AA000000000000000000000000000003"));
        // The same current action, tapped again after its server record was removed, still lists
        // its 3 products, so they were not requested a second time.
        DialogFragment again = products(f, tab(f, 0), 0);
        assertEquals(3, ((ListView) again.getView().findViewById(R.id.branch_actions_products_list)).getAdapter().getCount());
        again.dismiss();
        // The upcoming action was never opened, so its products must be fetched now, and that
        // lookup fails.
        DialogFragment failed = products(f, tab(f, 2), 0);
        assertEquals(View.VISIBLE, failed.getView().findViewById(R.id.dialog_branch_actions_products_error).getVisibility());
        assertEquals("Акция не найдена", text(failed.getView(), R.id.custom_error_view_text));
    }
}
