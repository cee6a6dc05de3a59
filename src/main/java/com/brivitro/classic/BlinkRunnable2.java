package com.brivitro.classic;

/**
 * Toggles timeCurrentView between visible and invisible (4 keeps its layout space) and flips
 * unused; it never reposts itself.
 */
final class BlinkRunnable2
        implements Runnable
{

    @Override
    public final void run()
    {
        // Without the view, unused is not flipped either.
        if (radio.timeCurrentView != null)
        {
            if (radio.unused)
            {
                radio.timeCurrentView.setVisibility(0);
            } else
            {
                radio.timeCurrentView.setVisibility(4);
            }
            Radio116821 radio116821 = radio;
            boolean flag;
            if (!radio.unused)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            radio116821.unused = flag;
        }
    }

    BlinkRunnable2(Radio116821 radio116821)
    {
        radio = radio116821;
    }

    final Radio116821 radio;
}
