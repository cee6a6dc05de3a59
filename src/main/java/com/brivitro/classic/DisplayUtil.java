/*
 * Treats a screen as small when its display height is 500 pixels or less, reading metrics from an
 * Activity's window or from the resources of any other context.
 */
package com.brivitro.classic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtil {

    public static boolean isSmallScreen(Context context) {
        boolean small;
        DisplayMetrics metrics = new DisplayMetrics();

        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // An Activity reports the metrics of its window's default display.
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            else {
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                }
            }
        }
        // A null context gives false, and the threshold is in raw pixels, so a height of 480
        // counts as small while 501 does not.
        if (context == null || metrics == null) {
            small = false;
        }
        else if (metrics.heightPixels > 500) {
            small = false;
        }
        else {
            small = true;
        }

        return small;
    }
}
