package com.brivitro.classic;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle hooks, where the ad plug-ins attach: create, resume and destroy go to
 * FallbackNetworkManager's networks. The other hooks have no listener yet.
 */
public final class LifecycleHelper {
    private static final FallbackNetworkManager fallbacks = new FallbackNetworkManager();

    /** layout is the screen's contentLayout, the place for an ad view; no plug-in adds one. */
    public static void onCreate(Activity activity, LinearLayout layout) {
        FallbackNetworkManager.dispatchCreate(activity);
    }

    public static void onResume(Activity activity) {
        FallbackNetworkManager.dispatchResume(activity);
    }

    public static void onDestroy(Activity activity) {
        FallbackNetworkManager.dispatchDestroy(activity);
    }

    public static void onStart(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onRestart() {
    }

    /** Before another screen starts: the next fallback search begins again at the first slot. */
    public static void prepare() {
        fallbacks.refresh();
    }

    /** Runs task, which starts a screen, on activity's main thread. */
    public static void runTask(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }
}
