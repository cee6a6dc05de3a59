/*
 * Fills three int tables at class load, one each for PlaylistStatus, PlaybackState and RepeatMode,
 * that turn an ordinal into a fixed case number no matter where the constant stands in its enum.
 * Each table is sized to its enum's values() and indexed by ordinal(); slots for unlisted
 * constants keep 0.
 */
package com.brivitro.classic;

// Ordinal lookup tables for switches over the playlist error, player state and repeat mode enums.
final class SwitchMapHolderAlt
{
    /**
     * Three error statuses are numbered: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3; other
     * statuses stay 0.
     */
    static final int[] $SwitchMap$com$brivitro$classic$PlaylistStatus = new int[PlaylistStatus.values().length];
    /**
     * Allocated inside the static block, right before their own entries.
     */
    static final int[] $SwitchMap$com$brivitro$classic$PlaybackState;
    static final int[] $SwitchMap$com$brivitro$classic$RepeatMode;

    static
    {
        // A missing constant raises NoSuchFieldError, which is caught for that entry alone, so its
        // slot stays 0 and the later entries are still written.
        try
        {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e)
        {
        }
        $SwitchMap$com$brivitro$classic$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            // Player states run Preparing 1, Stopped 2, Playing 3, Paused 4; for example,
            // Playing.ordinal() indexes a slot holding 3.
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (final NoSuchFieldError e)
        {
        }
        $SwitchMap$com$brivitro$classic$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            // Repeat modes are numbered OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (final NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (final NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (final NoSuchFieldError e)
        {
        }
    }
}
