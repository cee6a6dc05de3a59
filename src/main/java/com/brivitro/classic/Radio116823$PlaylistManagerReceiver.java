/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist, read from
 * Radio116823_PlaylistManager.getCurrentPlaylist, replaces activity.playlist with repeat set to
 * the default OFF and the current shuffle mode kept, is synced into the service and is bound to
 * the list. A failed load starts an expansion instead, and an expansion error removes the refresh
 * spinner.
 */
package com.brivitro.classic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio116823$PlaylistManagerReceiver extends BroadcastReceiver{
	final Radio116823 activity;
	public Radio116823$PlaylistManagerReceiver(Radio116823 aActivity)
	{
		activity = aActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The service gets the new playlist only if it has none or already plays this one
			boolean isAlternate = activity.audioService != null && !(
					activity.audioService.getPlaylist() == null ?
							false : !activity.audioService.getPlaylist().matches(activity.playlist));
			// Both modes are read before the swap, because getPlaylistMode falls back to the
			// current playlist's own mode when no preference is saved.
			RepeatMode tempRepeat = Radio116823.getDefaultRepeatMode();
			PlaylistMode tempMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio116823_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's playlist and list untouched.
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(tempRepeat);
				activity.playlist.setPlaylistMode(tempMode);
				Radio116823.syncServicePlaylist(activity, activity.playlist);
				Radio116823.refreshList(activity, activity.getListView());
				// savePlaylist puts this playlist back in the manager's slot and asks it to write
				// the JSON file; the expanded branch skips this because expandPlaylist already
				// asked the manager to save after expanding.
				activity.savePlaylist();
				if (isAlternate)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio116823.isArtworkEnabled();
				Radio116823.isProgressEnabled();
				activity.updateNowPlaying();
				// A paused service gets the time blink restarted after updateNowPlaying has
				// refreshed the title, time and buttons.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused)
				{
					Radio116823.startBlinking(activity);
				}
				Radio116823.isCacheStatusEnabled();
			}
		}
		else if ("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A failed load falls back to rebuilding the playlist from the resource arrays;
			// expandPlaylist also shows the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isAlternate = activity.audioService != null && !(
					activity.audioService.getPlaylist() == null ?
							false : !activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode tempRepeat = Radio116823.getDefaultRepeatMode();
			PlaylistMode tempMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio116823_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(tempRepeat);
				activity.playlist.setPlaylistMode(tempMode);
				Radio116823.syncServicePlaylist(activity, activity.playlist);
				Radio116823.refreshList(activity, activity.getListView());
				if (isAlternate)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio116823.isCacheStatusEnabled();
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if (!"com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.brivitro.classic.Radio116823.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
			if (statusStr != null)
			{
				// valueOf throws on an unknown status name; only ERROR_EXPANDING changes anything
				// here.
				PlaylistStatus newStatus = PlaylistStatus.valueOf(statusStr);
				switch (newStatus)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
