/*
 * Callbacks that receive an activity and its view through attach, then are asked to refresh.
 */
package com.brivitro.classic;

import android.app.Activity;
import android.view.View;

public interface ActivityViewListener {
    void attach(Activity activity, View view);

    void refresh();
}
