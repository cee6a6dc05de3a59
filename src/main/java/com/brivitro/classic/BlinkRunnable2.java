package com.brivitro.classic;

import android.view.View;

/**
 * Toggles timeCurrentView between visible and invisible (which keeps its layout space) and flips
 * blinkVisible; it never reposts itself.
 */
final class BlinkRunnable2
        implements Runnable
{

    @Override
    public final void run()
    {
        // Without the view, blinkVisible is not flipped either.
        if (radio.timeCurrentView != null)
        {
            if (radio.blinkVisible)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean showNext;
            if (!radio.blinkVisible)
            {
                showNext = true;
            } else
            {
                showNext = false;
            }
            radio.blinkVisible = showNext;
        }
    }

    BlinkRunnable2(Radio116820 radio)
    {
        this.radio = radio;
    }

    final Radio116820 radio;
}
