/*
 * Rounds up after scaling by the system density: at density 1.5, 3 dp gives 4.5, which is returned
 * as 5.
 */
package com.mibevel.widgets;

import android.content.res.Resources;

public class AndroidUtilities {

    /** Density-independent pixels to pixels on this screen. */
    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }
}
