/*
 * A list activity for one radio station: it shows the station's playlist and controls a bound
 * AudioService by sending it play, pause, stop, next and previous intents. The playlist is built
 * directly from resource arrays, or, when the resources make it expandable, it is loaded or
 * expanded by Radio116840_PlaylistManager and arrives through PlaylistManagerReceiver. onStart
 * binds the audio and cache services and registers three receivers; onStop undoes each of these
 * and saves the playlist. The receivers and the service connections write to this activity's
 * package-visible fields, such as audioService, seekBar and playlist. Track info is fetched by
 * background tasks started when dialog 3 is prepared, and the result is shown in dialog 2.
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

public class Radio116840 extends SherlockListActivity implements android.view.View.OnClickListener
{

    private View trackInfoView;
    /**
     * Saved in the instance bundle. On recreation, a true value makes onCreate load the playlist
     * with maxAge 0 rather than the 24-hour limit.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Taken from the info dialog's scroll view in onSaveInstanceState and restored in onCreate
     * under the key TrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * The item whose track info is being fetched. Context menu group 6 sets it before showing
     * dialog 3, and loadTrackInfo clears it. It survives recreation under the key
     * GettingTrackInfo.
     */
    AudioItem pendingItem;
    /**
     * The running track-info task. onDestroy cancels it, and loadTrackInfo and the asset error
     * path set it to null.
     */
    TrackInfoTask currentTask;
    /**
     * isNewMetadata compares a stream URI with this value, and an equal URI skips the HTML fetch.
     * It is volatile so that a write from another thread is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * The activity's own playlist. isPlayerActive treats the player as this activity's only while
     * the service's playlist matches it.
     */
    Playlist playlist;
    /**
     * Null until the service connection provides it, and set back to null in onDestroy. Methods
     * that use it check for null or call isPlayerActive first.
     */
    AudioService audioService;
    /**
     * Holds the boolean returned by bindService for the cache service, so onStop unbinds only
     * after a bind that succeeded.
     */
    boolean cacheServiceBound;
    /**
     * -1 means the theme id has not been resolved yet; onCreate fills it from
     * ShareHelper.getThemeId.
     */
    int themeId;
    private static ThemeHelper actionBarHelper = new ThemeHelper();
    /**
     * The list view's saved scroll state. onSaveInstanceState stores it, and onResume applies it
     * once and then clears it.
     */
    private Parcelable listState;
    /**
     * Added to list positions to form playlist indices in the item-click and context-menu
     * handlers.
     */
    private int listOffset;
    private PlayerType sourceType;
    private Toast toast;
    boolean serviceBound;
    /**
     * Set when a bind has been requested but serviceBound may not be true yet. onStop unbinds when
     * either flag is set, so a pending bind is still undone.
     */
    private boolean serviceStartRequested;
    /**
     * Decided in onCreate from the track resources. When true, the playlist goes through the
     * manager service, onRestart reloads it and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * These flags decide which context menu entries are added and handled. Ringtone, notification
     * and alarm start false, share starts true, and the share action provider starts off.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;
    boolean blinkVisible;
    private static boolean sFirstRun = true;
    /**
     * Created on the thread that constructs the activity. Posts from background task callbacks
     * therefore run on the main thread.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    AudioCacheService audioCacheService;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable, because only then can a refresh re-expand it.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show progress that came before the refresh menu item existed.
     * onCreateOptionsMenu applies it, and it is saved across recreation.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    private Radio116840$AudioServiceReceiver audioServiceReceiver;
    private Radio116840$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio116840$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Started in the paused state and stopped in other states. Stopping it goes together with
     * making timeCurrentView visible again.
     */
    ProgressTimer progressTimer;
    TrackInfoLoader loadTask;
    /**
     * True only when the activity was created without saved state. refreshList uses it to start
     * track 0 once and then clears it.
     */
    boolean firstLaunch;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * Every call to setTrackTitle sets this, even when the view is missing. It is compared with
     * the no_track string and saved across recreation.
     */
    String statusText;
    TextView timeCurrentView;
    SeekBar seekBar;
    /**
     * updateNowPlaying posts this on the time view one second later, while the service is playing.
     */
    Runnable timeUpdater;
    private ImageView backgroundImage;
    /**
     * Both connections receive this activity when constructed. The second one is the one bound to
     * AudioCacheService.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection playlistServiceConnection;
    /**
     * onStop cancels this task and clears it.
     */
    private CacheSyncAsyncTask pendingCancelable;

    /**
     * The service connections, the blink timer and the position updater are created here with a
     * reference to this activity, before onCreate runs.
     */
    public Radio116840()
    {
        themeId = -1;
        sourceType = PlayerType.STREAM;
        toast = null;
        serviceBound = false;
        serviceStartRequested = false;
        playlistExpandable = false;
        ringtoneEnabled = false;
        notificationSoundEnabled = false;
        alarmSoundEnabled = false;
        shareEnabled = true;
        shareActionEnabled = false;
        blinkVisible = false;
        lastRotation = -1;
        audioServiceConnection = new PlaybackServiceConnection5(this);
        playlistServiceConnection = new CacheServiceConnection13(this);
        progressTimer = new ProgressTimer(new CursorBlinkTask(this));
        timeUpdater = new ProgressUpdateTask2(this);
    }

    /**
     * Builds the share text for one item. The title is followed by the non-empty artist, album and
     * year in parentheses, for example "Song (Artist, 1999)", or "Song (Album)" when only the
     * album is set. A shared URI is appended after a space. An empty title falls back to the URI
     * alone, and a null item gives an empty label. A non-empty label is wrapped in the
     * listening_to string; an empty one stays empty so that callers fall back to the station name.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String label;
        if (item != null)
        {
            label = item.getTitle();
            if (label != null && label.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear)
                {
                    String withDetails = (new StringBuilder()).append(label).append(" (").toString();
                    if (hasArtist)
                    {
                        String withArtist = (new StringBuilder()).append(withDetails).append(artist).toString();
                        if (hasAlbum)
                        {
                            withArtist = (new StringBuilder()).append(withArtist).append(", ").append(album).toString();
                        }
                        if (hasYear)
                        {
                            withArtist = (new StringBuilder()).append(withArtist).append(", ").append(year).toString();
                        }
                        withDetails = withArtist;
                    } else
                    if (hasAlbum)
                    {
                        String withAlbum = (new StringBuilder()).append(withDetails).append(album).toString();
                        if (hasYear)
                        {
                            withAlbum = (new StringBuilder()).append(withAlbum).append(", ").append(year).toString();
                        }
                        withDetails = withAlbum;
                    } else
                    if (hasYear)
                    {
                        withDetails = (new StringBuilder()).append(withDetails).append(year).toString();
                    }
                    label = (new StringBuilder()).append(withDetails).append(")").toString();
                }
                if (item.isRemote())
                {
                    if (label.length() > 0)
                    {
                        label = (new StringBuilder()).append(label).append(" ").toString();
                    }
                    label = (new StringBuilder()).append(label).append(item.getUri()).toString();
                }
            } else
            {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                {
                    label = item.getUri();
                } else
                {
                    label = "";
                }
            }
        } else
        {
            label = "";
        }
        return label.length() > 0 ? getString(R.string.listening_to, new Object[] {
            label
        }) : "";
    }

    /**
     * i is a playlist index, and j is a type code: 1 for ringtone, 2 for notification and 4 for
     * alarm. ringtoneTypeName throws for any other code, but only on paths that build a message
     * with it. When every check passes, SetRingtoneService receives the item, the playlist folder
     * and the type, and it reports back by broadcast.
     */
    private void setAsRingtone(int i, int j)
    {
        // The check needs external storage in the "mounted" state. A read-only mount also fails
        // it.
        if (!"mounted".equals(Environment.getExternalStorageState()))
        {
            Toast toast1 = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                ringtoneTypeName(j)
            }), Toast.LENGTH_LONG);
            toast1.show();
            return;
        }
        if (playlist == null)
        {
            Toast toast3 = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
            toast3.show();
            return;
        }
        AudioItem audioitem;
        if (playlist.isValidIndex(i))
        {
            audioitem = playlist.getItem(i);
        } else
        {
            audioitem = null;
        }
        if (audioitem != null)
        {
            // Live streams are rejected because they are not a fixed file that could be stored as
            // a sound.
            if (audioitem.getType().isLiveStream())
            {
                Toast toast2 = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                    ringtoneTypeName(j)
                }), Toast.LENGTH_LONG);
                toast2.show();
                return;
            }
            // Only the ringtone type, code 1, needs a phone radio. A device without one can still
            // set notification and alarm sounds.
            if (!hasPhoneService() && j == 1)
            {
                Toast toast4 = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                toast4.show();
                return;
            }
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", audioitem);
            intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", j);
            startService(intent);
            return;
        }
        Toast toast5 = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
        toast5.show();
    }

    /**
     * maxAge is the maximum age in milliseconds and is forwarded to the playlist manager. Callers
     * pass either 0 or 0x5265c00 (86,400,000 ms, which is 24 hours). The outcome arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.brivitro.classic.Radio116840.PlaylistManager.action.LOAD", null, this, Radio116840_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116840_playlist.json");
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter the first time, and later only swaps its playlist. It then restores the
     * scroll position saved by savePlaybackPosition. On a first launch with both a playlist and
     * the service available, it starts track 0 when the service is idle, or when it has a track
     * of a different playlist.
     */
    void refreshList(ListView listview)
    {
        if (listview == null)
        {
            return;
        }
        if (getListAdapter() == null)
        {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116840));
        } else
        {
            PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
            if (playlistadapter != null)
            {
                playlistadapter.setPlaylist(playlist);
            }
        }
        // These values come from savePlaybackPosition. For example, listIndex 5 and listTop -20
        // put row 5 at the top, moved up by 20 pixels. Both default to 0, which means the top of
        // the list.
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            int i = sharedpreferences.getInt("listIndex", 0);
            int j = sharedpreferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(i, j);
        }
        if (firstLaunch && playlist != null && audioService != null)
        {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            // An idle service gets track 0. So does an active service playing a different
            // playlist. An active service already on this playlist keeps its current track.
            if (audioService.isIdle() || audioService.isActive() && !samePlaylist)
            {
                playTrack(0);
            }
            firstLaunch = false;
        }
    }

    /**
     * Clears the pending request before posting, so a recreated activity does not restart the
     * fetch. The result is handed to ItemPlayTask on the main thread.
     */
    void loadTrackInfo(AudioItem audioitem, StreamInfo streaminfo)
    {
        currentTask = null;
        pendingItem = null;
        if (uiHandler != null)
        {
            uiHandler.post(new ItemPlayTask(this, audioitem, streaminfo));
        }
    }

    // Fills the track info fields from the stream metadata, or from the item alone when none is available.
    void setTrackInfo(AudioItem audioitem, StreamInfo streaminfo)
    {
        // Only the shared StreamInfo.empty() instance counts as "no metadata", and the check
        // compares by reference. Another empty instance would still take the metadata branch.
        if (streaminfo != null && streaminfo != StreamInfo.empty())
        {
            String property = System.getProperty("line.separator");
            if (streaminfo.getSongTitle().length() > 0)
            {
                // The station title and the stream's song title are separated by two line
                // separators. For example, "Station" and "Song" give "Station", a blank line, then
                // "Song".
                trackInfoTitle = audioitem.getTitle() + property + property + streaminfo.getSongTitle();
            } else
            {
                trackInfoTitle = audioitem.getTitle();
            }
            // The online string is chosen for any non-zero status. The listeners, peak, maximum
            // and bitrate values are each formatted into their own string resource, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(streaminfo.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(property)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners()))).append(property)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(streaminfo.getPeakListeners()))).append(property)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(streaminfo.getMaxListeners()))).append(property)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(streaminfo.getBitrate()))).toString();
        } else
        {
            trackInfoTitle = audioitem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so the info dialog hides those sections for
        // whatever this method fills.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioitem.getDescription();
    }

    // Hands a newly loaded playlist to the service, carrying over its current track and state.
    void transferPlaylist(Playlist playlist1)
    {
        if (audioService != null && playlist1 != null)
        {
            Playlist playlist2 = audioService.getPlaylist();
            if (playlist2 != null)
            {
                // When the service has a playlist, its current index is carried over into the new
                // one and its playback state is copied. When the service has none, the new
                // playlist is just set.
                Playlist.prepare();
                // The comparison is with the activity's playlist field, not with the argument. An
                // identical playlist skips the index lookup, but its state is still copied.
                if (!playlist2.isIdentical(playlist))
                {
                    if (!playlist2.matches(playlist1))
                    {
                        return;
                    }
                    // The service playlist's index is kept if it still points at the service's
                    // current item. Otherwise the current item is searched for in the new
                    // playlist, first as an item and then by URI. If nothing is found, -1 leaves
                    // the new playlist's index unchanged.
                    int i = playlist2.getCurrentIndex();
                    if (i == -1 || !AudioItem.isSame(playlist2.getItem(i), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null)
                        {
                            i = playlist1.indexOf(audioitem);
                            if (i == -1)
                            {
                                i = playlist1.indexOfUri(audioitem.getUri());
                            }
                        } else
                        {
                            i = -1;
                        }
                    }
                    if (playlist1.isValidIndex(i))
                    {
                        playlist1.setCurrentIndex(i);
                    }
                }
                playlist1.setPlaybackState(audioService.getState());
            }
            // refresh follows every setPlaylist call in this activity. This pairing is kept in
            // playTrack and onClick as well.
            audioService.setPlaylist(playlist1);
            audioService.refresh();
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, then stores
     * PLAYLIST_MODE in the shared AudioActivity preferences. s is a toast message and may be null
     * or empty, as from the options menu, in which case nothing is shown.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(playlistmode);
        }
        Playlist playlist1 = null;
        if (audioService != null)
        {
            playlist1 = audioService.getPlaylist();
        }
        if (playlist1 != null)
        {
            playlist1.setPlaylistMode(playlistmode);
        }
        SharedPreferences sharedpreferences = getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
        {
            showToast(s);
        }
    }

    /**
     * Applies the mode to the service and to the activity playlist, then stores REPEAT_MODE. The
     * repeat indicator in onClick reads that stored value to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatmode);
        }
        SharedPreferences sharedpreferences = getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
        {
            showToast(s);
        }
    }

    void updatePlayPauseButtons(boolean flag)
    {
        // Pause is shown only when playing was requested and the player belongs to this playlist.
        // Otherwise play is shown, so exactly one of the two is visible once both views exist.
        boolean flag1 = flag && isPlayerActive();
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (flag1)
            {
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (flag1)
            {
                pauseButton.setVisibility(View.VISIBLE);
            } else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean isCached(String s)
    {
        // A cached item is one whose file exists at the path AudioCacheService gives for the URI.
        // A null or empty URI, or an unbound cache service, counts as not cached.
        return audioCacheService != null && s != null && s.length() > 0 && (new File(audioCacheService.getPath(s))).exists();
    }

    boolean isNewMetadata(String s)
    {
        // A null URI also returns false, so dialog 3 treats it like a known bad URI and goes
        // straight to empty metadata.
        return s != null && !s.equals(lastBadHtml);
    }

    /**
     * i is used both as the playlist index and as the adapter position. Before the play intent is
     * sent, the service receives the activity's playlist with autoplay off.
     */
    void playTrack(int i)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(i);
        }
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if (audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the title view makes the next updateNowPlaying look the view up again and
            // copy the service's title into it.
            trackTitleView = null;
            // When the service is not bound yet, the same play intent is used to bind.
            // updateNowPlaying then has to wait until the connection supplies the service.
            if (!serviceBound)
            {
                serviceStartRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the one still on screen rather than
     * queueing behind it.
     */
    private void showToast(String s)
    {
        if (s != null && s.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Maps type codes 1, 2 and 4 to their display names and throws for any other code. Code 3 is
     * not valid, even though context menu group 3 stands for the alarm.
     */
    private String ringtoneTypeName(int i)
    {
        String s;
        switch (i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());

        case 1: // '\001'
            s = getString(R.string.ringtone);
            break;

        case 2: // '\002'
            s = getString(R.string.notification_sound);
            break;

        case 4: // '\004'
            s = getString(R.string.alarm_sound);
            break;
        }
        return s;
    }

    void setTimeText(String s)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(s);
        }
    }

    /**
     * statusText is updated first, so the text survives in the bundle even before the view exists.
     */
    final void setTrackTitle(String s)
    {
        statusText = s;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(s);
        }
    }

    /**
     * The manager receives a playlist with the name, mode and owner set but no tracks. It fills
     * the playlist from the four resource arrays and saves it to the JSON file after expanding.
     * The outcome comes back to PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.brivitro.classic.Radio116840.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116840_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistBuilder(this)).setName("Radio116840/radio_playlist_495705_504518_116840").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist1 != null)
        {
            // The playlist is placed in the manager's static slot before the service starts,
            // because the manager finds the playlist to fill there.
            Radio116840_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116840_track_files);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116840_track_titles);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116840_track_descriptions);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116840_track_types);
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116840_playlist.json");
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
            return;
        } else
        {
            Toast toast1 = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast1.show();
            refreshList(getListView());
            return;
        }
    }

    /**
     * The mode comes from the first source that exists: the activity's playlist, then the audio
     * service, and otherwise SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistmode = null;
        if (playlistmode == null)
        {
            if (playlist != null)
            {
                playlistmode = playlist.getPlaylistMode();
            } else
            if (audioService != null)
            {
                playlistmode = audioService.getPlaylistMode();
            } else
            {
                playlistmode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistmode;
    }

    /**
     * The top offset is taken from child 0. An empty list stores offset 0. refreshList reads
     * listIndex and listTop back when the adapter is set or swapped.
     */
    private void savePlaybackPosition()
    {
        int i = getListView().getFirstVisiblePosition();
        android.view.View view = getListView().getChildAt(0);
        int j;
        if (view == null)
        {
            j = 0;
        } else
        {
            j = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayerActive()
    {
        boolean flag;
        if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    void stopBlinking()
    {
        if (progressTimer != null && timeCurrentView != null)
        {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPhoneService()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        // A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE disables
        // the ringtone option.
        return telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent()
    {
        String label = "";
        // When the service is active, its title is formatted with listening_to and a remote URI is
        // appended after it. buildTrackLabel instead puts the URI inside listening_to. A title
        // equal to no_track is skipped, so only the URI may remain.
        if (audioService != null && audioService.isActive())
        {
            String title = audioService.getTrackTitle();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
            {
                label = getString(R.string.listening_to, new Object[] {
                    title
                });
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote())
            {
                if (label.length() > 0)
                {
                    label = (new StringBuilder()).append(label).append(" ").toString();
                }
                label = (new StringBuilder()).append(label).append(item.getUri()).toString();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            label = buildTrackLabel(playlist.getCurrentItem());
        }
        String shareText;
        Intent intent;
        // With no title and no URI, the share text names the station, which ShareHelper looks up
        // from the theme id.
        if (label.length() == 0)
        {
            shareText = getString(R.string.listening_to, new Object[] {
                ShareHelper.getStationName(this, themeId)
            });
        } else
        {
            shareText = label;
        }
        intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Before the options menu creates the refresh item, the request is remembered in
     * progressPending. onCreateOptionsMenu then shows the spinner.
     */
    private void showProgressIndicator()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
            return;
        } else
        {
            progressPending = true;
            return;
        }
    }

    /**
     * Resets the seek bar and the time text to their zero state. The seek bar is looked up first,
     * because onStop clears it.
     */
    void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    final void hideProgressIndicator()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final void updateNowPlaying()
    {
        // Skipped entirely when the service is playing another playlist, so this screen keeps its
        // own title and time.
        if (audioService != null && isPlayerActive())
        {
            if (audioService.isActive())
            {
                // The service's title is copied only when the view reference is null, which
                // happens after playTrack or onStop. Otherwise broadcasts keep the title up to
                // date.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getTrackTitle());
                }
                int i = audioService.getPosition();
                // A position of -1 means the service has no position, so "0:00" is shown.
                if (i != -1)
                {
                    setTimeText(TimeFormatter.format(i));
                } else
                {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    // The time view is updated again one second later, but only while playing. A
                    // paused service leaves the blink timer in charge.
                    timeCurrentView.postDelayed(timeUpdater, 1000L);
                }
            } else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist()
    {
        Intent intent = new Intent("com.brivitro.classic.Radio116840.PlaylistManager.action.SAVE", null, this, Radio116840_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116840_playlist.json");
        // The static current playlist must be set before the SAVE request, because the manager
        // saves whatever it holds there.
        Radio116840_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startBlinking()
    {
        if (progressTimer != null)
        {
            progressTimer.start();
        }
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }
        int i = view.getId();
        if (i == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int j;
                // Play resumes at the playlist's current index, or at 0 without a playlist. The
                // service receives this activity's playlist first, so Play also takes back a
                // service that was on another playlist.
                if (playlist != null)
                {
                    j = playlist.getCurrentIndex();
                } else
                {
                    j = 0;
                }
                intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", j);
                intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else
        if (i == R.id.pause)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else
        if (i == R.id.stop)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else
        if (i == R.id.prev)
        {
            // Previous and next go to the service only when it plays this playlist. Otherwise only
            // the local playlist's position moves, and the rows are redrawn to show it.
            if (isPlayerActive())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else
            if (playlist != null)
            {
                playlist.previous();
                BaseAdapter baseadapter3 = (BaseAdapter)getListAdapter();
                if (baseadapter3 != null)
                {
                    baseadapter3.notifyDataSetChanged();
                }
            } else
            {
                Toast toast2 = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast2.show();
            }
        } else
        if (i == R.id.next)
        {
            if (isPlayerActive())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else
            if (playlist != null)
            {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter baseadapter2 = (BaseAdapter)getListAdapter();
                if (baseadapter2 != null)
                {
                    baseadapter2.notifyDataSetChanged();
                }
            } else
            {
                Toast toast1 = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast1.show();
            }
        } else
        if (i == R.id.indicator_shuffle_box)
        {
            PlaylistMode playlistmode = getPlaylistMode();
            // Shuffle switches between two modes. Any mode other than SEQUENTIAL counts as on, so
            // the next press turns it off.
            if (playlistmode == PlaylistMode.SEQUENTIAL)
            {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else
            {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else
        if (i == R.id.indicator_repeat_box)
        {
            // The current mode is read from the stored preference, which defaults to OFF, not from
            // the playlist. An unknown stored name makes valueOf throw. The order is OFF, then
            // ONE_TRACK, then ALL_TRACKS, then back to OFF.
            RepeatMode repeatmode = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch (repeatmode)
            {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean handled;
        int itemId = menuitem.getItemId();
        // An item id of -1 comes from menu items that were not added with a row position, and
        // these go to the superclass unchanged.
        if (itemId != -1)
        {
            // The item id holds the list position set in onCreateContextMenu; adding listOffset
            // gives the playlist index. Group ids: 1 ringtone, 2 notification, 3 alarm, 4 share, 6
            // track info, 11 download and play, 12 download, 13 cancel download, 14 and 15 play,
            // 16 pause, 17 stop, 18 start over, 19 delete from cache.
            int index = listOffset + itemId;
            switch (menuitem.getGroupId())
            {
            case 1: // '\001'
                if (ringtoneEnabled)
                {
                    setAsRingtone(index, 1);
                }
                break;

            case 2: // '\002'
                if (notificationSoundEnabled)
                {
                    setAsRingtone(index, 2);
                }
                break;

            // Menu group 3 is the alarm and is passed on as type code 4, which is the code
            // ringtoneTypeName expects.
            case 3: // '\003'
                if (alarmSoundEnabled)
                {
                    setAsRingtone(index, 4);
                }
                break;

            case 4: // '\004'
                if (shareEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            String label = buildTrackLabel(item);
                            String shareText;
                            if (label.length() == 0)
                            {
                                shareText = getString(R.string.listening_to, new Object[] {
                                    ShareHelper.getStationName(this, themeId)
                                });
                            } else
                            {
                                shareText = label;
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else
                        {
                            Toast toast1 = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    } else
                    {
                        Toast toast2 = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        toast2.show();
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            case 6: // '\006'
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(index);
                    if (item != null)
                    {
                        item.getType().isLiveStream();
                        // The item is kept for onPrepareDialog, which starts the fetch when dialog
                        // 3 is shown.
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                break;

            case 11: // '\013'
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(index);
                    // Downloads apply only to downloadable items that are not live streams. Group
                    // 11 asks for autoplay after the download and group 12 does not. When the
                    // cache service is not bound, the same request goes to it as an intent.
                    if (item != null && item.isDownloadable() && !item.getType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item.getUri(), false, true);
                        } else
                        {
                            Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivitro.classic.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12: // '\f'
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(index);
                    if (item != null && item.isDownloadable() && !item.getType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(item.getUri(), false, false);
                        } else
                        {
                            Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivitro.classic.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13: // '\r'
                // Cancelling needs a bound cache service. There is no intent fallback like the one
                // used for downloads.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem item = playlist.getItem(index);
                    if (item != null)
                    {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;

            case 14: // '\016'
                playTrack(index);
                break;

            case 15: // '\017'
                playTrack(index);
                break;

            case 16: // '\020'
                // Pause and stop are sent only for the row that is the service's current track. A
                // request for any other row is ignored.
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17: // '\021'
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18: // '\022'
                if (audioService != null && playlist != null)
                {
                    boolean resetRequested;
                    // For the track the service is playing, the service starts it over before its
                    // stored position is reset to 0. Other tracks only have their stored position
                    // reset. Rows are redrawn only when a reset was requested.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.rewind();
                        if (audioCacheService != null)
                        {
                            audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
                        }
                        resetRequested = true;
                    } else
                    if (audioCacheService != null)
                    {
                        audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
                        resetRequested = true;
                    } else
                    {
                        resetRequested = false;
                    }
                    if (resetRequested)
                    {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if (baseadapter != null)
                        {
                            baseadapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19: // '\023'
                // Deletes the cached file for the item, directly when the cache service is bound
                // and through a DELETE intent otherwise.
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(index);
                    if (item != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteItem(item.getUri());
                        } else
                        {
                            Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.brivitro.classic.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                // An unknown group returns the superclass's result directly and does not reach the
                // handled flag below.
                return super.onContextItemSelected(menuitem);
            }
            handled = true;
        } else
        {
            handled = super.onContextItemSelected(menuitem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID keeps the inflated layout's own id, so later findViewById calls for
            // controls inside it still work.
            viewstub.setInflatedId(View.NO_ID);
            View view = viewstub.inflate();
            if (view == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if (textview != null)
                {
                    try
                    {
                        // ColorParser may throw IllegalArgumentException, which is caught so that
                        // a color that cannot be parsed leaves the theme's color in place.
                        textview.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalargumentexception)
                    {
                        // keep the default text color
                    }
                }
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        // The theme id is resolved only when it is still the -1 default, so an id that is already
        // set is kept.
        if (themeId == -1)
        {
            themeId = ShareHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            ShareHelper.setupActionBar(actionbar, false, actionBarHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            frostingView.setBackgroundColor(0x7f333333);
        }
        // true while track info is shown or still being fetched
        boolean trackInfoActive;
        // Every key read here is written by onSaveInstanceState. The "LastBad7Html" key must stay
        // the same in both places.
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBadHtml = bundle.getString("LastBad7Html");
            (new StringBuilder()).append("got mLastBad7Html: ").append(lastBadHtml).toString();
            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            trackInfoActive = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // The pending spinner, the refresh-action flag and the expandable flag are restored so
            // that the menu and loading state match the activity before recreation.
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            trackInfoActive = false;
        }
        firstLaunch = bundle == null;
        // When the manager is not already loading, an expandable playlist is requested from the
        // manager and appears later through a broadcast. Otherwise the playlist is built from the
        // resources right away, and the list is shown in the same call.
        if (!Radio116840_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116840_track_types, R.array.Radio116840_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAge;
                // maxAge is 0 while track info is showing or being fetched, and 24 hours
                // otherwise.
                if (showingTrackInfo || trackInfoActive)
                {
                    maxAge = 0L;
                } else
                {
                    maxAge = 0x5265c00L;
                }
                loadPlaylist(maxAge);
            } else
            {
                PlaylistBuilder playlistbuilder = new PlaylistBuilder(this);
                PlaylistMode playlistmode = getPlaylistMode();
                PlaylistBuilder playlistbuilder1 = playlistbuilder.setName("Radio116840/radio_playlist_495705_504518_116840").setResources(this, R.array.Radio116840_track_files, R.array.Radio116840_track_titles, R.array.Radio116840_track_descriptions, R.array.Radio116840_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(playlistmode).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName());
                playlist = playlistbuilder1.build();
                refreshList(listview);
            }
        } else
        {
            // While a load is running, a fresh start works out the expandable flag again, and a
            // recreated activity keeps the restored values. A running expansion gets its spinner
            // back.
            if (bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio116840_track_types, R.array.Radio116840_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio116840_PlaylistManager.isExpanding(this))
            {
                showProgressIndicator();
            }
        }
        setVolumeControlStream(3);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        // The default display's rotation is recorded in lastRotation when the activity is created.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo;
        int i;
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        // Each item is added with the adapter position as its id and the action as its group.
        // onContextItemSelected adds listOffset to the id again to find the playlist index. Only
        // groups 1, 2, 3, 4 and 6 are created here.
        i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio, which matches the check in
            // setAsRingtone.
            if (ringtoneEnabled && hasPhoneService())
            {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled)
            {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled)
            {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch (i)
        {
        default:
            dialog = super.onCreateDialog(i);
            break;

        case 0: // '\0'
            dialog = DialogFactory.create(this);
            break;

        case 2: // '\002'
            // The inflated view is kept so that onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(0x104000a, new PlaybackClickHandler(this)).setOnCancelListener(new PlaybackCancelHandler(this)).create();
            break;

        // Dialog 3 is the progress dialog shown while track info is fetched. onPrepareDialog
        // starts the fetch when the dialog is shown.
        case 3: // '\003'
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new CacheCancelHandler(this));
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if (shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so the shared text
                    // reflects the track playing at that moment.
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when the playlist can be expanded. A spinner that was
        // requested before the menu existed is applied here.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showProgressIndicator();
            }
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // The track-info task is cancelled, and the service and image references are dropped, so
        // nothing refers to the destroyed activity.
        if (currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // A list position plus listOffset gives the playlist index. A negative result is ignored.
        int j = i + listOffset;
        if (j >= 0)
        {
            playTrack(j);
        }
        super.onListItemClick(listview, view, i, l);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag = false;
        boolean flag1;
        switch (menuitem.getItemId())
        {
        default:
            flag1 = false;
            break;

        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            flag1 = true;
            break;

        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            flag1 = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            flag1 = true;
            break;

        // The shuffle items leave flag1 false. The event then still goes to ShareHelper and to the
        // superclass, and the result depends on them.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            flag1 = flag;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            flag1 = flag;
            break;

        // The repeat items count as handled only when a playlist exists. Otherwise the event goes
        // on to the other handlers.
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag1 = true;
            } else
            {
                flag1 = flag;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag1 = true;
            } else
            {
                flag1 = flag;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag1 = true;
            } else
            {
                flag1 = flag;
            }
            break;

        case R.id.goto_current_track:
            Toast toast1 = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
            toast1.show();
            flag1 = true;
            break;
        }
        // The result is true when this switch, ShareHelper or the superclass handled the item.
        // Later handlers are not called once an earlier one returns true.
        if (flag1 || ShareHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem))
        {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position and playback state are saved on each pause, so refreshList can restore
        // the scroll position later.
        savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if (i == 2)
        {
            // Each section, together with its heading and divider line, is shown only when its
            // text is non-empty. An empty title falls back to the track_has_no_title string.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    } else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Scrolling is posted so it runs after the new description has been
                            // laid out.
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                } else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else
        if (i == 3)
        {
            AudioItem audioitem = pendingItem;
            if (audioitem != null)
            {
                if (audioitem.getType().isLiveStream())
                {
                    // A live stream's HTML is fetched only when its URI differs from lastBadHtml.
                    // A matching URI skips the request and shows empty stream metadata.
                    if (isNewMetadata(audioitem.getUri()))
                    {
                        pendingItem = audioitem;
                        ItemLoadListener htmlloadlistener = new ItemLoadListener(this, audioitem);
                        HtmlFetchTask htmlfetchtask = new HtmlFetchTask(htmlloadlistener);
                        currentTask = htmlfetchtask;
                        htmlfetchtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    } else
                    {
                        loadTrackInfo(audioitem, StreamInfo.empty());
                    }
                } else
                {
                    pendingItem = audioitem;
                    ItemInfoListener iteminfolistener = new ItemInfoListener(this, audioitem);
                    // Asset items are read through an asset file descriptor. The path is the
                    // playlist folder plus the URI when there is a folder; for example, folder
                    // "music" and URI "a.mp3" give "music/a.mp3". Other items are loaded from the
                    // URI.
                    if (audioitem.isAsset())
                    {
                        MetadataTask metadatatask = new MetadataTask(iteminfolistener);
                        currentTask = metadatatask;
                        try
                        {
                            String s = audioitem.getUri();
                            String s1 = playlist != null ? playlist.getFolder() : null;
                            String s2 = s1 != null && !"".equals(s1) ? (new StringBuilder()).append(s1).append("/").append(s).toString() : s;
                            metadatatask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s2)
                            });
                        }
                        catch (IOException ioexception)
                        {
                            // When the asset cannot be opened, the request is cleared and
                            // ItemStartRunnable is posted for the item, so the progress dialog
                            // does not wait for a task that never ran.
                            ioexception.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (uiHandler != null)
                            {
                                uiHandler.post(new ItemStartRunnable(this, audioitem));
                            }
                        }
                    } else
                    {
                        StreamLoadTask streamloadtask = new StreamLoadTask(iteminfolistener);
                        currentTask = streamloadtask;
                        streamloadtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if (uiHandler != null)
            {
                uiHandler.post(new TrackInfoErrorRunnable6(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // On return, an expandable playlist is brought back from the manager's stored status:
        // EXPANDED expands it again and SAVED reloads it with the 24-hour limit. Any other status
        // does nothing.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Radio116840_PlaylistManager.getStoredStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            } else
            if (playliststatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(0x5265c00L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // The list state is kept here and applied in onResume, after the list has been set up
        // again.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The flag stays set until the next onPause resets it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The list state is saved under listState, which onRestoreInstanceState reads back.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is saved only while the info dialog is showing. Otherwise the last
        // value is kept in the field.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view1 = trackInfoView.findViewById(R.id.scrollview);
            if (view1 != null)
            {
                trackInfoScrollY = view1.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ShareHelper.updateActionBar(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // The audio service is bound only once, until onStop clears both flags. The bind intent
        // carries START and player type 3, so binding also creates the service.
        if (!serviceBound && !serviceStartRequested)
        {
            serviceStartRequested = true;
            Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound)
        {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters it and sets
        // the field to null, so every registration is paired with exactly one unregistration.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.brivitro.classic.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio116840$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentfilter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio116840$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentfilter1);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.brivitro.classic.Radio116840.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio116840$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentfilter2);
            }
        }
        // Called after the binds, so the controls show a service that is already connected. A bind
        // that is still pending leaves audioService null and this does nothing.
        updateNowPlaying();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The playlist is saved on stop only when it is expandable and the manager is not already
        // saving.
        if (playlistExpandable && !Radio116840_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }
        if (pendingCancelable != null)
        {
            pendingCancelable.cancel(true);
            pendingCancelable = null;
        }
        // Unbinds when a bind was requested or completed, then clears both flags so that onStart
        // binds again.
        if (serviceBound || serviceStartRequested)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStartRequested = false;
        }
        if (cacheServiceBound)
        {
            unbindService(playlistServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached title and seek bar views are dropped so that the next use looks them up
        // again. Stopping the blink leaves the time text visible.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        stopBlinking();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

}
