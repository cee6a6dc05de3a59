package com.brivitro.classic;

import android.app.Activity;

/**
 * Knows the action-bar colour of each kind of screen, for ShareHelper.setupActionBar.
 */
public final class ThemeHelper {
    /** The colour of the station screens' bar, asked for with the key "list". */
    static final String LIST_BAR_COLOR = "#ff333333";

    /**
     * Returns the colour as "#aarrggbb", or null for a kind of screen that keeps the theme's own
     * bar.
     */
    public String getStyle(Activity activity, String screen) {
        return "list".equals(screen) ? LIST_BAR_COLOR : null;
    }
}
