/*
 * Robolectric tests that sign in, open a Samsung phone from the phone catalog and check its detail
 * screen against the server data. They cover the tabs and their contents, related goods and
 * markdown copies that open their own detail, the remains, service-centre, region-remains and
 * reserves views, branch movement, the showcase switch, and a product that has vanished from the
 * server. Several tests edit the server data before opening the product, so the detail loads the
 * edited records. The pager, tabs and tab helpers always read from the current screen, so they
 * follow navigation to a new detail.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.dialog.DialogProductRemains;
import com.pelrero.websales.app.ui.dialog.DialogServiceCenters;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.MarkdownProductMovementSearchFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.ProductMovementFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.ProductMovementSearchFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.ProductRegionRemainsFragment;
import com.pelrero.websales.app.ui.product_reserves.DialogProductReserves;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.SAMSUNG;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.menu;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.open;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.rows;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailFragmentTest extends AppTestBase {

    /**
     * Server id of the phone, used to find and edit its product record and as the product argument
     * of each movement the tests add.
     */
    private static final String SAMSUNG_ID = "F0000000000000000000000000000001";

    /** Opens the Samsung phone from the catalog and waits for its tabs. */
    private MainActivity openSamsung() {
        MainActivity main = signIn();
        open(main, "Телефоны", "Смартфоны", SAMSUNG);
        assertTrue(screen(main) instanceof DetailFragment);
        // The pager's adapter is filled only once the product has loaded, and the tabs and tab
        // helpers index into it, so every test that uses them opens through here.
        waitFor(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() > 0);
        return main;
    }

    private static ViewPager pager(MainActivity main) {
        // Looked up afresh on each call, so after a related item or a back press it returns the
        // pager of whichever detail is now shown.
        return (ViewPager) screen(main).getView().findViewById(R.id.pager);
    }

    private static List<String> tabs(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Titles are kept in adapter order, so a title's index in this list is its page number,
        // which tab relies on.
        for (int i = 0; i < pager(main).getAdapter().getCount(); i++) titles.add(pager(main).getAdapter().getPageTitle(i).toString());
        return titles;
    }

    /** Swipes to the tab with that title and returns its fragment once it has a view. */
    private static <T extends Fragment> T tab(MainActivity main, int titleId, Class<T> type) {
        // Swiping first lets the pager create the page's fragment, which the lookup below needs
        // before it can find that fragment with a view.
        pager(main).setCurrentItem(tabs(main).indexOf(main.getString(titleId)));
        // The result is dropped; screen is called once more so whatever it does runs before the
        // child fragments are scanned.
        screen(main);
        // Only child fragments that already have a view qualify, so a page the pager has not built
        // yet is skipped. The first match wins.
        for (Fragment f : screen(main).getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        // Fails with the expected class name when no built page of that type is found.
        throw new AssertionError(type.getSimpleName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsEveryTab() {
        MainActivity main = openSamsung();
        // The six titles must appear exactly in this order, since tab finds a page by its position
        // in this list.
        assertEquals(Arrays.asList(main.getString(R.string.nomenclature_detail_common_title),
                main.getString(R.string.nomenclature_detail_related_goods_title), main.getString(R.string.nomenclature_detail_photos_title),
                main.getString(R.string.nomenclature_detail_review_title), main.getString(R.string.nomenclature_detail_comments_title),
                main.getString(R.string.nomenclature_detail_markdown_products_title)), tabs(main));
        View common = tab(main, R.string.nomenclature_detail_common_title, CommonFragment.class).getView();
        assertEquals(SAMSUNG, text(common, R.id.fragment_nomenclature_detail_product_name));
        assertEquals("1000001", text(common, R.id.fragment_nomenclature_detail_product_code));
        assertTrue(text(common, R.id.fragment_nomenclature_detail_product_description).startsWith("Смартфон с экраном Super AMOLED"));

        View photos = tab(main, R.string.nomenclature_detail_photos_title, PhotosFragment.class).getView();
        // The photo container only gains children as images are added, so the test waits until it
        // holds all three.
        waitFor(() -> ((android.view.ViewGroup) photos.findViewById(R.id.fragment_nomenclature_detail_image_container)).getChildCount() == 3);

        View reviews = tab(main, R.string.nomenclature_detail_review_title, ReviewsFragment.class).getView();
        ListView opinions = (ListView) reviews.findViewById(R.id.fragment_nomenclature_detail_opinions);
        waitFor(() -> opinions.getAdapter() != null);
        // The product's data yields two opinions.
        assertEquals(2, opinions.getAdapter().getCount());

        View comments = tab(main, R.string.nomenclature_detail_comments_title, CommentsFragment.class).getView();
        ExpandableListView thread = (ExpandableListView) comments.findViewById(R.id.fragment_nomenclature_detail_comments);
        waitFor(() -> thread.getExpandableListAdapter() != null);
        // The deleted opening comment is dropped; the other has one answer.
        assertEquals(1, thread.getExpandableListAdapter().getGroupCount());
        assertEquals(1, thread.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void aProductWhoseSaleDateHasPassedIsNoPreOrder() {
        // The "sdt" property is set before the product is opened, so the detail loads a sale time
        // in the past and must hide the pre-order marker.
        server.find("products", "id", SAMSUNG_ID).addProperty("sdt", 1577836800000L); // 01.01.2020
        MainActivity main = openSamsung();
        View common = tab(main, R.string.nomenclature_detail_common_title, CommonFragment.class).getView();
        assertEquals(View.GONE, common.findViewById(R.id.fragment_nomenclature_detail_product_pre_order).getVisibility());
    }

    @Test
    public void relatedGoodsAndMarkdownCopiesOpenTheirDetail() {
        // Adds a branch movement whose non-empty third argument ties it to the markdown copy whose
        // guid the markdown detail is later expected to carry.
        server.move("B0000000000000000000000000000001", SAMSUNG_ID, "AD000000000000000000000000000001", 1,
                "DC000000000000000000000000000105", 133, "Уценка товаров № 4", "Иванов Иван Иванович");
        MainActivity main = openSamsung();
        View related = tab(main, R.string.nomenclature_detail_related_goods_title, RelatedGoodsFragment.class).getView();
        ListView goods = (ListView) related.findViewById(R.id.fragment_nomenclature_detail_related_goods_list);
        // Waits for the list to become visible and hold both related goods before clicking.
        waitFor(() -> goods.getVisibility() == View.VISIBLE && goods.getAdapter().getCount() == 2);
        shadowOf(goods).performItemClick(0);
        DetailFragment caseDetail = (DetailFragment) screen(main);
        // Clicking the first related row replaces the screen with a new detail for the case, keyed
        // by product id.
        assertEquals("F0000000000000000000000000000004", caseDetail.getParameters().getProductId());
        waitFor(() -> pager(main).getAdapter() != null);
        assertEquals("Чехол силиконовый для Galaxy A54",
                text(tab(main, R.string.nomenclature_detail_common_title, CommonFragment.class).getView(), R.id.fragment_nomenclature_detail_product_name));

        // Back returns to the phone's detail. Its pager is rebuilt, so the test waits for the
        // adapter again before using tabs.
        main.onBackPressed();
        waitFor(() -> screen(main) instanceof DetailFragment && pager(main).getAdapter() != null);
        View copies = tab(main, R.string.nomenclature_detail_markdown_products_title, MarkdownsRelatedProductsFragment.class).getView();
        ListView items = (ListView) copies.findViewById(R.id.fragment_nomenclature_detail_markdown_related_products_list);
        // The only markdown copy is the one the movement above registered.
        assertEquals(1, items.getAdapter().getCount());
        shadowOf(items).performItemClick(0);
        DetailFragment markdown = (DetailFragment) screen(main);
        // A markdown copy's detail is keyed by its guid, not by a product id.
        assertEquals("AD000000000000000000000000000001", markdown.getParameters().getGuid());
        waitFor(() -> pager(main).getAdapter() != null);
        // A markdown detail's common page is a CommonMarkdownFragment, not the plain
        // CommonFragment.
        View common = tab(main, R.string.nomenclature_detail_common_title, CommonMarkdownFragment.class).getView();
        assertEquals("Повреждена упаковка", text(common, R.id.fragment_nomenclature_detail_causeMarkDawn));
        assertEquals(View.VISIBLE, common.findViewById(R.id.fragment_nomenclature_detail_product_on_showcase).getVisibility());
        // Buying the copy redraws its tab with each characteristic group once.
        ViewGroup characteristics = (ViewGroup) common.findViewById(R.id.fragment_nomenclature_detail_characteristics);
        // The group count is read before buying. A redraw that added the groups again would make
        // the count larger afterwards.
        int groups = characteristics.getChildCount();
        common.findViewById(R.id.fragment_nomenclature_detail_buy_product).performClick();
        waitFor(() -> main.getString(R.string.dialog_buy_product_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(groups, characteristics.getChildCount());
        // The remains menu item is hidden for a markdown copy.
        assertFalse(menu(main).findItem(R.id.menu_product_remains).isVisible());
        // The movement of a markdown item is that of its guid in this branch.
        clickMenu(main, R.id.menu_product_movement);
        // For a markdown copy the movement menu opens the markdown search screen, not the plain
        // one.
        assertTrue(screen(main) instanceof MarkdownProductMovementSearchFragment);
        screen(main).getView().findViewById(R.id.start_search).performClick();
        ListView moves = (ListView) screen(main).getView().findViewById(R.id.movement_list);
        waitFor(() -> moves.getAdapter().getCount() == 3);
    }

    @Test
    public void remainsRegionRemainsAndServiceCentres() {
        MainActivity main = openSamsung();
        clickMenu(main, R.id.menu_product_remains);
        // The remains dialog lists two rows for the phone.
        ListView remains = (ListView) shown(main, DialogProductRemains.class).getView().findViewById(R.id.dialog_product_remains_list);
        waitFor(() -> remains.getAdapter() != null);
        assertEquals(2, remains.getAdapter().getCount());
        // Each dialog is dismissed before the next menu item is clicked, so the next shown lookup
        // meets only the new dialog.
        shown(main, DialogProductRemains.class).dismiss();

        clickMenu(main, R.id.menu_product_service_centres);
        ListView centres = (ListView) shown(main, DialogServiceCenters.class).getView().findViewById(R.id.dialog_service_centers_list);
        waitFor(() -> centres.getAdapter() != null);
        assertEquals(1, centres.getAdapter().getCount());
        shown(main, DialogServiceCenters.class).dismiss();

        clickMenu(main, R.id.menu_product_region_remains);
        // Region remains open a full screen rather than a dialog. Its expandable list has two
        // groups.
        assertTrue(screen(main) instanceof ProductRegionRemainsFragment);
        ExpandableListView cities = (ExpandableListView) screen(main).getView().findViewById(R.id.fragment_product_remains_list);
        waitFor(() -> cities.getExpandableListAdapter() != null);
        assertEquals(2, cities.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void reservesOpenTheirDocument() {
        MainActivity main = openSamsung();
        clickMenu(main, R.id.menu_product_reserves);
        ListView reserves = (ListView) shown(main, DialogProductReserves.class).getView().findViewById(R.id.dialog_product_reserves_list);
        // The list must be visible and non-empty before its first reserve is clicked, which opens
        // that reserve's document.
        waitFor(() -> reserves.getVisibility() == View.VISIBLE && reserves.getAdapter().getCount() > 0);
        shadowOf(reserves).performItemClick(0);
        assertTrue(screen(main) instanceof ViewDocumentFragment);
    }

    /** Moves the Samsung phone in the branch by a document of that number. */
    private void move(int delta, String number) {
        // The empty third argument leaves the movement unbound to any markdown copy. The number is
        // appended to the document title, so movement rows can be told apart by it.
        server.move("B0000000000000000000000000000001", SAMSUNG_ID, "", delta, "DC000000000000000000000000000101", 130,
                "Расходная накладная № " + number, "Иванов Иван Иванович");
    }

    /** Searches the opened product's movement in the branch and returns its list. */
    private static ListView movement(MainActivity main) {
        clickMenu(main, R.id.menu_product_movement);
        assertTrue(screen(main) instanceof ProductMovementSearchFragment);
        // The search form's content becomes visible only after it loads, and starting the search
        // earlier would not reach the result screen.
        waitFor(() -> screen(main).getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        screen(main).getView().findViewById(R.id.start_search).performClick();
        // The result screen replaces the search at once, but its rows may still be loading, so
        // callers wait on the adapter count.
        assertTrue(screen(main) instanceof ProductMovementFragment);
        return (ListView) screen(main).getView().findViewById(R.id.movement_list);
    }

    @Test
    public void movementOfTheBranch() {
        // One outgoing movement is added before opening; with the product's existing movements the
        // list then holds three rows.
        move(-1, "000101");
        MainActivity main = openSamsung();
        ListView rows = movement(main);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // Clicking the second row opens the document behind that movement.
        shadowOf(rows).performItemClick(1);
        assertTrue(screen(main) instanceof ViewDocumentFragment);
    }

    @Test
    public void aMovementOfNoQuantityScrolledIntoAReusedRowIsNotHighlighted() {
        // Twelve alternating moves of +1 and -1 (k=0 gives +1, k=1 gives -1, and so on) leave the
        // quantity unchanged. A zero-quantity move with its own number follows, so it is the last
        // of the thirteen added.
        for (int k = 0; k < 12; k++) move(k % 2 == 0 ? 1 : -1, "000101");
        move(0, "000102");
        MainActivity main = openSamsung();
        ListView rows = movement(main);
        // Fifteen rows in all, and the zero-quantity move is expected at position 13, deep enough
        // that the list must scroll and reuse row views.
        waitFor(() -> rows.getAdapter().getCount() == 15);
        // Scrolls in steps of 100 pixels until position 13 is on screen. screen(main) runs between
        // steps, as elsewhere, before the list is checked again.
        while (rows.getLastVisiblePosition() < 13) {
            rows.scrollListBy(100);
            screen(main);
        }
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible one. For example, if position 9 is first, row 13 is child 4.
        View row = rows.getChildAt(13 - rows.getFirstVisiblePosition());
        assertTrue(text(row, R.id.text_title).startsWith("Расходная накладная № 000102"));
        // A reused row view must lose any background it had for an earlier position when it shows
        // a movement with no quantity.
        assertNull(row.findViewById(R.id.content).getBackground());
    }

    @Test
    public void showcaseStatusChangesOnTheServer() {
        MainActivity main = openSamsung();
        // The detail has no category to filter by; a rebuilt menu keeps the loaded showcase state.
        main.invalidateOptionsMenu();
        assertFalse(menu(main).findItem(R.id.menu_filter).isVisible());
        // The product is on the showcase when loaded, so the menu offers to take it out.
        assertEquals(main.getString(R.string.menu_showcase_out), menu(main).findItem(R.id.menu_change_showcase).getTitle().toString());
        clickMenu(main, R.id.menu_change_showcase);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The change happens only after the confirmation's positive button is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonPrimitive branch = new JsonPrimitive("B0000000000000000000000000000001");
        // The server's "osc" array for the product must drop this branch's id.
        waitFor(() -> !server.find("products", "id", SAMSUNG_ID).getAsJsonArray("osc").contains(branch));
        waitFor(() -> main.getString(R.string.change_showcase_status_off_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> pager(main).getAdapter() != null && pager(main).getAdapter().getCount() > 0);
        // After the detail reloads, the menu offers to put the product back on the showcase.
        assertEquals(main.getString(R.string.menu_showcase_in), menu(main).findItem(R.id.menu_change_showcase).getTitle().toString());
    }

    @Test
    public void productGoneFromTheServerIsReported() {
        MainActivity main = signIn();
        // Only the category is opened, so the product row is on screen while its record still
        // exists.
        open(main, "Телефоны", "Смартфоны");
        rows(main);
        // The product record is removed from the server data after the list has loaded and before
        // the row is clicked, so the detail request finds nothing.
        server.data().getAsJsonArray("products").remove(server.find("products", "id", SAMSUNG_ID));
        open(main, SAMSUNG);
        waitFor(() -> "Товар не найден".equals(ShadowToast.getTextOfLatestToast()));
        // With no product the detail's content stays hidden and only the toast reports it.
        assertEquals(View.GONE, screen(main).getView().findViewById(R.id.fragment_nomenclature_detail_content).getVisibility());
    }
}
