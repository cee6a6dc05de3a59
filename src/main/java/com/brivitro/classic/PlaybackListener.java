package com.brivitro.classic;

/**
 * Adds nothing to BaseListener. Only the type sets playback listeners apart.
 */
public interface PlaybackListener extends BaseListener {
}
