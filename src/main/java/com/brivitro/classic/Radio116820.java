/*
 * Shows a radio station's track list, drives an AudioService for playback and an AudioCacheService
 * for downloads, and keeps the screen in step with both. onCreate either asks
 * Radio116820_PlaylistManager to load the saved playlist, when the resource playlist is
 * expandable, or builds it directly from resource arrays; the playlist receiver then installs a
 * loaded result through syncServicePlaylist and bindListAdapter. onStart binds both services and
 * registers three receivers, and onStop saves the playlist, unbinds and unregisters them, so these
 * calls must stay paired. Playback commands go to the service as intents built from its play,
 * pause, stop, next and previous actions. Shuffle and repeat modes live in the AUDIO_PREFS_NAME
 * preferences, and track info is fetched by background tasks into the trackInfo fields and shown
 * in a dialog.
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

public class Radio116820 extends SherlockListActivity implements
		View.OnClickListener
{
	/**
	 * The one file name passed to the playlist manager for LOAD, SAVE and EXPAND, so all three act
	 * on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Radio116820_playlist.json";
	/**
	 * Activity preference keys written by savePlaybackPosition; bindListAdapter reads back the
	 * list index and top offset to restore the scroll.
	 */
	private static final String PREF_LISTINDEX = "listIndex";
	private static final String PREF_LISTTOP = "listTop";
	private static final String PREF_TRACKNUMBER = "currentTrack";
	private static final String PREF_PLAYERSTATE = "playerState";
	/**
	 * Keys into the saved-instance Bundle; onSaveInstanceState writes them, onCreate reads them
	 * back, and STATE_LISTSTATE is read in onRestoreInstanceState instead.
	 */
	private static final String STATE_LISTSTATE = "listState";

	private static final String STATE_BAD_HTML = "LastBad7Html";
	private static final String STATE_GETTING_INFO = "GettingTrackInfo";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";

	private static final String AUDIO_PREFS_NAME = "com.brivitro.classic.AudioActivity";

	/**
	 * Context menu group ids; each menu item's id holds the list position and
	 * onContextItemSelected dispatches on the group.
	 */
	private static final int GROUPID_RINGTONE = 1;
	private static final int GROUPID_NOTIFICATION = 2;
	private static final int GROUPID_ALARM = 3;
	private static final int GROUPID_SHARE = 4;
	private static final int GROUPID_TRACK_INFO = 6;
	private static final int GROUPID_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUPID_DOWNLOAD = 12;
	private static final int GROUPID_DELETE_CACHED_COPY = 13;
	private static final int GROUPID_PLAY = 14;
	private static final int GROUPID_RESUME = 15;
	private static final int GROUPID_PAUSE = 16;
	private static final int GROUPID_STOP = 17;
	private static final int GROUPID_CANCEL_DOWNLOAD = 18;
	private static final int GROUPID_DELETE_DOWNLOAD = 19;

	/**
	 * Ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int ID_DIALOG_DOWNLOADING = 0;
	private static final int ID_DIALOG_TRACK_INFO = 2;
	private static final int ID_DIALOG_GET_TRACK_INFO = 3;

	static private ThemeHelper sThemeHelper = new ThemeHelper();

	static private boolean sRefreshEnabled = true;

	private Radio116820$AudioServiceReceiver	mAudioServiceReceiver;
	private Radio116820$SetRingtoneReceiver		mSetRingtoneReceiver;
	private Radio116820$PlaylistManagerReceiver	mPlaylistManagerReceiver;
	private CacheSyncTask						mCacheSyncTask;
	private View								trackInfoView;
	int											trackInfoScrollY;
	String										trackInfoTitle;
	String										trackInfoAlbum;
	String										trackInfoArtist;
	String										trackInfoYear;
	String										trackInfoShoutcast;
	String										trackInfoDescription;
	/**
	 * Item whose track info is being fetched; set before showDialog(ID_DIALOG_GET_TRACK_INFO),
	 * saved across recreation and cleared by updateTrackInfo or a failed asset open.
	 */
	AudioItem									pendingItem;
	TrackInfoTask								trackInfoTask;
	/**
	 * Compared with a live stream's URI by isNewHtml; a match makes onPrepareDialog show empty
	 * stream info instead of starting a fetch. It is saved and restored with the instance state.
	 */
	volatile String								lastBadHtml;

	private boolean								playlistExpandable;

	/**
	 * True only when onCreate ran without saved state; bindListAdapter uses it to decide once
	 * whether to start playback, then clears it.
	 */
	boolean										firstLaunch;
	private boolean								retainingConfig;
	private Parcelable							listState;
	private MenuItem							refreshMenuItem;
	/**
	 * Set when showRefreshIndicator runs before the options menu exists, so onCreateOptionsMenu
	 * can show the spinner once the refresh item is available.
	 */
	private boolean								startProgressWhenReady;
	/**
	 * Decides whether the options menu keeps the refresh item; onCreate sets it only for an
	 * expandable playlist.
	 */
	private boolean								needRefreshAction;
	boolean										showingTrackInfo;
	/**
	 * Added to list positions in the click and context menu handlers to turn them into playlist
	 * indexes.
	 */
	private int									playlistOffset;
	Playlist									playlist;

	TrackInfoLoader								trackInfoLoader;

	/**
	 * -1 means the theme has not been read yet; onCreate loads it from ShareHelper on first use.
	 */
	int											themeStyle				= -1;

	SeekBar										seekBar;
	TextView									timeCurrentView;
	private TextView							trackTitleView;

	private ImageView							backgroundFrosting;
	private ImageButton							playButton;
	private ImageButton							pauseButton;
	private ImageButton							stopButton;

	/**
	 * Last text given to setTrackTitle, kept even before the title view exists so it survives
	 * recreation and so the receivers can compare it with no_track.
	 */
	String										statusText;

	AudioService								audioService;
	AudioCacheService							audioCacheService;

	private PlayerType							playerType				= PlayerType.STREAM;

	/**
	 * A single Toast reused by showToast; each call sets the new text on it and shows it again.
	 */
	private Toast								toast					= null;
	/**
	 * bindRequested keeps onStart and playTrack from binding a second time while a connection is
	 * pending. onStop clears both flags when either is set.
	 */
	boolean										serviceConnected		= false;
	private boolean								bindRequested			= false;
	private boolean								ringtoneAllowed			= false;
	private boolean								notificationAllowed		= false;
	private boolean								alarmAllowed			= false;
	private boolean								shareAllowed			= true;
	private boolean								showShareAction			= false;
	/**
	 * Holds the result of the cache bindService call in onStart; onStop unbinds only when it is
	 * true.
	 */
	boolean										cacheServiceBound		= false;

	boolean										blinkVisible;

	private final Handler						handler					= new Handler();

	/**
	 * Blinks the time text through BlinkRunnable2 while paused; startTimeBlinking starts it and
	 * stopTimeBlinking stops it.
	 */
	ProgressTimer								progressTimer			= new ProgressTimer(
																				new BlinkRunnable2(this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable									progressTicker			= new ProgressTicker(this);

	private int									displayRotation			= -1;

	/**
	 * Connection callbacks for the audio service, used by both onStart and playTrack and released
	 * in onStop.
	 */
	private ServiceConnection					audioServiceConnection	= new AudioServiceConnection3(
																				this);

	private ServiceConnection					audioCacheServiceConnection = new CacheServiceConnection2(this);

	/**
	 * Shared with the audio receiver, which uses it to format POSITION_CHANGED positions for the
	 * time text.
	 */
	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	/**
	 * Builds "title (artist, year, album)", listing only the non-empty parts. For example,
	 * title "Song", no artist, year "1999" and album "B" gives "Song (1999, B)". Shareable items
	 * also get their URI after a space. A non-empty result goes through listening_to; a null item,
	 * or one with neither title nor URI, yields an empty string.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String message = "";
		if(item != null)
		{
			message = item.getTitle();
			if((message != null) && (message.length() > 0))
			{
				String artist = item.getArtist();
				String year = item.getYear();
				String album = item.getAlbum();
				boolean hasArtist = true;
				if((artist == null) || (artist.length() == 0))
					hasArtist = false;
				boolean hasYear = true;
				if((year == null) || (year.length() == 0))
					hasYear = false;
				boolean hasAlbum = true;
				if((album == null) || (album.length() == 0))
					hasAlbum = false;
				if(hasArtist || hasYear || hasAlbum)
				{
					message += " (";
					if(hasArtist)
					{
						message += artist;
						if(hasYear)
							message += ", " + year;
						if(hasAlbum)
							message += ", " + album;
					}
					else if(hasYear)
					{
						message += year;
						if(hasAlbum)
							message += ", " + album;
					}
					else if(hasAlbum)
					{
						message += album;
					}
					message += ")";
				}
				// Only remote items append their URI, joined to any text already built by one
				// space.
				if(item.isRemote())
				{
					if(message.length() > 0)
						message += " ";
					message += item.getUri();
				}
			}
			else
			{
				// With no title, only the URI is used; artist, year and album are not added.
				message = item.getUri();
				// A null URI becomes the empty string so the length test at the end cannot throw.
				if((message == null) || (message.length() == 0))
					message = "";
				else
					message = item.getUri();
			}
		}
		if(message.length() > 0)
			message = getString(R.string.listening_to, message);
		return message;
	}

	/**
	 * Asks SetRingtoneService to install a playlist item as ringtone, notification or alarm sound;
	 * the outcome comes back as a broadcast to SetRingtoneReceiver. It needs mounted external
	 * storage and a playlist, and refuses live streams and, on devices without telephony,
	 * ringtones. Each refusal shows a long toast that names the sound type.
	 */
	private void setAsSound(int trackIndex, int soundType)
	{
		AudioItem item = null;
		String externalStorageState = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			if(playlist != null)
			{
				// An out-of-range index leaves item null, which leads to the could-not-get-item
				// toast.
				if(playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				if(item != null)
				{
					if(item.getType().isLiveStream())
					{
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					}
					else if(!isPhoneCapable()
							&& (soundType == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent serviceIntent = new Intent(this,
								SetRingtoneService.class);
						serviceIntent.putExtra(
								"com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra(
								"com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						serviceIntent
								.putExtra(
										"com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE",
										soundType);
						startService(serviceIntent);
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
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(soundType)), Toast.LENGTH_LONG)
					.show();

		}
	}

	/**
	 * Starts the manager's LOAD action for the playlist file with maxAge in milliseconds; the
	 * result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist receiver.
	 */
	private void loadPlaylist(final long maxAge)
	{
		Intent serviceIntent = new Intent(
				"com.brivitro.classic.Radio116820.PlaylistManager.action.LOAD", null, this,
				Radio116820_PlaylistManager.class);
		serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(serviceIntent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and otherwise points the existing one at the
	 * current playlist, then restores the saved scroll position. On first launch it plays track 0
	 * when the service asks to autoplay, or when it is idle and not already using this playlist.
	 * firstLaunch is cleared only when both playlist and service exist, so a later call can still
	 * make that decision.
	 */
	void bindListAdapter(final ListView list)
	{
		if(list != null)
		{
			if(getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio116820));
			else
			{
				PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
				if(adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(0);
			if(prefs != null)
			{
				int listIndex = prefs.getInt(PREF_LISTINDEX, 0);
				int listTop = prefs.getInt(PREF_LISTTOP, 0);
				// Restores the first visible row and its pixel offset that savePlaybackPosition
				// stored.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if(firstLaunch && (playlist != null) && (audioService != null))
			{
				boolean serviceIsUsingPlaylist = playlist
						.matches(audioService.getPlaylist());
				if(audioService.shouldAutoPlay()
						|| (audioService.isIdle() && !serviceIsUsingPlaylist))
				{
					playTrack(0);
				}
				firstLaunch = false;
			}
		}
	}

	/**
	 * Called when a track-info task finishes: it clears the task and the pending item, then posts
	 * TrackLoadedRunnable through handler, which runs it on the thread that created the activity.
	 */
	void updateTrackInfo(AudioItem item, StreamInfo incomingInfo)
	{
		trackInfoTask = null;
		pendingItem = null;

		if(handler != null)
			handler.post(new TrackLoadedRunnable(this, item, incomingInfo));
	}

	/**
	 * Fills the trackInfo fields for a live stream. With stream info the title gains the current
	 * song after a blank line, and the shoutcast text lists status, listener counts, peak, maximum
	 * and bitrate on separate lines; without it only the item title is kept and the shoutcast text
	 * is empty. Artist, album and year are blanked, so onPrepareDialog hides those sections. The
	 * item must not be null.
	 */
	void setStreamTrackInfo(AudioItem item, StreamInfo info)
	{
		// StreamInfo.empty() is compared by reference, so only that object counts as missing info.
		if((info != null) && (info != StreamInfo.empty()))
		{
			String lineSeparator = System.getProperty("line.separator");
			if(info.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ info.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A status of 0 reads as offline and any other value as online.
			trackInfoShoutcast = new StringBuilder()
					.append((info.getStatus() != 0)
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Null always gives false, as does a value equal to lastBadHtml.
	 */
	boolean isNewHtml(String html)
	{
		return ((html != null) && !html.equals(lastBadHtml));
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache path for it
	 * exists on disk.
	 */
	boolean isFileCached(String uri)
	{
		return (audioCacheService != null) && (uri != null)
				&& (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Shows pause and hides play only when show is true and this activity's playlist is the
	 * service's; otherwise play is shown and pause hidden. The buttons are looked up lazily
	 * because they live in the inflated control stub.
	 */
	void updatePlayPauseButtons(boolean show)
	{
		boolean hide = show && isPlaybackActive();

		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
		{
			if(hide)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
		{
			if(hide)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the mode to both the local and the service playlist and stores its name under
	 * PLAYLIST_MODE, which getPlaylistMode reads before anything else; a non-empty popupText is
	 * toasted.
	 */
	private void setPlaylistMode(PlaylistMode mode, String popupText)
	{
		if(playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist servicePlaylist = null;
		if(audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if(servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		SharedPreferences prefs = getSharedPreferences(
				AUDIO_PREFS_NAME, 0);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if((popupText != null) && (popupText.length() > 0))
			showToast(popupText);
	}

	/**
	 * Sets repeat on the service and the local playlist and stores the name under REPEAT_MODE,
	 * which the repeat indicator in onClick reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode repeat, String popupText)
	{
		if(audioService != null)
			audioService.setRepeatMode(repeat);
		if(playlist != null)
			playlist.setRepeatMode(repeat);
		SharedPreferences prefs = getSharedPreferences(
				AUDIO_PREFS_NAME, 0);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(REPEAT_MODE, repeat.name());
				editor.commit();
			}
		}
		if((popupText != null) && (popupText.length() > 0))
			showToast(popupText);
	}

	private void showToast(String message)
	{
		if((message != null) && (message.length() > 0))
		{
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Selects index in the local playlist, hands the playlist to the service and sends a play
	 * intent carrying TRACK_INDEX. The item is read through the list adapter, so the adapter must
	 * already be set; without an item or a service nothing is sent. When the service is not yet
	 * connected it also binds and sets bindRequested so onStart does not bind again; otherwise the
	 * now-playing display is refreshed at once.
	 */
	void playTrack(int index)
	{
		if(playlist != null)
			playlist.setCurrentIndex(index);

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if((item != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			serviceIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Dropping the cached title view makes updateNowPlaying reload the title from the
			// service.
			trackTitleView = null;
			if(!serviceConnected)
			{
				bindRequested = true;
				bindService(serviceIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	// Hands the loaded playlist to the audio service, keeping its current track when possible
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				Playlist.prepare();
				// Unless isIdentical holds for the service's playlist and the activity's, a new
				// playlist that does not match the service's makes the method return and the
				// service keeps its own list.
				if(!servicePlaylist.isIdentical(playlist))
				{
					if(!servicePlaylist.matches(newPlaylist))
						return;
					// The service's index is kept when it still names the service's current item;
					// otherwise that item is searched in the new playlist, first as an item and
					// then by URI. Example: index 3 naming another item, with the current item at
					// position 5 of the new list, gives 5.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if((trackIndex == -1)
							|| !AudioItem.isSame(
									servicePlaylist.getItem(trackIndex),
									audioService.getCurrentItem()))
					{
						AudioItem targetTrack = audioService.getCurrentItem();
						if(targetTrack != null)
						{
							trackIndex = newPlaylist.indexOf(targetTrack);
							if(trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(targetTrack
										.getUri());
						}
						else
						{
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if(newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}
				// The new playlist takes the service's playback state, which savePlaybackPosition
				// later stores.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * and the callers here only pass the three constants.
	 */
	private String getSoundTypeName(int soundType)
	{
		String soundTypeName = null;
		switch(soundType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				soundTypeName = getString(R.string.ringtone);
			break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundTypeName = getString(R.string.notification_sound);
			break;
			case RingtoneManager.TYPE_ALARM:
				soundTypeName = getString(R.string.alarm_sound);
			break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}

	void setTimeText(String text)
	{
		if(timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if(timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * statusText is recorded even when the title view is not found, so the text still survives the
	 * next instance save.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if(trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if(trackTitleView != null)
			trackTitleView.setText(title);
	}

	static RepeatMode getDefaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	/**
	 * Builds a playlist with name, mode and owner but no track resources, makes it the manager's
	 * current playlist and starts EXPAND with the track resource arrays and a request to save
	 * afterwards; the spinner shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 * If the builder returns null, a toast appears and the list is bound with the existing
	 * playlist.
	 */
	final void expandPlaylist()
	{
		Intent serviceIntent = new Intent(
				"com.brivitro.classic.Radio116820.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio116820_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist expandedPlaylist = builder
				.setName("Radio116820/radio_playlist_495705_504518_116820")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if(expandedPlaylist != null)
		{
			// Set before the service starts; the expanded receiver later reads it back through
			// getCurrentPlaylist.
			Radio116820_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116820_track_files);
			serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116820_track_titles);
			serviceIntent
					.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio116820_track_descriptions);
			serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116820_track_types);
			serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			serviceIntent.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showRefreshIndicator();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Resolution order: the saved PLAYLIST_MODE preference, then the local playlist's mode, then
	 * the service's, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes
	 * valueOf throw.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, 0);
		if(prefs != null)
		{
			String savedMode = prefs.getString(PLAYLIST_MODE, null);
			if(savedMode != null)
				mode = PlaylistMode.valueOf(savedMode);
		}
		if(mode == null)
		{
			if(playlist != null)
				mode = playlist.getPlaylistMode();
			else if(audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset, 0 when no row is laid out, plus the
	 * playlist's playback state and current index.
	 */
	private void savePlaybackPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);

		int listTop = (child == null) ? 0 : child.getTop();
		SharedPreferences prefs = getPreferences(0);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putInt(PREF_LISTINDEX, listIndex);
				editor.putInt(PREF_LISTTOP, listTop);
				if(playlist != null)
				{
					editor.putString(PREF_PLAYERSTATE, playlist.getPlaybackState().name());
					editor.putInt(PREF_TRACKNUMBER, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service exists and the local playlist matches the service's; receivers
	 * and buttons use it to tell whether the service is playing this screen's list.
	 */
	final boolean isPlaybackActive()
	{
		return (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * When setTimeText has not yet found the time view, the timer is left running; otherwise it
	 * stops and the text stays visible whatever blink phase it was in.
	 */
	void stopTimeBlinking()
	{
		if((progressTimer != null) && (timeCurrentView != null))
		{
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE counts as no
	 * telephony.
	 */
	private boolean isPhoneCapable()
	{
		TelephonyManager m = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		return ((m == null) || (m.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Builds a text/plain ACTION_SEND intent. With no active service it describes the playlist's
	 * current item; with one it uses the service's track title, unless it is no_track, plus the
	 * URI of a remote current item. When both give nothing it falls back to listening_to with the
	 * station name.
	 */
	private Intent createShareIntent()
	{
		String nowPlayingText = "";
		if((audioService == null) || !audioService.isActive())
		{
			if((playlist != null) && (playlist.getCurrentIndex() != -1))
				nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		}
		else
		{
			String trackTitle = audioService.getTrackTitle();
			if((trackTitle != null) && (trackTitle.length() > 0)
					&& !trackTitle.equals(getString(R.string.no_track)))
			{
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if((trackItem != null) && trackItem.isRemote())
			{
				if(nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += trackItem.getUri();
			}
		}
		if(nowPlayingText.length() == 0)
		{
			nowPlayingText = getString(R.string.listening_to,
					ShareHelper.getStationName(this, themeStyle));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * Swaps the refresh item for an indeterminate progress view; before the options menu exists it
	 * only sets startProgressWhenReady, which onCreateOptionsMenu acts on.
	 */
	private void showRefreshIndicator()
	{
		if(refreshMenuItem != null)
		{
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}

	void resetProgress()
	{
		if(seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	/**
	 * Also clears startProgressWhenReady so a menu created later does not show the spinner.
	 */
	final void hideRefreshIndicator()
	{
		if(refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Acts only when the service is playing this activity's playlist. An active service fills the
	 * title if the view is not cached, shows its position (0:00 for -1) and, while playing,
	 * schedules progressTicker one second later; an inactive one shows 0:00. The buttons then
	 * follow isPlaying.
	 */
	final void updateNowPlaying()
	{
		if((audioService != null) && isPlaybackActive())
		{
			if(audioService.isActive())
			{
				// trackTitleView is null after playTrack or onStop, which forces the title to be
				// reloaded from the service.
				if(trackTitleView == null)
				{
					setTrackTitle(audioService
							.getTrackTitle());
				}
				int trackPosition = audioService.getPosition();
				if(trackPosition != -1)
					setTimeText(TimeFormatter.format(trackPosition));
				else
					setTimeText("0:00");
				if(audioService.isPlaying())
				{
					if(timeCurrentView != null)
						timeCurrentView
								.postDelayed(progressTicker, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager's current playlist is set to this activity's playlist right before SAVE is
	 * started for the playlist file.
	 */
	final void savePlaylist()
	{
		Intent serviceIntent = new Intent(
				"com.brivitro.classic.Radio116820.PlaylistManager.action.SAVE", null,
				this, Radio116820_PlaylistManager.class);
		serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

		Radio116820_PlaylistManager.setCurrentPlaylist(playlist);

		startService(serviceIntent);
	}

	void startTimeBlinking()
	{
		if(progressTimer != null)
			progressTimer.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons and indicators. Play, pause and stop go to the service whenever
	 * it is bound; prev and next go to it only when it plays this playlist, otherwise they move
	 * the local playlist's cursor and redraw the list. Shuffle flips between SEQUENTIAL and
	 * SHUFFLE, and repeat cycles from the saved mode OFF to ONE_TRACK to ALL_TRACKS and back to
	 * OFF.
	 */
	@Override
	public void onClick(final View v)
	{
		if(v != null)
		{
			int buttonId = v.getId();
			if(buttonId == R.id.play)
			{
				if(audioService != null)
				{
					// The playlist is handed over first so the play intent's index refers to this
					// list; with no playlist the index is 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					int playlistIndex = (playlist != null) ? playlist.getCurrentIndex()
							: 0;
					serviceIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX",
							playlistIndex);
					serviceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE",
							3);
					startService(serviceIntent);
				}
			}
			else if(buttonId == R.id.pause)
			{
				if(audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if(buttonId == R.id.stop)
			{
				if(audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if(buttonId == R.id.prev)
			{
				if(isPlaybackActive())
				{
					Intent serviceIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else
				{
					if(playlist != null)
					{
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(buttonId == R.id.next)
			{
				if(isPlaybackActive())
				{
					Intent serviceIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else
				{
					if(playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(buttonId == R.id.indicator_shuffle_box)
			{
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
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
			else if(buttonId == R.id.indicator_repeat_box)
			{
				RepeatMode mode = RepeatMode.OFF;
				SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, 0);
				if(prefs != null)
					mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, mode.name()));
				switch(mode)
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
				}
			}
		}
	}

	/**
	 * Each item id carries the list position and its group id the action; positions are shifted by
	 * playlistOffset to playlist indexes. An id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean processed = true;
		int position = item.getItemId();
		if(position != -1)
		{
			position += playlistOffset;
			switch(item.getGroupId())
			{
				case GROUPID_RINGTONE:
				{
					if(ringtoneAllowed)
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				case GROUPID_NOTIFICATION:
				{
					if(notificationAllowed)
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				case GROUPID_ALARM:
				{
					if(alarmAllowed)
						setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
				case GROUPID_SHARE:
				{
					if(shareAllowed)
					{
						Intent shareIntent = null;
						if(playlist != null)
						{
							AudioItem itemToShare = playlist.getItem(position);
							if(itemToShare != null)
							{
								// An item that yields no text is shared as listening_to with the
								// station name, the same fallback createShareIntent uses.
								String nowPlayingText = getNowPlayingText(itemToShare);
								if(nowPlayingText.length() == 0)
								{
									nowPlayingText = getString(R.string.listening_to,
											ShareHelper.getStationName(this, themeStyle));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
										nowPlayingText);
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
						if(shareIntent != null)
							startActivity(shareIntent);
					}
				}
				break;
				case GROUPID_TRACK_INFO:
				{
					if(playlist != null)
					{
						AudioItem info = playlist.getItem(position);
						if(info != null)
						{
							info.getType().isLiveStream();
							// The item is kept for onPrepareDialog, which starts the fetch when
							// the progress dialog opens.
							pendingItem = info;
							showDialog(ID_DIALOG_GET_TRACK_INFO);
						}
					}
				}
				break;
				case GROUPID_DOWNLOAD_AND_PLAY:
				{
					if(playlist != null)
					{
						AudioItem itemToCache = playlist.getItem(position);
						if((itemToCache != null) && itemToCache.isDownloadable()
								&& !itemToCache.getType().isLiveStream())
						{
							// With the cache service bound the download is requested directly;
							// otherwise an intent to AudioCacheService carries the URI and
							// AUTOPLAY true, which the plain download case sets to false.
							if(audioCacheService != null)
							{
								audioCacheService.download(itemToCache.getUri(), false,
										true);
							}
							else
							{
								Intent cacheIntent = new Intent(
										"com.brivitro.classic.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent
										.putExtra(
												"com.brivitro.classic.extra.FROM_URI",
												itemToCache.getUri());
								cacheIntent.putExtra(
										"com.brivitro.classic.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
				case GROUPID_DOWNLOAD:
				{
					if(playlist != null)
					{
						AudioItem itemToCache = playlist.getItem(position);
						if((itemToCache != null) && itemToCache.isDownloadable()
								&& !itemToCache.getType().isLiveStream())
						{
							if(audioCacheService != null)
							{
								audioCacheService.download(itemToCache.getUri(), false,
										false);
							}
							else
							{
								Intent cacheIntent = new Intent(
										"com.brivitro.classic.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent
										.putExtra(
												"com.brivitro.classic.extra.FROM_URI",
												itemToCache.getUri());
								cacheIntent.putExtra(
										"com.brivitro.classic.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
				case GROUPID_DELETE_CACHED_COPY:
				{
					if((playlist != null) && (audioCacheService != null))
					{
						AudioItem itemToCache = playlist.getItem(position);
						if(itemToCache != null)
							audioCacheService
									.deleteItem(itemToCache.getUri());
					}
				}
				break;
				case GROUPID_PLAY:
				{
					playTrack(position);
				}
				break;
				case GROUPID_RESUME:
				{
					playTrack(position);
				}
				break;
				case GROUPID_PAUSE:
				{
					// Pause and stop apply only when the chosen row is the current track of the
					// playlist the service is playing.
					boolean canPause = false;
					if((audioService != null) && (playlist != null)
							&& playlist.matches(audioService.getPlaylist()))
					{
						canPause = playlist.isCurrentIndex(position);
					}
					if(canPause)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent serviceIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
				case GROUPID_STOP:
				{
					boolean canStop = false;
					if((audioService != null) && (playlist != null)
							&& playlist.matches(audioService.getPlaylist()))
					{
						canStop = playlist.isCurrentIndex(position);
					}
					if(canStop)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent serviceIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
				case GROUPID_CANCEL_DOWNLOAD:
				{
					// For the service's current track, autoplay is turned off and the service
					// rewound before the download is cancelled; for any other row only the cache
					// download is cancelled. The list is redrawn only when one of these branches
					// ran.
					if((audioService != null) && (playlist != null))
					{
						boolean needNotify = false;
						if(playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position))
						{
							audioService.refresh();

							audioService.setAutoPlay(false);

							audioService.rewind();

							if(audioCacheService != null)
							{
								audioCacheService.cancelDownload(
										playlist.getItemUri(position));
							}
							needNotify = true;
						}
						else if(audioCacheService != null)
						{
							audioCacheService.cancelDownload(
									playlist.getItemUri(position));
							needNotify = true;
						}
						if(needNotify)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if(adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				case GROUPID_DELETE_DOWNLOAD:
				{
					if(playlist != null)
					{
						AudioItem itemToCache = playlist.getItem(position);
						if(itemToCache != null)
						{
							// With the cache service unbound, deletion is requested through a
							// DELETE intent to AudioCacheService instead.
							if(audioCacheService != null)
							{
								audioCacheService.deleteItem(itemToCache.getUri());
							}
							else
							{
								Intent cacheIntent = new Intent(
										"com.brivitro.classic.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheIntent
										.putExtra(
												"com.brivitro.classic.extra.FROM_URI",
												itemToCache.getUri());
								startService(cacheIntent);
							}
						}
					}
				}
				break;

				default:
				{
					processed = super.onContextItemSelected(item);
				}
				break;
			}
		}
		else
		{
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons and theme, restores saved state
	 * and then sets up the playlist. When the manager is already loading or expanding, only the
	 * flags and spinner are restored; otherwise an expandable playlist is loaded from file, and a
	 * non-expandable one is built from the resource arrays and bound at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if(controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			controlStub.setInflatedId(-1);
			View inflated = controlStub.inflate();
			if(inflated == null)
			{
				controlStub.setVisibility(View.GONE);
			}
			else
			{
				TextView view = (TextView) inflated
						.findViewById(R.id.track_title);
				if(view != null)
				{
					try
					{
						view.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch(IllegalArgumentException exception)
					{
						// keep the default text color
					}
				}
			}
		}
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
			playButton.setOnClickListener(this);
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
			pauseButton.setOnClickListener(this);
		if(stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if(stopButton != null)
			stopButton.setOnClickListener(this);

		if(themeStyle == -1)
			themeStyle = ShareHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			ShareHelper
					.setupActionBar(actionBar, false, sThemeHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null)
			frosting.setBackgroundColor(0x7F333333);

		boolean restoringTrackInfo;
		if(savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState
					.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(STATE_BAD_HTML);
			String debugMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable(STATE_GETTING_INFO);
			// Track info is being restored when a fetch was pending or the dialog was showing;
			// either case makes the load below use a max age of 0.
			restoringTrackInfo = (pendingItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState
					.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if(statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState
					.getBoolean(STATE_START_PROGRESS);
			needRefreshAction = savedInstanceState
					.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}
		else
		{
			restoringTrackInfo = false;
		}

		firstLaunch = (savedInstanceState == null);
		// When the manager is already loading or expanding, no new load or build starts here; with
		// no saved state only the expandable flags are recomputed.
		boolean haveExpandedPlaylist = Radio116820_PlaylistManager
				.isLoadingOrExpanding(this);
		if(!haveExpandedPlaylist)
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio116820_track_types,
					R.array.Radio116820_track_files);
			if(playlistExpandable)
			{
				needRefreshAction = true;
				// 60 × 60 × 1000 × 24 = 86,400,000 ms, one day; 0 while track info is shown or
				// being restored.
				long maxAge = (!showingTrackInfo && !restoringTrackInfo)
						? 60 * 60 * 1000 * 24 : 0;
				loadPlaylist(maxAge);
			}
			else
			{
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setName("Radio116820/radio_playlist_495705_504518_116820")
						.setResources(this,
								R.array.Radio116820_track_files,
								R.array.Radio116820_track_titles,
								R.array.Radio116820_track_descriptions,
								R.array.Radio116820_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				bindListAdapter(list);
			}
		}
		else
		{
			if(savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio116820_track_types,
						R.array.Radio116820_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio116820_PlaylistManager.isExpanding(this))
				showRefreshIndicator();
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		ScreenHelper.init(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if(display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds only the actions whose flag allows them, using the list position as each item's id so
	 * onContextItemSelected can recover it; ringtone also needs telephony and track info needs a
	 * non-null item. An invalid position adds nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;
		if((playlist != null) && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if(item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUPID_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneAllowed && isPhoneCapable())
			{
				menu.add(GROUPID_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if(notificationAllowed)
			{
				menu.add(GROUPID_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed)
			{
				menu.add(GROUPID_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed)
			{
				menu.add(GROUPID_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the three dialogs on first use; the track-info view is kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
			case ID_DIALOG_DOWNLOADING:
			{
				dialog = DialogFactory.create(this);
			}
			break;
			case ID_DIALOG_TRACK_INFO:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new ResetFlagOnClick(this))
						.setOnCancelListener(
								new ResetFlagOnCancel(this))
						.create();
			}
			break;
			case ID_DIALOG_GET_TRACK_INFO:
			{
				ProgressDialog getInfoDialog = new ProgressDialog(this);
				dialog = getInfoDialog;
				getInfoDialog
						.setMessage(getString(R.string.getting_track_info));
				getInfoDialog.setIndeterminate(true);
				getInfoDialog
						.setOnCancelListener(new CancelTaskOnCancel(this));
			}
			break;
			default:
			{
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu, keeping share only when showShareAction is set, then the default
	 * menu. The refresh item is kept and remembered for the spinner only when needRefreshAction is
	 * set, and a spinner request made earlier is honoured here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(showShareAction)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null)
			{
				// Set up the ShareActionProvider's default share intent
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if(shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady)
				showRefreshIndicator();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info task and drops the service and frosting image references.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;

		if(backgroundFrosting != null)
		{
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	/**
	 * Plays the tapped row shifted by playlistOffset; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int itemIndex = position + playlistOffset;
		if(itemIndex >= 0)
			playTrack(itemIndex);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items and unknown ids fall through to ShareHelper.handleOptionsItem and then the
	 * superclass; repeat items do so only when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed;
		switch(item.getItemId())
		{
			case R.id.stop:
			{
				processed = true;
				if(audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			break;
			case R.id.refresh:
			{
				processed = true;
				// The scroll position is saved first, so bindListAdapter can restore it once the
				// expanded list is bound.
				savePlaybackPosition();
				expandPlaylist();
			}
			break;
			case R.id.share:
			{
				processed = true;
				Intent shareIntent = createShareIntent();
				if(shareIntent != null)
					startActivity(shareIntent);
			}
			break;
			case R.id.shuffle_mode_on:
			{
				processed = false;
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
			}
			break;
			case R.id.shuffle_mode_off:
			{
				processed = false;
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			}
			break;
			case R.id.repeat_mode_off:
			{
				processed = (playlist != null);
				if(processed)
					setRepeatMode(RepeatMode.OFF, null);
			}
			break;
			case R.id.repeat_mode_single:
			{
				processed = (playlist != null);
				if(processed)
					setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
			case R.id.repeat_mode_all:
			{
				processed = (playlist != null);
				if(processed)
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
			case R.id.goto_current_track:
			{
				processed = true;
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			break;

			default:
			{
				processed = false;
			}
			break;
		}
		if(!processed)
		{
			if(!ShareHelper.handleOptionsItem(this, item))
				processed = super.onOptionsItemSelected(item);
			else
				processed = true;
		}
		return processed;
	}

	/**
	 * Saves the scroll position each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();

		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For the track-info dialog, fills each section from the trackInfo fields and hides heading,
	 * rule and text of any empty section. For the get-info dialog, starts the fetch for
	 * pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if(id == ID_DIALOG_TRACK_INFO)
		{
			if(showingTrackInfo && (trackInfoView != null))
			{
				TextView view = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if(view != null)
				{
					if((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						view.setText(trackInfoTitle);
					else
						view.setText(getString(R.string.track_has_no_title));
				}
				View artistLabel = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistRule = trackInfoView
						.findViewById(R.id.artist_line);
				View viewTextArtist = trackInfoView.findViewById(R.id.artist_text);
				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if(artistLabel != null)
						artistLabel.setVisibility(View.VISIBLE);
					if(artistRule != null)
						artistRule.setVisibility(View.VISIBLE);
					if(viewTextArtist != null)
					{
						TextView textView = (TextView) viewTextArtist;
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(artistLabel != null)
						artistLabel.setVisibility(View.GONE);
					if(artistRule != null)
						artistRule.setVisibility(View.GONE);
					if(viewTextArtist != null)
						viewTextArtist.setVisibility(View.GONE);
				}
				View albumLabel = trackInfoView.findViewById(R.id.album_heading);
				View albumRule = trackInfoView.findViewById(R.id.album_line);
				View viewTextAlbum = trackInfoView.findViewById(R.id.album_text);
				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if(albumLabel != null)
						albumLabel.setVisibility(View.VISIBLE);
					if(albumRule != null)
						albumRule.setVisibility(View.VISIBLE);
					if(viewTextAlbum != null)
					{
						TextView textView = (TextView) viewTextAlbum;
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(albumLabel != null)
						albumLabel.setVisibility(View.GONE);
					if(albumRule != null)
						albumRule.setVisibility(View.GONE);
					if(viewTextAlbum != null)
						viewTextAlbum.setVisibility(View.GONE);
				}
				View yearLabel = trackInfoView.findViewById(R.id.year_heading);
				View yearRule = trackInfoView.findViewById(R.id.year_line);
				View viewTextYear = trackInfoView.findViewById(R.id.year_text);
				if((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if(yearLabel != null)
						yearLabel.setVisibility(View.VISIBLE);
					if(yearRule != null)
						yearRule.setVisibility(View.VISIBLE);
					if(viewTextYear != null)
					{
						TextView textView = (TextView) viewTextYear;
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(yearLabel != null)
						yearLabel.setVisibility(View.GONE);
					if(yearRule != null)
						yearRule.setVisibility(View.GONE);
					if(viewTextYear != null)
						viewTextYear.setVisibility(View.GONE);
				}
				View shoutcastLabel = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastRule = trackInfoView
						.findViewById(R.id.shoutcast_line);
				View viewTextShoutcast = trackInfoView.findViewById(R.id.shoutcast_text);
				if((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0))
				{
					if(shoutcastLabel != null)
						shoutcastLabel.setVisibility(View.VISIBLE);
					if(shoutcastRule != null)
						shoutcastRule.setVisibility(View.VISIBLE);
					if(viewTextShoutcast != null)
					{
						TextView textView = (TextView) viewTextShoutcast;
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(shoutcastLabel != null)
						shoutcastLabel.setVisibility(View.GONE);
					if(shoutcastRule != null)
						shoutcastRule.setVisibility(View.GONE);
					if(viewTextShoutcast != null)
						viewTextShoutcast.setVisibility(View.GONE);
				}
				View descriptionLabel = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionRule = trackInfoView
						.findViewById(R.id.description_line);
				View viewTextDescription = trackInfoView.findViewById(R.id.description_text);
				if((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0))
				{
					if(descriptionLabel != null)
						descriptionLabel.setVisibility(View.VISIBLE);
					if(descriptionRule != null)
						descriptionRule.setVisibility(View.VISIBLE);
					if(viewTextDescription != null)
					{
						final TextView textView = (TextView) viewTextDescription;
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if(scrollView != null)
						{
							// Posted so ScrollToPositionTask runs after the description text has
							// been laid out.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					}
				}
				else
				{
					if(descriptionLabel != null)
						descriptionLabel.setVisibility(View.GONE);
					if(descriptionRule != null)
						descriptionRule.setVisibility(View.GONE);
					if(viewTextDescription != null)
						viewTextDescription.setVisibility(View.GONE);
				}
			}
		}
		else if(id == ID_DIALOG_GET_TRACK_INFO)
		{
			AudioItem item = pendingItem;
			if(item != null)
			{
				// A live stream starts an HtmlFetchTask on its URI unless that URI equals
				// lastBadHtml, in which case empty stream info is applied at once.
				if(item.getType().isLiveStream())
				{
					if(isNewHtml(item.getUri()))
					{
						pendingItem = item;
						PlaybackErrorListener listener = new PlaybackErrorListener(
								this, item);
						HtmlFetchTask task = new HtmlFetchTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
					else
					{
						updateTrackInfo(item, StreamInfo.empty());
					}
				}
				else
				{
					pendingItem = item;
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
					// Assets are opened under the playlist folder when one is set; folder "a" and
					// URI "b.mp3" open "a/b.mp3". Other items go to StreamLoadTask with their URI.
					if(item.isAsset())
					{
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try
						{
							String filePath = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if((folder != null) && !"".equals(folder))
								filePath = folder + "/" + filePath;
							AssetFileDescriptor assetFileDescriptor = getAssets()
									.openFd(filePath);
							task.execute(assetFileDescriptor);
						}
						catch(IOException exception)
						{
							// If the asset cannot be opened, the fetch is abandoned and
							// ShowTrackInfoTask is posted for the item.
							exception.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if(handler != null)
								handler.post(new ShowTrackInfoTask(this, item));
						}
					}
					else
					{
						StreamLoadTask task = new StreamLoadTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if(handler != null)
				handler.post(new ToastTrackInfoError(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, re-reads the manager's stored status: EXPANDED starts a new
	 * expansion and SAVED a load with a one-day max age; any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if(playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116820_PlaylistManager
					.readStatus(this);
			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED)
			{
				loadPlaylist(60 * 60 * 1000 * 24);
			}
		}
	}

	/**
	 * The list state is kept for onResume, which applies it once and then clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(STATE_LISTSTATE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves what onCreate needs to rebuild the track-info dialog, spinner and title. The scroll
	 * offset is read from the live view only while the dialog shows; otherwise none is written and
	 * onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();

		outState.putParcelable(STATE_LISTSTATE, listState);

		if(pendingItem != null)
			outState.putParcelable(STATE_GETTING_INFO, pendingItem);

		outState.putString(STATE_BAD_HTML, lastBadHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if(showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if(scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS, startProgressWhenReady);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service unless a bind is connected or pending, binds the cache service,
	 * registers the three receivers and refreshes the now-playing display; onStop undoes each
	 * step.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ShareHelper.updateActionBar(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if(!serviceConnected && !bindRequested)
		{
			bindRequested = true;
			Intent serviceIntent = new Intent(
					"com.brivitro.classic.audio.action.START", null, this,
					AudioService.class);
			serviceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE",
					3);
			bindService(serviceIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if(!cacheServiceBound)
		{
			// bindService's return value records whether the bind was accepted and decides whether
			// onStop unbinds.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class),
					audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if(mAudioServiceReceiver == null)
		{
			// Register for playback state notifications
			IntentFilter filter = new IntentFilter(
					"com.brivitro.classic.broadcast.STATE_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioServiceReceiver = new Radio116820$AudioServiceReceiver(this);
			if(mAudioServiceReceiver != null)
				registerReceiver(mAudioServiceReceiver, filter);
		}

		if(mSetRingtoneReceiver == null)
		{
			// Register for "ringtone set" notifications
			IntentFilter filter = new IntentFilter(
					"com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mSetRingtoneReceiver = new Radio116820$SetRingtoneReceiver(this);
			if(mSetRingtoneReceiver != null)
				registerReceiver(mSetRingtoneReceiver, filter);
		}

		if(mPlaylistManagerReceiver == null)
		{
			// Register for playlist-is-loaded notifications
			IntentFilter filter = new IntentFilter(
					"com.brivitro.classic.Radio116820.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivitro.classic.Radio116820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivitro.classic.Radio116820.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivitro.classic.Radio116820.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivitro.classic.Radio116820.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistManagerReceiver = new Radio116820$PlaylistManagerReceiver(this);
			if(mPlaylistManagerReceiver != null)
				registerReceiver(mPlaylistManagerReceiver, filter);
		}

		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync task, unbinds both services, unregisters the receivers and drops cached views so
	 * they are looked up again on the next start.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if(playlistExpandable)
		{
			if(!Radio116820_PlaylistManager
					.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		if(mCacheSyncTask != null)
		{
			mCacheSyncTask.cancel(true);
			mCacheSyncTask = null;
		}
		if(serviceConnected || bindRequested)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		if(cacheServiceBound)
		{
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
			audioCacheService = null;
		}

		if(mAudioServiceReceiver != null)
		{
			unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver = null;
		}

		if(mSetRingtoneReceiver != null)
		{
			unregisterReceiver(mSetRingtoneReceiver);
			mSetRingtoneReceiver = null;
		}

		if(mPlaylistManagerReceiver != null)
		{
			unregisterReceiver(mPlaylistManagerReceiver);
			mPlaylistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		// stopTimeBlinking still sees the cached time view, which is not cleared here.
		hideRefreshIndicator();

		stopTimeBlinking();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Keys in the AUDIO_PREFS_NAME preferences for the stored shuffle and repeat modes.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
}
