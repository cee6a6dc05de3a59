package com.brivitro.classic;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up shared by the station screens, run at the end of onCreate.
 */
public final class ScreenHelper {
    /**
     * On a small screen (DisplayUtil.isSmallScreen) the status bar is hidden, so the list and the
     * controls keep its room.
     */
    public static void init(Activity activity) {
        if (DisplayUtil.isSmallScreen(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
