package com.brivitro.classic;

import android.view.View;

final class BlinkRunnableAlt implements Runnable
{
	final Radio116815 radio;
	
	BlinkRunnableAlt( Radio116815 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		if ( radio.timeCurrentView != null )
		{
			// blink the time view
			if ( radio.blinkVisible )
				radio.timeCurrentView.setVisibility( View.VISIBLE );
			else
				radio.timeCurrentView.setVisibility( View.INVISIBLE );

			// Each run flips visibility, so posting it repeatedly makes the time view blink; when
			// blinkVisible is true the view is shown.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
