/*
 * Serves as the single listener for ActivityChooserView's two buttons, its popup list and the
 * popup's dismissal. A tap on the default button launches the default activity, and a tap on the
 * expand button opens the popup to launch from. A long press on the default button opens the popup
 * in select-default mode. The shared flag selectingDefaultActivity is set by the click handlers
 * and read in onItemClick to decide whether a row launches an activity or becomes the default.
 */
package com.brivitro.classic;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserClickHandler implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
    final ActivityChooserView chooser;

    private ChooserClickHandler(ActivityChooserView outer)
    {
        this.chooser = outer;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ChooserClickHandler(ActivityChooserView outer, byte marker)
    {
        this(outer);
    }

    @Override
    public final void onClick(View v)
    {
        // Only the default and expand buttons are expected here; any other view throws
        // IllegalArgumentException.
        if (v != this.chooser.defaultActivityButton)
        {
            if (v != this.chooser.expandActivityButton)
            {
                throw new IllegalArgumentException();
            }
            // Cleared before the popup opens, so a row tap launches an activity instead of
            // choosing a default.
            this.chooser.selectingDefaultActivity = false;
            this.chooser.showPopup(this.chooser.initialActivityCount);
            return;
        }
        this.chooser.dismissPopup();
        ResolveInfo defaultActivity = this.chooser.adapter.getDefaultActivity();
        int index = this.chooser.adapter.getDataModel().getActivityIndex(defaultActivity);
        Intent intent = this.chooser.adapter.getDataModel().createIntent(index);
        // createIntent may return null, in which case nothing is started.
        if (intent != null)
        {
            this.chooser.context.startActivity(intent);
        }
    }

    @Override
    public final void onDismiss()
    {
        if (this.chooser.onDismissListener != null)
        {
            this.chooser.onDismissListener.onDismiss();
        }
        if (this.chooser.provider != null)
        {
            this.chooser.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        // Row type 0 launches an activity or picks a default, and type 1 reopens the popup with
        // Integer.MAX_VALUE instead of initialActivityCount. Any other type throws.
        switch (((ChooserAdapter) adapterView.getAdapter()).getItemViewType(position))
        {
            case 0:
                this.chooser.dismissPopup();
                if (this.chooser.selectingDefaultActivity)
                {
                    // In select-default mode, a tap on position 0 only dismisses the popup;
                    // chooseActivity is called just for positions above 0.
                    if (position > 0)
                    {
                        this.chooser.adapter.getDataModel().chooseActivity(position);
                    }
                }
                else
                {
                    int index = position;
                    // When the default action row is hidden, list positions are one behind
                    // data-model indices. For example, position 0 launches index 1.
                    if (!this.chooser.adapter.getShowDefaultAction())
                    {
                        index = position + 1;
                    }
                    Intent intent = this.chooser.adapter.getDataModel().createIntent(index);
                    if (intent != null)
                    {
                        this.chooser.context.startActivity(intent);
                    }
                }
                break;
            case 1:
                this.chooser.showPopup(Integer.MAX_VALUE);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View v)
    {
        if (v != this.chooser.defaultActivityButton)
        {
            throw new IllegalArgumentException();
        }
        // With an empty adapter, the long press is still consumed, by returning true, but no popup
        // appears.
        if (this.chooser.adapter.getCount() > 0)
        {
            this.chooser.selectingDefaultActivity = true;
            this.chooser.showPopup(this.chooser.initialActivityCount);
        }
        return true;
    }
}
