package com.brivitro.classic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
import android.widget.ListAdapter;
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

public class Radio116816 extends SherlockListActivity implements View.OnClickListener {

	private static boolean active = true;

	private Toast toast = null;

	boolean bound = false;
	private boolean binding = false;

	AudioService audioService = null;
	AudioCacheService cacheService = null;

	Playlist playlist = null;
	private static ThemeHelper titleHelper = new ThemeHelper();
	int themeIndex = -1;

	private PlayerType streamMode = PlayerType.STREAM;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	private boolean shareAvailable = false;

	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;

	private boolean needRefresh;
	private boolean progressPending;
	private boolean playlistExpandable;
	private Radio116816CacheSyncTask loadTask;
	private MenuItem refreshItem;
	boolean initialLoad;
	boolean cacheServiceBound;

	private boolean retainingConfig;
	private Parcelable listState;

	ProgressTimer progressTimer = new ProgressTimer(new Radio116816BlinkRunnable(this));
	boolean blinkVisible = false;
	private final Handler handler = new Handler();

	boolean showingTrackInfo;
	TrackInfoTask infoTask;
	TrackInfoLoader infoFetcher;
	AudioItem pendingItem;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	private View trackInfoView;
	int scrollY;
	private int offset;

	volatile String lastBadHtml;

	private int rotation = -1;

	/**
	 * Describe the state of this item so the user can share where they're listening
	 *
	 * @param item which is currently being listened to
	 * @return a String describing this item
	 */
	private String describeItem(AudioItem item) {
		// Builds "title (artist, album, year)", leaving out empty parts, then appends the URI if
		// it may be shared. For example title "Song", artist "A" and year "1999" give "Song (A,
		// 1999)". An empty description, as for a null item, gives an empty result without listening_to.
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parentheses are added only when at least one of artist, album or year is
				// present, so a bare title has no empty "()".
				if (hasArtist || hasAlbum || hasYear) {
					description = description + " (";
					if (hasArtist) {
						description = description + artist;
						if (hasAlbum) {
							description = description + ", " + album;
						}
						if (hasYear) {
							description = description + ", " + year;
						}
					} else if (hasAlbum) {
						description = description + album;
						if (hasYear) {
							description = description + ", " + year;
						}
					} else if (hasYear) {
						description = description + year;
					}
					description = description + ")";
				}
				// The URI is appended only when a title exists. Items without a title fall through
				// to the branch that uses the URI alone.
				if (item.isRemote()) {
					// Append the track's address
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUri();
				}
			} else {
				// There is no title, just use the track's address
				String trackUri = item.getUri();
				if (trackUri != null && trackUri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}

		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * Set the currently selected track as the given type (e.g. ringtone, notification sound, alarm sound)
	 *
	 * @param filenameIndex index to the track
	 * @param type one of RingtoneManager.TYPE_RINGTONE, TYPE_ALARM, or TYPE_NOTIFICATION
	 */
	private void setTrackAs(int filenameIndex, int type) {
		String storageState = Environment.getExternalStorageState();
		// Every type needs mounted external storage. Without it only a toast is shown, and the
		// playlist is not looked at.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(filenameIndex)) {
					item = playlist.getItem(filenameIndex);
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
			if (item != null) {
				// Live streams can't be set. A ringtone also needs a phone, while notification and
				// alarm sounds don't. An invalid index leads to the "could not get selected item"
				// toast.
				if (item.getType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
				} else if (hasPhone() || type != RingtoneManager.TYPE_RINGTONE) {
					// Let the service set the selected track as the given type of ringtone
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ask the playlist manager to load the saved playlist
	 *
	 * @param maxAge milliseconds that the saved playlist may be at most, older than which it will be ignored
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.brivitro.classic.Radio116816.PlaylistManager.action.LOAD", null, this, Radio116816_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116816_playlist.json");
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Show the list, create it if necessary
	 *
	 * @param listView the ListView containing the list
	 */
	void populateList(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116816));
			} else {
				// The adapter is always the PlaylistAdapter set just above. Any other ListAdapter
				// here would fail this cast.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Restore selection and position the user was previously at in the list
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores the row and pixel offset written by savePosition. With no saved values
				// this scrolls to row 0 at offset 0.
				getListView().setSelectionFromTop(index, top);
			}
			// initialLoad is true only when there was no saved instance state. It stays set until
			// the service is connected, so auto-start can still happen on a later call once
			// audioService is available.
			if (initialLoad && playlist != null && audioService != null) {
				// This is only the first time this activity is run
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Starts track 0 when the service asks for a start, or when it may auto-start and
				// is holding a different list. Re-showing the list the service already plays never
				// restarts it.
				if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
					// Start playing from the first track
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Post the track information so a dialog can display it
	 *
	 * @param item specific item to display track information for
	 * @param streamInfo possibly updated stream information if it hadn't been fetched yet
	 */
	void postTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// Cleared before posting, so a state save after this point doesn't record a fetch that has
		// already finished.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			// Posted to the activity's handler so the dialog update runs on the thread that
			// created it, not on the fetching task's thread.
			handler.post(new Radio116816TrackReadyRunnable(this, item, streamInfo));
		}
	}

	/**
	 * Fill in the track information shown by the track info dialog
	 *
	 * @param item specific item to display track information for
	 * @param streamInfo stream information, if any was fetched
	 */
	void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// StreamInfo.empty() is compared by identity as a "nothing fetched" value, and is treated
		// the same as null.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			// A non-zero status shows as online. The listener counts and bitrate each go on their
			// own line, joined with the platform line separator.
			trackShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate()))).toString();
		} else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// every track shown this way.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}

	/**
	 * Set the playback mode (for example shuffle) for the playlist the user is currently listening to
	 *
	 * @param playOrder the play order to change to
	 * @param message toast message to display, if any (optional)
	 */
	private void setPlaybackOrder(PlaylistMode playOrder, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playOrder);
		}
		// The service may hold a different list object, so the mode is set on both. Either may be
		// null.
		Playlist currentList = null;
		if (audioService != null) {
			currentList = audioService.getPlaylist();
		}
		if (currentList != null) {
			currentList.setPlaylistMode(playOrder);
		}

		// Save this preference
		SharedPreferences appPreferences = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
		if (appPreferences != null) {
			SharedPreferences.Editor editor = appPreferences.edit();
			if (editor != null) {
				// Save last played mode
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// The mode is stored by enum name, so renaming a PlaylistMode constant drops the
				// saved choice.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Set the repeat mode (for example repeat one track) for the playlist the user is currently listening to
	 *
	 * @param mode RepeatMode enumeration
	 * @param message toast message to display, if any (optional)
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save this preference
		SharedPreferences appPreferences = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
		if (appPreferences != null) {
			SharedPreferences.Editor editor = appPreferences.edit();
			if (editor != null) {
				// Save last repeat mode
				editor.putString("REPEAT_MODE", mode.name());
				// Stored by enum name like the play order, so renaming a RepeatMode constant drops
				// the saved value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Display or hide the Play and Pause buttons appropriately based on the state of the player
	 *
	 * @param isPlaying true if the AudioService is playing the currently selected track
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when this activity's list is the one playing. In every other case
		// Play is shown, so exactly one of the two is visible.
		boolean forThisPlaylist = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (forThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (forThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Compare the given value with the last one that gave a bad response
	 *
	 * @param html value to compare
	 * @return true if it differs from the last bad one, false if not
	 */
	private boolean hasNewBadHtml(String html) {
		// A null address counts as not new. A live stream with no URI therefore skips the download
		// and shows empty stream info.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Check whether the given track has been saved in the audio cache
	 *
	 * @param uri address of the track
	 * @return true if the cached file exists
	 */
	boolean isCached(String uri) {
		// The checks run in this order so that getCachePath is never called without a bound cache
		// service or with a null or empty URI.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Play the selected item in the list
	 *
	 * @param position index of the track in the playlist
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// Reads the item through the list adapter, so populateList must already have set one.
		// Nothing is played when the adapter returns null or the service isn't connected.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes updateNowPlaying fetch the service's
			// now-playing text again, because it only rewrites the title while this view is null.
			trackTitleView = null;

			// The same play intent is used for binding, so the service is started and bound by one
			// intent when no connection exists yet.
			if (!bound) {
				binding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hand the given playlist to the audio service, keeping the track it is playing selected
	 *
	 * @param newList the playlist just loaded or expanded
	 */
	private void mergePlaylistIntoUse(Playlist newList) {
		// Hands a loaded or expanded list to the service without losing its place. If the service
		// already holds a list that is not the same as newList, it keeps playing that one and
		// nothing is handed over. A null service or null list does nothing.
		if (audioService != null && newList != null) {
			Playlist currentList = audioService.getPlaylist();
			if (currentList != null) {
				// Called once before the comparisons below, which all depend on it.
				Playlist.prepare();
				// When the service holds this activity's own list object, its current index is
				// already right, so the index search is skipped.
				if (!currentList.isIdentical(playlist)) {
					if (!currentList.matches(newList)) {
						return;
					}
					int index = currentList.getCurrentIndex();
					// The service's list index is kept only while it still points at the item the
					// service is playing. Otherwise the item is looked up in newList by identity,
					// then by URI, and -1 means it wasn't found.
					if (index == -1 || !AudioItem.isSame(currentList.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newList.indexOf(item);
							if (index == -1) {
								index = newList.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// A -1 or out-of-range index leaves newList's own current index untouched.
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				// The player state is copied over even when the index search was skipped, so the
				// list shows the service's state.
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	/**
	 * Display a short toast message, reusing the same toast
	 *
	 * @param message the message to display
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a quick series of messages replaces the shown text instead
			// of queueing a toast for each.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Get the display name of the ringtone type from its constant value
	 *
	 * @param type constant for RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM
	 * @return a String value describing the ringtone type for display
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			// Only the three RingtoneManager types are accepted. Anything else throws.
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio116816 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {

		final Radio116816 activity;

		public AudioServiceReceiver(Radio116816 act) {
			super();
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored while this activity shows a list other than the one the
			// service is playing, so another list's state never changes these controls.
			if (activity.isPlayingThisPlaylist()) {
				// This activity isn't showing a different playlist, the audio service is playing this one
				BaseAdapter adapter;

				if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
					int playerType = intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
					// Enum.valueOf throws when the state extra is missing or isn't a PlaybackState
					// name, so the service must always send a valid one.
					PlaybackState newState = PlaybackState.valueOf(state);
					switch (newState) {
						case Preparing: {
							if (activity.audioService != null) {
								setTrackTitle(activity.audioService.getTrackTitle());
							}
							updatePlayPauseButtons(true);
							if (progressTimer != null && activity.currentTimeView != null) {
								progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							break;
						}
						case Playing: {
							updateNowPlaying();
							updatePlayPauseButtons(true);
							if (progressTimer != null && currentTimeView != null) {
								progressTimer.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						}
						case Paused: {
							updatePlayPauseButtons(false);
							if (progressTimer != null) {
								progressTimer.start();
							}
							break;
						}
						case Stopped: {
							if (seekBar == null) {
								seekBar = (SeekBar) findViewById(R.id.seekbar);
							}
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							updatePlayPauseButtons(false);
							if (progressTimer != null && currentTimeView != null) {
								progressTimer.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}

							if (statusText == null || statusText.equals(getString(R.string.no_track))) {
								// Leave status as "No current track" instead of updating it with empty track name
							} else {
								// Set the status to empty to avoid showing last played track name
								setTrackTitle("");
							}
							break;
						}
						default: {
							break;
						}
					}
					// Redraw the list to show the new state
					adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {

					if (seekBar != null) {
						int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
						setCurrentTime(TimeFormatter.format(position));
					}
				} else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

					String track = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
					if (track == null || track.length() == 0) {
						track = getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						// The player has stopped, so blank out the old track name
						track = "";
					}
					setTrackTitle(track);
				} else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {

					// Nothing to do for a track change

				} else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {

					// An error occurred while playing a track, display it to the user on the UI
					String error = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
					if (error != null) {
						setTrackTitle(error);
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio116816 activity;

		public SetRingtoneReceiver(Radio116816 act) {
			super();
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to report
			} else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
				// Errors are not reported
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio116816 activity;

		public PlaylistManagerReceiver(Radio116816 act) {
			super();
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Only hand the new list to the service if it isn't playing a different list
				boolean playWhenLoaded = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));

				Playlist newList = null;

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.currentPlaybackOrder();

				newList = Radio116816_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					// playWhenLoaded was worked out before this assignment, so it compares the
					// service's list with the list this activity showed until now. Computing it
					// after the assignment would compare against the freshly loaded list instead.
					playlist = newList;
					// Repeat is always reset to OFF for a loaded list. Only the play order comes
					// from currentPlaybackOrder.
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);

					activity.mergePlaylistIntoUse(activity.playlist);

					populateList(getListView());

					// Save the playlist to storage
					activity.savePlaylist();

					if (playWhenLoaded) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					updateNowPlaying();
					if (audioService != null && isPlayingThisPlaylist()) {
						if (audioService.getState() == PlaybackState.Paused) {
							// Blink the time while paused
							if (progressTimer != null) {
								progressTimer.start();
							}
						}
					}
				}
			} else if ("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

				// No saved playlist, build it from the resource arrays
				expandPlaylist();

			} else if ("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Only hand the new list to the service if it isn't playing a different list
				boolean playWhenLoaded = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));

				Playlist newList = null;

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.currentPlaybackOrder();

				newList = Radio116816_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					// As in the loaded case, playWhenLoaded was computed against the previous list
					// before it is replaced here, so the order of these steps matters.
					playlist = newList;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);

					activity.mergePlaylistIntoUse(activity.playlist);

					populateList(getListView());

					if (playWhenLoaded) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}
				// The spinner is stopped even when no expanded list is available.
				activity.hideProgress();
			} else if ("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do

			} else if ("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
				if (status != null) {
					// PlaylistStatus.valueOf throws for an unknown status name. Only
					// ERROR_EXPANDING does anything, which is to stop the refresh spinner.
					PlaylistStatus error = PlaylistStatus.valueOf(status);
					switch (error) {
						case ERROR_EXPANDING: {
							// Stop the progress graphic shown in place of the refresh button
							activity.hideProgress();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Update the UI to show the correct current play position of the track
	 */
	void updateNowPlaying() {
		// Only update stuff if the UI is showing the playlist the audio service is playing
		if (audioService != null && isPlayingThisPlaylist()) {
			// The title is refreshed from the service only when the title view has been dropped,
			// as after onStop or playTrack. A position of -1 is shown as "0:00".
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}
				// While playing, progressTicker is posted again one second later, so the time
				// keeps ticking until playback stops or pauses.
				if (audioService.isPlaying() && currentTimeView != null) {
					// Keep updating the time while playing
					currentTimeView.postDelayed(progressTicker, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	Runnable progressTicker = new Radio116816ProgressRunnable(this);

	/**
	 * Register the receiver for the audio service's broadcasts if it isn't registered yet
	 */
	private void checkReceiver() {
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.ERROR");
			// Matches only broadcasts that carry CATEGORY_DEFAULT and one of these five actions.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
	}

	/**
	 * Call to make sure this activity has a playlist set up before doing anything else
	 *
	 * @param hasTrackInfo true if track information was being shown or fetched before the activity was recreated
	 */
	private void ensurePlaylistLoaded(boolean hasTrackInfo) {
		playlistExpandable = Playlist.isExpandable(this, R.array.Radio116816_track_types, R.array.Radio116816_track_files);
		// Expandable lists load the saved copy through the manager service. When track info was
		// showing or being fetched, a max age of 0 is passed instead of one day.
		if (playlistExpandable) {
			// This is a playlist loaded at run time which may change and needs to be refreshed
			needRefresh = true;

			loadPlaylist(showingTrackInfo || hasTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
		} else {
			// This playlist is built from the resource arrays
			playlist = new PlaylistBuilder(this)
					.setName("Radio116816/radio_playlist_495705_504518_116816")   // specify folder path
					.setResources(this, R.array.Radio116816_track_files, R.array.Radio116816_track_titles, R.array.Radio116816_track_descriptions, R.array.Radio116816_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(currentPlaybackOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();


			populateList(getListView());
		}
	}

	/**
	 * Expand the playlist in the current activity
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.brivitro.classic.Radio116816.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116816_PlaylistManager.class);

		// The list built here has no tracks of its own. The manager gets the track array ids
		// through the intent and stores the result, which PLAYLIST_EXPANDED then picks up.
		Playlist builtList = new PlaylistBuilder(this)
				.setName("Radio116816/radio_playlist_495705_504518_116816")   // specify folder path
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(currentPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (builtList != null) {
			// The builder's list is published through the manager's static slot before the service
			// starts, so the service sees it when it runs.
			Radio116816_PlaylistManager.setCurrentPlaylist(builtList);

			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116816_track_files);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116816_track_titles);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116816_track_descriptions);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116816_track_types);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116816_playlist.json");
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			populateList(getListView());
		}
	}

	/**
	 * Determine the play order to use for this list
	 *
	 * @return the play order
	 */
	final PlaylistMode currentPlaybackOrder() {
		PlaylistMode mode = null;
		SharedPreferences appPreferences = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
		if (appPreferences != null) {
			String savedMode = appPreferences.getString("PLAYLIST_MODE", null);
			if (savedMode != null) {
				mode = PlaylistMode.valueOf(savedMode);
			}
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				// Perhaps playing the same list as displayed
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Store the current list position and playback state
	 */
	private void savePosition() {
		// Records the first visible row and its top offset. For example row 5 scrolled 12 pixels
		// up saves 5 and -12, which setSelectionFromTop restores.
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int top = child == null ? 0 : child.getTop();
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
	 * Determine if this list is the one being played by AudioService
	 *
	 * @return true if the list in AudioService is this same list
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is counted as having a phone. Only a reported PHONE_TYPE_NONE
		// counts as no phone.
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}

		return false;
	}

	/**
	 * Set the status text shown as the track title
	 *
	 * @param title title being set
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Set the current time for the currently playing track
	 *
	 * @param time formatted string representing the current seek position
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private Intent createShareIntent() {
		String text = "";
		// Share text comes from the service's now-playing text while it is active, then from this
		// list's current item, then falls back to the station name.
		if (audioService != null && audioService.isActive()) {
			String track = audioService.getTrackTitle();
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		// The station-name fallback is used only when the text above came out empty.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Called before the menu exists, this only records the request. onCreateOptionsMenu calls it
	 * again once refreshItem is known.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Clearing the pending flag stops a spinner requested earlier from appearing when the menu
		// is next built.
		progressPending = false;
	}

	/**
	 * Ask the playlist manager to save the current playlist
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.brivitro.classic.Radio116816.PlaylistManager.action.SAVE", null, this, Radio116816_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116816_playlist.json");
		// The list goes through the manager's static slot rather than the intent, so it must be
		// set before startService.
		Radio116816_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private ServiceConnection audioConnection = new Radio116816AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio116816CacheServiceConnection(this);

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
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist the service is asked to play index 0.
					intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
					startService(intent);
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
				// When the service plays another list, Previous and Next only move the selection
				// in this list and redraw it, without touching playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (currentPlaybackOrder() == PlaylistMode.SEQUENTIAL) {
					setPlaybackOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaybackOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = RepeatMode.OFF;
				SharedPreferences appPreferences = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
				if (appPreferences != null) {
					String savedRepeat = appPreferences.getString("REPEAT_MODE", null);
					if (savedRepeat != null) {
						mode = RepeatMode.valueOf(savedRepeat);
					}
				}
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			// Menu item ids hold the list row position from onCreateContextMenu, and adding offset
			// turns that into a playlist index. An id of -1 goes straight to the superclass.
			int position = offset + itemId;
			switch (item.getGroupId()) {
				// Group ids select the action: 1 ringtone, 2 notification sound, 3 alarm sound, 4
				// share, 6 track info. A known group counts as handled even when its feature flag
				// is off.
				case 1:
					if (ringtoneEnabled) {
						setTrackAs(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setTrackAs(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setTrackAs(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							AudioItem selected = playlist.getItem(position);
							if (selected != null) {
								String text = describeItem(selected);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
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
				// Stores the item for onPrepareDialog and opens the "getting track info" progress
				// dialog, which starts the fetch.
				case 6:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							selected.getType().isLiveStream();
							pendingItem = selected;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 download a cacheable, non-live track, with autoplay on or off.
				// A bound cache service is called directly. Otherwise an intent starts the cache
				// service with the same request.
				case 11:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selected.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(selected.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							cacheService.cancelDownload(selected.getUri());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				// If the track is the one the service is playing from this list, the service starts
				// it over before its stored position is reset to 0. The list is redrawn only when a
				// position was reset.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						// Position is checked against the service's list as well as this one, so
						// this never starts over a different list that is playing.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.rewind();
							if (cacheService != null) {
								cacheService.setItemPosition(playlist.getItemUri(position), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemUri(position), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							if (cacheService != null) {
								cacheService.deleteItem(selected.getUri());
								break;
							}
							Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", selected.getUri());
							startService(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Display the list to the user from saved playlist or hardcoded playlist associated with this activity
	 *
	 * @param savedInstanceState saved state of this activity before being destroyed
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub controlFrame = (ViewStub) findViewById(R.id.music_controls);
		if (controlFrame != null) {
			// Inflate the playback controls
			controlFrame.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the id the inflated layout already has, so the controls can be found by
			// their own ids.
			controlFrame.setInflatedId(View.NO_ID);
			View controlsView = controlFrame.inflate();

			if (controlsView == null) {
				// Don't show anything, when this view isn't used
				controlFrame.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					// A colour string that can't be parsed leaves the layout's colour unchanged.
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep current color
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

		// -1 means the theme index hasn't been looked up yet.
		if (themeIndex == -1) {
			themeIndex = ShareHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ShareHelper.setupActionBar(bar, false, titleHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, bar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7f333333);
		}
		boolean hasTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// Restore the item whose track info was being fetched
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as active if a fetch was pending, even when the dialog itself
			// wasn't showing.
			hasTrackInfo = pendingItem != null ? true : showingTrackInfo;

			// Populate the track information dialog in case it is shown again
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			hasTrackInfo = false;
		}
		// Auto-start in populateList is allowed only on a fresh creation, never after a
		// configuration change or restore.
		initialLoad = (savedInstanceState == null);
		// First make sure not currently loading/expanding
		if (!Radio116816_PlaylistManager.isLoadingOrExpanding(this)) {
			ensurePlaylistLoaded(hasTrackInfo);
		} else {
			// While the manager is still loading or expanding, no second request is made here and
			// its broadcast will deliver the list. The expandable flags are recomputed only
			// without saved state, since a restore has already set them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116816_track_types, R.array.Radio116816_track_files);
				needRefresh = playlistExpandable;
			}
			// The spinner is requested even before the menu exists. showProgress keeps it pending
			// until onCreateOptionsMenu finds the refresh item.
			if (Radio116816_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentView);

		ScreenHelper.init(this);

		// Remember the current screen rotation
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + offset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				// The item id is the raw row position, not the playlist index.
				// onContextItemSelected adds offset back, so both must keep using the same offset.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs both the flag and a phone, matching the check setTrackAs
			// makes again.
			if (ringtoneEnabled && hasPhone()) {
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

	/**
	 * Create the dialogs and assign listeners to the buttons on them
	 *
	 * @param id which dialog to assign button listeners to
	 * @return a newly created Dialog with buttons programmed as described above
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progress;
		// Dialog ids: 0 is built by DialogFactory, 2 is track info and 3 is the indeterminate
		// "getting track info" progress dialog. Unknown ids go to the superclass.
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio116816DismissListener(this))
						.setOnCancelListener(new Radio116816CancelListener(this))
						.create();
				break;
			case 3:
				progress = new ProgressDialog(this);
				dialog = progress;

				String fetching = getString(R.string.getting_track_info);
				progress.setMessage(fetching);
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new Radio116816CancelTaskListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Create the options menu for this activity when the Menu button is pressed
	 *
	 * @param menu the menu to be shown to the user
	 * @return result of call to super.onCreateOptionsMenu(menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Without share support the item is removed rather than hidden, so it never appears in the
		// menu.
		if (shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			// Sharing is not available, hide the Share button
			menu.removeItem(R.id.share);
		}

		// Add the default options menu items at the bottom
		inflater.inflate(R.menu.default_options_menu, menu);

		// Don't show a button that would do nothing but refresh the same list if the list isn't expandable
		if (needRefresh) {
			// refreshItem is kept only for expandable lists. Without it showProgress and
			// hideProgress do nothing visible.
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

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (infoTask != null) {
			// Cancelled with interruption so a fetch doesn't report back to a destroyed activity.
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;

		audioService = null;	// The service object should not be referenced from this destroyed activity

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = offset + position;
		// A negative index is ignored, but the superclass still gets the click.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			case R.id.stop:

				if (audioService != null) {
					// Stop the stream
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Reload the current list
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share: {

				intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on:
				setPlaybackOrder(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaybackOrder(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat options count as handled only when a playlist exists. Otherwise they
				// fall through to ShareHelper and the superclass.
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
		}
		return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position and player state are saved every time the activity pauses.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * Called between running onCreateDialog for the first time and any subsequent times the dialog is brought up
	 *
	 * @param id which dialog
	 * @param dialog existing instance of the Dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// The dialog is filled only while showingTrackInfo is set. Each section's heading,
			// divider and text are shown only when its text is non-empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						titleView.setText(trackTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				// The following code makes sure lines and headings are displayed only if their text is as well
				View heading;
				View line;
				TextView textView;

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);

						// Restore the scroll position once the view is laid out
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Posted so the saved scrollY is applied after the dialog has been laid
						// out.
						if (scrollView != null) {
							scrollView.post(new Radio116816ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Display Getting Track Info modal dialog and start fetching the information
			AudioItem item = pendingItem;
			// With no pending item (for example after a restore that held none), only the
			// check-state runnable is posted and no fetch starts.
			if (item != null) {
				// Live streams fetch stream status HTML. Assets are read as local file
				// descriptors. Everything else is loaded from its URI. Each path keeps its task in
				// infoTask so it can be cancelled.
				if (item.getType().isLiveStream()) {
					if (hasNewBadHtml(item.getUri())) {
						// Try to download the stream's status information
						pendingItem = item;
						String url = item.getUri();
						Radio116816ErrorCallback callback = new Radio116816ErrorCallback(this, item);
						HtmlFetchTask task = new HtmlFetchTask(callback);
						infoTask = task;
						task.execute(url);
					} else {
						// Don't download again from the address that gave a bad response last time
						postTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					Radio116816InfoListener listener = new Radio116816InfoListener(this, item);
					if (item.isAsset()) {
						// This is a local static asset
						MetadataTask task = new MetadataTask(listener);
						infoTask = task;

						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when it is set. For
							// example folder "f" and URI "a.mp3" open "f/a.mp3". A null or empty
							// folder, or no playlist yet, uses the URI as is.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset can't be opened, the pending state is cleared so it
							// isn't saved and retried, and an error runnable is posted instead of
							// a result.
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								Radio116816ItemReadyRunnable runnable = new Radio116816ItemReadyRunnable(this, item);
								handler.post(runnable);
							}
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(listener);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				Radio116816TrackErrorToast runnable = new Radio116816TrackErrorToast(this);
				handler.post(runnable);
			}
		}
	}

	/**
	 * Nothing to change before the options menu is shown
	 *
	 * @param menu menu with items which may or may not be enabled
	 * @return result of call to super.onPrepareOptionsMenu(menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116816_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Only expandable lists are refreshed on restart. EXPANDED expands again, SAVED
				// reloads with a one-day max age, and any other status does nothing.
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
			// Applied once and then dropped, so a later resume doesn't jump back to an old scroll
			// position.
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Remember the list's scroll position
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			// Remember the item whose track info is being fetched
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		// The key must match the one read in onCreate.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The track info dialog will want to restore the last scroll position
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// scrollY is updated only while the dialog is showing. Otherwise the last known
				// value is saved with the rest of the track info.
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}

		// Save the track information items
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		// Apply the current theme to the action bar
		ShareHelper.updateActionBar(getSupportActionBar(), themeIndex);

		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		// binding marks a bind request in flight, so onStart and playTrack don't issue a second
		// one before it completes.
		if (!bound && !binding) {
			binding = true;
			// Bind to the audio service, creating it if needed
			Intent audioIntent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			checkReceiver();
		}
		if (ringtoneReceiver == null) {

			IntentFilter ringtoneFilter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.brivitro.classic.Radio116816.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the list when the activity leaves the screen, unless the manager is already saving
		// or expanding it.
		if (playlistExpandable && !Radio116816_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// The binds, the flags and the three receivers set up in onStart are undone here, so each
		// onStart can register them again.
		if (bound || binding) {
			unbindService(audioConnection);
			bound = false;
			binding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// UI references which shouldn't be held while the Activity is in the background
		trackTitleView = null;
		// Views dropped here are found again lazily by setTrackTitle, setCurrentTime and the
		// Stopped handler.
		seekBar = null;
		hideProgress();

		progressTimer.stop();
		if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
