/*
 * Robolectric tests of the notepad, driving the app through its drawer folders, message detail and
 * edit screens and checking both the screens and the server's "messages" records. Helpers open a
 * folder by drawer position, wait until a screen's progress view is no longer visible, and read
 * list rows as day headings or subjects. The mail and message helpers search server records by
 * owner, folder and subject to prove where a message ended up. Tests cover listing by day,
 * reading, deleting, sending, drafts, replies, sending at a later time, recipient search and the
 * notifications NotepadService posts.
 */
package com.pelrero.websales.app.ui.fragment.notepad;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.NotepadService;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableMessages;
import com.pelrero.websales.app.core.notepad.Message;
import com.pelrero.websales.app.core.notepad.MessageGroup;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.ui.custom.DateTimePlate;
import com.pelrero.websales.app.ui.dialog.DialogAddRecipients;
import com.pelrero.websales.app.ui.dialog.DialogEditMessageStatus;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListFragmentTest extends AppTestBase {
    /**
     * Owner ids of the three users in the server's message records, compared with each record's
     * "owner" value.
     */
    private static final String IVANOV = "D0000000000000000000000000000001", PETROVA = "D0000000000000000000000000000002",
            SIDOROV = "D0000000000000000000000000000003";

    /** The rows of the shown folder: "#unread" for a day's heading, the subject for a message. */
    private static List<String> rows(MainActivity main) {
        // Reads whatever list the current screen shows, so callers must first make sure a message
        // list is on screen.
        ListView list = (ListView) screen(main).getView().findViewById(R.id.fragment_message_list);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // A day heading becomes "#" plus its unread count. For example, ["#1", "План продаж на
            // неделю"] is one day with one unread message followed by that message.
            l.add(o instanceof MessageGroup ? "#" + ((MessageGroup) o).getUnreadCount() : ((Message) o).getSubject());
        }
        return l;
    }

    /** Waits for a folder's list to load and returns its rows. */
    private static List<String> loaded(MainActivity main) {
        // Checks the screen type, its view and the progress view together, so it also works right
        // after navigating from a detail or edit screen. Any visibility other than VISIBLE counts
        // as loaded.
        waitFor(() -> screen(main) instanceof MessageListFragment && screen(main).getView() != null
                && screen(main).getView().findViewById(R.id.fragment_message_list_progress).getVisibility() != View.VISIBLE);
        return rows(main);
    }

    private static List<String> folder(MainActivity main, int drawerItem) {
        // Drawer positions as these tests use them: 3 is the inbox ("Входящие"), 4 drafts, 5 the
        // folder holding messages scheduled for later, and 6 the folder holding sent messages.
        openDrawerItem(main, drawerItem);
        return loaded(main);
    }

    private static <T extends Fragment> T opened(MainActivity main, Class<T> type, int progress) {
        // Waits until a fragment of the given type is the screen and the given progress view is
        // not VISIBLE, then returns that screen.
        waitFor(() -> type.isInstance(screen(main)) && screen(main).getView() != null
                && screen(main).getView().findViewById(progress).getVisibility() != View.VISIBLE);
        return type.cast(screen(main));
    }

    /** Opens a new message from the inbox. */
    private static MessageEditFragment newMessage(MainActivity main) {
        // The new-message menu item is clicked from the inbox, so the inbox is opened first.
        folder(main, 3);
        shadowOf(main).clickMenuItem(R.id.menu_new_message);
        return opened(main, MessageEditFragment.class, R.id.fragment_message_edit_progress);
    }

    private static MessageDetailFragment read(MainActivity main, int row) {
        ListView list = (ListView) screen(main).getView().findViewById(R.id.fragment_message_list);
        // Row positions count day headings too, so row 1 is the first message under the first
        // heading.
        shadowOf(list).performItemClick(row);
        return opened(main, MessageDetailFragment.class, R.id.fragment_message_detail_progress);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <T extends DialogFragment> T dialog(MainActivity main, String tag) {
        // screen is called first with its result dropped, as the other helpers do before reading
        // views. The tag lookup returns null when no dialog has that tag, and the cast is
        // unchecked.
        screen(main);
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Picks recipients in the add dialog opened from the "to" row of the edit screen. */
    private static ViewGroup addRecipient(MainActivity main, String search) {
        ViewGroup whom = (ViewGroup) screen(main).getView().findViewById(R.id.fragment_message_edit_recipients);
        // The last child of the recipients row is the control that opens the add dialog, so the
        // row holds one child per recipient plus that control.
        whom.getChildAt(whom.getChildCount() - 1).performClick();
        DialogAddRecipients d = dialog(main, DialogAddRecipients.TAG);
        ((SearchView) d.getView().findViewById(R.id.dialog_add_recipients_search)).setQuery(search, true);
        ListView found = (ListView) d.getView().findViewById(R.id.dialog_add_recipients_list);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        // Only the first search result is checked, so each call adds at most one recipient.
        found.setItemChecked(0, true);
        d.getView().findViewById(R.id.btnYes).performClick();
        return whom;
    }

    @Test
    public void aNewRecipientSearchReplacesTheRunningOneAndKeepsTheDialog() {
        MainActivity main = signIn();
        newMessage(main);
        ViewGroup whom = (ViewGroup) screen(main).getView().findViewById(R.id.fragment_message_edit_recipients);
        whom.getChildAt(whom.getChildCount() - 1).performClick();
        DialogAddRecipients d = dialog(main, DialogAddRecipients.TAG);
        SearchView search = (SearchView) d.getView().findViewById(R.id.dialog_add_recipients_search);
        // The stand-in serves under its lock: the first search is still running when the second is asked.
        synchronized (server) {
            search.setQuery("Иванов", true);
            search.setQuery("Сидоров", true);
        }
        ListView found = (ListView) d.getView().findViewById(R.id.dialog_add_recipients_list);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        // The dialog must still be attached after the second search replaced the first.
        assertTrue(d.isAdded());
    }

    /** Subjects of the messages one user holds in a folder, on the server. */
    private List<String> mail(String owner, RecordType folder) {
        // Returns entries such as "План продаж на неделю:5". The status is appended only when the
        // record has one.
        List<String> l = new ArrayList<>();
        for (JsonElement e : server.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("owner").getAsString().equals(owner) && m.get("folder").getAsString().equals(folder.getCode()))
                l.add(m.get("subject").getAsString() + (m.has("status") ? ":" + m.get("status").getAsInt() : ""));
        }
        // Sorted so assertions do not depend on the order the server keeps its records in.
        Collections.sort(l);
        return l;
    }

    private JsonObject message(String owner, String subject) {
        // Returns the first record with that owner and subject, or null when there is none.
        for (JsonElement e : server.list("messages"))
            if (e.getAsJsonObject().get("owner").getAsString().equals(owner) && e.getAsJsonObject().get("subject").getAsString().equals(subject))
                return e.getAsJsonObject();
        return null;
    }

    @Test
    public void foldersListTheirMessagesByDay() {
        MainActivity main = signIn();
        // The inbox holds two days: one with one unread message, one with none.
        assertEquals(Arrays.asList("#1", "План продаж на неделю", "#0", "Ценники на чехлы"), folder(main, 3));
        assertEquals("Входящие", main.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("#0", "Заказ ноутбуков"), folder(main, 4));
        assertEquals(Collections.emptyList(), folder(main, 5));
        // An empty folder shows its empty view.
        assertEquals(View.VISIBLE, screen(main).getView().findViewById(R.id.fragment_message_list_empty).getVisibility());
        assertEquals(Arrays.asList("#0", "Отчёт по инвентаризации"), folder(main, 6));
    }

    @Test
    public void readingAMessageShowsItAndMarksItRead() {
        MainActivity main = signIn();
        folder(main, 3);
        // Row 1 is the unread plan message under the first heading.
        MessageDetailFragment d = read(main, 1);
        assertEquals("План продаж на неделю", text(d, R.id.fragment_message_detail_subject));
        assertEquals("Сидоров Пётр Алексеевич", text(d, R.id.fragment_message_detail_from));
        assertEquals("Москва, Тверская", text(d, R.id.fragment_message_detail_recipients));
        assertTrue(shadowOf((WebView) d.getView().findViewById(R.id.fragment_message_detail_body)).getLastLoadDataWithBaseURL().data.contains("<b>40 штук</b>"));
        // Opening the message marks its server record as read.
        assertTrue(message(IVANOV, "План продаж на неделю").get("read").getAsBoolean());
        ViewGroup attaches = (ViewGroup) d.getView().findViewById(R.id.fragment_message_detail_attaches);
        assertEquals(1, attaches.getChildCount());
        ((ViewGroup) attaches.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(screen(main) instanceof ViewDocumentFragment);
    }

    @Test
    public void messagesAreDeletedFromTheListAndFromTheDetail() throws Exception {
        MainActivity main = signIn();
        folder(main, 3);
        // A long press starts the action mode with the row chosen; its delete item asks first.
        ListView list = (ListView) screen(main).getView().findViewById(R.id.fragment_message_list);
        // Row 3 is "Ценники на чехлы". Checking it starts the list's choice action mode.
        list.setItemChecked(3, true);
        // The action mode is held in a private AbsListView field, so reflection is the only way
        // this test reaches its menu.
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(list)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertEquals("Удалить 1 выбранное сообщение?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        // Deleting the only message of its day removes that day's heading too, leaving two rows.
        waitFor(() -> rows(main).size() == 2);
        assertEquals(Arrays.asList("#1", "План продаж на неделю"), rows(main));
        assertEquals("Сообщения удалены", ShadowToast.getTextOfLatestToast());
        // On the server the inbox keeps only the plan message.
        assertEquals(Collections.singletonList("План продаж на неделю:5"), mail(IVANOV, RecordType.INBOX));
        read(main, 1);
        // Deleting from the detail returns to the inbox, which is then empty locally and on the
        // server.
        shadowOf(main).clickMenuItem(R.id.menu_delete);
        yes();
        waitFor(() -> "Сообщение удалено".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), loaded(main));
        assertEquals(Collections.emptyList(), mail(IVANOV, RecordType.INBOX));
    }

    @Test
    public void newMessageReachesTheRecipientsInboxAndTheSentFolder() {
        MainActivity main = signIn();
        MessageEditFragment e = newMessage(main);
        assertEquals("Иванов Иван Иванович", text(e, R.id.fragment_message_edit_from));
        // One recipient picked gives two children: the recipient and the add control.
        assertEquals(2, addRecipient(main, "Сидоров").getChildCount());
        ((EditText) e.getView().findViewById(R.id.fragment_message_edit_subject)).setText("Выкладка");
        ((EditText) e.getView().findViewById(R.id.fragment_message_edit_prefix_body)).setText("Проверьте выкладку");
        // The status dialog: "Важное" is the fourth status.
        shadowOf(main).clickMenuItem(R.id.menu_edit_status);
        DialogEditMessageStatus status = dialog(main, DialogEditMessageStatus.TAG);
        // Position 3 is the fourth status in the list.
        shadowOf((ListView) status.getView().findViewById(R.id.dialog_edit_message_status_list)).performItemClick(3);
        shadowOf(main).clickMenuItem(R.id.menu_send);
        waitFor(() -> "Сообщение отправлено".equals(ShadowToast.getTextOfLatestToast()));
        // Sidorov's inbox holds the new message beside his earlier one.
        assertEquals(Arrays.asList("Выкладка:5", "Отчёт по инвентаризации:7"), mail(SIDOROV, RecordType.INBOX));
        // The body is stored as HTML, so its parsed text must equal what was typed.
        assertEquals("Проверьте выкладку", Html.fromHtml(message(SIDOROV, "Выкладка").get("body").getAsString()).toString().trim());
        // The sender's sent folder gets the same message.
        assertEquals(Arrays.asList("Выкладка:5", "Отчёт по инвентаризации:7"), mail(IVANOV, RecordType.SENT));
        // After sending, the screen is back on the inbox, which is unchanged.
        assertEquals(Arrays.asList("#1", "План продаж на неделю", "#0", "Ценники на чехлы"), loaded(main));
    }

    @Test
    public void messageWithAShippingDateAheadWaitsInTheOutbox() {
        MainActivity main = signIn();
        MessageEditFragment e = newMessage(main);
        addRecipient(main, "Сидоров");
        ((EditText) e.getView().findViewById(R.id.fragment_message_edit_subject)).setText("Выкладка");
        ((DateTimePlate) e.getView().findViewById(R.id.fragment_message_edit_shipping_date)).setDate(new Date(System.currentTimeMillis() + 3600000));
        shadowOf(main).clickMenuItem(R.id.menu_send);
        waitFor(() -> "Сообщение отправлено".equals(ShadowToast.getTextOfLatestToast()));
        // The held message waits in folder 5 while folder 6 still shows only the earlier sent
        // message.
        assertEquals(Arrays.asList("#0", "Выкладка"), folder(main, 5));
        assertEquals(Arrays.asList("#0", "Отчёт по инвентаризации"), folder(main, 6));
        // Signed out first: a saved session is checked on the login screen, and that check can win over the form.
        main.onFragmentInteraction(FragmentAction.SIGN_OUT);
        MainActivity sidorov = signIn("sidorov", "admin");
        // Before its time, the message is not yet in Sidorov's inbox.
        assertEquals(Arrays.asList("#1", "Отчёт по инвентаризации"), folder(sidorov, 3));
        // The shipping time comes: the message reaches the inbox.
        for (JsonElement m : server.list("messages"))
            if (m.getAsJsonObject().get("subject").getAsString().equals("Выкладка")) m.getAsJsonObject().addProperty("date", System.currentTimeMillis() - 1000);
        // Once the record's date is a second in the past, Sidorov's inbox shows it under its own
        // day heading.
        assertEquals(Arrays.asList("#1", "Выкладка", "#1", "Отчёт по инвентаризации"), folder(sidorov, 3));
    }

    @Test
    public void draftIsSavedAndReplyQuotesTheMessage() {
        MainActivity main = signIn();
        MessageEditFragment e = newMessage(main);
        ((EditText) e.getView().findViewById(R.id.fragment_message_edit_subject)).setText("Заказ чехлов");
        shadowOf(main).clickMenuItem(R.id.menu_save);
        waitFor(() -> "Сообщение сохранено".equals(ShadowToast.getTextOfLatestToast()));
        // The saved draft has status 0 and sits beside the existing draft.
        assertEquals(Arrays.asList("Заказ ноутбуков:4", "Заказ чехлов:0"), mail(IVANOV, RecordType.DRAFT));
        // Saving returns to a message list, which must finish loading before row 3, "Ценники на
        // чехлы", is opened.
        loaded(main);
        read(main, 3).getView().findViewById(R.id.fragment_message_detail_reply).performClick();
        MessageEditFragment reply = opened(main, MessageEditFragment.class, R.id.fragment_message_edit_progress);
        // A reply prefixes the original subject with "Re: ".
        assertEquals("Re: Ценники на чехлы", text(reply, R.id.fragment_message_edit_subject));
        assertEquals("Ответить", main.getSupportActionBar().getTitle().toString());
        // The reply goes to the original sender, so it lands in Petrova's records.
        shadowOf(main).clickMenuItem(R.id.menu_send);
        waitFor(() -> "Сообщение отправлено".equals(ShadowToast.getTextOfLatestToast()));
        String body = message(PETROVA, "Re: Ценники на чехлы").get("body").getAsString();
        // The reply body quotes the original text inside an element with the "quote" class.
        assertTrue(body, body.contains("class=\"quote\"") && body.contains("Обновите ценники на чехлы до пятницы."));
    }

    @Test
    public void newMessagesArePostedUntilTheInboxShowsThem() throws Exception {
        MainActivity main = signIn();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        // Creates and starts the service directly, which begins its polling.
        Robolectric.buildService(NotepadService.class).create().startCommand(0, 1);
        try {
            // Exactly one notification is expected, for the one unread inbox message.
            waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        } finally {
            // The poll timer is the process's: stop it so that it does not poll in later tests.
            Field timer = NotepadService.class.getDeclaredField("_timer");
            // The timer is a static field, which outlives the test, so it is cancelled in finally
            // even when the wait fails.
            timer.setAccessible(true);
            ((Timer) timer.get(null)).cancel();
        }
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's title is the sender's name and its text the subject.
        assertEquals("Сидоров Пётр Алексеевич", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("План продаж на неделю", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        folder(main, 3);
        // Showing the inbox removes the notification.
        waitFor(() -> shadowOf(nm).getAllNotifications().isEmpty());
        // The polled message is also stored in the local database under its id.
        waitFor(() -> TableMessages.hasMessage(new DatabaseHelper(main), "5E000000000000000000000000000001"));
    }

    @Test
    public void sendingNeedsRecipientsAndSendingADraftDropsIt() {
        MainActivity main = signIn();
        folder(main, 4);
        // Row 1 of the drafts folder is the existing draft "Заказ ноутбуков".
        shadowOf((ListView) screen(main).getView().findViewById(R.id.fragment_message_list)).performItemClick(1);
        MessageEditFragment e = opened(main, MessageEditFragment.class, R.id.fragment_message_edit_progress);
        assertEquals("Черновик", main.getSupportActionBar().getTitle().toString());
        ViewGroup whom = (ViewGroup) e.getView().findViewById(R.id.fragment_message_edit_recipients);
        // The draft has one recipient, its branch, plus the add control.
        assertEquals(2, whom.getChildCount());
        // The draft's branch removed, the message has no one to go to: sending only warns.
        ((ViewGroup) whom.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the recipient opens a popup whose delete item removes it, leaving only the add
        // control.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertEquals(1, whom.getChildCount());
        shadowOf(main).clickMenuItem(R.id.menu_send);
        // With no recipients, sending only shows a warning and the draft stays on the server.
        assertEquals("Укажите получателей", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Collections.singletonList("Заказ ноутбуков:4"), mail(IVANOV, RecordType.DRAFT));
        // The same recipient picked twice is listed once.
        addRecipient(main, "Сидоров");
        // Picking the same recipient again still leaves one recipient plus the add control.
        assertEquals(2, addRecipient(main, "Сидоров").getChildCount());
        shadowOf(main).clickMenuItem(R.id.menu_send);
        waitFor(() -> "Сообщение отправлено".equals(ShadowToast.getTextOfLatestToast()));
        // Once sent, the draft is gone from the drafts folder and reaches Sidorov's inbox.
        assertEquals(Collections.emptyList(), mail(IVANOV, RecordType.DRAFT));
        assertEquals(Arrays.asList("Заказ ноутбуков:4", "Отчёт по инвентаризации:7"), mail(SIDOROV, RecordType.INBOX));
    }
}
