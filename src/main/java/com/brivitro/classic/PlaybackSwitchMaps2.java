/*
 * Maps the ordinal of each constant of three enums to a fixed case number counting from 1, so
 * switches on these ints keep their cases when constants are reordered.
 */
package com.brivitro.classic;

final class PlaybackSwitchMaps2
{

	/**
	 * Each array is sized to its enum's current constant count; slots left unset stay 0, which
	 * matches no case.
	 */
	static final int $SwitchMap$com$brivitro$classic$PlaylistStatus[] = new int[PlaylistStatus.values().length];
	static final int $SwitchMap$com$brivitro$classic$PlaybackState[];
	static final int $SwitchMap$com$brivitro$classic$RepeatMode[];
	static
	{
		// A NoSuchFieldError for a constant absent at run time is swallowed, leaving that slot 0
		// and the other mappings in place.
		try
		{
			$SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$brivitro$classic$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
		// For example, Paused maps to 4 whatever its ordinal is, and ALL_TRACKS below maps to 3.
		$SwitchMap$com$brivitro$classic$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$brivitro$classic$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) { }
		$SwitchMap$com$brivitro$classic$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$brivitro$classic$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
	}
}
