/*
 * Overlay-slot plugin stub. Every check and show call returns false and its priority is 0, so it
 * stays inert in any plugin lookup.
 */
package com.brivitro.classic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpOverlay extends AdPlugin {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean canAttach(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup vg, AdHost adHost) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
