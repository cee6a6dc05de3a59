/*
 * A list screen for a radio playlist that builds or loads the playlist, shows it through a
 * PlaylistAdapter, and drives an AudioService and an AudioCacheService with start intents and
 * direct calls. onStart binds both services and registers three receivers, which write back into
 * package-visible fields such as playlist, seekBar and statusText. onStop undoes all of this and
 * drops cached views, so views are looked up again lazily and most service uses are null-guarded.
 * Loading and expanding run in Radio116817_PlaylistManager, which hands results back through its
 * static current playlist and a broadcast. Shuffle and repeat modes are stored in shared
 * preferences and pushed to both the activity's and the service's playlist.
 */
package com.brivitro.classic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio116817 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sLegacyMode;
	/**
	 * Created once in the static initializer and shared by all instances; onCreate asks it for the
	 * "list" action bar style.
	 */
	private static ThemeHelper themeHelper;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is absent, so it survives
	 * in the instance state and the receivers can compare it with the no-track string.
	 */
	String statusText;
	private TextView trackTitleView;
	/**
	 * Nulled in onStop; only the Stopped broadcast looks it up again, so position updates may
	 * arrive with no seek bar to move.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText; code that only null-checks it skips the view until then.
	 */
	TextView timeCurrentView;

	private ImageView frostingView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Holds bindService's return value, so onStop unbinds the cache connection only when binding
	 * was accepted.
	 */
	boolean cacheServiceBound;
	/**
	 * Set as soon as a bind is requested, before any connection arrives; it stops onStart and
	 * playTrack from binding twice and lets onStop unbind a request that never connected.
	 */
	private boolean serviceBindRequested;
	/**
	 * Starts null and is cleared in onDestroy; uses are guarded by null checks or by
	 * isPlaylistActive, which returns false without it.
	 */
	AudioService audioService;

	/**
	 * While true, onCreate reloads the playlist with a zero max age and onSaveInstanceState
	 * records the info dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info dialog 3 is fetching; saved as GettingTrackInfo so a recreated
	 * activity knows a fetch was under way, and cleared by postTrackInfo.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Marked volatile, so a write on one thread is seen by reads on another; a live-stream URI
	 * equal to it makes dialog 3 skip the HTML fetch and post empty stream info.
	 */
	volatile String lastBad7Html;
	/**
	 * The fetch started by onPrepareDialog for dialog 3; onDestroy cancels it with interruption
	 * and postTrackInfo drops the reference.
	 */
	TrackInfoTask trackInfoLoadTask;
	TrackInfoLoader playlistLoadTask;
	private View trackInfoView;
	AudioCacheService audioCacheService;
	boolean serviceBound;
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private Radio116817CacheSyncTask trackInfoSaveTask;
	private PlayerType playerType;

	private Radio116817$AudioServiceReceiver audioServiceReceiver;
	private Radio116817$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True when the playlist manager must load, expand and save the playlist; when false, onCreate
	 * builds the playlist straight from the resource arrays.
	 */
	private boolean playlistExpandable;
	private ServiceConnection audioConnection;
	private Radio116817$SetRingtoneReceiver ringtoneReceiver;
	private ServiceConnection cacheConnection;

	private Toast toast;

	Playlist playlist;
	int themeStyle;
	/**
	 * Added to a list position to get a playlist index in onListItemClick and the context-menu
	 * code; nothing here assigns it, so it stays 0.
	 */
	private int positionOffset;

	/**
	 * List scroll state carried from onSaveInstanceState or onRestoreInstanceState to onResume,
	 * applied there once and then cleared.
	 */
	private Parcelable listState;

	/**
	 * These flags gate both adding and acting on the ringtone, notification, alarm and share
	 * context entries; the constructor turns only sharing on.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationSoundEnabled;
	private boolean alarmSoundEnabled;
	private boolean shareEnabled;
	private boolean shareMenuVisible;
	/**
	 * Records a request to show the progress indicator made before the refresh menu item existed;
	 * onCreateOptionsMenu replays it, and it is kept across recreation.
	 */
	private boolean progressPending;
	boolean blinkVisible;

	/**
	 * Created in the constructor, so it posts to the thread that built the activity; fetch results
	 * reach the UI through it.
	 */
	private final Handler handler;
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation;

	/**
	 * The refresh action; null before the menu is built or when the refresh entry was removed, and
	 * progress requests are deferred while it is null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Keeps the refresh entry in the options menu; on a fresh start it follows playlistExpandable.
	 */
	private boolean needRefreshAction;

	/**
	 * True only for a fresh creation; updateListAdapter uses it once to restart playback at track
	 * 0 when needed, then clears it.
	 */
	boolean needsInitialSync;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Started only when playback is paused on this playlist, and stopped in the other states and
	 * in onStop.
	 */
	ProgressTimer progressTimer;
	/**
	 * Posted on the time view one second ahead whenever refreshPlaybackUi finds the service
	 * playing.
	 */
	Runnable timeUpdater;

	/**
	 * Builds the "listening to" text for an item. With a title, it appends the non-empty album,
	 * artist and year in brackets, then the name when isRemote() is true. Example: title "Song",
	 * album "A", year "1999", name "x.mp3" gives "Song (A, 1999) x.mp3". Without a title, only the
	 * name is used, with no brackets. A null item or an item with no title and no name gives an
	 * empty string.
	 */
	private String describeItem(AudioItem item) {
		String itemText = "";
		if(item != null) {
			itemText = item.getTitle();
			if(itemText == null || itemText.length() <= 0) {
				String name = item.getUri();
				if(name != null && name.length() > 0) {
					itemText = item.getUri();
				} else {
					itemText = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasAlbum || hasArtist || hasYear) {
					StringBuilder replySuggestion = new StringBuilder(itemText + " (");
					if(hasAlbum) {
						replySuggestion.append(album);
						if(hasArtist) {
							replySuggestion.append(", " + artist);
						}

						if(hasYear) {
							replySuggestion.append(", " + year);
						}
					} else if(hasArtist) {
						replySuggestion.append(artist);
						if(hasYear) {
							replySuggestion.append(", " + year);
						}
					} else if(hasYear) {
						replySuggestion.append(year);
					}

					replySuggestion.append(")");
					itemText = replySuggestion.toString();
				}

				if(item.isRemote()) {
					if(itemText.length() > 0) {
						itemText = itemText + " ";
					}

					itemText = itemText + item.getUri();
				}
			}
		}

		// The listening_to format wraps any non-empty text; empty text stays empty so callers can
		// fall back to the station name.
		return itemText.length() > 0 ? this.getString(R.string.listening_to, new Object[]{itemText}) : "";
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for a ringtone, that the device has a phone radio; the first
	 * failed check shows a long toast and starts nothing. On success SetRingtoneService gets the
	 * item, the playlist folder and the type. The storage and live-stream toasts call
	 * getTypeLabel, which throws for a type other than 1, 2 or 4.
	 */
	private void setAsRingtone(int itemIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if("mounted".equals(state)) {
			if(playlist != null) {
				AudioItem item = playlist.isValidIndex(itemIndex)? playlist.getItem(itemIndex):null;
				if(item != null) {
					if(!item.getType().isLiveStream()) {
						// Only type 1 needs a phone radio; notification and alarm sounds are
						// allowed without one.
						if(this.hasCellularRadio() || ringtoneType != 1) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
							intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							this.startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
	 * milliseconds; callers pass 0 or 86400000, which is 24 hours. PlaylistManagerReceiver handles
	 * the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.brivitro.classic.Radio116817.PlaylistManager.action.LOAD", null, this, Radio116817_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116817_playlist.json");
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist,
	 * then restores the scroll position saved by saveListPosition. The listView argument is only
	 * tested for null; the activity's own list view is the one scrolled.
	 */
	void updateListAdapter(ListView listView) {
		if(listView != null) {
			if(this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio116817));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
				if(listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = this.getPreferences(0);
			if(prefs != null) {
				int lastViewedIndex = prefs.getInt("listIndex", 0);
				int lastViewedTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(lastViewedIndex, lastViewedTop);
			}

			// One-time sync on a fresh start. && binds tighter than ||, so playback restarts at
			// track 0 when the service is preparing, or when it is paused on a different playlist.
			if(needsInitialSync && playlist != null && audioService != null) {
				boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
				if(audioService.isPreparing() || audioService.isPaused() && !playlistsMatch) {
					this.playTrack(0);
				}

				needsInitialSync = false;
			}
		}
	}

	/**
	 * Clears the task and pending item before posting, so a state save after the result arrives no
	 * longer records a fetch in progress; Radio116817TrackReadyRunnable then runs on the handler's
	 * thread.
	 */
	void postTrackInfo(AudioItem item, StreamInfo trackInfo) {
		trackInfoLoadTask = null;
		pendingTrackItem = null;
		if(handler != null) {
			handler.post(new Radio116817TrackReadyRunnable(this, item, trackInfo));
		}

	}

	/**
	 * Fills the track-info fields for a stream. StreamInfo.empty() is compared by reference, so
	 * only that shared instance or null counts as having no data.
	 */
	static void applyStreamInfo(Radio116817 radio, AudioItem item, StreamInfo info) {
		if(info != null && info != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if(info.getSongTitle().length() > 0) {
				// Example: item title "Radio" and song title "Tune" give "Radio", two line
				// separators, then "Tune".
				radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// Five lines: online or offline from a non-zero status, then current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline)).append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
					info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
					info.getPeakListeners())).append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
					info.getMaxListeners())).append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
					info.getBitrate())).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		// Artist, album and year are always blanked, so dialog 2 hides those rows for streams.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * The activity's playlist and the service's playlist may be different objects, so both get the
	 * mode. The mode is stored as "PLAYLIST_MODE" in the
	 * "com.brivitro.classic.AudioActivity" preferences. Menu callers pass null text to
	 * stay silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist audioPlaylist = audioService != null? audioService.getPlaylist():null;
		if(audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = this.getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
		if(prefs != null) {
			SharedPreferences.Editor settings = prefs.edit();
			if(settings != null) {
				settings.putString("PLAYLIST_MODE", mode.name());
				settings.commit();
			}
		}

		if(toastText != null && toastText.length() > 0) {
			this.showToast(toastText);
		}

	}

	/**
	 * Unlike setPlaylistMode, the service gets the repeat mode directly instead of through its
	 * playlist. The REPEAT_MODE value stored here is what the repeat indicator reads to pick the
	 * next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = this.getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
		if(prefs != null) {
			SharedPreferences.Editor settings = prefs.edit();
			if(settings != null) {
				settings.putString("REPEAT_MODE", mode.name());
				settings.commit();
			}
		}

		if(toastText != null && toastText.length() > 0) {
			this.showToast(toastText);
		}

	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when
	 * playback is running on this activity's own playlist. Playback of another playlist leaves
	 * play showing here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && this.isPlaylistActive();
		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			if(isPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			if(isPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and a file exists at the
	 * path the service gives for it.
	 */
	static boolean isCached(Radio116817 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null URI returns false, so dialog 3 treats it like a match and posts empty stream info.
	 */
	private boolean isDifferentFromBad7(String url) {
		return url != null && !url.equals(this.lastBad7Html);
	}

	/**
	 * Makes trackIndex current, pushes the playlist to the service with autoplay off and sends the
	 * play action with TRACK_INDEX. The item is read from the list adapter, and nothing is sent
	 * for a null item or while audioService is null.
	 */
	private void playTrack(int trackIndex) {
		if(playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if(item != null && audioService != null) {
			audioService.setPlaylist(this.playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			// Clearing the cached title view makes refreshPlaybackUi set the title from the
			// service again.
			trackTitleView = null;
			if(!serviceBound) {
				serviceBindRequested = true;
				// Binds with the same intent; flag 1 is BIND_AUTO_CREATE, and serviceBindRequested
				// keeps onStart from binding again before the connection arrives.
				this.bindService(intent, audioConnection, 1);
			} else {
				refreshPlaybackUi();
			}
		}

	}

	// Hands the loaded playlist to the audio service, keeping its current track where possible.
	static void syncServicePlaylist(Radio116817 radio, Playlist playlist) {
		if(radio.audioService != null && playlist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if(servicePlaylist != null) {
				Playlist.prepare();
				// When the service holds a different playlist object that doesn't match the new
				// one, the method returns and the service keeps its own. For a match the current
				// index carries over. Example: service index -1, current item not found by indexOf
				// but its URI at position 2 gives index 2; an invalid result leaves the new
				// playlist's index as it was.
				if(!servicePlaylist.isIdentical(radio.playlist)) {
					if(!servicePlaylist.matches(playlist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();
					if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if(currentItem != null) {
							index = playlist.indexOf(currentItem);
							if(index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					if(playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				// Runs whenever the service had a playlist, including when it is the activity's
				// own object.
				playlist.setPlaybackState(radio.audioService.getState());
			}

			// A service with no playlist gets the new one without any index matching.
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	/**
	 * Reuses one short toast made on first use, changing only its text; null or empty messages
	 * show nothing.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}

	}

	/**
	 * Codes 1, 2 and 4 equal RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM;
	 * any other value throws IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		switch(ringtoneType) {
		case 1:
			return this.getString(R.string.ringtone);
		case 2:
			return this.getString(R.string.notification_sound);
		case 4:
			return this.getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if(this.timeCurrentView != null) {
			this.timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is stored before the view lookup, so the text is kept even when the title view
	 * isn't inflated yet.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}

		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}

	}

	/**
	 * Installs a playlist carrying only name, source, modes and owner as the manager's current one
	 * and asks the manager to fill it from the four resource arrays, then save it to the JSON
	 * file. The refresh indicator spins until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status. Repeat is set to OFF and the present playlist mode is kept.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.brivitro.classic.Radio116817.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio116817_PlaylistManager.class);
		Playlist currentPlaylist = (new PlaylistBuilder(this)).setName("Radio116817/radio_playlist_495705_504518_116817").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if(currentPlaylist != null) {
			Radio116817_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116817_track_files);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116817_track_titles);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116817_track_descriptions);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116817_track_types);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116817_playlist.json");
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showProgressIndicator();
		} else {
			// If no playlist could be built, the list is redrawn from the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(this.getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the service, then the stored PLAYLIST_MODE preference,
	 * defaulting to SEQUENTIAL; a stored name that isn't a PlaylistMode constant makes valueOf
	 * throw.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				String storedMode = this.getSharedPreferences("com.brivitro.classic.AudioActivity", 0).getString("PLAYLIST_MODE", null);
				mode = storedMode != null ? PlaylistMode.valueOf(storedMode) : PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the first visible row and its pixel offset, which updateListAdapter feeds to
	 * setSelectionFromTop. Example: row 4 scrolled 30 pixels above the top stores listIndex 4 and
	 * listTop -30. These go to the activity's own preferences, not the AudioActivity file used for
	 * the modes.
	 */
	private void saveListPosition() {
		int listIndex = this.getListView().getFirstVisiblePosition();
		View listEntry = this.getListView().getChildAt(0);
		int listTop = listEntry == null?0:listEntry.getTop();
		SharedPreferences prefs = this.getPreferences(0);
		if(prefs != null) {
			SharedPreferences.Editor settings = prefs.edit();
			if(settings != null) {
				settings.putInt("listIndex", listIndex);
				settings.putInt("listTop", listTop);
				if(playlist != null) {
					settings.putString("playerState", playlist.getPlaybackState().name());
					settings.putInt("currentTrack", playlist.getCurrentIndex());
				}

				settings.commit();
			}
		}

	}

	/**
	 * Compares with Playlist.matches rather than ==, and is false when either side is absent.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null? playlist.matches(audioService.getPlaylist()):false;
	}

	/**
	 * A phone type of 0 is TelephonyManager.PHONE_TYPE_NONE; a null telephony service is treated
	 * as having a radio.
	 */
	private boolean hasCellularRadio() {
		TelephonyManager telephony = (TelephonyManager)this.getSystemService("phone");
		return telephony == null || telephony.getPhoneType() != 0;
	}

	/**
	 * While the service is active the text is its title plus, for a remote item, the item's URI;
	 * otherwise it is the playlist's current item through describeItem; when both give nothing it
	 * names the station. Example: title "Song" on a remote item gives the listening_to text for
	 * "Song", a space, then the URI.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if(audioService != null && audioService.isActive()) {
			shareText = audioService.getTrackTitle();
			// The no-track placeholder is never shared as a title.
			if(shareText != null && shareText.length() > 0 && !shareText.equals(this.getString(R.string.no_track))) {
				shareText = this.getString(R.string.listening_to, new Object[]{shareText});
			} else {
				shareText = "";
			}

			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.isRemote()) {
				if(shareText.length() > 0) {
					shareText = shareText + " ";
				}

				shareText = shareText + item.getUri();
			}
		} else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			shareText = this.describeItem(playlist.getCurrentItem());
		}

		if(shareText.length() == 0) {
			shareText = this.getString(R.string.listening_to, new Object[]{ShareHelper.getStationName(this, this.themeStyle)});
		}

		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("text/plain");
		shareIntent.putExtra("android.intent.extra.TEXT", shareText);
		return shareIntent;
	}

	/**
	 * Without the menu item the request is only recorded; onCreateOptionsMenu shows it once the
	 * refresh item exists.
	 */
	private void showProgressIndicator() {
		if(this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}

	}

	final void hideProgressIndicator() {
		if(this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}

		this.progressPending = false;
	}

	/**
	 * Does nothing unless the service is on this activity's playlist. The title is only set when
	 * the cached title view is null, which playTrack and onStop arrange.
	 */
	final void refreshPlaybackUi() {
		if(audioService != null) {
			boolean active = this.isPlaylistActive();
			if(active) {
				if(audioService.isActive()) {
					if(trackTitleView == null) {
						this.setTrackTitle(audioService.getTrackTitle());
					}

					int position = audioService.getPosition();
					// -1 means the service reports no position, shown as 0:00.
					if(position != -1) {
						this.setTimeText(TimeFormatter.format(position));
					} else {
						this.setTimeText("0:00");
					}

					if(audioService.isPlaying() && this.timeCurrentView != null) {
						// Schedules timeUpdater one second ahead; each call adds another post.
						this.timeCurrentView.postDelayed(this.timeUpdater, 1000L);
					}
				} else {
					this.setTimeText("0:00");
				}

				boolean isPlaying = this.audioService.isPlaying();
				this.updatePlayPauseButtons(isPlaying);
			}
		}

	}

	/**
	 * This playlist is installed as the manager's current one before the save request goes out;
	 * the PLAYLIST_SAVED broadcast causes no change in the receiver.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.brivitro.classic.Radio116817.PlaylistManager.action.SAVE", null, this, Radio116817_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116817_playlist.json");
		Radio116817_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play always pushes this playlist to the service first, so it starts this playlist even when
	 * the service held another. Prev and next go through the service only when it holds this
	 * playlist; otherwise they move the local cursor and redraw the rows.
	 */
	@Override
	public void onClick(View target) {
		if(target != null) {
			int viewId = target.getId();
			Intent intent;
			BaseAdapter adapter;
			if(viewId == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Resumes at the playlist's current index, or 0 without a playlist; player
					// type 3 is also what onStart binds with.
					intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", playlist != null?playlist.getCurrentIndex():0);
					intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			} else if(viewId == R.id.pause) {
				if(audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			} else if(viewId == R.id.stop) {
				if(audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			} else if(viewId == R.id.prev) {
				if(this.isPlaylistActive()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(intent);
				} else if(this.playlist != null) {
					this.playlist.previous();
					adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(viewId == R.id.next) {
				if(this.isPlaylistActive()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(intent);
				} else if(this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					adapter = (BaseAdapter)this.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(viewId == R.id.indicator_shuffle_box) {
				if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if(viewId == R.id.indicator_repeat_box) {
				// Reads the stored mode, not the service's, and cycles OFF, ONE_TRACK, ALL_TRACKS,
				// then OFF again. Example: stored ONE_TRACK becomes ALL_TRACKS with the
				// repeating-all-songs toast.
				RepeatMode mode = RepeatMode.valueOf(this.getSharedPreferences("com.brivitro.classic.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch(mode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
				}
			}
		}

	}

	/**
	 * Item ids are list positions and group ids name the action, as onCreateContextMenu sets them;
	 * positionOffset turns the id into a playlist index. A known group returns true even when its
	 * feature flag is off, while id -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent;
		int index;
		switch(item.getItemId()) {
		case -1:
			return super.onContextItemSelected(item);
		default:
			index = item.getItemId() + this.positionOffset;
			AudioItem selectedItem;
			AudioItem audioItem;
			switch(item.getGroupId()) {
			case 1:
				if(ringtoneEnabled) {
					this.setAsRingtone(index, 1);
				}
				break;
			case 2:
				if(notificationSoundEnabled) {
					this.setAsRingtone(index, 2);
				}
				break;
			case 3:
				if(alarmSoundEnabled) {
					// Group 3 maps to ringtone type 4, the alarm code.
					this.setAsRingtone(index, 4);
				}
				break;
			case 4:
				if(shareEnabled) {
					intent = null;
					String shareText = "";
					// Shares one row's description, falling back to the station name as
					// createShareIntent does.
					if(playlist != null) {
						selectedItem = playlist.getItem(index);
						if(selectedItem != null) {
							shareText = this.describeItem(selectedItem);
							if(shareText.length() == 0) {
								shareText = this.getString(R.string.listening_to, new Object[]{ShareHelper.getStationName(this, this.themeStyle)});
							}

							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if(intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			case 6:
				if(playlist != null) {
					audioItem = playlist.getItem(index);
					if(audioItem != null) {
						audioItem.getType().isLiveStream();
						// Remembers the row for dialog 3, whose onPrepareDialog starts the info
						// fetch.
						pendingTrackItem = audioItem;
						this.showDialog(3);
					}
				}
				break;
			case 11:
				if(playlist != null) {
					audioItem = playlist.getItem(index);
					// Groups 11 and 12 differ only in the autoplay flag. Live streams and items
					// that aren't downloadable are skipped; without a connected cache service the
					// request goes out as a DOWNLOAD intent instead.
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							intent = (new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class)).putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri()).putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
							this.startService(intent);
						}
					}
				}
				break;
			case 12:
				if(playlist != null) {
					audioItem = playlist.getItem(index);
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if(audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							intent = (new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class)).putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri()).putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
							this.startService(intent);
						}
					}
				}
				break;
			case 13:
				if(playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(index);
					if(audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				this.playTrack(index);
				break;
			case 15:
				this.playTrack(index);
				break;
			case 16:
				if(audioService != null && playlist != null) {
					// Pause and stop apply only when the row is the current item of the playlist
					// the service holds.
					boolean playingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if(playingCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						this.startService(intent);
					}
				}
				break;
			case 17:
				if(audioService != null && playlist != null) {
					boolean playingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if(playingCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						this.startService(intent);
					}
				}
				break;
			case 18:
				// Resets the stored play position to 0. If the row is the playing track, the
				// service starts it over first.
				if(audioService != null && playlist != null) {
					boolean listChanged = false;
					boolean playingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if(playingCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if(audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
						}

						listChanged = true;
					} else if(audioCacheService != null) {
						audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
						listChanged = true;
					}

					if(listChanged) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if(playlist != null) {
					audioItem = playlist.getItem(index);
					if(audioItem != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							intent = (new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class)).putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		}

		return true;
	}

	/**
	 * Inflates the controls into the stub, wires the buttons, applies the theme, restores saved
	 * state and then either asks the playlist manager for the playlist or builds it directly. When
	 * the manager is already loading or expanding, no new request is made and only the progress
	 * indicator is restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);

		ViewStub playerControlsStub = (ViewStub)this.findViewById(R.id.music_controls);
		if(playerControlsStub != null) {
			playerControlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep their own ids from radio_controls.
			playerControlsStub.setInflatedId(View.NO_ID);
			View playerControls = playerControlsStub.inflate();
			if(playerControls == null) {
				playerControlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)playerControls.findViewById(R.id.track_title);
				if(trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore this - should not happen.
					}
				}
			}
		}

		this.playButton = (ImageButton)this.findViewById(R.id.play);
		if(this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		if(this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		// -1 is the constructor's value for no theme chosen yet.
		if(this.themeStyle == -1) {
			this.themeStyle = ShareHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeStyle);
		}

		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean playlistResources = false;
		if(savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
			this.pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingTrackItem != null) {
				// A fetch under way before recreation forces a fresh reload below.
				playlistResources = true;
			}

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if(this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh creation gets the initial sync in updateListAdapter.
		this.needsInitialSync = savedInstanceState == null;
		if(!Radio116817_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio116817_track_types, R.array.Radio116817_track_files);
			long maxAge;
			if(this.playlistExpandable) {
				this.needRefreshAction = true;
				// Example: recreated with the track-info dialog showing gives max age 0; a fresh
				// start gives 86400000, one day.
				boolean isLoadingPlaylist = (this.showingTrackInfo || playlistResources) && savedInstanceState != null;
				if(isLoadingPlaylist) {
					maxAge = 0L;
				} else {
					maxAge = 86400000L;
				}

				this.loadPlaylist(maxAge);
			} else {
				this.playlist = (new PlaylistBuilder(this)).setName("Radio116817/radio_playlist_495705_504518_116817").setResources(this, R.array.Radio116817_track_files, R.array.Radio116817_track_titles, R.array.Radio116817_track_descriptions, R.array.Radio116817_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				this.updateListAdapter(listView);
			}
		} else {
			if(savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio116817_track_types, R.array.Radio116817_track_files);
				// On recreation these values come from the saved state instead.
				this.needRefreshAction = this.playlistExpandable;
			}

			if(Radio116817_PlaylistManager.isExpanding(this)) {
				this.showProgressIndicator();
			}
		}

		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys set music volume.
		this.setVolumeControlStream(3);
		LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
		if(display != null) {
			this.displayRotation = display.getRotation();
		}

	}

	/**
	 * Adds entries only for a valid row, each with a group id naming the action and an item id
	 * holding the list position, which onContextItemSelected reads back. The track-info entry
	 * needs a non-null item, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + positionOffset;
		if(playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(ringtoneEnabled && hasCellularRadio()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if(notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if(alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if(shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	/**
	 * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog to fill; dialog 3 is
	 * an indeterminate progress dialog whose cancel goes to Radio116817CancelTaskOnCancel. Id 1
	 * and unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progress;
		switch(id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 1:
		default:
			dialog = super.onCreateDialog(id);
			break;
		case 2:
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio116817DismissOnClick(this)).setOnCancelListener(new Radio116817DismissOnCancel(this)).create();
			break;
		case 3:
			progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(this.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio116817CancelTaskOnCancel(this));
		}

		return dialog;
	}

	/**
	 * The share provider gets a fresh share intent each time the menu is built, and only when
	 * shareMenuVisible is set. The refresh entry stays only with needRefreshAction, and a deferred
	 * progress request is shown on it here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if(shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if(actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(this.createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		if(needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressPending) {
				this.showProgressIndicator();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// cancel(true) lets the running fetch be interrupted.
		if(this.trackInfoLoadTask != null) {
			this.trackInfoLoadTask.cancel(true);
			this.trackInfoLoadTask = null;
		}

		this.pendingTrackItem = null;
		this.audioService = null;
		if(this.frostingView != null) {
			this.frostingView.setImageDrawable(null);
			this.frostingView.setBackgroundDrawable(null);
			this.frostingView = null;
		}

	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long rid) {
		// Negative indices are ignored.
		int index = position + this.positionOffset;
		if(index >= 0) {
			this.playTrack(index);
		}

		super.onListItemClick(list, view, position, rid);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		case R.id.stop:
			if(this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(intent);
			}

			handled = true;
			break;
		// The position is saved first so the list can return to it once the expanded playlist
		// reaches the adapter.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			return true;
		case R.id.share:
			this.startActivity(this.createShareIntent());
			handled = true;
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		// The shuffle entries change the mode but leave handled false, so ShareHelper and the
		// superclass still see the item.
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_off:
			if(playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}

		// ShareHelper gets unhandled items before the superclass.
		return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause keeps the restore point current for updateListAdapter.
		this.saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Android calls this before every showing of a managed dialog. For dialog 2 each of the
	 * artist, album, year, stream and description rows shows its heading, divider and text only
	 * when the field is non-empty. For dialog 3 each showing starts a new fetch for
	 * pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		View line;
		if(id == 2) {
			if(this.showingTrackInfo && this.trackInfoView != null) {
				TextView title = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if(title != null) {
					if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						title.setText(this.trackInfoTitle);
					} else {
						title.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				line = this.trackInfoView.findViewById(R.id.artist_line);
				TextView summary = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(summary != null) {
						summary.setText(this.trackInfoArtist);
						summary.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(summary != null) {
						summary.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				summary = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(summary != null) {
						summary.setText(this.trackInfoAlbum);
						summary.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(summary != null) {
						summary.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				summary = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(summary != null) {
						summary.setText(this.trackInfoYear);
						summary.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(summary != null) {
						summary.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				summary = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(summary != null) {
						summary.setText(this.trackInfoShoutcast);
						summary.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(summary != null) {
						summary.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				summary = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if(heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if(line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if(summary != null) {
						summary.setText(this.trackInfoDescription);
						summary.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view rather than run now, so it happens after
							// this method returns.
							scrollView.post(new Radio116817ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if(heading != null) {
						heading.setVisibility(View.GONE);
					}

					if(line != null) {
						line.setVisibility(View.GONE);
					}

					if(summary != null) {
						summary.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == 3) {
			final AudioItem item = this.pendingTrackItem;
			if(item != null) {
				if(item.getType().isLiveStream()) {
					// A live-stream URI equal to lastBad7Html, or a null one, skips the HTML fetch
					// and posts empty stream info at once.
					if(this.isDifferentFromBad7(item.getUri())) {
						this.pendingTrackItem = item;
						Radio116817ItemErrorCallback callback = new Radio116817ItemErrorCallback(this, item);
						HtmlFetchTask fetchTask = new HtmlFetchTask(callback);
						this.trackInfoLoadTask = fetchTask;
						fetchTask.execute(new String[]{item.getUri()});
					} else {
						this.postTrackInfo(item, StreamInfo.empty());
					}
				} else {
					this.pendingTrackItem = item;
					Radio116817ItemInfoCallback infoCallback = new Radio116817ItemInfoCallback(this, item);
					// AssetManager.openFd throws IOException when the asset can't be opened; the
					// failure is posted so the UI side still gets an answer.
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(infoCallback);
						trackInfoLoadTask = metadataTask;
						try {
							String assetName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "tracks" and name "a.mp3" open "tracks/a.mp3". A
							// null or empty folder, or no playlist yet, uses the name alone.
							if (folder != null && !"".equals(folder)) {
								assetName = folder + "/" + assetName;
							}
							metadataTask.execute(new AssetFileDescriptor[]{ this.getAssets().openFd(assetName) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoadTask = null;
							pendingTrackItem = null;
							if(handler != null) {
								handler.post(new Radio116817ItemInfoRunnable(this, item));
							}
						}
					} else {
						// Items that are neither live streams nor assets are read from their URI.
						StreamLoadTask streamLoadTask = new StreamLoadTask(infoCallback);
						this.trackInfoLoadTask = streamLoadTask;
						streamLoadTask.execute(new String[]{item.getUri()});
					}
				}
			} else {
				if(handler != null) {
					// Without a pending item the error runnable is posted instead of a fetch.
					handler.post(new Radio116817TrackErrorRunnable(this));
				}
			}
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only manager-backed playlists are refreshed: an EXPANDED status expands again, SAVED reloads
	 * with a one-day max age, and other statuses leave the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(this.playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116817_PlaylistManager.getStoredStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume rather than here.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back, plus the list state. GettingTrackInfo is only
	 * written while a fetch is pending, and TrackInfoScrollY only while the info view is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or already requested, binds the cache service
	 * unless bound, registers each receiver not yet registered, and redraws from the service.
	 * onStop undoes each step, so every start registers anew.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ShareHelper.updateActionBar(this.getSupportActionBar(), themeStyle);
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		if(!this.serviceBound && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
			Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			// Flag 1 is BIND_AUTO_CREATE, the same constant used for the cache binding.
			this.bindService(intent, audioConnection, 1);
		}

		if(!this.cacheServiceBound) {
			this.cacheServiceBound = this.bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		IntentFilter filter;
		if(this.audioServiceReceiver == null) {
			filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Radio116817$AudioServiceReceiver(this);
			if(this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}

		if(this.ringtoneReceiver == null) {
			filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Radio116817$SetRingtoneReceiver(this);
			if(this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if(this.playlistManagerReceiver == null) {
			filter = new IntentFilter("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivitro.classic.Radio116817.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Radio116817$PlaylistManagerReceiver(this);
			if(this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}

		this.refreshPlaybackUi();
	}

	/**
	 * Saves a manager-backed playlist unless the manager is already saving or expanding, cancels
	 * the save task, unbinds both services and unregisters all three receivers. Views are dropped
	 * so they are looked up again later, and the timer is stopped with the time left visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(this.playlistExpandable && !Radio116817_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}

		if(this.trackInfoSaveTask != null) {
			this.trackInfoSaveTask.cancel(true);
			this.trackInfoSaveTask = null;
		}

		// Unbinding also covers a request that never connected.
		if(this.serviceBound || this.serviceBindRequested) {
			this.unbindService(audioConnection);
			this.serviceBound = false;
			serviceBindRequested = false;
		}

		if(this.cacheServiceBound) {
			this.unbindService(cacheConnection);
			this.cacheServiceBound = false;
			audioCacheService = null;
		}

		if(audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		this.hideProgressIndicator();
		progressTimer.stop();
		if (timeCurrentView != null) timeCurrentView.setVisibility(View.VISIBLE);
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	static {
		sLegacyMode = true;
		themeHelper = new ThemeHelper();
	}

	/**
	 * Defaults are no theme yet, the stream player type, the ringtone, notification and alarm
	 * features off, and sharing on with the share menu hidden. The connections, blink timer and
	 * time updater are all built around this instance.
	 */
	public Radio116817() {
		this.themeStyle = -1;
		this.playerType = PlayerType.STREAM;
		this.toast = null;
		this.serviceBound = false;
		this.serviceBindRequested = false;
		this.ringtoneEnabled = false;
		this.notificationSoundEnabled = false;
		this.alarmSoundEnabled = false;
		this.shareEnabled = true;
		this.shareMenuVisible = false;
		this.blinkVisible = false;
		this.handler = new Handler();
		this.displayRotation = -1;
		this.audioConnection = new Radio116817AudioServiceConnection(this);
		this.cacheConnection = new Radio116817CacheServiceConnection(this);
		this.progressTimer = new ProgressTimer(new Radio116817BlinkRunnable(this));
		this.timeUpdater = new Radio116817ProgressRunnable(this);
	}
}
