/*
 * Holds three lookup tables that turn the ordinal of a PlaylistStatus, PlaybackState or RepeatMode
 * constant into a small case number, counting from 1 in the order listed below. Each table is
 * sized to its enum's values(). Every slot not set below stays 0, which matches no listed case.
 */
package com.brivitro.classic;

final class SwitchMapsA
{
	/**
	 * The PlaylistStatus table is created here; the other two are created in the static block just
	 * before their slots are filled.
	 */
	static final int[] $SwitchMap$com$brivitro$classic$PlaylistStatus = new int[ PlaylistStatus.values().length ];
	static final int[] $SwitchMap$com$brivitro$classic$PlaybackState;
	static final int[] $SwitchMap$com$brivitro$classic$RepeatMode;

	static
	{
		// Each assignment has its own try, so a constant absent from the enum at run time throws
		// NoSuchFieldError for that slot alone, leaving it 0, while the rest still fill.
		try
		{
			$SwitchMap$com$brivitro$classic$PlaylistStatus[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
		}
		catch( NoSuchFieldError ex )
		{
		}

		try
		{
			$SwitchMap$com$brivitro$classic$PlaylistStatus[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
		}
		catch( NoSuchFieldError ex )
		{
		}

		try
		{
			$SwitchMap$com$brivitro$classic$PlaylistStatus[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
		}
		catch( NoSuchFieldError ex )
		{
		}

		// Example: if Stopped has ordinal 0, slot 0 holds 2, so a lookup by Stopped.ordinal()
		// yields case 2.
		$SwitchMap$com$brivitro$classic$PlaybackState = new int[ PlaybackState.values().length ];

		try
		{
			$SwitchMap$com$brivitro$classic$PlaybackState[ PlaybackState.Preparing.ordinal() ] = 1;
		}
		catch( NoSuchFieldError ex )
		{
		}

		try
		{
			$SwitchMap$com$brivitro$classic$PlaybackState[ PlaybackState.Stopped.ordinal() ] = 2;
		}
		catch( NoSuchFieldError ex )
		{
		}

		try
		{
			$SwitchMap$com$brivitro$classic$PlaybackState[ PlaybackState.Playing.ordinal() ] = 3;
		}
		catch( NoSuchFieldError ex )
		{
		}

		try
		{
			$SwitchMap$com$brivitro$classic$PlaybackState[ PlaybackState.Paused.ordinal() ] = 4;
		}
		catch( NoSuchFieldError ex )
		{
		}

		// RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; any other constant reads
		// 0.
		$SwitchMap$com$brivitro$classic$RepeatMode = new int[ RepeatMode.values().length ];

		try
		{
			$SwitchMap$com$brivitro$classic$RepeatMode[ RepeatMode.OFF.ordinal() ] = 1;
		}
		catch( NoSuchFieldError ex )
		{
		}

		try
		{
			$SwitchMap$com$brivitro$classic$RepeatMode[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
		}
		catch( NoSuchFieldError ex )
		{
		}

		try
		{
			$SwitchMap$com$brivitro$classic$RepeatMode[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
		}
		catch( NoSuchFieldError ex )
		{
		}
	}
}
