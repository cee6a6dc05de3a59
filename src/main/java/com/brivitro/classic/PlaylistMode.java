package com.brivitro.classic;

/** Order in which Playlist.next and previous visit the tracks. */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
