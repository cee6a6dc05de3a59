package com.brivitro.classic;

import android.database.DataSetObserver;

/**
 * Passes each change and invalidation on to b after the base class handles it.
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
		view.b.notifyDataSetChanged();
	}

	public final void onInvalidated()
	{
		super.onInvalidated();
		view.b.notifyDataSetInvalidated();
	}
}
