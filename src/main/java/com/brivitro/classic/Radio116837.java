/*
 * Shows a fixed radio playlist in a list and controls playback through a bound AudioService. The
 * playlist is built from resource arrays or, when expandable, obtained from
 * Radio116837_PlaylistManager. That manager loads saved JSON or expands the resources, replies by
 * broadcast, and passes the playlist through its static current-playlist slot. Commands go to the
 * service as intents, and receivers registered in onStart and removed in onStop write state,
 * position, title and playlist events back into the fields here. Track details for the info dialog
 * come from background tasks started in onPrepareDialog and return through postTrackInfo on the
 * main handler.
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
import android.content.res.AssetManager;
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

public class Radio116837 extends SherlockListActivity implements View.OnClickListener {

    private static ThemeHelper actionBarHelper = new ThemeHelper();
    /**
     * -1 means not read yet; onCreate fills it from ShareHelper. It then picks the action bar
     * theme and the station name used when sharing.
     */
    int themeIndex = -1;
    
    /**
     * The activity's own playlist. Receivers and syncServicePlaylist read it, and a load or an
     * expansion replaces the whole object.
     */
    Playlist playlist;
    private Radio116837$PlaylistManagerReceiver playlistManagerReceiver;

    AudioService audioService;
    private Radio116837$AudioServiceReceiver audioServiceReceiver;
    boolean isServiceBound = false;
    /**
     * Stops onStart and playTrack from calling bindService a second time before the connection
     * reports back; onStop clears it together with isServiceBound.
     */
    private boolean isBindRequested = false;

    AudioCacheService audioCacheService;
    private Radio116837$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Holds bindService's return value from onStart, so onStop unbinds only a binding that was
     * accepted.
     */
    boolean cacheBound;
    
    TrackInfoLoader pendingExpandTask;
    private boolean playlistIsExpandable;
    /**
     * Set when a spinner is asked for before the refresh menu item exists. onCreateOptionsMenu
     * shows the spinner once the item is found, and the flag survives recreation through instance
     * state.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistIsExpandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    
    /**
     * A copy of the last text passed to setTrackTitle. Receivers compare it with the no_track
     * string, and onCreate puts it back into the title after recreation.
     */
    String statusText;

    /**
     * List scroll state kept from onSaveInstanceState or onRestoreInstanceState until onResume
     * applies it once.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes; nothing in this class assigns it, so
     * positions and indexes are equal.
     */
    private int listOffset;
    private boolean isRetainingInstance;
    
    SeekBar seekBar;
    private ImageView frostingView;
    
    TextView currentTimeView;
    
    private CacheSyncTask7 pendingTrackInfoTask;
    
    private View trackInfoView;
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    TrackInfoTask trackInfoTask;
    /**
     * A live-stream URI equal to this value skips the HTML fetch in onPrepareDialog and gets
     * StreamInfo.empty() instead; it is saved and restored with instance state.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is up; after recreation it makes onCreate load the playlist
     * with max age 0 instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog's text, captured in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    
    private final static int DIALOG_APP_RATER = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;
    
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private PlayerType streamType = PlayerType.STREAM;
    
    private Toast toast = null;

    /**
     * These flags are never changed in this class, so onCreateContextMenu offers no ringtone,
     * notification or alarm entries, only track info and share.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Stays false, so onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;

    private static boolean defaultFlag = true;
    /**
     * True only for a fresh start without saved state; updateListAdapter uses it once to start
     * playback and then clears it.
     */
    boolean initialSync;
    boolean blinkVisible = false;

    /**
     * Started only when the service is paused (by the state receiver and the playlist receiver),
     * and stopped on the other states and in onStop.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Radio116837BlinkTask(this));

    /**
     * Created with the activity on the main thread, so runnables posted from background task
     * callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    private int displayRotation = -1;
    
    /**
     * refreshPlaybackDisplay posts this on currentTimeView with a one-second delay while the
     * service is playing.
     */
    Runnable positionUpdater = new Radio116837ProgressTask(this);

    private ServiceConnection audioConnection = new Radio116837ServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio116837CacheConnection(this);

    /**
     * Checks in order that external storage is mounted, that a playlist and an item at index
     * exist, that the item is not a live stream, and that a phone ringtone has telephony. Each
     * failure shows a toast and returns. Otherwise SetRingtoneService gets the item, the playlist
     * folder and the type, and its RINGTONE_SET or ERROR broadcast is what SetRingtoneReceiver
     * listens for.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            // ringtoneTypeName throws IllegalArgumentException for any type other than the three
            // RingtoneManager types, even on this error path.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        
        AudioItem ringtoneItem = null;
        if (playlist.isValidIndex(index)) {
            ringtoneItem = playlist.getItem(index);
        }
        if (ringtoneItem == null) {            
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (ringtoneItem.getType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), 
                    Toast.LENGTH_LONG).show();
            return;
        } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
        intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Builds "title (artist, dj, album)", leaving out the parts that are empty. For example, title
     * "Song", artist "A", no dj and album "B" give "Song (A, B)". If the title is empty, the URI
     * is used instead. Non-empty text goes through the listening_to format; empty text, as for a
     * null item, stays empty so that callers fall back to the station name.
     */
    private String describeTrack(AudioItem trackItem) {
        String themeName = "";
        if (trackItem != null) {
            themeName = trackItem.getTitle();
            if (themeName != null && themeName.length() > 0) {
                String titleArtist = trackItem.getArtist();
                String dj = trackItem.getYear();
                String album = trackItem.getAlbum();
                
                boolean hasTitleArtist = titleArtist != null && titleArtist.length() > 0;
                boolean hasDj = dj != null && dj.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                
                if (hasTitleArtist || hasDj || hasAlbum) {
                    themeName += " (";
                    
                    if (hasTitleArtist) {
                        themeName += titleArtist;
                        if (hasDj) {
                            themeName += ", " + dj;
                        }
                        if (hasAlbum) {
                            themeName += ", " + album;
                        }
                    } else if (hasDj) {
                        themeName += dj;
                        if (hasAlbum) {
                            themeName += ", " + album;
                        }
                    } else if (hasAlbum) {
                        themeName += album;
                    }
                    
                    themeName += ")";
                }
                
                // Remote items also get their URI after a space, so "Song (A, B)" becomes "Song
                // (A, B) " followed by the URI.
                if (trackItem.isRemote()) {
                    if (themeName.length() > 0) {
                        themeName += " ";
                    }
                    themeName += trackItem.getUri();
                }
            } else {
                // With no title, the URI alone is used, never wrapped in parentheses.
                String url = trackItem.getUri();
                if (url != null && url.length() > 0) {
                    themeName = trackItem.getUri();
                } else {
                    themeName = "";
                }
            }
        }
        
        return themeName.length() > 0 ? getString(R.string.listening_to, themeName) : "";
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through.
     * onCreate passes 0 while track info is involved and 86,400,000 (24 hours) otherwise, and
     * onRestart passes 24 hours. The answer comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the
     * playlist receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.brivitro.classic.Radio116837.PlaylistManager.action.LOAD", null, this,
                Radio116837_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116837_playlist.json");
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Points the list at the current playlist, restores the list position saved by
     * savePlaybackState, and on a fresh start may begin playback; a null listView makes it do
     * nothing.
     */
    void updateListAdapter(ListView listView) {
        // update the ListView
        if (listView != null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // one, which must therefore be a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio116837));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // restore current position from preferences
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                // For example, a saved listIndex of 4 and listTop of -20 put row 4 at the top with
                // 20 pixels scrolled off above it.
                int listPosition = prefs.getInt("listIndex", 0);
                int listYPos = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPosition, listYPos);
            }
            
            // If the service is not bound yet, initialSync stays true and a later call tries
            // again; once this check runs, the flag is cleared whether or not track 0 started.
            if (initialSync && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());

                // Starts track 0 when the service has played nothing yet, or when the service is
                // active on a different playlist.
                if (audioService.isIdle() || (audioService.isActive() && !isSamePlaylist)) {
                    playTrack(0);
                }

                initialSync = false;
            }
        }
    }

    /**
     * Runs when a track info fetch finishes. It clears the task and the pending item, so
     * onSaveInstanceState stops saving GettingTrackInfo, then hands item and info to
     * Radio116837ReadyTask on the main handler.
     */
    void postTrackInfo(AudioItem item, StreamInfo info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Radio116837ReadyTask(this, item, info));
        }
    }

    /**
     * Fills the fields that onPrepareDialog shows. info is compared by identity with
     * StreamInfo.empty(), so only that exact object counts as no data.
     */
    void applyTrackInfo(AudioItem item, StreamInfo info) {
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // For example, an item titled "Jazz FM" with song title "Blue" gives "Jazz FM", a
                // blank line, then "Blue".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when status is nonzero and offline otherwise, then current and
            // unique listeners, peak listeners, maximum listeners and bitrate, each through its
            // format string.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            info.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            info.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            info.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so onPrepareDialog hides those sections for
        // fetched info.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, uri is non-empty, and a file exists at the path
     * the cache service maps the URI to.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * True for any non-null URL other than lastBadHtml, including when lastBadHtml is null.
     */
    boolean isNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track where possible
    void syncServicePlaylist(Playlist newPlaylist) {
        // Without a bound service or a new playlist nothing happens; a service with no playlist
        // gets the new one with no index remapping.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service holds the activity's current playlist itself, the index
                // remapping is skipped, but the playback state is still copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service playing an unrelated playlist is left alone, because this return
                    // comes before setPlaylist.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when the item there is still the service's
                    // current item. Otherwise the current item is searched for in the new
                    // playlist, first as an item and then by URI. For example, if the service's
                    // index 3 no longer holds its current item X, and the new playlist holds X at
                    // 5, index 5 is used.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A result of -1, or one out of range, leaves the new playlist's own current
                    // index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * True only when the service is bound, a playlist exists, and it matches the service's
     * playlist. Receivers and the previous and next buttons use it to tell whether the service is
     * working on this screen's playlist.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * True when TelephonyManager is missing, or when it reports any phone type other than
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        boolean result = false;
        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
            result = true;
        return result;
    }
    
    /**
     * Builds the plain-text share text with three fallbacks. First it uses the active service's
     * title (unless it is the no_track text), plus the URI of a remote current item. Failing that,
     * it uses describeTrack of the playlist's selected item, and last the station name for
     * themeIndex. An idle service with no selected track thus shares listening_to with the station
     * name.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getTrackTitle();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, trackTitle);
            }
            
            AudioItem metadata = audioService.getCurrentItem();
            if (metadata != null && metadata.isRemote()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += metadata.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // as a fallback, describe the selected track in the playlist
            AudioItem playlistItem = playlist.getCurrentItem();
            listeningTo = describeTrack(playlistItem);
        }
        
        if (listeningTo.length() == 0) {
            // fallback to just a description of the stream
            listeningTo = getString(R.string.listening_to,
                    ShareHelper.getStationName(this, themeIndex));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }

    /**
     * Shows the spinner in the refresh item if the menu exists; otherwise it records the request
     * in progressWhenReady for onCreateOptionsMenu to act on.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears a pending request, so a spinner asked for before the menu existed never appears.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * statusText is updated even when the view cannot be found; the view is looked up again
     * because onStop and playTrack null the cached reference.
     */
    final void setTrackTitle(String trackName) {
        statusText = trackName;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackName);
        }
    }
    
    /**
     * currentTimeView is cached on first use and, unlike trackTitleView, is not cleared in onStop.
     */
    void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Brings the title, time and buttons in line with the service, and does nothing unless this
     * playlist is the service's.
     */
    final void refreshPlaybackDisplay() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.isActive()) {
                // The title is re-read only when the cached view was cleared, which playTrack does
                // so that a newly started track's title gets shown.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getTrackTitle());
                }
                int position = audioService.getPosition();
                // A position of -1 from the service is shown as the start, "0:00".
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // make sure the timer is running
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeName;
    }

    /**
     * Stores the list position for updateListAdapter, and the playlist's state and current track,
     * in the activity's own preferences.
     */
    private void savePlaybackState() {
        int listPosition = getListView().getFirstVisiblePosition();
        
        // Calculate the Y position of the top item, which is usually a partial
        View v = getListView().getChildAt(0);
        // The top of a first row that is partly scrolled off is negative, for example -20 when 20
        // pixels are hidden; with no rows the offset is 0.
        int listYPos = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listPosition);
                ed.putInt("listTop", listYPos);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes the values synchronously before this method returns.
                ed.commit();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only while playing and while this screen's
     * playlist is the service's, and play otherwise.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlaylistActive();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects index, gives the whole playlist to the service, and asks it by intent to play that
     * track. It needs a list adapter in place, since the item is read through it. When the service
     * is not bound yet, the same intent is used to bind; once bound, the display is refreshed at
     * once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem playerData = (AudioItem) getListAdapter().getItem(index);

        if (playerData != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
            startService(intent);
            
            // Clearing the cached view makes refreshPlaybackDisplay load the new track's title.
            trackTitleView = null;

            if (!isServiceBound) {
                isBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackDisplay();
            }
        }
    }

    /**
     * Starts a fresh expansion. A new playlist with this screen's name, the current shuffle mode,
     * repeat OFF and this class as owner goes into the manager's static current-playlist slot. The
     * manager is then asked to fill it from the four resource arrays and save it to the JSON file.
     * PLAYLIST_EXPANDED reads the same slot back, and the spinner runs until then. If the builder
     * returns null, a toast appears and the list keeps the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.brivitro.classic.Radio116837.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio116837_PlaylistManager.class);
        
        PlaylistMode oldPlaylistMode = getPlaylistMode();
        PlaylistSource playlistSource = PlaylistSource.AUTOMATIC;
        RepeatMode repeatMode = RepeatMode.OFF;
        String activityName = this.getClass().getName();
        String playlistName = "Radio116837/radio_playlist_495705_504518_116837";
        
        Playlist expandingPlaylist = new PlaylistBuilder(this)
                .setName(playlistName)
                .setSource(playlistSource)
                .setPlaylistMode(oldPlaylistMode)
                .setRepeatMode(repeatMode)
                .setOwner(activityName)
                .build();
        
        if (expandingPlaylist != null) {
            Radio116837_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio116837_track_files);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio116837_track_titles);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio116837_track_descriptions);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio116837_track_types);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
                    "Radio116837_playlist.json");
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The playlist travels through the manager's static slot, so it is put there before the
     * service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.brivitro.classic.Radio116837.PlaylistManager.action.SAVE", null, this,
                Radio116837_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116837_playlist.json");
        Radio116837_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Applies the mode to the service and the playlist, and stores it under REPEAT_MODE in the
     * shared AudioActivity preferences, which the repeat button reads back to pick the next mode.
     * A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the mode on both the activity's playlist and the service's playlist, which may be
     * different objects, and stores it under PLAYLIST_MODE.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        if (audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                servicePlaylist.setPlaylistMode(playlistMode);
            }
        }
        
        SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * One Toast is reused, so quick toggles replace its text instead of queuing a new toast each
     * time.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * The order of precedence is the activity's playlist, then the service, then SEQUENTIAL when
     * neither exists.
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
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands the activity's playlist to the service first and asks for its current
                // index, or 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop go to the service whatever playlist it holds.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is not on this playlist, previous and next only move this
                // playlist's selection and redraw the list.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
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
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
                // Toggle shuffle
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    // Any mode other than SEQUENTIAL counts as on, so the toggle switches it back
                    // to SEQUENTIAL.
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle through the repeat modes
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", 0)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // The stored REPEAT_MODE, not the playlist's own mode, picks the next step in the
                // cycle OFF, ONE_TRACK, ALL_TRACKS, then OFF again. A stored name that is not a
                // RepeatMode makes valueOf throw.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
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

    /**
     * Context menu entries carry the list position as their item id and the action as their group
     * id, and listOffset turns the position into a playlist index. Handled groups return true, and
     * unknown groups go to the superclass. An item id of -1 skips the offset and also goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        
        if (index != -1) {
            index += listOffset;
    
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 also need their allowed flag, which this class never sets, so
                    // they do nothing.
                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent si = null;
                        if (playlist != null) {
                            AudioItem playerData = playlist.getItem(index);
                            if (playerData != null) {
                                String listeningTo = describeTrack(playerData);
                                // As in createShareIntent, an item with nothing to describe falls
                                // back to the station name.
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to,
                                            ShareHelper.getStationName(this, themeIndex));
                                }
                                
                                si = new Intent(Intent.ACTION_SEND);
                                si.setType("text/plain");
                                si.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (si != null) {
                            startActivity(si);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(index);
                        if (infoItem != null) {
                            infoItem.getType().isLiveStream();
                            trackInfoItem = infoItem;
                            // The fetch itself starts in onPrepareDialog for this dialog, which
                            // reads trackInfoItem.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem trackToDownload = playlist.getItem(index);
                        // Groups 11 and 12 differ only in the last download argument and in the
                        // AUTOPLAY extra (true versus false). Live streams and items not marked
                        // downloadable are skipped. Without a bound cache service, the request
                        // goes to AudioCacheService as a DOWNLOAD intent.
                        if (trackToDownload != null && trackToDownload.isDownloadable()
                                && !trackToDownload.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackToDownload.getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.brivitro.classic.extra.FROM_URI",
                                        trackToDownload.getUri());
                                cacheIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem trackToDownload = playlist.getItem(index);
                        if (trackToDownload != null && trackToDownload.isDownloadable()
                                && !trackToDownload.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackToDownload.getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.brivitro.classic.extra.FROM_URI",
                                        trackToDownload.getUri());
                                cacheIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackToCancel = playlist.getItem(index);
                        if (trackToCancel != null) {
                            audioCacheService.cancelDownload(trackToCancel.getUri());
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
                    // Pause and stop act only when this row is the current item of the playlist
                    // the service holds.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // For the service's current item the player also rewinds. In both cases
                        // the item's stored position is reset to 0 when the cache service is
                        // bound, and the list is redrawn only if one of these happened.
                        boolean restarting = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (restarting) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (audioCacheService != null) {
                                audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
                        }
                        if (restarting || audioCacheService != null) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem trackToDelete = playlist.getItem(index);
                        if (trackToDelete != null) {
                            // Deleting goes through the bound cache service, or through a DELETE
                            // intent when it is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(trackToDelete.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.brivitro.classic.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.brivitro.classic.extra.FROM_URI",
                                        trackToDelete.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result at once, skipping handled =
                    // true.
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

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID); // don't keep the same ID!
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // An IllegalArgumentException from the colour parser leaves the default text
                    // colour.
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        
        if (themeIndex == -1) {
            themeIndex = ShareHelper.getThemeId(this);
        }
        
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ShareHelper.setupActionBar(ab, false, actionBarHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, ab, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // An ARGB value: alpha 0x7f over grey 0x333333, about half transparent.
            int frostingColor = 0x7f333333;
            frosting.setBackgroundColor(frostingColor);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo", false);
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A track whose info was still being fetched, or a dialog that was showing, counts as
            // pending and forces a playlist load with max age 0 below.
            trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
            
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
            
            progressWhenReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady", false);
            needRefreshAction = savedInstanceState.getBoolean(
                        "NeedRefreshAction", false);
            playlistIsExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable", false);
        } else {
            trackInfoPending = false;
        }
        
        // Only a fresh start lets updateListAdapter begin playback on its own.
        initialSync = savedInstanceState == null;

        // If the manager is idle, an expandable playlist is loaded from its saved file and arrives
        // by broadcast, with max age 0 while track info is involved and 86,400,000 ms (one day)
        // otherwise. A plain playlist is built from the resource arrays and shown at once.
        if (!Radio116837_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio116837_track_types, R.array.Radio116837_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                
                long maxAgeMillis = 0;
                if (showingTrackInfo || trackInfoPending) {
                    maxAgeMillis = 0;
                } else {
                    maxAgeMillis = 1000 * 60 * 60 * 24;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio116837/radio_playlist_495705_504518_116837")
                        .setResources(this, R.array.Radio116837_track_files,
                                R.array.Radio116837_track_titles,
                                R.array.Radio116837_track_descriptions,
                                R.array.Radio116837_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy, its result will arrive by broadcast. Expandability is
            // worked out again only on a fresh start, since otherwise it came back with saved
            // state, and the spinner is shown if an expansion is running.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Radio116837_track_types, R.array.Radio116837_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            
            if (Radio116837_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // The volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    /**
     * Adds entries for the long-pressed row when its index is valid. Item ids hold info.position
     * rather than the index, because onContextItemSelected adds listOffset itself. The info entry
     * appears only when the row has an item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem playerData = playlist.getItem(index);
            if (playerData != null) {
                menu.setHeaderTitle(playerData.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog id is created once and then reused by showDialog. The info dialog's view is kept
     * in trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_APP_RATER:
                dialog = DialogFactory.create(this);
                break;
                
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio116837ClickDismissListener(this))
                    .setOnCancelListener(new Radio116837CancelDismissListener(this))
                    .create();
                break;
                
            case DIALOG_GETTING_TRACK_INFO:
                {
                    ProgressDialog progress = new ProgressDialog(this);
                    dialog = progress;
                    progress.setMessage(getString(R.string.getting_track_info));
                    progress.setIndeterminate(true);
                    progress.setOnCancelListener(new Radio116837CancelTaskListener(this));
                }
                break;
                
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    /**
     * Inflates the list menu and then the default menu into the same menu. The share item is
     * removed because shareEnabled stays false. The refresh item is kept only when
     * needRefreshAction is set, and a spinner requested earlier is shown on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showProgressAction();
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
        // A running track info task is cancelled so its result is not delivered to a destroyed
        // screen.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the row's track; a negative index is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            
            case R.id.refresh:
                // The list position is saved before expanding, since updateListAdapter later
                // restores the list from those saved values.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
                
            case R.id.goto_current_track:
                // This item only reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
                
            case R.id.repeat_mode_off:
                // Repeat items need a playlist; without one they stay unhandled and are passed on.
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
                
            case R.id.shuffle_mode_on:
                // The shuffle items leave handled false, so they are also passed to ShareHelper
                // and then the superclass.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
                
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
                
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
        }
        
        // Unhandled items go to ShareHelper first, and to the superclass only if ShareHelper
        // declines.
        return handled ? handled
                : ShareHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // List position and playback state are saved each time the screen is paused.
        savePlaybackState();
        
        isRetainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            // Each section (artist, album, year, stream details, description) shows its heading,
            // line and text only when its field is non-empty, and is hidden otherwise. An empty
            // title is replaced by track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (trackTitleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackTitleView.setText(trackInfoTitle);
                    } else {
                        trackTitleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, so that it runs after the new description text has been laid
                            // out.
                            scrollView.post(new Radio116837ScrollTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Picks a fetch by item kind. A live stream has its URI fetched as HTML unless it
            // equals lastBadHtml, in which case empty info is posted at once. An asset is read
            // through an AssetFileDescriptor, and anything else is loaded from its URI.
            AudioItem infoTrack = trackInfoItem;
            if (infoTrack != null) {
                if (infoTrack.getType().isLiveStream()) {
                    String htmlUrl = infoTrack.getUri();
                    if (isNewBadHtml(htmlUrl)) {
                        trackInfoItem = infoTrack;
                        Radio116837LoadCallback callback = new Radio116837LoadCallback(this, infoTrack);
                        HtmlFetchTask trackInfoT = new HtmlFetchTask(callback);
                        trackInfoTask = trackInfoT;
                        trackInfoT.execute(htmlUrl);
                    } else {
                        postTrackInfo(infoTrack, StreamInfo.empty());
                    }
                } else {
                    trackInfoItem = infoTrack;
                    Radio116837InfoCallback callback = new Radio116837InfoCallback(this, infoTrack);
                    
                    if (infoTrack.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String fileName = infoTrack.getUri();
                            String parentFolder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder: folder "radio" and
                            // URI "a.mp3" open "radio/a.mp3", while an empty or missing folder
                            // uses the URI alone.
                            if (parentFolder != null && !"".equals(parentFolder)) {
                                fileName = parentFolder + "/" + fileName;
                            }
                            AssetManager assets = getAssets();
                            AssetFileDescriptor afd = assets.openFd(fileName);
                            metadataTask.execute(afd);
                        } catch (IOException e) {
                            // A missing asset clears the pending task and item, then posts
                            // Radio116837PrepareTask with the item on the main handler.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Radio116837PrepareTask(this, infoTrack));
                            }
                        }
                    } else {
                        StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
                        trackInfoTask = streamLoadTask;
                        streamLoadTask.execute(infoTrack.getUri());
                    }
                }
            } else {
                if (mainHandler != null) {
                    // With no pending item there is nothing to fetch, so an error toast task is
                    // posted.
                    mainHandler.post(new Radio116837ErrorToastTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, this checks the manager's status again. EXPANDED triggers a new
     * expansion, SAVED triggers a reload that accepts a file up to 24 hours old, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio116837_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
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
        
        // Applied once and then cleared, so later resumes keep the user's own scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        isRetainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is saved only while a fetch is pending, since postTrackInfo clears it; onCreate
        // treats its presence as pending track info.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // no value is saved and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleHelper.onStart(this);
        
        ShareHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        streamType = PodcastPreferences.getDefaultPlayMode(this);
    	
        // Binding is skipped while a bind from playTrack or an earlier start is still pending, so
        // the connection is not bound twice.
        if (!isServiceBound && !isBindRequested) {
            isBindRequested = true;
            Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // cacheBound keeps bindService's result, so a refused bind is tried again on the next
            // start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if its field is null; onStop unregisters it and nulls
        // the field, so every start registers a fresh one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116837$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio116837$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.brivitro.classic.Radio116837.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivitro.classic.Radio116837.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116837$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Catches the display up with a service reference already held; while audioService is null
        // it does nothing.
        refreshPlaybackDisplay();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop, unless the manager is already saving.
        if (playlistIsExpandable && !Radio116837_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (pendingTrackInfoTask != null) {
            pendingTrackInfoTask.cancel(true);
            pendingTrackInfoTask = null;
        }
        // Unbinds when bound or when a bind is still pending, then clears both flags so that
        // onStart binds again.
        if (isServiceBound || isBindRequested) {
            unbindService(audioConnection);
            isServiceBound = false;
            isBindRequested = false;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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
        
        // Cached views are dropped so the next lookups find them again, and hideProgressAction
        // also cancels a pending spinner request.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        
        // The timer is stopped and the time view forced visible, the same reset the state receiver
        // applies to every state but Paused.
        progressTimer.stop();
        if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }

}
