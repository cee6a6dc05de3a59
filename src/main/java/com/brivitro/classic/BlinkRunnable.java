package com.brivitro.classic;

import android.view.View;

final class BlinkRunnable implements Runnable
{
	final Radio116814 radio;
	
	BlinkRunnable( Radio116814 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		if ( radio.currentTimeView != null )
		{
			// blink the time view
			if ( radio.blinkVisible )
				radio.currentTimeView.setVisibility( View.VISIBLE );
			else
				radio.currentTimeView.setVisibility( View.INVISIBLE );

			// Each run flips visibility, so posting it repeatedly makes the time view blink;
			// blinkVisible holds the phase.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
