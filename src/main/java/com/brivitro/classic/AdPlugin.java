package com.brivitro.classic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad plug-ins. Every answer here is "not ready, nothing shown", and the lifecycle
 * hooks do nothing; a plug-in overrides what its network does.
 */
public abstract class AdPlugin {
    /** The manager that chose this plug-in as a fallback, and whether it did. */
    ActivityViewListener fallbackListener;
    boolean isFallback;

    protected boolean isReady() {
        return false;
    }

    protected boolean isEnabled() {
        return false;
    }

    protected boolean showInView(Activity activity, View view) {
        return false;
    }

    protected boolean canAttach(Activity activity, View view) {
        return false;
    }

    public boolean showInGroup(Activity activity, ViewGroup group, AdHost host) {
        return false;
    }

    public boolean show(Activity activity, ViewGroup group, AdHost host) {
        return false;
    }

    /** The layout that showInView is given in place of the fallback's view. */
    protected int getViewId() {
        return 0;
    }

    protected int getPriority() {
        return 0;
    }

    public void onActivityCreate(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityDestroy(Activity activity) {
    }
}
