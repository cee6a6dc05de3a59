package com.brivitro.classic;

/** What Playlist.next and previous do at the ends of the list, and after a finished track. */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
