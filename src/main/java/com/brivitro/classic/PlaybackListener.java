package com.brivitro.classic;

/**
 * Adds nothing to ItemCallback. Only the type sets playback listeners apart.
 */
public interface PlaybackListener extends ItemCallback {
}
