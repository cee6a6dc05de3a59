/*
 * Shows a fixed radio playlist built from resource arrays as a list, and controls playback of it
 * through a bound AudioService. Each row has a context menu for track info, ringtone, sharing and
 * cache actions. onCreate either builds the playlist directly or, when the resources are
 * expandable, asks Radio116829_PlaylistManager to load or expand it. The answer comes back as
 * broadcasts to the playlist receiver, which swaps in the new list and redraws it. onStart binds
 * the audio and cache services and registers three receivers, and onStop undoes that, so service
 * calls and broadcasts reach the screen only in between. Shuffle and repeat choices are stored in
 * the "com.brivitro.classic.AudioActivity" preferences so they persist across launches.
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

public class Radio116829 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means the theme is not resolved yet, and onCreate asks ShareHelper for it only in that
     * case.
     */
    int themeId = -1;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Looked up lazily by setTimeText. While it is null, updateProgress cannot schedule
     * progressUpdater and stopTimeFade does nothing.
     */
    TextView currentTimeView;
    private TextView trackTitleView;

    private ImageView albumArtView;

    /**
     * Assigned from the layout only by resetProgress and set back to null in onStop, so position
     * broadcasts may find it null.
     */
    SeekBar seekBar;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * One Toast is reused by showToast, so a new message replaces the text of the last one instead
     * of queuing behind it.
     */
    private Toast toast = null;

    /**
     * Kept only when the options menu keeps the refresh entry. While it is null,
     * showRefreshProgress can only set progressPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * Saved across re-creation. When true, onCreate loads the playlist with a max age of 0 instead
     * of one day.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoArtist;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The last HTML source string that onPrepareDialog compares a live stream's URI against. It is
     * saved under "LastBad7Html" and is not updated anywhere in this class.
     */
    volatile String lastHtml;
    /**
     * Scroll offset of the track info dialog. It is written to saved state only when the dialog's
     * view exists.
     */
    int trackInfoScrollY;

    /**
     * The item whose track info is being fetched. It is saved in the bundle so a re-created
     * activity starts the fetch again.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch, cancelled in onDestroy and cleared once results are shown.
     */
    TrackInfoTask infoTask;

    /**
     * Null until the service connection supplies it. onStop leaves it set and only onDestroy
     * clears it, so code either checks it for null or goes through isPlayingPlaylist.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound says the connection is up. bindRequested says a bindService call is already in
     * flight. onStart binds only when both are false, so a second bind is not issued before the
     * connection callback arrives. onStop clears both when either is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Holds the result of bindService, so a bind that fails leaves this false and the next onStart
     * tries again.
     */
    boolean cacheServiceBound;

    /**
     * Each receiver field is null while its receiver is unregistered, which is the condition
     * onStart tests before registering.
     */
    private Radio116829$AudioServiceReceiver audioServiceReceiver;
    private Radio116829$SetRingtoneReceiver ringtoneReceiver;
    private Radio116829$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask22 refreshTask;
    TrackInfoTask loadTask;

    /**
     * Each flag gates both the context-menu entry in onCreateContextMenu and its handler in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When true, the options menu wires a ShareActionProvider to the share item. Otherwise the
     * share item is removed.
     */
    private boolean shareEnabled = false;
    boolean blinkVisible = false;
    /**
     * Created on the activity's thread, so runnables posted from background fetches run where
     * views can be touched.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * Added to every list position to get the playlist index. The value is 0 unless something sets
     * it.
     */
    private int pageOffset;
    Playlist playlist;
    /**
     * True only when the activity starts without saved state. updateListAdapter may then auto-play
     * track 0 once and clears the flag, but only after the service has connected.
     */
    boolean initialLoad;
    /**
     * Mirrors the title text even when the title view is missing. It is saved across re-creation
     * and compared with no_track by the receivers.
     */
    String statusText;
    /**
     * List scroll state from the restored bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * True when the resource arrays need the manager to expand them. Restored from state, or
     * recomputed in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * Whether the refresh menu item is kept, because only expandable playlists can be refreshed.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * honours it, and it is saved across re-creation.
     */
    private boolean progressPending;

    private static boolean sEnabled = true;
    /**
     * Shared by all instances, and used in onCreate to pick the action bar style.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();

    /**
     * Builds the "listening to" text for one item. Examples: title "Song" with album "A", artist
     * "B" and year "1999" gives "Song (A, B, 1999)". Only artist and year gives "Song (B, 1999)".
     * An empty title ignores album, artist, year and isRemote and uses the URI alone. A null
     * item, or no title and no URI, yields an empty result. Any other text is wrapped in
     * R.string.listening_to.
     */
    private String buildTitle(AudioItem item) {
        String title = "";
        String temp;

        if (item != null) {
            title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);

                if (haveAlbum || haveArtist || haveYear) {
                    title += " (";
                    if (haveAlbum) {
                        title += album;
                        if (haveArtist) {
                            title += ", " + artist;
                        }
                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (haveArtist) {
                            title += artist;
                            if (haveYear) {
                                title += ", " + year;
                            }
                        } else {
                            if (haveYear) {
                                title += year;
                            }
                        }
                    }
                    title += ")";
                }
                // A remote item also gets its URI appended after a space. For example, title
                // "Song" with only artist "B" becomes "Song (B)", then a space, then the URI.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                temp = item.getUri();
                if ((temp != null) && (temp.length() > 0)) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }

        return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid with a non-null
     * item, not a live stream, and for the ringtone type, a telephony-capable device. The first
     * failure shows a toast. On success SetRingtoneService gets the item, the playlist folder and
     * the type, and its answer arrives as broadcasts to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(Radio116829.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(Radio116829.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Radio116829.this, SetRingtoneService.class);
                        intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Radio116829.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio116829.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio116829.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ageLimit is in milliseconds; onCreate and onRestart pass 86400000 (24 hours) or 0. The
     * playlist receiver handles the LOADED and NOT_LOADED answers.
     */
    private void loadPlaylist(long ageLimit) {
        Intent intent = new Intent("com.brivitro.classic.Radio116829.PlaylistManager.action.LOAD", null, Radio116829.this, Radio116829_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116829_playlist.json");
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
        startService(intent);
    }

    private void updateListAdapter(ListView list) {
        if (list != null) {
            // The adapter is created once. After that only its playlist is swapped, so the list
            // view keeps the same adapter across reloads.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio116829.this, playlist, R.layout.audio_list_row_radio116829));
            } else {
                // The adapter is set only above, always as a PlaylistAdapter, so this cast holds.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the first visible row and its offset written by savePosition. With nothing
            // saved, the list goes to row 0 at offset 0.
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                int index = pref.getInt("listIndex", 0);
                int top = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Auto-play runs once per fresh start and needs a bound service. It plays track 0 when
            // the service is idle, or when it is stopped on a different playlist. A service
            // already busy with this list is left alone. Without a service, initialLoad stays true
            // for a later call.
            if (initialLoad && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else {
                    if (audioService.isStopped() && !samePlaylist) {
                        playTrack(0);
                    }
                }
                initialLoad = false;
            }
        }
    }

    static void showList(Radio116829 activity, ListView list) {
        activity.updateListAdapter(list);
    }

    private void showMetadata(AudioItem item, StreamInfo metadata) {
        // Both are cleared before posting, so a save that happens in between does not store the
        // item for a fresh fetch.
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            // ShowItemRunnable runs on the handler's thread, which lets a background task call
            // this method.
            handler.post(new ShowItemRunnable(Radio116829.this, item, metadata));
        }
    }

    static void postMetadata(Radio116829 activity, AudioItem item, StreamInfo metadata) {
        activity.showMetadata(item, metadata);
    }

    /**
     * Fills the track-info fields used by dialog 2. The empty check compares identity with
     * StreamInfo.empty(), so only that exact instance counts as "no metadata". item must not
     * be null.
     */
    static void applyMetadata(Radio116829 activity, AudioItem item, StreamInfo metadata) {
        // The title gains the stream's song title after a blank line. For example, item "Station"
        // with song "Tune" gives "Station", two line separators, then "Tune".
        if (metadata != null && metadata != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // A nonzero status counts as online. The block adds five lines: status, current and
            // unique listeners, peak, maximum, and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those three
        // sections for any info filled by this method.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Updates the activity's list, the service's list and the stored preference. getPlaylistMode
     * reads the list first, so the preference only matters when there is no list and no bound
     * service.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        if (audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                servicePlaylist.setPlaylistMode(mode);
            }
        }

        SharedPreferences pref = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                // commit writes synchronously, so a getPlaylistMode right after this already sees
                // the new value.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty message changes the mode silently, as the options menu does.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The service gets the mode directly, while the playlist gets its own copy. The stored value
     * is what onClick reads to cycle the repeat button.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences pref = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button is shown only when the service is both playing and playing this
        // playlist. In every other case the play button is shown.
        isPlaying = isPlaying && isPlayingPlaylist();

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

    static void showPlayingButtons(Radio116829 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * The same connection objects must be passed to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    private boolean hasNewHtml(String html) {
        // A null string is never new. Any other string is new unless it equals lastHtml.
        boolean isNew = (html != null) && ! html.equals(lastHtml);
        return isNew;
    }

    static boolean isNewHtml(Radio116829 activity, String html) {
        return activity.hasNewHtml(html);
    }

    /**
     * which is an adapter position and a playlist index at the same time, and getListAdapter must
     * be non-null or getItem throws. The service gets the list and the play intent with
     * TRACK_INDEX.
     */
    private void playTrack(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(which);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio116829.this, audioService.getClass());
            intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", which);
            startService(intent);
            // Nulling the title view makes the next updateProgress copy the title from the
            // service, because it sets the title only when this view is null.
            trackTitleView = null;
            // When the service is not bound yet, the play intent itself is used for binding.
            // bindRequested stops onStart from binding a second time before the connection
            // arrives.
            if (! serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    static void playFirstTrack(Radio116829 activity) {
        activity.playTrack(0);
    }

    /**
     * Null or empty messages are dropped. Otherwise the shared toast's text is replaced and it is
     * shown again.
     */
    private void showToast(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(Radio116829.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types have names. Any other value throws, so callers must
     * pass one of them.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name = "";
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    static void showTime(Radio116829 activity, String time) {
        activity.setTimeText(time);
    }

    final void setTrackTitle(String title) {
        // statusText is stored even when the view cannot be found, so saved state still carries
        // the title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    // The service is given this list and refreshed before the play intent, so the
                    // index below refers to this playlist. With no playlist, index 0 is sent.
                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio116829.this, audioService.getClass());

                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);

                    intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Radio116829.this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio116829.this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service is playing this list it moves the track. Otherwise only the
                // local cursor moves and the rows redraw, without starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Radio116829.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio116829.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Radio116829.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio116829.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                // Only SEQUENTIAL switches to SHUFFLE. Any other mode switches back to SEQUENTIAL.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The stored name, which defaults to OFF, drives the cycle OFF, ONE_TRACK,
                // ALL_TRACKS, back to OFF. Enum.valueOf throws if the stored name is not a
                // RepeatMode.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, while the activity is still in the foreground.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        // onCreateContextMenu puts the list position in each entry's item id, and pageOffset turns
        // it into a playlist index. The group id selects the action.
        int pos = item.getItemId();
        if (pos != -1) {
            pos += pageOffset;
            switch (item.getGroupId()) {
                case 6: // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingItem = audioItem;
                            // Dialog 3 is the progress dialog, and its onPrepareDialog starts the
                            // fetch for pendingItem.
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;

                case 1: // set as ringtone
                    if (ringtoneAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;

                case 2: // set as notification sound
                    if (notificationSoundAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;

                case 3: // set as alarm sound
                    if (alarmSoundAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;

                case 4: // share
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                String title = buildTitle(audioItem);

                                // When buildTitle yields nothing, the share text falls back to
                                // "listening to" plus the station name for this theme.
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, ShareHelper.getStationName(Radio116829.this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(Radio116829.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio116829.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;

                case 11: // download to cache, then play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        // Live streams and items not marked downloadable are skipped. A bound
                        // cache service is called directly, otherwise the same request is sent as
                        // a DOWNLOAD intent. The third download argument matches the AUTOPLAY
                        // extra.
                        if ((audioItem != null) && audioItem.isDownloadable() && ! audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;

                case 12: // download to cache only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if ((audioItem != null) && audioItem.isDownloadable() && ! audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;

                case 13: // cancel download
                    // Cancelling needs the bound cache service, because there is no intent
                    // fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    result = true;
                    break;

                case 14: // play now
                    playTrack(pos);
                    result = true;
                    break;

                case 15: // play audio now
                    playTrack(pos);
                    result = true;
                    break;

                case 16: // pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the service plays this list and the row is
                        // its current track. Otherwise the entry does nothing but still counts as
                        // handled.
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(pos)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);

                                startService(new Intent(audioService.getPauseAction(), null, Radio116829.this, audioService.getClass()));
                            }
                        }
                    }
                    result = true;
                    break;

                case 17: // stop
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(pos)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);

                                startService(new Intent(audioService.getStopAction(), null, Radio116829.this, audioService.getClass()));
                            }
                        }
                    }
                    result = true;
                    break;

                case 18: // restart cached item from the beginning
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        // For the current track of the playing list, the service also rewinds. In
                        // both branches the stored cache position is reset to 0, and the rows
                        // redraw only if something was changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.rewind();

                            if (audioCacheService != null) {
                                audioCacheService.setItemPosition(playlist.getItemUri(pos), 0);
                            }

                            updated = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setItemPosition(playlist.getItemUri(pos), 0);
                                updated = true;
                            }
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;

                case 19: // delete cached item
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            // With the cache service unbound, deletion goes through a DELETE
                            // intent instead.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
            }
        }

        // Any group id not handled above falls through to super. Handled groups return true even
        // when they did nothing.
        if (! result) {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // The controls layout is inflated into the stub, and a failed inflate hides the stub.
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view != null) {
                TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A colour that ColorParser rejects leaves the title with its default
                        // colour.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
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

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.setupActionBar(actionBar, false, sThemeHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }

        boolean checkTrackInfo = false;
        if (savedInstanceState != null) {
            // Restores the track-info state. A pending item, or a track info dialog that was
            // showing, makes the playlist load below use a max age of 0.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String html = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                checkTrackInfo = true;
            } else {
                checkTrackInfo = showingTrackInfo;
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

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // A saved bundle means a re-creation, so auto-play in updateListAdapter is skipped.
        initialLoad = (savedInstanceState == null);

        // If the manager is idle, an expandable playlist is loaded from the saved file, at most
        // one day old (86400000 ms). A non-expandable one is built directly from the resource
        // arrays and shown.
        if (! Radio116829_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(Radio116829.this, R.array.Radio116829_track_types, R.array.Radio116829_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000;
                if (showingTrackInfo || checkTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(Radio116829.this).setName("Radio116829/radio_playlist_495705_504518_116829")
                        .setResources(Radio116829.this, R.array.Radio116829_track_files, R.array.Radio116829_track_titles, R.array.Radio116829_track_descriptions, R.array.Radio116829_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(list);
            }
        } else {
            // While the manager is busy its broadcast will deliver the list. Only a fresh start
            // recomputes expandability, and a running expansion gets the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Radio116829.this, R.array.Radio116829_track_types, R.array.Radio116829_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio116829_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(Radio116829.this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(Radio116829.this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.position is used unshifted as the item id, and onContextItemSelected adds
        // pageOffset itself.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int pos = info.position + pageOffset;

        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a telephony-capable device, as setRingtone does.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(Radio116829.this);
                break;

            case 2: // track info
                LayoutInflater factory = LayoutInflater.from(Radio116829.this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Radio116829.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener2(Radio116829.this))
                        .setOnCancelListener(new DialogCancelListener2(Radio116829.this))
                        .create();
                break;

            case 3: // waiting for track info
                // Cancelling this dialog goes to CancelTaskListener2.
                dialog = new ProgressDialog(Radio116829.this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                dialog.setOnCancelListener(new CancelTaskListener2(Radio116829.this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // With sharing on, the provider gets the same intent that createShareIntent builds for the
        // menu action.
        if (shareEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");

                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable playlists. A spinner requested earlier is
        // shown now that the item can hold it.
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

        // A running info fetch is cancelled with interruption, and the pending item is dropped so
        // nothing waits on it.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;
        // The album art drawables are released before the view reference is dropped.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list position is shifted by pageOffset, and a negative result is ignored.
        int pos = position + pageOffset;
        if (pos >= 0) {
            playTrack(pos);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio116829.this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first, so the rebuilt list can restore it.
                savePosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle entries leave handled false, so they also reach ShareHelper and super
            // after switching mode.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat entries count as handled only with a playlist. Otherwise they fall
                // through to ShareHelper and super.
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
                // Always shows the no-current-track toast.
                Toast.makeText(Radio116829.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (! handled) {
            handled = ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The row and current track are saved on every pause, so updateListAdapter can restore
        // them.
        savePosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Each of the five sections below shows its heading, divider and text only when its
            // string is non-empty, and hides all three otherwise.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView tv;
                final View content;

                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                boolean show = true;
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                    show = false;
                }
                if (show) {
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

                show = true;
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                    show = false;
                }
                if (show) {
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

                show = true;
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                    show = false;
                }
                if (show) {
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

                show = true;
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                    show = false;
                }
                if (show) {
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

                show = true;
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                    show = false;
                }
                if (show) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        content = trackInfoView.findViewById(R.id.scrollview);
                        if (content != null) {
                            // The scroll offset is restored by a runnable posted to the scroll
                            // view, so it runs after layout.
                            content.post(new ScrollToPositionRunnable2(Radio116829.this, (ScrollView) content));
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
        } else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                // A live stream is fetched only when its URI differs from lastHtml. An unchanged
                // URI shows empty metadata at once, and applyMetadata then shows only the title
                // and description.
                if (item.getType().isLiveStream()) {
                    String html = item.getUri();

                    if (hasNewHtml(html)) {
                        pendingItem = item;

                        ItemLoadCallback2 callback = new ItemLoadCallback2(Radio116829.this, item);

                        HtmlFetchTask task = new HtmlFetchTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    } else {
                        showMetadata(item, StreamInfo.empty());
                    }
                } else {
                    pendingItem = item;

                    ItemInfoCallback2 callback = new ItemInfoCallback2(Radio116829.this, item);

                    // Assets are opened from the playlist folder when it is set. For example,
                    // folder "audio" with URI "a.mp3" opens "audio/a.mp3".
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        infoTask = task;
                        try {
                            String path = item.getUri();
                            String audioPath = (playlist != null) ? playlist.getFolder() : null;

                            if ((audioPath != null) && ! "".equals(audioPath)) {
                                path = audioPath + "/" + path;
                            }
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowItemInfoRunnable2(Radio116829.this, item));
                            }
                        }
                    } else {
                        // Non-asset files are read by URI on StreamLoadTask.
                        StreamLoadTask task = new StreamLoadTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, for example after a state restore that had none, an
                // error runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable22(Radio116829.this));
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
        // On return, EXPANDED triggers a new expansion and SAVED reloads the file with a one-day
        // age limit. Any other status changes nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio116829_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, after the adapter has had a chance to fill the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // The state is applied once and then dropped, so a later resume does not jump back to
            // it.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View content = trackInfoView.findViewById(R.id.scrollview);
            if (content != null) {
                // The scroll offset is written only while the dialog shows. Otherwise the key is
                // absent and onCreate reads 0.
                trackInfoScrollY = content.getScrollY();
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
     * Binds to the audio and cache services unless already bound or binding, and registers the
     * three receivers.
     * Each receiver is registered only while its field is null, which pairs with onStop clearing
     * the field.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ShareHelper.updateActionBar(getSupportActionBar(), themeId);

        // Read on each start, so a preference change made elsewhere applies on return.
        streamMode = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and the same PLAYER_TYPE extra as the play
            // button.
            Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, Radio116829.this, AudioService.class);
            intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            // The bind result is stored, so a refused bind is retried on the next start.
            cacheServiceBound = bindService(new Intent(Radio116829.this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio116829$AudioServiceReceiver(Radio116829.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio116829$SetRingtoneReceiver(Radio116829.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivitro.classic.Radio116829.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio116829$PlaylistManagerReceiver(Radio116829.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Uses whatever service reference the activity still holds, because onStop does not clear
        // audioService.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio116829_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // A connected or pending binding is unbound. Unbinding a connection that was never bound throws.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            // The cache service reference is dropped with the binding, which sends cache actions
            // back to the intent fallbacks.
            audioCacheService = null;
        }

        // Receivers are unregistered and their fields nulled, which is what lets onStart register
        // them again.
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

        // Cached views are dropped, and the spinner and blinking time are stopped, so nothing
        // refers to a stopped screen.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        Radio116829.stopTimeFade(this);
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Started by startTimeFade for a paused track and stopped by stopTimeFade.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ToggleVisibilityRunnable(Radio116829.this));

    /**
     * Posted on currentTimeView one second after each updateProgress while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable3(Radio116829.this);

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        // mode is always null at this point. The order is the activity's list, then the bound
        // service, then the stored name, which defaults to SEQUENTIAL. valueOf throws on an
        // unknown stored name.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top edge in pixels. For example, row 12 scrolled 30 px
     * up gives index 12 and top -30, which setSelectionFromTop restores. With no child views the
     * offset is 0. With a playlist, player state and current index are stored too, and
     * getPlaybackState must not return null.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    PlaybackState playerState = playlist.getPlaybackState();

                    editor.putString("playerState", playerState.name());
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }

                editor.commit();
            }
        }
    }

    /**
     * true only when the service is bound and holds a playlist that matches this one.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlayingList = (audioService != null && playlist != null) && playlist.matches(audioService.getPlaylist());
        return isPlayingList;
    }

    final void expandPlaylist() {
        // The list built here has a name and modes but no tracks. The manager fills it from the
        // resource arrays named in the extras, then saves it to the JSON file.
        final Intent intent = new Intent("com.brivitro.classic.Radio116829.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116829_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this).setName("Radio116829/radio_playlist_495705_504518_116829")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName());

        Playlist newList = builder.build();
        if (newList != null) {
            Radio116829_PlaylistManager.setCurrentPlaylist(newList);

            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116829_track_files);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116829_track_titles);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116829_track_descriptions);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116829_track_types);

            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116829_playlist.json");
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
            // the playlist receiver.
            showRefreshProgress();
        } else {
            // If no list can be built, the current list is redrawn unchanged.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }


    private boolean hasTelephony() {
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as
        // none.
        return (mgr == null) || (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private Intent createShareIntent() {
        String title = "";

        // With an active service, the text is "listening to" plus the stream title unless that
        // title equals no_track, and a remote current item appends its URI. Otherwise the current
        // playlist item goes through buildTitle.
        if (audioService != null && audioService.isActive()) {
            String streamTitle = audioService.getTrackTitle();
            if ((streamTitle != null) && (streamTitle.length() > 0)) {
                if (!streamTitle.equals(getString(R.string.no_track))) {
                    title = getString(R.string.listening_to, streamTitle);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isRemote()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                title = buildTitle(playlist.getCurrentItem());
            }
        }

        // The station name is the last fallback, so the shared text is never empty.
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ShareHelper.getStationName(Radio116829.this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }

    private void showRefreshProgress() {
        // Without the menu item the request is remembered in progressPending, and
        // onCreateOptionsMenu replays it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    final void updateProgress() {
        // Nothing is updated unless the bound service is playing this list.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                // The title is copied from the service only when the title view is not cached,
                // which playTrack and onStop arrange by nulling it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getTrackTitle());
                }

                int pos = audioService.getPosition();
                // A position of -1 shows "0:00".
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }

                // Repolling needs both a playing service and the time view, because the runnable
                // is posted on that view.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.brivitro.classic.Radio116829.PlaylistManager.action.SAVE", null, this, Radio116829_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116829_playlist.json");
        // The SAVE intent carries only the file name, so the manager takes the list from its
        // static current playlist set here.
        Radio116829_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static boolean showsAlbumArt() {
        return false;
    }

    static boolean isCached(Radio116829 activity, String uri) {
        // False without a bound cache service or with an empty URI. Otherwise true only if the
        // file exists at the cache's path for that URI.
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    // Hands the freshly loaded playlist to the service, keeping its current track where possible.
    static void syncServicePlaylist(Radio116829 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Callers pass activity.playlist, so this identity check and the later calls
                // concern the same list. A different list that does not match the service's is not
                // handed over.
                if (!servicePlaylist.isIdentical(activity.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the item is looked up by object, then by URI, and becomes -1
                    // when the service has no current item.
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSame(servicePlaylist.getItem(position), activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            position = playlist.indexOf(item);
                            if (position == -1) {
                                position = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // Only a valid index is applied, so a track missing from the new list leaves
                    // its index as it was.
                    if (playlist.isValidIndex(position)) {
                        playlist.setCurrentIndex(position);
                    }
                }
                // When the service holds a list, the new list takes over its playback state before
                // the service receives it.
                playlist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    static boolean showsSeekBar() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static int resetTrackInfoScrollY(Radio116829 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static AudioItem clearPendingItem(Radio116829 activity) {
        activity.pendingItem = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearInfoTask(Radio116829 activity) {
        activity.infoTask = null;
        return null;
    }

    static void stopTimeFade(Radio116829 activity) {
        // Stopping also makes the time view visible again, so a blink that is interrupted does not
        // leave the time hidden.
        if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void resetProgress(Radio116829 activity) {
        if (activity.seekBar == null) {
            // This is the only place seekBar is looked up from the layout.
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        // Resets the time to "0:00" even when no seek bar is found.
        activity.setTimeText("0:00");
    }

    static void startTimeFade(Radio116829 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    static boolean clearInitialLoad(Radio116829 activity) {
        activity.initialLoad = false;
        return false;
    }

    static TrackInfoTask clearLoadTask(Radio116829 activity) {
        activity.loadTask = null;
        return null;
    }
}
