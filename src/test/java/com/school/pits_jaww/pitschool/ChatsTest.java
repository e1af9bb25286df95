/*
 * Exercises the chat list fragment inside PitsTrackMain and ChatMessagesActivity against the test
 * server. openChats logs in and waits for the list adapter. openChat taps a row and builds the
 * activity from the intent that tap fired. message renders a row of the message list straight from
 * its adapter. The tests cover how group and teacher chats differ and how sent messages go from
 * pending to sent or failed. They also cover read-only groups with a reply route to their admin,
 * and which reloads follow back navigation and local broadcasts.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Chats_Packege.ChatMessage;
import com.school.pits_jaww.pitschool.Chats_Packege.ChatMessagesActivity;
import com.school.pits_jaww.pitschool.Chats_Packege.ChatsFragment;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.SimpleTimeZone;

/** Chats and their messages. */
public class ChatsTest extends AppTest {

    /**
     * The chat list of the last PitsTrackMain opened; openChat taps its rows.
     */
    private ListView chats;
    /**
     * Controller of the chat openChat built, kept so a test can drive it through pause, stop and
     * destroy.
     */
    private ActivityController<ChatMessagesActivity> opened;

    private void openChats(String user, String pass) {
        loggedIn(user, pass);
        PitsTrackMain home = start(PitsTrackMain.class, new Intent());
        chats = home.getSupportFragmentManager().findFragmentById(R.id.fragmaent).getView().findViewById(R.id.myChatsListView);
        // The adapter is set once the chat list has loaded, so its presence marks the load as
        // done.
        await(() -> chats.getAdapter() != null);
    }

    private ChatMessagesActivity openChat(int row) {
        while (next() != null) ;
        chats.performItemClick(chats.getChildAt(row), row, row);
        // setup runs create, start and resume, so the activity starts loading its messages.
        opened = Robolectric.buildActivity(ChatMessagesActivity.class, next()).setup();
        ChatMessagesActivity chat = opened.get();
        ListView messages = chat.findViewById(R.id.list_msg);
        await(() -> messages.getAdapter().getCount() > 0);
        return chat;
    }

    /**
     * Renders a fresh row with no convertView, so each call reflects the adapter's current data
     * rather than a recycled view.
     */
    private static View message(ChatMessagesActivity chat, int i) {
        ListView list = chat.findViewById(R.id.list_msg);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void chatListTellsGroupsApartAndAChatShowsBothSides() {
        openChats(USER, PASS);
        // This account has two chats: a teacher's first, then a group.
        assertEquals(2, chats.getAdapter().getCount());
        View teacher = chats.getAdapter().getView(0, null, chats), group = chats.getAdapter().getView(1, null, chats);
        assertEquals("Mr. Samir (Math)", ((TextView) teacher.findViewById(R.id.sideBTV)).getText().toString());
        assertEquals("Grade 4 parents", ((TextView) group.findViewById(R.id.sideBTV)).getText().toString());
        // Groups are told apart by card colour, so the two backgrounds must differ.
        assertTrue(((CardView) group.findViewById(R.id.cardview)).getCardBackgroundColor().getDefaultColor()
                != ((CardView) teacher.findViewById(R.id.cardview)).getCardBackgroundColor().getDefaultColor());

        ChatMessagesActivity chat = openChat(0);
        assertEquals("Mr. Samir (Math)", chat.getSupportActionBar().getTitle());
        View fromTeacher = message(chat, 0), mine = message(chat, 1), image = message(chat, 2);
        assertEquals("Mr. Samir", ((TextView) fromTeacher.findViewById(R.id.user)).getText().toString());
        // The parent's own message, the second row, shows the lastseen view.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.lastseen).getVisibility());
        // a message's time of day is on a 24-hour clock: sent at 15:00, it shows 15:00
        long sent = Long.parseLong(((ChatMessage) ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getItem(0)).getSendTime()) * 1000;
        // The offset is 15 h minus the send time's UTC time of day, so local time is exactly
        // 15:00. For example, a message sent at 10:00 UTC gives +5 h. A 12-hour clock would show
        // 03:00:00 instead.
        inZone(new SimpleTimeZone((int) (15 * 3600000L - sent % 86400000L), "afternoon"),
                () -> assertTrue(((TextView) message(chat, 0).findViewById(R.id.time)).getText().toString().endsWith(" 15:00:00")));
        assertEquals(View.GONE, mine.findViewById(R.id.pbHeaderProgress).getVisibility());
        // the image is loaded by Picasso and opens large on a tap
        ImageView picture = image.findViewById(R.id.msg);
        // Picasso loads off the main thread; the drawable appears once await has let it deliver.
        await(() -> picture.getDrawable() != null);
        picture.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_dialog));
    }

    @Test
    public void anImageNotYetLoadedIsNotSaved() {
        openChats(USER, PASS);
        ImageView picture = message(openChat(0), 2).findViewById(R.id.msg);
        // not in Picasso's memory: the large image loads after the tap
        Picasso.with(app()).invalidate("https://schoolapp.example/school/teacher_mobile/uploads/homework.jpg");
        picture.performClick();
        // click idles the main looper so the dialog's button handler runs before the toast is
        // read.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(app().getString(R.string.str5), toast());
    }

    @Test
    public void aSentMessageShowsAtOnceThenAsSent() {
        openChats(USER, PASS);
        ChatMessagesActivity chat = openChat(0);
        ((EditText) chat.findViewById(R.id.chatbox)).setText("See you tomorrow");
        chat.findViewById(R.id.button_send).performClick();
        ListView list = chat.findViewById(R.id.list_msg);
        // Index of the message just appended. It shows before the server answers, with its
        // progress bar visible.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("See you tomorrow", ((TextView) message(chat, last).findViewById(R.id.msg)).getText().toString());
        assertEquals(View.VISIBLE, message(chat, last).findViewById(R.id.pbHeaderProgress).getVisibility());
        // The progress bar hides once the server accepts the message, and the error text stays
        // hidden.
        await(() -> message(chat, last).findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);
        assertEquals(View.GONE, message(chat, last).findViewById(R.id.txt_error).getVisibility());
        // The messages table dump must contain the text, so it was stored.
        assertTrue(server.dump("messages").contains("See you tomorrow"));
    }

    @Test
    public void aRefusedMessageShowsAsFailed() {
        openChats("sara.k", "sk2024");
        // Opened straight from an intent for the second account. A send in this chat is expected
        // to be refused, so the new message's error text must appear.
        ChatMessagesActivity chat = start(ChatMessagesActivity.class, new Intent().putExtra("isGroup", false)
                .putExtra("teacherId", "t7").putExtra("teacherName", "Mr. Samir").putExtra("chatId", "501").putExtra("materialId", "31"));
        await(() -> ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getCount() > 0);
        ((EditText) chat.findViewById(R.id.chatbox)).setText("Hello");
        chat.findViewById(R.id.button_send).performClick();
        ListView list = chat.findViewById(R.id.list_msg);
        await(() -> message(chat, list.getAdapter().getCount() - 1).findViewById(R.id.txt_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aGroupIsReadOnlyAndItsMenuOpensAPrivateChatWithTheAdmin() {
        openChats(USER, PASS);
        ChatMessagesActivity group = openChat(1);
        // A group chat hides the whole send layout, so a parent cannot write there.
        assertEquals(View.GONE, group.findViewById(R.id.layout_send).getVisibility());
        assertEquals("The school trip is on Thursday", ((TextView) message(group, 0).findViewById(R.id.msg)).getText().toString());
        RoboMenu menu = new RoboMenu(group);
        // The activity's own onCreateOptionsMenu fills the RoboMenu, so the reply item exists
        // before it is selected.
        group.onCreateOptionsMenu(menu);
        group.onOptionsItemSelected(menu.findItem(R.id.replyMenuItem));
        Intent admin = next();
        // getBooleanExtra defaults to true here, so a missing extra would fail the check; the
        // admin chat must carry false explicitly.
        assertEquals(false, admin.getBooleanExtra("isGroup", true));
        assertEquals("Admin of Grade 4 parents", admin.getStringExtra("teacherName"));

        ChatMessagesActivity privateChat = start(ChatMessagesActivity.class, admin);
        // the (still empty) private chat has loaded before the parent writes
        await(() -> privateChat.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        ((EditText) privateChat.findViewById(R.id.chatbox)).setText("Is the trip paid?");
        privateChat.findViewById(R.id.button_send).performClick();
        // The first row of the empty chat is the message just sent; its progress bar hides once
        // the server stores it.
        await(() -> message(privateChat, 0).findViewById(R.id.pbHeaderProgress).getVisibility() == View.GONE);
        // The stored chat must name admin as side B, so a private chat with the admin was created.
        assertTrue(server.dump("chats").contains("\"sideBId\":\"admin\""));
    }

    @Test
    public void backReloadsTheListAndABroadcastReloadsOpenChats() {
        openChats(USER, PASS);
        ChatMessagesActivity chat = openChat(0);
        int messages = count("getMessages.php");
        // A local broadcast whose action is the package name is what open chats reload on.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(app().getPackageName()));
        await(() -> count("getMessages.php") > messages);

        int lists = count("getAllChats_parent.php");
        // The home item finishes the chat, and the list reloads with a new getAllChats_parent
        // request.
        chat.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(chat.isFinishing());
        await(() -> count("getAllChats_parent.php") > lists);

        // once closed, the chat no longer reloads; the list still does
        opened.pause().stop().destroy();
        // Counted after destroy: a further broadcast must reload the list but add no getMessages
        // request.
        int closed = count("getMessages.php"), listed = count("getAllChats_parent.php");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(app().getPackageName()));
        await(() -> count("getAllChats_parent.php") > listed);
        // Allows 300 ms more for any late message request before the count is compared.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(closed, count("getMessages.php"));

        // With no active network, forcing a chat list reload shows the str8 toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChatsFragment.getinstance().get_chats(true);
        assertEquals(app().getString(R.string.str8), toast());
    }
}
