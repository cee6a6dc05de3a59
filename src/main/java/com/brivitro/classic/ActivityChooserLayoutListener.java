package com.brivitro.classic;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    ActivityChooserLayoutListener(ActivityChooserView view)
    {
        chooserView = view;
    }

    public void onGlobalLayout() {
        // Nothing happens unless isShowingPopup() returns true; the popup list is then dismissed or
        // shown to match whether the view is shown.
        if (chooserView.isShowingPopup()) {
            if (!chooserView.isShown()) {
                chooserView.getListPopupWindow().dismiss();
            } else {
                chooserView.getListPopupWindow().show();
                // provider may be null, and it is told only when the popup list is shown.
                if (chooserView.provider != null) {
                    chooserView.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }

    private final ActivityChooserView chooserView;
}
