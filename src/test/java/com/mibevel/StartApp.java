/*
 * Finds the launcher activity through the package manager rather than naming it, so it follows
 * whatever the manifest declares. It builds that activity, advances the main looper two seconds,
 * builds the activity that was started, and prints the visible text of its view tree. The next
 * activity must have been started within those two seconds, or the next intent is null and the run
 * fails.
 */
package com.mibevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README), not a test: runs the app in its host, Robolectric, against the stand-in
 * server, launches the manifest's launcher activity, lets Splash's 2 s pass and prints the screen.
 */
public class StartApp extends Fixture {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Stand-in server: " + server.url());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first. Visibility is checked only on each TextView itself, so a
     * visible TextView inside a GONE layout still prints. Buttons and edit fields are TextViews
     * too, and an empty one prints its hint in brackets.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
