/*
 * Activity that shows a radio station playlist as a list, binds to the audio playback and cache
 * services and sends them commands as intents. onCreate either builds the playlist from resource
 * arrays or asks the playlist manager service to load or expand it. That result comes back as
 * broadcasts handled by the playlist manager receiver, which installs it here and pushes it to the
 * playback service. onStart binds both services and registers three receivers, and onStop undoes
 * each step and resets the bind flags, so the two must stay paired. Playback state, position and
 * now-playing text flow back from the service through the audio service receiver into the
 * package-private fields and views.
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

public class Radio116835 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Combined with the folder into playlistPath, the name given to each PlaylistBuilder here.
	 */
	private static final String playlistName = "radio_playlist_495705_504518_116835";
	private static final String playlistPath = "Radio116835/" + playlistName;
	/**
	 * File name handed to the playlist manager for save, load and expand, so all three refer to
	 * the same stored playlist.
	 */
	private static final String playlistFilename = "Radio116835_playlist.json";
	private static boolean sFirstLaunch = true;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; id 3 starts
	 * the info fetch and id 2 shows its result.
	 */
	private static final int DIALOG_CONFIRM_CLEAR_QUEUE = 0;
	private static final int DIALOG_TRACK_INFO_LOAD = 3;
	private static final int DIALOG_TRACK_INFO = 2;
  
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Last text given to setTrackTitle; saved in the instance state and compared with
	 * R.string.no_track to decide whether to blank the title on stop.
	 */
	String statusText;
	TextView currentTimeView;
	SeekBar seekBar;

	/**
	 * Cleared in onDestroy; code here tests it for null before use, directly or through
	 * isServicePlayingThisList.
	 */
	AudioService audioService;
	/**
	 * The list shown by the adapter; replaced by the playlist manager receiver when a load or
	 * expand finishes.
	 */
	Playlist playlist;

	TrackInfoLoader pendingInfoLoader;

	/**
	 * -1 means not resolved yet; onCreate fills it from ShareHelper.
	 */
	int themeId = -1;
	/**
	 * Private and never assigned, so it stays 0 and list positions equal playlist indexes.
	 */
	private int listOffset;
	/**
	 * Saved across recreation; needRefreshAction decides whether the refresh menu item is kept,
	 * and startProgressWhenReady defers the spinner until onCreateOptionsMenu has found that item.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean startProgressWhenReady;
	private MenuItem refreshMenuItem;
	/**
	 * True only for a start with no saved state; updateListView clears it once the service is
	 * bound.
	 */
	boolean firstLoad;
	/**
	 * Holds the bindService result, so a failed bind is tried again on the next onStart.
	 */
	boolean cacheServiceBound;
	private boolean configChanging;
	/**
	 * Scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Together with bindPending, keeps onStart from binding twice; onStop unbinds when either is
	 * set.
	 */
	boolean serviceBound = false;

	private TextView trackTitleView;
	private ImageView albumArtView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private PlayerType playbackMode = PlayerType.STREAM;

	AudioCacheService audioCacheService;

	private Radio116835$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio116835$AudioServiceReceiver audioServiceReceiver;

	private Toast toast = null;

	/**
	 * Track info dialog content kept in fields so onSaveInstanceState can store it and
	 * onPrepareDialog can refill the views after recreation.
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
	 * Item whose info is being fetched; saved as GettingTrackInfo and cleared by showTrackInfo or
	 * by a failed asset open.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Volatile so a write from any thread is visible to the UI thread; a stream URI equal to it
	 * skips the HTML fetch.
	 */
	volatile String lastBad7Html;

	private View trackInfoView;

	/**
	 * Set when bindService has been called for the playback service but the connection has not
	 * been marked bound.
	 */
	private boolean bindPending = false;

	/**
	 * These flags decide both which context menu items are added and whether their actions run;
	 * only sharing starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	
	boolean blinkVisible = false;

	private Radio116835$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	private Radio116835CacheRefreshTask expandTask;

	private int lastDisplayRotation = -1;

	private ServiceConnection serviceConnection = new Radio116835PlayerConnection(
	        this);
	private ServiceConnection secondServiceConnection = new Radio116835CacheConnection(
	        this);

	/**
	 * Drives the blinking time text while paused; startTimeBlinking and stopTimeBlinking start and
	 * stop it.
	 */
	ProgressTimer positionTimer = new ProgressTimer(new Radio116835BlinkRunnable(
	        this));

	/**
	 * Posted one second out by updateNowPlayingUi while the service is playing.
	 */
	Runnable positionUpdater = new Radio116835ProgressRunnable(this);

	/**
	 * Builds "title (album, year, artist)", leaving out empty parts. For example, "Song", "A",
	 * "1999", "B" gives "Song (A, 1999, B)", and year only gives "Song (1999)". With no title the
	 * URI alone is used, and a null item gives empty text. Non-empty text passes through
	 * R.string.listening_to; empty text stays empty so that callers fall back to the station name.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String year = item.getYear();
				String artist = item.getArtist();

				boolean hasAlbum = false;
				boolean hasYear = false;
				boolean hasArtist = false;

				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}

				if (hasAlbum || hasYear || hasArtist) {
					nowPlayingText = title + " (";

					if (hasAlbum) {
						nowPlayingText += album;

						if (hasYear) {
							nowPlayingText += ", " + year;
						}

						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
					} else if (hasYear) {
						nowPlayingText += year;
						
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
					}

					nowPlayingText += ")";
				} else {
					nowPlayingText = title;
				}

				// Only items that opt in through isRemote get their URI appended after the title
				// block.
				if (item.isRemote()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			} else {
				String streamUrl = item.getUri();
				if (streamUrl == null || streamUrl.length() <= 0) {
					nowPlayingText = "";
				} else {
					nowPlayingText = item.getUri();
				}
			}
		}

		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lets LifecycleHelper react before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons by view id. Transport buttons go to the playback service as
	 * intents built from the action names it reports. Prev and next move only the local playlist
	 * cursor when the service is not playing this list, and show an error toast when there is no
	 * playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist before play, so the TRACK_INDEX extra refers
					// to it; with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent serviceCmd = new Intent(audioService.getPlayAction(), null,
					        this, audioService.getClass());
					serviceCmd.putExtra("com.brivitro.classic.extra.TRACK_INDEX",
					        playlist != null ? playlist.getCurrentIndex() : 0);
					serviceCmd.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
					startService(serviceCmd);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceCmd = new Intent(audioService.getPauseAction(), null,
					        this, audioService.getClass());
					startService(serviceCmd);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceCmd = new Intent(audioService.getStopAction(), null,
					        this, audioService.getClass());
					startService(serviceCmd);
				}
			} else if (id == R.id.prev) {
				if (isServicePlayingThisList()) {
					Intent serviceCmd = new Intent(audioService.getPreviousAction(), null,
					        this, audioService.getClass());
					startService(serviceCmd);
				} else {
					if (playlist != null) {
						// Moving the cursor locally changes which row is current, so the adapter
						// is told to redraw.
						playlist.previous();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
						        R.string.error_no_playlist, Toast.LENGTH_LONG)
						        .show();
					}
				}
			} else if (id == R.id.next) {
				if (isServicePlayingThisList()) {
					Intent serviceCmd = new Intent(audioService.getNextAction(), null,
					        this, audioService.getClass());
					startService(serviceCmd);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
						        R.string.error_no_playlist, Toast.LENGTH_LONG)
						        .show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles shuffle; the toast text names the new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
					        getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
					        getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// value saved in preferences rather than from the playlist. A missing preference
				// counts as OFF; a stored name that is not a constant makes valueOf throw.
				switch (RepeatMode.valueOf(getSharedPreferences(
				        "com.brivitro.classic.AudioActivity", MODE_PRIVATE)
				        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
	 * The item id holds the list position and the group id picks the action, matching the ids
	 * added in onCreateContextMenu. Handled groups return true; an unknown group or an item id of
	 * -1 goes to the superclass. Most branches do nothing when the playlist or track is missing,
	 * while share and ringtone show a toast.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		int listIndex = item.getItemId();
		if (listIndex != -1) {
			// Converts the list position to a playlist index; see listOffset.
			int trackIndex = listIndex + listOffset;

			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneAllowed) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // Notification sound
				if (notificationAllowed) {
					setAsRingtone(trackIndex,
					        RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // Alarm Sound
				if (alarmAllowed) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // Share
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null) {
							String nowPlayingText = buildNowPlayingText(track);
							// A track with neither title nor URI gives empty text, so the station
							// name is shared instead.
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to,
								        ShareHelper.getStationName(this, themeId));
							}
	
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
							        nowPlayingText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6: // Track Info
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						track.getType().isLiveStream();
						pendingTrackInfoItem = track;
						// onPrepareDialog for this id starts the fetch from pendingTrackInfoItem,
						// so the field must be set before showDialog.
						showDialog(DIALOG_TRACK_INFO_LOAD);
					}
				}
				break;

			case 11: // Download and play
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null && track.isDownloadable()) {
						// Live streams are skipped; only other downloadable tracks reach the
						// cache.
						if (!track.getType().isLiveStream()) {
							// With the cache service bound the call is direct; otherwise the same
							// request goes as a DOWNLOAD intent with AUTOPLAY true, mirroring the
							// true passed last to download.
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
								Intent serviceCmd = new Intent(
								        "com.brivitro.classic.AudioCache.action.DOWNLOAD",
								        null, getApplicationContext(),
								        AudioCacheService.class);
								serviceCmd.putExtra(
								        "com.brivitro.classic.extra.FROM_URI",
								        track.getUri());
								serviceCmd.putExtra("com.brivitro.classic.extra.AUTOPLAY",
								        true);
								startService(serviceCmd);
							}
						}
					}
				}
				break;

			case 12: // Download
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null && track.isDownloadable()) {
						if (!track.getType().isLiveStream()) {
							// Same as the previous case, but with autoplay false in both the
							// direct call and the intent.
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							} else {
								Intent serviceCmd = new Intent(
								        "com.brivitro.classic.AudioCache.action.DOWNLOAD",
								        null, getApplicationContext(),
								        AudioCacheService.class);
								serviceCmd.putExtra(
								        "com.brivitro.classic.extra.FROM_URI",
								        track.getUri());
								serviceCmd.putExtra("com.brivitro.classic.extra.AUTOPLAY",
								        false);
								startService(serviceCmd);
							}
						}
					}
				}
				break;

			case 13:
				// Cancelling a download needs the bound cache service. Without one, the request is
				// dropped.
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;

			case 14: // Play
				// Groups 14 and 15 both play the chosen track.
				playTrack(trackIndex);
				break;

			case 15:
				playTrack(trackIndex);
				break;

			case 16: // Pause
				if (audioService != null && playlist != null
				        && playlist.matches(audioService.getPlaylist())) {
					// Pause and stop act only when the chosen row is the current track of the list
					// the service is playing; autoplay is turned off before the command.
					if (playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent serviceCmd = new Intent(
						        audioService.getPauseAction(), null, this,
						        audioService.getClass());
						startService(serviceCmd);
					}
				}
				break;

			case 17: // Stop
				if (audioService != null && playlist != null
				        && playlist.matches(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent serviceCmd = new Intent(
						        audioService.getStopAction(), null, this,
						        audioService.getClass());
						startService(serviceCmd);
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					// The service rewinds only when the chosen track is its current track on this
					// list, while the cache resets the saved position to 0 for any track; the list
					// redraws if either happened.
					boolean refreshList = false;
					if (playlist.matches(audioService.getPlaylist())
					        && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.rewind();
						refreshList = true;
					}

					if (audioCacheService != null) {
						audioCacheService.setItemPosition(playlist.getItemUri(trackIndex), 0);
						refreshList = true;
					}

					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // Delete
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// Deletes through the bound cache service, or sends a DELETE intent when
						// it is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.getUri());
						} else {
							Intent serviceCmd = new Intent(
							        "com.brivitro.classic.AudioCache.action.DELETE",
							        null, getApplicationContext(),
							        AudioCacheService.class);
							serviceCmd.putExtra(
							        "com.brivitro.classic.extra.FROM_URI",
							        track.getUri());
							startService(serviceCmd);
						}
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the controls, wires the buttons, applies the theme and restores saved fields, then
	 * chooses how to get the playlist. If the playlist manager is idle, an expandable playlist is
	 * loaded through it, while a fixed one is built here from the resource arrays. If the manager
	 * is busy, its finishing broadcast delivers the playlist later and only the spinner is
	 * restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated view keeps the id from its own layout.
			controlStub.setInflatedId(View.NO_ID);
			View controlView = controlStub.inflate();
			if (controlView != null) {
				TextView titleView = (TextView)controlView.findViewById(R.id.track_title);
				if (titleView != null) {
					// A colour string that ColorParser rejects leaves the default colour.
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			} else {
				controlStub.setVisibility(View.GONE);
			}
		}
		
		// Each button is looked up only if still null, the same lazy pattern
		// updatePlayPauseButtons uses.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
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
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean startExpandingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBad7Html;
			
			// An unfinished fetch or an open dialog both mark the track info as needing fresh
			// data, which sets the load age limit below to 0.
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				startExpandingTrackInfo = true;
			} else if (showingTrackInfo) {
				startExpandingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts the pre-recreation title back into the title view.
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
			        .getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
			        .getBoolean("PlaylistIsExpandable");
		}

		firstLoad = (savedInstanceState == null);

		// While the manager is loading or expanding, no new request is made; the expandable flag
		// is worked out only on a fresh start.
		if (!Radio116835_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
			        R.array.Radio116835_track_types,
			        R.array.Radio116835_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Sent as MAX_AGE_MILLISECS; 0 replaces the day when the track info dialog was
				// open or loading.
				long maxAge = 86400000; // 1 day
				if (showingTrackInfo || startExpandingTrackInfo) {
					maxAge = 0;
				}

				loadPlaylist(maxAge);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				// A non-expandable playlist comes complete from the resource arrays, so it is
				// built and shown at once.
				playlist = builder.setName(playlistPath).setResources(this,
				        R.array.Radio116835_track_files,
				        R.array.Radio116835_track_titles,
				        R.array.Radio116835_track_descriptions,
				        R.array.Radio116835_track_types)
				        .setSource(PlaylistSource.AUTOMATIC)
				        .setPlaylistMode(getPlaylistMode())
				        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				updateListView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
				        R.array.Radio116835_track_types,
				        R.array.Radio116835_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio116835_PlaylistManager.isExpanding(this)) {
				// Shows the spinner for an expansion still running from before.
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);

		ScreenHelper.init(this);
		
		WindowManager wm = (WindowManager)getSystemService(
			Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastDisplayRotation = display.getRotation();
		}
	}

	/**
	 * Each item uses the group id as its action and the list position as its item id, which
	 * onContextItemSelected reverses. Items appear only for a valid playlist index, and track info
	 * only when the track exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	        ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0,
				        R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Ringtone also needs isNonPhoneDevice to be true, which holds when telephony is
			// absent or reports a phone type.
			if (ringtoneAllowed && isNonPhoneDevice()) {
				menu.add(1, info.position, 0,
				        R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
				        R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
				        R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0,
				        R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once and reused, with onPrepareDialog called before each show,
	 * so contents are filled there rather than here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
		case DIALOG_CONFIRM_CLEAR_QUEUE:
			result = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
				// child views.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
			           .setTitle(R.string.track_info_dialog_title)
			           .setView(trackInfoView)
			           .setPositiveButton(android.R.string.ok, new Radio116835LoadOkListener(this))
			           .setOnCancelListener(new Radio116835LoadCancelListener(this));
	
				result = builder.create();
			}
			break;

		case DIALOG_TRACK_INFO_LOAD:
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);

			dlg.setOnCancelListener(new Radio116835CancelLoadListener(this));

			result = dlg;
			break;

		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	/**
	 * shareProviderEnabled starts false and is never set here, so the provider branch only runs if
	 * that changes; otherwise the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item
				        .getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent provIntent = buildShareIntent();
					provider.setShareIntent(provIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// the menu existed starts now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info fetch and drops the references to the service and to the album art
	 * view and its drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Tapping a row plays it; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items that leave result false, including both shuffle items and repeat items with no
	 * playlist, are offered to ShareHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceCmd = new Intent(audioService.getStopAction(), null, this,
				        audioService.getClass());
				startService(serviceCmd);
			}
			break;

		case R.id.refresh:
			// The scroll position is saved before expanding so updateListView can restore it when
			// the new list arrives.
			savePlaybackPosition();
			expandPlaylist();
			break;

		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		default:
			result = false;
			break;
		}

		return (result || ShareHelper.handleOptionsItem(this, item) || super
		        .onOptionsItemSelected(item));
	}

	/**
	 * Saves the scroll position, playback state and current track on every pause.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		savePlaybackPosition();
		configChanging = false;
	}

	/**
	 * For the info dialog, each field's heading, divider and text are shown only when the field is
	 * non-empty. For the loading dialog, the fetch is chosen by item kind: an HTML fetch for a
	 * live stream with a new URI, metadata read from an asset file, or a stream load for anything
	 * else. The running task is kept in trackInfoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue so it runs after the new text has
							// been laid out.
							scrollView.post(new Radio116835ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_LOAD) {
			final AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Stream
					if (isNewLastBad7Html(item.getUri())) {
						pendingTrackInfoItem = item;
						
						Radio116835PlaybackListener callback = new Radio116835PlaybackListener(this, item);
						HtmlFetchTask task = new HtmlFetchTask(callback);

						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingTrackInfoItem = item;

					Radio116835LoadCallback callback = new Radio116835LoadCallback(this, item);
					if (item.isAsset()) {
						// File bundled in the assets
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when it has one;
							// folder a and file b.mp3 open a/b.mp3.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio116835LoadRunnable(this,
								        item));
							}
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item an error runnable is posted.
				if (handler != null) {
					handler.post(new Radio116835TrackErrorRunnable(
					        this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returning to an expandable playlist rereads the manager's status: EXPANDED triggers another
	 * expansion, SAVED a load with a one-day limit, and other states do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus expansionStatus = Radio116835_PlaylistManager.readStatus(this);

			if (expansionStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (expansionStatus == PlaylistStatus.SAVED) {
				long maxAge = 86400000; // 1 day
				loadPlaylist(maxAge);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Applies the saved list scroll once, then drops it so later resumes keep the current
	 * position.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			ListView lv = getListView();
			lv.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back, under the same keys; the dialog scroll offset is taken
	 * only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView lv = getListView();
		listState = lv.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastBad7Html);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		
		outState.putBoolean("StartProgressWhenActionReady",
		        startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service with a START intent and binds the cache service, registers the
	 * three receivers if they are not already registered, then refreshes the now-playing views.
	 * Each step has a matching undo in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ShareHelper.updateActionBar(getSupportActionBar(), themeId);
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindPending) {
			// Set before binding so a second onStart before the connection reports does not bind
			// again.
			bindPending = true;

			Intent serviceCmd = new Intent(
			        "com.brivitro.classic.audio.action.START", null,
			        this, AudioService.class);
			serviceCmd.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			bindService(serviceCmd, serviceConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), secondServiceConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
			        "com.brivitro.classic.broadcast.STATE_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio116835$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
			        "com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio116835$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
			        "com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivitro.classic.Radio116835.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio116835$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlayingUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is still working on it, cancels the expand
	 * task, then unbinds and unregisters everything onStart set up. The title and seek bar views
	 * are dropped so they are looked up again later.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio116835_PlaylistManager.isLoadingOrExpanding(this)) {
			savePlaylist();
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		if (serviceBound || bindPending) {
			// Unbinds even when only a bind is pending, since bindService has already registered
			// the connection.
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (cacheServiceBound) {
			unbindService(secondServiceConnection);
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

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		stopTimeBlinking();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * True only when the service is bound and its playlist is this one by matches, not by
	 * instance. The receivers rely on this check.
	 */
	boolean isServicePlayingThisList() {
		return (audioService != null && playlist != null
		        && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * True when no telephony service is returned or the device reports any phone type other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isNonPhoneDevice() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * True only for a non-null URI that differs from lastBad7Html; a null URI gives false.
	 */
	private boolean isNewLastBad7Html(String htmlUrl) {
		boolean newHtml = false;
		
		if (htmlUrl != null) {
			if (!htmlUrl.equals(lastBad7Html)) {
				newHtml = true;
			}
		}
		
		return newHtml;
	}
	
	/**
	 * The stored preference wins; otherwise the local playlist's mode, then the service's, then
	 * SEQUENTIAL. A stored name that is not a constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		String storedMode = getSharedPreferences("com.brivitro.classic.AudioActivity",
		        MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode result = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;

		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result =  PlaylistMode.SEQUENTIAL;
			}
		}
		
		return result;
	}

	/**
	 * Hands a new playlist to the service while keeping the track it is playing. If the service's
	 * playlist is not identical to the current one but matches the new one, the current index is
	 * carried over: first the service list's index if its item is still the service's current
	 * item, else the new list's index of that item, else of its URI. A service playlist that
	 * matches neither makes this return without touching the service, and with no service playlist
	 * the new one is set directly.
	 */
	void setServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isIdentical(playlist)) {
					if (servicePlaylist.matches(newPlaylist)) {
						int index = -1;
						
						index = servicePlaylist.getCurrentIndex();
						if (index != -1) {
							AudioItem track = servicePlaylist.getItem(index);
							if (!AudioItem.isSame(track, audioService.getCurrentItem())) {
								index = -1;
							}
						}
						
						if (index == -1) {
							AudioItem track = audioService.getCurrentItem();
							if (track != null) {
								index = newPlaylist.indexOf(track);
		
								if (index == -1) {
									String key = track.getUri();
									index = newPlaylist.indexOfUri(key);
								}
							}
						}
		
						if (newPlaylist.isValidIndex(index)) {
							newPlaylist.setCurrentIndex(index);
						}
					} else {
						// A service playing a different list is left on that list.
						return;
					}
				}
				
				// The new list takes over the service's playback state so its rows show the right
				// indicator.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Applies the mode to the local and the service playlist and stores it, so getPlaylistMode
	 * finds it first next time.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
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
		
		SharedPreferences prefs = getSharedPreferences(
		        "com.brivitro.classic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	
	/**
	 * Applies the mode to the service and the local playlist and stores it where the repeat button
	 * in onClick reads it.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences(
		        "com.brivitro.classic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	
	/**
	 * Shows exactly one of play or pause: pause only while playing this list, play in every other
	 * case, including while another list plays.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean hasSeek = false;
		if (playing && isServicePlayingThisList()) {
			hasSeek = true;
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (hasSeek) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (hasSeek) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the cursor, then reads the track from the adapter at the same index. If both track and
	 * service exist, the service gets this playlist and a play intent with that index, and the
	 * title view is dropped so it is looked up again. When the service is not yet bound, the play
	 * intent also serves as the bind intent.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem track = (AudioItem)
			getListAdapter().getItem(trackIndex);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent serviceCmd = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceCmd.putExtra("com.brivitro.classic.extra.TRACK_INDEX", trackIndex);
			startService(serviceCmd);

			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;

				bindService(serviceCmd, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * Reuses one Toast so quick toggles replace the message rather than queue new toasts; null or
	 * empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
	
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label = "";
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return label;
	}
	
	void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	/**
	 * Records statusText even when the view is missing, so the text is still saved across
	 * recreation.
	 */
	final void setTrackTitle(String newTitle) {
		statusText = newTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}
	
	/**
	 * Needs mounted external storage. Live streams are refused, as is the ringtone type when
	 * isNonPhoneDevice is false; otherwise the track, folder and type go to SetRingtoneService as
	 * extras.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(trackIndex)) {
					track = playlist.getItem(trackIndex);
				}
	
				if (track != null) {
					if (track.getType().isLiveStream()) {
						String typeLabel = getRingtoneTypeLabel(ringtoneType);
						String infoMsg
						= getString(R.string.unable_to_set_live_stream, typeLabel);

						Toast.makeText(this, infoMsg, Toast.LENGTH_LONG).show();
					} else if (!isNonPhoneDevice()
					        && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
						        R.string.unable_to_set_ringtone_on_wifi,
						        Toast.LENGTH_LONG).show();
					} else {
						Intent serviceCmd = new Intent(this,
						        SetRingtoneService.class);
						serviceCmd.putExtra(
						        "com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", track);
						serviceCmd.putExtra(
						        "com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceCmd.putExtra(
						        "com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceCmd);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
					.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeLabel = getRingtoneTypeLabel(ringtoneType);
			String infoMsg
			= getString(R.string.unable_to_set_no_external_storage, typeLabel);

			Toast.makeText(this, infoMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a named playlist without the resource arrays, publishes it through
	 * Radio116835_PlaylistManager.setCurrentPlaylist, then asks the manager to expand it from the
	 * arrays and save afterwards. The PLAYLIST_EXPANDED broadcast later installs the result.
	 */
	final void expandPlaylist() {
		Intent serviceCmd = new Intent(
		        "com.brivitro.classic.Radio116835.PlaylistManager.action.EXPAND",
		        null, getApplicationContext(),
		        Radio116835_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder.setName(playlistPath)
		        .setSource(PlaylistSource.AUTOMATIC)
		        .setPlaylistMode(getPlaylistMode())
		        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (newPlaylist != null) {
			Radio116835_PlaylistManager.setCurrentPlaylist(newPlaylist);

			serviceCmd.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
			        R.array.Radio116835_track_files);
			serviceCmd.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
			        R.array.Radio116835_track_titles);
			serviceCmd.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			        R.array.Radio116835_track_descriptions);
			serviceCmd.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			        R.array.Radio116835_track_types);
			serviceCmd.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
			        playlistFilename);
			serviceCmd.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(serviceCmd);

			showRefreshProgress();
		} else {
			Toast.makeText(this,
			        R.string.unable_to_expand_playlist,
			        Toast.LENGTH_LONG).show();
			// If no playlist could be built, the list is redrawn with the existing one.
			updateListView(getListView());
		}
	}

	/**
	 * Swaps the refresh item for an indeterminate progress view, or defers that until
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu isn't ready yet, so start the progress once it is
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Acts only when the service plays this list. The title is pulled from the service only when
	 * the title view has not been looked up yet; a position of -1 shows 0:00; while playing, the
	 * position updater is scheduled one second out.
	 */
	final void updateNowPlayingUi() {
		if (audioService != null && isServicePlayingThisList()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					String nowPlayingText = audioService.getTrackTitle();
					setTrackTitle(nowPlayingText);
				}
			
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					setCurrentTimeText("0:00");
				}
	
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setCurrentTimeText("0:00");
			}
				
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Stops the blink and forces the time visible so it is not left hidden mid-blink; does nothing
	 * if the time view was never found.
	 */
	void stopTimeBlinking() {
		if (positionTimer != null && currentTimeView != null) {
			positionTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (positionTimer != null) {
			positionTimer.start();
		}
	}

	void resetSeekAndTime() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTimeText("0:00");
	}
	
	/**
	 * Stores the first visible row and its top offset for updateListView, plus the playback state
	 * and current index.
	 */
	private void savePlaybackPosition() {

		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);

				// Save position within first item (since it might
				// be partially scrolled off-screen).
				ed.putInt("listTop", top);

				if (playlist != null) {
					ed.putString("playerState", playlist.getPlaybackState()
					        .name());
					ed.putInt("currentTrack",
					        playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	/**
	 * The playlist is handed over through a static setter before the SAVE intent, since the intent
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent serviceCmd = new Intent(
		        "com.brivitro.classic.Radio116835.PlaylistManager.action.SAVE",
		        null, this, Radio116835_PlaylistManager.class);
		serviceCmd.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", playlistFilename);

		Radio116835_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceCmd);
	}

	/**
	 * With an active service the text is its title, unless that is the no-track text, followed by
	 * the URI for remote items. Otherwise the local current track is formatted by
	 * buildNowPlayingText, and empty text falls back to the station name.
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";

		if (audioService != null && audioService.isActive()) {
			String title = audioService.getTrackTitle();
			if (title != null && title.length() > 0
			        && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}

			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.isRemote()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem track = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(track);
		}
		
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to,
				ShareHelper.getStationName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return intent;
	}
	
	/**
	 * Clears the fetch state and posts the display step to the handler.
	 */
	final void showTrackInfo(AudioItem item, StreamInfo info) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (handler != null) {
			handler.post(new Radio116835ItemStartRunnable(this, item, info));
		}
	}

	/**
	 * Real stream info puts the song title two line separators below the item title and builds the
	 * shoutcast block: online when status is nonzero, then listener counts and bitrate, one per
	 * line. Empty or null info keeps only the item title and blanks the shoutcast text. Artist,
	 * album and year are always set empty, so onPrepareDialog hides them.
	 */
	void setTrackInfoFields(AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
			        .append(info.getStatus() != 0
			                ? getString(R.string.metadata_status_online)
			                : getString(R.string.metadata_status_offline))
			        .append(newline)
			        .append(getString(R.string.metadata_current_listeners,
			                Integer.valueOf(info.getCurrentListeners()),
			                Integer.valueOf(info.getUniqueListeners())))
			        .append(newline)
			        .append(getString(R.string.metadata_peak_listeners,
			                Integer.valueOf(info.getPeakListeners())))
			        .append(newline)
			        .append(getString(R.string.metadata_max_listeners,
			                Integer.valueOf(info.getMaxListeners())))
			        .append(newline)
			        .append(getString(R.string.metadata_bitrate,
			                Integer.valueOf(info.getBitrate())))
			        .toString();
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
	 * True only when the cache service is bound, the URI is non-empty and the cache path for it
	 * exists on disk.
	 */
	boolean isCachedLocally(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
		        && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Creates the adapter on the first call and later only swaps the playlist in. Then it restores
	 * the saved scroll. On first load with the service bound, it plays row 0 if the service has
	 * played nothing yet. firstLoad is cleared only once the service is
	 * bound, so a later call can still autoplay.
	 */
	void updateListView(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
				        R.layout.audio_list_row_radio116835));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (firstLoad && playlist != null) {
				if (audioService != null) {
					boolean isCurrent = playlist.matches(audioService.getPlaylist());
					if (audioService.isIdle()
							|| (audioService.isIdle() && !isCurrent)) {
						// Autoplay the first item
						playTrack(0);
					}
					
					firstLoad = false;
				}
			}
		}
	}
	
	/**
	 * Asks the manager to load the saved file with the given age limit; the receiver's
	 * PLAYLIST_NOT_LOADED branch falls back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent serviceCmd = new Intent(
		        "com.brivitro.classic.Radio116835.PlaylistManager.action.LOAD",
		        null, this, Radio116835_PlaylistManager.class);
		serviceCmd.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", playlistFilename);
		serviceCmd.putExtra(
		        "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceCmd);
	}
}
