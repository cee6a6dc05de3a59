/*
 * Feeds resolved activities from an AppResolverAdapter into a chooser list, capped at
 * maxActivityCount rows, with the default activity optionally left out and an optional footer row
 * at the end. getCount, getItemViewType and getItem share one position scheme. Type 0 rows map to
 * model indices, shifted by one when the default is hidden, and the last row is type 1 when
 * showFooter is set. getView builds or reuses a row of either type, and measureContentWidth runs
 * every row through getView to find the widest. The flag setters notify only on a real change,
 * while setDataModel always notifies.
 */
package com.brivitro.classic;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
    final ActivityChooserView owner;
    /**
     * The default cap is four activity rows; the footer row is not counted against it.
     */
    private int maxActivityCount = 4;
    private boolean showFooter;
    /**
     * When false, the default activity is left out of the rows; see getCount and getItem.
     */
    private boolean showDefaultAction = true;
    private AppResolverAdapter dataModel;
    private boolean highlightDefault;

    private ChooserAdapter(ActivityChooserView owner) {
        this.owner = owner;
    }

    ChooserAdapter(ActivityChooserView owner, byte b) {
        this(owner);
    }

    public final int measureContentWidth() {
        // The cap is lifted so getCount covers every activity, and it is restored afterwards
        // without notifying the list.
        int oldMaxActivityCount = this.maxActivityCount;
        this.maxActivityCount = Integer.MAX_VALUE;
        int maxWidth = 0;
        View itemView = null;
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = this.getCount();

        // One row view is reused across iterations, and both specs are UNSPECIFIED, so each row
        // reports its natural width; with no rows the result is 0.
        for (int i = 0; i < count; i++) {
            itemView = this.getView(i, itemView, null);
            itemView.measure(height, width);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }

        this.maxActivityCount = oldMaxActivityCount;

        return maxWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            this.notifyDataSetChanged();
        }
    }

    public final void setDataModel(AppResolverAdapter dataModel) {
        // The old model is read through owner.adapter rather than this.dataModel. Observers move
        // only while the owner is shown, so a hidden owner gets no owner.k registration on the new
        // model here.
        AppResolverAdapter oldDataModel = this.owner.adapter.dataModel;

        if (oldDataModel != null && this.owner.isShown()) {
            // An IllegalStateException from unregistering is ignored, so the new model is still
            // installed.
            try {
                oldDataModel.unregisterObserver(this.owner.k);
            } catch (IllegalStateException ignored) {
            }
        }

        this.dataModel = dataModel;

        if (dataModel != null && this.owner.isShown()) {
            dataModel.registerObserver(this.owner.k);
        }

        this.notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            this.notifyDataSetChanged();
        }
    }

    public final void setShowDefaultAction(boolean showDefaultAction, boolean highlightDefault) {
        if (this.showDefaultAction != showDefaultAction || this.highlightDefault != highlightDefault) {
            this.showDefaultAction = showDefaultAction;
            this.highlightDefault = highlightDefault;
            this.notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        // getDefaultActivity, getActivityCount and getCount all dereference dataModel, so a model
        // must be set before they are used.
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final AppResolverAdapter getDataModel() {
        return this.dataModel;
    }

    public final boolean getShowDefaultAction() {
        return this.showDefaultAction;
    }

    @Override
    public final int getCount() {
        // Example: 6 activities with the default hidden gives 5, the cap of 4 leaves 4, and a
        // footer makes 5 rows, with the footer at position 4.
        int activityCount = this.dataModel.getActivityCount();
        if (!this.showDefaultAction && this.dataModel.getDefaultActivity() != null) {
            --activityCount;
        }

        int count = Math.min(activityCount, this.maxActivityCount);
        if (this.showFooter) {
            ++count;
        }

        return count;
    }

    @Override
    public final Object getItem(int position) {
        Object item = null;

        switch (this.getItemViewType(position)) {
            case 0:
                // Model index 0 is skipped when the default is hidden, so row 0 shows model
                // activity 1; case 0 then falls through to the break under case 1.
                if (!this.showDefaultAction && this.dataModel.getDefaultActivity() != null) {
                    ++position;
                }

                item = this.dataModel.getActivity(position);
            // Footer rows have no item, so getItem returns null for them.
            case 1:
                break;
            default:
                throw new IllegalArgumentException();
        }

        return item;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last position is ever type 1, and only when showFooter is set.
        return this.showFooter && position == this.getCount() - 1 ? 1 : 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.getItemViewType(position)) {
            case 0:
                // Only a view carrying the list-item id is reused here; a footer view carries id
                // 1, so a fresh row is inflated instead.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    LayoutInflater layoutInflater = LayoutInflater.from(this.owner.getContext());
                    convertView = layoutInflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                }

                PackageManager packageManager = this.owner.context.getPackageManager();

                ResolveInfo item = (ResolveInfo) this.getItem(position);
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                iconView.setImageDrawable(item.loadIcon(packageManager));

                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                titleView.setText(item.loadLabel(packageManager));

                // Activation is set both ways, so a recycled view does not keep an earlier
                // highlight. Only row 0 is activated, when the default is shown, highlightDefault
                // is set and ActivityChooserView.t holds.
                if (ActivityChooserView.t) {
                    if (this.showDefaultAction && position == 0 && this.highlightDefault) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                break;
            case 1:
                // The footer reuses the item layout but is given id 1, so it is never taken for an
                // activity row; its text is set only at inflation, and a reused footer keeps it.
                if (convertView == null || convertView.getId() != 1) {
                    LayoutInflater layoutInflater2 = LayoutInflater.from(this.owner.getContext());
                    convertView = layoutInflater2.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    ((TextView) convertView.findViewById(R.id.abs__title)).setText(this.owner.context.getString(R.string.activity_chooser_view_see_all));
                }
                break;
            default:
                throw new IllegalArgumentException();
        }

        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }
}
