package com.mibevel;

import android.app.Activity;
import android.content.Intent;

public class Utils {


    /**
     * Held only in memory. It starts at THEME_DEFAULT and returns to it after a process restart.
     */
    private static int sTheme;

    /**
     * These constants run 0 to 2, while the "themetype" preference uses 1 to 3 for the same three
     * styles.
     */
    public final static int THEME_DEFAULT = 0;
    public final static int THEME_BLUE = 1;
    public final static int THEME_PURPLE = 2;

    /**
     * Set the theme of the Activity, and restart it by creating a new Activity of the same type.
     */
    public static void changeToTheme(Activity activity, int theme)
    {
        sTheme = theme;
        // The new instance must call onActivityCreateSetTheme before setContentView, or the new
        // theme is not applied.
        activity.finish();

        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    /** Set the theme of the activity, according to the configuration. */
    public static void onActivityCreateSetTheme(Activity activity)
    {
        switch (sTheme)
        {
            // Any unknown value falls through to the default theme.
            default:
            case THEME_DEFAULT:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_BLUE:
                activity.setTheme(R.style.AppThemeBlue);
                break;
            case THEME_PURPLE:
                activity.setTheme(R.style.AppThemePurple);
                break;
        }
    }

}
