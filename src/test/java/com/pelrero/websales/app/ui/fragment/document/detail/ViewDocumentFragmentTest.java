/*
 * Robolectric tests of the document screen, whose child pages (ProductsFragment, CommonFragment
 * and CommentFragment) show either the user's basket from drawer item 1 or an invoice opened from
 * the document list. Each test sets up the fake server's JSON before or after signing in and
 * drives menus and dialogs found by tag. It then checks the server JSON, App.current().getBasket()
 * and the visible views. Opening an invoice for editing makes it the current basket and marks it
 * on the server, so several rule tests clear that mark on the server and watch how the app reacts.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.ui.dialog.DialogConfirm;
import com.pelrero.websales.app.ui.dialog.DialogConfirmOnline;
import com.pelrero.websales.app.ui.dialog.DialogEditComment;
import com.pelrero.websales.app.ui.dialog.DialogEditContractor;
import com.pelrero.websales.app.ui.dialog.DialogEditProductLine;
import com.pelrero.websales.app.ui.dialog.DialogProzapassCodeInput;
import com.pelrero.websales.app.ui.dialog.DialogSerialNumbers;
import com.pelrero.websales.app.ui.fragment.document.DocumentsFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Basket and invoice jobs, then the rules they rest on. */
public class ViewDocumentFragmentTest extends AppTestBase {

    static final String D101 = "DC000000000000000000000000000101", D102 = "DC000000000000000000000000000102";

    /**
     * Returns the server's own JSON object for the document, so tests edit it to set up server
     * state and read it to see what the app changed. A missing document gives null, which the
     * deletion tests assert.
     */
    private JsonObject doc(String id) {
        return server.find("documents", "docId", id);
    }

    /**
     * The index counts from 0 in the document's "lns" array.
     */
    private static JsonObject line(JsonObject doc, int index) {
        return doc.getAsJsonArray("lns").get(index).getAsJsonObject();
    }

    static <T extends Fragment> T page(Fragment screen, Class<T> type) {
        // Only the screen's child fragment manager is scanned; if no page of that type is
        // attached, the test fails with an AssertionError.
        for (Fragment f : screen.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type);
    }

    private static ListView lines(Fragment screen) {
        return (ListView) page(screen, ProductsFragment.class).getView().findViewById(R.id.view_document_products_list);
    }

    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /**
     * Dialogs are looked up by tag in the activity's fragment manager. A null result means no such
     * dialog is shown, which tests use to confirm that one has closed.
     */
    private static Fragment dialog(MainActivity main, String tag) {
        screen(main);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Any toast ends the wait, so a stale toast from an earlier step would be compared instead;
     * tests that expect a second toast call ShadowToast.reset first.
     */
    private static void toast(int res) {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
    }

    private static void settle() {
        // One second of main-looper time lets delayed UI work, such as the empty-basket view
        // appearing, run before a check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Fragment basket(MainActivity main) {
        Fragment screen = openDrawerItem(main, 1);
        // Both the page view and its loaded _document are awaited so that line checks do not race
        // the basket load.
        waitFor(() -> page(screen, ProductsFragment.class).getView() != null && page(screen, ProductsFragment.class)._document != null);
        return screen;
    }

    private void editInvoice(MainActivity main) {
        // Editing needs a confirmation dialog. The wait ends once the invoice has become the
        // current basket.
        clickMenu(main, R.id.action_document_edit_invoice);
        dialog(main, DialogConfirm.TAG).getView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> App.current().getBasket() != null);
    }

    // ---- jobs ----

    @Test
    public void basketOpensWithItsLines() {
        // This user's server data holds basket 108; the default sign-in has no basket, as the next
        // test shows.
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = basket(main);
        assertEquals("Корзина", main.getSupportActionBar().getTitle().toString());
        assertEquals(1, lines(screen).getAdapter().getCount());
        assertEquals("Смартфон Apple iPhone 13 128 ГБ", ((TextView) lines(screen).getChildAt(0).findViewById(R.id.fragment_view_document_products_row_name)).getText().toString());
        assertEquals("DC000000000000000000000000000108", App.current().getBasket().getDocId());
        // The menu is rebuilt and the screen fetched again before the item's visibility is read.
        main.invalidateOptionsMenu();
        screen(main);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_basket_create_invoice).isVisible());
    }

    @Test
    public void noBasketShowsTheEmptyBasket() {
        MainActivity main = signIn();
        Fragment screen = openDrawerItem(main, 1);
        settle();
        assertEquals(View.VISIBLE, view(page(screen, ProductsFragment.class), R.id.view_document_basket_empty).getVisibility());
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_basket_delete));
        assertNull(App.current().getBasket());
    }

    @Test
    public void invoiceOpensFromTheDocumentList() {
        MainActivity main = signIn();
        Fragment screen = openDocument(main, D101);
        CommonFragment common = page(screen, CommonFragment.class);
        assertEquals("Документ", main.getSupportActionBar().getTitle().toString());
        assertEquals("000101", text(common, R.id.view_document_number));
        assertEquals("ООО \"Ромашка\"", text(common, R.id.view_document_contractor));
        assertEquals("+7(916)-123-4567", text(common, R.id.buyer_phone));
        assertEquals(2, lines(screen).getAdapter().getCount());
        // Only viewing an invoice does not make it the basket.
        assertNull(App.current().getBasket());
    }

    @Test
    public void lineQuantityChangesThenTheLineIsDeleted() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = basket(main);
        shadowOf(lines(screen)).performItemClick(0);
        Fragment d = dialog(main, DialogEditProductLine.TAG);
        ((NumberPicker) view(d, R.id.dialog_edit_product_line_qty)).setValue(2);
        view(d, R.id.dialog_edit_product_line_button_save).performClick();
        toast(R.string.dialog_edit_product_line_success);
        assertEquals(2, line(doc("DC000000000000000000000000000108"), 0).get("cn").getAsInt());
        assertEquals(2, App.current().getBasket().getCount());

        shadowOf(lines(screen)).performItemClick(0);
        d = dialog(main, DialogEditProductLine.TAG);
        ((CheckBox) view(d, R.id.dialog_edit_product_line_checkbox_delete)).setChecked(true);
        view(d, R.id.dialog_edit_product_line_button_save).performClick();
        waitFor(() -> App.current().getBasket() == null);
        assertNull(doc("DC000000000000000000000000000108"));
        settle();
        assertEquals(View.VISIBLE, view(page(screen, ProductsFragment.class), R.id.view_document_basket_empty).getVisibility());
    }

    @Test
    public void productDetailOpensFromALine() {
        MainActivity main = signIn();
        Fragment screen = openDocument(main, D101);
        // Tapping the code cell, not the whole row, opens the product detail.
        lines(screen).getChildAt(0).findViewById(R.id.fragment_view_document_products_row_code).performClick();
        assertTrue(screen(main) instanceof DetailFragment);
    }

    @Test
    public void invoiceIsOpenedForEditingThenLeft() {
        MainActivity main = signIn();
        openDocument(main, D101);
        editInvoice(main);
        assertEquals(D101, App.current().getBasket().getDocId());
        assertEquals(DocumentType.INVOICE, App.current().getBasket().getDocType());
        // The server marks the edited document with an _edit value; exiting removes that mark
        // along with the basket.
        assertEquals("D0000000000000000000000000000001", doc(D101).get("_edit").getAsString());

        clickMenu(main, R.id.action_document_exit);
        waitFor(() -> screen(main) instanceof DocumentsFragment);
        assertNull(App.current().getBasket());
        assertFalse(doc(D101).has("_edit"));
    }

    @Test
    public void basketBecomesAnInvoiceAfterTheBuyerCard() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = basket(main);
        clickMenu(main, R.id.action_basket_create_invoice);
        Fragment d = dialog(main, DialogProzapassCodeInput.TAG);
        ((EditText) view(d, R.id.txt_code_input)).setText("100200300");
        view(d, R.id.btnYes).performClick();
        toast(R.string.view_document_convert_success);
        // After conversion the products page holds the new invoice, whose id finds it on the
        // server. The basket is gone, and the title and number switch to the document view.
        JsonObject invoice = doc(page(screen, ProductsFragment.class)._document.getDocId());
        assertEquals(130, invoice.get("docType").getAsInt());
        assertEquals("79161234567", invoice.get("buyerPZP").getAsString());
        assertNull(App.current().getBasket());
        settle();
        assertEquals("Документ", main.getSupportActionBar().getTitle().toString());
        assertEquals(invoice.get("num").getAsString(), text(page(screen, CommonFragment.class), R.id.view_document_number));
    }

    @Test
    public void basketIsEmptied() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = basket(main);
        clickMenu(main, R.id.action_basket_delete);
        toast(R.string.view_document_clear_basket_success);
        assertNull(doc("DC000000000000000000000000000108"));
        assertNull(App.current().getBasket());
        settle();
        // Here the empty-basket view is looked up on the CommonFragment page.
        assertEquals(View.VISIBLE, view(page(screen, CommonFragment.class), R.id.view_document_basket_empty).getVisibility());
    }

    @Test
    public void superInstallmentIsAppliedThenPricesRestored() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = basket(main);
        clickMenu(main, R.id.action_basket_apply_super_installment);
        // Prices are compared as exact floats: the first line goes from 69990 to 76989 and gains
        // the _si mark, then restoring returns it to 69990 and drops the mark.
        waitFor(() -> page(screen, ProductsFragment.class)._document.getLines().get(0).getPrice() == 76989f);
        assertTrue(doc("DC000000000000000000000000000108").has("_si"));

        clickMenu(main, R.id.action_basket_restore_price);
        waitFor(() -> page(screen, ProductsFragment.class)._document.getLines().get(0).getPrice() == 69990f);
        assertFalse(doc("DC000000000000000000000000000108").has("_si"));
    }

    /** Opens the SMS-code dialog of invoice 102, paid online, through the hand-over menu. */
    private Fragment handOverOnlineSale() {
        // Setting online and buyerPZP before signIn makes the app load D102 with them, so
        // hand-over opens the SMS-code dialog.
        doc(D102).addProperty("online", true);
        doc(D102).addProperty("buyerPZP", "79031112233");
        MainActivity main = signIn();
        openDocument(main, D102);
        clickMenu(main, R.id.action_document_give_invoice);
        waitFor(() -> dialog(main, DialogConfirmOnline.TAG) != null);
        return dialog(main, DialogConfirmOnline.TAG);
    }

    @Test
    public void goodsAreHandedOverAfterTheSmsCodeAndSerials() {
        Fragment d = handOverOnlineSale();
        MainActivity main = (MainActivity) d.getActivity();
        view(d, R.id.btnSendSMS).performClick();
        // The fake server records each sent SMS, and the last four characters of its text are
        // typed back as the code.
        waitFor(() -> server.list("sms").size() == 1);
        String sms = server.list("sms").get(0).getAsJsonObject().get("text").getAsString();
        ((EditText) view(d, R.id.txtCodeInput)).setText(sms.substring(sms.length() - 4));
        view(d, R.id.btnGiveInvoice).performClick();
        waitFor(() -> dialog(main, DialogSerialNumbers.TAG) != null && ((ListView) view(dialog(main, DialogSerialNumbers.TAG), R.id.dialog_serial_numbers_list)).getChildCount() == 1);
        Fragment serials = dialog(main, DialogSerialNumbers.TAG);
        ListView rows = (ListView) view(serials, R.id.dialog_serial_numbers_list);
        ((EditText) rows.getChildAt(0).findViewById(R.id.dialog_serial_numbers_row_sn)).setText("PF3ABC12345678");
        view(serials, R.id.dialog_serial_numbers_button_save).performClick();
        waitFor(() -> screen(main) instanceof NomenclatureListFragment);
        // After hand-over isr is false, and the server's remains query for these ids reports 1.
        assertFalse(doc(D102).get("isr").getAsBoolean());
        assertEquals(1, server.remains("B0000000000000000000000000000001", "F0000000000000000000000000000006", null));
    }

    @Test
    public void invoiceIsDeleted() {
        MainActivity main = signIn();
        openDocument(main, D101);
        clickMenu(main, R.id.action_document_delete_invoice);
        toast(R.string.view_document_delete_invoice_success);
        // Deleting only sets ism on the server; the document stays there and the app returns to
        // the product list.
        assertTrue(doc(D101).get("ism").getAsBoolean());
        assertTrue(screen(main) instanceof NomenclatureListFragment);
    }

    @Test
    public void commentIsSaved() {
        MainActivity main = signIn();
        Fragment screen = openDocument(main, D101);
        clickMenu(main, R.id.action_document_edit_comment);
        Fragment d = dialog(main, DialogEditComment.TAG);
        // The editor opens prefilled with the server's cc comment.
        assertEquals("Позвонить перед выдачей", ((EditText) view(d, R.id.dialog_edit_comment_editor)).getText().toString());
        ((EditText) view(d, R.id.dialog_edit_comment_editor)).setText("Выдать после 18:00");
        view(d, R.id.btnSave).performClick();
        waitFor(() -> dialog(main, DialogEditComment.TAG) == null);
        assertEquals("Выдать после 18:00", doc(D101).get("cc").getAsString());
        assertEquals("Выдать после 18:00", text(page(screen, CommentFragment.class), R.id.view_document_comment));
        // Tapping the comment text reopens the editor, but this copy lives in the screen's child
        // fragment manager, not the activity's, and shows the saved text.
        view(page(screen, CommentFragment.class), R.id.view_document_comment).performClick();
        screen(main);
        Fragment again = screen.getChildFragmentManager().findFragmentByTag(DialogEditComment.TAG);
        assertEquals("Выдать после 18:00", ((EditText) view(again, R.id.dialog_edit_comment_editor)).getText().toString());
    }

    @Test
    public void contractorIsFoundAndSaved() {
        MainActivity main = signIn();
        Fragment screen = openDocument(main, D101);
        CommonFragment common = page(screen, CommonFragment.class);
        view(common, R.id.view_document_contractor_wrap).performClick();
        Fragment d = dialog(main, DialogEditContractor.TAG);
        ListView found = (ListView) view(d, R.id.dialog_edit_contractor_list);
        // btnYes becoming visible marks the end of a contractor search. setQuery without submit
        // only fills the field, so btnSearch is what starts the search.
        waitFor(() -> view(d, R.id.btnYes).getVisibility() == View.VISIBLE);
        ((SearchView) view(d, R.id.dialog_edit_contractor_search)).setQuery("Уралтехника", false);
        view(d, R.id.btnSearch).performClick();
        waitFor(() -> view(d, R.id.btnYes).getVisibility() == View.VISIBLE);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        view(d, R.id.btnYes).performClick();
        // The saved contractor is checked by its id ending in 04 on the server and by the name
        // shown on the page.
        waitFor(() -> doc(D101).getAsJsonObject("cr").get("id").getAsString().endsWith("04"));
        waitFor(() -> text(common, R.id.view_document_contractor).equals("АО \"Уралтехника\""));
    }

    // ---- rules ----

    @Test
    public void basketGoneOnTheServerShowsTheEmptyBasket() {
        MainActivity main = signIn("petrova", "qwerty");
        // The basket is removed on the server after sign-in, so the app only finds it gone when
        // the basket page reopens.
        server.list("documents").remove(doc("DC000000000000000000000000000108"));
        Fragment screen = openDrawerItem(main, 1);
        waitFor(() -> App.current().getBasket() == null);
        settle();
        assertEquals(View.VISIBLE, view(page(screen, ProductsFragment.class), R.id.view_document_basket_empty).getVisibility());
    }

    @Test
    public void menuFollowsTheInvoiceState() {
        MainActivity main = signIn();
        openDocument(main, D101);
        android.view.Menu menu = shadowOf(main).getOptionsMenu();
        // Invoice 101 can be deleted but not handed over or exited, 102 can be handed over but not
        // deleted, and 105 hides comment editing.
        assertTrue(menu.findItem(R.id.action_document_delete_invoice).isVisible());
        assertFalse(menu.findItem(R.id.action_document_give_invoice).isVisible());
        assertFalse(menu.findItem(R.id.action_document_exit).isVisible());
        openDocument(main, D102);
        menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_document_give_invoice).isVisible());
        assertFalse(menu.findItem(R.id.action_document_delete_invoice).isVisible());
        openDocument(main, "DC000000000000000000000000000105");
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_document_edit_comment).isVisible());
    }

    @Test
    public void quantityBeyondTheStockIsRefusedWithTheServerMessage() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = basket(main);
        shadowOf(lines(screen)).performItemClick(0);
        Fragment d = dialog(main, DialogEditProductLine.TAG);
        ((NumberPicker) view(d, R.id.dialog_edit_product_line_qty)).setValue(5);
        // Quantity 5 is refused with the server's message text as the toast, and both the server
        // line and the basket count stay at 1.
        view(d, R.id.dialog_edit_product_line_button_save).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Недостаточно товара", ShadowToast.getTextOfLatestToast());
        assertEquals(1, line(doc("DC000000000000000000000000000108"), 0).get("cn").getAsInt());
        assertEquals(1, App.current().getBasket().getCount());
    }

    @Test
    public void dismissedCardStillMakesTheInvoice() {
        MainActivity main = signIn("petrova", "qwerty");
        Fragment screen = basket(main);
        clickMenu(main, R.id.action_basket_create_invoice);
        // Dismissing the card dialog with btnNo still converts the basket, leaving buyerPZP as an
        // empty string.
        view(dialog(main, DialogProzapassCodeInput.TAG), R.id.btnNo).performClick();
        toast(R.string.view_document_convert_success);
        JsonObject invoice = doc(page(screen, ProductsFragment.class)._document.getDocId());
        assertEquals(130, invoice.get("docType").getAsInt());
        assertEquals("", invoice.get("buyerPZP").getAsString());
    }

    @Test
    public void paidInvoiceWithItsSerialsIsHandedOverAtOnce() {
        com.google.gson.JsonArray sns = new com.google.gson.JsonArray();
        sns.add("PF3ABC12345678");
        // With a serial already stored on the line, hand-over finishes at once: no SMS is sent and
        // no dialog is needed.
        line(doc(D102), 0).add("_sns", sns);
        MainActivity main = signIn();
        openDocument(main, D102);
        clickMenu(main, R.id.action_document_give_invoice);
        waitFor(() -> screen(main) instanceof NomenclatureListFragment);
        assertFalse(doc(D102).get("isr").getAsBoolean());
        assertEquals(0, server.list("sms").size());
    }

    @Test
    public void editingIsRefusedWhileABasketIsOpen() {
        MainActivity main = signIn();
        openDocument(main, D101);
        editInvoice(main);
        Fragment screen = openDocument(main, D102);
        // While D101 is the basket, both the edit menu and a line tap on D102 are refused with the
        // same toast. No confirm dialog opens, and D102 gets no _edit mark.
        clickMenu(main, R.id.action_document_edit_invoice);
        toast(R.string.edit_invoice_error);
        // The reset keeps the second toast wait from being satisfied by the first toast.
        ShadowToast.reset();
        shadowOf(lines(screen)).performItemClick(0);
        toast(R.string.edit_invoice_error);
        assertNull(dialog(main, DialogConfirm.TAG));
        assertFalse(doc(D102).has("_edit"));
        assertEquals(D101, App.current().getBasket().getDocId());
    }

    @Test
    public void lineTapOnAClosedInvoiceOpensItForEditingThenTheLine() {
        MainActivity main = signIn();
        Fragment screen = openDocument(main, D101);
        // A line tap on an invoice that is not being edited first asks to open it for editing.
        // After OK, the line dialog shows code 1000001, and saving writes cn 2.
        shadowOf(lines(screen)).performItemClick(0);
        dialog(main, DialogConfirm.TAG).getView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialog(main, DialogEditProductLine.TAG) != null);
        Fragment d = dialog(main, DialogEditProductLine.TAG);
        assertEquals("1000001", text(d, R.id.dialog_edit_product_line_code));
        assertEquals(D101, App.current().getBasket().getDocId());
        ((NumberPicker) view(d, R.id.dialog_edit_product_line_qty)).setValue(2);
        view(d, R.id.dialog_edit_product_line_button_save).performClick();
        waitFor(() -> line(doc(D101), 0).get("cn").getAsInt() == 2);
    }

    @Test
    public void editedInvoiceClosedElsewhereReopensAsTheEmptyBasket() {
        MainActivity main = signIn();
        openDocument(main, D101);
        editInvoice(main);
        // Removing _edit on the server acts as if the invoice were closed elsewhere, so the basket
        // page then finds no basket.
        doc(D101).remove("_edit");
        Fragment screen = openDrawerItem(main, 1);
        waitFor(() -> App.current().getBasket() == null);
        settle();
        assertEquals(View.VISIBLE, view(page(screen, ProductsFragment.class), R.id.view_document_basket_empty).getVisibility());
    }

    @Test
    public void invoiceSavedElsewhereEndsTheEdit() {
        MainActivity main = signIn();
        Fragment screen = openDocument(main, D101);
        editInvoice(main);
        doc(D101).remove("_edit");
        shadowOf(lines(screen)).performItemClick(0);
        // Saving the line is refused with document_saved_at_site; the basket is dropped and the
        // server line keeps cn 1.
        view(dialog(main, DialogEditProductLine.TAG), R.id.dialog_edit_product_line_button_save).performClick();
        toast(R.string.document_saved_at_site);
        assertNull(App.current().getBasket());
        assertEquals(1, line(doc(D101), 0).get("cn").getAsInt());
    }

    @Test
    public void deletingTheEditedInvoiceClearsTheBasket() {
        MainActivity main = signIn();
        openDocument(main, D101);
        editInvoice(main);
        // Deleting the invoice being edited also clears the basket.
        clickMenu(main, R.id.action_document_delete_invoice);
        waitFor(() -> App.current().getBasket() == null);
        assertTrue(doc(D101).get("ism").getAsBoolean());
    }

    @Test
    public void handOverIsRefusedWithoutTheRightSmsCode() {
        Fragment d = handOverOnlineSale();
        MainActivity main = (MainActivity) d.getActivity();
        EditText code = (EditText) view(d, R.id.txtCodeInput);
        // A two-character code is refused with the app's own message string. The wrong
        // four-character code gets the server's text, clears the field, leaves isr true and opens
        // no serial dialog.
        code.setText("12");
        view(d, R.id.btnGiveInvoice).performClick();
        toast(R.string.dialog_confirm_online_error_key);
        ShadowToast.reset();
        code.setText("9999");
        view(d, R.id.btnGiveInvoice).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        assertEquals("", code.getText().toString());
        assertTrue(doc(D102).get("isr").getAsBoolean());
        assertNull(dialog(main, DialogSerialNumbers.TAG));
    }

    @Test
    public void contractorOfAnOldInvoiceIsReadOnly() {
        // 8 * 86400000 ms is eight days (691200000 ms) before now. An invoice that old hides
        // contractor editing, and a tap on the contractor gives the read-only toast.
        doc(D101).addProperty("dt", System.currentTimeMillis() - 8 * 86400000L);
        MainActivity main = signIn();
        Fragment screen = openDocument(main, D101);
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_document_edit_contractor).isVisible());
        view(page(screen, CommonFragment.class), R.id.view_document_contractor_wrap).performClick();
        toast(R.string.read_only);
        assertNull(dialog(main, DialogEditContractor.TAG));
    }
}
