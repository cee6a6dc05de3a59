package com.brivitro.classic;

/** Life of a PlaylistBuilder or PlaylistFile job; CANCELLED may be set from another thread. */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
