package com.brivitro.classic;

/**
 * State of one entry of the download cache. QUEUED until the downloader reports DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR; READY when already on disk. PLAYING, STREAMING, PAUSED and
 * STOPPED mark the item the player holds.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
