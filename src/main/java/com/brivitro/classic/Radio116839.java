/*
 * Activity that lists one station's playlist and controls playback through intents sent to
 * AudioService, with AudioCacheService for downloads and a playlist manager service for loading,
 * expanding and saving. onCreate either builds the playlist straight from resource arrays or asks
 * the manager to load a saved JSON copy. The manager's PLAYLIST_LOADED or PLAYLIST_EXPANDED
 * broadcast then installs the result and hands it to the audio service. Both services are bound in
 * onStart, where three broadcast receivers are also registered, and all of them are released in
 * onStop. In between, the shared fields playlist and audioService decide what the controls, the
 * list and the receivers show. Context menu groups and option menu ids select per-item actions
 * such as share, track info, download, rewind and delete.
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
 * Streamer for Radio116839
 */
public class Radio116839 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Handles playback broadcasts from the audio service and mirrors them onto the controls, the
     * seek bar, the time and the title. The receiver is built with this same activity in onStart,
     * so the activity field and the outer instance are one object, and the body uses both.
     */
    private class AudioServiceReceiver extends BroadcastReceiver {
        private final Radio116839 activity;

        public AudioServiceReceiver(Radio116839 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is dropped while the service has no playlist, no local playlist
            // exists yet, or the service is playing a different playlist. PlaylistManagerReceiver
            // starts the blink timer itself because a Paused event can be lost here.
            if (!activity.isPlayingPlaylist()) {
                return;
            }

            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
                // PlaybackState.valueOf throws IllegalArgumentException for a name it does not
                // know and NullPointerException when the extra is missing, so the service must
                // always send a valid state name.
                String stateName = intent.getStringExtra("com.brivitro.classic.extra.STATE");
                intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
                switch (PlaybackState.valueOf(stateName)) {
                    // Passing false always shows the play button and hides pause. The blink timer
                    // runs only while paused.
                    case Paused:
                        updateControlVisibility(false);
                        startProgressTimer(activity);
                        break;
                    // Preparing shows the service's title and the pause button, stops blinking and
                    // rewinds the seek bar and time to zero before the new track starts reporting
                    // positions.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.showTrackTitle(activity.audioService.getTrackTitle());
                        }
                        updateControlVisibility(true);
                        stopProgressTimer(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        showCurrentTime("0:00");
                        break;
                    // refreshPlaybackUi sets the time and schedules a single progressUpdater run
                    // one second later. The call after it then forces the pause button, whatever
                    // isPlaying returned.
                    case Playing:
                        activity.refreshPlaybackUi();
                        updateControlVisibility(true);
                        stopProgressTimer(activity);
                        break;
                    case Stopped:
                        // resetProgress looks the seek bar up again if needed, so a Stopped event
                        // still resets it after onStop has cleared the field.
                        resetProgress(activity);
                        updateControlVisibility(false);
                        stopProgressTimer(activity);
                        // A real title is blanked, but the no_track placeholder is left in place,
                        // so a stopped player shows either nothing or the placeholder.
                        if (trackTitle != null
                                && !trackTitle.equals(getString(R.string.no_track))) {
                            showTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The adapter is told after every state change, including states the switch
                // ignores, so rows that show the current item's state redraw.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is only set by resetProgress and is cleared in onStop. When it is null,
                // only the time text is updated. A missing position extra counts as 0, which shows
                // the start time.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    showCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                    activity.showCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == PlaybackState.Stopped
                        && trackTitle != null
                        && !trackTitle.equals(getString(R.string.no_track))) {
                    text = "";
                }
                showTrackTitle(text);
            } else if (!"com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)
                    && "com.brivitro.classic.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.showTrackTitle(message);
                }
            }
        }
    }

    /**
     * Reacts to the playlist manager's results: it installs a loaded or expanded playlist, falls
     * back to expanding when nothing could be loaded, and hides the refresh spinner when expansion
     * finishes or fails.
     */
    private class PlaylistManagerReceiver extends BroadcastReceiver {
        private final Radio116839 activity;

        public PlaylistManagerReceiver(Radio116839 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // This is worked out before playlist is replaced. It is true when the service has
                // no playlist or is playing the old local one, so the service is only repointed
                // when it was following this screen.
                boolean usingAudioServicePlaylist =
                        audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));

                // The loaded playlist always gets repeat OFF, whatever REPEAT_MODE holds in
                // preferences. The mode is read before the assignment below, so the old local
                // playlist's mode carries over.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = currentPlaylistMode();
                // A null result leaves the existing playlist, list and service untouched.
                Playlist loadedPlaylist = Radio116839_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(mode);
                    // The service's current index and state are copied into the new playlist
                    // before the list is rebuilt, so the adapter highlights the right row from the
                    // first draw.
                    syncServicePlaylist(activity, playlist);

                    refreshList(getListView());

                    // Only the loaded branch saves here. The expand request already tells the
                    // manager to save after expanding (SAVE_AFTER_EXPANDING), so the EXPANDED
                    // branch skips this step.
                    savePlaylist();

                    if (usingAudioServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                    }

                    refreshPlaybackUi();

                    // A Paused broadcast may have arrived while isPlayingPlaylist was still false,
                    // and the receiver's guard would have dropped it. The timer is started here
                    // instead.
                    if (audioService != null
                            && isPlayingPlaylist()
                            && audioService.getState() == PlaybackState.Paused) {
                        startProgressTimer(activity);
                    }
                }
            } else if ("com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved file exists, so the playlist is rebuilt from the resource
                // arrays. This starts the manager and shows the refresh spinner, which the
                // EXPANDED or ERROR broadcast later hides.
                expandPlaylist();
            } else if ("com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // This is the same install sequence as the loaded branch, without saving and
                // without a UI refresh. The spinner is hidden even when the manager returned no
                // playlist.
                boolean usingAudioServicePlaylist =
                        audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = currentPlaylistMode();
                Playlist loadedPlaylist = Radio116839_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(mode);
                    syncServicePlaylist(activity, playlist);

                    refreshList(getListView());

                    if (usingAudioServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                    }
                }

                hideRefreshProgress();
            } else if (!"com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // PLAYLIST_SAVED is deliberately excluded by the condition above, so only ERROR
                // arrives here. PlaylistStatus.valueOf throws on an unknown name, and of all
                // statuses only ERROR_EXPANDING hides the spinner.
                String value = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
                if (value != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts, but it takes no
     * action for either of them.
     */
    private class SetRingtoneReceiver extends BroadcastReceiver {
        private final Radio116839 activity;

        public SetRingtoneReceiver(Radio116839 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private static boolean sEnabled = true;
    /**
     * A single helper shared by every instance of the activity. onCreate asks it for the "list"
     * action bar style.
     */
    private static ThemeHelper sActionBarHelper = new ThemeHelper();

    /**
     * These are keys into the saved instance Bundle. onSaveInstanceState writes each of them and
     * onCreate reads them back when the activity is recreated.
     */
    private static final String STATUS_TEXT = "StatusText";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Ids for showDialog. onCreateDialog also maps id 0 to DialogFactory, and onPrepareDialog
     * fills both of these ids each time they are shown.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * Created along with the activity, so it posts to the thread that constructed it. postMetadata
     * and onPrepareDialog use it to deliver fetch results as runnables.
     */
    private final Handler handler = new Handler();

    /**
     * The local playlist. It is null until onCreate builds it or a manager broadcast installs one.
     * Most actions toast error_no_playlist or do nothing while it is null.
     */
    Playlist playlist;
    /**
     * List view state kept by onRestoreInstanceState, applied once in onResume and then cleared so
     * later resumes don't jump back.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes. It is private and never assigned, so it
     * stays 0 and a row's position equals its playlist index.
     */
    private int listOffset;

    /**
     * True when the resource arrays need expanding. It is kept across recreation and decides
     * whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;

    /**
     * The current display rotation.
     */
    private int displayRotation = -1;

    /**
     * The last text passed to showTrackTitle, saved under STATUS_TEXT. Receivers compare it
     * against the no_track placeholder.
     */
    String trackTitle;

    /**
     * The time view and seek bar are looked up lazily. seekBar is cleared in onStop and found
     * again by resetProgress.
     */
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageButton playButton, pauseButton, stopButton;
    private TextView trackTitleView;
    private ImageView albumArtView;

    /**
     * Remembers a spinner request made before the options menu existed. onCreateOptionsMenu
     * applies it, and the value survives recreation.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item. It is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True only for a fresh start with no saved state. refreshList uses it once to start track 0
     * when the service is idle or busy with another playlist.
     */
    boolean needsInitialSync;

    /**
     * Saved across recreation. When it is restored as true, onCreate loads the saved playlist with
     * max age 0, and onPrepareDialog fills the info dialog only while it is true.
     */
    boolean showingTrackInfo;
    TrackInfoLoader pendingPlaylistTask;
    /**
     * The item whose info the progress dialog is fetching. It is saved under GETTING_TRACK_INFO,
     * and postMetadata or a failed asset open clears it.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. onDestroy cancels it, and postMetadata clears it once results
     * arrive.
     */
    TrackInfoTask currentTask;
    /**
     * isNewHtml compares a live stream's URI with this value, and the fetch is skipped when they
     * are equal.
     */
    volatile String lastBad7Html;
    private View trackInfoView;
    private TrackInfoTask trackInfoTask;

    /**
     * Set by applyStreamInfo and saved across recreation. onPrepareDialog hides each dialog
     * section whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * These are non-null only between onStart and onStop. The null checks in onStart keep a
     * receiver from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means not yet read. onCreate fetches the theme id from ShareHelper, and the share and
     * action bar code use it.
     */
    int themeId = -1;

    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType sourceType = PlayerType.STREAM;

    /**
     * Toast for showing status messages.
     */
    private Toast toast = null;

    /**
     * serviceConnected and serviceBinding are binding flags. onStart binds only when both are
     * false, and onStop unbinds when either is true and then clears both. cacheServiceBound holds
     * bindService's own result.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    boolean cacheServiceBound;

    // Menu options for share, ringtone, etc
    private boolean ringtoneEnabled = false;
    /**
     * These flags are private and never reassigned. As a result, onCreateContextMenu only ever
     * adds the track info and share entries, and onCreateOptionsMenu always removes the share
     * item.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;

    boolean blinkVisible = false;

    /**
     * Both connections are built with this activity so they can reach it when a service connects.
     */
    private ServiceConnection serviceConnection = new PlaylistServiceConnectionAlt(this);

    private ServiceConnection secondaryServiceConnection = new CacheServiceConnectionAlt4(this);

    AudioService audioService;

    AudioCacheService audioCacheService;

    /**
     * The timer is started on Paused and stopped on Preparing, Playing and Stopped.
     * progressUpdater is posted once, one second after refreshPlaybackUi finds the service
     * playing.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkAltRunnable2(this));
    /**
     * Posted on the time view by refreshPlaybackUi.
     */
    Runnable progressUpdater = new ProgressUpdateAltRunnable2(this);

    /**
     * Builds the share text for one item. Example: title "Song", album "Best", year "1999", track
     * "3" gives "Song (Best, 1999, 3)"; with only year and track it gives "Song (1999, 3)". A
     * shareable URI is appended after a space. A null item gives an empty description, which stays
     * empty so that callers fall back to the station name; any other is wrapped in listening_to.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            // A title is required for the detailed form. Without one, the else branch uses the URI
            // alone.
            description = item.getTitle();
            if (description != null
                    && description.length() > 0) {
                // extract album / year / track data, if present
                String album = item.getAlbum();
                String year = item.getYear();
                // The last slot in the parentheses holds the item's artist. Fields that are null
                // or empty are skipped, so no comma is left dangling.
                String track = item.getArtist();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasTrack = track != null && track.length() > 0;
                if (hasAlbum || hasYear || hasTrack) {
                    description += " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                        if (hasTrack) {
                            description += ", " + track;
                        }
                    } else if (hasYear) {
                        description += year;
                        if (hasTrack) {
                            description += ", " + track;
                        }
                    } else if (hasTrack) {
                        description += track;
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
                // A null or empty URI leaves the description empty. The method then returns "" and
                // the caller falls back to the station name.
                description = item.getUri();
                if (description == null
                        || description.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            }
        }
        return description.length() > 0 ? getString(R.string.listening_to, description) : "";
    }

    /**
     * Runs its checks in this order: external storage mounted, playlist present, index valid, not
     * a live stream, and telephony present for ringtones. Only then does it start
     * SetRingtoneService with the item, folder and type. ringtoneTypeName throws for any type
     * other than the three RingtoneManager constants, even while building a toast.
     */
    private void setAsSound(int itemIndex, int ringtoneType) {
        String extStorageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(itemIndex)) {
                item = playlist.getItem(itemIndex);
            }
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    ringtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved JSON file, with maxAge in milliseconds, for example 24 *
     * 3600 * 1000 = 86,400,000 for one day. The outcome arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED at PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.brivitro.classic.Radio116839.PlaylistManager.action.LOAD",
                null,
                this,
                Radio116839_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
                "Radio116839_playlist.json");
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps in the current playlist.
     * getListAdapter is cast to PlaylistAdapter, so no other adapter type may be set on this list.
     * A null list view skips everything, including the initial sync.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116839));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore the saved list position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // savePlaybackPosition writes these keys. With nothing saved, both are 0 and the
                // list opens at the top.
                int itemIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(itemIndex, listTop);
            }

            // sync to audio service, if needed
            if (needsInitialSync
                    && playlist != null
                    && audioService != null) {
                boolean playingPlaylist =
                        playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isActive() && !playingPlaylist)) {
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    }

    /**
     * currentTask and pendingItem are cleared before posting, so a new dialog preparation starts a
     * fresh fetch. The runnable then runs on the handler's thread with the item and its stream
     * info.
     */
    void postMetadata(
            AudioItem item,
            StreamInfo displayData) {
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlaybackStartAltRunnable(this, item, displayData));
        }
    }

    /**
     * Fills the track info fields from the item and the stream info, if any.
     */
    static void applyStreamInfo(Radio116839 radio, AudioItem item, StreamInfo info) {
        // StreamInfo.empty() is compared by identity, so only that shared instance counts as no
        // info. Example: item "Jazz" and song "Tune" give "Jazz", two line separators, then
        // "Tune". A nonzero status shows as online.
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            info.getPeakListeners()))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            info.getMaxListeners()))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_bitrate,
                            info.getBitrate()))
                    .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so the dialog never shows values left over
        // from an earlier item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    static boolean isCached(Radio116839 radio, String uri) {
        // Returns false for a null or empty URI, or while the cache service is not connected,
        // without asking it for a path.
        return radio.audioCacheService != null
                && uri != null
                && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track position where possible.
     */
    static void syncServicePlaylist(Radio116839 radio, Playlist localPlaylist) {
        if (radio.audioService != null && localPlaylist != null) {
            Playlist existingPlaylist = radio.audioService.getPlaylist();
            // When the service has no playlist, the index and state carry-over is skipped and the
            // new playlist is handed over as it is.
            if (existingPlaylist != null) {
                Playlist.prepare();
                // The identity test compares against the activity's playlist field, not the
                // argument. In the receivers the field has already been set to the argument, so a
                // playlist the service already holds skips straight to copying the state.
                if (!existingPlaylist.isIdentical(radio.playlist)) {
                    // Returns without touching the service when it is playing an unrelated
                    // playlist, so other playback is left alone.
                    if (!existingPlaylist.matches(localPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when its item is the service's current
                    // item. Otherwise the item is searched in the local playlist first by identity
                    // and then by URI. An index that is still invalid leaves the local current
                    // index unchanged.
                    int index = existingPlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(existingPlaylist.getItem(index),
                                    radio.audioService.getCurrentItem())) {
                        // try to get the actual index of the current item
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = localPlaylist.indexOf(item);
                            if (index == -1) {
                                index = localPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (localPlaylist.isValidIndex(index)) {
                        localPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the list shows the right play or pause
                // state for the current row.
                localPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(localPlaylist);
            radio.audioService.refresh();
        }
    }

    /**
     * The mode goes to both the local and the service's playlist copies and is stored as
     * PLAYLIST_MODE with commit, which writes synchronously. Menu callers pass null, so no toast
     * appears for them.
     */
    private void applyPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist aPlaylist = null;
        if (audioService != null) {
            aPlaylist = audioService.getPlaylist();
        }
        if (aPlaylist != null) {
            aPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null
                && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The service, the local playlist and the REPEAT_MODE preference are all updated. The repeat
     * indicator in onClick cycles from that preference, so it must stay in step.
     */
    private void applyRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null
                && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The pause button shows only when the argument is true and the service is playing this
     * playlist. Otherwise the play button shows. The stop button is not touched.
     */
    private void updateControlVisibility(boolean animateChanges) {
        boolean isPlayingPlaylist = animateChanges && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null never counts as new. While lastBad7Html is null, any non-null value counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null
                && !html.equals(lastBad7Html);
    }

    /**
     * The local current index is set before the item is read from the adapter, so the adapter must
     * already be set by refreshList. The service gets the playlist, autoplay off and a play intent
     * carrying the index.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null
                && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the title view makes refreshPlaybackUi, which only writes the title while
            // this is null, show the new track's title.
            trackTitleView = null;

            // When the service isn't connected, the same play intent is also used to bind, and the
            // UI refresh is left to the connection.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * A single Toast is reused, so quick messages replace each other instead of queueing. null and
     * empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null
                && message.length() > 0) {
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
     * Maps the three RingtoneManager types to their labels. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * The view is looked up on first use. Layouts without the time view make this a no-op.
     */
    void showCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Show the current track name.
     */
    final void showTrackTitle(String title) {
        // The title is recorded even when the view is missing, so onSaveInstanceState still keeps
        // it.
        trackTitle = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty named playlist with no resources and makes it the manager's current
     * playlist. It then sends the ids of the four resource arrays so the manager can fill, save
     * and announce it with PLAYLIST_EXPANDED. If the builder returns null, a toast is shown and
     * the old playlist is redrawn instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.brivitro.classic.Radio116839.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio116839_PlaylistManager.class);

        final String basePath = "Radio116839/";
        final String path = "radio_playlist_495705_504518_116839";
        Playlist localPlaylist = new PlaylistBuilder(this)
                .setName(basePath + path)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(currentPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (localPlaylist != null) {
            Radio116839_PlaylistManager.setCurrentPlaylist(localPlaylist);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio116839_track_files);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio116839_track_titles);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio116839_track_descriptions);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio116839_track_types);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
                    "Radio116839_playlist.json");
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The mode comes from the local playlist first, then from the service, and is SEQUENTIAL when
     * neither exists. It does not read the PLAYLIST_MODE preference.
     */
    final PlaylistMode currentPlaylistMode() {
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
     * Saves the first visible row and its pixel offset to this activity's private preferences,
     * which refreshList restores. With an empty list there is no child, and the offset is 0.
     */
    private void savePlaybackPosition() {
        // save current item position on screen; restored in refreshList
        int idx = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", top);

                // also save the player state and the current track
                if (playlist != null) {
                    // The playback state and current index are also stored, under playerState and
                    // currentTrack.
                    String state = playlist.getPlaybackState().name();
                    editor.putString("playerState", state);
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist matching the local one, whether it is playing,
     * paused or stopped.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing manager counts as having telephony. Only PHONE_TYPE_NONE reports false, which
        // blocks the ringtone action.
        return manager == null
                || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text is chosen in order: the active service's title, then the local current item
     * through describeItem, then the station name. Example: title "Tune" on a remote item with URI
     * u gives listening_to("Tune") + " " + u. With no title, only u is shared, without the
     * listening_to wrapper.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null
                && audioService.isActive()) {
            title = audioService.getTrackTitle();
            if (title != null
                    && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to,
                        title);
            } else {
                title = "";
            }
            // add the item's address as well, if it should be shared
            AudioItem item = audioService.getCurrentItem();
            if (item != null
                    && item.isRemote()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = describeItem(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            String channelName = ShareHelper.getStationName(this,
                    themeId);
            title = getString(R.string.listening_to,
                    channelName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }

    private void showRefreshProgress() {
        // The options menu is created after onCreate, so a request made before that is remembered
        // in progressPending and replayed by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem
            .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing the flag keeps a later onCreateOptionsMenu from showing the spinner again.
        progressPending = false;
    }

    /**
     * Does nothing until the service is connected and playing this playlist. The title is only
     * written when trackTitleView is null, which playTrack and onStop force. A position of -1
     * shows 0:00.
     */
    final void refreshPlaybackUi() {
        if (audioService != null
                && isPlayingPlaylist()) {

            // sync UI to service state
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    showTrackTitle(audioService.getTrackTitle());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    showCurrentTime(TimeFormatter.format(position));
                } else {
                    showCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Posted once, one second later, and only while playing with the time view
                        // already found. Nothing is posted when currentTimeView is null.
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else {
                showCurrentTime("0:00");
            }

            // Passing isPlaying means a paused or stopped service gets the play button.
            updateControlVisibility(audioService.isPlaying());
        }
    }

    static void stopProgressTimer(Radio116839 radio) {
        // Nothing happens until the time view has been looked up. Stopping the timer leaves the
        // time visible.
        if (radio.progressTimer != null && radio.currentTimeView != null) {
            radio.progressTimer.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then resets both the seek bar and the time
     * to zero.
     */
    static void resetProgress(Radio116839 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.showCurrentTime("0:00");
    }

    static void startProgressTimer(Radio116839 radio) {
        // Starts the blink timer whatever the playback state. Only the Paused paths call this.
        if (radio.progressTimer != null) {
            radio.progressTimer.start();
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent(
                "com.brivitro.classic.Radio116839.PlaylistManager.action.SAVE",
                null,
                this,
                Radio116839_PlaylistManager.class);

        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
                "Radio116839_playlist.json");
        // The manager takes the playlist from its static current playlist rather than from the
        // intent, so this must be set before the service starts.
        Radio116839_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default handling, which finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Only play, pause and stop get this listener in onCreate, so prev, next and the indicators
     * depend on listeners set elsewhere.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                // Play always hands the local playlist to the service first. The index is the
                // local current index, or 0 without a playlist, and PLAYER_TYPE is sent as 3.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Prev and next go through the service while it plays this playlist. Otherwise
                // they only move the local index and redraw the list.
                if (isPlayingPlaylist()) {
                    startService(
                            new Intent(
                                    audioService.getPreviousAction(),
                                    null,
                                    this,
                                    audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes. Any mode other than SEQUENTIAL switches to
                // SEQUENTIAL.
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The cycle is read from the stored preference, which defaults to OFF: OFF goes to
                // ONE_TRACK, then ALL_TRACKS, then back to OFF. valueOf throws if the stored name
                // is unknown.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list position set by onCreateContextMenu, and the group id selects
     * the action. Of these groups, onCreateContextMenu adds only 1, 2, 3, 4 and 6. An id of -1
     * goes to the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = false;
        int position = item.getItemId();
        if (position != -1) {
            consumed = true;
            int index = listOffset + position;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share builds the text from the chosen item and falls back to the station
                    // name, the same way createShareIntent does.
                    if (!shareEnabled) {
                        break;
                    }
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem aItem = playlist.getItem(index);
                        if (aItem != null) {
                            String title = describeItem(aItem);
                            if (title.length() == 0) {
                                String channelName = ShareHelper
                                        .getStationName(this,
                                                themeId);
                                title = getString(R.string.listening_to,
                                        channelName);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem aItem = playlist.getItem(index);
                        if (aItem != null) {
                            // Storing the item and then showing the progress dialog starts the
                            // fetch, because onPrepareDialog for that dialog reads pendingItem.
                            aItem.getType().isLiveStream();
                            pendingItem = aItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem aItem = playlist.getItem(index);
                        // Only downloadable items that are not live streams are fetched. When the
                        // cache service isn't bound, an AudioCache DOWNLOAD intent with autoplay
                        // true is started instead.
                        if (aItem != null
                                && aItem.isDownloadable()
                                && !aItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        aItem.getUri(),
                                        false,
                                        true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.brivitro.classic.extra.FROM_URI",
                                        aItem.getUri());
                                downloadIntent.putExtra(
                                        "com.brivitro.classic.extra.AUTOPLAY",
                                        true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem aItem = playlist.getItem(index);
                        // This is the same as group 11 but with autoplay false, so the file is
                        // only stored.
                        if (aItem != null
                                && aItem.isDownloadable()
                                && !aItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        aItem.getUri(),
                                        false,
                                        false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.brivitro.classic.extra.FROM_URI",
                                        aItem.getUri());
                                downloadIntent.putExtra(
                                        "com.brivitro.classic.extra.AUTOPLAY",
                                        false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service. Without it the action does
                    // nothing.
                    if (playlist != null
                            && audioCacheService != null) {
                        AudioItem aItem = playlist.getItem(index);
                        if (aItem != null) {
                            audioCacheService.cancelDownload(aItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    if (audioService != null
                            && playlist != null) {
                        // Pause is only sent when the chosen row is the current item of the
                        // playlist the service is playing.
                        boolean shouldPause = playlist.matches(
                                audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (shouldPause) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null
                            && playlist != null) {
                        boolean shouldStop = playlist.matches(
                                audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (shouldStop) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    if (audioService != null
                            && playlist != null) {
                        // For the playing current item, the service is rewound and its cached
                        // position set to 0. For any other row, only the cached position is reset,
                        // and then only when the cache service is bound. The list redraws in
                        // either case.
                        boolean shouldStop =
                                playlist.matches(
                                        audioService.getPlaylist())
                                        && playlist.isCurrentIndex(index);
                        boolean shouldUpdate = shouldStop;
                        if (shouldStop) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setItemPosition(
                                        playlist.getItemUri(index),
                                        0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
                            shouldUpdate = true;
                        }
                        if (shouldUpdate) {
                            BaseAdapter adapter = (BaseAdapter)
                                    getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem aItem = playlist.getItem(index);
                        // Deletes the cached file through the bound service, or through an
                        // AudioCache DELETE intent when it isn't bound.
                        if (aItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(aItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.brivitro.classic.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra("com.brivitro.classic.extra.FROM_URI",
                                        aItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    consumed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The radio controls layout is inflated into the stub. If inflation yields no view, the
        // stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated layout keeps its own root id.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    String colorName = null;
                    colorName = "#bebebe";
                    // ColorParser throws IllegalArgumentException for a bad color string, in which
                    // case the title keeps the layout's color.
                    try {
                        int textColor = ColorParser.parse(colorName);
                        trackTitleView.setTextColor(textColor);
                    } catch (IllegalArgumentException ex) {
                        // keep the default text color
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

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            String theme = sActionBarHelper.getStyle(this, "list");
            ShareHelper.setupActionBar(bar,
                    false,
                    theme);
            ShareHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // Becomes true when the restored state shows the info dialog or a pending fetch. The
        // playlist is then loaded with max age 0.
        boolean justRotated = false;

        // Get any saved data
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(SHOWING_TRACK_INFO);
            if (showingTrackInfo) {
                justRotated = true;
            }
            lastBad7Html = savedInstanceState.getString(LAST_BAD_7_HTML);
            String message = "got mLastBad7Html: " + lastBad7Html;
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                justRotated = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                    .getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y,
                    0);
            trackTitle = savedInstanceState.getString(STATUS_TEXT);
            if (trackTitle != null) {
                showTrackTitle(trackTitle);
            }
            progressPending = savedInstanceState
                    .getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState
                    .getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Only a start without saved state may automatically start track 0 in refreshList.
        needsInitialSync = savedInstanceState == null;

        // While the manager is busy, no new load is started. The flags are only re-derived on a
        // fresh start, and the spinner reappears if an expansion is running.
        boolean loadingOrExpanding = Radio116839_PlaylistManager.isLoadingOrExpanding(this);
        long refreshThreshold;
        if (!loadingOrExpanding) {
            playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Radio116839_track_types,
                            R.array.Radio116839_track_files);
            if (playlistExpandable) {
                // We load, expand as needed, and save playlist after we get
                // metadata
                needRefreshAction = true;
                if (!(showingTrackInfo || justRotated)) {
                    // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
                    refreshThreshold = 24 * 3600 * 1000L;
                } else {
                    // use the saved playlist whatever its age
                    refreshThreshold = 0;
                }
                loadPlaylist(refreshThreshold);
            } else {
                // A non-expandable playlist is built straight from the four resource arrays and
                // shown at once, with no manager round trip.
                final String basePath = "Radio116839/";
                final String path = "radio_playlist_495705_504518_116839";

                playlist = new PlaylistBuilder(this)
                        .setName(basePath + path)
                        .setResources(
                                this,
                                R.array.Radio116839_track_files,
                                R.array.Radio116839_track_titles,
                                R.array.Radio116839_track_descriptions,
                                R.array.Radio116839_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(currentPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio116839_track_types,
                        R.array.Radio116839_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio116839_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout root = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, root);
        ScreenHelper.init(this);
        Display display
                = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

    }

    /**
     * The row position becomes the item id and the group selects the action handled in
     * onContextItemSelected. An invalid index gives an empty menu with no header. The ringtone
     * entry also requires telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null
                && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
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
     * onCreateDialog runs once per id, so the inflated info view is kept in trackInfoView and
     * filled on each showing by onPrepareDialog. onSaveInstanceState also reads its scroll
     * position from that view.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog = null;
        switch (id) {
            case 0:
                return DialogFactory.create(this);
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlaybackClickListener(this))
                        .setOnCancelListener(new PlaybackCancelListener(this))
                        .create();
            case TRACK_INFO_PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CacheCancelListener(this));
                return progressDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // shareMenuEnabled is never true, so the share item is always removed here.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needRefreshAction is set. A spinner requested before
        // the menu existed is applied now.
        inflater.inflate(R.menu.default_options_menu, menu);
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

    /**
     * Cancels any info fetch and drops references, so late callbacks find no service and no
     * pending item.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A non-negative index starts that row's track through playTrack.
        int index = listOffset + position;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
                consumed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // after the EXPANDED broadcast.
                savePlaybackPosition();
                expandPlaylist();
                consumed = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                consumed = true;
                break;
            // The shuffle items leave consumed false, so they are also passed on to ShareHelper
            // and the default handling.
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat choices take effect only with a local playlist. Without one, the item is
                // not consumed.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                        .show();
                consumed = true;
                break;
            default:
                break;
        }
        return consumed
                || ShareHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The list position is saved on every pause so that refreshList restores it after a reload
        // or recreation.
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Each section shows only when its string is non-empty. Header, divider line and text
            // are switched together, and an empty title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                // Set the data here using the components created in onCreateDialog
                TextView textView = null;
                // Title
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist
                View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null
                        && trackInfoArtist.length() > 0) {
                    if (artistHead != null) {
                        artistHead.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHead != null) {
                        artistHead.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Album
                View albumHead = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0) {
                    if (albumHead != null) {
                        albumHead.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHead != null) {
                        albumHead.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Year
                View yearHead = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null
                        && trackInfoYear.length() > 0) {
                    if (yearHead != null) {
                        yearHead.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHead != null) {
                        yearHead.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                View shoutcastHead = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHead != null) {
                        shoutcastHead.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHead != null) {
                        shoutcastHead.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Description
                View descHead = trackInfoView
                        .findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descHead != null) {
                        descHead.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so that it runs after the new description has
                            // been laid out.
                            scrollView.post(new ScrollToEndTask(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (descHead != null) {
                        descHead.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            // Picks the fetch by item kind. A live stream whose URI equals lastBad7Html posts
            // empty info at once, and any other live stream runs HtmlFetchTask. Assets run
            // MetadataTask on the opened asset. Everything else runs StreamLoadTask.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    if (!isNewHtml(item.getUri())) {
                        // if the html is the same, we don't need to refetch
                        postMetadata(item, StreamInfo.empty());
                    } else {
                        pendingItem = item;
                        ItemLoadCallback4 callback =
                                new ItemLoadCallback4(this, item);
                        HtmlFetchTask task = new HtmlFetchTask(callback);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                } else {
                    pendingItem = item;
                    ItemInfoCallback3 callback =
                            new ItemInfoCallback3(this,
                            item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        currentTask = task;
                        try {
                            String filename = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Example: folder "music" and URI "track.mp3" open "music/track.mp3".
                            // A null or empty folder opens the URI as it is.
                            String assetPath;
                            if (folder == null
                                    || "".equals(folder)) {
                                assetPath = filename;
                            } else {
                                assetPath = folder + "/" + filename;
                            }
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ItemStartTask(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorTask is posted.
                if (handler != null) {
                    handler.post(new TrackInfoErrorTask(this));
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
        // Only expandable playlists are refreshed. EXPANDED status expands again, SAVED reloads
        // with a one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Radio116839_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 3600 * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, where it is applied and cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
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
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO,
                    pendingItem);
        }
        savedInstanceState.putString(LAST_BAD_7_HTML, lastBad7Html);
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is only read while the dialog is showing. Otherwise the previously
        // stored trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y,
                        trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST,
                trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION,
                trackInfoDescription);

        savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY,
                progressPending);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION,
                needRefreshAction);
        savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE,
                playlistExpandable);
        savedInstanceState.putString(STATUS_TEXT, trackTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBar supportActionBar = getSupportActionBar();
        ShareHelper.updateActionBar(supportActionBar, themeId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds at most once per start cycle. PLAYER_TYPE 3 matches the value the play button
        // sends.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.brivitro.classic.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // bindService's result is stored, so onStop only unbinds a connection that was
            // actually accepted.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class),
                    secondaryServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // These actions match the ones AudioServiceReceiver checks. CATEGORY_DEFAULT is added
            // to each filter.
            IntentFilter stateFilter = new IntentFilter(
                    "com.brivitro.classic.broadcast.STATE_CHANGED");
            stateFilter.addAction(
                    "com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction(
                    "com.brivitro.classic.broadcast.POSITION_CHANGED");
            stateFilter.addAction(
                    "com.brivitro.classic.broadcast.TRACK_CHANGED");
            stateFilter.addAction(
                    "com.brivitro.classic.broadcast.ERROR");

            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =
                    new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, stateFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivitro.classic.SetRingtoneService.RINGTONE_SET");

            filter.addAction(
                    "com.brivitro.classic.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver =
                    new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction(
                    "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                    new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // This has no effect until audioService is set and playing this playlist.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves only expandable playlists, and only when the manager isn't already saving or
        // expanding.
        if (playlistExpandable
                && !Radio116839_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds only a connection that is up or pending.
        if (serviceConnected || serviceBinding) {
            unbindService(serviceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if (cacheServiceBound) {
            unbindService(secondaryServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        // All three receivers are unregistered and cleared, so nothing reaches them while stopped
        // and onStart registers fresh ones.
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

        // Clearing these makes the next showTrackTitle, refreshPlaybackUi and resetProgress look
        // the views up again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        Radio116839.stopProgressTimer(this);
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
