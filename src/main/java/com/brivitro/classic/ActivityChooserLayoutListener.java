package com.brivitro.classic;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    ActivityChooserLayoutListener(ActivityChooserView view)
    {
        pRoot = view;
    }

    public void onGlobalLayout() {
        // Nothing happens unless c() returns true; f() is then dismissed or shown to match whether
        // the view is shown.
        if (pRoot.c()) {
            if (!pRoot.isShown()) {
                pRoot.f().dismiss();
            } else {
                pRoot.f().show();
                // provider may be null, and it is told only when f() is shown.
                if (pRoot.provider != null) {
                    pRoot.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }

    private final ActivityChooserView pRoot;
}
