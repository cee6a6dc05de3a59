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
			if ( radio.enabled )
				radio.timeCurrentView.setVisibility( View.VISIBLE );
			else
				radio.timeCurrentView.setVisibility( View.INVISIBLE );

			// Each run flips visibility, so posting it repeatedly makes the time view blink; when
			// enabled is true the view is shown.
			radio.enabled = !radio.enabled;
		}
	}
}
