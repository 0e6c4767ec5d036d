/*
 * Opens UserProfileActivity for Bob while Ann is signed in and checks what the screen shows and
 * where it leads. It checks the name, gender and about text, and the online dot, which follows
 * status/<mobile>/status, with 1 shown as img_wstat_tstorm and otherwise img_wstat_tstormb. It
 * checks that a destroyed screen drops both its status listener and its Volley queue, and that the
 * screen leads to ProfilePic and back and back to Chat. It also checks that
 * ActiveActivitiesTracker marks Ann online with the first started screen and offline only with the
 * last one stopped.
 */
package com.mibevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends Fixture {

    /**
     * Sets the preference keys chtmobile and ssionmobile, the static UserDetails.mobile and the
     * intent extras all to Bob. setup() runs the screen up to resumed, and the controller is
     * returned so tests can drive the rest of its lifecycle.
     */
    private ActivityController<UserProfileActivity> profile() {
        signIn(ANN, "Ann");
        SPUser.setValue(app, "chtmobile", BOB);
        SPUser.setValue(app, "ssionmobile", BOB);
        UserDetails.mobile = BOB;
        Intent intent = new Intent(app, UserProfileActivity.class).putExtra("mobile", BOB).putExtra("username", "Bob");
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndTheOnlineDot() throws Exception {
        addUser(BOB, "Bob", "pw");
        server.set("status/" + BOB + "/status", 1);
        UserProfileActivity profile = profile().get();
        await(() -> text(profile.findViewById(R.id.tvabout)).equals("About Bob"));
        assertEquals("Bob", text(profile.findViewById(R.id.tvname)));
        // The view with id tvemail holds the user's gender, not an email address.
        assertEquals("Female", text(profile.findViewById(R.id.tvemail)));
        View dot = profile.findViewById(R.id.viewOnline);
        await(() -> shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.img_wstat_tstorm);
    }

    /**
     * Counts the live Volley NetworkDispatcher threads in the whole JVM.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aLeftProfileStopsListeningAndStopsItsQueue() throws Exception {
        // Taking the count before the screen opens means that returning to it after destroy proves
        // the screen stopped its own request queue.
        long threads = volleyThreads();
        ActivityController<UserProfileActivity> left = profile();
        View leftDot = left.get().findViewById(R.id.viewOnline);
        left.pause().stop().destroy();
        await(() -> volleyThreads() == threads);
        // The status is written only after the first screen is destroyed. The new screen's dot
        // must turn on while the destroyed screen's dot keeps the offline drawable, which shows
        // its listener was removed.
        server.set("status/" + BOB + "/status", 1);
        View dot = profile().get().findViewById(R.id.viewOnline);
        await(() -> shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.img_wstat_tstorm);
        assertEquals(R.drawable.img_wstat_tstormb, shadowOf(leftDot.getBackground()).getCreatedFromResId());
    }

    @Test
    public void pictureOpensProfilePicWhoseBackReturnsToTheProfile() throws Exception {
        addUser(BOB, "Bob", "pw");
        server.set("users/" + BOB + "/profile_pic", server.url() + "storage/bob.png");
        UserProfileActivity profile = profile().get();
        await(() -> text(profile.findViewById(R.id.tvname)).equals("Bob"));
        profile.findViewById(R.id.img_profile).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The picture tap passes the stored profile_pic URL on to ProfilePic.
        assertEquals(server.url() + "storage/bob.png", intent.getStringExtra("profile_pic"));
        ProfilePic pic = Robolectric.buildActivity(ProfilePic.class, intent).setup().get();
        assertEquals("Bob", text(pic.findViewById(R.id.tv_name)));
        // Leaving ProfilePic starts the profile again with the same mobile and username extras,
        // instead of relying on the back stack.
        pic.onBackPressed();
        Intent back = shadowOf(pic).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(BOB, back.getStringExtra("mobile"));
        assertEquals("Bob", back.getStringExtra("username"));
    }

    @Test
    public void backAndImgBackOpenChatForSsionmobile() {
        UserProfileActivity profile = profile().get();
        for (Runnable leave : new Runnable[]{profile::onBackPressed, () -> profile.findViewById(R.id.img_back).performClick()}) {
            // The flag is reset before each way out, so the assertTrue after it proves that this
            // particular path set it.
            SPUser.setBooleanValue(app, "sctivitys", false);
            leave.run();
            Intent chat = shadowOf(profile).getNextStartedActivity();
            assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
            assertEquals(BOB, chat.getStringExtra("mobile"));
            assertEquals("Bob", chat.getStringExtra("username"));
            assertTrue(SPUser.getBooleanValue(app, "sctivitys"));
        }
    }

    @Test
    public void firstStartedScreenSetsOnlineAndLastStoppedOffline() throws Exception {
        // The active-screen count is static and survives earlier tests, so it is reset to 0 by
        // reflection; otherwise the first start here might not count as the first.
        Field count = ActiveActivitiesTracker.class.getDeclaredField("sActiveActivities");
        count.setAccessible(true);
        count.setInt(null, 0);
        ActivityController<UserProfileActivity> profile = profile();
        ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class,
                new Intent(app, Chat.class).putExtra("mobile", BOB)).setup();
        await(() -> Integer.valueOf(1).equals(server.get("status/" + ANN + "/status")));
        // Stopping Chat while the profile is still started must leave Ann online. The loop drains
        // the main looper for about 20 × 25 ms = 500 ms, so an offline write would have had time
        // to land before the check.
        chat.pause().stop();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, server.get("status/" + ANN + "/status"));
        profile.pause().stop();
        // Stopping the last started screen writes status 0.
        await(() -> Integer.valueOf(0).equals(server.get("status/" + ANN + "/status")));
    }
}
