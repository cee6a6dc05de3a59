/*
 * An AdPlugin that does nothing. It is not ready, both show calls return false and leave views
 * untouched, and the view id it reports is 0.
 */
package com.brivitro.classic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledNetworkD extends AdPlugin {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getViewId() {
        return 0;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup group, AdHost host) {
        return false;
    }
}
