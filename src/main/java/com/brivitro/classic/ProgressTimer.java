package com.brivitro.classic;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every PERIOD_MS between start and stop, such as the runnable
 * that blinks the elapsed time while playback is paused.
 */
public final class ProgressTimer implements Runnable {
    static final long PERIOD_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    public ProgressTimer(Runnable task) {
        this.task = task;
    }

    /** A second start while running keeps the one schedule. */
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(this, PERIOD_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        task.run();
        handler.postDelayed(this, PERIOD_MS);
    }
}
