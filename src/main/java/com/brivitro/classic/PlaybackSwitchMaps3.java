/*
 * Holds three static int arrays, one each for PlaylistStatus, PlaybackState and RepeatMode. Each
 * array maps a constant's ordinal to a fixed number starting at 1, so a lookup gives the same
 * number even if the constants are reordered. Each array is sized by values().length and filled
 * once when the class loads.
 */
package com.brivitro.classic;

/**
 * Mappings of enum values to switch case indexes
 */
final class PlaybackSwitchMaps3 {

    static final int[] $SwitchMap$com$brivitro$classic$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$brivitro$classic$PlaybackState;
    static final int[] $SwitchMap$com$brivitro$classic$RepeatMode;

    static {
        // Each write has its own try, so a constant missing from the enum raises NoSuchFieldError
        // only for that entry: its slot stays 0 while the others still fill.
        try {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$brivitro$classic$PlaybackState = new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }

        // Whatever ordinal Paused has, its slot holds 4.
        try {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$brivitro$classic$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
    }
}
