/*
 * Radio playlist screen: it lists a playlist, drives playback through a bound audio service, and
 * offers shuffle, repeat, share, track-info and download actions. On creation it either asks the
 * playlist manager service to load or expand a playlist, or builds one directly from resource
 * arrays. Manager results come back as broadcasts, which the manager receiver applies to the
 * package-visible playlist, audioService and view fields. onStart binds the audio and cache
 * services and registers three receivers; onStop undoes each step and saves an expandable
 * playlist. Playback commands go out as startService intents, and isPlayingPlaylist decides
 * whether service updates belong to this screen.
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

public class Radio116818 extends SherlockListActivity implements View.OnClickListener {
	 
	private static boolean defaultFlag = true;
	private boolean retainingInstance;
	/**
	 * Playlist the list shows. onCreate builds it from resources when it cannot be expanded;
	 * otherwise the manager receiver replaces it after a load or expansion. It is null until then,
	 * so each use checks it.
	 */
	Playlist playlist;
	TrackInfoLoader pendingTask;
	/**
	 * Runs the paused-time blink: startTimeBlink starts it on Paused broadcasts, and stopTimeBlink
	 * stops it and leaves the time view visible.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new Radio116818BlinkRunnable(this));
	/**
	 * -1 means not yet read. onCreate reads it once, and it then styles the action bar and
	 * supplies the station name for share text.
	 */
	int themeId = -1;

	/**
	 * True while the audio service is bound. Together with bindRequested it keeps onStart from
	 * binding twice, and onStop unbinds when either is set, so a bind still in flight is undone
	 * too.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private TrackInfoTask loadTask;

	private Toast toast = null;
	/**
	 * updateNowPlayingUi posts this one second ahead while the service is playing, to refresh the
	 * elapsed time.
	 */
	Runnable progressUpdater = new Radio116818ProgressRunnable(this);

	private PlayerType playerType = PlayerType.STREAM;

	
	// Playlist Manager
	private Radio116818$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Holds a request to show the refresh spinner made while refreshMenuItem was still null.
	 * onCreateOptionsMenu replays it once the item exists, and it is saved across recreation.
	 */
	private boolean refreshPending;
	private MenuItem refreshMenuItem;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist is built through the manager service; it gates the reload in onRestart
	 * and the save in onStop.
	 */
	private boolean playlistExpandable;

	private static ThemeHelper themeHelper = new ThemeHelper();
	
	

	/**
	 * Checks in turn for mounted external storage, a playlist, a valid position, a non-live item
	 * and, for type 1, a phone radio; the first failed check shows a toast. If all pass, it starts
	 * SetRingtoneService with the item, the playlist folder and the type, and that service answers
	 * by broadcast. ringtoneType must be 1, 2 or 4, because getTypeLabel throws on any other value
	 * whenever a toast needs the label.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				// An invalid position leaves item null, which leads to the could-not-get-item
				// toast below.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						final Toast toast = Toast
								.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												getTypeLabel(ringtoneType)), Toast.LENGTH_LONG);
						toast.show();
					} else {
						boolean hasTelephony = hasTelephony();
						// Type 1 is RingtoneManager.TYPE_RINGTONE; without a phone radio, only
						// notification and alarm sounds can be set.
						if (!hasTelephony && (ringtoneType == 1)) {
							final Toast toast = Toast
									.makeText(
											this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG);
							toast.show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra(
									"com.brivitro.classic.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				} else {
					final Toast toast = Toast
							.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				final Toast toast = Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			final Toast toast = Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getTypeLabel(ringtoneType)), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file. The outcome arrives as
	 * PLAYLIST_LOADED, which the manager receiver adopts, or as PLAYLIST_NOT_LOADED, which leads
	 * to expandPlaylist. onCreate passes 0 while a track-info dialog is involved and one day
	 * (86,400,000 ms) otherwise; onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.brivitro.classic.Radio116818.PlaylistManager.action.LOAD", null,
				this, Radio116818_PlaylistManager.class);
		intent.putExtra(
				"com.brivitro.classic.PlaylistManager.extra.FILENAME",
				"Radio116818_playlist.json");
		intent.putExtra(
				"com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Builds an empty playlist shell with the folder name, the current shuffle mode, repeat OFF
	 * and this class as owner. It stores the shell as the manager's current playlist and asks the
	 * manager to fill it from the four resource arrays and save it afterwards. The spinner shown
	 * here is hidden by the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast. If the builder returns
	 * null, a toast appears and the list is redrawn with the playlist it already has.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.brivitro.classic.Radio116818.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio116818_PlaylistManager.class);
		final String folder = "Radio116818/radio_playlist_495705_504518_116818";
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder.setName(folder)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName()).build();
		if (playlist != null) {
			// Stored before the service starts so that the receiver's later getCurrentPlaylist
			// call finds this shell.
			Radio116818_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116818_track_files);
			intent.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116818_track_titles);
			intent.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116818_track_descriptions);
			intent.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116818_track_types);
			intent.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.FILENAME",
					"Radio116818_playlist.json");
			intent.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast toast = Toast
					.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * Picks the mode by priority: this screen's playlist, then the service's, then SEQUENTIAL when
	 * neither exists, as on a first start before binding.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Sets the manager's current playlist to this screen's playlist, which may be null, before
	 * starting SAVE on the shared file name. The PLAYLIST_SAVED reply needs no handling.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.brivitro.classic.Radio116818.PlaylistManager.action.SAVE", null,
				this, Radio116818_PlaylistManager.class);
		intent.putExtra(
				"com.brivitro.classic.PlaylistManager.extra.FILENAME",
				"Radio116818_playlist.json");
		Radio116818_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	/**
	 * shareContextEnabled gates the share context entry and group 4. shareActionEnabled keeps the
	 * action-bar share provider; while it is false, the share item is removed from the menu.
	 */
	private boolean shareContextEnabled = true;
	private boolean shareActionEnabled = false;
	boolean blinkVisible = false;

	/**
	 * Builds the share text by priority. When the service is active, it uses listening_to with the
	 * service's title, unless that is empty or no_track, followed by the URI of a remote current
	 * item. Otherwise it uses the description of this playlist's current track, and if both give
	 * nothing, listening_to with the station name. Example: an active service with title T and a
	 * remote item at URI U gives listening_to(T), a space, then U. Always returns a plain-text
	 * ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String selection = "";
		if (audioService != null && audioService.isActive()) {
			final String nowPlayingText = audioService.getTrackTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText
							.equals(getString(R.string.no_track))) {
				selection = getString(R.string.listening_to, nowPlayingText);
			}
			final AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isRemote()) {
				if (selection.length() > 0) {
					selection += " ";
				}
				selection += item.getUri();
			}
		} else {
			// -1 means no current track, so no description is built.
			if (playlist != null && playlist.getCurrentIndex() != -1 
					) {
				selection = buildTrackDescription(playlist
						.getCurrentItem());
			}
		}
		if (selection.length() == 0) {
			selection = getString(R.string.listening_to,
					ShareHelper.getStationName(this,
							themeId));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, selection);
		return intent;
	}
	
	/**
	 * Example: title "T", artist "A" and year "Y" give "T (A, Y)". Title "T" with only album "B"
	 * gives "T (B)". A shareable URI is appended after a space. An item without a title uses its
	 * URI alone. A null URI, or a null item, yields an empty description. A non-empty result is
	 * formatted through listening_to.
	 */
	private String buildTrackDescription(AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				// append artist, album, year...
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean artistFound = (artist != null && artist.length() > 0);
				boolean albumFound = (album != null && album.length() > 0);
				boolean yearFound = (year != null && year.length() > 0);
				if (artistFound || albumFound || yearFound) {
					description += " (";
					if (artistFound) {
						description += artist;
						if (albumFound) {
							description += ", " + album;
						}
						if (yearFound) {
							description += ", " + year;
						}
					} else if (albumFound) {
						description += album;
						if (yearFound) {
							description += ", " + year;
						}
					} else if (yearFound) {
						description += year;
					}
					description += ")";
				}
				if (item.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				description = item.getUri();
				if (description == null || description.length() <= 0) {
					description = "";
				} else {
					description = item.getUri();
				}
			}
		}
		return description.length() == 0 ? ""
				: getString(R.string.listening_to, description);
	}

	/**
	 * While one of these flags is false, onCreateContextMenu leaves out its entry and
	 * onContextItemSelected skips its action but still reports the item as handled.
	 */
	private boolean alarmEnabled = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;

	/**
	 * Maps RingtoneManager types 1, 2 and 4 to the ringtone, notification and alarm labels, and
	 * throws IllegalArgumentException for any other value.
	 */
	private String getTypeLabel(int ringtoneType) {
		String label = null;
		if (ringtoneType == 1) {
			label = getString(R.string.ringtone);
		} else if (ringtoneType == 2) {
			label = getString(R.string.notification_sound);
		} else if (ringtoneType == 4) {
			label = getString(R.string.alarm_sound);
		} else {
			throw new IllegalArgumentException(
					"Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Bound audio service, null before the connection and after onDestroy; every use here and in
	 * the receivers checks it first.
	 */
	AudioService audioService;
	private Radio116818$AudioServiceReceiver audioServiceReceiver;
	private Radio116818$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * When null, download and delete requests go to AudioCacheService as start intents instead of
	 * direct calls.
	 */
	AudioCacheService cacheService;
	/**
	 * Result of bindService in onStart. A false result leaves it unset so the next onStart tries
	 * again, and onStop unbinds only when it is set.
	 */
	boolean cacheServiceBound;
	/**
	 * Found lazily by resetProgress and cleared in onStop; receivers skip seek updates while it is
	 * null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last title passed to setTrackTitle, kept even when the title view is missing. Receivers
	 * compare it with no_track, and it is saved and restored across recreation.
	 */
	String statusText;
	private ServiceConnection audioConnection = new Radio116818PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio116818CacheServiceConnection(this);

	/**
	 * Records the title first, then looks up the title view only when it is not cached. onStop and
	 * playTrackAt clear the cache, which forces a fresh lookup.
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
	 * Caches the time view in the same way; currentTimeView is also the view that
	 * updateNowPlayingUi posts the one-second update on.
	 */
	void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * True only when both the service and this playlist exist and they match, so it is false
	 * before binding. Receivers ignore service broadcasts while this is false.
	 */
	final boolean isPlayingPlaylist() {
		boolean equal = false;
		if (audioService != null && playlist != null) {
			equal = playlist.matches(audioService
					.getPlaylist());
		}
		return equal;
	}


	/**
	 * Shows pause and hides play only when playing and the service holds this playlist. Example:
	 * playing true while the service plays another playlist keeps play visible and pause hidden.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean updatePlayButton = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (updatePlayButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (updatePlayButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing unless the service plays this playlist. For an active service, it sets the
	 * title if the view is not cached and shows the elapsed time, and while playing it schedules
	 * progressUpdater one second later. An inactive service shows 0:00. The play and pause buttons
	 * are updated in both cases.
	 */
	final void updateNowPlayingUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				final int elapsed = audioService.getPosition();
				// -1 means no position yet, which is shown as 0:00.
				if (elapsed != -1) {
					final String timeText = TimeFormatter.format(elapsed);
					setTimeText(timeText);
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// The post needs the time view, which setTimeText has just looked up; if the
					// layout lacks it, no update is scheduled.
					if (currentTimeView != null) {
						final int delay = 1000;
						currentTimeView.postDelayed(progressUpdater,
								delay);
					}
				}
			} else {
				setTimeText("0:00");
			}
			final boolean playing = audioService.isPlaying();
			updatePlayPauseButtons(playing);
		}

	}

	private int lastDisplayRotation = -1;
	
	/**
	 * Removes the spinner if the menu item exists and clears any deferred request, so
	 * onCreateOptionsMenu will not show it again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	/**
	 * Without the menu item, the request is deferred through refreshPending until
	 * onCreateOptionsMenu finds the item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Stores the first visible row and the pixel offset of its top (0 when the list has no child
	 * views) in this activity's preferences, which refreshListAdapter reads back with
	 * setSelectionFromTop. The playback state and current index are added when a playlist exists.
	 * commit writes synchronously.
	 */
	private void saveListState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null ? 0 : firstChild.getTop());
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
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
	 * True on a fresh start. refreshListAdapter uses it once, with the service bound, to decide
	 * whether to autoplay.
	 */
	boolean initialLoad;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play hands this playlist to the service and starts its play
	 * action with the current index (0 without a playlist) and player type 3, the value onStart
	 * also sends. Pause and stop send the service's actions. Previous and next go to the service
	 * when it plays this playlist; otherwise they move this playlist's current index and redraw
	 * the list. Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, then OFF again.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					final int playMode = 3;
					// Handed over before the intent so that the service plays from this playlist
					// even if it held another one.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackIndex = (this.playlist != null ? playlist
							.getCurrentIndex() : 0);
					serviceIntent
							.putExtra(
									"com.brivitro.classic.extra.TRACK_INDEX",
									trackIndex);
					serviceIntent
							.putExtra(
									"com.brivitro.classic.extra.PLAYER_TYPE",
									playMode);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						ListAdapter adapter = getListAdapter();
						if (adapter != null) {
							BaseAdapter baseAdapter = (BaseAdapter) adapter;
							baseAdapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						ListAdapter adapter = getListAdapter();
						if (adapter != null) {
							BaseAdapter baseAdapter = (BaseAdapter) adapter;
							baseAdapter.notifyDataSetChanged();
						}
					} else {
						final Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so this click turns it off.
				PlaylistMode mode = getPlaylistMode();
				if ((mode == PlaylistMode.SEQUENTIAL)) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Reads the stored mode written by setRepeatMode, not the playlist's mode. OFF
				// applies before anything is stored, so the first click gives ONE_TRACK.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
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
	 * Applies the mode to this playlist and to the service's playlist, which may be a different
	 * object. It then stores the mode name under PLAYLIST_MODE in the same preference file that
	 * holds the repeat mode. A null or empty toast text, as the options menu passes, shows
	 * nothing.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		// Save in SharedPreferences...
		final SharedPreferences prefs = getSharedPreferences(
				"com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Follows the same pattern as setPlaylistMode, except that the service itself takes the repeat
	 * mode and the name is stored under REPEAT_MODE, where the repeat toggle in onClick reads it
	 * back.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Save in SharedPreferences...
		final SharedPreferences prefs = getSharedPreferences(
				"com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Reuses a single Toast, so rapid toggles replace the text shown instead of queueing several
	 * toasts.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}


	/**
	 * The item id carries the adapter position that onCreateContextMenu stored, and listOffset
	 * turns it into a playlist index. Groups 1 to 4 and 6 match the entries built there; groups 11
	 * to 19 act on the item's download, cache and playback. Every matched group reports handled
	 * even when its feature flag blocks the action. An id of -1 and unknown groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // notification
				if (notificationEnabled) {
					setAsRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // alarm
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // share
				if (shareContextEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem clickedItem = playlist.getItem(position);
						if (clickedItem != null) {
							String description = buildTrackDescription(clickedItem);
							String selection = (description.length() == 0
									? getString(R.string.listening_to,
											ShareHelper.getStationName(this, themeId))
									: description);
							intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									selection);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			// Only stores the item and opens the progress dialog; onPrepareDialog starts the fetch
			// for trackInfoItem.
			case 6: // track info
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(position);
					if (clickedItem != null) {
						boolean isStream = clickedItem.getType()
								.isLiveStream();
						trackInfoItem = clickedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				handled = true;
				break;
			// Only for downloadable, non-live items. A bound cache service downloads directly;
			// otherwise the URI goes to AudioCacheService in a DOWNLOAD intent with AUTOPLAY true,
			// where group 12 sends false.
			case 11: // download and play
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(position);
					if (clickedItem != null && clickedItem.isDownloadable()
							&& !clickedItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(clickedItem.getUri(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.brivitro.classic.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.brivitro.classic.extra.FROM_URI",
									clickedItem.getUri());
							intent.putExtra(
									"com.brivitro.classic.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Same as group 11, but with false in both the direct call and the intent.
			case 12: // download
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(position);
					if (clickedItem != null && clickedItem.isDownloadable()
							&& !clickedItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(clickedItem.getUri(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.brivitro.classic.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.brivitro.classic.extra.FROM_URI",
									clickedItem.getUri());
							intent.putExtra(
									"com.brivitro.classic.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Cancels only through a bound cache service; without one, nothing happens.
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						final AudioItem clickedItem = playlist.getItem(position);
						if (clickedItem != null) {
							cacheService.cancelDownload(clickedItem.getUri());
						}
					}
				}
				handled = true;
				break;
			case 14: // play from list
				playTrackAt(position);
				handled = true;
				break;
			case 15: // play from list
				playTrackAt(position);
				handled = true;
				break;
			// Acts only when the row is the current track of the playlist the service is playing.
			// Autoplay is turned off before the pause intent goes out.
			case 16: // pause
				boolean gotIt = false;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService
							.getPlaylist()) && playlist.isCurrentIndex(position)) {
						gotIt = true;
					}
				}
				if (gotIt) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				handled = true;
				break;
			case 17: // stop
				gotIt = false;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService
							.getPlaylist()) && playlist.isCurrentIndex(position)) {
						gotIt = true;
					}
				}
				if (gotIt) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			// Sets the item's stored position to 0 through the cache service. When the row is the
			// service's current track, the service is also rewound. The list is redrawn whenever
			// something changed.
			case 18: // remove
				if (audioService != null && playlist != null) {
					gotIt = false;
					if (playlist.matches(audioService
							.getPlaylist()) && playlist.isCurrentIndex(position)) {
						gotIt = true;
					}
					boolean listChanged = false;
					if (gotIt) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (cacheService != null) {
							cacheService.setItemPosition(
									playlist.getItemUri(position),
									0);
						}
						listChanged = true;
					} else if (cacheService != null) {
						cacheService.setItemPosition(
								playlist.getItemUri(position),
								0);
						listChanged = true;
					}
					if (listChanged) {
						ListAdapter adapter = getListAdapter();
						if (adapter != null) {
							BaseAdapter baseAdapter = (BaseAdapter) adapter;
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Deletes through a bound cache service, or otherwise through a DELETE intent carrying
			// the item URI.
			case 19: // delete audio file
				if (playlist != null) {
					if (cacheService != null) {
						final AudioItem clickedItem = playlist.getItem(position);
						if (clickedItem != null) {
							cacheService.deleteItem(clickedItem.getUri());
						}
					} else {
						final AudioItem clickedItem = playlist.getItem(position);
						if (clickedItem != null) {
							Intent intent = new Intent(
									"com.brivitro.classic.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.brivitro.classic.extra.FROM_URI",
									clickedItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	
	/**
	 * Saved scroll state of the list. onRestoreInstanceState fills it, and onResume applies it
	 * once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Offset between list rows and playlist indices, added in onListItemClick, onCreateContextMenu
	 * and onContextItemSelected.
	 */
	private int listOffset;

	/**
	 * Sets up the screen in order: layout and control stub, button listeners, theme and action
	 * bar, context menu, saved dialog and title state, then the playlist source. If the manager is
	 * idle, an expandable playlist is loaded through it and any other playlist is built from the
	 * resource arrays at once. If the manager is busy, its broadcasts will deliver the playlist,
	 * and only the spinner is restored.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.audio_list);
		
		int stubId = R.id.music_controls;
		ViewStub stub = (ViewStub)findViewById(stubId);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the id defined by the inflated layout instead of overriding it.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleTextView = (TextView)v.findViewById(R.id.track_title);
				if (titleTextView != null) {
					try {
						// A parse failure is caught and leaves the layout's text colour.
						int playerTitleTextColor = ColorParser.parse("#bebebe");
						titleTextView.setTextColor(playerTitleTextColor);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}


		if (themeId == -1) {
			themeId = ShareHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean isBackground = false;
			ShareHelper.setupActionBar(actionBar, isBackground, themeHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = (ListView) getListView();
		
		registerForContextMenu(lv);

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7f, roughly half opaque, over grey 0x333333.
			final int frostingColor = 0x7f333333;
			frosting.setBackgroundColor(frostingColor);
		}

		// Read progress and status from saved instance.
		boolean gettingTrackInfo = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			// This key must match the one written in onSaveInstanceState, as must every key below.
			lastBadHtml = icicle.getString("LastBad7Html");
			trackInfoItem = icicle.getParcelable("GettingTrackInfo");
			// A fetch was under way if an item was saved; otherwise the finished dialog may have
			// been showing.
			gettingTrackInfo = (trackInfoItem != null ? true
					: showingTrackInfo);
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		
		// Playlist Manager
		initialLoad = (icicle == null ? true : false);
		if (!Radio116818_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116818_track_types, R.array.Radio116818_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day is 1000 * 60 * 60 * 24 = 86,400,000 ms; 0 is passed while track info is
				// being fetched or shown.
				long waitTime = ((showingTrackInfo || gettingTrackInfo) ? 0 : 1000 * 60 * 60 * 24);
				loadPlaylist(waitTime);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				final String folder = "Radio116818/radio_playlist_495705_504518_116818";
				playlist = builder
						.setName(folder)
						.setResources(
								this, 
								R.array.Radio116818_track_files, 
								R.array.Radio116818_track_titles,
								R.array.Radio116818_track_descriptions, 
								R.array.Radio116818_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
						.build();
				// The adapter is set now, since no manager broadcast will follow for this
				// playlist.
				refreshListAdapter(lv);
			}			
		} else {
			// On a fresh start these flags are not in a bundle, so they are worked out here; a
			// restored start keeps the saved values.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116818_track_types,
						R.array.Radio116818_track_files);
				needRefreshAction = playlistExpandable; 
			}
			if (Radio116818_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);

		ScreenHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastDisplayRotation = display.getRotation();
		}

	}
	
	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Kept until onResume, which applies it to the list.
		listState = icicle.getParcelable("listState");
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Acts only for a valid playlist index. Each entry takes the raw adapter position as its item
	 * id and its feature as its group id (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share),
	 * which onContextItemSelected decodes. The ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(
						6,
						info.position,
						0, 
						R.string.audio_context_menu_track_info); 
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(
						1, 
						info.position, 
						0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(
						2, 
						info.position, 
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(
						3,
						info.position, 
						0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareContextEnabled) {
				menu.add(
						4, 
						info.position, 
						0,
						R.string.audio_context_menu_share); 
			}
		}
	}

	/**
	 * True unless the phone type is PHONE_TYPE_NONE; when no TelephonyManager is returned, the
	 * device counts as having telephony.
	 */
	private boolean hasTelephony() {
		boolean rslt = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				rslt = false;
			}
		}
		return rslt;
	}

	/**
	 * Builds the error dialog, the track-info dialog and the indeterminate progress dialog. The
	 * track-info view is kept in trackInfoView so that onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(
					R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok,
					new Radio116818DismissOnClick(this));
			builder.setOnCancelListener(new Radio116818DismissOnCancel(this));
			dialog = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio116818CancelTaskOnCancel(
					this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	/**
	 * Inflates the list menu and then the default menu. The share item is removed while
	 * shareActionEnabled is false. The refresh item is kept only when needRefreshAction is set,
	 * and a spinner request deferred while the item was missing is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate our menu.
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		

		if (shareActionEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					// Share the correct intent.
					Intent shareIntent = createShareIntent();
					if (shareIntent != null) {
						actionProvider.setShareIntent(shareIntent);
					}
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}


		menuInflater.inflate(R.menu.default_options_menu,
				menu);

		// Playlist Manager
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Cancels any track-info task and drops the references to the item, the service and the
	 * background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indices are ignored; any other index goes to playTrackAt.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}


	/**
	 * Returns true for every item not passed to the superclass. The shuffle cases, and the repeat
	 * cases without a playlist, leave handled false. Those items therefore also go through
	 * ShareHelper.handleOptionsItem and, if it returns false, through the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean layoutWasResized = false;
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.refresh:
			// Saved first so that refreshListAdapter restores the scroll after the expansion.
			saveListState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this, audioService
								.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}

		if (!handled) {
			if (com.brivitro.classic.ShareHelper.handleOptionsItem(
					this, item)) {
			} else {
				return super.onOptionsItemSelected(item);
			}
		}

		boolean rslt = true;
		if (handled || layoutWasResized) {
			rslt = true;
		}
		return rslt;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Each pause stores the scroll position and playback state, so a later refreshListAdapter
		// can restore the scroll.
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For the track-info dialog, fills in title, artist, album, year, stream status and
	 * description, hiding the heading, divider and text of each empty field; a missing title shows
	 * track_has_no_title. For the progress dialog, starts the fetch. Live streams fetch HTML
	 * unless the URI equals lastBadHtml, asset files are opened from the playlist folder, and
	 * other URIs are loaded as streams. Failures and the no-item case are posted to uiHandler.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView dialogTitleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (dialogTitleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						dialogTitleTextView.setText(trackInfoTitle);
					} else {
						dialogTitleTextView
								.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistDialogTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistDialogTextView != null) {
						artistDialogTextView.setText(trackInfoArtist);
						artistDialogTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistDialogTextView != null) {
						artistDialogTextView.setVisibility(View.GONE);
					}
				}
				
				// Album
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumDialogTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumDialogTextView != null) {
						albumDialogTextView.setText(trackInfoAlbum);
						albumDialogTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumDialogTextView != null) {
						albumDialogTextView.setVisibility(View.GONE);
					}
				}
				
				// Year
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearDialogTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearDialogTextView != null) {
						yearDialogTextView.setText(trackInfoYear);
						yearDialogTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearDialogTextView != null) {
						yearDialogTextView.setVisibility(View.GONE);
					}
				}

				// SHOUTcast status
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastDialogTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastDialogTextView != null) {
						shoutcastDialogTextView.setText(trackInfoShoutcast);
						shoutcastDialogTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastDialogTextView != null) {
						shoutcastDialogTextView.setVisibility(View.GONE);
					}
				}

				// Description
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionDialogTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionDialogTextView != null) {
						descriptionDialogTextView.setText(trackInfoDescription);
						descriptionDialogTextView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							final Runnable scrollRunnable = new Radio116818ScrollRunnable(
									this, scrollView);
							// Posting runs the runnable on a later pass of the UI thread, after
							// this method has returned and the text has been set.
							scrollView.post(scrollRunnable);
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionDialogTextView != null) {
						descriptionDialogTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			if (trackInfoItem != null) {
				boolean isStream = trackInfoItem.getType()
						.isLiveStream();
				if (isStream) {
					final String html = trackInfoItem.getUri();
					// A URI equal to lastBadHtml skips the fetch and shows empty stream info at
					// once.
					if (isNewHtml(html)) {
						final AudioItem item = trackInfoItem;
						final Radio116818ItemErrorCallback callback = new Radio116818ItemErrorCallback(
								this, item);
						final HtmlFetchTask task = new HtmlFetchTask(
								callback);
						infoTask = task;
						task.execute(new String[] { trackInfoItem.getUri() });
					} else {
						final AudioItem item = trackInfoItem;
						final StreamInfo info = StreamInfo.empty();
						postTrackInfo(item, info);
					}
				} else {
					AudioItem item = trackInfoItem;
					final Radio116818ItemInfoCallback callback = new Radio116818ItemInfoCallback(
							this, item);
					if (item.isAsset()) { // If it's a file...
						MetadataTask task = new MetadataTask(callback);
						infoTask = task;
						try {
							AssetFileDescriptor afd;
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "dir" and URI "a.mp3" open "dir/a.mp3". A null or
							// empty folder, or no playlist yet, leaves the URI unchanged.
							if (folder != null && !"".equals(folder)) {
								folder += "/";
								filename = folder + filename;
							}
							afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// Clearing these keeps onSaveInstanceState from recording a fetch that
							// has already failed.
							infoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								final Runnable runnable = new Radio116818ItemInfoRunnable(
										this, item);
								uiHandler.post(runnable);
							}
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(
								callback);
						infoTask = task;
						task.execute(new String[] { trackInfoItem.getUri() });
					}
				}
			} else {
				if (uiHandler != null) {
					final Runnable runnable = new Radio116818TrackErrorRunnable(
							this);
					uiHandler.post(runnable);
				}
			}
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts only for expandable playlists. An EXPANDED status rebuilds the playlist, and a SAVED
	 * status reloads the file with a one-day age; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio116818_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then cleared, so later resumes keep the live scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	/**
	 * Writes the keys that onCreate reads back. The dialog scroll is measured and written only
	 * while the track-info dialog is showing; otherwise no scroll key is written and onCreate
	 * falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with its START action and player type 3, binds the cache service,
	 * and registers the three receivers, each guarded so that a repeated onStart adds nothing
	 * twice. The final updateNowPlayingUi only has an effect when audioService is already set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);

		ShareHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType =  PodcastPreferences.getDefaultPlayMode(this);
		
		// start and bind to service.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent(
					"com.brivitro.classic.audio.action.START", null, this,
					AudioService.class);
			bindIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE",
					3);
			bindService(bindIntent, audioConnection,
					Context.BIND_AUTO_CREATE);	
		}

		if (!cacheServiceBound) {
			// A false result leaves the flag clear, so the next onStart tries again.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.brivitro.classic.broadcast.STATE_CHANGED");
			iFilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.brivitro.classic.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio116818$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio116818$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, iFilter);
			}
		}
		
		// Playlist Manager
		if (playlistReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.brivitro.classic.Radio116818.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio116818$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, iFilter);
			}
		}
		updateNowPlayingUi();
	}


	/**
	 * Undoes onStart. It saves an expandable playlist when the manager is neither saving nor
	 * expanding, cancels loadTask and unbinds both services. It then unregisters the receivers,
	 * drops cached views, hides the spinner and stops the blink.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Playlist Manager
		if (playlistExpandable && !Radio116818_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// bindRequested covers a bind whose connection has not arrived yet, which still needs
		// unbinding.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

		// Playlist Manager
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropped so that the next setTrackTitle and resetProgress look the views up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		Radio116818.stopTimeBlink(this);
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	final static int DIALOG_ERROR = 0;
	final static int DIALOG_TRACK_INFO = 2;
	final static int DIALOG_GETTING_TRACK_INFO_ID = 3; // progress

	/**
	 * The track-info state below is saved in onSaveInstanceState and read back in onCreate, so the
	 * dialog survives recreation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	TrackInfoTask infoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * volatile, so a write from another thread is seen by isNewHtml on the UI thread.
	 */
	volatile String lastBadHtml;
	/**
	 * Created with the activity, so its posts run on the thread that created it.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Treats position as a playlist index and sets it as this playlist's current index. If the
	 * adapter has an item there and the service exists, it hands the playlist over, turns autoplay
	 * off and starts the play action with TRACK_INDEX. It then clears the cached title view and
	 * either refreshes the display when connected or binds with the same intent when not.
	 */
	private void playTrackAt(int position) {
		boolean gotItem = false;
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		if (getListAdapter().getItem(position) != null) {
			gotItem = true;
		}
		if (gotItem && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			playIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX",
					position);
			startService(playIntent);
			trackTitleView = null;
			if (serviceConnected) {
				updateNowPlayingUi();
			} else {
				final int flags = Context.BIND_AUTO_CREATE;
				bindRequested = true;
				bindService(playIntent, audioConnection, flags);
			}
		}
	}
	
	/**
	 * Creates the adapter on first use or swaps its playlist, then restores the scroll stored by
	 * saveListState.
	 */
	private void refreshListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116818));
			} else {
				PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Autoplay runs once on a fresh start, and only when both the playlist and the service
			// are available. It starts track 0 when the service is idle, or when it is stopped on
			// a different playlist. Example: a service stopped on this same playlist gets no
			// autoplay. initialLoad is cleared only when this check runs, so a later call can
			// still trigger it.
			if (initialLoad && playlist != null && audioService != null) {
				boolean autoPlay = false;
				boolean samePlaylist = playlist.matches(audioService
						.getPlaylist());
				if (audioService.isIdle() 
						|| (audioService.isStopped() && !samePlaylist)) {
					autoPlay = true;
				}
				if (autoPlay) {
					final int index = 0;
					playTrackAt(index);
				}
				initialLoad = false;
			}			
		}
	}

	/**
	 * Clears infoTask and trackInfoItem so onSaveInstanceState no longer records a pending fetch,
	 * then posts the result to the UI thread.
	 */
	void postTrackInfo(AudioItem item, StreamInfo info) {
		infoTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			final Runnable runnable = new Radio116818PlayItemRunnable(this, item, info);
			uiHandler.post(runnable);
		}
	}

	/**
	 * A null URI is never new; any other URI is new unless it equals lastBadHtml.
	 */
	final private boolean isNewHtml(String html) {
		boolean rslt = false;
		if (html != null && !html.equals(lastBadHtml)) {
			rslt = true;
		}
		return rslt;
	}

	// Helpers used by the receiver and callback classes.

	static void refreshList(Radio116818 radio, ListView lv) {
		radio.refreshListAdapter(lv);
	}

	static void showPlayState(Radio116818 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	static void showTime(Radio116818 radio, String timeText) {
		radio.setTimeText(timeText);
	}

	/**
	 * Acts only once the time view has been found, and leaves the view visible whatever point the
	 * blink had reached.
	 */
	static void stopTimeBlink(Radio116818 radio) {
		if (radio.progressTicker != null && radio.currentTimeView != null) {
			radio.progressTicker.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void startTimeBlink(Radio116818 radio) {
		if (radio.progressTicker != null) {
			radio.progressTicker.start();
		}
	}

	/**
	 * Looks up the seek bar if needed, sets it to 0 and sets the time text to 0:00; used for the
	 * Stopped state.
	 */
	static void resetProgress(Radio116818 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache path for it
	 * names an existing file.
	 */
	static boolean isCached(Radio116818 radio, String uri) {
		return radio.cacheService != null && uri != null && uri.length() > 0
				&& new File(radio.cacheService.getPath(uri)).exists();
	}

	/**
	 * A null info, or the object that StreamInfo.empty() returns (compared by reference), gives
	 * the bare item title and no stream status. Otherwise the song title follows the item title
	 * after a blank line: item X and song Y give X, two line separators, then Y. The status block
	 * lists online or offline (status 0 is offline), listeners, peak, maximum and bitrate on
	 * separate lines. Artist, album and year are always emptied, and the description comes from
	 * the item.
	 */
	static void applyTrackInfo(Radio116818 radio, AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	// Hands the new playlist to the service, keeping the current track when it is still present.
	static void syncServicePlaylist(Radio116818 radio, Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist.
		if (radio.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = radio.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepare();
				// The manager receiver passes radio.playlist itself, so this asks whether the
				// service already holds that object; if it does, the index search is skipped.
				if (!oldPlaylist.isIdentical(radio.playlist)) {
					// A playlist that does not match is not handed over at all.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int trackIndex = oldPlaylist.getCurrentIndex();
					// Keeps the old index while it still points at the service's current item.
					// Otherwise it searches the new playlist for that item, then for its URI.
					// Example: old index 3 holds another item and the item is found at 5, so the
					// new playlist's current index becomes 5. With no current item, the index is
					// -1 and the new playlist keeps its own index.
					if (trackIndex == -1
							|| !AudioItem.isSame(oldPlaylist.getItem(trackIndex),
									radio.audioService.getCurrentItem())) {
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Runs whenever the service had a playlist, so the new one reports the service's
				// state.
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			// A service without a playlist receives the new one unchanged.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

}
