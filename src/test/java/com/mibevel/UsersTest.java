/*
 * Opens Users with three registered accounts, signed in as one of them, and waits for the list to
 * show the other two. It checks the name, about text and online dot of each row, and that the
 * LPTYPE preference chooses a linear list over the default grid. It checks that a row bound to a
 * new user stops following its old one. It also checks that tapping a picture opens Chat for that
 * user, after storing the partner in SPUser keys and the static UserDetails fields.
 */
package com.mibevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UsersTest extends Fixture {

    /** Signs Me in beside Ann and Bob and opens Users. */
    private Users users() {
        addUser("5552001", "Me", "pw");
        addUser("5552002", "Ann", "pw");
        addUser("5552003", "Bob", "pw");
        signIn("5552001", "Me");
        return Robolectric.buildActivity(Users.class).setup().get();
    }

    private RecyclerView list(Users users) throws InterruptedException {
        RecyclerView list = users.findViewById(R.id.rv_users);
        // Three users exist but two rows are expected, so the signed-in user must be left out of
        // the list.
        await(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void listShowsTheOtherUsersWithTheirOnlineDot() throws Exception {
        server.set("status/5552002/status", 1);
        // LPTYPE set to true gives a LinearLayoutManager; without it,
        // tappingAPictureOpensChatForThatUser finds a GridLayoutManager.
        SPUser.setBooleanValue(app, "LPTYPE", true);
        Users users = users();
        RecyclerView list = list(users);
        assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
        View ann = list.getChildAt(0), bob = list.getChildAt(1);
        // Row order is not fixed, so the two rows are swapped by name if needed.
        if (((TextView) ann.findViewById(R.id.tv_name)).getText().equals("Bob")) {
            ann = list.getChildAt(1);
            bob = list.getChildAt(0);
        }
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("About Ann", ((TextView) ann.findViewById(R.id.tv_about)).getText().toString());
        View annDot = ann.findViewById(R.id.viewOnline);
        await(() -> shadowOf(annDot.getBackground()).getCreatedFromResId() == R.drawable.img_wstat_tstorm);
        // Bob has no status entry, so his dot shows the offline drawable.
        assertEquals(R.drawable.img_wstat_tstormb, shadowOf(bob.findViewById(R.id.viewOnline).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aReboundRowFollowsOnlyItsNewUser() throws Exception {
        server.set("status/5552002/status", 0);
        server.set("status/5552003/status", 0);
        RecyclerView list = list(users());
        UserAdaptor adaptor = (UserAdaptor) list.getAdapter();
        UserAdaptor.CustomViewHolder first = (UserAdaptor.CustomViewHolder) list.findViewHolderForAdapterPosition(0);
        UserAdaptor.CustomViewHolder second = (UserAdaptor.CustomViewHolder) list.findViewHolderForAdapterPosition(1);
        // Swaps the bindings, so first now shows the position-1 user and second the position-0
        // user. second therefore shows the user that first showed before.
        adaptor.onBindViewHolder(first, 1);
        adaptor.onBindViewHolder(second, 0);
        String mobile = second.tvName.getText().equals("Ann") ? "5552002" : "5552003";
        // Turning on the user second now shows must light second's dot but not first's. first was
        // bound to that user before, so it would light up too if its old listener were still
        // attached.
        server.set("status/" + mobile + "/status", 1);
        await(() -> shadowOf(second.viewOnline.getBackground()).getCreatedFromResId() == R.drawable.img_wstat_tstorm);
        assertEquals(R.drawable.img_wstat_tstormb, shadowOf(first.viewOnline.getBackground()).getCreatedFromResId());
    }

    @Test
    public void tappingAPictureOpensChatForThatUser() throws Exception {
        Users users = users();
        RecyclerView list = list(users);
        assertEquals(GridLayoutManager.class, list.getLayoutManager().getClass());
        View row = list.getChildAt(1);
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        String partner = name.equals("Ann") ? "5552002" : "5552003";
        row.findViewById(R.id.img_user).performClick();
        Intent chat = shadowOf(users).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(partner, chat.getStringExtra("mobile"));
        assertEquals(name, chat.getStringExtra("username"));
        // The keys chtmobile and recieverids and the UserDetails statics must all name the tapped
        // user before Chat opens.
        assertEquals(partner, SPUser.getValue(app, "chtmobile"));
        assertEquals(partner, SPUser.getValue(app, "recieverids"));
        assertEquals(partner, UserDetails.mobile);
        assertEquals(partner, UserDetails.deviceid);
        assertEquals(name, UserDetails.username);
        assertEquals(name, UserDetails.chatWith);
    }
}
