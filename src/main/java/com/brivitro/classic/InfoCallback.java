package com.brivitro.classic;

/**
 * Receives the tags that MetadataTask or StreamLoadTask read for a file.
 */
public interface InfoCallback {
    void onTrackInfo(TrackInfo info);
}
