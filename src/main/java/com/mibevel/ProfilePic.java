/*
 * Shows a user's full name and picture, both passed in the Intent, with Glide loading the image
 * into the view. Mobile and username are carried through only so that back can rebuild
 * UserProfileActivity for the same user. Back replaces the whole task instead of returning to the
 * previous screen.
 */
package com.mibevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ProfilePic extends AppCompatActivity {
    ImageView imgPic;
    TextView tvName;
    private String mobile, usernames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, and any value outside 1..3 keeps the
        // default theme.
        if (SPUser.getIntValue(ProfilePic.this, "themetype") == 1) {
            setTheme(R.style.AppTheme);
        } else if (SPUser.getIntValue(ProfilePic.this, "themetype") == 2) {
            setTheme(R.style.AppThemeBlue);
        } else if (SPUser.getIntValue(ProfilePic.this, "themetype") == 3) {
            setTheme(R.style.AppThemePurple);
        }
        setContentView(R.layout.activity_profile_pic);
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        usernames = intent.getStringExtra("username");
        imgPic = findViewById(R.id.img_pic);
        tvName = findViewById(R.id.tv_name);
        tvName.setText(intent.getStringExtra("fullname"));
        Glide.with(this).load(intent.getStringExtra("profile_pic")).into(imgPic);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(ProfilePic.this, UserProfileActivity.class);
        i.putExtra("mobile", mobile);
        i.putExtra("username", usernames);
        // NEW_TASK together with CLEAR_TASK clears the whole back stack, this screen included,
        // before the profile starts.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
