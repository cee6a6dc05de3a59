/*
 * Runs a list screen that shows a fixed radio playlist and controls an AudioService that plays it.
 * onCreate builds the playlist from resources or, when the tracks are expandable, asks
 * Radio116814_PlaylistManager to load it; onStart binds the playback and cache services and
 * registers three broadcast receivers, and onStop undoes each of these. The receivers call back
 * through package-level fields and static helpers such as mergePlaylist, refreshListOf and
 * setPlayPauseVisibility, so playlist, audioService and the view fields are state shared with
 * them. Clicks, list taps and context-menu items become intents to the playback, cache and
 * ringtone services, and the track-info dialogs are filled by background tasks that post results
 * through uiHandler.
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

public class Radio116814 extends SherlockListActivity implements View.OnClickListener {

	private static boolean loggingEnabled = true;
	private static ThemeHelper styleHelper = new ThemeHelper();

	/** The background color for the background frosting. */
	private static final int FROSTING_COLOR = 0x7F333333;

	/** The dialog showing track info. */
	private static final int DIALOG_LOADING = 2;
	/** The progress dialog shown while getting track info. */
	private static final int DIALOG_LOADING_LIGHTWEIGHT = 3;
	/** Ringtone type for dialogs, messages, etc. */
	private static final int RINGTONE_TYPE_RINGTONE = 1;
	/** Ringtone type for dialogs, messages, etc. */
	private static final int RINGTONE_TYPE_NOTIFICATION = 2;
	/** Ringtone type for dialogs, messages, etc. */
	private static final int RINGTONE_TYPE_ALARM = 4;
	/** The time delay for updating the progress display. */
	private static final int UPDATE_PROGRESS_MILLISECS = 1000;

	/** The index of the base item ID for the context menu. */
	private static final int GROUP_BASE = 0;
	/** The index of the set as ringtone item for the context menu. */
	private static final int GROUP_SET_AS_RINGTONE = GROUP_BASE+1;
	/** The index of the set as notification item for the context menu. */
	private static final int GROUP_SET_AS_NOTIFICATION = GROUP_BASE+2;
	/** The index of the set as alarm sound item for the context menu. */
	private static final int GROUP_SET_AS_ALARM = GROUP_BASE+3;
	/** The index of the share item for the context menu. */
	private static final int GROUP_SHARE = GROUP_BASE+4;
	/** The index of the track info context menu group. */
	private static final int GROUP_TRACK_INFO = GROUP_BASE+6;
	/** The index of the cache and play context menu group. */
	private static final int GROUP_CACHE_ITEM_AND_PLAY = GROUP_BASE+11;
	/** The index of the cache context menu group. */
	private static final int GROUP_CACHE_ITEM = GROUP_BASE+12;
	/** The index of the cancel item context menu group. */
	private static final int GROUP_CANCEL_ITEM = GROUP_BASE+13;
	/** The index of the jump to track context menu group. */
	private static final int GROUP_JUMP_TO_THIS_TRACK = GROUP_BASE+14;
	/** The index of the resume context menu group. */
	private static final int GROUP_RESUME_THIS_TRACK = GROUP_BASE+15;
	/** The index of the pause context menu group. */
	private static final int GROUP_PAUSE_THIS_TRACK = GROUP_BASE+16;
	/** The index of the stop context menu group. */
	private static final int GROUP_STOP_THIS_TRACK = GROUP_BASE+17;
	/** The index of the clear cache context menu group. */
	private static final int GROUP_CLEAR_CACHE = GROUP_BASE+18;
	/** The index of the delete item context menu group. */
	private static final int GROUP_DELETE_THIS_TRACK = GROUP_BASE+19;

	/**
	 * Registered in onStart and unregistered and nulled in onStop, so null means not registered.
	 */
	private Radio116814$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTaskAlt pendingTask;
	/** The view for the track info dialog. */
	private View trackInfoView;
	/** The Y value of the scroll that was showing in the current track info dialog. */
	int trackInfoScrollY;
	/** The current track info showing in the track info dialog. */
	String trackInfoTitle;
	/** The current track info showing in the track info dialog. */
	String trackInfoAlbum;
	/** The current track info showing in the track info dialog. */
	String trackInfoArtist;
	/** The current track info showing in the track info dialog. */
	String trackInfoYear;
	/** The current track info showing in the track info dialog. */
	String trackInfoShoutcast;
	/** The current track info showing in the track info dialog. */
	String trackInfoDescription;
	/** The currently loading audio item. */
	AudioItem trackInfoItem;
	/** The task for loading track info. */
	TrackInfoTask loadTask;
	/**
	 * Saved and restored under the bundle key LastBad7Html; isNewErrorHtml compares a live
	 * stream's URI against it to choose between fetching stream info and showing empty info.
	 */
	volatile String lastErrorHtml;
	/** Whether or not the playlist is expandable. */
	private boolean playlistExpandable;
	/** Whether or not this is the first load of the playlist. */
	boolean initialLoadPending;
	/** Whether or not the configuration is changing. */
	private boolean configChanging;
	/**
	 * List scroll state saved in onSaveInstanceState, read in onRestoreInstanceState and applied
	 * once in onResume, which then clears it.
	 */
	private Parcelable listState;
	/** The refresh menu item, if visible. */
	private MenuItem refreshItem;
	/** Whether or not to start the progress display when the action bar progress item is ready. */
	private boolean progressPending;
	/** Whether or not we need to, and can, put up the Refresh action item. */
	private boolean needsRefreshAction;
	/** Whether or not this activity is showing the track info dialog. */
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	/** The Playlist to play. */
	Playlist playlist;
	TrackInfoLoader pendingItemLoad;
	/**
	 * Looked up lazily by resetProgress and dropped in onStop; the receiver touches it only when
	 * non-null.
	 */
	SeekBar seekBar;
	/** The widget to show the current time. */
	TextView currentTimeView;
	/** The widget to show the track title. */
	private TextView trackTitleView;
	/**
	 * Its drawables are cleared and the reference dropped in onDestroy.
	 */
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/** The text shown as the track title. */
	String statusText;
	/** The playback service object. */
	AudioService audioService;
	private Radio116814$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Holds bindService's result, so it is true only when the bind was accepted; onStop unbinds
	 * only then.
	 */
	boolean cacheServiceBound;
	/** The service for caching files. */
	AudioCacheService cacheService;
	private Radio116814$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet read; onCreate fills it from ShareHelper.getThemeId, and it picks the
	 * station name used in share texts.
	 */
	int actionBarTheme = -1;
	/**
	 * Reset from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created on the first showToast call and reused for every later message.
	 */
	private Toast toast = null;
	/** Whether or not we're connected to the player service. */
	boolean serviceConnected = false;
	/** Whether or not we requested binding and must unbind on stop. */
	private boolean bindingRequested = false;
	/** Set as ringtone enabled? */
	private boolean ringtoneEnabled = false;
	/** Set as notification enabled? */
	private boolean notificationSoundEnabled = false;
	/** Set as alarm enabled? */
	private boolean alarmSoundEnabled = false;
	/** Share option enabled (in the context menu)? */
	private boolean shareEnabled = true;
	/** Share option enabled (in the options menu)? */
	private boolean shareMenuEnabled = false;
	/** The blink phase of the time display: true when the next blink shows it. */
	boolean blinkVisible = false;
	/** The Handler for sending Runnable objects to the UI thread. */
	private final Handler uiHandler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	int displayRotation = -1;
	/** The connection for the playback service. */
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	/** The connection for the cache service. */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	/** Timer for updating the playback progress UI. */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	/** The Runnable for updating the progress. */
	Runnable progressUpdater = new ProgressUpdater(this);

	/** Formats a playback position for display. */
	static String formatPosition(int position) {
		// Used for POSITION_CHANGED broadcasts; all formatting is left to TimeFormatter.
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the text to share for an item.
	 * @param item The item to describe.
	 * @return The "listening to" text.
	 */
	private String describeItem(final AudioItem item) {
		// Builds the share text for an item. A null item, or an item with neither title nor URI,
		// yields empty details. Non-empty details are wrapped in the listening_to string; empty
		// details give an empty result.
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				// Details are comma-separated inside parentheses in the order artist, album, year;
				// for example title T, artist A, no album and year Y give "T (A, Y)", and album Al
				// alone gives "T (Al)".
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// A remote item has its URI appended after a space, giving "T (A, Y) uri".
				if (item.isRemote()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				// Without a title the URI alone is used, whether or not the item is remote.
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Sets an item as a ringtone, notification or alarm sound.
	 * @param index The index of the item in the playlist.
	 * @param ringtoneType The ringtone type.
	 */
	private void setAsRingtone(final int index, final int ringtoneType) {
		// Checks run in order: external storage mounted, playlist present, index valid, then item
		// kind; the first failed check shows a toast and no service is started.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					// Live streams are refused for every type; only the phone ringtone type also
					// needs a phone radio, as reported by hasPhoneFeature.
					if (item.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneFeature() && ringtoneType == RINGTONE_TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist folder and the type;
						// SetRingtoneReceiver is registered for its RINGTONE_SET and ERROR
						// broadcasts.
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the playlist.
	 * @param maxAge
	 *            The maximum age of the cached file.
	 */
	private void loadPlaylist(final long maxAge) {
		// Asks the manager service to load Radio116814_playlist.json, passing maxAge in
		// milliseconds as the largest accepted age of that saved file; PlaylistManagerReceiver
		// handles the LOADED and NOT_LOADED broadcasts.
		final Intent intent = new Intent("com.brivitro.classic.Radio116814.PlaylistManager.action.LOAD", null, this, Radio116814_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116814_playlist.json");
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Shows the playlist in the list and restores the list position.
	 * @param view The list view.
	 */
	private void refreshList(final ListView view) {
		if (view != null) {
			// The adapter is created on the first call and kept afterwards, so later calls only
			// swap its playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116814));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop are written by savePlaybackState, so the list reopens at the
			// row and pixel offset last seen.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Only the first load after a fresh create may auto-play: track 0 starts when the
			// service is stopped, or when it is active on a different playlist. The flag clears
			// only when both playlist and service exist, so a refresh before the service connects
			// keeps the chance to auto-play later.
			if (initialLoadPending && playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isActive() && !samePlaylist) {
					playItem(0);
				}
				initialLoadPending = false;
			}
		}
	}

	private void showTrackInfo(AudioItem item, StreamInfo info) {
		// The pending load and item are cleared before posting, so the finished load no longer
		// counts as in progress; TrackInfoRunnable then runs on the UI thread.
		loadTask = null;
		trackInfoItem = null;

		if (uiHandler != null) {
			uiHandler.post(new TrackInfoRunnable(this, item, info));
		}
	}

	static void refreshListOf(Radio116814 radio, ListView view) {
		radio.refreshList(view);
	}

	/** Fills the track info fields from an item and its stream info. */
	static void applyTrackInfo(Radio116814 radio, AudioItem item, StreamInfo info) {
		// StreamInfo.empty() is compared by reference, so only that shared instance counts as no
		// info; null is treated the same way.
		if (info != null && info != StreamInfo.empty()) {
			final String separator = System.getProperty("line.separator");
			// A song title goes below the item title after a blank line: "Station", two line
			// separators, then "Song".
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Five lines: online when the status is non-zero and offline for 0, then current with
			// unique listeners, peak listeners, maximum listeners and bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline)).append(separator)
					.append(radio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(separator)
					.append(radio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners()))).append(separator)
					.append(radio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners()))).append(separator)
					.append(radio.getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate()))).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those rows for track
		// info built here.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Sets the playlist mode (normal or shuffle).
	 * @param playlistMode
	 *            The playlist mode (normal or shuffle).
	 * @param newToastMessage
	 *            A toast message to display
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode, final String newToastMessage) {
		// The mode goes to both the activity's playlist and the service's playlist object, then is
		// stored under PLAYLIST_MODE, which getPlaylistMode reads first.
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

		final SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (newToastMessage != null && newToastMessage.length() > 0) {
			showToast(newToastMessage);
		}
	}

	/**
	 * Sets the repeat mode (repeat current song, repeat all songs, don't repeat).
	 * @param repeatMode
	 *            The repeat mode to set.
	 * @param newToastMessage
	 *            A toast message to display
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String newToastMessage) {
		// The service is set directly rather than through its playlist; REPEAT_MODE is saved for
		// the repeat toggle in onClick to read back.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist !=  null) {
			playlist.setRepeatMode(repeatMode);
		}

		final SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (newToastMessage != null && newToastMessage.length() > 0) {
			showToast(newToastMessage);
		}
	}

	/**
	 * Pause shows only when controls are requested and the service holds this playlist; otherwise
	 * play shows. Both buttons are looked up on first use and kept.
	 */
	private void updatePlayPauseButtons(final boolean showingControls) {
		final boolean playlistPlaying = showingControls && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playlistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playlistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean usesSeekBar() {
		return false;
	}

	/** Whether or not the given URI has been cached. */
	static boolean isCached(Radio116814 radio, String uri) {
		// True only with a bound cache service, a non-empty URI, and an existing file at the path
		// the cache service gives for that URI.
		return radio.cacheService != null && uri != null && uri.length() > 0 && new File(radio.cacheService.getPath(uri)).exists();
	}

	private boolean isNewErrorHtml(String newLoadedHtml) {
		// False for null and for the same string as lastErrorHtml.
		return (newLoadedHtml != null) && !newLoadedHtml.equals(lastErrorHtml);
	}

	/**
	 * Starts playing the selected track.
	 * @param selectedIndex
	 *            The index of the selected track.
	 */
	private void playItem(final int selectedIndex) {
		// The index is stored on the playlist even without a bound service, so a later Play click
		// starts from it.
		if (playlist != null) {
			playlist.setCurrentIndex(selectedIndex);
		}

		// The list adapter is read without a null check, so refreshList must already have set it.
		if (((AudioItem)getListAdapter().getItem(selectedIndex)) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			// The track is chosen through the TRACK_INDEX extra of an intent for the service's own
			// play action, with autoplay turned off on the service beforehand.
			final Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", selectedIndex);
			startService(startIntent);

			// updateNowPlaying sets the title only while this view is null, so clearing it makes
			// the title be read from the service again.
			trackTitleView = null;

			// Before the connection exists the same intent is used to bind; once connected, the
			// display is updated at once.
			if (!serviceConnected) {
				bindingRequested = true;
				bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	static void postTrackInfo(Radio116814 radio, AudioItem item, StreamInfo info) {
		radio.showTrackInfo(item, info);
	}

	/**
	 * Moves the current position of the service's playlist over to the new
	 * playlist and hands the new playlist to the service.
	 */
	static void mergePlaylist(Radio116814 radio, Playlist newPlaylist) {
		// With no service or no new playlist nothing happens.
		if (radio.audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				// When isIdentical reports that the service holds the activity's current playlist,
				// the position is not carried over; only the playback state is copied.
				if (!servicePlaylist.isIdentical(radio.playlist)) {
					// A service playlist that does not match the new one is left alone: the method
					// returns without handing the new playlist to the service.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// If the service's index is -1 or points at another item than the one it
					// plays, the new playlist is searched first by item, then by URI; for example
					// a current item found at position 3 of the new list gives index 3.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						final AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the service state lets the list show the right playing or paused state
				// for the new playlist.
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			// Also reached when the service had no playlist, so every bound service gets the new
			// playlist except after the mismatch return above.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

	static void setPlayPauseVisibility(Radio116814 radio, boolean showingControls) {
		radio.updatePlayPauseButtons(showingControls);
	}

	/**
	 * Shows a Toast.
	 * @param message The message to display.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			// null and empty messages are ignored; each later message reuses the single toast by
			// changing its text.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean checkErrorHtml(Radio116814 radio, String html) {
		return radio.isNewErrorHtml(html);
	}

	private String ringtoneTypeName(final int ringtoneType) {
		String typeName;

		// Any type other than the three RINGTONE_TYPE constants throws IllegalArgumentException,
		// so setAsRingtone must be called with one of them.
		switch (ringtoneType) {
		case RINGTONE_TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RINGTONE_TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RINGTONE_TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeName;
	}

	private void setTimeText(final String timeString) {
		// The view is looked up on first use and kept, because the controls come from the inflated
		// stub.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScrollY(Radio116814 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Sets the track title.
	 * @param newTitle The new title.
	 */
	final void setTrackTitle(final String newTitle) {
		// statusText is stored even when the view is missing, so the text is kept for
		// onSaveInstanceState and for the receivers' no_track checks.
		statusText = newTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}

	static boolean usesAudioCache() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Radio116814 radio) {
		radio.trackInfoItem = null;
		return null;
	}

	static RepeatMode getRepeatMode() {
		// Always OFF, whatever REPEAT_MODE holds, so playlists loaded or expanded through the
		// receiver start with repeat off.
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearLoadTask(Radio116814 radio) {
		radio.loadTask = null;
		return null;
	}

	/** Asks the playlist manager to expand the playlist. */
	final void expandPlaylist() {
		// Targets the manager through the application context and passes the four track resource
		// arrays with SAVE_AFTER_EXPANDING set; the action bar progress is shown until
		// PLAYLIST_EXPANDED or an ERROR_EXPANDING error hides it.
		final Intent intent = new Intent("com.brivitro.classic.Radio116814.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio116814_PlaylistManager.class);
		// The playlist built here has only name, source, modes and owner; it is stored in the
		// manager's shared slot before the service is started.
		final Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio116814/radio_playlist_495705_504518_116814")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio116814_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116814_track_files);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116814_track_titles);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116814_track_descriptions);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116814_track_types);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
					"Radio116814_playlist.json");
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			// When the builder returns null the user is told and the list is redrawn with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		// valueOf throws when the saved name is not a PlaylistMode constant.
		final String savedMode = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		if (savedMode != null) {
			playlistMode = PlaylistMode.valueOf(savedMode);
		}
		// Fallback order when nothing is saved: the activity's playlist, then the service, then
		// SEQUENTIAL.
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

	/** Saves the list position and the playlist state. */
	private void savePlaybackState() {
		// The first visible child's top offset lets refreshList restore the scroll to the pixel;
		// it is 0 when the list has no children.
		final int firstVisiblePosition = getListView().getFirstVisiblePosition();
		final View firstChild = getListView().getChildAt(0);
		final int top = firstChild == null ? 0 : firstChild.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				// Playback state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isServicePlayingPlaylist() {
		// True whenever the service's playlist matches this one, whatever the playback state; the
		// receivers use it to filter broadcasts.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	static void stopBlinking(Radio116814 radio) {
		// The timer blinks the time while paused, so this stops it and shows the time again, once
		// the time view has been found; otherwise nothing happens.
		if (radio.progressTimer != null && radio.currentTimeView != null) {
			radio.progressTimer.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhoneFeature() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager the device counts as a phone; otherwise PHONE_TYPE_NONE means
		// it has no phone radio.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		// While the service is active the text names its current title, unless that is empty or
		// no_track, plus the URI of a remote item. Otherwise the playlist's current item is
		// described when an index is set.
		String text = "";
		if (audioService != null && audioService.isActive()) {
			final String nowPlaying = audioService.getTrackTitle();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		// An empty text falls back to a listening_to text with the station name for the current
		// action bar theme.
		final String shareText = text.length() == 0 ? getString(R.string.listening_to, ShareHelper.getStationName(this, actionBarTheme)) : text;
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	static void showTime(Radio116814 radio, String timeString) {
		radio.setTimeText(timeString);
	}

	/**
	 * Shows the progress item action item.
	 */
	private void showProgress() {
		// Before the menu exists the request is remembered in progressPending, and
		// onCreateOptionsMenu applies it.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	static void resetProgress(Radio116814 radio) {
		// The seek bar is looked up lazily; the time text is reset whether or not it was found.
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Hides the progress item action item.
	 */
	final void hideProgress() {
		// progressPending is cleared too, so a later menu creation does not restart the indicator.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Updates and displays the "Now Playing" text.
	 */
	final void updateNowPlaying() {
		// Does nothing unless the service holds this playlist.
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.isActive()) {
				// The title is taken from the service only when the view is unset, which is why
				// playItem and onStop clear trackTitleView.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				final int position = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				// While playing, progressUpdater is posted on the time view to run 1000 ms later
				// (UPDATE_PROGRESS_MILLISECS); nothing is posted when the view has not been found.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, UPDATE_PROGRESS_MILLISECS);
				}
			} else {
				setTimeText("0:00");
			}
			// Buttons show pause only while the service is playing.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/** Saves the playlist. */
	final void savePlaylist() {
		final Intent intent = new Intent("com.brivitro.classic.Radio116814.PlaylistManager.action.SAVE", null, this, Radio116814_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116814_playlist.json");
		// The playlist travels through the manager's shared current-playlist slot, which must be
		// set before the service is started.
		Radio116814_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** Paused: the timer starts blinking the time. */
	static void startBlinking(Radio116814 radio) {
		if (radio.progressTimer != null) {
			radio.progressTimer.start();
		}
	}

	static void playFirstItem(Radio116814 radio) {
		radio.playItem(0);
	}

	static boolean clearInitialLoadPending(Radio116814 radio) {
		radio.initialLoadPending = false;
		return false;
	}

	static TrackInfoLoader clearPendingItemLoad(Radio116814 radio) {
		radio.pendingItemLoad = null;
		return null;
	}

	@Override
	protected void onActivityResult(final int requestSource, final int responseCode, final Intent intent) {
		super.onActivityResult(requestSource, responseCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/** Handles clicks on the controls. */
	@Override
	public void onClick(final View parentView) {
		if (parentView != null) {
			final int id = parentView.getId();
			// Play hands the playlist to the service and requests its current index, or 0 without
			// a playlist, with player type 3.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					final Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go through the service only while it holds this playlist;
				// otherwise only the local index moves and the list is redrawn, without starting
				// playback.
				if (isServicePlayingPlaylist()) {
					final Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(startIntent);
				} else {
					if (playlist != null) {
						playlist.previous();

						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					final Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(startIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle the shuffle mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the toggle
					// has two states.
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Toggle the repeat mode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));

				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
				// saved preference or OFF; valueOf throws on an unknown saved name.
				switch (repeatMode) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {

		boolean result;

		// The item ID is the adapter position stored by onCreateContextMenu; -1 goes straight to
		// the superclass.
		final int index = menuItem.getItemId();
		if (index != -1) {
			// For example position 2 with listOffset 0 addresses playlist index 2.
			final int item = this.listOffset + index;
			switch (menuItem.getGroupId()) {
			// Each ringtone group acts only while its flag is on; all three flags start false.
			case GROUP_SET_AS_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(item, RINGTONE_TYPE_RINGTONE);
				}
				break;
			case GROUP_SET_AS_NOTIFICATION:
				if (notificationSoundEnabled) {
					setAsRingtone(item, RINGTONE_TYPE_NOTIFICATION);
				}
				break;
			case GROUP_SET_AS_ALARM:
				if (alarmSoundEnabled) {
					setAsRingtone(item, RINGTONE_TYPE_ALARM);
				}
				break;
			// The share text comes from describeItem and falls back to the station name when
			// empty.
			case GROUP_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(item);
						if (audioItem != null) {
							String text = describeItem(audioItem);
							if (text.length() == 0) {
								text =
										getString(R.string.listening_to, ShareHelper.getStationName(this, actionBarTheme));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// The item is stored and the progress dialog opened; onPrepareDialog starts the load
			// for the stored item.
			case GROUP_TRACK_INFO:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(item);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(DIALOG_LOADING_LIGHTWEIGHT);
					}
				}
				break;
			// Only downloadable, non-live items are cached: through the bound cache service when
			// present, otherwise by a DOWNLOAD intent with AUTOPLAY true.
			case GROUP_CACHE_ITEM_AND_PLAY:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(item);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			// Same as above with autoplay off.
			case GROUP_CACHE_ITEM:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(item);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case GROUP_CANCEL_ITEM:
				if (playlist != null && cacheService != null) {
					final AudioItem audioItem = playlist.getItem(item);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Jump and resume both restart playback at the item through playItem.
			case GROUP_JUMP_TO_THIS_TRACK:
				playItem(item);
				break;
			case GROUP_RESUME_THIS_TRACK:
				playItem(item);
				break;
			// Pause and stop act only on the current track of the playlist the service holds.
			case GROUP_PAUSE_THIS_TRACK:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(item)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case GROUP_STOP_THIS_TRACK:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(item)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// For the current track the service is rewound before the item's saved cache position
			// is reset to 0; the list redraws only when something changed.
			case GROUP_CLEAR_CACHE:
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(item)) {
						// Stop the current playback and clear the cache.
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemUri(item), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setItemPosition(playlist.getItemUri(item), 0);
						changed = true;
					} else {
						changed = false;
					}

					if (changed) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion goes through the bound cache service when present, otherwise by a DELETE
			// intent.
			case GROUP_DELETE_THIS_TRACK:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(item);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							final Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unhandled groups return the superclass result directly, skipping result = true.
				return super.onContextItemSelected(menuItem);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	/**
	 * Handles activity creation.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// setInflatedId(View.NO_ID) leaves the inflated controls with the ID from their own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView text = (TextView) inflated.findViewById(R.id.track_title);
				if (text != null) {
					try {
						text.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Ignore any invalid colors; just use the existing set color.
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

		// The theme is read only once per instance; it also picks the station name in share texts.
		if (actionBarTheme == -1) {
			actionBarTheme = ShareHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, styleHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, actionBarTheme);
		}

		final ListView listView = getListView();
		// Registering the list is what makes long presses reach onCreateContextMenu.
		this.registerForContextMenu(listView);

		final View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(FROSTING_COLOR);
		}

		boolean showTrackInfoProgress;
		// A restore brings back the track-info fields, the title and the menu flags from the
		// bundle.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as in progress when an item was still loading or the info dialog
			// was open.
			showTrackInfoProgress = trackInfoItem != null ? true : showingTrackInfo;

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
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showTrackInfoProgress = false;
		}

		// Only a fresh creation, not a restore, may auto-play in refreshList.
		initialLoadPending = savedInstanceState == null;

		// Nothing new is requested while the manager is busy; otherwise an expandable playlist is
		// loaded from its file and a fixed one is built from resources and shown at once.
		if (!Radio116814_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116814_track_types, R.array.Radio116814_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;

				// One day: 24*60*60*1000 = 86,400,000 ms; 0 is passed instead while track info is
				// in progress.
				final long maxAge = 24*60*60*1000;
				loadPlaylist(!showingTrackInfo && !showTrackInfoProgress ? maxAge : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio116814/radio_playlist_495705_504518_116814")
						.setResources(this, R.array.Radio116814_track_files, R.array.Radio116814_track_titles, R.array.Radio116814_track_descriptions, R.array.Radio116814_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// While the manager is busy only the flags are set, and progress shows during an
			// expansion.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116814_track_types, R.array.Radio116814_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Radio116814_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.init(this);

		// Reads the rotation once at creation into displayRotation.
		final Display myDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (myDisplay != null) {
			displayRotation = myDisplay.getRotation();
		}
	}

	/**
	 * Handles creation of context menus.
	 * @param menu
	 *            The context menu.
	 * @param view
	 *            The view that was clicked.
	 * @param menuInfo
	 *            The info for the menu.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The menu info is cast without a check, so this expects the list registered in onCreate.
		final AdapterView.AdapterContextMenuInfo adapter = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Uses the same position-plus-listOffset rule as onContextItemSelected.
		final int item = adapter.position + this.listOffset;

		if (playlist != null && playlist.isValidIndex(item)) {
			final AudioItem audioItem = playlist.getItem(item);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				// Every item gets the adapter position as its ID, which onContextItemSelected
				// turns back into a playlist index.
				menu.add(GROUP_TRACK_INFO, adapter.position, 0, R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Only offer the ringtone on telephones.
			if (ringtoneEnabled && hasPhoneFeature()) {
				menu.add(GROUP_SET_AS_RINGTONE, adapter.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(GROUP_SET_AS_NOTIFICATION, adapter.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(GROUP_SET_AS_ALARM, adapter.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(GROUP_SHARE, adapter.position, 0,
						R.string.audio_context_menu_share);
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		// ID 0 is built by DialogFactory.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_LOADING: {
			// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new LoadDialogClickListener(this))
					.setOnCancelListener(new LoadDialogCancelListener(this))
					.create();
		}
		break;
		case DIALOG_LOADING_LIGHTWEIGHT: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the lightweight dialog is handled by LoadCancelListener.
			progressDialog.setOnCancelListener(new LoadCancelListener(this));
		}
		break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Handles creation of option menus.
	 * @param menu
	 *            The options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share intent is built once here, so it reflects the track playing when the menu was
		// created.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider mShareActionProvider = (ShareActionProvider)shareItem.getActionProvider();

				if (mShareActionProvider != null) {
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					mShareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated into the same menu after the share item has been set up or
		// removed.
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshItem is kept only when the Refresh action is needed, and a progress request made
		// before the menu existed is applied now.
		if (needsRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/** Called when the activity is finally finished. */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// A running track-info task is cancelled so it cannot post results to this destroyed
		// activity.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final int item = position + listOffset;
		// Negative indices are skipped; the superclass still receives every click.
		if (item >= 0) {
			playItem(item);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles menu item selections.
	 * @param item
	 *            The selected menu item.
	 * @return True if handled.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first so refreshList can restore it after expansion.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle items leave handled false, so ShareHelper and the superclass still see them.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			// Always answers with the no_current_track toast, whatever is playing.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		// Unhandled items go to ShareHelper first, then to the superclass.
		return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/** Handles orientation changes, short interruptions, etc. */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// List position and playback state are saved on every pause, so refreshList can restore
		// them.
		savePlaybackState();

		// onRetainNonConfigurationInstance sets this flag; each pause resets it.
		configChanging = false;
	}

	/**
	 * Handles dialog preparations.
	 * @param id
	 *            The ID of the dialog type.
	 * @param dialog
	 *            The dialog to prepare.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_LOADING: {
			// The info dialog is filled only while showingTrackInfo. Artist, album, year, stream
			// and description rows each show heading, divider and text when the value is
			// non-empty, and hide all three otherwise.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView nameTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (nameTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							nameTextView.setText(trackInfoTitle);
						} else {
							nameTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView description = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoArtist);
							description.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					description = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoAlbum);
							description.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					description = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoYear);
							description.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					description = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoShoutcast);
							description.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);

							// The scroll is posted so it runs after the current pass, once the
							// description text is set.
							final ScrollView scroll =
									(ScrollView) trackInfoView.findViewById(R.id.scrollview);

							if (scroll != null) {
								scroll.post(new ScrollRunnable(this, scroll));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		break;
		case DIALOG_LOADING_LIGHTWEIGHT: {
			// The lightweight dialog starts the load for the item chosen in the context menu.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A live stream is fetched only when its URI differs from lastErrorHtml;
					// otherwise empty stream info is shown straight away.
					if (isNewErrorHtml(item.getUri())) {
						trackInfoItem = item;
						final TrackLoadListener listener = new TrackLoadListener(this, item);
						final HtmlFetchTask task = new HtmlFetchTask(listener);
						loadTask = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					trackInfoItem = item;

					final TrackInfoCallback callback = new TrackInfoCallback(this, item);

					// Assets are opened as file descriptors for MetadataTask; other items load by
					// URI through StreamLoadTask.
					if (item.isAsset()) {
						final MetadataTask task = new MetadataTask(callback);
						loadTask = task;
						try {
							String fileName = item.getUri();

							String folder = playlist != null ? playlist.getFolder() : null;
							// For example folder "radio" and URI "a.mp3" open "radio/a.mp3" from
							// the assets.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}

							AssetFileDescriptor fileDescriptor = getAssets().openFd(fileName);
							task.execute(fileDescriptor);
						} catch (IOException e) {
							// On a failed open the load and item are cleared and the item is shown
							// through TrackDisplayRunnable.
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;

							if (uiHandler != null) {
								uiHandler.post(new TrackDisplayRunnable(this, item));
							}
						}
					} else {
						final StreamLoadTask task = new StreamLoadTask(callback);
						loadTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without an item, TrackInfoErrorRunnable is posted to the UI thread.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
		break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles a restart callback; checks the playlist state and reloads or
	 * expands the playlist.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is checked: an EXPANDED status expands again and a SAVED
		// status reloads the file with a one-day maximum age; other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			final PlaylistStatus status = Radio116814_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long maxAge = 24*60*60*1000;
				loadPlaylist(maxAge);
			}
		}
	}

	/**
	 * Restores the state of this activity after an orientation change (for
	 * example).
	 * @param savedInstanceState
	 *            The previously-saved state of this activity.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, because the list may not be ready yet.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so later resumes keep the user's scroll.
		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets it.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the state of this activity for when it is recreated.
	 * @param state
	 *            The bundle to save the data in.
	 */
	@Override
	public void onSaveInstanceState(final Bundle state) {

		super.onSaveInstanceState(state);
		final ListView list = getListView();
		// Also kept in the field, where onResume applies and clears it.
		listState = list.onSaveInstanceState();
		state.putParcelable("listState", listState);

		// Stored only while an item is loading, so onCreate can reopen the progress state.
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		state.putString("LastBad7Html", lastErrorHtml);

		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read from the live dialog view, and only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			final View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needsRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		state.putString("StatusText", statusText);
	}

	/**
	 * Connects to the playback service and registers the receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ShareHelper.updateActionBar(getSupportActionBar(), this.actionBarTheme);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// bindingRequested stops a second bind before the connection arrives; onStop clears both
		// flags.
		if (!serviceConnected && !bindingRequested) {
			bindingRequested = true;
			final Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			// bindService's result is stored, so a refused bind is retried on the next start.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, giving one
		// registration per start.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116814$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio116814$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivitro.classic.Radio116814.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio116814$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Refreshes the display with whatever service connection is present at this point.
		updateNowPlaying();
	}

	/** Handles stop callbacks (rotating, etc.). */
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on every stop unless the manager is already saving.
		if (playlistExpandable && !Radio116814_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		// A running task is cancelled before the services are unbound.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// The unbind happens when connected or a bind is pending, and both flags are reset so the
		// next onStart binds again.
		if (serviceConnected || bindingRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindingRequested = false;
		}

		// cacheService is also cleared so nothing uses the unbound service.
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheService = null;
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

		// Clearing the view references makes the next updates look them up again and lets
		// updateNowPlaying reset the title.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		Radio116814.stopBlinking(this); // ends the paused-time blink and shows the time
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
