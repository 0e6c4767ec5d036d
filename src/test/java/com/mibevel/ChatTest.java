/*
 * Drives the Chat screen under Robolectric against Fixture's server, seeding nodes under
 * messages/<owner>/<partner>/<key> and reading them back. Each test opens a chat as Ann or Bob and
 * uses await until the asynchronous database answers reach the main looper. It then checks rows,
 * ticks, status text, pushes and started intents. Each side of a conversation is stored as its own
 * copy, so the tests seed or read each owner's copy explicitly.
 */
package com.mibevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends Fixture {
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationShowsRowsMarksReceivedReadAndTurnsTheTickGreen() throws Exception {
        // Ann's copy holds a received text, her own sent text and a received image, and only k2 is
        // also in Bob's copy, where its read state is tracked.
        server.set("messages/" + ANN + "/" + BOB + "/k1", message("Bob", "1", "hello Ann", "1700000000"));
        server.set("messages/" + ANN + "/" + BOB + "/k2", message("Ann", "1", "hi Bob", "1700000060"));
        server.set("messages/" + ANN + "/" + BOB + "/k3", message("Bob", "2", "http://localhost/storage/a.png", "1700000120"));
        server.set("messages/" + BOB + "/" + ANN + "/k2", message("Ann", "1", "hi Bob", "1700000060"));
        Chat chat = openChat(ANN, "Ann", BOB, "Bob");
        // Positions 0..2 are expected to follow the keys k1, k2, k3, and row waits until all three
        // are loaded.
        View received = row(chat, 3, 0), sent = row(chat, 3, 1), image = row(chat, 3, 2);
        assertEquals("Bob", text(chat.getWindow().getDecorView(), R.id.tv_username));
        assertTrue(text(received, R.id.textview_message).startsWith("hello Ann"));
        // The time is stored in seconds and shown as hh:mm a, so the expected text formats the
        // same value times 1000.
        assertEquals(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(1700000000000L)), text(received, R.id.textview_time));
        // Received rows have no tick view, and only sent rows carry user_reply_status.
        assertNull(received.findViewById(R.id.user_reply_status));
        assertTrue(text(sent, R.id.textview_message).startsWith("hi Bob"));
        ImageView tick = sent.findViewById(R.id.user_reply_status);
        // An unread sent message starts with the grey tick drawable.
        assertEquals(R.drawable.graeytik, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertTrue(image.findViewById(R.id.img_message) instanceof ImageView);
        // Ann opening the chat writes readstatus 1 for Bob's message k1 into Bob's copy under
        // messages/BOB/ANN, which is the sender's side.
        await(() -> "1".equals(server.get("messages/" + BOB + "/" + ANN + "/k1/readstatus")));

        // Bob opens the chat and reads Ann's message: her tick turns green.
        openChat(BOB, "Bob", ANN, "Ann");
        // The same tick view is checked, so the row must update in place once Bob's chat writes
        // readstatus 1 into Ann's copy of k2.
        await(() -> shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.greentik);
        assertEquals("1", server.get("messages/" + ANN + "/" + BOB + "/k2/readstatus"));
    }

    @Test
    public void aRecycledSentRowTurnsGreenOnlyForItsNewMessage() throws Exception {
        server.set("messages/" + ANN + "/" + BOB + "/k1", message("Ann", "1", "one", "1700000000"));
        server.set("messages/" + ANN + "/" + BOB + "/k2", message("Ann", "1", "two", "1700000060"));
        Chat chat = openChat(ANN, "Ann", BOB, "Bob");
        ListView list = chat.findViewById(R.id.chat_list_view);
        View first = row(chat, 2, 0), second = row(chat, 2, 1);
        // Swapping the two inflated rows between positions mimics ListView recycling, so first now
        // shows k2 and second shows k1.
        list.getAdapter().getView(1, first, list);
        list.getAdapter().getView(0, second, list);
        // Only k1 is marked read, so the row now showing k1 must turn green while the row reused
        // for k2 stays grey.
        server.set("messages/" + ANN + "/" + BOB + "/k1/readstatus", "1");
        ImageView nowFirst = second.findViewById(R.id.user_reply_status), nowSecond = first.findViewById(R.id.user_reply_status);
        await(() -> shadowOf(nowFirst.getDrawable()).getCreatedFromResId() == R.drawable.greentik);
        assertEquals(R.drawable.graeytik, shadowOf(nowSecond.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLeftChatStopsListening() throws Exception {
        signIn(ANN, "Ann");
        // Built without openChat, so no username extra or chtmobile is set, and its status text
        // and visibility are captured before it is destroyed.
        ActivityController<Chat> left = Robolectric.buildActivity(Chat.class, new Intent(app, Chat.class).putExtra("mobile", BOB)).setup();
        TextView leftStatus = left.get().findViewById(R.id.tv_status);
        String text = leftStatus.getText().toString();
        int visibility = leftStatus.getVisibility();
        // After destroy, the message, typing and online writes below must reach only the second
        // chat.
        left.pause().stop().destroy();
        server.set("messages/" + ANN + "/" + BOB + "/k1", message("Bob", "1", "hello Ann", "1700000000"));
        server.set("typings/" + BOB + "/" + ANN + "/typing", "1");
        server.set("status/" + BOB + "/status", 1);
        Chat again = openChat(ANN, "Ann", BOB, "Bob");
        // The second chat proves the writes were delivered, so the left chat's empty list and
        // unchanged status show that its listeners were removed.
        row(again, 1, 0);
        await(() -> again.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) left.get().findViewById(R.id.chat_list_view)).getAdapter().getCount());
        assertEquals(text, leftStatus.getText().toString());
        assertEquals(visibility, leftStatus.getVisibility());
    }

    @Test
    public void sendingATextStoresItOnBothSidesAndPushesIt() throws Exception {
        // recieverids selects the push target, which is checked below as server.pushes(BOB).
        SPUser.setValue(app, "recieverids", BOB);
        Chat chat = openChat(ANN, "Ann", BOB, "Bob");
        EditText field = chat.findViewById(R.id.messageArea);
        // A click while the field is empty must store nothing, which the single entry in mine
        // confirms.
        chat.findViewById(R.id.sendButton).performClick();
        field.setText("hi Bob");
        chat.findViewById(R.id.sendButton).performClick();
        assertEquals("", field.getText().toString());
        // Recent entries are written on both sides, and waiting for Bob's means the message writes
        // have landed.
        await(() -> server.get("recent/" + BOB + "/" + ANN + "/message") != null);
        Map<?, ?> mine = (Map<?, ?>) server.get("messages/" + ANN + "/" + BOB);
        assertEquals(1, mine.size());
        Map<?, ?> message = (Map<?, ?>) mine.values().iterator().next();
        assertEquals("hi Bob", message.get("message"));
        assertEquals("1", message.get("type"));
        assertEquals("0", message.get("readstatus"));
        assertEquals("Ann", message.get("fullname"));
        assertEquals(ANN, message.get("mobiles"));
        // Bob's copy equals Ann's, key included, so one generated key serves both writes.
        assertEquals(mine, server.get("messages/" + BOB + "/" + ANN));
        assertEquals("hi Bob", server.get("recent/" + ANN + "/" + BOB + "/message"));
        assertEquals("hi Bob", server.get("recent/" + BOB + "/" + ANN + "/message"));

        await(() -> server.pushes(BOB).size() == 1);
        Map<String, Object> push = server.pushes(BOB).get(0);
        assertEquals("hi Bob", push.get("message"));
        assertEquals("Ann", push.get("title"));
        assertEquals("Ann", push.get("username"));
        assertEquals(ANN, push.get("mobile"));
        assertEquals(ANN, push.get("deviceid"));
        // The push timestamp is the same string that was stored as the message time.
        assertEquals(message.get("time"), push.get("timestamp"));
    }

    @Test
    public void typingAndThePartnersStatusShow() throws Exception {
        Chat chat = openChat(ANN, "Ann", BOB, "Bob");
        ((EditText) chat.findViewById(R.id.messageArea)).setText("h");
        // One character sets Ann's typing flag for Bob to "1", and it falls back to "0" later
        // without further input.
        await(() -> "1".equals(server.get("typings/" + ANN + "/" + BOB + "/typing")));
        await(() -> "0".equals(server.get("typings/" + ANN + "/" + BOB + "/typing")));

        TextView status = chat.findViewById(R.id.tv_status);
        // Online shows as a visible "online", typing overrides that text, and status 0 hides the
        // view entirely.
        server.set("status/" + BOB + "/status", 1);
        await(() -> status.getVisibility() == View.VISIBLE && status.getText().toString().equals("online"));
        server.set("typings/" + BOB + "/" + ANN + "/typing", "1");
        await(() -> status.getText().toString().equals("typing..."));
        server.set("typings/" + BOB + "/" + ANN + "/typing", "0");
        await(() -> status.getText().toString().equals("online"));
        server.set("status/" + BOB + "/status", 0);
        await(() -> status.getVisibility() == View.GONE);
    }

    @Test
    public void menuOpensTheProfileAndDeletesTheConversation() throws Exception {
        server.set("messages/" + ANN + "/" + BOB + "/k1", message("Bob", "1", "hello Ann", "1700000000"));
        Chat chat = openChat(ANN, "Ann", BOB, "Bob");
        // img_otpion opens a popup menu, and the test takes the menu's listener from the shadow
        // and calls it directly.
        chat.findViewById(R.id.img_otpion).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.profile));
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(BOB, profile.getStringExtra("mobile"));
        assertEquals("Bob", profile.getStringExtra("username"));
        // Choosing Profile also saves the partner's mobile in SPUser as ssionmobile.
        assertEquals(BOB, SPUser.getValue(app, "ssionmobile"));

        // The refresh item deletes Ann's copy of the conversation, shows a toast and opens Users
        // before the delete completes, which is why the await follows.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.refresh));
        assertEquals("Conversation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Users.class.getName(), started(chat));
        await(() -> server.get("messages/" + ANN + "/" + BOB) == null);
    }

    @Test
    public void backAndImgBackReleaseThePlayersAndOpenUsers() {
        Chat chat = openChat(ANN, "Ann", BOB, "Bob");
        // Both ways out, the system back and the img_back view, must behave the same way.
        for (Runnable leave : new Runnable[]{chat::onBackPressed, () -> chat.findViewById(R.id.img_back).performClick()}) {
            // A player is registered as the first floor before each exit, so its release can be
            // observed.
            JCVideoPlayerManager.setFirstFloor(new JCVideoPlayerStandard(chat));
            leave.run();
            assertNull(JCVideoPlayerManager.getFirstFloor());
            Intent users = shadowOf(chat).getNextStartedActivity();
            assertEquals(Users.class.getName(), users.getComponent().getClassName());
            // Users is started with NEW_TASK and CLEAR_TASK, which replace the whole back stack.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, users.getFlags());
        }
    }
}
