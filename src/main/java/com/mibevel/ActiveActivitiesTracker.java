/*
 * Keeps one process-wide count, so each activityStarted call needs one matching activityStopped,
 * or the count never returns to zero and onStop never runs.
 */
package com.mibevel;

/** Counts the started screens: the first start sets the user online, the last stop offline. */
public class ActiveActivitiesTracker {
    private static int sActiveActivities = 0;

    public static void activityStarted() {
        if (sActiveActivities == 0) {
            MyApplication.getInstance().onStart();
        }
        sActiveActivities++;
    }

    public static void activityStopped() {
        sActiveActivities--;
        if (sActiveActivities == 0) {
            MyApplication.getInstance().onStop();
        }
    }
}
