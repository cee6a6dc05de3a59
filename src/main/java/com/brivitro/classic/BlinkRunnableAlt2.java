package com.brivitro.classic;

/**
 * Each run flips timeCurrentView between visible (0) and invisible (4), so repeated posts make it
 * blink. Invisible keeps its layout space.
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
        	radio.timeCurrentView.setVisibility(0);
        }
        else
        {
        	radio.timeCurrentView.setVisibility(4);
        }
        
        radio.blinkVisible = !radio.blinkVisible;
    }
    
    final Radio116834 radio;
}
