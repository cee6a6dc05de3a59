package com.brivitro.classic;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The station screens' action bar, the label their share text falls back to, and the options
 * items that every screen shares (default_options_menu).
 */
public final class ShareHelper {
    /**
     * The theme resource the app runs with; the screens keep it, -1 meaning not asked yet.
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /**
     * Shows the home icon, with the up arrow when homeAsUp, on a bar of the given colour
     * (ThemeHelper.getStyle); a null colour keeps the theme's bar.
     */
    public static void setupActionBar(ActionBar bar, boolean homeAsUp, String color) {
        setHomeDisplay(bar, true, homeAsUp);
        if (color != null) {
            bar.setBackgroundDrawable(new ColorDrawable(ColorParser.parse(color)));
        }
    }

    /** Titles the bar with the screen's station name. */
    public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        setTitle(bar, getStationName(activity, themeId));
    }

    /** Run in onStart: the home icon again, without the up arrow, as the screens set it up. */
    public static void updateActionBar(ActionBar bar, int themeId) {
        if (bar != null) {
            setHomeDisplay(bar, true, false);
        }
    }

    /** The screen's label from the manifest, or the app's name for a context that is no screen. */
    public static String getStationName(Context context, int themeId) {
        return String.valueOf(context instanceof Activity ? ((Activity) context).getTitle()
                : context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Handles the shared options items: Settings opens PodcastPreferences. Returns false for any
     * other item.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() != R.id.settings) {
            return false;
        }
        ActivityLauncher.launchActivityByName(activity, "PodcastPreferences", "Settings");
        return true;
    }

    public static void setHomeDisplay(ActionBar bar, boolean showHome, boolean homeAsUp) {
        bar.setDisplayShowHomeEnabled(showHome);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void setTitle(ActionBar bar, String title) {
        bar.setTitle(title);
    }
}
