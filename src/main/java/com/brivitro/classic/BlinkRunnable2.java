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
            boolean flag;
            if (!radio.blinkVisible)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            radio.blinkVisible = flag;
        }
    }

    BlinkRunnable2(Radio116820 radio116820)
    {
        radio = radio116820;
    }

    final Radio116820 radio;
}
