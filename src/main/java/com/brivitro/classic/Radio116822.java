/*
 * Shows the station's tracks in a list with play, pause and stop controls, drives playback through
 * a bound AudioService and downloads through a bound AudioCacheService. The playlist is built
 * straight from resource arrays or, when those arrays are expandable, comes from
 * Radio116822_PlaylistManager, which loads a saved file or expands the arrays and answers by
 * broadcast. onStart binds both services and registers three receivers, and onStop saves the
 * playlist and undoes all of that, so service and receiver fields hold values only between those
 * two calls. Preferences keep play order, repeat mode and list scroll, and the instance bundle
 * carries the track info dialog across recreation.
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

public class Radio116822 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Keys in the shared preference file below, read back by getPlaylistOrder and the repeat
     * toggle in onClick.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Preference file for play order and repeat mode; list scroll and player state go to
     * getPreferences instead.
     */
    private static final String STATE_PREF_NAME
            = "com.brivitro.classic.AudioActivity";
    /**
     * Keys written to getPreferences by savePlaybackPosition; the list index and top are restored
     * by updateListAdapter.
     */
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    /**
     * The same file name goes with every load, expand and save request, so all three work on one
     * stored playlist.
     */
    private static final String PLAYLIST_FILENAME
            = "Radio116822_playlist.json";
    /**
     * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Bundle keys for the track info state, written in onSaveInstanceState and read in onCreate.
     */
    private static final String GETTING_TRACK_INFO
            = "GettingTrackInfo";
    private static final String LAST_BAD_7_HTML
            = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO
            = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE
            = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM
            = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST
            = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR
            = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST
            = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION
            = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y
            = "TrackInfoScrollY";
    /**
     * Bundle keys for the refresh flags and the title text, so a recreated activity restores the
     * spinner, the refresh action and the title.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Context menu group ids; onContextItemSelected picks the action by group and reads the row
     * position from the item id.
     */
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_QUEUE = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET_INDEX = 18;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_VIEW_TRACK_INFO = 6;
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_DL_REMOTE = 11;
    private static final int MENU_GROUP_DL_LOCAL = 12;
    private static final int MENU_GROUP_CANCEL_DL = 13;
    private static final int MENU_GROUP_DELETE_CACHED = 19;

    private static boolean debugEnabled = true;
    /**
     * Shared by all instances; supplies the action bar style for the list screen in onCreate.
     */
    private static ThemeHelper sStyleHelper = new ThemeHelper();
    private Radio116822$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private TrackInfoTask infoTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState while the dialog shows
     * and read back in onCreate with 0 as default.
     */
    int trackInfoScrollY;
    /**
     * Texts of the track info dialog, filled by fillTrackInfo; onPrepareDialog hides each section
     * whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it is kept in the bundle so a recreated activity fetches
     * it again.
     */
    AudioItem pendingItem;
    /**
     * Running fetch for pendingItem; cleared when its result is posted and cancelled in onDestroy.
     */
    TrackInfoTask currentTask;
    /**
     * Compared by isNewHtml with a live stream's URI to skip a repeated fetch, and kept across
     * recreation. volatile makes a write on another thread visible to the main thread.
     */
    volatile String lastHtml;
    /**
     * True when the resource arrays need expansion by the manager; then the playlist arrives by
     * broadcast, the refresh action is shown and onStop saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * True only on a start without saved state; updateListAdapter uses it once to decide whether
     * to play the first track.
     */
    boolean firstLoad;
    private boolean retainingInstance;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it.
     */
    private Parcelable listState;
    /**
     * Menu item that shows the spinner; null until onCreateOptionsMenu runs and when the refresh
     * action is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the menu exists, so onCreateOptionsMenu can show it
     * later.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list position to get a playlist index; it stays 0 in this class, so both are
     * equal.
     */
    private int itemIndexOffset;
    Playlist playlist;
    TrackInfoTask autoPlayTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    /**
     * Null until the service is bound and again after onDestroy, so every caller checks it before
     * use.
     */
    AudioService audioService;
    private Radio116822$AudioServiceReceiver audioServiceReceiver;
    /**
     * Result of bindService in onStart, so onStop only unbinds a cache connection that was made.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio116822$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not yet read; onCreate fills it from ShareHelper, and it is used for the action bar
     * and the station name in share texts.
     */
    int themeIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * bindRequested stops onStart from binding a second time while a bind is pending; onStop
     * unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Gate both the context menu entries and their handlers in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides whether the options menu keeps its share item.
     */
    private boolean shareMenuEnabled = false;
    boolean legacyFlag = false;
    /**
     * Created with the activity on the main thread, so tasks posted to it run there.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation read at the end of onCreate.
     */
    private int screenRotation = -1;
    /**
     * Connections passed to bindService and unbindService for the audio and cache services.
     */
    private ServiceConnection audioConnection = new Radio116822AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio116822AudioCacheServiceConnection(this);
    /**
     * Drives the blinking time display while paused; started by startTimeBlinking and stopped by
     * stopTimeBlinking.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ControlsListener(this));
    /**
     * Posted one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable positionTicker = new TimeTicker(this);

    static String formatTime(int timeMs) {
        return TimeFormatter.format(timeMs);
    }

    /**
     * Builds the share text for one item, for example title "Song", artist "A", no album, year
     * "1999" gives "Song (A, 1999)". Items without a title fall back to their URI, and a null item
     * gives an empty name. A non-empty name is wrapped in R.string.listening_to; an empty one gives
     * an empty result.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text;
        text = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();

            if (title != null && title.length() > 0) {
                text = title;
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;

                boolean hasAlbum = album != null && album.length() > 0;

                boolean hasYear = year != null && year.length() > 0;

                // Present parts are joined with commas in artist, album, year order; for example
                // title Song with album B and year 2001 but no artist gives Song (B, 2001).
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text += ")";
                }

                // A remote item also gets its URI after a space, so the shared text carries the
                // link.
                if (audioItem.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        }
        // An empty name gives an empty string rather than the wrapped text, so callers can fall
        // back to the station name.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Checks storage, playlist, index and track type in that order before asking
     * SetRingtoneService to install the item. Each failed check shows a long toast instead, naming
     * the requested type where the string takes one.
     */
    private void setRingtoneForItem(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();

        // External storage must be mounted; otherwise the last branch reports it.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;

            if (playlist != null) {

                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    // Live streams have no file that could become a ringtone, so they are refused
                    // with a toast.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs a phone radio; notification and alarm
                        // sounds still go through on a device without one.
                        if (!hasPhoneRadio()
                                && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The service receives the item, the playlist's folder and the
                            // RingtoneManager type as extras.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);

                            intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager ones,
            // so callers pass only those.
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Sends the manager a LOAD request with the playlist file name and a maximum age in
     * milliseconds; the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by
     * the playlist receiver.
     */
    private void loadPlaylistWithMaxAge(long maxAgeInMs) {
        Intent intent = new Intent("com.brivitro.classic.Radio116822.PlaylistManager.action.LOAD",
                null, this, Radio116822_PlaylistManager.class);

        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMs);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll and, once per fresh start, may start playback.
     */
    private void updateListAdapter(ListView list) {
        if (list != null) {
            // Later calls reuse the same adapter so the list keeps its view and only its data
            // changes.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_radio116822));
            } else {
                PlaylistAdapter plAdapter
                        = (PlaylistAdapter) getListAdapter();

                if (plAdapter != null) {
                    plAdapter.setPlaylist(playlist);
                }
            }

            // restore previous state
            SharedPreferences state = getPreferences(MODE_PRIVATE);

            if (state != null) {
                // Defaults of 0 put a first run at the top of the list.
                int index = state.getInt(KEY_LIST_INDEX, 0);
                int top = state.getInt(KEY_LIST_TOP, 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Runs once per fresh start: a bound service that is idle, or active on another
            // playlist, starts this playlist's first track, while a service already playing this
            // playlist is left alone.
            if (firstLoad && playlist != null && audioService != null) {
                // check if playlist should start playing
                boolean isPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isActive() && !isPlaylist)) {
                    playTrackAt(0);
                }
                // Cleared only inside the guard, so when the service or playlist was still
                // missing, a later call gets another chance to auto-play.
                firstLoad = false;
            }
        }
    }

    /**
     * Clears the fetch state before posting so a finished fetch is not cancelled in onDestroy or
     * refetched after recreation; the poster then runs on the main thread.
     */
    private void postTrackInfo(AudioItem item, StreamInfo info) {
        currentTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Radio116822TrackInfoPoster(this, item, info));
        }
    }

    static void updateList(Radio116822 activity, ListView list) {
        activity.updateListAdapter(list);
    }

    /**
     * Fills the dialog texts from the item and the optional stream info. Artist, album and year
     * are always emptied, so onPrepareDialog hides those sections for items shown this way, and
     * the description always comes from the item.
     */
    static void fillTrackInfo(Radio116822 activity, AudioItem item, StreamInfo info) {
        // Null or the empty info leaves only the item title, and an empty shoutcast text hides
        // that section.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The song title goes below the item title after a blank line; with an empty song
            // title only the item title is shown.
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online, followed by one line
            // each for current and unique listeners, peak, maximum and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            info.getPeakListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            info.getMaxListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            info.getBitrate()))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the order on both the activity's and the service's playlists and stores it under
     * PLAYLIST_MODE, which getPlaylistOrder reads before anything else. A null or empty message
     * shows no toast.
     */
    private void setPlaylistOrder(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist pl = null;

        if (audioService != null) {
            pl = audioService.getPlaylist();
        }
        if (pl != null) {
            pl.setPlaylistMode(mode);
        }

        SharedPreferences prefs
                = getSharedPreferences(STATE_PREF_NAME,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                // commit writes synchronously, so a getPlaylistOrder call right after sees the new
                // value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistOrder: the service takes the mode directly, the activity's
     * playlist gets it too, and the mode is stored under REPEAT_MODE for the repeat toggle in
     * onClick.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs
                = getSharedPreferences(STATE_PREF_NAME,
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the visibility of the play and pause buttons based on whether or
     * not a track of this playlist is being played.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // With the service on another playlist this screen shows play even while the service
        // plays.
        playing = playing && isPlaylistActive();
        // Each button is looked up once and cached; a missing button is simply skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isSeekBarEnabled() {
        return false;
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache path
     * for that URI.
     */
    static boolean isCached(Radio116822 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    /**
     * False for null or for the same string as lastHtml, so a live stream asked for twice in a row
     * is not fetched again.
     */
    private boolean isNewHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(lastHtml);
    }

    /**
     * Starts playing the track at the specified index in the current playlist.
     *
     * @param index
     *            the playlist index of the track to start playing
     */
    private void playTrackAt(int index) {
        // update the playlist index
        if (playlist != null) {
            // The index is set before the playlist goes to the service, so the service starts from
            // it.
            playlist.setCurrentIndex(index);
        }

        // The adapter must already exist, which updateListAdapter ensures; with itemIndexOffset 0
        // the adapter position equals the playlist index.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            // The play intent targets the service's own class and carries the index as
            // TRACK_INDEX.
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this,
                    audioService.getClass());
            intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);

            startService(intent);
            // Dropping the cached title view makes refreshPlaybackUi set the title again, because
            // it does so only while this field is null.
            trackTitleView = null;
            // Without a bound service the play intent is also used to bind, and bindRequested
            // stops onStart from binding again; a bound service refreshes the controls at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    static void postInfo(Radio116822 activity, AudioItem item, StreamInfo info) {
        activity.postTrackInfo(item, info);
    }

    /**
     * Hands pl to the service after aligning it with the service's state. When the service holds a
     * matching but not identical playlist, the service's playing item is located in pl and becomes
     * pl's current index. A non-matching service playlist returns early and keeps its own
     * playlist. Whenever the service had a playlist, pl also takes the service's playback state.
     */
    static void syncServicePlaylist(Radio116822 activity, Playlist pl) {
        if (activity.audioService != null && pl != null) {
            Playlist svcPl = activity.audioService.getPlaylist();

            if (svcPl != null) {
                Playlist.prepare();
                // Identity is checked against the activity's playlist, which every caller passes
                // as pl.
                if (!svcPl.isIdentical(activity.playlist)) {
                    if (!svcPl.matches(pl)) {
                        return;
                    }
                    int trackIndex = svcPl.getCurrentIndex();

                    // current track may have changed, make sure we have
                    // the right track, and if not, find it
                    if (trackIndex == -1
                            || !AudioItem.isSame(svcPl.getItem(trackIndex),
                            activity.audioService.getCurrentItem())) {
                        // For example, the service index 3 holds another item than the one
                        // playing, so the playing item is searched in pl by item and then by URI;
                        // found at 5, pl's index becomes 5.
                        AudioItem item = activity.audioService.getCurrentItem();

                        if (item != null) {
                            trackIndex = pl.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = pl.indexOfUri(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    // A failed search leaves -1, and pl's index is changed only for a valid index.
                    if (pl.isValidIndex(trackIndex)) {
                        pl.setCurrentIndex(trackIndex);
                    }
                }

                // use the same player state as the service
                pl.setPlaybackState(activity.audioService.getState());
            }

            // Reached with no service playlist too, so a service without one simply receives pl.
            activity.audioService.setPlaylist(pl);
            activity.audioService.refresh();
        }
    }

    static void setPlaying(Radio116822 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Reuses a single Toast and replaces its text for each message; null or empty messages show
     * nothing.
     */
    private void showToast(String message) {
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

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean hasNewHtml(Radio116822 activity, String html) {
        return activity.isNewHtml(html);
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts and throws
     * IllegalArgumentException for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: "
                        + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * The time view is looked up once and cached; without it the text is dropped.
     */
    private void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView
                    = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    static boolean isNowPlayingTextEnabled() {
        return true;
    }

    static int resetTrackInfoScroll(Radio116822 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * statusText is updated even when no title view exists, so it is saved in the bundle and
     * compared by the receivers.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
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

    static AudioItem clearPendingItem(Radio116822 activity) {
        activity.pendingItem = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearCurrentTask(Radio116822 activity) {
        activity.currentTask = null;
        return null;
    }

    /**
     * Builds a named playlist, stores it as the manager's current playlist and asks the manager to
     * fill it from the four resource arrays and save it afterwards; the result comes back as
     * PLAYLIST_EXPANDED. The spinner stays until the receiver hides it. If the builder gives null,
     * a toast is shown and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent
                = new Intent("com.brivitro.classic.Radio116822.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio116822_PlaylistManager.class);

        Playlist pl
                = new PlaylistBuilder(this)
                .setName("Radio116822/radio_playlist_495705_504518_116822")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (pl != null) {
            // Must be set before the request, because the manager fills the playlist it finds in
            // this shared slot.
            Radio116822_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio116822_track_files);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio116822_track_titles);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio116822_track_descriptions);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio116822_track_types);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Saved preference first, then the activity's playlist, then the service, then SEQUENTIAL; for
     * example, with nothing saved, no playlist and a bound service in shuffle the result is
     * SHUFFLE. A saved name that is not a PlaylistMode constant makes valueOf throw.
     */
    final PlaylistMode getPlaylistOrder() {
        PlaylistMode order = null;
        SharedPreferences prefs
                = getSharedPreferences(STATE_PREF_NAME,
                Context.MODE_PRIVATE);
        String savedOrder = (prefs != null) ? prefs.getString(PLAYLIST_MODE, null) : null;

        if (savedOrder != null) {
            order = PlaylistMode.valueOf(savedOrder);
        }

        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaylistMode();
            } else if (audioService != null) {
                order = audioService.getPlaylistMode();
            } else {
                order = PlaylistMode.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Stores the first visible row and its pixel offset so setSelectionFromTop can restore the
     * exact scroll; for example row 12 scrolled 30 px past the top stores 12 and -30. The player
     * state and current index are added only when a playlist exists.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor state = prefs.edit();

            if (state != null) {
                state.putInt(KEY_LIST_INDEX, index);
                state.putInt(KEY_LIST_TOP, top);
                if (playlist != null) {
                    state.putString(PLAYER_STATE,
                            playlist.getPlaybackState().name());
                    state.putInt(CURRENT_TRACK,
                            playlist.getCurrentIndex());
                }
                state.commit();
            }
        }
    }

    /**
     * True only when a service is bound and its playlist matches this activity's; the receivers
     * and controls use it to ignore playback of another playlist.
     */
    final boolean isPlaylistActive() {
        return (audioService != null)
                && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Skipped until the time view has been looked up; otherwise the timer stops and the time view
     * is forced visible.
     */
    static void stopTimeBlinking(Radio116822 activity) {
        if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio, so the ringtone entry is not refused in
     * that case.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager tman = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return (tman == null
                || tman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * While the service is active the text is its title, plus the URI for a remote item; otherwise
     * it is built from the playlist's current item. The no-track placeholder is never shared as a
     * title, and an empty result falls back to listening to the station name.
     */
    private Intent createShareIntent() {
        String msg = "";

        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getTrackTitle();

            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.isRemote()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();

                msg = buildNowPlayingText(item);
            }
        }
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
    }

    static void showTime(Radio116822 activity, String timeText) {
        activity.setTimeText(timeText);
    }

    /**
     * Before the options menu exists the request is only remembered, and onCreateOptionsMenu shows
     * the spinner when the menu is built.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * The seek bar is looked up again here because onStop clears the cached field.
     */
    static void resetProgress(Radio116822 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    /**
     * Works without a menu item and also drops a pending request, so a late menu build does not
     * show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Sets title, time and buttons from the service, but only for this screen's playlist. The
     * title is set only while trackTitleView is null, so callers clear that field to force an
     * update.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            // if the service has a track, set the title
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getTrackTitle());
                }

                // get the current time text
                int timeMs = audioService.getPosition();

                // A position of -1 means none is known and shows as 0:00.
                if (timeMs != -1) {
                    setTimeText(TimeFormatter.format(timeMs));
                } else {
                    setTimeText("0:00");
                }

                // update the timer control
                if (audioService.isPlaying() && currentTimeView != null) {
                    // The ticker is posted one second ahead through the time view, so nothing is
                    // scheduled before that view has been looked up.
                    currentTimeView.postDelayed(positionTicker, 1000L);
                }
            } else {
                // reset the time
                setTimeText("0:00");
            }

            // set play/pause image
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes through the manager's shared current-playlist slot, which must be set
     * before the SAVE request so the manager writes this playlist to the shared file name.
     */
    final void savePlaylist() {
        Intent intent
                = new Intent("com.brivitro.classic.Radio116822.PlaylistManager.action.SAVE",
                null, this,
                Radio116822_PlaylistManager.class);

        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Radio116822_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlinking(Radio116822 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    static void playFirstTrack(Radio116822 activity) {
        activity.playTrackAt(0);
    }

    static boolean clearFirstLoad(Radio116822 activity) {
        activity.firstLoad = false;
        return false;
    }

    static TrackInfoTask clearAutoPlayTask(Radio116822 activity) {
        activity.autoPlayTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The helper sees the key press before the superclass finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Responds to taps on buttons in the playback overlay.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play sends this playlist and its current index, or 0 without a playlist, with player
            // type 3 as in the bind from onStart.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent
                            = new Intent(audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());

                    intent.putExtra(
                            "com.brivitro.classic.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent
                            = new Intent(
                            audioService.getPauseAction(),
                            null, this,
                            audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent
                            = new Intent(
                            audioService.getStopAction(),
                            null, this,
                            audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // If the playlist is playing, go to
                // the previous track
                if (isPlaylistActive()) {
                    Intent intent
                            = new Intent(
                            audioService.getPreviousAction(),
                            null, this,
                            audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    // Without active playback prev only moves the playlist's own index and redraws
                    // the list; nothing starts playing.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // If the playlist is playing, go to
                // the next track
                if (isPlaylistActive()) {
                    Intent intent
                            = new Intent(
                            audioService.getNextAction(),
                            null, this,
                            audioService.getClass());

                    startService(intent);
                } else if (playlist != null) {
                    // Same as prev but moves forward with a manual advance reason.
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffle on, so a tap switches it back
                // to SEQUENTIAL.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, getString(
                            R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL,
                            getString(
                                    R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {

                // Cycles from the saved mode, or OFF when none is saved, through OFF to ONE_TRACK
                // to ALL_TRACKS and back to OFF. A saved name that is not a RepeatMode constant
                // makes valueOf throw.
                RepeatMode repeatMode = getDefaultRepeatMode();
                SharedPreferences prefs
                        = getSharedPreferences(STATE_PREF_NAME,
                        Context.MODE_PRIVATE);
                String savedRepeat = (prefs != null) ? prefs.getString(REPEAT_MODE, null) : null;

                if (savedRepeat != null) {
                    repeatMode = RepeatMode.valueOf(savedRepeat);
                }

                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(
                                R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(
                                R.string.repeating_all_songs));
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
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;

        // The item id carries the list row position and the group id the action. Position -1 goes
        // to the superclass, and every known group returns true even when its guard skips the
        // action.
        int position = item.getItemId();

        if (position != -1) {
            // Turns the list position into a playlist index, the same offset onCreateContextMenu
            // removed.
            position += itemIndexOffset;
            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneAllowed) {
                        setRingtoneForItem(position,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_GROUP_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        setRingtoneForItem(position,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_GROUP_ALARM_SOUND:
                    if (alarmAllowed) {
                        setRingtoneForItem(position,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_GROUP_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;

                        if (playlist != null) {
                            // The share text is built for the chosen row rather than the playing
                            // track, with the station name as fallback.
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ShareHelper.getStationName(this, this.themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);

                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case MENU_GROUP_VIEW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The dialog's prepare step reads pendingItem to start the fetch, so
                            // it is set before showDialog.
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Downloads skip live streams and non-downloadable items. A bound cache service is
                // called directly; otherwise a DOWNLOAD intent starts the service with the URI and
                // AUTOPLAY true.
                case MENU_GROUP_DL_REMOTE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()
                                    && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                        audioItem.getUri(), false, true);
                                }
                                else {
                                    Intent intent = new Intent(
                                            "com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);

                                    intent.putExtra(
                                        "com.brivitro.classic.extra.FROM_URI",
                                        audioItem.getUri());
                                    intent.putExtra(
                                        "com.brivitro.classic.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Same as the remote download, but the last argument is false and the intent sends
                // AUTOPLAY false.
                case MENU_GROUP_DL_LOCAL:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()
                                    && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                        audioItem.getUri(), false, false);
                                }
                                else {
                                    Intent intent = new Intent(
                                            "com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);

                                    intent.putExtra(
                                        "com.brivitro.classic.extra.FROM_URI",
                                        audioItem.getUri());
                                    intent.putExtra(
                                        "com.brivitro.classic.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case MENU_GROUP_CANCEL_DL:
                    // Cancelling needs a bound cache service; without one the request is dropped.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(
                                audioItem.getUri());
                        }
                    }
                    break;

                // Play and queue both start the chosen track at once.
                case MENU_GROUP_PLAY:
                    playTrackAt(position);
                    break;
                case MENU_GROUP_QUEUE:
                    playTrackAt(position);
                    break;
                case MENU_GROUP_PAUSE:
                    // Pause and stop act only on the row that is the current track of this
                    // playlist in the service; other rows are ignored.
                    if (audioService != null && playlist != null
                            && (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(
                                audioService.getPauseAction(),
                                null, this,
                                audioService.getClass()));
                    }
                    break;

                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null
                            && (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(
                                audioService.getStopAction(),
                                null, this,
                                audioService.getClass()));
                    }
                    break;

                case MENU_GROUP_RESET_INDEX:
                    // On the current track of the active playlist the service rewinds and any
                    // cached position for the URI is set to 0. On other rows only the cached
                    // position is reset, which needs the cache service. The list is redrawn only
                    // when something was reset.
                    if ((audioService != null) && (playlist != null)) {
                        boolean reset = false;

                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setItemPosition(
                                    playlist.getItemUri(position), 0);
                            }
                            reset = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.setItemPosition(
                                    playlist.getItemUri(position), 0);
                                reset = true;
                            }
                        }
                        if (reset) {
                            BaseAdapter adapter
                                = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached copy through the bound service or, when unbound, through a
                // DELETE intent carrying the URI.
                case MENU_GROUP_DELETE_CACHED:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(
                                    audioItem.getUri());
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.brivitro.classic.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra(
                                    "com.brivitro.classic.extra.FROM_URI",
                                    audioItem.getUri());
                                startService(intent);
                            }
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

    @Override
    public void onCreate(Bundle state) {
        // Inflates the controls, wires the buttons, applies the theme, restores saved dialog state
        // and then picks where the playlist comes from.
        super.onCreate(state);

        setContentView(R.layout.audio_list);

        // replace viewstub with actual controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With an inflated id of -1 the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            View layout = stub.inflate();

            if (layout == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView text = (TextView) layout.findViewById(R.id.track_title);

                if (text != null) {
                    // A color that fails to parse leaves the title's default color.
                    try {
                        text.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // do nothing
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ShareHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.setupActionBar(actionBar, false,
                sStyleHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7f333333);
        }

        boolean getTrackInfo = false;
        if (state != null) {
            showingTrackInfo = state
                    .getBoolean(SHOWING_TRACK_INFO);
            lastHtml = state.getString(LAST_BAD_7_HTML);
            String message = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) state
                    .getParcelable(GETTING_TRACK_INFO);
            // Track info must be fetched again when a fetch was pending or the dialog was open.
            getTrackInfo = (pendingItem != null)
                    || showingTrackInfo;
            trackInfoTitle = state.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = state.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = state
                    .getString(TRACK_INFO_ARTIST);
            trackInfoYear = state.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = state
                    .getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = state
                    .getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = state.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = state.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = state.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = state.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = state.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // No saved state means a fresh start, which allows the one-time auto-play in
        // updateListAdapter.
        firstLoad = (state == null);
        // When the manager is already loading, its broadcast will deliver the playlist, so only
        // the flags and the spinner are restored.
        if (!Radio116822_PlaylistManager.isLoading(this)) {
            playlistExpandable
                    = Playlist.isExpandable(this,
                    R.array.Radio116822_track_types,
                    R.array.Radio116822_track_files);
            // Expandable arrays show the refresh action and load the saved file; the max age is 0
            // when track info is being restored, otherwise 1000 * 60 * 60 * 24 = 86,400,000 ms.
            if (playlistExpandable) {
                needRefreshAction = true;

                // first look for a saved playlist with a 24-hour max age
                loadPlaylistWithMaxAge(
                        (showingTrackInfo || getTrackInfo)
                                ? 0 : (1000 * 60 * 60 * 24));
            } else {
                // Fixed arrays are built into the playlist right here and shown without any
                // manager round trip.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio116822/radio_playlist_495705_504518_116822")
                        .setResources(this, R.array.Radio116822_track_files,
                                R.array.Radio116822_track_titles,
                                R.array.Radio116822_track_descriptions,
                                R.array.Radio116822_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                updateListAdapter(list);
            }
        } else {
            // Flags come from the bundle when there is one; otherwise they are computed here.
            if (state == null) {
                playlistExpandable
                        = Playlist.isExpandable(this,
                        R.array.Radio116822_track_types,
                        R.array.Radio116822_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio116822_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.init(this);
        // Rotation is read once the layout and helpers are set up.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            screenRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the list is registered for context menus, so the menu info is always the adapter
        // kind.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items store the raw list position as their id, and onContextItemSelected adds the offset
        // again.
        int pos = info.position + itemIndexOffset;

        // Rows outside the playlist get no header and no entries.
        if ((playlist != null) && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_GROUP_VIEW_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check in
            // setRingtoneForItem.
            if (ringtoneAllowed && hasPhoneRadio()) {
                menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog
                    .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // The cancel listener handles a user closing the progress dialog.
                progressDialog.setOnCancelListener(new Radio116822ProgressCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater
                = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets a fresh intent each time the menu is created; with sharing off
        // the item is removed.
        if (shareMenuEnabled) {
            // set up share provider
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider shareProvider
                        = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // remove the share menu item
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is shown now.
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

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // A running fetch is cancelled so its result does not reach a destroyed activity.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingItem = null;
        audioService = null;

        // Images are released from the background view when the activity is destroyed.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id) {
        int index = position + itemIndexOffset;
        // Negative indexes are ignored.
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Called when a menu item has been selected by the user.
     *
     * @param item
     *            the item that was selected
     * @return <code>true</code> if the event was handled; <code>false</code>
     *         otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // process the user selection
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null, this,
                            audioService.getClass());

                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items return false after setting the order, so the event also reaches
            // ShareHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistOrder(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            // Repeat items need a playlist; without one they stay unhandled and fall through.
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
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        // if event was not handled...
        if (!handled) {
            // Unhandled items go to ShareHelper first and then to the superclass.
            if (ShareHelper.handleOptionsItem(this, item)) {
                handled = true;
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving in onPause as well keeps the list position when the activity is paused and never
        // stopped.
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * Called just before dialogs are displayed.
     *
     * @param id
     *            the ID of the dialog to be shown
     * @param dialog
     *            the dialog to be shown
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section of title, artist, album, year, shoutcast and description is shown
                // only when its text is non-empty, with the heading, line and text views toggled
                // together; a missing title shows a placeholder instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText
                            = (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null) {
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);

                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {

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

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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

                    heading = trackInfoView
                            .findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // The scroll restore is posted so it runs after the new description
                            // text is laid out.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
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
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Live streams are fetched only when the URI differs from lastHtml, otherwise an
                // empty info is posted at once. Assets open a file descriptor for MetadataTask,
                // and other items are loaded from their URI. With no pending item NoItemPoster
                // reports it.
                final AudioItem lFinalItem = pendingItem;
                if (lFinalItem != null) {
                    if (lFinalItem.getType().isLiveStream()) {
                        if (isNewHtml(lFinalItem.getUri())) {
                            pendingItem = lFinalItem;
                            LiveStreamCallback lTask = new LiveStreamCallback(this, lFinalItem);
                            HtmlFetchTask fetchTask = new HtmlFetchTask(lTask);
                            currentTask = fetchTask;
                            fetchTask.execute(lFinalItem.getUri());
                        } else {
                            postTrackInfo(lFinalItem, StreamInfo.empty());
                        }
                    } else {
                        pendingItem = lFinalItem;
                        TrackLoadCallback lTask = new TrackLoadCallback(this, lFinalItem);
                        if (lFinalItem.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(lTask);
                            currentTask = metadataTask;
                            try {
                                String fileName = lFinalItem.getUri();
                                String folder = (playlist != null) ? playlist.getFolder() : null;
                                // The playlist folder, when set, prefixes the asset name, so
                                // folder music and URI a.mp3 open music/a.mp3.
                                if ((folder != null) && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                metadataTask.execute(getAssets().openFd(fileName));
                            } catch (IOException e) {
                                // An asset that cannot be opened clears the fetch state and
                                // reports the failure on the main thread.
                                e.printStackTrace();
                                currentTask = null;
                                pendingItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new TrackLoadErrorPoster(this, lFinalItem));
                                }
                            }
                        } else {
                            StreamLoadTask streamTask = new StreamLoadTask(lTask);
                            currentTask = streamTask;
                            streamTask.execute(lFinalItem.getUri());
                        }
                    }
                } else {
                    if (mainHandler != null) {
                        mainHandler.post(new NoItemPoster(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a stop the manager's status decides the next step: EXPANDED runs the expansion
        // again, SAVED reloads the file with the 24-hour limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio116822_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only stored here; onResume applies it after the adapter may have been set.
        listState = state.getParcelable("listState");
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
        // Marks that the activity is being recreated; onPause clears it again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // The list state is saved with the bundle and restored in onResume.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (pendingItem != null) {
            state.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        state.putString(LAST_BAD_7_HTML, lastHtml);
        state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the dialog only while it is showing; otherwise nothing is
        // stored and onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        state.putString(TRACK_INFO_TITLE, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        state.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        state.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        state.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        // Binds the services, registers the three receivers, then refreshes the controls in case
        // the service is already bound.
        super.onStart();
        LifecycleHelper.onStart(this);

        ShareHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds only once; bindRequested blocks a second bind until onStop clears it, and player
        // type 3 matches the play button.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.brivitro.classic.audio.action.START",
                    null, this, AudioService.class);

            intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            // bindService's result is kept so onStop unbinds only a connection that was made.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start; onStop unregisters it and clears
        // the field.
        if (audioServiceReceiver == null) {
            IntentFilter filter
                = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");

            filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116822$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivitro.classic.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio116822$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116822$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving it.
        if (playlistExpandable && !Radio116822_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // A requested bind is unbound too, so a connection still pending is released.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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
        // Cached views are dropped so the next start looks them up again and refreshPlaybackUi
        // sets the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        Radio116822.stopTimeBlinking(this);
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
