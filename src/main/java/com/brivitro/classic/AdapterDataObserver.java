package com.brivitro.classic;

import android.database.DataSetObserver;

/**
 * Passes each change and invalidation on to the view's adapter after the base class handles it.
 */
final class AdapterDataObserver extends DataSetObserver
{
	final ActivityChooserView view;

	AdapterDataObserver(ActivityChooserView activityChooserView)
	{
		super();
		view = activityChooserView;
	}

	public final void onChanged()
	{
		super.onChanged();
		view.adapter.notifyDataSetChanged();
	}

	public final void onInvalidated()
	{
		super.onInvalidated();
		view.adapter.notifyDataSetInvalidated();
	}
}
