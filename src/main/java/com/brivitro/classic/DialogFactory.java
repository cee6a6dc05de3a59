package com.brivitro.classic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds dialog 0 of the station screens: the about box with the app's name and the screen's
 * title.
 */
public final class DialogFactory {
    public static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getTitle())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
