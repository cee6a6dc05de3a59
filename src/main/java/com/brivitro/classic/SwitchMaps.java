/*
 * Holds three lookup tables that turn an enum constant's ordinal into a fixed small number, for
 * PlaylistStatus errors, PlaybackState and RepeatMode, so code can switch on a stable int. Each
 * table is sized from values().length, so every ordinal falls inside it, and constants not listed
 * keep 0.
 */
package com.brivitro.classic;

final class SwitchMaps {
    static final int[] PLAYLIST_ERROR_MAP = new int[PlaylistStatus.values().length];
    static final int[] PLAY_STATE_MAP;
    static final int[] PLAY_MODE_MAP;

    static {
        try {
            // Each entry has its own try, so a constant missing at runtime throws NoSuchFieldError
            // only for that slot, which stays 0, instead of failing class initialization.
            SwitchMaps.PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            SwitchMaps.PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            SwitchMaps.PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        PLAY_STATE_MAP = new int[PlaybackState.values().length];
        try {
            SwitchMaps.PLAY_STATE_MAP[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            SwitchMaps.PLAY_STATE_MAP[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            SwitchMaps.PLAY_STATE_MAP[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            // Example: PLAY_STATE_MAP[PlaybackState.Paused.ordinal()] is 4, so a switch on that
            // value takes its case 4 for Paused.
            SwitchMaps.PLAY_STATE_MAP[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}

        PLAY_MODE_MAP = new int[RepeatMode.values().length];
        try {
            SwitchMaps.PLAY_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            SwitchMaps.PLAY_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            SwitchMaps.PLAY_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
