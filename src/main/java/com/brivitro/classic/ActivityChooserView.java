package com.brivitro.classic;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share provider's action view: a button that launches the default activity (shown once a
 * choice is in the history; a long click picks another default) and a button that expands a
 * popup list of the activities, served by ChooserAdapter from the AppResolverAdapter data model.
 */
final class ActivityChooserView extends LinearLayout {
    /** Whether rows can show the activated state (API 11 and up). */
    static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ChooserAdapter adapter;
    /** Registered on the data model while the view is attached; passes changes on to the adapter. */
    final DataSetObserver k = new AdapterDataObserver(this);
    final ImageButton defaultActivityButton;
    final ImageButton expandActivityButton;
    final int initialActivityCount = 4;
    ActionProvider provider;
    boolean selectingDefaultActivity;
    PopupWindow.OnDismissListener onDismissListener;

    private final ChooserClickHandler clickHandler = new ChooserClickHandler(this, (byte) 0);
    private final ActivityChooserLayoutListener layoutListener = new ActivityChooserLayoutListener(this);
    private ListPopupWindow popup;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        adapter = new ChooserAdapter(this, (byte) 0);
        adapter.registerDataSetObserver(new ActivityChooserDataObserver(this));

        defaultActivityButton = new ImageButton(context);
        defaultActivityButton.setOnClickListener(clickHandler);
        defaultActivityButton.setOnLongClickListener(clickHandler);
        defaultActivityButton.setVisibility(GONE);
        addView(defaultActivityButton);

        expandActivityButton = new ImageButton(context);
        expandActivityButton.setImageResource(android.R.drawable.ic_menu_share);
        expandActivityButton.setOnClickListener(clickHandler);
        addView(expandActivityButton);
    }

    /** Whether the popup list is showing. */
    boolean isShowingPopup() {
        return popup != null && popup.isShowing();
    }

    /** The popup list of activities, anchored to this view. */
    ListPopupWindow getListPopupWindow() {
        if (popup == null) {
            popup = new ListPopupWindow(context);
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(clickHandler);
            popup.setOnDismissListener(clickHandler);
        }
        return popup;
    }

    /**
     * Shows the popup with at most maxActivityCount activities and a "see all" row for the rest.
     * The default activity is listed (and highlighted) only while a new default is being picked
     * or while it has no button of its own.
     */
    void showPopup(int maxActivityCount) {
        boolean listDefault = selectingDefaultActivity || defaultActivityButton.getVisibility() != VISIBLE;
        adapter.setShowDefaultAction(listDefault, selectingDefaultActivity);
        int listed = adapter.getActivityCount() - (listDefault ? 0 : 1);
        adapter.setShowFooter(listed > maxActivityCount);
        adapter.setMaxActivityCount(maxActivityCount);

        boolean wasShowing = isShowingPopup();
        getListPopupWindow().setContentWidth(adapter.measureContentWidth());
        getListPopupWindow().show();
        if (!wasShowing && provider != null) {
            provider.subUiVisibilityChanged(true);
        }
    }

    void dismissPopup() {
        if (isShowingPopup()) {
            popup.dismiss();
        }
    }

    /** Shows the default activity's icon on its button, and enables expanding while others remain. */
    void updateAppearance() {
        AppResolverAdapter dataModel = adapter.getDataModel();
        ResolveInfo defaultActivity = dataModel.getHistorySize() > 0 ? dataModel.getDefaultActivity() : null;
        if (defaultActivity == null) {
            defaultActivityButton.setVisibility(GONE);
        } else {
            defaultActivityButton.setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
            defaultActivityButton.setVisibility(VISIBLE);
        }
        expandActivityButton.setEnabled(dataModel.getActivityCount() > (defaultActivity == null ? 0 : 1));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter.getDataModel() != null) {
            adapter.getDataModel().registerObserver(k);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter.getDataModel() != null) {
            adapter.getDataModel().unregisterObserver(k);
        }
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        dismissPopup();
    }
}
