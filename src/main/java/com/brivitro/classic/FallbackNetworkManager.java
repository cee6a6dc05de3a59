/*
 * Keeps a position in a list of fallback ad slots in static fields shared by every instance, and
 * forwards activity lifecycle calls to the slot plugins that exist. attach advances the shared
 * position and scans the remaining slots, up to maxFallbackIndex, for a plugin to show in place of
 * a given view. refresh resets the position, so the next attach scans from the start again. The
 * dispatch methods walk slots 1 to 15 in that order and skip null ones; within this class only
 * slot 7 is ever assigned, lazily, by attach.
 */
package com.brivitro.classic;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworkManager implements ActivityViewListener {
    /**
     * Slot fields are static, so one plugin per slot is shared across all activities and
     * instances. They start as null.
     */
    private static AdNetworkA fallbackNetwork1 = null;
    private static AdNetworkB fallbackNetwork2 = null;
    private static AdNetworkC fallbackNetwork3 = null;
    private static AdNetworkD fallbackNetwork4 = null;
    private static DisabledNetworkA fallbackNetwork5 = null;
    private static AdNetworkE fallbackNetwork6 = null;
    /**
     * The one slot this class fills. attach creates it the first time it is chosen and reuses it
     * afterwards.
     */
    private static LeadBoltNetwork fallbackNetwork7 = null;
    private static AdNetworkF fallbackNetwork8 = null;
    private static DisabledNetworkD fallbackNetwork9 = null;
    private static AdNetworkG fallbackNetwork10 = null;
    private static DisabledNetworkE fallbackNetwork11 = null;
    private static AdNetworkH fallbackNetwork12 = null;
    private static DisabledNetworkC fallbackNetwork13 = null;
    private static DisabledNetworkB fallbackNetwork14 = null;
    private static AdNetworkI fallbackNetwork15 = null;
    /**
     * Shared scan position. attach adds one before scanning, so the first scan after refresh
     * starts at index 1.
     */
    private static int fallbackIndex = 0;
    private static final boolean fallbackDisabled = false;
    private static final boolean verboseLogging = false;
    /**
     * Per-network indices. networkIndex7 alone starts at 0; all the others start at -1.
     */
    private static int networkIndex1 = -1;
    private static int networkIndex2 = -1;
    private static int networkIndex3 = -1;
    private static int networkIndex4 = -1;
    private static int networkIndex5 = -1;
    private static int networkIndex6 = -1;
    private static int networkIndex7 = 0;
    private static int networkIndex8 = -1;
    private static int networkIndex9 = -1;
    private static int networkIndex10 = -1;
    private static int networkIndex11 = -1;
    private static int networkIndex12 = -1;
    private static int networkIndex13 = -1;
    private static int networkIndex14 = -1;
    private static int networkIndex15 = -1;
    private static int networkIndex16 = -1;
    private static int networkIndex17 = -1;
    private static int networkIndex18 = -1;
    private static int networkIndex19 = -1;
    private static int networkIndex20 = -1;
    private static int networkIndex21 = -1;
    private static int networkIndex22 = -1;
    private static int networkIndex23 = -1;
    private static int networkIndex24 = -1;
    private static int networkIndex25 = -1;
    private static int networkIndex26 = -1;
    private static int networkIndex27 = -1;
    private static int networkIndex28 = -1;
    private static int networkIndex29 = -1;
    private static int networkIndex30 = -1;
    private static boolean fallbackActive = false;
    /**
     * Upper bound of the scan. With fallbackDisabled false this is max(0, 9) = 9, and if it were
     * true it would be max(1, 9) = 9, so the bound is 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(!fallbackDisabled?0:1, 9);

    /**
     * Calls onActivityCreate on each existing slot in slot order 1 to 15. Null slots are skipped,
     * so a call made before any slot exists does nothing.
     */
    static void dispatchCreate(Activity activity) {
        if(fallbackNetwork1 != null) {
            fallbackNetwork1.onActivityCreate(activity);
        }

        if(fallbackNetwork2 != null) {
            fallbackNetwork2.onActivityCreate(activity);
        }

        if(fallbackNetwork3 != null) {
            fallbackNetwork3.onActivityCreate(activity);
        }

        if(fallbackNetwork4 != null) {
            fallbackNetwork4.onActivityCreate(activity);
        }

        if(fallbackNetwork5 != null) {
            fallbackNetwork5.onActivityCreate(activity);
        }

        if(fallbackNetwork6 != null) {
            fallbackNetwork6.onActivityCreate(activity);
        }

        if(fallbackNetwork7 != null) {
            fallbackNetwork7.onActivityCreate(activity);
        }

        if(fallbackNetwork8 != null) {
            fallbackNetwork8.onActivityCreate(activity);
        }

        if(fallbackNetwork9 != null) {
            fallbackNetwork9.onActivityCreate(activity);
        }

        if(fallbackNetwork10 != null) {
            fallbackNetwork10.onActivityCreate(activity);
        }

        if(fallbackNetwork11 != null) {
            fallbackNetwork11.onActivityCreate(activity);
        }

        if(fallbackNetwork12 != null) {
            fallbackNetwork12.onActivityCreate(activity);
        }

        if(fallbackNetwork13 != null) {
            fallbackNetwork13.onActivityCreate(activity);
        }

        if(fallbackNetwork14 != null) {
            fallbackNetwork14.onActivityCreate(activity);
        }

        if(fallbackNetwork15 != null) {
            fallbackNetwork15.onActivityCreate(activity);
        }

    }

    /**
     * Reads each non-null slot into a local and discards it. It changes no state and calls no
     * plugin.
     */
    static void peekAllNetworks() {
        if(fallbackNetwork1 != null) {
            AdNetworkA network = fallbackNetwork1;
        }

        if(fallbackNetwork2 != null) {
            AdNetworkB network = fallbackNetwork2;
        }

        if(fallbackNetwork3 != null) {
            AdNetworkC network = fallbackNetwork3;
        }

        if(fallbackNetwork4 != null) {
            AdNetworkD network = fallbackNetwork4;
        }

        if(fallbackNetwork5 != null) {
            DisabledNetworkA network = fallbackNetwork5;
        }

        if(fallbackNetwork6 != null) {
            AdNetworkE network = fallbackNetwork6;
        }

        if(fallbackNetwork7 != null) {
            LeadBoltNetwork network = fallbackNetwork7;
        }

        if(fallbackNetwork8 != null) {
            AdNetworkF network = fallbackNetwork8;
        }

        if(fallbackNetwork9 != null) {
            DisabledNetworkD network = fallbackNetwork9;
        }

        if(fallbackNetwork10 != null) {
            AdNetworkG network = fallbackNetwork10;
        }

        if(fallbackNetwork11 != null) {
            DisabledNetworkE network = fallbackNetwork11;
        }

        if(fallbackNetwork12 != null) {
            AdNetworkH network = fallbackNetwork12;
        }

        if(fallbackNetwork13 != null) {
            DisabledNetworkC network = fallbackNetwork13;
        }

        if(fallbackNetwork14 != null) {
            DisabledNetworkB network = fallbackNetwork14;
        }

        if(fallbackNetwork15 != null) {
            AdNetworkI network = fallbackNetwork15;
        }

    }

    /**
     * Uses the same slot order and null skipping as dispatchCreate, calling onActivityResume
     * instead.
     */
    static void dispatchResume(Activity activity) {
        if(fallbackNetwork1 != null) {
            fallbackNetwork1.onActivityResume(activity);
        }
        if(fallbackNetwork2 != null) {
            fallbackNetwork2.onActivityResume(activity);
        }
        if(fallbackNetwork3 != null) {
            fallbackNetwork3.onActivityResume(activity);
        }
        if(fallbackNetwork4 != null) {
            fallbackNetwork4.onActivityResume(activity);
        }
        if(fallbackNetwork5 != null) {
            fallbackNetwork5.onActivityResume(activity);
        }
        if(fallbackNetwork6 != null) {
            fallbackNetwork6.onActivityResume(activity);
        }
        if(fallbackNetwork7 != null) {
            fallbackNetwork7.onActivityResume(activity);
        }
        if(fallbackNetwork8 != null) {
            fallbackNetwork8.onActivityResume(activity);
        }
        if(fallbackNetwork9 != null) {
            fallbackNetwork9.onActivityResume(activity);
        }
        if(fallbackNetwork10 != null) {
            fallbackNetwork10.onActivityResume(activity);
        }
        if(fallbackNetwork11 != null) {
            fallbackNetwork11.onActivityResume(activity);
        }
        if(fallbackNetwork12 != null) {
            fallbackNetwork12.onActivityResume(activity);
        }
        if(fallbackNetwork13 != null) {
            fallbackNetwork13.onActivityResume(activity);
        }
        if(fallbackNetwork14 != null) {
            fallbackNetwork14.onActivityResume(activity);
        }
        if(fallbackNetwork15 != null) {
            fallbackNetwork15.onActivityResume(activity);
        }
    }

    /**
     * Same as peekAllNetworks: it reads each slot and changes nothing.
     */
    static void peekAllNetworksAgain() {
        if(fallbackNetwork1 != null) {
            AdNetworkA network = fallbackNetwork1;
        }

        if(fallbackNetwork2 != null) {
            AdNetworkB network = fallbackNetwork2;
        }

        if(fallbackNetwork3 != null) {
            AdNetworkC network = fallbackNetwork3;
        }

        if(fallbackNetwork4 != null) {
            AdNetworkD network = fallbackNetwork4;
        }

        if(fallbackNetwork5 != null) {
            DisabledNetworkA network = fallbackNetwork5;
        }

        if(fallbackNetwork6 != null) {
            AdNetworkE network = fallbackNetwork6;
        }

        if(fallbackNetwork7 != null) {
            LeadBoltNetwork network = fallbackNetwork7;
        }

        if(fallbackNetwork8 != null) {
            AdNetworkF network = fallbackNetwork8;
        }

        if(fallbackNetwork9 != null) {
            DisabledNetworkD network = fallbackNetwork9;
        }

        if(fallbackNetwork10 != null) {
            AdNetworkG network = fallbackNetwork10;
        }

        if(fallbackNetwork11 != null) {
            DisabledNetworkE network = fallbackNetwork11;
        }

        if(fallbackNetwork12 != null) {
            AdNetworkH network = fallbackNetwork12;
        }

        if(fallbackNetwork13 != null) {
            DisabledNetworkC network = fallbackNetwork13;
        }

        if(fallbackNetwork14 != null) {
            DisabledNetworkB network = fallbackNetwork14;
        }

        if(fallbackNetwork15 != null) {
            AdNetworkI network = fallbackNetwork15;
        }

    }

    /**
     * Calls onActivityDestroy in slot order. Slots stay set afterwards, so the same plugin objects
     * receive the next activity's lifecycle calls.
     */
    static void dispatchDestroy(Activity activity) {
        if(fallbackNetwork1 != null) {
            fallbackNetwork1.onActivityDestroy(activity);
        }

        if(fallbackNetwork2 != null) {
            fallbackNetwork2.onActivityDestroy(activity);
        }

        if(fallbackNetwork3 != null) {
            fallbackNetwork3.onActivityDestroy(activity);
        }

        if(fallbackNetwork4 != null) {
            fallbackNetwork4.onActivityDestroy(activity);
        }

        if(fallbackNetwork5 != null) {
            fallbackNetwork5.onActivityDestroy(activity);
        }

        if(fallbackNetwork6 != null) {
            fallbackNetwork6.onActivityDestroy(activity);
        }

        if(fallbackNetwork7 != null) {
            fallbackNetwork7.onActivityDestroy(activity);
        }

        if(fallbackNetwork8 != null) {
            fallbackNetwork8.onActivityDestroy(activity);
        }

        if(fallbackNetwork9 != null) {
            fallbackNetwork9.onActivityDestroy(activity);
        }

        if(fallbackNetwork10 != null) {
            fallbackNetwork10.onActivityDestroy(activity);
        }

        if(fallbackNetwork11 != null) {
            fallbackNetwork11.onActivityDestroy(activity);
        }

        if(fallbackNetwork12 != null) {
            fallbackNetwork12.onActivityDestroy(activity);
        }

        if(fallbackNetwork13 != null) {
            fallbackNetwork13.onActivityDestroy(activity);
        }

        if(fallbackNetwork14 != null) {
            fallbackNetwork14.onActivityDestroy(activity);
        }

        if(fallbackNetwork15 != null) {
            fallbackNetwork15.onActivityDestroy(activity);
        }

    }

    static void placeholder() {
    }

    @Override
    public final void refresh() {
        String message = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
        // After this reset, the next attach begins its scan at index 1 again.
        fallbackIndex = 0;
    }

    @Override
    public final void attach(Activity activity, View view) {
        // A null view leaves nothing to replace, so attach does nothing and fallbackIndex stays
        // where it was.
        if(view != null) {
            String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
            message = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);

            // The position advances before the scan, so each attach with a view moves on by at
            // least one, even when no plugin is found. For example, fallbackIndex 3 starts the
            // scan at 4, and after a failed scan the position stays at 4, not at the index where
            // the scan stopped.
            int index = fallbackIndex + 1;
            fallbackIndex = index;
            AdPlugin plugin;
            // Walk the remaining fallback slots; only the LeadBolt slot can be chosen.
            while(true) {
                // Past the bound of 9 the scan ends with no plugin. For example, a start of 10
                // stops here at once.
                if(index > maxFallbackIndex) {
                    plugin = null;
                    break;
                }

                // With fallbackDisabled false this test is true for every index, so the scan steps
                // through each index up to 9 and leaves through the bound check. Starting from 1,
                // that means nine skips and then an exit with a null plugin.
                if(!fallbackDisabled || index != -1) {
                    ++index;
                    continue;
                }

                // Storing the chosen index as the new position makes the next attach scan beyond
                // it.
                fallbackIndex = index;
                // The plugin is created once and then kept in the static slot, where the dispatch
                // methods can reach it.
                if(fallbackNetwork7 == null) {
                    fallbackNetwork7 = new LeadBoltNetwork();
                }

                plugin = fallbackNetwork7;
                message = "chose LeadBolt, index: " + index;
                break;
            }

            if(plugin != null) {
                // Both fields are set before showInView runs, so they are already in place when
                // the plugin displays its view.
                plugin.fallbackListener = this;
                plugin.isFallback = true;
            }

            if(plugin != null) {
                // replaceView receives the original view and the plugin's view id. A null result
                // means there is no ad view, and the plugin stays configured but is not shown.
                View adView = ViewUtils.replaceView(view, plugin.getViewId());
                if(adView != null) {
                    plugin.showInView(activity, adView);
                }
            }

        }
    }
}
