/*
 * Shows a radio station's track list and drives playback through a bound AudioService, with an
 * AudioCacheService for downloads and saved positions. onCreate either builds the playlist at once
 * from resource arrays or asks Radio116838_PlaylistManager to load or expand it, and the manager's
 * results come back as broadcasts to the playlist manager receiver. onStart binds both services
 * and registers three receivers, and onStop undoes all of it, so the receivers and service
 * references are only live between the two. Commands go to the service as intents whose actions
 * the service supplies, while state comes back through broadcasts that set the title, time,
 * buttons and list.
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

public class Radio116838 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugLogging = true;

	/**
	 * Hands a playlist item to SetRingtoneService as a ringtone, notification or alarm sound. Each
	 * check ends in a toast when it fails: external storage must be mounted, a playlist must
	 * exist, the position must be valid, the item must not be a live stream, and a ringtone needs
	 * a phone radio. The result arrives later as a broadcast to the ringtone receiver. type must
	 * be one of the three RingtoneManager types that getSoundTypeLabel accepts, or the live-stream
	 * and no-storage branches throw.
	 */
	private void setItemAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String soundType = getSoundTypeLabel(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundType), Toast.LENGTH_LONG).show();
					} else {
						boolean ringtoneCanBeSet = true;
						// Only ringtones need telephony; notification and alarm sounds can still
						// be set on a device without a phone radio.
						if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
							ringtoneCanBeSet = false;
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						if (ringtoneCanBeSet) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String soundType = getSoundTypeLabel(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundType), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxItemAge in
	 * milliseconds; DateUtils.DAY_IN_MILLIS, for example, is 86400000. The outcome comes back
	 * later as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver expand the
	 * playlist from resources instead.
	 */
	private void loadPlaylist(long maxItemAge) {
		Intent intent = new Intent("com.brivitro.classic.Radio116838.PlaylistManager.action.LOAD", null, this,
				Radio116838_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116838_playlist.json");
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxItemAge);
		startService(intent);
	}

	/**
	 * Creates the list adapter on first use and afterwards swaps the current playlist into the
	 * existing adapter, then scrolls to the position stored by saveListPosition. A null listView
	 * makes the whole call do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116838);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// listIndex and listTop come from saveListPosition; when nothing has been saved,
				// both default to 0, the top of the list.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// restoreSelection is true only when onCreate had no saved state, and it is cleared
			// here once both the playlist and the service exist, so a call made before the service
			// connects keeps it pending. The first item is played only when the service is idle,
			// or is preparing a different playlist; a list that is already playing is left alone.
			if (restoreSelection && playlist != null && audioService != null) {
				boolean sameList = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPreparing() && !sameList)) {
					playItem(0);
				}
				restoreSelection = false;
			}
		}
	}

	/**
	 * Clears the running task and the pending item first, so onSaveInstanceState stops saving a
	 * request that has finished, then defers the rest of the work to the handler.
	 */
	void updateTrackInfo(AudioItem item, StreamInfo streamInfo) {
		infoLoadTask = null;
		pendingInfoItem = null;

		// Finish the work in a later pass of the message loop.
		if (handler != null) {
			handler.post(new PlaybackStartRunnable(this, item, streamInfo));
		}
	}

	/**
	 * Fills the fields read by onPrepareDialog. The artist, album and year are always blanked
	 * here, so their sections stay hidden, and the description always comes from the item.
	 */
	void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// Compared by identity with StreamInfo.empty(), so only that exact instance counts as no
		// info. Real info puts the song title below the item title after a blank line.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A getStatus() of 0 is shown as offline and any other value as online; the listener
			// counts and bitrate follow on separate lines.
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/*
	 * Resets the playlist maintained in the AudioService so that it uses the
	 * given playlist, keeping the currently playing track where possible.
	 */
	void resetServicePlaylist(Playlist newPlaylist) {
		// With no service or a null list nothing is sent. The playlist manager receiver calls this
		// after replacing the activity's playlist field.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();
				// Compared with the activity's field rather than the argument; the receiver
				// assigns the new list to that field before calling, so on that path both are the
				// same object.
				if (!serviceList.isIdentical(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						// A service playing a list that does not match the new one keeps its own
						// playlist, because this return also skips the setPlaylist call below.
						return;
					}

					// The list matches, but the items are different. Find the
					// index of the current track in the new list.

					int currentIndex = serviceList.getCurrentIndex();
					// The stored index is trusted only while it still points at the service's
					// current item. Otherwise the item is searched in the new list, first with
					// indexOf and then by URI. For example, if an expand moved the current track
					// from index 2 to 4, the search yields 4 and the new list is set to it.
					if (currentIndex == -1 || !AudioItem.isSame(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem compareItem = audioService.getCurrentItem();
						if (compareItem != null) {
							currentIndex = newPlaylist.indexOf(compareItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(compareItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// A failed search leaves -1, which this check drops, so the new list keeps its
					// own current index.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}

				// The player, though, has a state. Set it.

				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Send the new playlist to the player.

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file the service
	 * maps the URI to exists; while cacheService is null it always returns false.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	void stopBlinking() {
		// The timer blinks the time while paused, so this stops it and shows the time again, once
		// currentTimeView has been looked up; otherwise nothing happens.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Paused: the timer starts blinking the time.
	 */
	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Looks the seek bar up again when onStop has cleared it, then zeros it and the time text; the
	 * receiver uses this for the Stopped state.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Shared by all instances and used only to pick the action bar style named list.
	 */
	private static ThemeHelper listThemeHelper = new ThemeHelper();

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from ShareHelper.getThemeId the
	 * first time.
	 */
	int themeId = -1;

	/**
	 * Refreshed from the preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private ImageView backgroundImage;

	private Toast toast = null;

	/**
	 * Package-private like several fields below, so the receivers can use them directly. onStop
	 * nulls seekBar and the title view, and the code that needs them looks them up again.
	 */
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;

	/**
	 * The last text passed to setTrackTitle. It is saved with the instance state, and the receiver
	 * compares it with no_track to decide whether a stop blanks the title.
	 */
	String statusText;

	/**
	 * True when the resource arrays describe a playlist that the manager must expand. It chooses
	 * between asking the manager and building the list in place, and whether onRestart and onStop
	 * involve the manager at all.
	 */
	private boolean playlistExpandable;
	boolean restoreSelection;

	/**
	 * These flags decide which context menu entries appear and which selections act; as
	 * initialised, only sharing from the context menu is on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	boolean blinkVisible = false;

	/**
	 * Added to each list position before it indexes the playlist. Nothing in this class assigns
	 * it, so it stays 0 and list rows map one to one to playlist items.
	 */
	private int listOffset;
	/**
	 * List view state from onSaveInstanceState or onRestoreInstanceState, applied once in onResume
	 * and then cleared.
	 */
	private Parcelable listState;
	private boolean retainingInstance;
	boolean serviceBound = false;
	/**
	 * bindRequested marks a bindService call made before the connection is reported. Together with
	 * serviceBound it stops onStart from binding twice and makes onStop unbind in either case.
	 */
	private boolean bindRequested = false;
	private MenuItem refreshMenuItem;
	/**
	 * Set from outside this class, since nothing here assigns it a service, and nulled in
	 * onDestroy; each use checks it for null first.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * showRefreshProgress remembers a spinner request made before the refresh menu item exists;
	 * needRefreshAction decides whether the menu keeps the refresh item. Both survive recreation
	 * through the saved state.
	 */
	private boolean showRefreshProgress;
	private boolean needRefreshAction;

	/**
	 * The playlist shown by the list. The playlist manager receiver replaces it wholesale, and
	 * play actions push it to the service.
	 */
	Playlist playlist;

	TrackInfoTask backgroundJob;

	/**
	 * Created with the activity on the main thread, so the runnables posted to it run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Posted one second ahead from updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable5(this);

	private Radio116838$AudioServiceReceiver audioServiceReceiver;
	private Radio116838$SetRingtoneReceiver setRingtoneReceiver;
	private Radio116838$PlaylistManagerReceiver playlistManagerReceiver;

	private ServiceConnection audioConnection = new PlaylistServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection12(this);

	private View trackInfoView;

	/**
	 * Runs the blink runnable while playback is paused; controlled only through startBlinking and
	 * stopBlinking.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable8(this));

	/**
	 * Scroll offset of the track info dialog, saved with the instance state and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Text shown by the track info dialog; setTrackInfo fills these, and they are carried across
	 * recreation in the saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	boolean showingTrackInfo;

	/**
	 * The steps run in order: the controls stub is inflated before the buttons are looked up,
	 * saved state is read before the playlist decision that depends on showingTrackInfo and the
	 * pending info item, and the playlist is then either requested from the manager or built at
	 * once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID makes the inflated layout keep its own id instead of taking one from the stub.
			stub.setInflatedId(View.NO_ID);
			View controllerView = stub.inflate();

			if (controllerView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controllerView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// ColorParser can throw IllegalArgumentException; the title then keeps the
					// colour from its layout.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						/* Ignore */}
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
			ShareHelper.setupActionBar(actionBar, false, listThemeHelper.getStyle(this, "list"));

			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = this.getListView();
		registerForContextMenu(listView);

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// An ARGB colour with alpha 0x7F, so the grey frosting is about half transparent.
			background.setBackgroundColor(0x7F333333);
		}

		boolean restoring = false;

		// Reads back what onSaveInstanceState wrote. A saved pending info item means a track info
		// request was interrupted, and that forces a maximum age of 0 below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastFetchedHtml = savedInstanceState.getString("LastBad7Html");

			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingInfoItem != null) {
				restoring = true;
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
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a launch without saved state selects and plays the first item, in refreshList.
		restoreSelection = savedInstanceState == null;

		// If the manager is already loading or expanding, nothing is started again and its result
		// broadcast reaches the receiver registered in onStart. Otherwise an expandable list is
		// loaded, and a plain one is built at once from the four resource arrays.
		if (!Radio116838_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116838_track_types, R.array.Radio116838_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 0 while track info is showing or pending, and DAY_IN_MILLIS,
				// 86400000 ms, otherwise.
				loadPlaylist(showingTrackInfo || restoring ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio116838/radio_playlist_495705_504518_116838")
						.setResources(this, R.array.Radio116838_track_files, R.array.Radio116838_track_titles, R.array.Radio116838_track_descriptions,
								R.array.Radio116838_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// On recreation both flags come from the saved state instead, so they are computed
			// only on a first launch.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116838_track_types, R.array.Radio116838_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Restores the spinner if an expand is still running, for example after a rotation.
			if (Radio116838_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Tell Android that volume control should apply to the music audio.

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout rootView = (LinearLayout) findViewById(R.id.contentLayout);

		LifecycleHelper.onCreate(this, rootView);

		ScreenHelper.init(this);

		// Remember the current screen rotation.

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Binds the services and registers the receivers only when that is not already done, so a
	 * second onStart without an onStop does nothing twice; onStop reverses each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ShareHelper.updateActionBar(actionBar, themeId);

		// Retrieve the user preference for the audio player type.

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the Audio Service.

		if (!serviceBound && !bindRequested) {
			// Set before binding, so that another onStart arriving before the connection is
			// reported does not bind again.
			bindRequested = true;

			Intent startIntent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);

			// The player type extra is the fixed value 3, as in the play button's intent, not the
			// playerType preference read above.
			startIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			// The result of bindService is kept, so a failed bind leaves the flag false and is
			// tried again on the next onStart.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter stateChangedFilter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
			stateChangedFilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateChangedFilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			stateChangedFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			stateChangedFilter.addAction("com.brivitro.classic.broadcast.ERROR");
			stateChangedFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio116838$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, stateChangedFilter);
			}
		}

		// Set up the set ringtone receiver.

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio116838$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}

		// Listen for the results of the playlist manager.

		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter(
					"com.brivitro.classic.Radio116838.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.brivitro.classic.Radio116838.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.brivitro.classic.Radio116838.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.brivitro.classic.Radio116838.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.brivitro.classic.Radio116838.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio116838$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Shows the current state straight away; while audioService is still null this does
		// nothing.
		updateNowPlaying();
	}

	/**
	 * Applies only to expandable lists. An EXPANDED status from the manager starts a new expand,
	 * SAVED reloads the saved file with a one-day maximum age, and any other status leaves the
	 * list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio116838_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. Then it
	 * cancels the cache task, unbinds both services, unregisters the three receivers and drops
	 * cached views, so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio116838_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Unbinds even when only a bind request is pending, matching the bindService calls made in
		// onStart and playItem.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			// Cleared because the context menu actions fall back to sending intents when
			// cacheService is null, and isCached reports false.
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

		trackTitleView = null;
		seekBar = null;

		// Also clears showRefreshProgress, so the spinner is not requested again on the next menu
		// creation.
		hideRefreshSpinner();

		stopBlinking(); // ends the paused-time blink and shows the time
		LifecycleHelper.onStop(this);
	}

	/**
	 * Stores the list scroll position and the current track in the preferences each time the
	 * activity leaves the foreground; refreshList reads the position back.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so a later onResume without a new saved state keeps the user's
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	/**
	 * Cancels a running track info task and drops the pending item and the service reference; the
	 * background image's drawables are released as well.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		pendingInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Also kept in the field, so onResume can apply it again if the activity was not
		// destroyed.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Written only while a request is in flight; onCreate treats its presence as an
		// interrupted request.
		if (pendingInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastFetchedHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll is captured only while it is showing; otherwise no scroll value is
		// written.
		if (showingTrackInfo && trackInfoView != null) {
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

		savedInstanceState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the coming recreation as a configuration change; onPause resets the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Inflates the radio menu and then the default menu. Share stays only when shareMenuEnabled is
	 * set, false as initialised, and refresh only when needRefreshAction is set; a spinner
	 * requested earlier is shown once refreshMenuItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				// showRefreshSpinner clears showRefreshProgress now that the item exists.
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Items left unhandled fall through to ShareHelper and then to the superclass; the shuffle
	 * items always do, even after changing the mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		}

		case R.id.refresh:
			saveListPosition();
			// The position is saved first because the expanded playlist is swapped into the
			// adapter, and refreshList restores the scroll from the saved values.
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(createShareIntent());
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
			// The repeat items act only when a playlist exists; otherwise they fall through like
			// unknown items.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		default:
			handled = false;
			break;
		}

		return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A tap plays the tapped position plus listOffset; a negative result is ignored.
		int adjustedPosition = listOffset + position;

		if (adjustedPosition >= 0) {
			playItem(adjustedPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Each entry's item id is the raw list position and its group id selects the action;
	 * onContextItemSelected adds listOffset again. Entries appear only for a valid playlist
	 * position, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast holds because onCreate registered the ListView for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int actualPosition = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(actualPosition)) {
			AudioItem item = playlist.getItem(actualPosition);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Turns the group id into an action and the item id into a playlist index by adding
	 * listOffset. An id of -1 carries no position and goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retVal = true;
		boolean updateList = false;
		boolean ready = false;

		int index = item.getItemId();

		if (index != -1) {
			index += listOffset;

			switch (item.getGroupId()) {
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String listeningText = buildListeningText(selectedItem);
							String messageText = listeningText;
							// An item with neither title nor URI yields empty text, which falls
							// back to the station name.
							if (messageText.length() == 0) {
								messageText = getString(R.string.listening_to, ShareHelper.getStationName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case MENU_GROUP_ALARM_SOUND:
				if (alarmEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(index);
					if (infoItem != null) {
						infoItem.getType().isLiveStream();

						// Kept in pendingInfoItem so that onPrepareDialog knows which item to load
						// when the progress dialog shows.
						pendingInfoItem = infoItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;

			case MENU_GROUP_PLAY_NOW:
				playItem(index);
				break;

			case MENU_GROUP_ACTION_PLAY:
				playItem(index);
				break;

			case MENU_GROUP_ACTION_PAUSE:
				if (audioService != null && playlist != null) {
					// Pause, stop and mark act on the service only when it plays this playlist and
					// the chosen row is its current index.
					ready = playlist.matches(audioService.getPlaylist());
					if (ready) {
						ready = playlist.isCurrentIndex(index);
					}

					if (ready) {
						audioService.refresh();

						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case MENU_GROUP_ACTION_STOP:
				if (audioService != null && playlist != null) {
					ready = playlist.matches(audioService.getPlaylist());
					if (ready) {
						ready = playlist.isCurrentIndex(index);
					}

					if (ready) {
						audioService.refresh();

						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case MENU_GROUP_ACTION_MARK:
				if (audioService != null && playlist != null) {
					ready = playlist.matches(audioService.getPlaylist());
					if (ready) {
						ready = playlist.isCurrentIndex(index);
					}

					// For the current track, mark starts the track over and sets its cache position to 0.
					// For other tracks only the position is reset, and only when a cache service
					// exists.
					if (ready) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.rewind();

						if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemUri(index), 0);
						}

						updateList = true;
					} else {
						if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemUri(index), 0);
							updateList = true;
						}
					}
					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case MENU_GROUP_ACTION_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								// With the cache service bound, the download starts directly;
								// otherwise an intent to AudioCacheService carries the same URI
								// and autoplay flag. This group differs from MENU_GROUP_DOWNLOAD
								// only in autoplay, true here and false there.
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;

			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem2 = playlist.getItem(index);
					if (audioItem2 != null && audioItem2.isDownloadable()) {
						if (!audioItem2.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem2.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem2.getUri());
								intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;

			case MENU_GROUP_DEQUEUE:
				// Dequeuing needs the bound cache service; unlike download and delete, there is no
				// intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem2 = playlist.getItem(index);
					if (audioItem2 != null) {
						cacheService.cancelDownload(audioItem2.getUri());
					}
				}
				break;

			case MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem audioItem2 = playlist.getItem(index);
					if (audioItem2 != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem2.getUri());
						} else {
							Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem2.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				retVal = super.onContextItemSelected(item);
				break;
			}
		} else {
			retVal = super.onContextItemSelected(item);
		}

		return retVal;
	}

	/**
	 * Dialog ids: 3 shows progress while the info is fetched and 2 shows the result, while id 0 is
	 * built by DialogFactory.
	 */
	private static final int DIALOG_GET_TRACK_INFO = 3;
	private static final int DIALOG_TRACK_INFO = 2;

	/**
	 * Context menu group ids; each one selects a case in onContextItemSelected.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;

	private static final int MENU_GROUP_ACTION_DOWNLOAD = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_DEQUEUE = 13;
	private static final int MENU_GROUP_PLAY_NOW = 14;
	private static final int MENU_GROUP_ACTION_PLAY = 15;
	private static final int MENU_GROUP_ACTION_PAUSE = 16;
	private static final int MENU_GROUP_ACTION_STOP = 17;
	private static final int MENU_GROUP_ACTION_MARK = 18;
	private static final int MENU_GROUP_DELETE = 19;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		LayoutInflater inflater;

		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView, because onPrepareDialog and
			// onSaveInstanceState read its child views later.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener3(this)).setOnCancelListener(new DialogCancelListener6(this)).create();
			break;

		case DIALOG_GET_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener3(this));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * For the info dialog, each section (artist, album, year, stream status, description) shows
	 * its heading, divider and text only when the text is non-empty, and hides all three
	 * otherwise; an empty title shows track_has_no_title. For the fetch dialog, preparing is what
	 * starts the load, so each showDialog call runs a new fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Filled only while showingTrackInfo is set; otherwise the views keep their previous
			// text.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);

							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Posted so that the scroll runs after layout, once the
								// description text has been measured.
								sv.post(new ScrollToPositionRunnable5(this, sv));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// A live stream's page is fetched once per URL: a URL equal to lastFetchedHtml skips
			// the fetch and reports empty stream info. Assets are read through a metadata task,
			// and other items through a stream task; each task reports through its callback.
			if (pendingInfoItem != null) {
				// Handle an Internet stream.

				if (pendingInfoItem.getType().isLiveStream()) {
					String desiredHtml = pendingInfoItem.getUri();
					if (isNewHtml(desiredHtml)) {
						ItemLoadCallback3 loadCallback = new ItemLoadCallback3(this, pendingInfoItem);
						HtmlFetchTask task = new HtmlFetchTask(loadCallback);
						infoLoadTask = task;
						task.execute(desiredHtml);
					} else {
						updateTrackInfo(pendingInfoItem, StreamInfo.empty());
					}
				} else {
					AudioItem item = pendingInfoItem;
					PlaybackResultCallback resultCallback = new PlaybackResultCallback(this, item);

					if (item.isAsset()) {
						infoLoadTask = new MetadataTask(resultCallback);
						MetadataTask task = (MetadataTask) infoLoadTask;

						try {
							String fileName = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null) {
								if (!"".equals(folder)) {
									// For example, folder radio and file a.mp3 open radio/a.mp3,
									// while an empty or null folder opens a.mp3.
									fileName = folder + "/" + fileName;
								}
							}
							AssetFileDescriptor fd = getAssets().openFd(fileName);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							infoLoadTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new StartPlaybackRunnable(this, item));
							}
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(resultCallback);
						infoLoadTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, the error runnable is posted instead of starting a load.
				if (handler != null) {
					handler.post(new ShowTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play hands the activity's playlist to the service and starts it at the list's current index,
	 * while pause and stop only send the action. Previous and next go to the service when this
	 * playlist is active, and otherwise move the list's own index and redraw. The indicator boxes
	 * cycle the shuffle and repeat modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			boolean needToRefresh = false;

			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist, index 0 is sent.
					intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					needToRefresh = true;
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					needToRefresh = true;
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				SharedPreferences repeatPreferences = this.getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
				// The current mode is read from the preferences, not from the playlist, so the
				// cycle OFF, ONE_TRACK, ALL_TRACKS, OFF continues across restarts. valueOf throws
				// on a stored name that is no RepeatMode constant.
				RepeatMode repeatMode = RepeatMode.valueOf(repeatPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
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

			if (needToRefresh) {
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, which can be different
	 * objects, then saves it under PLAYLIST_MODE, the key getPlaylistMode reads first.
	 */
	private void setPlaylistMode(PlaylistMode shuffle, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffle);
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffle);
		}

		// Save the new shuffle mode

		SharedPreferences audioPreferences = this.getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
		if (audioPreferences != null) {
			SharedPreferences.Editor editor = audioPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffle.name());
				// commit writes synchronously, so a following getPlaylistMode sees the new value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * The service receives the mode through its own setRepeatMode rather than through its
	 * playlist; the mode is then saved under REPEAT_MODE, which the repeat indicator reads.
	 */
	private void setRepeatMode(RepeatMode repeat, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}

		// Save the new repeat mode

		SharedPreferences audioPreferences = this.getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
		if (audioPreferences != null) {
			SharedPreferences.Editor editor = audioPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * The saved preference wins, then the activity's playlist, then the service, and SEQUENTIAL
	 * last. A stored name that is no PlaylistMode constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode mode = null;

		SharedPreferences audioPreferences = this.getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
		String savedMode = audioPreferences.getString("PLAYLIST_MODE", null);
		if (savedMode != null) {
			mode = PlaylistMode.valueOf(savedMode);
		}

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
	 * Reuses one Toast, so quick repeated taps replace its text instead of queueing new toasts.
	 */
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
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
	 * For example, if row 5 is the first visible row and sits 12 px above the top, index 5 and top
	 * -12 are stored, and refreshList later passes both to setSelectionFromTop. An empty list
	 * stores top 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					// The playback state and current track are stored with the scroll position.
					editor.putString("playerState", playlist.getPlaybackState().name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}

				editor.commit();
			}
		}
	}

	/**
	 * Creates an intent which can be used to share what you're listening to
	 * with others.
	 */
	private Intent createShareIntent() {

		String trackName = "";
		String playingText = "";

		// While playing, the service's title, unless it is no_track, forms the text, and a remote
		// item's URI is added after a space. For example, title X on a remote item gives the
		// listening_to text for X followed by the URI. When not playing, the list's current item
		// goes through buildListeningText.
		if (audioService != null && audioService.isPlaying()) {
			trackName = audioService.getTrackTitle();
			if (trackName != null && trackName.length() > 0) {
				if (!trackName.equals(getString(R.string.no_track))) {
					playingText = getString(R.string.listening_to, trackName);
				}
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (playingText.length() > 0) {
					playingText += " ";
				}
				playingText += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				playingText = buildListeningText(item);
			}
		}

		// An empty text falls back to listening to the station name.
		if (playingText.length() == 0) {
			playingText = getString(R.string.listening_to, ShareHelper.getStationName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, playingText);

		return intent;
	}

	/**
	 * Builds "title (album, artist, year)" from the parts present, appends the URI when allowed,
	 * and wraps a non-empty result in the listening_to string; an empty one stays empty so that
	 * callers fall back to the station name. For example, title T, artist R and year Y
	 * give "T (R, Y)", and a title alone gives "T". With no title, only the URI is used.
	 */
	private String buildListeningText(AudioItem item) {
		String retVal = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				retVal = title;
				String albumText = "";
				String artistText = "";
				String yearText = "";

				String tempText = item.getAlbum();
				boolean moreInfo = false;
				if (tempText != null && tempText.length() > 0) {
					moreInfo = true;
					albumText = tempText;
				}

				tempText = item.getArtist();
				if (tempText != null && tempText.length() > 0) {
					moreInfo = true;
					artistText = tempText;
				}

				tempText = item.getYear();
				if (tempText != null && tempText.length() > 0) {
					moreInfo = true;
					yearText = tempText;
				}
				if (moreInfo) {
					retVal += " (";
					if (!albumText.equals("")) {
						retVal += albumText;
						if (!artistText.equals("")) {
							retVal += ", " + artistText;
						}
						if (!yearText.equals("")) {
							retVal += ", " + yearText;
						}
					} else if (!artistText.equals("")) {
						retVal += artistText;
						if (!yearText.equals("")) {
							retVal += ", " + yearText;
						}
					} else if (!yearText.equals("")) {
						retVal += yearText;
					}

					retVal += ")";
				}

				// Appended inside the listening_to text, so title T with artist R on a remote item
				// gives "T (R)" followed by a space and the URI.
				if (item.isRemote()) {
					if (retVal.length() > 0) {
						retVal += " ";
					}
					retVal += item.getUri();
				}
			} else {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					retVal = item.getUri();
				}
			}
		}

		String prefix = retVal.length() > 0 ? this.getString(R.string.listening_to, retVal) : "";

		return prefix;
	}

	/**
	 * If the menu is not built yet, showRefreshProgress stays true and onCreateOptionsMenu shows
	 * the spinner later; once the spinner is shown, the flag is cleared.
	 */
	private void showRefreshSpinner() {

		showRefreshProgress = true;

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Indicates if the audio player activity is playing the given playlist.
	 * 
	 * @return Returns <code>true</code> if the audio player is playing the
	 *         given playlist;, and <code>false</code>, otherwise.
	 */
	final boolean isPlaylistActive() {
		boolean retVal = false;

		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			retVal = playlist.matches(servicePlaylist);
		}

		return retVal;
	}

	private boolean hasPhoneService() {

		// A device is assumed to have a phone when no TelephonyManager is available; only
		// PHONE_TYPE_NONE counts as no phone.
		boolean hasPhone = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasPhone = false;
			}
		}

		return hasPhone;
	}

	/**
	 * Acts only when this playlist is the service's. While playing, it sets the time from the
	 * service position, where -1 shows 0:00, and schedules progressUpdater one second later. The
	 * title is set only when the title view has been dropped, as after playItem or onStop.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			// If this is the playlist the audio service is using, set the
			// currently playing track from it.

			if (isPlaylistActive()) {
				if (audioService.isPlaying()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}

					int position = audioService.getPosition();

					if (position != -1) {
						setCurrentTime(TimeFormatter.format(position));
					} else {
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000);
						}
					}
				} else {
					setCurrentTime("0:00");
				}

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Sets the list's index, reads the row from the adapter and sends the whole playlist with that
	 * index to the service; without a service nothing is sent. getListAdapter must already return
	 * an adapter, which refreshList provides.
	 */
	void playItem(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, Radio116838.this, audioService.getClass());
			intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
			startService(intent);

			// Dropping the title view makes updateNowPlaying set the new track's title.
			trackTitleView = null;

			// If the service is not bound, the same play intent is used to bind it; otherwise the
			// new state is shown at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Updates the Play and Pause state based on the playlist status.
	 * 
	 * @param isPlaylistActive
	 *            <code>true</code> if the audio player should indicate that it
	 *            is playing; and <code>false</code>, otherwise.
	 */
	void updatePlayPauseButtons(boolean isPlaylistActive) {
		// The argument alone is not enough: the pause button shows only when this playlist is also
		// the service's.
		boolean showAsPlaying = isPlaylistActive && isPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showAsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showAsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for a non-null URL that differs from lastFetchedHtml; a null URL never counts as new.
	 */
	boolean isNewHtml(String url) {
		boolean brandNew = false;

		if (url != null) {
			if (!url.equals(lastFetchedHtml)) {
				brandNew = true;
			}
		}

		return brandNew;
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when no title view is found, so the title still reaches the
		// saved state.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Registers an empty playlist with the manager as its current one, then asks the manager to
	 * fill it from the four resource arrays and save it to the JSON file. The receiver picks the
	 * result up on PLAYLIST_EXPANDED and hides the spinner shown here.
	 */
	final void expandPlaylist() {

		Intent expandIntent = new Intent("com.brivitro.classic.Radio116838.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio116838_PlaylistManager.class);

		Playlist tempPlaylist = new PlaylistBuilder(this).setName("Radio116838/radio_playlist_495705_504518_116838").setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (tempPlaylist != null) {
			Radio116838_PlaylistManager.setCurrentPlaylist(tempPlaylist);

			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116838_track_files);
			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116838_track_titles);
			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116838_track_descriptions);
			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116838_track_types);
			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116838_playlist.json");
			expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);

			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void savePlaylist() {

		Intent intent = new Intent("com.brivitro.classic.Radio116838.PlaylistManager.action.SAVE", null, this,
				Radio116838_PlaylistManager.class);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116838_playlist.json");

		// The playlist goes to the manager through its static current playlist rather than the
		// intent, so it must be set before startService.
		Radio116838_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	private String getSoundTypeLabel(int type) {

		String soundTypeLabel;

		// Any type other than ringtone, notification or alarm throws IllegalArgumentException.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeLabel = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeLabel = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			soundTypeLabel = getString(R.string.alarm_sound);
			break;

		default:

			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return soundTypeLabel;
	}

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncAltTask backgroundTask;

	/**
	 * The running track info fetch; cancelled in onDestroy and cleared in updateTrackInfo when its
	 * result arrives.
	 */
	TrackInfoTask infoLoadTask;
	AudioItem pendingInfoItem;

	/**
	 * URL of the last fetched stream page, carried across recreation so that isNewHtml can skip
	 * fetching the same URL again; volatile makes a write from another thread visible here.
	 */
	volatile String lastFetchedHtml;

	private int lastRotation = -1;

	@Override
	protected void onUserLeaveHint() {
	}

}
