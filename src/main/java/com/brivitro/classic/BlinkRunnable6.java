/*
 * Toggles the current-time view on Radio116832 between visible and invisible each time it runs,
 * and does nothing while that view is null.
 */
package com.brivitro.classic;

import android.view.View;

final class BlinkRunnable6 implements Runnable
{
    final Radio116832 radio;

    BlinkRunnable6(Radio116832 r)
    {
        this.radio = r;
    }

    @Override
    public final void run()
    {
        boolean z = false;
        if (this.radio.currentTimeView != null)
        {
            if (this.radio.stopped)
            {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.radio.stopped)
            {
                z = true;
            }
            // Flips stopped, which serves as the blink phase: true shows the view and becomes
            // false, so the next run hides it.
            this.radio.stopped = z;
        }
    }
}
