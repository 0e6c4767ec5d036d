/*
 * Every test class extends it. Before each test it clears the whole server tree, points UrlClassss
 * at the server's address for database and push calls, and fetches the Robolectric application.
 * One server is created lazily and kept in a static field, so all tests share it and rely on the
 * reset in pointAtServer. The helpers write the same SPUser keys and node shapes that the app
 * uses.
 */
package com.mibevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The tests' one helper: the stand-in server, the settings pointed at it, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
    static final String ANN = "5553001", BOB = "5553002";
    static StandInServer server;
    Application app;

    @Before
    public void pointAtServer() throws Exception {
        // Created once per JVM, after which later tests reuse the running instance.
        if (server == null) {
            server = new StandInServer();
        }
        // Setting the root to null erases every node that a previous test left behind.
        server.set("/", null);
        UrlClassss.BASE_URL = server.url();
        UrlClassss.PUSH_URL = server.url() + "fcm/send";
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where the clients deliver their answers, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds, and the short sleep lets the server's threads deliver before
        // the looper runs again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Stores a complete users record keyed by mobile, in the shape Register writes, with a fixed
     * gender and about text.
     */
    static void addUser(String mobile, String fullname, String password) {
        Map<String, Object> user = new HashMap<>();
        user.put("fullname", fullname);
        user.put("mobile", mobile);
        user.put("password", password);
        user.put("gender", "Female");
        user.put("about", "About " + fullname);
        server.set("users/" + mobile, user);
    }

    void signIn(String mobile, String name) {
        SPUser.setValue(app, "mobile", mobile);
        SPUser.setValue(app, "name", name);
        // userid is the mobile as a number, as Login stores it, and a nonzero value means signed
        // in.
        SPUser.setLongValue(app, "userid", Long.parseLong(mobile));
    }

    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    Chat openChat(String me, String myName, String partner, String partnerName) {
        signIn(me, myName);
        // chtmobile and UserDetails.username are set as well as the intent extras, so Chat finds
        // the partner whichever source it reads.
        SPUser.setValue(app, "chtmobile", partner);
        UserDetails.username = partnerName;
        Intent intent = new Intent(app, Chat.class).putExtra("mobile", partner).putExtra("username", partnerName);
        return Robolectric.buildActivity(Chat.class, intent).setup().get();
    }

    static Map<String, Object> message(String from, String type, String body, String time) {
        Map<String, Object> map = new HashMap<>();
        // The body's key follows the type: 1 gives message, 2 gives chat_img and anything else
        // gives chat_vid, and every message starts unread.
        map.put(type.equals("1") ? "message" : type.equals("2") ? "chat_img" : "chat_vid", body);
        map.put("time", time);
        map.put("fullname", from);
        map.put("type", type);
        map.put("readstatus", "0");
        return map;
    }

    /** Waits for the chat's rows, then builds the one at position as the list would. */
    static View row(Chat chat, int count, int position) throws InterruptedException {
        ListView list = chat.findViewById(R.id.chat_list_view);
        await(() -> list.getAdapter().getCount() == count);
        // Passing null as convertView inflates a fresh row on every call.
        return list.getAdapter().getView(position, null, list);
    }
}
