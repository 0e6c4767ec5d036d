/*
 * Shows a chat partner's profile. onCreate reads the intent extras, applies the theme, binds the
 * views, wires the back icon and then calls setvalue, in that order, because each later step uses
 * fields the earlier ones set. setvalue fetches the profile as JSON over REST with Volley and,
 * separately, adds a realtime listener that colours the online indicator. onDestroy detaches that
 * listener and stops the queue. Back returns to Chat in a cleared task, and animateIntent opens
 * ProfilePic with a shared-element transition.
 */
package com.mibevel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {

    private CircleImageView imgBack;
    TextView tvName, tvGender, tvAbout;
    CircleImageView circleImageView;
    RelativeLayout relativeLayout;
    /**
     * mobile and usernames come from the intent; fullname, mobiles and profilePic come from the
     * response. fullname and profilePic stay null until the response arrives.
     */
    private String mobiles, usernames, profilePic, mobile, fullname;
    /**
     * Set in setvalue and released in onDestroy.
     */
    private Firebase statusReference;
    private ChildEventListener statusListener;
    private RequestQueue rQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView for the inflated views to use it.
        if (SPUser.getIntValue(UserProfileActivity.this, "themetype") == 1) {
            setTheme(R.style.AppTheme);
        } else if (SPUser.getIntValue(UserProfileActivity.this, "themetype") == 2) {
            setTheme(R.style.AppThemeBlue);
        } else if (SPUser.getIntValue(UserProfileActivity.this, "themetype") == 3) {
            setTheme(R.style.AppThemePurple);
        }
        setContentView(R.layout.activity_user_profile);
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        usernames = intent.getStringExtra("username");
        findViewByid();
        clickevent();
        setvalue();

    }

    private void setvalue() {
        // The profile is looked up by the "chtmobile" preference that UserAdaptor's click writes,
        // not by the intent's mobile extra; "chtmobile" = "12345" gives BASE_URL +
        // "users/12345.json". The .json suffix makes the database's REST interface return the node
        // as JSON.
        String url = UrlClassss.BASE_URL + "users/" + SPUser.getValue(UserProfileActivity.this, "chtmobile") + ".json";
        // The dialog stays up until the success listener or the error listener dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A body that is not a JSON object throws here, and so does a missing
                            // "fullname", "mobile", "gender" or "about" key in the getString calls
                            // below. The catch then skips the rest of the view updates.
                            JSONObject jsonObject = new JSONObject(response);
                            fullname = jsonObject.getString("fullname");
                            mobiles = jsonObject.getString("mobile");
                            // profile_pic is optional. Without it profilePic stays null and that
                            // null is what animateIntent passes on.
                            if (jsonObject.has("profile_pic")) {
                                profilePic=jsonObject.getString("profile_pic");
                            }
                            tvName.setText(jsonObject.getString("fullname"));
                            tvGender.setText(jsonObject.getString("gender"));
                            tvAbout.setText(jsonObject.getString("about"));
                            if (jsonObject.has("profile_pic")) {
                                Glide.with(UserProfileActivity.this)
                                        .load(jsonObject.getString("profile_pic"))
                                        .apply(new RequestOptions().override(300, 300))
                                        .into(circleImageView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Placed after the try/catch so the dialog also closes when parsing fails.
                        pd.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Errors are only printed, so the views keep their layout defaults.
                        System.out.println("" + volleyError);
                        pd.dismiss();
                    }
                }
        );
        // A new queue is created on every call, and stopped when this screen is destroyed.
        rQueue = Volley.newRequestQueue(UserProfileActivity.this);
        rQueue.add(request);
        // Online indicator: "1" means online, anything else offline
        statusReference = new Firebase(UrlClassss.BASE_URL + "status/" + UserDetails.mobile);
        statusListener = statusReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // The value is compared through toString, so a stored number 1 and a stored string
                // "1" both count as online.
                if (dataSnapshot.getValue().toString().equals("1")) {
                    relativeLayout.setBackgroundResource(R.drawable.img_wstat_tstorm);
                } else if (dataSnapshot.getValue().toString().equals("0")) {
                    relativeLayout.setBackgroundResource(R.drawable.img_wstat_tstormb);
                } else {
                    relativeLayout.setBackgroundResource(R.drawable.img_wstat_tstormb);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Repeating the mapping here makes the indicator follow live changes after the
                // first value.
                if (dataSnapshot.getValue().toString().equals("1")) {
                    relativeLayout.setBackgroundResource(R.drawable.img_wstat_tstorm);
                } else if (dataSnapshot.getValue().toString().equals("0")) {
                    relativeLayout.setBackgroundResource(R.drawable.img_wstat_tstormb);
                } else {
                    relativeLayout.setBackgroundResource(R.drawable.img_wstat_tstormb);
                }
            }

            // A removed status child leaves the background as it was.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // If the listener is cancelled, the indicator just keeps its current state.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }

    private void clickevent() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserProfileActivity.this, Chat.class);
                // Chat starts with "sctivitys" set to true and with the mobile taken from the
                // "ssionmobile" preference, not from this screen's extras.
                SPUser.setBooleanValue(UserProfileActivity.this, "sctivitys", true);
                i.putExtra("mobile", SPUser.getValue(UserProfileActivity.this, "ssionmobile"));
                i.putExtra("username", usernames);
                // CLEAR_TASK with NEW_TASK empties the task first, which also removes this profile
                // screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Has the public void method(View) signature that an android:onClick attribute needs. If it
     * runs before the profile response, the profile_pic and fullname extras are null.
     */
    public void animateIntent(View view) {
        Intent i = new Intent(UserProfileActivity.this, ProfilePic.class);
        i.putExtra("profile_pic",profilePic);
        i.putExtra("fullname",fullname);
        i.putExtra("mobile",mobile);
        i.putExtra("username",usernames);
        String transitionName = getString(R.string.transition_string);
        // img_profile and the shared transition name link this avatar to the matching view in
        // ProfilePic for the animation.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(UserProfileActivity.this,findViewById(R.id.img_profile) , transitionName);
        ActivityCompat.startActivity(UserProfileActivity.this, i, options.toBundle());
    }
    private void findViewByid() {
        imgBack = findViewById(R.id.img_back);
        tvName = findViewById(R.id.tvname);
        tvGender = findViewById(R.id.tvemail);
        tvAbout = findViewById(R.id.tvabout);
        circleImageView = findViewById(R.id.img_profile);
        relativeLayout = findViewById(R.id.viewOnline);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen as started to the shared tracker; onStop reports the matching stop.
        ActiveActivitiesTracker.activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ActiveActivitiesTracker.activityStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes setvalue ran during onCreate, which is where statusReference, statusListener and
        // rQueue get set.
        statusReference.removeEventListener(statusListener);
        rQueue.stop();
    }


    @Override
    public void onBackPressed() {
        Intent i = new Intent(UserProfileActivity.this, Chat.class);
        SPUser.setBooleanValue(UserProfileActivity.this, "sctivitys", true);
        i.putExtra("mobile", SPUser.getValue(UserProfileActivity.this, "ssionmobile"));
        i.putExtra("username", usernames);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
