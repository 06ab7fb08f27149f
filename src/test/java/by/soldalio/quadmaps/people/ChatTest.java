/*
 * Robolectric tests drive MainActivity's chat list and conversation screens against the running
 * test server. Each test signs in a new user, seeds partners and messages through the server,
 * starts the activity, then taps, swipes and types, checking both the visible text and what the
 * server stores. mMe and mBoris carry the phone numbers from the setup helpers into later steps.
 * Tests that stop the server restart it on the same port in a finally block, so later steps and
 * later tests can still reach it.
 */
package by.soldalio.quadmaps.people;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.fragments.DialogChatFragment;
import by.soldalio.quadmaps.fragments.DialogChatListFragment;
import by.soldalio.quadmaps.fragments.PlaceMapFragment;
import by.soldalio.quadmaps.fragments.SelectesPlaceMapFragment;
import by.soldalio.quadmaps.fragments.UserFragment;
import by.soldalio.quadmaps.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two users made on the server exchange messages through the chat screens. */
public class ChatTest extends SignedInTest {

    /**
     * Phone of the signed-in user, set by startWithMessageFromBoris or startWithChatsFrom; later
     * server messages are sent to it.
     */
    private String mMe;
    /**
     * Partner's phone, set only by startWithMessageFromBoris; later tests use it to send more
     * messages or to look up Boris's id.
     */
    private String mBoris;

    /**
     * Sign-in, partner creation and the message all happen before the activity starts, so the
     * message is already on the server when the activity first loads.
     */
    private MainActivity startWithMessageFromBoris(String text) throws Exception {
        mMe = phone();
        signIn(mMe, "secret1", "Anna");
        mBoris = phone();
        server.addCustomer(mBoris, "pw", "Boris", "Rider");
        server.sendMessage(mBoris, mMe, text);
        return startMain(null);
    }

    /**
     * Taps the message icon in the activity's view, then waits until the chat list is the top
     * back-stack fragment with its view built.
     */
    private DialogChatListFragment openChatList(MainActivity activity) {
        activity.findViewById(R.id.imgMessage).performClick();
        return waitTop(activity, DialogChatListFragment.class);
    }

    /**
     * Takes the newest message the server holds; an empty list would make get(-1) throw.
     */
    private static JsonObject lastMessage() {
        List<JsonObject> all = server.messages();
        return all.get(all.size() - 1);
    }

    /** Types and sends text; the field empties when the server took it, then the row shows it. */
    private static void send(DialogChatFragment chat, String text) {
        EditText field = chat.getView().findViewById(R.id.edtTextMessage);
        field.setText(text);
        chat.getView().findViewById(R.id.imgSend).performClick();
        // The field is cleared only after the send succeeds, so this waits for the server's answer
        // before looking for the row.
        waitFor(() -> field.getText().length() == 0);
        waitText(chat, text);
    }

    /**
     * getChildAt counts visible child views, not adapter positions, so index 0 is the first row on
     * screen. The drag runs horizontally through the row's middle; for a row with top 0 and height
     * 120, y is 60.
     */
    private static void swipeRow(ListView list, int index) {
        View row = list.getChildAt(index);
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, 10, y, list.getWidth() - 10, y);
    }

    @Test
    public void chatListShowsCachedChatsAndDeletesBySwipeWithUndo() throws Exception {
        MainActivity first = startWithMessageFromBoris("Hello Anna");
        DialogChatListFragment chats = openChatList(first);
        waitText(chats, "Hello Anna");
        // Closes the help popup that opens over the chat list; the next assertion checks that the
        // help flag is set afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.imgClose).performClick();
        assertTrue(Settings.getInstance().isHelpChat());

        // With the server down, a fresh activity can fill the list only from data kept on the
        // device, so these checks prove that the chats are cached.
        int port = server.getPort();
        server.stop();
        try {
            chats = openChatList(startMain(null));
            assertTrue(texts(chats).contains("Boris Rider"));
            assertTrue(texts(chats).contains("Hello Anna"));
        } finally {
            // Restarting on the same port keeps the app's server address valid for the swipe
            // deletes that follow.
            server.start(port);
        }

        ListView list = chats.getView().findViewById(R.id.lvChatDialog);
        // A swipe only hides the row behind its Undo button; nothing is deleted yet, as the server
        // count of 1 below shows.
        swipeRow(list, 0);
        View undo = list.getChildAt(0).findViewById(R.id.btnCancel);
        assertTrue(undo.isShown());
        undo.performClick();
        settle(1000);
        assertFalse(list.getChildAt(0).findViewById(R.id.btnCancel).isShown());
        assertEquals(1, chatsOnServer());
        // The second swipe is confirmed with Delete, so the row leaves the adapter and the chat
        // leaves the server.
        swipeRow(list, 0);
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        settle(1000); // the row's dismiss animations run on the looper clock; the delete starts when they end
        waitFor(() -> list.getAdapter().getCount() == 0);
        waitFor(() -> chatsOnServer() == 0);
    }

    /** Anna gets a message from each of these partners, the last one newest. */
    private MainActivity startWithChatsFrom(String... names) throws Exception {
        mMe = phone();
        signIn(mMe, "secret1", "Anna");
        // Each partner gets a new phone and the surname Rider; messages are sent in argument
        // order, so the last name's chat is the newest.
        for (String name : names) {
            String partner = phone();
            server.addCustomer(partner, "pw", name, "Rider");
            server.sendMessage(partner, mMe, "Hi from " + name);
        }
        return startMain(null);
    }

    /**
     * Throws ClassCastException if the list's item is not a ChatMessagesBundle.
     */
    private static String partnerAt(ListView list, int position) {
        return ((ChatMessagesBundle) list.getItemAtPosition(position)).getChatPartner().getName();
    }

    @Test
    public void aSecondSwipeCommitsTheEarlierChatAndAnOfflineDeleteShowsTheStoredChats() throws Exception {
        // Partners Boris, Carl and Dan, so row 0 is Dan's newest chat and row 2 is Boris's.
        ListView list = openChatList(startWithChatsFrom("Boris", "Carl", "Dan")).getView().findViewById(R.id.lvChatDialog);
        waitFor(() -> list.getCount() == 3);
        swipeRow(list, 0);
        swipeRow(list, 1); // Dan's row is committed, Carl's waits for undo
        // Dan's committed delete reaches the server and leaves two chats there.
        waitFor(() -> chatsOnServer() == 2);
        int port = server.getPort();
        server.stop();
        try {
            swipeRow(list, 1); // Carl's row is committed, here only on the screen
            settle(1000);
            waitFor(() -> list.getAdapter().getCount() == 1);
            // Only Boris's row remains once Carl's delete is committed locally.
            assertEquals("Boris", partnerAt(list, 0));

            // Clearing the active network makes the app see no connection for the delete that
            // follows.
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
            settle(100);
            // After the offline delete the list shows two rows, the chats still kept on the
            // device, instead of removing Boris's row.
            assertEquals(2, list.getCount());
        } finally {
            server.start(port);
        }
    }

    @Test
    public void backOnTheChatListAfterTwoPagesKeepsThemAndShowsTheNewChat() throws Exception {
        // 21 partners, one more than the 20 rows the first page shows.
        String[] names = new String[21];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Rider" + i;
        }
        MainActivity activity = startWithChatsFrom(names);
        DialogChatListFragment chats = openChatList(activity);
        ListView list = chats.getView().findViewById(R.id.lvChatDialog);
        waitFor(() -> list.getCount() == 20);
        // Each attempt drags a finger up the whole list; the drag is repeated until the second
        // page adds the 21st chat.
        waitFor(() -> {
            drag(list, 50, list.getHeight() - 10, 50, 10);
            return list.getCount() == 21;
        });
        // Opening a chat and coming back must keep both loaded pages; meanwhile a new partner
        // writes.
        shadowOf(list).performItemClick(0);
        waitTop(activity, DialogChatFragment.class);
        String newcomer = phone();
        server.addCustomer(newcomer, "pw", "Newcomer", "Rider");
        server.sendMessage(newcomer, mMe, "Just joined");
        activity.onBackPressed();
        // The newcomer's chat is newest, so it appears at position 0, and the count grows from 21
        // to 22.
        waitFor(() -> partnerAt(list, 0).equals("Newcomer"));
        assertEquals(22, list.getCount());
    }

    /**
     * Reads the chat list the way the app does, with the app's stored token. Only the first page
     * of up to 20 chats is counted. Checked exceptions are wrapped in AssertionError so the method
     * can be used inside waitFor lambdas.
     */
    private static int chatsOnServer() {
        try {
            return call("GET", "/messages/chatlist?page=0&pageSize=20", Settings.getInstance().getSecurityToken(), null)
                    .getAsJsonArray().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void unreadBadgeCountsNewMessagesUntilTheyAreRead() throws Exception {
        MainActivity activity = startWithMessageFromBoris("Are you riding today?");
        TextView badge = activity.findViewById(R.id.txtCountMessage);
        // One unread message from Boris shows the badge with the text 1.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        badge.performClick();
        DialogChatListFragment chats = waitTop(activity, DialogChatListFragment.class);
        waitText(chats, "Are you riding today?");
        ListView list = chats.getView().findViewById(R.id.lvChatDialog);
        shadowOf(list).performItemClick(0);
        waitText(waitTop(activity, DialogChatFragment.class), "Are you riding today?");
        // The badge hides once the conversation has shown the message, meaning it was marked read.
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void conversationLoadsMarksReadSendsTextAndLocation() throws Exception {
        MainActivity activity = startWithMessageFromBoris("Where are you?");
        DialogChatListFragment chats = openChatList(activity);
        waitText(chats, "Where are you?");
        shadowOf((ListView) chats.getView().findViewById(R.id.lvChatDialog)).performItemClick(0);
        DialogChatFragment chat = waitTop(activity, DialogChatFragment.class);
        waitText(chat, "Where are you?");
        // Opening the conversation marks Boris's message read on the server.
        waitFor(() -> lastMessage().get("read").getAsBoolean());

        send(chat, "At the lake");
        assertEquals("At the lake", lastMessage().get("message").getAsString());

        // The add-place checkbox opens the place picker; confirming returns to the chat with the
        // box checked, so the next send carries a geo sticker.
        chat.getView().findViewById(R.id.chbAdd).performClick();
        SelectesPlaceMapFragment picker = waitTop(activity, SelectesPlaceMapFragment.class);
        picker.getView().findViewById(R.id.okButton).performClick();
        waitFor(() -> top(activity) == chat);
        assertTrue(((CheckBox) chat.getView().findViewById(R.id.chbAdd)).isChecked());
        send(chat, "Meet here");
        assertTrue(lastMessage().get("geoSticker").isJsonObject());

        ListView list = chat.getView().findViewById(R.id.lvChatDialog);
        // The last adapter position is the sticker message just sent; tapping it opens the place
        // on a map.
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        waitTop(activity, PlaceMapFragment.class);
        activity.onBackPressed();
        waitFor(() -> top(activity) == chat);
        // Position 0 is Boris's first message; tapping it opens his profile.
        shadowOf(list).performItemClick(0);
        waitText(waitTop(activity, UserFragment.class), "Boris Rider");
    }

    /** A short finger stroke up the list, its moves given no looper time in between. */
    private static void stroke(ListView list) {
        // Every event uses the same timestamp t and the finger moves 100 px from y=200 to y=100.
        // In this test the stroke is what starts loading the older page.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void olderMessagesLoadingWhenASendEndsStayAboveTheNewerOnes() throws Exception {
        // Boris sends Message 0 to Message 24, 25 in all, so the conversation needs two pages.
        MainActivity activity = startWithMessageFromBoris("Message 0");
        for (int i = 1; i < 25; i++) {
            server.sendMessage(mBoris, mMe, "Message " + i);
        }
        DialogChatListFragment chats = openChatList(activity);
        waitText(chats, "Message 24");
        shadowOf((ListView) chats.getView().findViewById(R.id.lvChatDialog)).performItemClick(0);
        DialogChatFragment chat = waitTop(activity, DialogChatFragment.class);
        ListView list = chat.getView().findViewById(R.id.lvChatDialog);
        waitFor(() -> list.getCount() == 20); // the latest page, shown from its top
        settle(100);
        EditText field = chat.getView().findViewById(R.id.edtTextMessage);
        field.setText("Back soon");
        chat.getView().findViewById(R.id.imgSend).performClick();
        // Polls for up to 500 × 10 ms, 5 s in all, until the server holds 26 messages: Boris's 25
        // plus the one just sent.
        for (int i = 0; i < 500 && server.messages().size() < 26; i++) {
            Thread.sleep(10); // the server takes the message; its answer waits on the main looper
        }
        synchronized (server) { // the older page waits at the server until the send's answer is shown
            stroke(list);
            waitFor(() -> field.getText().length() == 0);
        }
        // The older messages must end above the newer ones, so Message 24, the newest received, is
        // at position 24.
        waitFor(() -> list.getCount() == 25);
        assertEquals("Message 24", ((CustomerMessage) list.getItemAtPosition(24)).getMessage());
    }

    @Test
    public void partnerIsBlockedAndUnblockedFromTheConversation() throws Exception {
        MainActivity activity = startWithMessageFromBoris("Hi");
        Bundle args = new Bundle();
        // The profile is opened with Boris's server id under the userId key, then its message icon
        // opens the conversation.
        args.putString("userId", server.customer(mBoris).get("id").getAsString());
        activity.openFragment(UserFragment.class, true, args);
        UserFragment profile = waitTop(activity, UserFragment.class);
        waitText(profile, "Boris Rider");
        profile.getView().findViewById(R.id.imgMessage).performClick();
        DialogChatFragment chat = waitTop(activity, DialogChatFragment.class);
        String path = "/customer/" + args.getString("userId");
        String token = Settings.getInstance().getSecurityToken();

        chat.getView().findViewById(R.id.imgBlock).performClick();
        // Blocking asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // When blocked, the unblock button shows and the message list hides, and the server
        // reports blocked as true.
        waitFor(() -> chat.getView().findViewById(R.id.imgUnBlock).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.lvChatDialog).getVisibility());
        assertTrue(call("GET", path, token, null).getAsJsonObject().get("blocked").getAsBoolean());

        // Unblocking also goes through the confirmation dialog; the list shows again and the
        // server flag turns false.
        chat.getView().findViewById(R.id.imgUnBlock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> chat.getView().findViewById(R.id.lvChatDialog).getVisibility() == View.VISIBLE);
        assertFalse(call("GET", path, token, null).getAsJsonObject().get("blocked").getAsBoolean());
    }

    @Test
    public void emptyTextIsRefusedAndAChatWhoseLoadFailedLoadsAgain() throws Exception {
        MainActivity activity = startWithMessageFromBoris("Still there?");
        DialogChatListFragment chats = openChatList(activity);
        waitText(chats, "Still there?");
        int port = server.getPort();
        // With the server down, opening the chat fails its load; the wait ends when the refresh
        // indicator stops.
        server.stop();
        DialogChatFragment chat;
        try {
            shadowOf((ListView) chats.getView().findViewById(R.id.lvChatDialog)).performItemClick(0);
            chat = waitTop(activity, DialogChatFragment.class);
            SwipeRefreshLayout swipe = chat.getView().findViewById(R.id.swipe_container);
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            server.start(port);
        }
        // An empty field must only show the error toast and send nothing, so the server's message
        // count stays the same.
        int sent = server.messages().size();
        chat.getView().findViewById(R.id.imgSend).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_text_empty),
                ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.messages().size());

        // After a successful send the chat loads again, so the earlier message that failed to load
        // now appears.
        send(chat, "Back online");
        waitText(chat, "Still there?");
    }
}
