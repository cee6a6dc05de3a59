/*
 * A list screen for one radio playlist built from resource arrays, with playback controls driven
 * by an audio service and downloads by a cache service. onCreate either builds the playlist
 * straight from resources or, when it is expandable, asks the playlist manager service to load the
 * saved JSON copy and falls back to expansion; the manager replies by broadcast and
 * PlaylistManagerReceiver installs the result. onStart binds both services and registers three
 * receivers, and onStop undoes each of these; the receivers read and write package-visible fields
 * such as playlist, audioService, seekBar and statusText directly. Playback commands go out as
 * intents carrying the service's action strings, while shuffle and repeat modes are stored in
 * shared preferences. The context menu and dialogs cover ringtones, sharing, caching and track
 * info, which background tasks fetch and hand back through the handler.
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

public class Radio116824 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Name of the saved playlist copy; loadPlaylist, expandPlaylist and savePlaylist all pass it
	 * to the playlist manager service as the FILENAME extra.
	 */
	private static final String FILENAME = "Radio116824_playlist.json";
	/**
	 * Preferences file shared by the shuffle and repeat settings: setShuffleMode and setRepeatMode
	 * write the mode names there, and the repeat button in onClick reads the stored repeat mode
	 * back to pick the next one.
	 */
	private static final String PREFS_MODE = "com.brivitro.classic.AudioActivity";
	private static final String MODE_FIELD_ID = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_FIELD_ID = "REPEAT_MODE";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, passed as the MAX_AGE extra by onCreate and onRestart;
	 * onCreate passes 0 instead while track info is shown or being fetched.
	 */
	private static final long EXPIRATION_TIME_MS = 1000 * 60 * 60 * 24; // 24 hours

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; they carry the track
	 * info dialog state, the status text and the progress and refresh flags across recreation.
	 */
	private static final String TRACK_INFO_SHOWING = "ShowingTrackInfo";
	private static final String TRACK_INFO_GETTING = "GettingTrackInfo";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String TRACK_INFO_LAST_BAD7_HTML = "LastBad7Html";
	private static final String TITLE = "TrackInfoTitle";
	private static final String ALBUM = "TrackInfoAlbum";
	private static final String ARTIST = "TrackInfoArtist";
	private static final String YEAR = "TrackInfoYear";
	private static final String SHOUTCAST = "TrackInfoShoutcast";
	private static final String DESCRIPTION = "TrackInfoDescription";
	private static final String STATUS_TEXT = "StatusText";
	private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	/**
	 * LIST_STATE is a Bundle key for the ListView's own state; the other four are keys in the
	 * activity's preferences written by saveListPosition, of which refreshList reads back only
	 * LIST_INDEX and LIST_TOP.
	 */
	private static final String LIST_STATE = "listState";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK_INDEX = "currentTrack";

	/**
	 * Context menu group ids: onCreateContextMenu adds each option under one of these groups with
	 * the row position as item id, and onContextItemSelected switches on the group to choose the
	 * action.
	 */
	private static final int MENU_ITEM_RINGTONE = 1;
	private static final int MENU_ITEM_NOTIFICATION_SOUND = 2;
	private static final int MENU_ITEM_ALARM_SOUND = 3;
	private static final int MENU_ITEM_SHARE = 4;
	private static final int MENU_ITEM_TRACK_INFO = 6;

	/**
	 * Static, so one helper serves every instance of the activity.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate fills it once from ShareHelper, and the share text and
	 * action bar theming use it.
	 */
	int themeId = -1;

	/**
	 * Package-visible so the receivers can drive them; both are looked up lazily by id and onStop
	 * clears seekBar, so code must null-check or re-find them.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
	 * across recreation and compared with the no_track string by the receiver to decide whether to
	 * blank the title.
	 */
	String statusText;
	private static boolean enabled = true;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	Playlist playlist;
	/**
	 * Null before a service is set and again after onDestroy; uses here check it for null or go
	 * through isPlayingThisPlaylist, which does.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Holds the result of bindService in onStart; onStop unbinds and clears audioCacheService only
	 * while it is true.
	 */
	boolean cacheServiceBound;
	TrackInfoTask backgroundTask;
	/**
	 * Rotation read from the default display at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	private ServiceConnection playbackConnection = new AudioServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	private Radio116824$AudioServiceReceiver audioServiceReceiver;
	private Radio116824$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTaskB infoLoader;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays; onCreate sets it when the
	 * playlist is expandable, and it survives recreation through the Bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until the options menu keeps a refresh item; showProgress sets the indeterminate action
	 * view on it, or records startProgressWhenReady while it is still null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Saved and restored across recreation; while true, onCreate loads with a max age of 0,
	 * onPrepareDialog fills the info dialog and onSaveInstanceState records its scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Track info dialog contents, filled by fillTrackInfo, rendered by onPrepareDialog and carried
	 * across recreation by the Bundle; a null or empty field hides its section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running background fetch; onDestroy cancels it, and postTrackInfo and the asset error
	 * path clear it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched, null when none; a non-null value saved in the Bundle makes
	 * onCreate load the playlist with max age 0.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Compared with a live stream's URI by isDifferentFrom; when they are equal, onPrepareDialog
	 * skips the fetch and posts empty stream info. Being volatile, reads here see the latest value
	 * written by any thread.
	 */
	volatile String lastBad7Html;
	/**
	 * Set when showProgress runs before the refresh item exists; onCreateOptionsMenu replays
	 * showProgress once it has the item, and hideProgress clears it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * One toast is created lazily and reused by showToast, so a new message replaces the shown
	 * text instead of queuing another toast.
	 */
	private Toast toast = null;
	/**
	 * bindingInProgress is set before each bindService call in onStart and playTrack so a second
	 * onStart does not bind again; onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * ListView state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	private boolean playlistIsExpandable;
	/**
	 * Dialog ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int TRACK_INFO = 0;
	private static final int TRACK_INFO_CONTENT = 2;
	private static final int GETTING_TRACK_INFO = 3;
	private View trackInfoView;
	private ImageView backgroundImage;
	int trackInfoScrollY;

	/**
	 * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
	 * stays 0 and a row's position is its playlist index.
	 */
	private int positionOffset;

	private Radio116824$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Refreshed in onStart from the default play mode preference.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	boolean stateSaved = false;

	/**
	 * Posts results from background threads back to the UI thread.
	 */
	private final Handler handler = new Handler();
	boolean restoreNeeded;

	private boolean shareEnabled = true;
	private boolean shareAvailable = false;
	boolean firstLaunch;
	private boolean retainingInstance;

	/**
	 * Started while playback is paused and stopped otherwise, with the time label then forced
	 * visible; onStop always stops it.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable3(this));
	boolean blinkVisible;

	/**
	 * Posted by updateNowPlaying on the time label with a one second delay while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Builds the share text for one track. For title "Song", album "A" and year "1999" the inner
	 * text is "Song (A, 1999)". Web links also get their URI appended. With no title the URI is
	 * used instead, and with neither the text is empty. An empty text, as for a null track, gives
	 * an empty result; any other is wrapped in the listening_to string.
	 */
	private String describeTrack(AudioItem track) {
		String title = "";

		if (track != null) {
			title = track.getTitle();
			if (title != null && title.length() > 0) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();
				boolean haveAlbum = false;
				boolean haveArtist = false;
				boolean haveYear = false;

				if (album != null && album.length() > 0) haveAlbum = true;
				if (artist != null && artist.length() > 0) haveArtist = true;
				if (year != null && year.length() > 0) haveYear = true;
				// Present parts join in album, artist, year order with ", ": title "Song" with
				// only artist "B" and year "1999" gives "Song (B, 1999)", and with only a year
				// "Song (1999)".
				if (haveAlbum || haveArtist || haveYear) {
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist)
							title += ", " + artist;
						if (haveYear)
							title += ", " + year;
					} else if (haveArtist) {
						title += artist;
						if (haveYear)
							title += ", " + year;
					} else if (haveYear)
						title += year;
					title += ")";
				}
				// Remote tracks get a space and their URI appended after the parentheses.
				if (track.isRemote())
					title += " " + track.getUri();
			} else {
				// No title: the URI stands in, and a null or empty URI becomes "", so the length
				// check in the return never sees null.
				title = track.getUri();
				if (title != null && title.length() > 0)
					title = track.getUri();
				else
					title = "";
			}
		}
		return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}

	/*
	 * Set a particular audio item as the phone's ringtone/notification ringtone/alarm sound.
	 */
	private void setAsRingtone(int trackPosition, int ringtoneType) {
		// Checks run in order: mounted external storage, a playlist, a valid index, a non-live
		// track, and for the ringtone type only, telephony; the first failure shows a long toast
		// and nothing is started. ringtoneTypeName throws for any type other than the three
		// RingtoneManager ones.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// The external storage isn't mounted.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			AudioItem item = null;
			if (playlist.isValidIndex(trackPosition))
				item = playlist.getItem(trackPosition);
			if (item != null) {
				if (item.getType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
						ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				} else if (!isPhoneSupported() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// The work is handed to SetRingtoneService with the item, the playlist folder
					// and the type; SetRingtoneReceiver listens for its RINGTONE_SET and ERROR
					// broadcasts.
					Intent intent = new Intent(this, com.brivitro.classic.SetRingtoneService.class);
					intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
			} else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load FILENAME with the given max age; the manager's
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast reaches PlaylistManagerReceiver, which
	 * installs the loaded playlist or falls back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {

		final String ACTION_LOAD =
			"com.brivitro.classic.Radio116824.PlaylistManager.action.LOAD";
		Intent serviceIntent = new Intent(ACTION_LOAD, null, this, Radio116824_PlaylistManager.class);
		serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", FILENAME);
		serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(serviceIntent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist,
	 * then scrolls to the row and pixel offset saved by saveListPosition (0, 0 if none). A null
	 * list view makes the whole call a no-op.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116824));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(LIST_INDEX, 0);
				int top = prefs.getInt(LIST_TOP, 0);

				getListView().setSelectionFromTop(index, top);
			}
			// First-launch auto-play: track 0 starts when the service is idle, or stopped on a
			// different playlist. firstLaunch is cleared only once both the playlist and the
			// service exist, so a call made before the service is set leaves auto-play pending for
			// a later call.
			if (firstLaunch && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) {
					playTrack(0);
				}
				firstLaunch = false;
			}
		}
	}

	/**
	 * Clears the in-progress fetch state and posts the result through the handler, so it is
	 * applied on the thread that created the handler.
	 */
	void postTrackInfo(AudioItem item, StreamInfo streamInfo) {
		trackInfoTask = null;
		gettingTrackInfo = null;
		if (handler != null)
			handler.post(new ShowLoadedTrackRunnableA(this, item, streamInfo));
	}

	/**
	 * StreamInfo.empty() is compared by reference, so only that exact object counts as no stream
	 * info. A non-empty song title is appended to the item title after two line separators;
	 * status, listener, peak, max and bitrate strings go one per line into the shoutcast text.
	 * Artist, album and year are always cleared, which hides those dialog sections; item must be
	 * non-null.
	 */
	void fillTrackInfo(AudioItem item, StreamInfo streamInfo) {
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");

			if (streamInfo.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			trackInfoShoutcast = new StringBuilder()
				.append(streamInfo.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(streamInfo.getCurrentListeners()),
					Integer.valueOf(streamInfo.getUniqueListeners()))).append(newline)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(streamInfo.getPeakListeners()))).append(newline)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(streamInfo.getMaxListeners()))).append(newline)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(streamInfo.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be
	 * different objects, then stores the mode name under PLAYLIST_MODE. A null or empty message
	 * skips the toast, as the options menu does.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		AudioService service;

		if (playlist != null)
			playlist.setPlaylistMode(mode);
		if (audioService != null)
			service = audioService;
		else
			service = null;
		if (service != null) {
			Playlist audioServicePlaylist = service.getPlaylist();

			if (audioServicePlaylist != null)
				audioServicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(PREFS_MODE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(MODE_FIELD_ID, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
		
	}
	
	/**
	 * Sets the mode on the service and the playlist and stores its name; the repeat button in
	 * onClick reads the stored name back and cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences(PREFS_MODE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_FIELD_ID, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	/**
	 * Pause is shown only when isPlaying is true and the service plays this playlist; in every
	 * other case play is shown and pause hidden, so at most one of them is visible.
	 */
	void updateControls(boolean isPlaying) {
		final boolean isCurrentPlaylist = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (isCurrentPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (isCurrentPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	/**
	 * True only when the cache service is set, the URI is non-empty and a file exists at the
	 * cache's path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null string counts as not different, so a live stream with a null URI gets empty stream
	 * info instead of a fetch.
	 */
	private boolean isDifferentFrom(String html) {
		return html != null && !html.equals(lastBad7Html);
	}
	
	/**
	 * Moves the playlist's current index, then, with a service present, pushes the playlist to it
	 * with auto-play off and starts the service's play action for trackIndex. The list adapter
	 * must already be set, as the item is read through it. Clearing trackTitleView makes the next
	 * updateNowPlaying look the view up again and write the service's title; when not yet bound,
	 * the play intent itself is used to bind.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);

		if (track != null) {

			if (audioService != null) {

				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent serviceIntent = 
					new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", trackIndex);
				startService(serviceIntent);

				trackTitleView = null;
				if (!serviceBound) {
					bindingInProgress = true;
					bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
				} else
					updateNowPlaying();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when both playlists are the same.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.prepare();
				// The only callers pass the activity's playlist field, so this compares the
				// service's playlist with the new one. When they are different objects, the new
				// playlist is handed over only if it matches; its index becomes the service's
				// index while that still points at the service's current item, otherwise the
				// current item's position found by item, then by URI, and -1 leaves the index
				// unchanged. Example: service index 3 no longer holding its current item, which
				// sits at 5 in the new list, gives 5.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1)
								index = newPlaylist.indexOfUri(current.getUri());
						} else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's playback state is copied onto the new playlist whether or not the
				// two objects were identical.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {

				toast.setText(message);
				toast.show();
			}
		}
	}

	void setTimeText(String timeText) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(timeText);
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value, including inside the toasts of setAsRingtone.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String result = null;

		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return result;
	}
	
	/**
	 * statusText is recorded before the view lookup so the title survives in the Bundle even when
	 * the view is missing; the view is found lazily because onStop and playTrack clear it.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Builds a playlist with the shared name and current shuffle mode but without setting
	 * resources, registers it as the manager's current playlist, then asks the manager to fill it
	 * from the four resource arrays and save it afterwards. The result arrives as
	 * PLAYLIST_EXPANDED or ERROR at PlaylistManagerReceiver, which hides the progress shown here.
	 * If the build yields null, a toast is shown and the list is refreshed with the existing
	 * playlist.
	 */
	final void expandPlaylist() {

		final String ACTION_EXPAND =
			"com.brivitro.classic.Radio116824.PlaylistManager.action.EXPAND";
		Intent serviceIntent = new Intent(ACTION_EXPAND, null, getApplicationContext(), Radio116824_PlaylistManager.class);
		Playlist expanded =
			new PlaylistBuilder(this).setName("Radio116824/radio_playlist_495705_504518_116824")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (expanded != null) {
			Radio116824_PlaylistManager.setCurrentPlaylist(expanded);

			serviceIntent.
				putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116824_track_files);
			serviceIntent.
				putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116824_track_titles);
			serviceIntent.
				putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116824_track_descriptions);
			serviceIntent.
				putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116824_track_types);
			serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", FILENAME);
			serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL; the
	 * mode stored by setShuffleMode is not consulted here.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;

		if (mode == null) {
		
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else {
				if (audioService != null)
					mode = audioService.getPlaylistMode();
				else
					mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;	
	}
	
	/**
	 * Stores the first visible row and its child's top offset, which refreshList feeds to
	 * setSelectionFromTop; a first row scrolled 20 px above the top is stored as its index and
	 * -20. The playlist's playback state and current index are stored too.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}	
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE rules telephony out.
	 */
	private boolean isPhoneSupported() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Text comes from the first source that gives any: an active service's title, ignoring the
	 * no_track placeholder, plus the URI of a remote current item; else describeTrack on the
	 * playlist's current item; else the station name. Example: title "News" on a remote stream
	 * gives the listening_to text for "News", a space and the stream URI.
	 */
	private Intent createShareIntent() {
		String description = "";

		if (audioService != null && audioService.isActive()) {
			String title = audioService.getTrackTitle();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				description = getString(R.string.listening_to, title);
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isRemote()) {
				if (description.length() > 0)
					description += " ";
				description += currentItem.getUri();
			}
		} else if (playlist != null) {
			int currentIndex = playlist.getCurrentIndex();

			if (currentIndex != -1) {
				AudioItem item = playlist.getCurrentItem();

				description = describeTrack(item);
			}
		}
		if (description.length() == 0) {
			String appName = ShareHelper.getStationName(this, themeId);
			
			description = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		return intent;
	}

	/**
	 * Shows the spinner on the refresh item if the menu exists; otherwise defers it to
	 * onCreateOptionsMenu through startProgressWhenReady.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service plays this playlist. The title is written only when
	 * trackTitleView is null, that is after playTrack or onStop cleared it; a position of -1 shows
	 * 0:00. While playing, progressUpdater is posted once, one second later, through the time
	 * label.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getTrackTitle());
				int currentTime = audioService.getPosition();
				if (currentTime != -1)
					setTimeText(TimeFormatter.format(currentTime));
				else
					setTimeText("" + 0 + ":00");
				if (audioService.isPlaying()) {
					if (timeCurrentView != null)
						timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else
				setTimeText("" + 0 + ":00");
			updateControls(audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist is registered as the manager's current one before the service starts, since the
	 * SAVE intent carries only the file name.
	 */
	final void savePlaylist() {

		final String ACTION_SAVE =
			"com.brivitro.classic.Radio116824.PlaylistManager.action.SAVE";
		Intent serviceIntent = new Intent(ACTION_SAVE, null, this, Radio116824_PlaylistManager.class);

		serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", FILENAME);
		Radio116824_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {

		if (view != null) {
			int id = view.getId();

			// Play re-sends the playlist and asks for the playlist's current index, or 0 with no
			// playlist, with player type 3.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent =
						new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {	
					Intent serviceIntent =
						new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent =
						new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, it moves tracks; otherwise only the local
				// current index moves and the list is redrawn to show it.
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent =
						new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
				
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent =
						new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
				
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL is switched back to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// The next repeat mode is chosen from the stored one, OFF if none, not from the
				// playlist; an unknown stored name makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(PREFS_MODE, MODE_PRIVATE)
					.getString(REPEAT_MODE_FIELD_ID, RepeatMode.OFF.name()));

				switch (mode) {
				case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;

				case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;

				case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;

				default: break;
				}
			}
		}
		
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id carries the row position and the group id the action, as set in
		// onCreateContextMenu; an id of -1 goes to the superclass.
		int position = item.getItemId();

		if (position != -1) {
			position += positionOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
				case MENU_ITEM_RINGTONE:
					// Each sound option re-checks its enabled flag, so a disabled option does
					// nothing even when selected.
					if (ringtoneEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case MENU_ITEM_NOTIFICATION_SOUND:
					if (notificationSoundEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case MENU_ITEM_ALARM_SOUND:
					if (alarmSoundEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
				case MENU_ITEM_SHARE:
				{
					if (shareEnabled) {
						Intent intent = null;
						
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							
							if (track != null) {
								String description = describeTrack(track);
								
								if (description.length() == 0) {
									String appName = ShareHelper.getStationName(this, themeId);
									
									description = getString(R.string.listening_to, appName);
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, description);
							} else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
						
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				case MENU_ITEM_TRACK_INFO: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							gettingTrackInfo = audioItem;
							// Showing the progress dialog runs onPrepareDialog, which starts the
							// fetch for gettingTrackInfo.
							showDialog(GETTING_TRACK_INFO);
						}
					}
					break;
				}
				// Groups 11 and 12 download a downloadable, non-live track, calling the cache
				// service directly when set and otherwise starting it with a DOWNLOAD intent; they
				// differ only in the last flag, which matches the AUTOPLAY extra (true for 11).
				case 11: {

					if (playlist != null) {
						AudioItem track = playlist.getItem(position);

						if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
								Intent serviceIntent =
									new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.brivitro.classic.extra.FROM_URI", track.getUri());
								serviceIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
						}
					}
					break;
				}
				case 12: {

					if (playlist != null) {
						AudioItem track = playlist.getItem(position);

						if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							} else {
								Intent serviceIntent =
									new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.brivitro.classic.extra.FROM_URI", track.getUri());
								serviceIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
					break;
				}
				// Cancelling needs the service itself; with no cache service set, nothing happens.
				case 13: {
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(position);

						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				}
				// Groups 14 and 15 both play the selected row.
				case 14:
					playTrack(position);
					break;
				case 15: {
					playTrack(position);
					break;
				}
				// Pause here and stop in group 17 act only when the row is the current track of
				// the playlist the service plays; otherwise the selection is ignored.
				case 16:
					if (audioService != null && playlist != null) {
						boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
						
						if (isSamePlaylist && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent serviceIntent =
								new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
						
						if (isSamePlaylist && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent serviceIntent =
								new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(serviceIntent);
						}
					}
					break;
				// Restart: the current track is rewound and its cached position reset; any other
				// row only has its cached position set to 0. The list is redrawn only when
				// something was reset.
				case 18:
					if (audioService != null && playlist != null) {
						boolean positionReset;
						boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
						
						if (isSamePlaylist && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.rewind();
							if (audioCacheService != null)
								audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
							positionReset = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
							positionReset = true;
						} else {
							positionReset = false;
						}
						if (positionReset) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				// Deletes the cached copy directly, or through a DELETE intent when the cache
				// service is not set.
				case 19: {
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);

						if (track != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(track.getUri());
							} else {
								Intent serviceIntent =
									new Intent("com.brivitro.classic.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.brivitro.classic.extra.FROM_URI", track.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			// Every known group reports handled, even when its checks stopped it from acting.
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The control bar is inflated into the stub from radio_controls; setInflatedId(-1), which
		// is View.NO_ID, leaves the inflated root's own id in place.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					// A parse failure is swallowed, leaving the layout's text color.
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (themeId == -1)
			themeId = ShareHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();	
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
		boolean noTrackInfo = false;
		// Restores the track info dialog state, status text and flags; a pending fetch item sets
		// noTrackInfo so the playlist load below uses max age 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_SHOWING);
			lastBad7Html = savedInstanceState.getString(TRACK_INFO_LAST_BAD7_HTML);
			String message = "got mLastBad7Html: " + lastBad7Html;
			gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_GETTING);
			if (gettingTrackInfo != null) noTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString(TITLE);
			trackInfoAlbum = savedInstanceState.getString(ALBUM);
			trackInfoArtist = savedInstanceState.getString(ARTIST);
			trackInfoYear = savedInstanceState.getString(YEAR);
			trackInfoShoutcast = savedInstanceState.getString(SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// Only a fresh start counts as first launch, so refreshList auto-plays track 0 only then
		// and not after recreation.
		firstLaunch = savedInstanceState == null;

		// If the manager is already loading or expanding, no new request is made: its broadcast
		// installs the playlist later, and an expansion in progress gets the spinner back.
		boolean isLoadingOrExpanding = Radio116824_PlaylistManager.isLoadingOrExpanding(this);

		if (!isLoadingOrExpanding) {

			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio116824_track_types,
				R.array.Radio116824_track_files);

			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Max age 0 while track info is shown or pending; otherwise EXPIRATION_TIME_MS, 24
				// hours.
				long maxAge = showingTrackInfo || noTrackInfo ? 0 : EXPIRATION_TIME_MS;
				loadPlaylist(maxAge);
			} else {
				// Without expansion, the playlist is built directly from the four resource arrays
				// and the list is shown at once.
				playlist =
					new PlaylistBuilder(this).setName("Radio116824/radio_playlist_495705_504518_116824")
						.setResources(this, R.array.Radio116824_track_files,
								   R.array.Radio116824_track_titles,
								   R.array.Radio116824_track_descriptions,
								   R.array.Radio116824_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshList(lv);
			}
		} else {

			// On recreation the restored flags are kept; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio116824_track_types, R.array.Radio116824_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio116824_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.init(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Items are added with the raw list position as id, and onContextItemSelected adds
		// positionOffset again itself. Nothing is added when the position is not a valid playlist
		// index.
		int position = info.position;
		position += positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			
			// Track info needs a real item; a null item only gets the generic header.
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_ITEM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Ringtones are only offered on devices with telephony.
			if (ringtoneEnabled && isPhoneSupported())
				menu.add(MENU_ITEM_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(MENU_ITEM_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(MENU_ITEM_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(MENU_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Each dialog is created once per id and reused, and onPrepareDialog fills it on every
		// showing; the content dialog keeps trackInfoView for that.
		switch (id) {
		case TRACK_INFO:
			dialog = DialogFactory.create(this);
		break;
		case TRACK_INFO_CONTENT:
			trackInfoView =
				LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ClearFlagOnClickB(this))
				.setOnCancelListener(new ClearFlagOnCancelB(this))
				.create();
		break;
		case GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelB(this));
		break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return  dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareAvailable) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareActionProvider =
					(ShareActionProvider) menuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent reflects the state at the time the menu is created.
					Intent intent = createShareIntent();
					shareActionProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a progress request made
		// before the menu existed is replayed now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Cancels the running fetch and drops the image drawables; audioService is cleared so
		// later callbacks see no service.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// Negative results are skipped; with positionOffset at 0, each row plays its own index.
		int realPosition = pos + positionOffset;

		if (realPosition >= 0) {
			playTrack(realPosition);
		}
		super.onListItemClick(l, v, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		switch (itemId) {
			case com.brivitro.classic.R.id.stop: {
				if (audioService != null) {
					Intent serviceIntent =
						new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			}
			// Saves the scroll position first so refreshList can restore it once the re-expanded
			// playlist arrives.
			case com.brivitro.classic.R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case com.brivitro.classic.R.id.share: {
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			}
			// Shuffle items leave handled false, so they also reach ShareHelper.handleOptionsItem
			// and possibly the superclass.
			case com.brivitro.classic.R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case com.brivitro.classic.R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Repeat items are consumed only when a playlist exists.
			case com.brivitro.classic.R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case com.brivitro.classic.R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case com.brivitro.classic.R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case com.brivitro.classic.R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Items handled above skip ShareHelper; the others go to ShareHelper first and then to the
		// superclass, and the result is true whenever local code or ShareHelper handled the item.
		if (!handled && !ShareHelper.handleOptionsItem(this, item)) {
			handled = super.onOptionsItemSelected(item);
		} else handled = true;
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so refreshList can restore it;
		// retainingInstance is reset.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_CONTENT:
			// Filled only while showingTrackInfo is set and trackInfoView exists. The title falls
			// back to track_has_no_title; every other section's heading, divider line and text are
			// shown when its field is non-empty and hidden otherwise.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							textView.setText(trackInfoTitle);
						else
							textView.setText(getString(R.string.track_has_no_title));
					}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnableB(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				}
			}
		break;
		case GETTING_TRACK_INFO:
			// Three fetch paths: a live stream gets an HtmlFetchTask on its URI unless that URI
			// equals lastBad7Html, which posts empty stream info at once; an asset gets a
			// MetadataTask on its asset file; any other track gets a StreamLoadTask on its URI.
			// The running task is kept in trackInfoTask so onDestroy can cancel it.
			AudioItem track = gettingTrackInfo;
			if (track != null) {
				if (track.getType().isLiveStream()) {
					String url = track.getUri();
					if (isDifferentFrom(url)) {
						gettingTrackInfo = track;
						ItemLoadListenerB listener = new ItemLoadListenerB(this, track);
						HtmlFetchTask fetchTask = new HtmlFetchTask(listener);
						trackInfoTask = fetchTask;
						fetchTask.execute(new String[] {track.getUri()});
					} else {
						postTrackInfo(track, StreamInfo.empty());
					}
				} else {
					gettingTrackInfo = track;
					TrackInfoCallbackB listener = new TrackInfoCallbackB(this, track);
					if (track.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(listener);
						trackInfoTask = metadataTask;
						try {
							String trackPath = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Folder "music" and track "a.mp3" give "music/a.mp3"; a null or empty
							// folder, or no playlist yet, leaves the path unchanged.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + trackPath : trackPath;
							metadataTask.execute(new AssetFileDescriptor[] {getAssets().openFd(assetPath)});
						} catch (IOException e) {
							// Opening the asset failed: the fetch state is cleared and a runnable
							// is posted for the track instead.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfo = null;
							if (handler != null)
								handler.post(new ApplyTrackInfoRunnableB(this, track));
						}
					} else {
						StreamLoadTask streamTask = new StreamLoadTask(listener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] {track.getUri()});
					}
				}
			} else {
				// No item to fetch, so an error runnable is posted instead.
				if (handler != null)
					handler.post(new ShowTrackInfoErrorRunnableB(this));
			}
		break;
		default:
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists react: status EXPANDED re-expands, SAVED reloads with the 24
		// hour max age, and any other status leaves the playlist as it is.
		if (playlistIsExpandable) {

			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Radio116824_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAge = EXPIRATION_TIME_MS;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state is applied once and dropped, so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining the instance; onPause resets it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		if (gettingTrackInfo != null)
			outState.putParcelable(TRACK_INFO_GETTING, gettingTrackInfo);
		outState.putString(TRACK_INFO_LAST_BAD7_HTML, lastBad7Html);
		outState.putBoolean(TRACK_INFO_SHOWING, showingTrackInfo);
		// The dialog's scroll offset is saved only while it shows; otherwise the key is absent and
		// onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TITLE, trackInfoTitle);
		outState.putString(ALBUM, trackInfoAlbum);
		outState.putString(ARTIST, trackInfoArtist);
		outState.putString(YEAR, trackInfoYear);
		outState.putString(SHOUTCAST, trackInfoShoutcast);
		outState.putString(DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ShareHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
	
		// The playback service is bound with the START action and player type 3; bindingInProgress
		// is set first so neither playTrack nor a repeated onStart binds twice before onStop.
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent serviceIntent = new Intent("com.brivitro.classic.audio.action.START", null, this,
				AudioService.class);
			serviceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		// The return value of bindService records whether the cache binding took, which onStop
		// relies on to unbind.
		if (!cacheServiceBound) {
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
				Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and clears the field, keeping registration paired with one start/stop cycle.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116824$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio116824$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio116824$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		// Syncs the title, time and buttons in case the service is already set.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistIsExpandable && !Radio116824_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoLoader != null) {
			infoLoader.cancel(true);
			infoLoader = null;
		}
		// Unbinding also when binding is still in progress releases a pending connection.
		if (serviceBound || bindingInProgress) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next start finds them again, and a null title view makes
		// updateNowPlaying rewrite the title; the ticker is stopped and the time label left
		// visible.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		progressTicker.stop();
		if (timeCurrentView != null) timeCurrentView.setVisibility(View.VISIBLE);
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
