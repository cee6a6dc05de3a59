package com.brivitro.classic;

/**
 * The state shared by PlaylistBuilder and PlaylistFile, whose jobs run on a playlist manager's
 * worker thread while the main thread may set state to CANCELLED.
 */
public abstract class PlaylistTask {
    public volatile TaskState state = TaskState.PENDING;

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /** Moves to RUNNING unless already cancelled. */
    boolean start() {
        if (isCancelled()) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /** Ends in FINISHED or FAILED, unless cancelled meanwhile. */
    void finish(TaskState end) {
        if (!isCancelled()) {
            state = end;
        }
    }
}
