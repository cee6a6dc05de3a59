/*
 * Toggles the current-time view between visible and invisible on each run; the flag holds the
 * visibility the next run will apply.
 */
package com.brivitro.classic;

import android.view.View;

final class BlinkRunnable4
	implements Runnable
{
	final Radio116825 radio;

	BlinkRunnable4(Radio116825 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if (radio.timeCurrentView == null)
			return;
		if (radio.blinkVisible)
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		else
			radio.timeCurrentView.setVisibility(View.INVISIBLE);
		radio.blinkVisible = !radio.blinkVisible;
	}
}
