package com.brivitro.classic;

import android.view.View;

/**
 * Each run flips timeCurrent between visible and invisible, so repeated posts make it blink.
 * Invisible keeps its layout space.
 */
final class BlinkRunnable7 implements Runnable
{
    BlinkRunnable7(final Radio116833 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        // Before the view exists nothing happens, and blinkVisible is not flipped either.
        if (radio.timeCurrent == null)
        {
            return;
        }
        
        if (radio.blinkVisible)
        {
        	radio.timeCurrent.setVisibility(View.VISIBLE);
        }
        else
        {
        	radio.timeCurrent.setVisibility(View.INVISIBLE);
        }
        
        radio.blinkVisible = !radio.blinkVisible;
    }
    
    final Radio116833 radio;
}
