package com.brivitro.classic;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The state shared by PlaylistBuilder and PlaylistFile, whose jobs run on a playlist manager's
 * worker thread while the main thread may set state to CANCELLED.
 */
public abstract class PlaylistTask {
    private static final AtomicReferenceFieldUpdater<PlaylistTask, TaskState> STATE =
            AtomicReferenceFieldUpdater.newUpdater(PlaylistTask.class, TaskState.class, "state");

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

    /** Moves to RUNNING unless already cancelled; a cancel that comes meanwhile is never overwritten. */
    boolean start() {
        for (TaskState current = state; current != TaskState.CANCELLED; current = state) {
            if (STATE.compareAndSet(this, current, TaskState.RUNNING)) {
                return true;
            }
        }
        return false;
    }

    /** Ends in FINISHED or FAILED, unless cancelled meanwhile. */
    void finish(TaskState end) {
        STATE.compareAndSet(this, TaskState.RUNNING, end);
    }
}
