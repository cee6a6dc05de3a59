package com.brivitro.classic;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, so repeated posts make it blink.
 * Invisible keeps its layout space.
 */
final class BlinkRunnableAlt2 implements Runnable
{
    BlinkRunnableAlt2(final Radio116834 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        // Before the view exists nothing happens, and blinkVisible is not flipped either.
        if (radio.timeCurrentView == null)
        {
            return;
        }
        
        if (radio.blinkVisible)
        {
        	radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
        else
        {
        	radio.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        
        radio.blinkVisible = !radio.blinkVisible;
    }
    
    final Radio116834 radio;
}
