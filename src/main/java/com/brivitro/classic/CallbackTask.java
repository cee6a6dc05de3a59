package com.brivitro.classic;

import android.os.AsyncTask;

/**
 * A track-info task that hands its result to its callback, unless it was cancelled first.
 */
abstract class CallbackTask<C> extends AsyncTask implements TrackInfoTask {
    private C callback;

    CallbackTask(C callback) {
        this.callback = callback;
    }

    abstract void deliver(C callback, Object result);

    @Override
    protected final void onCancelled() {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && callback != null) {
            deliver(callback, result);
        }
    }
}
