package com.brivitro.classic;

/** State of the audio player, also stored in the playlist it plays. */
public enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}
