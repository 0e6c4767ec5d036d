package com.mibevel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views pick it up. Any
        // themetype other than 1 to 3 keeps the theme declared for this activity.
        if (SPUser.getIntValue(Splash.this,"themetype") == 1){
            setTheme(R.style.AppTheme);
        }
        else if (SPUser.getIntValue(Splash.this,"themetype") == 2){
            setTheme(R.style.AppThemeBlue);
        }
        else if (SPUser.getIntValue(Splash.this,"themetype") == 3){
            setTheme(R.style.AppThemePurple);
        }
        setContentView(R.layout.activity_splash);

        ImageView img_logo = findViewById(R.id.img_logo);
        // Show splash screen for 2 seconds
        new Handler().postDelayed(new Runnable() {

            // Showing splash screen with a timer. This will be useful when you
            // want to show case your app logo
                @Override
                public void run() {
                    // A stored userid of 0 is treated as no signed-in user and goes to Login; any
                    // other value goes to Users.
                    if (SPUser.getLongValue(Splash.this, "userid") == 0){
                        // This method will be executed once the timer is over
                        // Start the login screen
                        Intent i = new Intent(Splash.this, Login.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                    else {
                        // This method will be executed once the timer is over
                        // Start the user list
                        Intent i = new Intent(Splash.this, Users.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }

        }, 2000);

    }

}
