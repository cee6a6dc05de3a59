package com.brivitro.classic;

/**
 * Toggles timeCurrentView between visible and invisible (4 keeps its layout space) and flips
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
                radio.timeCurrentView.setVisibility(0);
            } else
            {
                radio.timeCurrentView.setVisibility(4);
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
