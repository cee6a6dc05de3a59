package com.brivitro.classic;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    ActivityChooserLayoutListener(ActivityChooserView view)
    {
        pRoot = view;
    }

    public void onGlobalLayout() {
        // Nothing happens unless isShowingPopup() returns true; getListPopupWindow() is then dismissed or shown to match whether
        // the view is shown.
        if (pRoot.isShowingPopup()) {
            if (!pRoot.isShown()) {
                pRoot.getListPopupWindow().dismiss();
            } else {
                pRoot.getListPopupWindow().show();
                // provider may be null, and it is told only when getListPopupWindow() is shown.
                if (pRoot.provider != null) {
                    pRoot.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }

    private final ActivityChooserView pRoot;
}
