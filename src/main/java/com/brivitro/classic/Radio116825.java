/*
 * Shows a station's track list and drives playback and caching through two bound services, while a
 * third service loads, expands and saves the playlist. onStart binds the audio and cache services
 * and registers three broadcast receivers, and onStop undoes each of these and asks the playlist
 * manager to save. The static receiver classes call back into the activity's package-visible
 * fields and methods. Buttons, list clicks and context-menu choices send start intents whose
 * actions come from the audio service, or call the cache service directly when it is bound. Track
 * info follows a fixed order: a context-menu choice shows dialog 3, onPrepareDialog starts a
 * lookup task, and showTrackInfo posts the result to the activity's handler.
 */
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

/**
 * List activity for one station's playlist, and the click listener for its play, pause, stop,
 * previous, next, shuffle and repeat controls. Row positions plus listOffset are playlist indexes
 * throughout.
 */
public class Radio116825 extends SherlockListActivity implements View.OnClickListener {

    /**
     * The playlist shown by the adapter and pushed to the audio service. It is null until onCreate
     * builds it or the playlist manager's LOADED or EXPANDED broadcast supplies one, so most
     * handlers check it first.
     */
    Playlist playlist;
    /**
     * When this equals a live stream's URI, onPrepareDialog skips the network lookup and shows
     * empty stream metadata. It is kept across recreation through the saved bundle, and it is
     * volatile so a write from another thread is visible on the UI thread.
     */
    volatile String lastBad7Html;
    /**
     * Bound playback service, or null before the connection delivers it and after onDestroy. Every
     * control path checks it before building an intent from its action strings.
     */
    AudioService audioService;
    /**
     * Bound cache service, or null when unbound; onStop clears it. When it is null, download and
     * delete requests fall back to start intents aimed at AudioCacheService.
     */
    AudioCacheService audioCacheService;
    /**
     * Holds the result of bindService, so the cache service is bound at most once per start and
     * unbound only if the bind succeeded.
     */
    boolean cacheServiceBound;

    /**
     * Set by onRetainNonConfigurationInstance and reset by onPause.
     */
    private boolean retainedConfigChange;
    /**
     * Added to every list row position to turn it into a playlist index, in click handling and in
     * both context-menu methods.
     */
    private int listOffset;
    SeekBar seekBar;
    /**
     * Last title passed to setTrackTitle. It is saved and restored with the instance, and the
     * Stopped handling compares it with the no_track string before blanking the title.
     */
    String statusText;
    /**
     * Records a request for the refresh spinner made before the options menu exists;
     * onCreateOptionsMenu honours it once refreshMenuItem is found.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Whether the options menu keeps its refresh item. It is true whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable over the track type and file arrays. It decides whether
     * onCreate loads a saved playlist file, onRestart reloads or expands, and onStop saves.
     */
    private boolean playlistIsExpandable;
    /**
     * True only for a fresh create with no saved bundle. updateAdapter acts on it once, when the
     * service is known, and then clears it.
     */
    boolean restoreListPosition;
    private ImageView albumArtView;
    /**
     * True while the info dialog is showing. It gates filling dialog 2 and saving the scroll
     * offset, and on recreation it makes onCreate load the saved playlist with max age 0.
     */
    boolean showingTrackInfo;
    String trackInfoDescription;

    private AudioServiceReceiver audioServiceReceiver;
    private CacheSyncTask2 cacheSyncTask;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Refresh item found in onCreateOptionsMenu, or null when the menu is not yet built or the
     * item was removed. The spinner methods test it.
     */
    private MenuItem refreshMenuItem;

    /**
     * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume, then cleared.
     */
    private Parcelable listState;
    TrackInfoTask backgroundTask;
    /**
     * One Toast created lazily by showToast and reused for every later message, so only a single
     * instance is ever shown.
     */
    private Toast toast = null;

    /**
     * Inflated in onCreateDialog for dialog 2, and read by onPrepareDialog and
     * onSaveInstanceState. It stays null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's scroll view, captured on save and restored in
     * onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by setTrackInfo and shown by onPrepareDialog. A null or
     * empty value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    /**
     * The single pending info lookup. onDestroy cancels it, and showTrackInfo clears it when a
     * result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being looked up. It is set by context-menu group 6, read when dialog 3 is
     * prepared, and saved in the bundle so a recreated activity can resume the lookup.
     */
    AudioItem gettingTrackInfoItem;

    /**
     * Static, so one helper is shared by every instance; onCreate asks it for the "list" style of
     * the action bar.
     */
    private static ThemeHelper actionBarHelper = new ThemeHelper();
    private static boolean enabled = true;

    /**
     * Created when the activity is constructed, so its posts run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    /**
     * -1 means the theme has not been read yet; onCreate fills it from ShareHelper and later code
     * passes it to the action-bar and station-name helpers.
     */
    int themeMode = -1;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    TextView timeCurrentView;

    /**
     * serviceConnected and serviceBindRequested together stop onStart and playItem from binding
     * twice; onStop unbinds if either one is set.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    /**
     * Refreshed from PodcastPreferences on every start.
     */
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * With these defaults the ringtone, notification and alarm entries are never added to the
     * context menu and their handlers do nothing, while sharing is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring a share provider.
     */
    private boolean shareProviderEnabled = false;

    boolean pendingFlag = false;

    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Both connection objects are given this activity.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

    /**
     * Wraps BlinkRunnable4. Receivers start it on Paused and stop it on Playing, Preparing and
     * Stopped, where they also make the time text visible again; onStop does the same.
     */
    ProgressTimer fadeController;
    boolean blinkVisible;
    /**
     * Posted on the time view one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressRunnable;
    boolean audioBound;

    /**
     * The timer and runnable are built here rather than as field initialisers because both take
     * this activity.
     */
    public Radio116825() {

        fadeController = new ProgressTimer(new BlinkRunnable4(this));
        progressRunnable = new ProgressRunnable(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {

        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the transport and mode controls by view id; unknown ids do nothing.
     */
    @Override
    public void onClick(final View view) {

        // A null view is ignored, since its id could not be read.
        if (view == null) {
            return;
        }
        int id;

        id = view.getId();

        // Play hands the current playlist to the service before the start intent, so the service
        // plays this list rather than whatever it held before.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // The id variable is reused for the track index: the current index, or 0 when no
                // playlist exists. For example, current index 4 sends TRACK_INDEX 4 with
                // PLAYER_TYPE 3.
                id = ((playlist != null) ? playlist.getCurrentIndex() : 0);
                Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                audioServiceIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", id);
                audioServiceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
                startService(audioServiceIntent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent audioServiceIntent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(audioServiceIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent audioServiceIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(audioServiceIntent);
            }
        } else if (id == R.id.prev) {
            // When the service is playing this playlist it moves to the previous track itself;
            // otherwise only the local cursor moves and the list is redrawn, and no playback
            // starts.
            if (isPlayingPlaylist()) {
                Intent audioServiceIntent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(audioServiceIntent);
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            // Same split as previous: the service advances while it plays this list, otherwise the
            // local playlist advances with reason MANUAL and only the rows are redrawn.
            if (isPlayingPlaylist()) {
                Intent audioServiceIntent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(audioServiceIntent);
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Shuffle toggles on the playlist's current mode: SEQUENTIAL becomes SHUFFLE, and any
            // other mode becomes SEQUENTIAL, with a toast naming the new state.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Advance through repeat modes
            switch (RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity",
                    Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                // The stored REPEAT_MODE defaults to OFF and cycles OFF, ONE_TRACK, ALL_TRACKS,
                // back to OFF. valueOf throws if the stored text is not a RepeatMode name, so only
                // setRepeatMode should write that key.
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

    /**
     * The menu item id carries the list row position, set by onCreateContextMenu, and the group id
     * selects the action. Handled groups return true even when a guard skips the work; other
     * groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {

        Intent intent = null;
        int position, id;

        id = item.getItemId();

        if (id != -1) {
            // Row position plus listOffset gives the playlist index; with an offset of 0, row 5 is
            // item 5.
            position = (listOffset + id);
            switch (item.getGroupId()) {
                case 1: // Set ringtone
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Set notification sound
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Set alarm sound
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share via Intent
                    if (shareEnabled) {
                        intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(
                                    position);
                            if (audioItem != null) {
                                String artistTrackPlaying = getNowPlayingText(audioItem);
                                String shareArtistTrackPlaying = null;

                                // getNowPlayingText returns an empty string only when the item has
                                // neither title nor URI, and then the station name is shared
                                // instead.
                                shareArtistTrackPlaying = (artistTrackPlaying.length() == 0 ? getString(R.string.listening_to, ShareHelper.getStationName(this, themeMode)) :
                                artistTrackPlaying);
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareArtistTrackPlaying);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Only records the item and shows the progress dialog; onPrepareDialog for id 3
                // starts the actual lookup.
                case 6: // Show track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(
                                position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            gettingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Caching applies only to downloadable items that are not live streams. A bound
                // service is called with true as the third argument; otherwise a DOWNLOAD intent
                // carries AUTOPLAY true. Group 12 passes false in both places.
                case 11: // Mark track to stream and download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (audioItem.getType().isLiveStream() == false) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12: // Mark track to download only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (audioItem.getType().isLiveStream() == false) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; unlike download and delete, there is
                // no fallback intent.
                case 13: // Stop caching track
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback at the chosen index.
                case 14: // Play track
                    playItem(position);
                    break;
                case 15: // Play track
                    playItem(position);
                    break;
                // Pause and stop act only when the service is playing this playlist and the chosen
                // row is its current track; any other row does nothing.
                case 16: // Pause track
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                intent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17: // Stop playing
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                intent = new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18: { // Start over
                    boolean refresh = false;

                    if (audioService != null) {
                        if (playlist != null) {
                            // If playing this track, start it over
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                // Playback starts over from the beginning, and the stored position
                                // of the track goes back to 0.
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                audioService.rewind();
                                refresh = true;
                                if (audioCacheService != null) {
                                    audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
                                }
                            } else if (audioCacheService != null) {
                                audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
                                refresh = true;
                            }
                        }
                    }
                    // Rows are redrawn after a reset so any saved position they show is refreshed.
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                // Delete goes to the bound cache service, or else through a DELETE start intent
                // carrying the item URI.
                case 19: // Delete cached file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        ViewStub stub;

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, including the stub lookup.
        setContentView(R.layout.audio_list);

        // Set up music control layout in ViewStub
        stub = (ViewStub)findViewById(R.id.music_controls);
        // The stub is inflated with radio_controls. NO_ID as the inflated id lets the inflated
        // root keep its own id, so views inside it are found by their layout ids.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                // Hide ViewStub
                stub.setVisibility(View.GONE);
            } else {
                // Fixup track title color
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure leaves the title in the layout's default color.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        // Buttons are cached in fields; updatePlayPause repeats the lookup if they are still null.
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

        if (themeMode == -1) {
            themeMode = ShareHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.setupActionBar(actionBar, false, actionBarHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, actionBar, themeMode);
        }

        ListView listView = getListView();
        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(listView);
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7f333333);
        }

        // configChange becomes true when the saved state shows the info dialog was open or a
        // lookup was pending.
        boolean configChange = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            configChange = showingTrackInfo;
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                configChange = true;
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
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh launch, with no saved bundle, may restore the playback position in
        // updateAdapter.
        restoreListPosition = (savedInstanceState == null);
        // When the manager is idle: an expandable playlist is loaded from its saved file, with a
        // max age of 24 × 60 × 60 × 1000 = 86,400,000 ms, or 0 when recreating around the info
        // dialog. A fixed playlist is built straight from the resource arrays.
        if (Radio116825_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio116825_track_types,
                    R.array.Radio116825_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;

                // Load saved playlist, limited by max age
                loadPlaylist(((showingTrackInfo == false) &&
                        (configChange == false)) ? (24 * 60 * 60 * 1000L) : 0L
                );
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio116825/radio_playlist_495705_504518_116825")
                        .setResources(this,
                                R.array.Radio116825_track_files,
                                R.array.Radio116825_track_titles,
                                R.array.Radio116825_track_descriptions,
                                R.array.Radio116825_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                // The built playlist exists immediately, so the adapter is attached here; loaded
                // playlists are attached later by the manager's broadcast.
                updateAdapter(listView);
            }
        } else {
            // While the manager is busy, a fresh start recomputes the expandable flags, whereas a
            // restored instance already read them from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = (playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Radio116825_track_types,
                        R.array.Radio116825_track_files));
            }
            // If an expansion is running, the spinner is requested; before the menu exists this
            // only sets startProgressWhenActionReady.
            if (Radio116825_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)
                findViewById(R.id.contentLayout));

        ScreenHelper.init(this);

        WindowManager wnd = (WindowManager)getSystemService(
                Context.WINDOW_SERVICE);
        Display disp = wnd.getDefaultDisplay();
        if (disp != null) {
            displayRotation = disp.getRotation();
        }
    }

    /**
     * Each item is added with the row position as its id, and the group numbers match the cases in
     * onContextItemSelected. Only info, ringtone, notification, alarm and share entries are added
     * here.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu,
                                    final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info;
        AudioItem item;
        int id;

        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is registered only for the list view, so menuInfo is an adapter context-menu
        // info.
        info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        id = (listOffset + info.position);
        if ((playlist != null) && playlist.isValidIndex(id)) {
            item = playlist.getItem(id);
            if (item != null) {
                // The info entry is offered only when the row has an item; otherwise a generic
                // header is shown.
                menu.setHeaderTitle(item.getTitle());

                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // A ringtone needs a phone radio as well as the flag.
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 for getting the playlist, 2 for the track info, 3 for a lookup in progress.
     * Content is filled later in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        Dialog dialog;

        switch (id) {
            case 0: // Getting playlist dialog
                dialog = DialogFactory.create(this);
                break;

            case 2: // Track info dialog
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, because onPrepareDialog and
                // onSaveInstanceState look up its children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener(this))
                        .setOnCancelListener(new ProgressCancelListener2(this)).create();
                break;

            case 3: // Getting track info dialog
                // Indeterminate because the lookup tasks report no progress; the cancel listener
                // is given this activity.
                ProgressDialog nextDialog = new ProgressDialog(this);
                dialog = nextDialog;
                nextDialog.setMessage(getString(R.string.getting_track_info));
                nextDialog.setIndeterminate(true);
                nextDialog.setOnCancelListener(new TaskCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Two menu resources are inflated in order. The share and refresh items are removed when not
     * wanted, so later lookups for them can return null.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu options) {

        MenuInflater inflater = getSupportMenuInflater();
        MenuItem action;

        inflater.inflate(R.menu.radio_list_options_menu, options);

        if (shareProviderEnabled) {
            action = options.findItem(R.id.share);
            if (action != null) {
                ShareActionProvider share = (ShareActionProvider)action.getActionProvider();
                if (share != null) {
                    share.setShareHistoryFileName("share_history.xml");
                    share.setShareIntent(createShareIntent());
                }
            }
        } else {
            options.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, options);

        if (needRefreshAction) {
            // refreshMenuItem must be set before showRefreshProgress runs, otherwise the request
            // would only be deferred again.
            refreshMenuItem = options.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            options.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(options);
    }

    @Override
    protected void onDestroy() {

        // Any pending lookup is cancelled and the album art drawables are dropped before the
        // references are cleared.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;

        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView,
                                   final View view,
                                   final int position,
                                   final long id) {

        // A negative index, possible only with a negative listOffset, starts nothing.
        int playPosition = (listOffset + position);
        if (playPosition >= 0) {
            playItem(playPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * An item counts as handled if a case sets result, or if ShareHelper or the superclass handles
     * it. The shuffle cases leave result false, so those items are still offered to both.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result = false;
        int id;

        id = item.getItemId();
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent audioServiceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(audioServiceIntent);
                }

                result = true;
                break;
            case R.id.refresh:
                // Save list position and expand playlist
                saveListPosition();

                expandPlaylist();

                result = true;
                break;
            case R.id.share:
                // The share intent is rebuilt on each selection, so it names whatever is playing
                // at that moment.
                startActivity(createShareIntent());

                result = true;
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
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            // No current-track navigation is done; the toast is always shown.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        if ((result) || (ShareHelper.handleOptionsItem(this, item)) ||
                (super.onOptionsItemSelected(item))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {

        LifecycleHelper.onPause(this);
        super.onPause();

        // The scroll position and playback state are written to preferences on every pause, so
        // updateAdapter can restore them later.
        saveListPosition();

        retainedConfigChange = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields each time it is shown. Dialog 3 starts one
     * lookup each time it is shown, choosing the task by item kind.
     */
    @Override
    protected void onPrepareDialog(final int id,
                                   final Dialog dialog) {

        TextView textView;
        View heading, line;

        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // The title section is always visible, with a fallback string when the title
                    // is empty.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream status and description follow one rule: a non-empty
                // value shows its heading, divider line and text, and an empty one hides all
                // three. setTrackInfo sets artist, album and year to "", so those sections stay
                // hidden after a lookup.
                if ((trackInfoArtist != null) &&
                        (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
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
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) &&
                        (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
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
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) &&
                        (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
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
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) &&
                        (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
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
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) &&
                        (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scroller =
                                (ScrollView)trackInfoView.findViewById(
                                        R.id.scrollview);
                        if (scroller != null) {
                            // The scroll is posted so it runs after the dialog has laid out the
                            // description.
                            scroller.post(new ScrollRunnable2(this, scroller));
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
            if (gettingTrackInfoItem != null) {
                // Live streams are looked up through an HTML fetch unless their URI equals
                // lastBad7Html, in which case empty stream metadata is shown at once.
                // isDifferentFromLast is false for a null URI, so that case also shows empty
                // metadata.
                if (gettingTrackInfoItem.getType().isLiveStream()) {
                    if (isDifferentFromLast(
                            gettingTrackInfoItem.getUri())) {
                        final AudioItem item = gettingTrackInfoItem;
                        gettingTrackInfoItem = item;
                        AudioItemErrorCallback myCallback = new AudioItemErrorCallback(this, item);
                        trackInfoTask = new HtmlFetchTask(myCallback);
                        ((HtmlFetchTask)trackInfoTask).execute(item.getUri());
                    } else {
                        showTrackInfo(gettingTrackInfoItem, StreamInfo.empty());
                    }
                } else {
                    final AudioItem item = gettingTrackInfoItem;
                    gettingTrackInfoItem = item;
                    AudioItemInfoCallback myCallback = new AudioItemInfoCallback(this, item);
                    // Bundled assets are read through an asset file descriptor. A playlist folder
                    // is prefixed when non-empty, so folder "music" and URI "a.mp3" open
                    // "music/a.mp3".
                    if (item.isAsset()) {
                        trackInfoTask = new MetadataTask(myCallback);
                        try {
                            String file = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                file = folder +"/"+ file;
                            }
                            ((MetadataTask)trackInfoTask).execute(getAssets().openFd(file));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared and a
                            // runnable for the item is posted.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        // Items that are not assets are read from their URI by a stream task.
                        trackInfoTask = new StreamLoadTask(myCallback);
                        ((StreamLoadTask)trackInfoTask).execute(
                                item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no item to look up, an error runnable is posted instead.
                handler.post(new TrackInfoErrorRunnable2(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed on restart. An EXPANDED status triggers a new
     * expansion, and a SAVED status reloads the file with the 24-hour max age.
     */
    @Override
    protected void onRestart() {

        PlaylistStatus status;
        super.onRestart();

        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            status = Radio116825_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Only stored here; onResume applies it after the list has its adapter.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Restore list position
        if (listState != null) {
            // Applied once and then cleared, so a later resume does not jump back to an old scroll
            // position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // Marks that the activity is being recreated for a configuration change, until the next
        // onPause.
        retainedConfigChange = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here is read back under the same name in onCreate or
     * onRestoreInstanceState. The scroll offset is captured only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // A pending lookup item is saved so a recreated activity can show dialog 3 again for the
        // same track.
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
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
                startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start, with the START action and PLAYER_TYPE 3, and binds
     * the cache service if it is not bound. Each receiver is registered only when its field is
     * null, which onStop restores.
     */
    @Override
    protected void onStart() {

        Intent intent;

        super.onStart();

        LifecycleHelper.onStart(this);

        ShareHelper.updateActionBar(getSupportActionBar(), themeMode);

        playMode = PodcastPreferences.getDefaultPlayMode(this);
        if ((serviceConnected == false) &&
                (serviceBindRequested == false)) {
            serviceBindRequested = true;
            intent = new Intent("com.brivitro.classic.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheServiceBound == false) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // The audio receiver listens for state, now-playing text, position, track change and
            // error broadcasts.
            IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // The playlist manager receiver listens for loaded, not loaded, saved, expanded and
            // error broadcasts, the results of LOAD, EXPAND and SAVE requests.
            IntentFilter filter = new IntentFilter("com.brivitro.classic.Radio116825.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivitro.classic.Radio116825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivitro.classic.Radio116825.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivitro.classic.Radio116825.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivitro.classic.Radio116825.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // If the service is not yet bound this does nothing; the screen is refreshed later by
        // broadcasts.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * releases everything onStart acquired. View references are dropped so the next start looks
     * them up again.
     */
    @Override
    protected void onStop() {

        super.onStop();

        if (playlistIsExpandable) {
            if (Radio116825_PlaylistManager.isSavingOrExpanding(this) == false) {
                savePlaylistFile();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // A bind that was requested but has not connected is still unbound, and both flags are
        // reset so onStart binds afresh.
        if (serviceConnected || serviceBindRequested) {
            unbindService(playbackConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            // Cleared because an unbound service must not be called; the cache actions then use
            // start intents.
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

        // The fade is stopped and the time text made visible, so the next start does not find it
        // hidden.
        fadeController.stop();
        if (timeCurrentView != null) timeCurrentView.setVisibility(View.VISIBLE);
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private String getNowPlayingText(final AudioItem item) {

        String text, itemText, album, artist, year;
        boolean albumValid, yearValid;
        boolean artistValid;

        // Builds "Title (album, artist, year)" from whichever parts are non-empty, for
        // example "Song (Album, 1999)". The URI is then appended when the item allows sharing it.
        // With no title the URI is used instead, and a null item gives "". A non-empty result is
        // wrapped in the listening_to string.
        text = item != null ? item.getTitle() : null;
        if ((text != null) && (text.length() > 0)) {
            album = item.getAlbum();
            artist = item.getArtist();
            year = item.getYear();
            albumValid = (album != null) && (album.length() > 0);
            artistValid = (artist != null) && (artist.length() > 0);
            yearValid = (year != null) && (year.length() > 0);
            // Album comes first, then artist, then year, joined by ", ". An item with only an
            // artist and a year gives "Song (Artist, 1999)".
            if (albumValid || artistValid || yearValid) {
                itemText = text +" (";
                if (albumValid) {
                    itemText += album;
                    if (artistValid) {
                        itemText += ", "+ artist;
                    }
                    if (yearValid) {
                        itemText += ", "+ year;
                    }
                } else if (artistValid) {
                    itemText += artist;
                    if (yearValid) {
                        itemText += ", "+ year;
                    }
                } else if (yearValid) {
                    itemText += year;
                }
                itemText += ")";
                text = itemText;
            }
            if (item.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else {
            text = item != null ? item.getUri() : null;
            text = ((text != null) && (text.length() > 0)) ? item
                    .getUri() : "";
        }
        text = (text.length() > 0) ? getString(R.string.listening_to, text) : "";

        return text;
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index with an item,
     * not a live stream, and a phone radio for ringtones. Only when all pass is SetRingtoneService
     * started with the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(final int position,
                            final int type) {

        Intent intent;
        String error;

        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem item = (playlist.isValidIndex(position))
                        ? playlist.getItem(position) : null;
                if (item != null) {
                    // The message names the sound type; getSoundTypeName accepts only the three
                    // RingtoneManager types that the context menu passes.
                    if (item.getType().isLiveStream()) {
                        error = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type));
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    } else if ((hasPhoneRadio() == false) &&
                            (type == RingtoneManager.TYPE_RINGTONE)) {
                        error = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    } else {
                        intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    error = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                }
            } else {
                error = getString(R.string.error_no_playlist);
                Toast.makeText(this, error, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            error = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type));
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the file name and the max
     * age in milliseconds. The result arrives as a manager broadcast handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(final long maxAge) {

        Intent intent = new Intent("com.brivitro.classic.Radio116825.PlaylistManager.action.LOAD", null,
                this, Radio116825_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116825_playlist.json");
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps in the new playlist, then
     * restores the saved scroll position. On a fresh launch with the service bound it may start
     * playback once.
     */
    void updateAdapter(final ListView listView) {

        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter trackListAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116825);
                setListAdapter(trackListAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // These values come from saveListPosition; a fresh install gets row 0 with no
                // offset.
                int listIndex = sharedPreferences.getInt("listIndex",
                        0);
                int listTop = sharedPreferences.getInt("listTop",
                        0);
                getListView().setSelectionFromTop(listIndex,
                        listTop);
            }
            if ((restoreListPosition) && (playlist != null) &&
                    (audioService != null)) {
                boolean samePlaylist = playlist.matches(
                        audioService.getPlaylist());
                // Playback starts at item 0 when the service is playing, or when it is paused on a
                // different playlist. Paused on this same playlist leaves it paused.
                if (audioService.isPlaying() ||
                        ((audioService.isPaused()) && !samePlaylist)) {
                    playItem(0);
                }
                restoreListPosition = false;
            }
        }
    }

    // Hands the loaded playlist over to the audio service, keeping its current track and state
    private static void syncPlaylist(Radio116825 activity, Playlist playlist) {
        // Without a bound service or a playlist nothing is handed over. When the service holds no
        // playlist, the new one is handed over without any index mapping.
        if ((activity.audioService != null) && (playlist != null)) {
            Playlist savedPlaylist = activity.audioService.getPlaylist();
            if (savedPlaylist != null) {
                Playlist.prepare();
                // If the service still holds the activity's current playlist, the index is kept. A
                // playlist that does not match the new one is left in the service, and the method
                // returns without handing over.
                if (!savedPlaylist.isIdentical(activity.playlist)) {
                    if (!savedPlaylist.matches(playlist)) {
                        return;
                    }
                    // The service playlist's current index is reused when its item is the
                    // service's current item. Otherwise the current item is found in the new
                    // playlist by identity and then by URI. For example, the current item at index
                    // 3 in the new list gives index 3.
                    int newIndex = savedPlaylist.getCurrentIndex();
                    if ((newIndex == -1) ||
                            !AudioItem.isSame(savedPlaylist.getItem(newIndex),
                                    activity.audioService.getCurrentItem())) {
                        AudioItem savedItem = activity.audioService.getCurrentItem();
                        if (savedItem != null) {
                            newIndex = playlist.indexOf(savedItem);

                            if (newIndex == -1) {
                                newIndex = playlist.indexOfUri(savedItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(newIndex)) {
                        playlist.setCurrentIndex(newIndex);
                    }
                }
                // The playback state is copied before the handover, so the list shows the
                // service's state at once.
                playlist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    /**
     * Clears the pending lookup before posting, so a late cancel or a second lookup does not see
     * stale state. The result is delivered through the handler.
     */
    void showTrackInfo(final AudioItem item,
                               final StreamInfo metadata) {

        Runnable runnable = null;

        trackInfoTask = null;
        gettingTrackInfoItem = null;

        if (handler != null) {
            runnable = new ShowLoadedTrackRunnableB(this, item, metadata);
            handler.post(runnable);
        }
    }

    // Fills the track info fields from the item and its stream metadata
    void setTrackInfo(final AudioItem item,
                      final StreamInfo metadata) {

        // Only real metadata, anything other than the shared empty instance, adds the stream
        // details. A song title is placed after two line breaks below the item title.
        if ((metadata != null) && (metadata != StreamInfo.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online when status is non-zero, otherwise offline; current and
            // unique listeners; peak listeners; maximum listeners; and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be a
     * different object, and persists it under PLAYLIST_MODE. Menu callers pass a null message, so
     * no toast appears.
     */
    private void setPlaylistMode(final PlaylistMode mode,
                                 final String message) {

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode(mode);
        }
        SharedPreferences preferences =
                getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * The service and the local playlist both get the mode. The stored REPEAT_MODE is what the
     * repeat button reads to pick the next mode.
     */
    private void setRepeatMode(final RepeatMode mode,
                               final String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences =
                getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    private void updatePlayPause(final boolean toPlay) {

        // The pause button shows only when asked to show playing and the service is on this
        // playlist; exactly one of the two buttons is visible.
        boolean playing = ((toPlay) && (isPlayingPlaylist()));

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE :
                    View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE :
                    View.GONE);
        }
    }

    private boolean isDifferentFromLast(final String uriString) {

        return (uriString != null) && (uriString.equals(lastBad7Html) == false);
    }

    // True when the cache service holds a local file for the given URI
    boolean isCachedFile(final String uriString) {

        // An unbound cache service gives false even when the file exists, because its path cannot
        // be resolved.
        return (audioCacheService != null) && (uriString != null) && (uriString.length() > 0) &&
                new File(audioCacheService.getPath(uriString)).exists();
    }

    /**
     * Moves the local cursor, then hands the playlist to the service with auto-play off and a PLAY
     * intent for that index. The item comes from the adapter, so the adapter must already be set.
     */
    private void playItem(final int position) {

        AudioItem item;
        Intent audioServiceIntent;
        int playPosition;

        playPosition = position;

        audioServiceIntent = null;

        if (playlist != null) {
            playlist.setCurrentIndex(playPosition);
        }
        item = (AudioItem)getListAdapter().getItem(playPosition);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            audioServiceIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            audioServiceIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", playPosition);
            startService(audioServiceIntent);

            // The title view reference is dropped so updateNowPlaying reloads the title from the
            // service.
            trackTitleView = null;

            // Before the service is connected, the same PLAY intent is used to bind; once
            // connected the screen is refreshed at once.
            if (serviceConnected == false) {
                serviceBindRequested = true;
                bindService(audioServiceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showToast(final String text) {

        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display string; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int soundType) {

        String name;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: "+ soundType);
        }

        return name;
    }

    /**
     * A device with no telephony service is treated as having a radio.
     */
    private boolean hasPhoneRadio() {

        boolean hasRadio = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasRadio = (telephonyManager.getPhoneType() !=
                    TelephonyManager.PHONE_TYPE_NONE);
        }

        return hasRadio;
    }

    /**
     * While the service is active, the share text is its track title, unless empty or the no_track
     * string, plus the current item's URI when it is remote. Otherwise it is built from the
     * playlist's current item. An empty result falls back to the station name, so the text is
     * never empty.
     */
    private Intent createShareIntent() {

        String shareText, artistTrackPlaying;
        Intent intent;

        shareText = "";
        if ((audioService != null) && (audioService.isActive())) {
            artistTrackPlaying = audioService.getTrackTitle();
            if ((artistTrackPlaying != null) &&
                    (artistTrackPlaying.length() > 0) &&
                    (artistTrackPlaying.equals(getString(R.string.no_track)) == false)) {
                shareText = getString(R.string.listening_to, artistTrackPlaying);
            }
            final AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isRemote()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareText = getNowPlayingText(item);
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ShareHelper.getStationName(this, themeMode));
        }
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * Before the menu exists, the request is remembered and shown by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {

        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Clears the deferred request too, so a later menu build does not start the spinner.
     */
    final void hideRefreshProgress() {

        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Refreshes only while the service is playing this playlist. The title is reloaded only when
     * the title view reference was dropped; a position of -1 shows 0:00; while playing, the
     * progress runnable is scheduled one second ahead.
     */
    final void updateNowPlaying() {

        int position;

        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if ((audioService.isPlaying()) && (timeCurrentView != null)) {
                        timeCurrentView.postDelayed(
                                progressRunnable, 1000L);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPause(audioService.isPlaying());
            }
        }
    }

    /**
     * statusText is recorded even when the view is missing, so onSaveInstanceState still saves the
     * title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }

    }

    void setTimeText(final String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Builds an empty named playlist and publishes it through the manager's static slot, then
     * sends the resource array ids, file name and save-after-expanding flag. The spinner stays
     * until an EXPANDED broadcast or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.brivitro.classic.Radio116825.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio116825_PlaylistManager.class);
        final Playlist playlist = new PlaylistBuilder(this).setName(
                "Radio116825/radio_playlist_495705_504518_116825").setSource(
                PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
                RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio116825_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio116825_track_files);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio116825_track_titles);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio116825_track_descriptions);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio116825_track_types);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116825_playlist.json");
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateAdapter(getListView());
        }
    }

    /**
     * The activity's playlist is published through the manager's static slot before the SAVE
     * request is started.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.brivitro.classic.Radio116825.PlaylistManager.action.SAVE", null,
                this, Radio116825_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116825_playlist.json");
        Radio116825_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * The local playlist's mode wins, then the service's, and SEQUENTIAL when neither exists.
     * Stored preferences are not read here.
     */
    final PlaylistMode getPlaylistMode() {

        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top; a row scrolled 20 pixels above
     * the edge stores -20. The playback state and current track are saved alongside when a
     * playlist exists.
     */
    private void saveListPosition() {
        int position, top;
        View listView;

        position = getListView().getFirstVisiblePosition();
        listView = getListView().getChildAt(0);
        top = ((listView == null) ? 0 : listView.getTop());

        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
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
     * True only when the service is bound and its playlist matches this activity's; the receivers
     * and controls use it to ignore other playlists.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Ignores every broadcast it receives.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio116825 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling here
        }
    }

    /**
     * Updates the controls from audio service broadcasts, but only while the service is playing
     * this activity's playlist.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Radio116825 radio;

        public AudioServiceReceiver(Radio116825 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (radio.isPlayingPlaylist()) {
                if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                    String extraState = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                    intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                    // valueOf throws on a null or unknown name, so the STATE extra must always
                    // hold the exact name of a PlaybackState constant.
                    switch (PlaybackState.valueOf(extraState)) {
                        // Playing refreshes the title and time, shows the pause button and ends
                        // any fade.
                        case Playing:
                            radio.updateNowPlaying();

                            radio.updatePlayPause(true);

                            if ((radio.fadeController != null) && (radio.timeCurrentView != null)) {
                                radio.fadeController.stop();
                                // This restores the time text that the fade may have left
                                // hidden.
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }

                            break;
                        // Preparing takes the title from the service and resets the seek bar and
                        // time to zero before playback begins.
                        case Preparing:
                            if (radio.audioService != null) {
                                radio.setTrackTitle(radio.audioService.getTrackTitle());
                            }
                            radio.updatePlayPause(true);

                            if ((radio.fadeController != null) && (radio.timeCurrentView != null)) {
                                radio.fadeController.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }

                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            break;
                        // Paused shows the play button and starts the fade controller.
                        case Paused:
                            radio.updatePlayPause(false);

                            if (radio.fadeController != null) {
                                radio.fadeController.start();
                            }

                            break;
                        // Stopped resets the seek bar and time and blanks the title, unless it
                        // already shows the no_track string.
                        case Stopped:
                            if (radio.seekBar == null) {
                                radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");

                            radio.updatePlayPause(false);

                            if ((radio.fadeController != null) && (radio.timeCurrentView != null)) {
                                radio.fadeController.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }

                            if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after every state change so each row can show the new
                    // state.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek position is shown as time text whether or not a seek bar exists.
                    if (radio.seekBar != null) {
                        int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        radio.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String trackTitle = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track string; while the service is stopped, real
                    // text is blanked instead of shown.
                    if ((trackTitle == null) || (trackTitle.length() == 0)) {
                        trackTitle = radio.getString(R.string.no_track);
                    } else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) &&
                            (radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                    radio.setTrackTitle(trackTitle);
                } else if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action) &&
                        "com.brivitro.classic.broadcast.ERROR".equals(action)) {
                    String errorText = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                    if (errorText != null) {
                        radio.setTrackTitle(errorText);
                    }
                }
            }
        }
    }

    /**
     * Applies playlist manager results: adopts loaded or expanded playlists, expands when nothing
     * was loaded, and clears the spinner when expansion ends or fails.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio116825 radio;

        public PlaylistManagerReceiver(Radio116825 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean playItem;
            if ("com.brivitro.classic.Radio116825.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service's playlist
                // with the old one. getPlaylistMode is read first too, so the old mode carries
                // over.
                playItem = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) ||
                        radio.audioService.getPlaylist().matches(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = radio.getPlaylistMode();

                Playlist playlist = Radio116825_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    // The adopted playlist gets repeat OFF and the carried-over mode, is synced
                    // with the service, shown, and saved again.
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(mode);
                    syncPlaylist(radio, radio.playlist);
                    radio.updateAdapter(radio.getListView());
                    radio.savePlaylistFile();
                    if (playItem) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                    radio.updateNowPlaying();
                    // A service paused on this playlist restarts the fade, as a Paused broadcast
                    // would.
                    if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
                        if (radio.fadeController != null) {
                            radio.fadeController.start();
                        }
                    }
                }
            } else if ("com.brivitro.classic.Radio116825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved playlist available, the playlist is built by expansion instead.
                radio.expandPlaylist();
            } else if ("com.brivitro.classic.Radio116825.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handover as loading, but without saving here, since the EXPAND request
                // asked the manager to save after expanding.
                playItem = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) ||
                        radio.audioService.getPlaylist().matches(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = radio.getPlaylistMode();

                Playlist playlist = Radio116825_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    radio.playlist = playlist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(mode);
                    syncPlaylist(radio, radio.playlist);
                    radio.updateAdapter(radio.getListView());
                    if (playItem) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                }
                // The spinner is hidden even when no playlist is available.
                radio.hideRefreshProgress();
            } else if (!"com.brivitro.classic.Radio116825.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                    "com.brivitro.classic.Radio116825.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws if the status is not a PlaylistStatus name; only
                    // ERROR_EXPANDING changes the screen.
                    switch (PlaylistStatus.valueOf(statusString)) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the ringtone service's success and error broadcasts and takes no action for either.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio116825 radio;

        public SetRingtoneReceiver(Radio116825 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Do nothing
            } else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
                // Do nothing
            }
        }
    }

}
