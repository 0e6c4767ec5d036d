package com.mibevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The tests' one helper: the stand-in server, the settings pointed at it, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
    static StandInServer server;
    Context app;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = new StandInServer();
        }
        server.set("/", null);
        UrlClassss.BASE_URL = server.url();
        UrlClassss.PUSH_URL = server.url() + "fcm/send";
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where the clients deliver their answers, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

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
        SPUser.setLongValue(app, "userid", Long.parseLong(mobile));
    }

    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
