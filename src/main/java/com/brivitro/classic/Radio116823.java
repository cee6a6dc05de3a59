/*
 * Activity showing a radio station list, built straight from resource arrays or expanded and
 * cached as a JSON file by Radio116823_PlaylistManager, and driving the bound AudioService with
 * intents for play, pause, stop, next and previous. onStart binds the player and cache services
 * and registers the three receivers; onStop saves an expandable playlist and undoes all of that,
 * so receiver callbacks only arrive between the two. Shuffle and repeat choices persist in the
 * shared AudioActivity preferences, while list scroll and track info survive recreation through
 * the saved instance bundle. Track info is fetched by background tasks behind a progress dialog,
 * then shown in its own dialog.
 */
package com.brivitro.classic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio116823 extends SherlockListActivity
		implements View.OnClickListener
{
	private static boolean sStaticFlag = true;
	/**
	 * Name given to every playlist this activity builds, both from the resource arrays in onCreate
	 * and for expansion in expandPlaylist.
	 */
	private static final String PLAYLIST_BASE_PATH =
			"Radio116823/radio_playlist_495705_504518_116823";

	/**
	 * Bundle keys for the track info dialog's contents, written in onSaveInstanceState and read
	 * back in onCreate.
	 */
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	/**
	 * Keys for the refresh state, restored in onCreate so the refresh action and any pending
	 * spinner survive recreation.
	 */
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PROGRESS_ACTION_START_KEY =
			"StartProgressWhenActionReady";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String PL_EXPAND_ELIGIBLE_KEY =
			"PlaylistIsExpandable";

	/**
	 * Key for the list view's own saved state, read in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private static final String LIST_STATE_KEY = "listState";
	static private final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String BAD_HTML_KEY = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

	/**
	 * Context menu group ids; onContextItemSelected switches on the group, while the item id
	 * carries the clicked adapter position.
	 */
	private static final int CONTEXT_MENU_PLAY_RINGTONE = 1,
			CONTEXT_MENU_PLAY_NOTIFICATION = 2,
			CONTEXT_MENU_PLAY_ALARM = 3,
			CONTEXT_MENU_PLAY_SHARE = 4,
			CONTEXT_MENU_PLAY_TRACK_INFO = 6,
			CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11,
			CONTEXT_MENU_DOWNLOAD_ONLY = 12,
			CONTEXT_MENU_DOWNLOAD_CANCEL = 13,
			CONTEXT_MENU_SET_PLAY_TRACK = 14,
			CONTEXT_MENU_REWIND_TRACK = 15,
			CONTEXT_MENU_PAUSE_TRACK = 16,
			CONTEXT_MENU_STOP_TRACK = 17,
			CONTEXT_MENU_CLEAR_TRACK = 18,
			CONTEXT_MENU_DELETE_TRACK = 19;

	/**
	 * Ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills or starts
	 * it.
	 */
	private static final int DIALOG_STREAM_UNAVAILABLE = 0,
			DIALOG_TRACK_INFO = 2, DIALOG_PROGRESS_TRACK_INFO = 3;

	private static ThemeHelper helper = new ThemeHelper();

	/**
	 * -1 marks the theme as not yet read, so onCreate loads it from ShareHelper only once per
	 * instance.
	 */
	int themeColor = -1;

	/**
	 * Gates for the context menu entries and the share provider; playlistExpandable, needRefresh
	 * and progressPending also round-trip through the saved instance bundle.
	 */
	private boolean ringtoneAllowed = false, notificationAllowed = false,
			alarmAllowed = false, shareAllowed = true,
			shareProviderEnabled = false, playlistExpandable, needRefresh,
			progressPending;

	/**
	 * Bound player service, cleared in onDestroy; each use here is guarded by a null check or by
	 * isPlayingCurrentPlaylist.
	 */
	AudioService audioService;

	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * onStart binds only when both flags are false and onStop unbinds when either is set, which
	 * keeps bind and unbind calls paired.
	 */
	boolean serviceBound = false,
	/**
	 * Logical flag to indicate an asynchronous call to bindService for the
	 * PlayerService
	 */
			bindRequested = false;

	/**
	 * Posts track info results back to the thread that created the activity.
	 */
	private final Handler handler = new Handler();

	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable timeUpdater = new TimeTickRunnable(this);

	/**
	 * Drives the paused-time blink started by startBlinking and ended by stopBlinking.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new ProgressCallback(this));

	private int displayRotation = -1;

	Playlist playlist;

	private Radio116823$PlaylistManagerReceiver playlistManagerReceiver;

	private Radio116823$AudioServiceReceiver audioServiceReceiver;

	private Radio116823$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Item whose track info is being fetched; saved in the bundle so a fetch in progress restarts
	 * after recreation, and cleared when results are posted.
	 */
	AudioItem queuedItem;

	boolean pendingDownload, cacheServiceBound = false;

	/**
	 * True only on a launch without a saved bundle; refreshListAdapter then may auto-play the
	 * first track once and clears it.
	 */
	boolean initialLoad;

	private boolean configChanging;
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	/**
	 * Added to adapter positions to turn them into playlist indexes in clicks and context menus.
	 */
	private int listOffset;

	private TrackInfoTask trackInfoTask;

	TrackInfoTask listLoader;

	TrackInfoTask resolveTask;

	/**
	 * isNewHtml compares uris against this value, and a match skips the page fetch in favour of
	 * empty stream info.
	 */
	volatile String lastBadHtml;

	boolean showingTrackInfo;

	private View trackInfoView;

	/**
	 * Track info dialog contents, filled by applyTrackInfo and restored from the bundle in
	 * onCreate.
	 */
	int mTrackInfoScrollY;
	String mTrackTitle;
	String mTrackAlbum;
	String mTrackArtist;
	String mTrackYear;
	String mShoutcast;
	String mSongList;

	/**
	 * Last text passed to setTrackTitle; saved so the title is restored on recreation, and
	 * compared with no_track by the service receiver.
	 */
	String statusText;

	/**
	 * Looked up lazily by resetProgress and cleared in onStop, so it is found again after a
	 * restart.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	AudioCacheService audioCacheService;

	private ServiceConnection playerConnection = new PlayerServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionA(this);

	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	static void refreshList(Radio116823 radio, ListView lv)
	{
		radio.refreshListAdapter(lv);
	}

	/**
	 * Fills the dialog fields from an item and optional stream statistics. Example: item title
	 * "Jazz" with song title "Blue" gives "Jazz", two line separators, then "Blue"; an empty song
	 * title keeps just "Jazz". A null info, or the shared empty instance (compared by identity),
	 * gives the item title and no statistics. Statistics become five lines whose first reads
	 * online when getStatus is non-zero. Artist, album and year are always cleared and the
	 * description comes from the item.
	 */
	static void applyTrackInfo(Radio116823 radio, AudioItem item, StreamInfo info)
	{
		if (info != null && info != StreamInfo.empty())
		{
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				radio.mTrackTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else
			{
				radio.mTrackTitle = item.getTitle();
			}
			radio.mShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline)).append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		}
		else
		{
			radio.mTrackTitle = item.getTitle();
			radio.mShoutcast = "";
		}
		radio.mTrackArtist = "";
		radio.mTrackAlbum = "";
		radio.mTrackYear = "";
		radio.mSongList = item.getDescription();
	}

	static boolean isArtworkEnabled()
	{
		return false;
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and the file at the cache
	 * service's path for that uri exists.
	 */
	static boolean isCached(Radio116823 radio, String uri)
	{
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	static void deliverTrackInfo(Radio116823 radio, AudioItem item, StreamInfo info)
	{
		radio.postTrackInfo(item, info);
	}

	/**
	 * Hands newPlaylist to the service while keeping its place. When the service's playlist is not
	 * identical to the activity's but matches newPlaylist, its current index is carried over; if
	 * that index is -1 or no longer points at the playing item, the playing item is searched for
	 * in newPlaylist, first as an item and then by uri. Example: the service plays the item it
	 * holds at index 4 while its index says 3, the search finds it at 4 in newPlaylist, and 4
	 * becomes current.
	 */
	static void syncServicePlaylist(Radio116823 radio, Playlist newPlaylist)
	{
		if (radio.audioService != null && newPlaylist != null)
		{
			Playlist srcList = radio.audioService.getPlaylist();
			if (srcList != null)
			{
				Playlist.prepare();
				if (!srcList.isIdentical(radio.playlist))
				{
					if (!srcList.matches(newPlaylist))
					{
						// A service playing a non-matching playlist keeps it; nothing is replaced
						// or refreshed.
						return;
					}
					int srcPosition = srcList.getCurrentIndex();
					// A -1 or stale index can't be trusted, so the playing item is looked up
					// instead.
					if (srcPosition == -1
							|| !AudioItem.isSame(srcList.getItem(srcPosition), radio.audioService.getCurrentItem()))
					{
						// Locate the service's current item in the new playlist
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null)
						{
							srcPosition = newPlaylist.indexOf(item);
							if (srcPosition == -1)
							{
								srcPosition = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else
						{
							srcPosition = -1;
						}
					}
					// When no valid index came out of the search, newPlaylist keeps its own
					// current index.
					if (newPlaylist.isValidIndex(srcPosition))
					{
						newPlaylist.setCurrentIndex(srcPosition);
					}
				}
				// The new playlist takes the service's playback state whether or not an index was
				// carried over.
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			// Also reached when the service held no playlist yet, so a first playlist gets
			// installed here.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

	static void showPlaying(Radio116823 radio, boolean playing)
	{
		radio.updatePlayPauseButtons(playing);
	}

	static boolean isProgressEnabled()
	{
		return true;
	}

	static boolean checkNewHtml(Radio116823 radio, String html)
	{
		return radio.isNewHtml(html);
	}

	static boolean isNowPlayingTextEnabled()
	{
		return true;
	}

	static int resetTrackInfoScroll(Radio116823 radio)
	{
		radio.mTrackInfoScrollY = 0;
		return 0;
	}

	static boolean isCacheStatusEnabled()
	{
		return false;
	}

	static AudioItem clearQueuedItem(Radio116823 radio)
	{
		radio.queuedItem = null;
		return null;
	}

	/**
	 * Used when no repeat preference is saved and whenever a newly loaded or expanded playlist is
	 * installed.
	 */
	static RepeatMode getDefaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearResolveTask(Radio116823 radio)
	{
		radio.resolveTask = null;
		return null;
	}

	/**
	 * Stops the paused-time blink and shows the time. Does nothing until the time view has been
	 * found, which happens lazily in setTimeText.
	 */
	static void stopBlinking(Radio116823 radio)
	{
		if (radio.progressUpdater != null && radio.timeCurrentView != null)
		{
			radio.progressUpdater.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void showTime(Radio116823 radio, String str)
	{
		radio.setTimeText(str);
	}

	/**
	 * Unlike the receiver's Preparing branch, this looks the seek bar up itself, so a bar cleared
	 * in onStop is found again.
	 */
	static void resetProgress(Radio116823 radio)
	{
		if (radio.seekBar == null)
		{
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null)
		{
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * While paused the time blinks.
	 */
	static void startBlinking(Radio116823 radio)
	{
		if (radio.progressUpdater != null)
		{
			radio.progressUpdater.start();
		}
	}

	static void playFirstTrack(Radio116823 radio)
	{
		radio.playTrack(0);
	}

	static boolean clearInitialLoad(Radio116823 radio)
	{
		radio.initialLoad = false;
		return false;
	}

	static TrackInfoTask clearListLoader(Radio116823 radio)
	{
		radio.listLoader = null;
		return null;
	}

	/**
	 * Builds the share text in priority order: while the service is active, listening_to with its
	 * title (unless the title is no_track) plus the uri of a remote item; else a description of
	 * the playlist's current item; else listening_to with the station name from ShareHelper.
	 * Example: title "Song" with a remote item gives listening_to("Song"), a space, then the uri.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.isActive())
		{
			String title = audioService.getTrackTitle();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote())
			{
				if (text.length() > 0)
				{
					text += " ";
				}
				// Only remote items add their uri, with a separating space when a title came
				// first.
				text += item.getUri();
			}
		}
		else if (playlist != null && (playlist.getCurrentIndex() != -1))
		{
			text = describeItem(playlist.getCurrentItem());
		}
		// Reached when nothing above produced text, including an active service with no usable
		// title and a non-remote item.
		if (text.length() == 0)
		{
			String defaultDescription = ShareHelper.getStationName(this,
					themeColor);
			text = getString(R.string.listening_to, defaultDescription);
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		return sendIntent;
	}

	/**
	 * Returns text wrapped in listening_to, or "" when there is none. Example: title "T", album "A"
	 * and year "Y" give "T (A, Y)", then a space and the uri if it is shareable. An item with no
	 * title uses its uri and skips the details.
	 */
	private String describeItem(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			text = item.getTitle();
			// A title-less item yields its uri alone, or "" when that is empty too, in which case
			// callers fall back to the station name.
			if (text == null || text.length() <= 0)
			{
				text = item.getUri();
				if (text == null || text.length() <= 0)
				{
					text = "";
				}
				else
				{
					text = item.getUri();
				}
			}
			else
			{
				String album = item.getAlbum(), artist = item.getArtist(), year = item
						.getYear();
				boolean albumPresent = album != null && album.length() > 0, artistPresent = artist != null && artist
						.length() > 0, yearPresent = year != null && year.length() > 0;
				// Example: title "T" with only artist "B" and year "Y" gives "T (B, Y)"; with only
				// an album "A" it gives "T (A)".
				if (albumPresent || artistPresent || yearPresent)
				{
					text += " (";
					if (albumPresent)
					{
						text += album;
						if (artistPresent)
						{
							text += ", " + artist;
						}
						if (yearPresent)
						{
							text += ", " + year;
						}
					}
					else if (artistPresent)
					{
						text += artist;
						if (yearPresent)
						{
							text += ", " + year;
						}
					}
					else if (yearPresent)
					{
						text += year;
					}
					text += ")";
				}
				if (item.isRemote())
				{
					if (text.length() > 0)
					{
						text += " ";
					}
					text += item.getUri();
				}
			}
		}
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// This playlist is installed in the service before playing, so Play switches
					// the service to it even if it held another.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent i = new Intent(
							audioService.getPlayAction(),
							null, this, audioService
									.getClass());
					// Without a playlist the index extra defaults to 0.
					i.putExtra("com.brivitro.classic.extra.TRACK_INDEX",
							playlist != null ? playlist
									.getCurrentIndex() : 0);
					i.putExtra("com.brivitro.classic.extra.PLAYER_TYPE",
							3);
					startService(i);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent i = new Intent(
							audioService.getPauseAction(),
							null, this, audioService
									.getClass());
					startService(i);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent i = new Intent(
							audioService.getStopAction(),
							null, this, audioService
									.getClass());
					startService(i);
				}
			}
			else if (id == R.id.prev)
			{
				// Local move only: the playlist's index changes and the adapter redraws, without
				// starting playback.
				if (!isPlayingCurrentPlaylist())
				{
					if (playlist != null)
					{
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Intent i = new Intent(
							audioService.getPreviousAction(),
							null, this, audioService
									.getClass());
					startService(i);
				}
			}
			else if (id == R.id.next)
			{
				if (!isPlayingCurrentPlaylist())
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Intent i = new Intent(
							audioService.getNextAction(),
							null, this, audioService
									.getClass());
					startService(i);
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as on, so the toggle always lands on
				// SHUFFLE or SEQUENTIAL.
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// The current mode comes from preferences rather than the playlist, so the cycle
				// OFF, ONE_TRACK, ALL_TRACKS, OFF continues across restarts. Example: a saved
				// ONE_TRACK moves to ALL_TRACKS. valueOf throws if the saved name is not a
				// RepeatMode.
				String savedRepeat = getSharedPreferences(
						"com.brivitro.classic.AudioActivity", 0).getString("REPEAT_MODE", null);
				RepeatMode repeatMode = savedRepeat != null
						? RepeatMode.valueOf(savedRepeat) : getDefaultRepeatMode();
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist, to the service's playlist and to the preference
	 * that getPlaylistMode reads, then toasts str when it is non-empty; the options menu passes
	 * null to skip the toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String str)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist p;
		if (audioService != null)
		{
			p = audioService.getPlaylist();
		}
		else
		{
			p = null;
		}
		if (p != null)
		{
			p.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.brivitro.classic.AudioActivity", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("PLAYLIST_MODE",
						mode.name());
				ed.commit();
			}
		}
		if (str != null && str.length() > 0)
		{
			showToast(str);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except the service's own repeat mode is set rather than its
	 * playlist's.
	 */
	private void setRepeatMode(RepeatMode mode, String str)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.brivitro.classic.AudioActivity", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("REPEAT_MODE",
						mode.name());
				ed.commit();
			}
		}
		if (str != null && str.length() > 0)
		{
			showToast(str);
		}
	}

	/**
	 * Reuses one Toast, so quick successive changes replace the shown text instead of queuing
	 * separate toasts.
	 */
	private void showToast(String str)
	{
		if (str != null && str.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(str);
				toast.show();
			}
		}
	}

	/**
	 * False for null or for the value in lastBadHtml, which makes the progress dialog skip
	 * fetching that uri again.
	 */
	private boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean processed;
		int menuPosition = item.getItemId();
		if (menuPosition != -1)
		{
			menuPosition += listOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
				case CONTEXT_MENU_PLAY_RINGTONE:
					if (ringtoneAllowed)
					{
						setRingtoneFromItem(menuPosition,
								RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case CONTEXT_MENU_PLAY_NOTIFICATION:
					if (notificationAllowed)
					{
						setRingtoneFromItem(menuPosition,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case CONTEXT_MENU_PLAY_ALARM:
					if (alarmAllowed)
					{
						setRingtoneFromItem(menuPosition,
								RingtoneManager.TYPE_ALARM);
					}
					break;
				case CONTEXT_MENU_PLAY_SHARE:
					if (shareAllowed)
					{
						Intent sendIntent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(menuPosition);
							if (audioItem != null)
							{
								String text = describeItem(audioItem);
								if (text.length() == 0)
								{
									String defaultDescription = ShareHelper
											.getStationName(this, themeColor);
									text = getString(
											R.string.listening_to,
											defaultDescription);
								}
								sendIntent = new Intent(
										Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT,
										text);
							}
							else
							{
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null)
						{
							startActivity(sendIntent);
						}
					}
					break;
				case CONTEXT_MENU_PLAY_TRACK_INFO:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(menuPosition);
						if (audioItem != null)
						{
							audioItem.getType().isLiveStream();
							queuedItem = audioItem;
							// onPrepareDialog for this id starts the fetch for queuedItem.
							showDialog(DIALOG_PROGRESS_TRACK_INFO);
						}
					}
					break;
				case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(menuPosition);
						// Live streams and items that are not downloadable are never sent to the
						// cache service.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							// A bound cache service is called directly; otherwise a DOWNLOAD
							// intent starts it with the uri and the autoplay flag, true here and
							// false for download-only.
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUri(), false,
										true);
							}
							else
							{
								Intent i = new Intent(
										"com.brivitro.classic.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								i.putExtra(
										"com.brivitro.classic.extra.FROM_URI",
										audioItem.getUri());
								i.putExtra(
										"com.brivitro.classic.extra.AUTOPLAY",
										true);
								startService(i);
							}
						}
					}
					break;

				case CONTEXT_MENU_DOWNLOAD_ONLY:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(menuPosition);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUri(), false,
										false);
							}
							else
							{
								Intent i = new Intent(
										"com.brivitro.classic.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								i.putExtra(
										"com.brivitro.classic.extra.FROM_URI",
										audioItem.getUri());
								i.putExtra(
										"com.brivitro.classic.extra.AUTOPLAY",
										false);
								startService(i);
							}
						}
					}
					break;
				case CONTEXT_MENU_DOWNLOAD_CANCEL:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(menuPosition);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Set-play and rewind both go through playTrack, which sets the index and sends a
				// play intent for it.
				case CONTEXT_MENU_SET_PLAY_TRACK:
					playTrack(menuPosition);
					break;
				case CONTEXT_MENU_REWIND_TRACK:
					playTrack(menuPosition);
					break;
				case CONTEXT_MENU_PAUSE_TRACK:
					// Pause only acts when the clicked row is the current track of the playlist
					// the service plays; autoplay is turned off first.
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuPosition))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent i = new Intent(
								audioService.getPauseAction(),
								null, this, audioService
										.getClass());
						startService(i);
					}
					break;
				case CONTEXT_MENU_STOP_TRACK:
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(menuPosition))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent i = new Intent(
								audioService.getStopAction(),
								null, this, audioService
										.getClass());
						startService(i);
					}
					break;
				case CONTEXT_MENU_CLEAR_TRACK:
					if (audioService != null && playlist != null)
					{
						boolean changed;
						// The playing track is also rewound; any other track needs the cache
						// service to reset its saved position. The list redraws only when one of
						// these ran.
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(menuPosition))
						{
							// The track is the one being played: stop it first
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.rewind();
							if (audioCacheService != null)
							{
								audioCacheService.setItemPosition(playlist.getItemUri(menuPosition), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setItemPosition(playlist.getItemUri(menuPosition), 0);
							changed = true;
						}
						else
						{
							changed = false;
						}
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case CONTEXT_MENU_DELETE_TRACK:
					// Like downloads, a bound cache service is called directly and otherwise a
					// DELETE intent starts it with the uri.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(menuPosition);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(audioItem.getUri());
							}
							else
							{
								Intent i = new Intent(
										"com.brivitro.classic.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								i.putExtra(
										"com.brivitro.classic.extra.FROM_URI",
										audioItem.getUri());
								startService(i);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			processed = true;
		}
		else
		{
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones only, a phone radio exists. The first failed
	 * check shows a toast; otherwise SetRingtoneService gets the item, the playlist folder and the
	 * type.
	 */
	private void setRingtoneFromItem(int menuPosition, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = (playlist.isValidIndex(menuPosition) ? playlist
						.getItem(menuPosition) : null);
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted and anything else throws, so callers pass
	 * one of those constants.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String typeStr;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeStr = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeStr = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeStr = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeStr;
	}

	/**
	 * A null TelephonyManager counts as available; only PHONE_TYPE_NONE reports false, which hides
	 * the ringtone menu entry and blocks setting a ringtone.
	 */
	private boolean isTelephonyAvailable()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean audioAvailable = (tm == null
				|| tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return audioAvailable;
	}

	/**
	 * Finds the time view lazily; stopBlinking does nothing until this lookup has happened.
	 */
	private void setTimeText(String str)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(str);
		}
	}

	/**
	 * Clears the fetch state, then posts the result to the handler so the dialog update runs on
	 * the activity's thread even when a background task delivers it.
	 */
	private void postTrackInfo(AudioItem item, StreamInfo info)
	{
		resolveTask = null;
		queuedItem = null;
		if (handler != null)
		{
			handler.post(new TrackInfoReadyRunnable(this, item, info));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// With the inflated id set to -1 the stub keeps the layout's own ids, so lookups such
			// as R.id.play still find the controls.
			stub.setInflatedId(-1);
			View expectedView = stub.inflate();
			if (expectedView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView radioTitleView = (TextView) expectedView
						.findViewById(R.id.track_title);
				if (radioTitleView != null)
				{
					try
					{
						radioTitleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Keep the default text color
					}
				}
			}
		}
		// Buttons are bound here; updatePlayPauseButtons looks them up again if any is still null.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		if (themeColor == -1)
		{
			themeColor = ShareHelper
					.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ShareHelper.setupActionBar(actionBar, false, helper.getStyle(
					this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeColor);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View v = findViewById(R.id.background_frosting);
		if (v != null)
		{
			// allow the photo to show through
			v.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo;

		// Restores dialog, title and refresh state; restoringTrackInfo becomes true when a fetch
		// was in progress or the info dialog was showing.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastBadHtml = savedInstanceState
					.getString(BAD_HTML_KEY);
			String str = "got mLastBad7Html: " + lastBadHtml;
			queuedItem = (AudioItem) savedInstanceState
					.getParcelable(GETTING_TRACK_INFO_KEY);
			restoringTrackInfo = queuedItem != null ? true : showingTrackInfo;
			mTrackTitle = savedInstanceState
					.getString(TRACK_INFO_TITLE_KEY);
			mTrackAlbum = savedInstanceState
					.getString(TRACK_INFO_ALBUM_KEY);
			mTrackArtist = savedInstanceState
					.getString(TRACK_INFO_ARTIST_KEY);
			mTrackYear = savedInstanceState
					.getString(TRACK_INFO_YEAR_KEY);
			mShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST_KEY);
			mSongList = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION_KEY);
			mTrackInfoScrollY = savedInstanceState
					.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState
					.getBoolean(PROGRESS_ACTION_START_KEY);
			needRefresh = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState
					.getBoolean(PL_EXPAND_ELIGIBLE_KEY);
		}
		else
		{
			restoringTrackInfo = false;
		}
		// Only a launch without a saved bundle may auto-play the first track in
		// refreshListAdapter.
		initialLoad = savedInstanceState == null;

		// A load may still be in progress from a previous instance
		boolean playlistOnDisk = Radio116823_PlaylistManager.isLoading(this);
		// With no load running, an expandable playlist is loaded from its JSON file; otherwise it
		// is built straight from the resource arrays and bound to the list right away.
		if (!playlistOnDisk)
		{
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio116823_track_types,
					R.array.Radio116823_track_files);
			if (playlistExpandable)
			{
				needRefresh = true;
				// Normally a saved file up to 86400000 ms old is accepted; while track info is
				// shown or being restored the max age sent is 0.
				boolean fresh = !showingTrackInfo
						&& !restoringTrackInfo;
				loadPlaylistFromFile(fresh ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistBuilder(this).setName(PLAYLIST_BASE_PATH).setResources(this, R.array.Radio116823_track_files, R.array.Radio116823_track_titles, R.array.Radio116823_track_descriptions, R.array.Radio116823_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
						RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshListAdapter(listView);

			}
		}
		else
		{
			// A load is already running: on a fresh launch expandability is recomputed, since no
			// bundle supplies it, and the spinner reappears while the manager is still expanding.
			if (savedInstanceState == null)
			{
				needRefresh = playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio116823_track_types,
						R.array.Radio116823_track_files);
			}
			if (Radio116823_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * The info dialog keeps its inflated view in trackInfoView so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll; the progress dialog is indeterminate and its cancel
	 * listener receives this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_STREAM_UNAVAILABLE:
				dialog = DialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(
						R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
						android.R.string.ok, new ClearFlagOnClickA(this)).setOnCancelListener(
						new ClearFlagOnCancelA(this)).create();
				break;
			case DIALOG_PROGRESS_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancelA(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The share item stays only when the share provider is enabled and the refresh item only when
	 * needRefresh is set. A spinner requested before the menu existed, recorded in
	 * progressPending, is shown now that refreshMenuItem is known.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{

				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent sendIntent = createShareIntent();
					actionProvider.setShareIntent(sendIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefresh)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shuffle items report unhandled after changing the mode, and repeat items only count as
	 * handled when a playlist exists, so those fall through to ShareHelper and then the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved first so refreshListAdapter can restore it when the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		// ShareHelper gets a chance at unhandled items before the superclass.
		return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Cancels a running track info fetch and drops the service, queued item and artwork
	 * references.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (resolveTask != null)
		{
			resolveTask.cancel(true);
			resolveTask = null;
		}
		queuedItem = null;
		audioService = null;
		if (artView != null)
		{
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * Pause shows only when playing and the service holds this playlist; in every other case Play
	 * shows instead, so one of the two is visible once both are found.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean activePlaylist = playing && isPlayingCurrentPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (activePlaylist)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (activePlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For the info dialog, artist, album, year, stream statistics and description each show their
	 * heading, line and text only when non-empty, and the title falls back to track_has_no_title.
	 * For the progress dialog it starts the fetch: live streams fetch the page at their uri unless
	 * it matches lastBadHtml, assets read metadata from the asset file, and other items load the
	 * stream; results come back through the listener objects built here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (mTrackTitle != null && mTrackTitle.length() > 0)
					{
						titleText.setText(mTrackTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (mTrackArtist != null && mTrackArtist.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(mTrackArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (mTrackAlbum != null && mTrackAlbum.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(mTrackAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (mTrackYear != null && mTrackYear.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(mTrackYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (mShoutcast != null && mShoutcast.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(mShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (mSongList != null && mSongList.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (descText != null)
					{
						descText.setText(mSongList);
						descText.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null)
						{
							// Posted so the saved scroll is applied after the dialog's views are
							// laid out.
							scroll.post(new ScrollToPositionRunnableA(this, scroll));
						}
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (descText != null)
					{
						descText.setVisibility(View.GONE);
					}
				}

			}
		}
		else if (id == DIALOG_PROGRESS_TRACK_INFO)
		{
			AudioItem item = queuedItem;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					if (isNewHtml(item.getUri()))
					{
						queuedItem = item;
						ItemLoadListenerA listener = new ItemLoadListenerA(this, item);
						HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
						resolveTask = htmlTask;
						htmlTask.execute(new String[] { item.getUri() });
					}
					else
					{
						// A uri matching lastBadHtml skips the fetch and posts empty stream info,
						// which applyTrackInfo treats as no statistics.
						postTrackInfo(item, StreamInfo.empty());
					}
				}
				else
				{
					queuedItem = item;
					TrackInfoCallbackA task2Listener = new TrackInfoCallbackA(this, item);
					if (item.isAsset())
					{
						MetadataTask metadataTask = new MetadataTask(task2Listener);
						resolveTask = metadataTask;
						try
						{
							String assetFile = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and file "a.mp3" give "music/a.mp3"; a null
							// or empty folder uses the file name alone.
							String assetPath = assetFolder != null && !"".equals(assetFolder)
									? assetFolder + "/" + assetFile : assetFile;
							metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException e)
						{
							// Opening the asset failed: the fetch state is cleared and a runnable
							// holding just the item is posted in place of a result.
							e.printStackTrace();
							resolveTask = null;
							queuedItem = null;
							if (handler != null)
							{
								handler.post(new ApplyTrackInfoRunnableA(this, item));
							}
						}
					}
					else
					{
						StreamLoadTask streamTask = new StreamLoadTask(task2Listener);
						resolveTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null)
			{
				handler.post(new ShowTrackInfoErrorRunnableA(this));
			}
		}
	}

	/**
	 * Saves the scroll position and playlist state to the activity's preferences on every pause;
	 * configChanging is reset after onRetainNonConfigurationInstance set it.
	 */
	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		configChanging = false;
	}

	/**
	 * Applies the list state captured in onRestoreInstanceState once, then clears it so later
	 * resumes keep the current scroll.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * On returning to an expandable list, a finished expansion is run again and a saved playlist
	 * is reloaded, accepting a file up to 86400000 ms old.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus =
					Radio116823_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylistFromFile(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The playlist travels through the manager's static current-playlist slot, not the intent, so
	 * the slot is set before the service starts.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.brivitro.classic.Radio116823.PlaylistManager.action.SAVE",
				null, this, Radio116823_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116823_playlist.json");
		Radio116823_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The info dialog's scroll is captured only while it shows; all other fields are written every
	 * time, null strings included.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, savedListState);
		if (queuedItem != null)
		{
			outState.putParcelable(GETTING_TRACK_INFO_KEY, queuedItem);
		}

		outState.putString(BAD_HTML_KEY, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				mTrackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, mTrackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE_KEY, mTrackTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, mTrackAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, mTrackArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, mTrackYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, mShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, mSongList);
		outState.putBoolean(PROGRESS_ACTION_START_KEY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefresh);
		outState.putBoolean(PL_EXPAND_ELIGIBLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binding the player is skipped when it is already bound or requested, and the cache binding's
	 * result tells onStop whether to unbind. Each receiver is created and registered only when
	 * onStop has cleared it, so a second onStart cannot register it twice. updateNowPlaying then
	 * syncs the controls with the service.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		ShareHelper.updateActionBar(getSupportActionBar(), themeColor);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent serviceIntent = new Intent("com.brivitro.classic.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound)
		{
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class),
					cacheConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter receiverFilter = new IntentFilter(
					"com.brivitro.classic.broadcast.STATE_CHANGED");
			receiverFilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			receiverFilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			receiverFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			receiverFilter.addAction("com.brivitro.classic.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116823$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, receiverFilter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio116823$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter playlistFilter = new IntentFilter(
					"com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio116823$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
		updateNowPlaying();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless a save is already running, cancels a
	 * fetch, unbinds both services, unregisters the receivers and drops cached views.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (playlistExpandable && !Radio116823_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding also runs when a bind was only requested, matching the guard in onStart.
		if (serviceBound || bindRequested)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cleared so setTrackTitle and resetProgress look these views up again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		Radio116823.stopBlinking(this); // ends the paused-time blink and shows the time
		LifecycleHelper.onStop(this);
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which refreshListAdapter restores
	 * with setSelectionFromTop. Example: row 5 scrolled up by 12 px saves listIndex 5 and listTop
	 * -12. The playlist's state and index are saved too when one exists.
	 */
	private void saveListPosition()
	{
		int tempIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int topViewPosition = topView == null ? 0 : topView.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", tempIndex);
				editor.putInt("listTop", topViewPosition);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Maps the row to a playlist index with listOffset; a negative result starts nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int trackIndex = listOffset + position;

		if (trackIndex >= 0)
		{
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Each entry's id is the adapter position and its group the action, which
	 * onContextItemSelected reverses. An invalid playlist index adds no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int menuPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(menuPosition))
		{
			AudioItem item = playlist.getItem(menuPosition);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_PLAY_TRACK_INFO, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && isTelephonyAvailable())
			{
				menu.add(CONTEXT_MENU_PLAY_RINGTONE, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed)
			{
				menu.add(CONTEXT_MENU_PLAY_NOTIFICATION, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed)
			{
				menu.add(CONTEXT_MENU_PLAY_ALARM, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed)
			{
				menu.add(CONTEXT_MENU_PLAY_SHARE, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
		if (audioService != null)
		{
		}
	}

	/**
	 * Order: saved preference, then the activity's playlist, then the service, then SEQUENTIAL.
	 * valueOf throws if the saved name is not a PlaylistMode.
	 */
	final PlaylistMode getPlaylistMode()
	{
		String savedMode = getSharedPreferences(
				"com.brivitro.classic.AudioActivity", 0).getString("PLAYLIST_MODE", null);
		PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * interval goes out as the max age in milliseconds for the file the manager loads; the
	 * playlist receiver handles the LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylistFromFile(long interval)
	{
		Intent intent = new Intent("com.brivitro.classic.Radio116823.PlaylistManager.action.LOAD",
				null, this, Radio116823_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116823_playlist.json");
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", interval);
		startService(intent);
	}

	/**
	 * True only when both the service and the playlist exist and the service's playlist matches
	 * this one; the receivers and buttons gate on it.
	 */
	final boolean isPlayingCurrentPlaylist()
	{
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * statusText is recorded even when the view can't be found, so the title can still be saved
	 * and restored.
	 */
	final void setTrackTitle(String str)
	{
		statusText = str;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(str);
		}
	}

	/**
	 * Builds a named playlist without resources, places it in the manager's static slot and asks
	 * the manager to fill it from the four resource arrays and save it afterwards. The spinner
	 * shows until the expanded or error broadcast hides it.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.brivitro.classic.Radio116823.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio116823_PlaylistManager.class);
		Playlist expectedPlaylist = new PlaylistBuilder(this).setName(PLAYLIST_BASE_PATH).setSource(
				PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
						RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (expectedPlaylist != null)
		{
			// The manager expands the playlist handed over here
			Radio116823_PlaylistManager.setCurrentPlaylist(expectedPlaylist);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116823_track_files);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116823_track_titles);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116823_track_descriptions);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116823_track_types);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116823_playlist.json");
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();

		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}

	}

	/**
	 * Before the menu exists, progressPending remembers the request and onCreateOptionsMenu shows
	 * the spinner later.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Creates the adapter the first time and otherwise swaps in the playlist, then restores the
	 * saved scroll. On the first load with a playlist and a bound service, track 0 starts when the
	 * service is idle, or active on a different playlist; initialLoad is then cleared so this
	 * happens once.
	 */
	private void refreshListAdapter(ListView lv)
	{
		if (lv != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this,
						playlist,
						R.layout.audio_list_row_radio116823));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				int trackPosition = preferences.getInt("listIndex", 0);
				int tempTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(trackPosition, tempTop);
			}
			if (initialLoad && playlist != null && audioService != null)
			{
				boolean matched = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isActive() && !matched)
				{
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Sets the index, reads the item from the adapter (so the adapter has to be set), installs the
	 * playlist in the service with autoplay off and sends a play intent with the index. When not
	 * yet bound it binds with the same intent; otherwise the title and time refresh right away.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent i = new Intent(
					audioService.getPlayAction(),
					null, this, audioService
							.getClass());
			i.putExtra("com.brivitro.classic.extra.TRACK_INDEX", trackIndex);
			startService(i);
			// Nulled so that updateNowPlaying rereads the title from the service.
			trackTitleView = null;
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(i, playerConnection, BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	/**
	 * Acts only while the service holds this playlist. When active it sets the title only if the
	 * title view is not yet found, shows the position or 0:00 for -1, and schedules timeUpdater
	 * one second later while playing; the buttons then follow isPlaying.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isPlayingCurrentPlaylist())
		{
			if (audioService.isActive())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getTrackTitle());
				}
				int position = audioService.getPosition();
				if (position != -1)
				{
					String timeStr = TimeFormatter.format(position);
					setTimeText(timeStr);
				}
				else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null)
				{
					timeCurrentView.postDelayed(timeUpdater, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			boolean isPlaying = audioService.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
	}

}
