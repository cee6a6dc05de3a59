package com.brivitro.classic;

/**
 * How a track is played, read from the words of a station's _track_types array ("stream", "file",
 * "asset"; see PlaylistBuilder). STREAM is a live stream: its status comes as HTML, and it is never
 * downloaded or set as a ringtone. FILE is a remote file that may be downloaded. ASSET is bundled
 * in the app under the playlist's folder. STREAM and FILE are also the user's default play mode.
 */
public enum PlayerType {
    STREAM, FILE, ASSET;

    public boolean isLiveStream() {
        return this == STREAM;
    }
}
