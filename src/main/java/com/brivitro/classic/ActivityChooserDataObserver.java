/*
 * Listens for data set changes and, after the base handling, has the held ActivityChooserView
 * refresh its appearance on each change.
 */
package com.brivitro.classic;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ActivityChooserDataObserver(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooserView.updateAppearance();
    }
}
