/*
 * Cancelling the dialog interrupts any running track-info fetch, clears its pending item and task,
 * and removes dialog 3; with no task it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class TaskCancelListener
	implements android.content.DialogInterface.OnCancelListener
{
	final Radio116825 radio;

	TaskCancelListener(Radio116825 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.gettingTrackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
