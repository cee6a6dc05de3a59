/*
 * Shows a radio station's playlist as a list with play, pause and stop controls, and drives the
 * bound AudioService through start-service intents. onCreate either asks
 * Radio116834_PlaylistManager to load or expand the playlist, with the result arriving through
 * PlaylistManagerReceiver, or builds it from resource arrays and binds the list at once. onStart
 * binds the audio and cache services and registers the three receivers, and onStop undoes all of
 * it. Most UI updates and transport commands first check isPlaylistActive, meaning the activity's
 * playlist matches the one the service holds.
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

public class Radio116834 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Name of the file the playlist manager loads, expands into and saves; the same name goes into
	 * every load, expand and save intent.
	 */
	private final static String PLAYLIST_FILE = "Radio116834_playlist.json";
	/**
	 * Keys in the shared "com.brivitro.classic.AudioActivity" preferences that hold enum names;
	 * getPlaylistMode and the repeat indicator read them back with valueOf.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Managed dialog ids. The progress dialog starts the track info fetch in onPrepareDialog, and
	 * the description dialog shows the collected trackInfo fields.
	 */
	private static final int DIALOG_PLEASE_WAIT = 0;
	private static final int DIALOG_LOAD_STREAM_DESCRIPTION = 2;
	private static final int DIALOG_LOAD_STREAM_PROGRESS = 3;

	private static boolean enabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	private Radio116834$PlaylistManagerReceiver playlistManagerReceiver;
	private TrackInfoTask loadTask;
	private View trackInfoView;
	/**
	 * Shown by onPrepareDialog in the description dialog and carried across recreation through the
	 * saved instance state; fillTrackInfo fills them for stream items.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. It is non-null while a fetch is pending, so
	 * onSaveInstanceState saves it and onCreate treats the info as still wanted.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by isNewHtml with a stream uri; a match skips the fetch and posts empty info.
	 * volatile makes writes visible across threads.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	/**
	 * True only for a start without saved state. bindListView clears it after the autoplay check,
	 * once the service and playlist are both present.
	 */
	boolean initialLoad;
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; true when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context menu
	 * handlers.
	 */
	private int playlistOffset;
	Playlist playlist;
	TrackInfoLoader pendingLoader;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView frostingImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle, recorded even when the title view is missing. The
	 * receivers compare it with the no_track string, and it survives recreation.
	 */
	String statusText;
	AudioService audioService;
	private Radio116834$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Holds bindService's result, so onStop unbinds the cache connection only when the bind was
	 * accepted.
	 */
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio116834$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Stays -1 until onCreate asks ShareHelper for the theme; it also selects the station name
	 * used in share text.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * bindPending is set when a bind is requested. Together with serviceBound it keeps onStart and
	 * playTrack from binding twice and tells onStop whether to unbind.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * These flags decide which context menu entries are added and which selections are acted on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	boolean blinkVisible = false;
	/**
	 * Bound to the looper of the thread that constructs the activity; track info results and
	 * errors are posted to it.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection playbackConnection = new AudioServiceConnectionAlt2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt3(this);
	/**
	 * progressHelper runs the blink runnable between startBlinking and stopBlinking.
	 * refreshPlaybackUi posts positionUpdater one second later while the service is playing.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnableAlt2(this));
	Runnable positionUpdater = new ProgressUpdaterAlt2(this);

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the share text for one item from only the parts that are present. Example: title
	 * "Song", no album, artist "X", year "1999" gives "Song (X, 1999)". Items with a subtitle get
	 * their URI appended after a space. With no title, the URI is used, or "" when it is empty
	 * too. A non-empty result goes through R.string.listening_to; an empty one, as for a null item,
	 * stays empty so that callers fall back to the station name.
	 */
	private String getListeningText(AudioItem audioItem) {
		String title = "";

		if (audioItem != null) {
			title = audioItem.getTitle();

			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					title = title + " (";

					if (hasAlbum) {
						title = title + album;

						if (hasArtist) {
							title = title + ", " + artist;
						}

						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasArtist) {
						title = title + artist;

						if (hasYear) {
							title = title + ", " + year;
						}
					} else if (hasYear) {
						title = title + year;
					}

					title = title + ")";
				}

				if (audioItem.isRemote()) {
					title = (title.length() > 0) ? (title + " ") : title;
					title = title + audioItem.getUri();
				}
			} else {
				// Title info missing, use the uri
				String uri = audioItem.getUri();

				if (uri == null || uri.length() == 0) {
					title = "";
				} else {
					title = audioItem.getUri();
				}
			}
		}

		return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
	 * and the item is not a live stream, and, for a ringtone, that the device has a phone radio.
	 * The first failed check shows a long toast. Otherwise it starts SetRingtoneService with the
	 * item, the playlist folder and the type. type must be one of the three RingtoneManager types,
	 * since getTypeLabel throws while building the storage and live-stream messages.
	 */
	private void setAsRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Playlist trackList = playlist;

			if (trackList != null) {
				AudioItem fromItem = trackList.isValidIndex(index) ? trackList.getItem(index) : null;

				if (fromItem != null) {
					if (fromItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasCellularPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", fromItem);
						intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager's LOAD action for PLAYLIST_FILE with maxAgeMilliseconds as its
	 * age limit. Callers pass 86400000 ms (24 hours), or 0 while track info is involved.
	 * PlaylistManagerReceiver handles the LOADED and NOT_LOADED answers.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent loadIntent = new Intent("com.brivitro.classic.Radio116834.PlaylistManager.action.LOAD", null, this,
				Radio116834_PlaylistManager.class);

		loadIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		loadIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);

		startService(loadIntent);
	}

	/**
	 * Attaches the current playlist to the list, restores the saved scroll position and, on a
	 * fresh start, may begin playback. It is called from onCreate for a resource-built playlist,
	 * from the receivers once the manager delivers a playlist, and from expandPlaylist when
	 * building fails.
	 */
	void bindListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist, so the ListView
			// keeps the same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116834));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				// Index and top offset are written by saveListPosition. With nothing saved both
				// default to 0, which puts row 0 at the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// Only on a fresh start: begin track 0 when the service has played nothing yet, or is
			// paused on a playlist with other tracks.
			if (initialLoad && (playlist != null) && (audioService != null)) {
				boolean sameTracks = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isPaused() && !sameTracks)) {
					playTrack(0);
				}

				// Reset only inside this branch, so a bind that happens before the service
				// connects leaves the autoplay check for a later bind.
				initialLoad = false;
			}
		}
	}

	/**
	 * Receives a finished track info fetch. Clearing trackInfoTask and trackInfoItem first means a
	 * later onSaveInstanceState no longer records a pending fetch. The result itself is handed to
	 * the UI thread through uiHandler.
	 */
	void postTrackInfo(AudioItem source, StreamInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;

		if (uiHandler != null) {
			uiHandler.post(new PlaybackStarterAlt(this, source, info));
		}
	}

	/**
	 * The empty StreamInfo is detected by reference to the shared instance from empty().
	 * Artist, album and year are always cleared, so onPrepareDialog hides those sections for track
	 * info built here.
	 */
	static void fillTrackInfo(Radio116834 radio, AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");

			if (info.getSongTitle().length() > 0) {
				// Example: item title "Radio One" and song "Tune" give "Radio One", two line
				// breaks, then "Tune"; an empty song title leaves just the item title.
				radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// Five lines joined by the platform line separator, with none at the end: online or
			// offline (online for any non-zero status), current and unique listeners, peak, max,
			// then bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline)).append(separator)
					.append(radio.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners())).append(separator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners())).append(separator)
					.append(radio.getString(R.string.metadata_max_listeners,
							info.getMaxListeners())).append(separator)
					.append(radio.getString(R.string.metadata_bitrate,
							info.getBitrate())).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's, which may be a different
	 * object, then stores its name so that getPlaylistMode reads it first. A null or empty message
	 * suppresses the toast, which the options menu relies on.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist servicePlaylist;

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern for repeat mode, stored under REPEAT_MODE for the repeat indicator's cycle in
	 * onClick. The playlist receivers and expandPlaylist use getRepeatMode or OFF instead of this
	 * stored value.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when the service is playing and the playlist is active, so a service
		// playing another playlist leaves this screen showing play. When both buttons are found,
		// exactly one is visible afterwards.
		boolean showPause = isPlaying && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isLoggingEnabled() {
		return false;
	}

	static boolean isCached(Radio116834 radio, String uri) {
		// True only with the cache service bound, a non-empty uri, and an existing file at the
		// path the service gives for that uri.
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	boolean isNewHtml(String html) {
		// False for null and for the value last stored in lastBadHtml, so that value is not
		// fetched again.
		return ((html != null) && !html.equals(lastBadHtml));
	}

	/**
	 * Selects index in the playlist. If the adapter has an item there and the service is known, it
	 * gives the service this playlist with autoplay off and starts its play action for index. The
	 * adapter must already be set, since getListAdapter is dereferenced. The cursor moves even
	 * when no service is known.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio116834.this, audioService.getClass());

			playIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);

			startService(playIntent);

			// Force reacquire of status text in listener
			trackTitleView = null;

			// When no binding exists yet, the play intent doubles as the bind intent; when already
			// bound, the UI is refreshed right away.
			if (!serviceBound) {
				bindPending = true;

				bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Moves the service onto newPlaylist while keeping the track it is on; a service without a
	 * playlist just receives newPlaylist. In the receivers, activity.playlist already is
	 * newPlaylist when this runs.
	 */
	static void setPlaylistOnService(Radio116834 activity, Playlist newPlaylist) {
		if ((activity.audioService != null) && (newPlaylist != null)) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();

			if (oldPlaylist != null) {
				Playlist.prepare();

				// When the service's playlist is a different object, the method proceeds only if
				// it holds the same tracks; otherwise it returns and the service keeps its old
				// playlist.
				if (!oldPlaylist.isIdentical(activity.playlist)) {
					// Playlist has changed
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}

					int index = oldPlaylist.getCurrentIndex();

					// The old index is kept if it points at the item the service is playing;
					// otherwise that item is searched for in the new playlist by equality, then by
					// uri. Example: old index 3 holds A but the service plays B, which sits at 5
					// in the new list, so index becomes 5. With no current item, index is -1. The
					// cursor is set only if isValidIndex accepts the result.
					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();

						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);

							if (index == -1) {
								// If the old item moved, try finding it by its uri
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The new playlist copies the service's current playback state before it is handed
				// over.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}

			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	void showToast(String message) {
		// One Toast is kept and only its text is replaced, so a second message reuses it instead
		// of creating another.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean isSeekBarEnabled() {
		return true;
	}

	private String getTypeLabel(int type) {
		String label;

		// Any value other than the three RingtoneManager types throws IllegalArgumentException.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE :
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION :
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM :
			label = getString(R.string.alarm_sound);
			break;
		default :
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	void setTimeText(final String text) {
		// The view is looked up lazily and cached; onStop does not clear this one.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	final void setTrackTitle(final String title) {
		// statusText is recorded before the view lookup, so the text survives in saved state even
		// when the view is missing. onStop and playTrack clear trackTitleView to force a fresh
		// lookup.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static boolean isCacheEnabled() {
		return false;
	}

	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	final void expandPlaylist() {
		// Rebuilds the playlist from resource arrays through the manager's EXPAND action. A
		// playlist built without resource arrays, carrying the saved mode and OFF repeat, is
		// placed in the manager's static current slot. The intent carries the resource ids for
		// files, titles, descriptions and types, and asks for a save afterwards. The refresh
		// progress stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
		Intent expandIntent = new Intent("com.brivitro.classic.Radio116834.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio116834_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(this).setName("Radio116834/radio_playlist_495705_504518_116834")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (playlist != null) {
			Radio116834_PlaylistManager.setCurrentPlaylist(playlist);

			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116834_track_files);
			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116834_track_titles);
			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116834_track_descriptions);
			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116834_track_types);

			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);

			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// List could not be expanded, try to display what's cached
			bindListView(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// A stored name wins. Without one, the mode comes from the activity's playlist, then the
		// service, then SEQUENTIAL. A stored string that is not a PlaylistMode constant makes
		// valueOf throw.
		String savedMode = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE).getString(PLAYLIST_MODE, null);
		PlaylistMode playlistMode = (savedMode != null) ? PlaylistMode.valueOf(savedMode) : null;

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	private void saveListPosition() {
		// Saves the first visible row and its top pixel offset, so bindListView can restore the
		// exact scroll with setSelectionFromTop. It also saves the playlist's state name and
		// current index, which may be -1.
		ListView list = getListView();

		int index = list.getFirstVisiblePosition();

		View topView = list.getChildAt(0);

		int top = (topView == null) ? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * The central guard: true only when both the service and the playlist exist and the playlist
	 * matches the service's. Most UI updates and the routing of prev and next depend on it.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Stops the paused-time blink and shows the time. Does nothing until timeCurrentView has been
	 * looked up.
	 */
	static void stopBlinking(Radio116834 radio) {
		if (radio.progressHelper != null && radio.timeCurrentView != null) {
			radio.progressHelper.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasCellularPhone() {
		// Assumes a phone when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
		// phone.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasPhone = true;

		if (manager != null) {
			int phoneType = manager.getPhoneType();

			hasPhone = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}

		return hasPhone;
	}

	private Intent createShareIntent() {
		// Text priority: the title of an active service, unless it is the no_track string, with a
		// remote item's uri appended after a space; else the playlist's current item through
		// getListeningText; else the station name. Example: an active service with an empty title
		// and a remote item gives the bare uri, without the listening_to wording.
		Intent intent = null;
		String listeningTo = "";

		if (audioService != null && audioService.isActive()) {
			String title = audioService.getTrackTitle();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();

			if (item != null) {
				if (item.isRemote()) {
					listeningTo = listeningTo + (listeningTo.length() > 0 ? " " : "") + item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningTo = getListeningText(playlist.getCurrentItem());
		}

		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to,
					ShareHelper.getStationName(this, themeId));
		}

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);

		return intent;
	}

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Used by the stop branch of the state receiver. It also looks up the seek bar again after
	 * onStop has cleared it.
	 */
	static void resetSeekBar(Radio116834 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}

		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}

		radio.setTimeText("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Acts only when the playlist is active. The title is re-read from the service only after
	 * trackTitleView was cleared by onStop or playTrack. A position of -1 shows 0:00. While
	 * playing, positionUpdater is posted one second later on the time view, which must already
	 * have been looked up.
	 */
	final void refreshPlaybackUi() {
		if ((audioService != null) && isPlaylistActive()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}

				int position = audioService.getPosition();

				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		// The manager reads the playlist from its static current slot, so the slot must be set
		// before the SAVE intent is started.
		Intent saveIntent = new Intent("com.brivitro.classic.Radio116834.PlaylistManager.action.SAVE", null, this,
				Radio116834_PlaylistManager.class);

		// The playlist is handed over directly instead of being put in the Intent
		saveIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Radio116834_PlaylistManager.setCurrentPlaylist(playlist);

		startService(saveIntent);
	}

	/** Paused: the time blinks. */
	static void startBlinking(Radio116834 radio) {
		if (radio.progressHelper != null) {
			radio.progressHelper.start();
		}
	}

	static void playFirstTrack(Radio116834 radio) {
		radio.playTrack(0);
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
			switch (view.getId()) {
			// Play first hands the activity's playlist to the service, so the play action works on
			// this list from its current index, or from 0 without a playlist.
			case R.id.play :
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio116834.this, audioService.getClass());

					playIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);

					startService(playIntent);
				}
				break;
			case R.id.pause :
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio116834.this, audioService.getClass());

					startService(pauseIntent);
				}
				break;
			case R.id.stop :
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio116834.this, audioService.getClass());

					startService(stopIntent);
				}
				break;
			case R.id.prev :
				// Prev and next go to the service only when it holds this playlist. Otherwise they
				// move the playlist's own cursor and redraw the rows without playing.
				if (isPlaylistActive()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Radio116834.this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next :
				if (isPlaylistActive()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, Radio116834.this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box :
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box :
				// Cycles the stored repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a
				// missing preference counts as OFF.
				switch (RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE)
						.getString(REPEAT_MODE, RepeatMode.OFF.name()))) {
				case OFF :
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK :
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default :
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		// Item ids are the adapter positions set in onCreateContextMenu, and adding playlistOffset
		// makes them playlist indices. An id of -1 goes straight to the superclass.
		int offset = item.getItemId();

		if (offset != -1) {
			offset += playlistOffset;

			// Groups 1 to 3 are the ringtone, notification and alarm entries, each ignored while
			// its flag is off. Group 4 shares the item's text, falling back to the station name.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(offset);

						if (audioItem != null) {
							String listeningTo = getListeningText(audioItem);

							if (listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to,
										ShareHelper.getStationName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Records the item and shows the progress dialog, whose onPrepareDialog starts the
			// fetch for trackInfoItem.
			case 6 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);

					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;

						showDialog(DIALOG_LOAD_STREAM_PROGRESS);
					}
				}
				break;
			// Groups 11 and 12 download a downloadable, non-live item through the bound cache
			// service or, if unbound, through a DOWNLOAD intent. Group 11 passes true and group 12
			// passes false, both as the last download flag and as AUTOPLAY.
			case 11 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);

					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							cacheIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);

							startService(cacheIntent);
						}
					}
				}
				break;
			case 12 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);

					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							cacheIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);

							startService(cacheIntent);
						}
					}
				}
				break;
			// Deletes the cached file only through a bound cache service; group 19 also falls back
			// to a DELETE intent.
			case 13 :
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(offset);

					if (audioItem != null) {
						audioCacheService.deleteItem(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the selected track.
			case 14 :
				playTrack(offset);

				break;
			case 15 :
				playTrack(offset);

				break;
			case 16 :
				// Pause only if this is the current track
				if (audioService != null && playlist != null) {
					// The track is current when the service holds this playlist and offset is its
					// current index. refresh and autoplay off come before the command intent.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
								Radio116834.this, audioService.getClass());

						startService(pauseIntent);
					}
				}
				break;
			case 17 :
				// Stop only if this is the current track
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent stopIntent = new Intent(audioService.getStopAction(), null,
								Radio116834.this, audioService.getClass());

						startService(stopIntent);
					}
				}
				break;
			case 18 :
				if (audioService != null && playlist != null) {
					boolean handledRestart = false;

					// For the current item, restart rewinds the service and resets the cache's
					// stored position to 0. For other items only the stored position is reset,
					// which needs the cache service. Rows are redrawn only if something was reset.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						// This is the current track
						audioService.rewind();

						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemUri(offset), 0);
						}

						handledRestart = true;
					} else if (audioCacheService != null) {
						// This is not the current track
						audioCacheService.setItemPosition(playlist.getItemUri(offset), 0);

						handledRestart = true;
					}

					if (handledRestart) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);

					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.brivitro.classic.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);

							cacheIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());

							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly instead of reporting
				// handled.
				return super.onContextItemSelected(item);
			}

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

		// The controls layout is inflated into the stub; if inflation yields nothing, the stub is
		// hidden.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);

			View controls = controlsStub.inflate();

			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);

				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ShareHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		ListView view = getListView();

		// Register listview items for context menu
		registerForContextMenu(view);

		View backgroundFrosting = findViewById(R.id.background_frosting);

		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean hasTrackInfo;

		// Restores the track info, status text and flags written by onSaveInstanceState.
		// hasTrackInfo is true when a fetch was pending or the description dialog was showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

			hasTrackInfo = trackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			hasTrackInfo = false;
		}

		initialLoad = savedInstanceState == null;

		// Check for a playlist loaded by the playlist manager
		if (!Radio116834_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists go through the manager and are bound later by the receiver.
			// They load with a 24 hour limit, or with 0 when track info is showing or pending.
			// Other playlists are built from the resource arrays here and bound immediately.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116834_track_types, R.array.Radio116834_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !hasTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio116834/radio_playlist_495705_504518_116834")
						.setResources(this,
								R.array.Radio116834_track_files,
								R.array.Radio116834_track_titles,
								R.array.Radio116834_track_descriptions,
								R.array.Radio116834_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				bindListView(view);
			}
		} else {
			// While the manager is busy, a fresh start only recomputes the expandable flags, and
			// the pending result is left to PlaylistManagerReceiver.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio116834_track_types, R.array.Radio116834_track_files);
			}

			if (Radio116834_PlaylistManager.isExpanding(this)) {
				// Show expanding progress
				showRefreshProgress();
			}
		}

		// Hardware volume keys then adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The menu item ids carry the adapter position, not the playlist index, and
		// onContextItemSelected adds playlistOffset again. The ringtone entry also needs a phone
		// radio.
		int index = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selected = playlist.getItem(index);

			if (selected != null) {
				menu.setHeaderTitle(selected.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasCellularPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_PLEASE_WAIT :
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_LOAD_STREAM_DESCRIPTION :
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// Kept in trackInfoView because onPrepareDialog fills it and onSaveInstanceState reads
			// its scroll position. Managed dialogs are created once per id and refilled in
			// onPrepareDialog on each show.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio116834LoadOkListener(this))
					.setOnCancelListener(new Radio116834LoadCancelListener(this))
					.create();

			break;
		case DIALOG_LOAD_STREAM_PROGRESS :
			ProgressDialog progress = new ProgressDialog(this);

			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio116834CancelLoadListener(this));

			break;
		default :
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);

			if (menuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Refresh stays only for expandable playlists. Keeping a reference lets
		// showRefreshProgress and hideRefreshProgress swap its action view, and a progress
		// requested earlier is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// Cancels an unfinished track info fetch and drops the item, service and frosting image
		// references.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView view, View row, int position, long id) {
		// Row positions become playlist indices by adding playlistOffset; negative results are
		// ignored.
		int index = position + playlistOffset;

		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(view, row, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.stop :
			if (audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null,
						Radio116834.this, this.audioService.getClass()));
			}
			break;
		case R.id.refresh :
			saveListPosition();

			expandPlaylist();
			break;
		case R.id.share :
			Intent intent = createShareIntent();

			startActivity(intent);
			break;
		case R.id.shuffle_mode_on :
			// Shuffle items apply the mode silently but report unhandled, so ShareHelper and the
			// superclass still see the selection.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off :
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off :
			// Repeat items count as handled only when a playlist exists; otherwise no mode is set
			// and the chain below gets them.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track :
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default :
			handled = false;
		}

		if (!handled) {
			handled = ShareHelper.handleOptionsItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// The list position is saved on every pause so that bindListView can restore it later.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_LOAD_STREAM_DESCRIPTION) {
			// Fills the description dialog from the trackInfo fields. Each of the artist, album,
			// year, shoutcast and description sections shows its heading, divider and text only
			// when its field is non-empty; otherwise all three are hidden.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView infoText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (infoText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						infoText.setText(trackInfoTitle);
					} else {
						infoText.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after this method
							// returns and the text has been set.
							scrollView.post(new Radio116834ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_LOAD_STREAM_PROGRESS) {
			// With no item recorded, an error runnable is posted instead of starting a fetch.
			if (trackInfoItem == null) {
				if (uiHandler != null) {
					uiHandler.post(new Radio116834TrackErrorRunnable(this));
				}
			} else {
				AudioItem playbackItem = trackInfoItem;

				boolean isStream = playbackItem.getType().isLiveStream();

				if (isStream) {
					// A live stream uri equal to lastBadHtml is not fetched again; empty info goes
					// straight to postTrackInfo.
					if (isNewHtml(playbackItem.getUri())) {
						trackInfoItem = playbackItem;

						Radio116834PlaybackListener listener = new Radio116834PlaybackListener(this, playbackItem);
						HtmlFetchTask playbackTask = new HtmlFetchTask(listener);

						trackInfoTask = playbackTask;

						playbackTask.execute(playbackItem.getUri());
					} else {
						postTrackInfo(playbackItem, StreamInfo.empty());
					}
				} else {
					trackInfoItem = playbackItem;

					Radio116834LoadCallback callback = new Radio116834LoadCallback(this, playbackItem);

					if (playbackItem.isAsset()) {
						MetadataTask playbackTask = new MetadataTask(callback);

						trackInfoTask = playbackTask;

						try {
							String filename = playbackItem.getUri();
							// Asset path is the playlist folder, a slash and the file name: folder
							// "music" and "a.mp3" give "music/a.mp3". A null or empty folder
							// leaves just the file name.
							String folder = (playlist != null) ? playlist.getFolder() : null;
							String assetUri = (folder != null && !"".equals(folder)) ?
									folder + "/" + filename :
									filename;

							AssetFileDescriptor fd = getAssets().openFd(assetUri);

							playbackTask.execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the pending state is cleared so that
							// onSaveInstanceState no longer records a fetch, and the item is
							// passed to a runnable on uiHandler.
							e.printStackTrace();

							trackInfoTask = null;
							trackInfoItem = null;

							if (uiHandler != null) {
								uiHandler.post(new Radio116834LoadRunnable(this, playbackItem));
							}
						}
					} else {
						// Items that are neither assets nor live streams go to StreamLoadTask with
						// their uri.
						StreamLoadTask playbackTask = new StreamLoadTask(callback);

						trackInfoTask = playbackTask;

						playbackTask.execute(playbackItem.getUri());
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			// The manager's stored status decides the follow-up: after an expansion the playlist
			// is expanded again, and after a save it is reloaded with the 24 hour limit. Other
			// statuses do nothing.
			PlaylistStatus status = Radio116834_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);

			// No need to restore listState again
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		ListView listView = getListView();

		listState = listView.onSaveInstanceState();

		savedInstanceState.putParcelable("listState", listState);

		// Written only while a fetch is pending, so onCreate can tell whether to keep the track
		// info.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the description dialog is showing; otherwise
		// the key is absent and onCreate reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();

				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);

		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ShareHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds once per start; bindPending blocks a second bind until onStop clears both flags.
		if (!serviceBound && !bindPending) {
			bindPending = true;

			Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);

			intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);

			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			// The return value is stored, so a refused bind is neither unbound in onStop nor
			// treated as bound, and the next onStart tries again.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and clears the field, keeping registrations paired.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");

			intentFilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.brivitro.classic.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio116834$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");

			intentFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio116834$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brivitro.classic.Radio116834.PlaylistManager.broadcast.PLAYLIST_LOADED");

			intentFilter.addAction("com.brivitro.classic.Radio116834.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.brivitro.classic.Radio116834.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.brivitro.classic.Radio116834.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.brivitro.classic.Radio116834.PlaylistManager.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio116834$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// If audioService is still null, as before the first connection, this changes nothing.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves only expandable playlists, and only when the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Radio116834_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Only when bound or a bind is pending, since unbinding a connection that was never bound
		// throws. Both flags are reset so the next onStart binds again.
		if (serviceBound || bindPending) {
			unbindService(playbackConnection);

			serviceBound = false;
			bindPending = false;
		}

		// Clearing audioCacheService makes isCached return false and the context menu fall back to
		// intents until the next connection.
		if (cacheServiceBound) {
			unbindService(cacheConnection);

			cacheServiceBound = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);

			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);

			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);

			playlistManagerReceiver = null;
		}

		// Force future reacquire of status text
		trackTitleView = null;

		// The seek bar is looked up again by resetSeekBar; until then the position broadcast takes
		// the no-seek-bar path.
		seekBar = null;

		hideRefreshProgress();

		Radio116834.stopBlinking(this); // ends the paused-time blink and shows the time
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
