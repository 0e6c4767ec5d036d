/*
 * Checks Splash's two-second routing to Login or Users and the theme chosen by the "themetype"
 * preference and by Utils. It also checks that connectivity broadcasts reach the listener
 * registered on MyApplication.
 */
package com.mibevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends Fixture {

    @Test
    public void splashOpensLoginWhenNobodyIsSignedIn() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // 1900 ms with nothing started, then 100 ms more with Login started, pins the delay to
        // between 1.9 s and 2.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, started(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Login.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensUsersWhenSignedIn() {
        signIn("5550001", "Ann");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Users.class.getName(), started(splash));
    }

    @Test
    public void themetypeAndUtilsPickTheTheme() {
        // commit writes the preference synchronously, so Splash reads themetype 2 as soon as it is
        // created, which maps to AppThemeBlue.
        app.getSharedPreferences("SPUser", 0).edit().putInt("themetype", 2).commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(R.style.AppThemeBlue, splash.getThemeResId());

        // Changing the theme finishes Splash and starts it again.
        Utils.changeToTheme(splash, Utils.THEME_PURPLE);
        assertTrue(splash.isFinishing());
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        // The restarted Splash is only built, not set up, so its theme comes from the Utils call
        // alone, which here gives AppThemePurple.
        Splash again = Robolectric.buildActivity(Splash.class, restart).get();
        Utils.onActivityCreateSetTheme(again);
        assertEquals(R.style.AppThemePurple, again.getThemeResId());
    }

    @Test
    public void connectivityChangesReachTheListener() {
        final List<Boolean> told = new ArrayList<>();
        ((MyApplication) app).setConnectivityListener(new ConnectivityReceiver.ConnectivityReceiverListener() {
            @Override
            public void onNetworkConnectionChanged(boolean isConnected) {
                told.add(isConnected);
            }
        });
        // The default network counts as connected, so the first broadcast reports true. Clearing
        // the active network makes the second report false, and each broadcast reaches the
        // listener once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, told.size());
        assertTrue(told.get(0));
        assertFalse(told.get(1));
    }
}
