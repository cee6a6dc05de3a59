/*
 * Lookup tables that turn enum constants into small case numbers. Each array is sized to its enum
 * and indexed by ordinal, so PlaylistStatus, PlaybackState and RepeatMode switches can branch on
 * an int. Listed constants get 1 to 3, or 1 to 4, in the order written, and any constant not
 * listed keeps 0.
 */
package com.brivitro.classic;

final class RadioSwitchMaps {
    static final int[] $SwitchMap$com$brivitro$classic$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$brivitro$classic$PlaybackState;
    static final int[] $SwitchMap$com$brivitro$classic$RepeatMode;

    static {
        // Each entry sits in its own try, so a constant missing at run time throws
        // NoSuchFieldError, which is swallowed and leaves only that slot at 0.
        try {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Example: PlaybackState.Paused maps to 4 whatever its ordinal, so reordering the enum
        // does not change the case numbers.
        $SwitchMap$com$brivitro$classic$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brivitro$classic$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
