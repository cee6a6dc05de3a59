/*
 * Shows one radio playlist built from array resources and drives its playback through a bound
 * AudioService, with an AudioCacheService for downloads. onCreate either builds the playlist in
 * place or, when the resources are expandable, asks Radio116826_PlaylistManager to load it; the
 * manager's broadcasts then replace playlist through PlaylistManagerReceiver. onStart binds both
 * services and registers three receivers, and onStop releases them. The audio receiver pushes
 * state, position and title changes back through package-visible methods such as updateNowPlaying
 * and setTrackTitle. Playback controls mostly reach the service as intents to its play, pause,
 * stop, next and previous actions. Modes are mirrored into the activity's list, the service's list
 * and shared preferences.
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

/**
 * Displays the radio playlist and controls playback of its tracks
 * through the audio service.
 */
public class Radio116826 extends SherlockListActivity implements View.OnClickListener {

  private static boolean sActive = true;

  private static ThemeHelper sThemeHelper = new ThemeHelper();

  /**
   * Passed to both bindService and unbindService for AudioCacheService. Android matches the unbind
   * by this instance, so it must not be replaced while bound.
   */
  private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
  
  /**
   * Holds the ListView state from onRestoreInstanceState until onResume applies it and sets it
   * back to null; onSaveInstanceState also writes it.
   */
  private Parcelable listState;
  
  private ImageButton pauseButton;
  
  private ImageButton playButton;

  private ImageView backgroundImage;
  
  private boolean alarmAllowed = false;

  private Radio116826$AudioServiceReceiver audioServiceReceiver;

  /**
   * Null until the audio connection supplies the service, and null again after onDestroy. Code
   * here checks it directly, or through isPlayingThisPlaylist, before use.
   */
  AudioService audioService;

  /**
   * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
   * the bundle, and the audio receiver compares it with the no-track string.
   */
  String statusText;
  
  private Radio116826$SetRingtoneReceiver ringtoneReceiver;
  
  private int displayRotation = -1;  // 0 == portrait
  
  /**
   * The list this screen shows; PlaylistManagerReceiver replaces it. The service may hold a
   * separate list object that only matches it.
   */
  Playlist playlist;
  
  private PlayerType playerMode = PlayerType.STREAM;
  
  private Toast toast = null;
  
  /**
   * URL last fetched for track info. hasNewHtml compares against it so a live stream's page is not
   * fetched again. It is saved and restored under LAST_BAD_7_HTML_KEY.
   */
  volatile String lastHtml;
  
  /**
   * True when the track resources need the playlist manager. onCreate then loads through the
   * manager, and onRestart and onStop reload or save only in that case.
   */
  private boolean playlistExpandable;
  /**
   * Holds the return value of bindService, so onStop unbinds only a binding that succeeded.
   */
  boolean cacheServiceBound;
  
  AudioCacheService cacheService;

  TrackInfoTask pendingRequest;

  /**
   * Looked up lazily by setTimeText; stopProgressTimer does nothing until that lookup has
   * happened.
   */
  TextView timeCurrentView;
  boolean blinkVisible;
  
  /**
   * Cancelled and cleared in onStop.
   */
  private CacheStateUpdateTask loadTask;

  private boolean shareEnabled = false;

  /**
   * Restored from the bundle; onPrepareDialog fills the info dialog only while this is true.
   */
  boolean showingTrackInfo;
  /**
   * Item whose info is being fetched. onSaveInstanceState saves it so onCreate can see a fetch was
   * under way, and showTrackInfo clears it once a result arrives.
   */
  AudioItem trackInfoItem;
  TrackInfoTask trackInfoTask;
  /**
   * True only when onCreate ran without saved state. updateListAdapter clears it after its first
   * pass that has both a playlist and a service.
   */
  boolean initialLoadPending;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingInstance;
  /**
   * These trackInfo strings are filled by setTrackInfo, read by onPrepareDialog for dialog 2 and
   * saved across recreation. A null or empty value hides its section.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the info dialog, saved only while the dialog shows.
   */
  int trackInfoScrollY;
  /**
   * Set when showRefreshProgress runs before the menu exists, so that onCreateOptionsMenu shows
   * the progress once the menu is built.
   */
  private boolean refreshProgressPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item.
   */
  private boolean needRefreshAction;
  private View trackInfoView;

  /**
   * The ringtone, notification, alarm and share flags gate both adding the matching context-menu
   * entries and acting on them.
   */
  private boolean ringtoneAllowed = false;
  
  private boolean notificationAllowed = false;
  
  private boolean shareAllowed = true;
  
  /**
   * Non-null only after onCreateOptionsMenu ran with needRefreshAction set. Progress is shown by
   * swapping this item's action view.
   */
  private MenuItem refreshItem;

  private Radio116826$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Added to adapter positions to get playlist indexes for list clicks and context-menu items.
   */
  private int positionOffset;

  private TextView trackTitleView;
  
  SeekBar seekBar;
  
  private ImageButton stopButton;
  
  int themeIndex = -1;
  
  /**
   * bindPending marks a bindService call made before serviceBound is set. onStart skips another
   * bind while either is true, and onStop unbinds when either is true.
   */
  boolean serviceBound = false;
  private boolean bindPending = false;

  /**
   * File the playlist manager loads, expands into and saves.
   */
  final static String PLAYLIST_FILENAME = "Radio116826_playlist.json";
  
  final static String PLAYLIST_ID = "Radio116826/radio_playlist_495705_504518_116826";
  
  /**
   * Shared preferences file holding PLAYLIST_MODE and REPEAT_MODE. The list position keys go to
   * getPreferences instead, which is private to this activity.
   */
  static final String PREFS_NAME = "com.brivitro.classic.AudioActivity";
  
  /**
   * POSITION_KEY and STATE_KEY are written by saveListPosition from the playlist's current index
   * and playback state.
   */
  static final String POSITION_KEY = "currentTrack";
  
  static final String STATE_KEY = "playerState";
  
  /**
   * LISTINDEX_KEY and ITEMTOP_KEY hold the first visible row and its pixel offset.
   * saveListPosition writes them and updateListAdapter reads them back.
   */
  private final static String LISTINDEX_KEY = "listIndex";
  
  private final static String ITEMTOP_KEY = "listTop";

  private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
  
  private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
  
  private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
  
  private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
  
  private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
  
  private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
  
  private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
  
  private final static String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
  
  private final static String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
  
  private final static String LAST_BAD_7_HTML_KEY = "LastBad7Html";
  
  private final static String REFRESH_PROGRESS_PENDING = "StartProgressWhenActionReady";
  
  private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
  
  private final static String STATUS_TEXT_KEY = "StatusText";
  
  private final static String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
  
  /**
   * Created during construction on the main thread, so runnables posted to it run on the UI
   * thread.
   */
  private final Handler uiHandler = new Handler();

  /**
   * The same instance is used to bind and to unbind AudioService.
   */
  private ServiceConnection audioConnection = new AltPlaybackServiceConnection(this);

  boolean playlistIsPlaying = false;

  /**
   * The audio receiver starts this for a paused track and stops it for the other states.
   */
  ProgressTimer progressTicker = new ProgressTimer(new AltBlinkRunnable(this));

  /**
   * Posted on the time view one second after updateNowPlaying, while the service is playing.
   */
  Runnable positionUpdater = new AltProgressRunnable(this);

  /**
   * Builds the title plus a bracketed list of whichever of album, artist and year are non-empty.
   * It appends the URI for remote items and wraps the result in the listening_to string. For title
   * T, artist R and year Y with no album, the label is T (R, Y); a remote item adds a space and
   * its URI. With no title, the URI alone is used.
   */
  private String formatTrackLabel(AudioItem item) {
    String trackLabel = "";
    if (item != null) {
      trackLabel = item.getTitle();
      if (trackLabel != null && trackLabel.length() > 0) {
        final String album = item.getAlbum();
        final String artist = item.getArtist();
        final String year = item.getYear();
        final boolean hasAlbum = album != null && album.length() > 0;
        final boolean hasArtist = artist != null && artist.length() > 0;
        final boolean hasYear = year != null && year.length() > 0;
        
        // Don't do anything if there's no album info:
        if (hasAlbum || hasArtist || hasYear) {
          trackLabel += " (";
          
          if (hasAlbum) {
            trackLabel += album;
            if (hasArtist) {
              trackLabel += ", " + artist;
            }
            if (hasYear) {
              trackLabel += ", " + year;
            }
          } else if (hasArtist) {
            trackLabel += artist;
            if (hasYear) {
              trackLabel += ", " + year;
            }
          } else if (hasYear) {
            trackLabel += year;
          }
          trackLabel += ")";
        }
        
        // Only titled items get the URI appended here; untitled items already use the URI as the
        // whole label.
        if (item.isRemote()) {
          if (trackLabel.length() > 0) {
            trackLabel += " ";
          }
          trackLabel += item.getUri();
        }
      } else {
        // No title for this track; use the remote URL if available:
        final String remote = item.getUri();
        if (remote != null && remote.length() > 0) {
          trackLabel = item.getUri();
        } else {
          trackLabel = "";
        }
      }
    }
    // An empty label comes back as an empty string, so callers can fall back to another name.
    return trackLabel.length() == 0 ? "" : getString(R.string.listening_to, trackLabel);
  }
  
  /**
   * Checks, in order, for mounted external storage, a playlist, a valid index, a track that isn't
   * a live stream and, for ringtones, a phone radio; each failure shows its own toast. Only when
   * all pass does it start SetRingtoneService with the item, the playlist's folder and the sound
   * type.
   */
  private void setTrackAsSound(int position, int type) {
    if ("mounted".equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        AudioItem selected = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (selected != null) {
          if (selected.getType().isLiveStream()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                Toast.LENGTH_LONG).show();
          } else if (!isGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
          } else {
            Intent msgIntent = new Intent(this, SetRingtoneService.class);
            msgIntent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", selected);
            msgIntent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            msgIntent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", type);
            startService(msgIntent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
          Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Asks the playlist manager to load PLAYLIST_FILENAME, passing maxAge as MAX_AGE_MILLISECS.
   * PlaylistManagerReceiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply.
   */
  private void requestPlaylistLoad(long maxAge) {
    Intent msgIntent = new Intent("com.brivitro.classic.Radio116826.PlaylistManager.action.LOAD", null, this,
        Radio116826_PlaylistManager.class);
    msgIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    msgIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(msgIntent);
  }
  
  /**
   * Does nothing without a ListView. It creates the PlaylistAdapter on the first call and later
   * only swaps its playlist, then restores the scroll position saved by saveListPosition.
   * onCreate, expandPlaylist's failure path and the manager broadcasts all come through here.
   */
  void updateListAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116826));
      } else {
        // The cast holds because this method is what sets the adapter.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt(LISTINDEX_KEY, 0);
        int listTop = prefs.getInt(ITEMTOP_KEY, 0);
        // Unlike setSelection(), setSelectionFromTop() also restores the scroll offset:
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      
      // Only when the list loads initially, start playback if the service calls for it:
      if (initialLoadPending && playlist != null && audioService != null) {
        // An idle service starts track 0 even when it is already on this list. A stopped one
        // starts it only when it is not.
        boolean alreadyPlaying = playlist.matches(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.isStopped() && !alreadyPlaying)) {
          playTrack(0);
        }
        // The flag is cleared only inside this block. If the service wasn't connected yet, a later
        // call can still auto-start.
        initialLoadPending = false;
      }
    }
  }
  
  /**
   * Clearing the task and item first stops onSaveInstanceState from saving the request, so
   * recreation won't start the fetch again.
   */
  void showTrackInfo(AudioItem item, StreamInfo info) {
    trackInfoTask = null;
    trackInfoItem = null;
    // Call back to the UI thread to pop the dialog:
    if (uiHandler != null) {
      uiHandler.post(new ShowTrackWithInfoRunnable(this, item, info));
    }
  }

  /**
   * Flattens the item and optional stream info into the trackInfo strings shown by dialog 2. With
   * info, the title is the item title, two line separators and the song title, and the stream
   * block lists status, listeners and bitrate. An info identical to StreamInfo.empty() counts as
   * none. Artist, album and year are always cleared, so those sections stay hidden.
   */
  void setTrackInfo(AudioItem item, StreamInfo info) {
    if (info != null && info != StreamInfo.empty()) {
      final String lineSeparator = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // Status reads online for any non-zero getStatus value; current and unique listeners share
      // one formatted line.
      trackInfoShoutcast = new StringBuilder()
          .append(info.getStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline)).append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
          .append(getString(R.string.metadata_bitrate,
              Integer.valueOf(info.getBitrate()))).toString();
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
   * Needs a bound cache service and a non-empty URI. The check is a file-existence test on the
   * path the cache service reports for that URI.
   */
  boolean isCached(String uri) {
    return cacheService != null && uri != null && uri.length() > 0
        && new File(cacheService.getPath(uri)).exists();
  }

  // Hands the given playlist to the service, carrying over the current track if both lists overlap:
  void updateServicePlaylist(Playlist newList) {
    if (audioService != null && newList != null) {
      final Playlist srvcList = audioService.getPlaylist();
      if (srvcList != null) {
        Playlist.prepare();
        // When the service's list is identical to this activity's current playlist field (not
        // newList), index recovery is skipped and only the state is copied.
        if (!srvcList.isIdentical(playlist)) {
          // Avoid switching playlists entirely if there isn't any intersection between them:
          if (!srvcList.matches(newList)) {
            return;
          }
          // Recovery example: the service list says index 4, but the service is playing another
          // item. The new list is then searched for that item, then by its URI. If neither search
          // finds it, the new list keeps its own index.
          int currentTrack = srvcList.getCurrentIndex();
          
          // If the current track is no longer valid, figure it out based on what's playing instead:
          if (currentTrack == -1 || !AudioItem.isSame(srvcList.getItem(currentTrack), audioService.getCurrentItem())) {
            final AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              currentTrack = newList.indexOf(item);
              if (currentTrack == -1) {
                currentTrack = newList.indexOfUri(item.getUri());
              }
            } else {
              currentTrack = -1;
            }
          }
          
          if (newList.isValidIndex(currentTrack)) {
            newList.setCurrentIndex(currentTrack);
          }
        }
        // Copies the service's playback state even when the index was left alone.
        newList.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newList);
      audioService.refresh();
    }
  }
  
  /**
   * Writes the mode to the activity's list, the service's list and PLAYLIST_MODE in preferences.
   * getPlaylistMode reads preferences first, so the stored value is what later lists start with.
   * commit writes synchronously before the toast.
   */
  private void setPlaylistMode(PlaylistMode mode, final String toastMessage) {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }
    Playlist srvcList = null;
    if (audioService != null) {
      srvcList = audioService.getPlaylist();
    }
    if (srvcList != null) {
      srvcList.setPlaylistMode(mode);
    }

    SharedPreferences sharedPrefs = getSharedPreferences(Radio116826.PREFS_NAME, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      SharedPreferences.Editor editor = sharedPrefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }
  
  /**
   * Same three-way update as setPlaylistMode, except that the service takes the repeat mode itself
   * rather than through its playlist.
   */
  private void setRepeatMode(RepeatMode mode, final String toastMessage) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }

    SharedPreferences sharedPrefs = getSharedPreferences(Radio116826.PREFS_NAME, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      SharedPreferences.Editor editor = sharedPrefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }
  
  /**
   * Shows one of play and pause and hides the other. isPlaying counts only when the service's list
   * matches this one, so playback of another list leaves play visible here.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    final boolean playing = isPlaying && isPlayingThisPlaylist();
    
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * False for a null URL. True for any other URL that differs from lastHtml, including when
   * lastHtml is null.
   */
  boolean hasNewHtml(String url) {
    boolean ret = false;
    if (url != null && !url.equals(lastHtml)) {
      ret = true;
    }
    return ret;
  }
  
  /**
   * Marks position as current, hands the whole list to the service, turns off auto-play and asks
   * the service by intent to play that index. The adapter must already be set, since its item at
   * position is read without a null check. When the service isn't bound yet, the same play intent
   * is also used to bind it.
   */
  void playTrack(final int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    AudioItem selected = (AudioItem)getListAdapter().getItem(position);
    if (selected != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", position);
      startService(intent);
      // The title view is looked up again on the next update:
      trackTitleView = null;
      if (!serviceBound) {
        bindPending = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateNowPlaying();
      }
    }
  }

  /**
   * Always OFF. PlaylistManagerReceiver starts from this value, and the repeat toggle does when no
   * mode is saved.
   */
  static RepeatMode getRepeatMode() {
    return RepeatMode.OFF;
  }

  /**
   * Reuses one Toast, so quick toggles replace the text instead of queuing a toast per tap.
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

  /**
   * Only the three RingtoneManager types are accepted; each context-menu case passes one of them
   * through setTrackAsSound.
   */
  private String getSoundTypeName(int type) {
    String name;
    switch (type) {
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
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }

  /**
   * Looks the view up once and caches it. If the layout lacks it, the text is dropped.
   */
  void setTimeText(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * Stores statusText even when the view is missing, so onSaveInstanceState still saves the latest
   * title. playTrack and onStop clear the cached view to force a fresh lookup.
   */
  final void setTrackTitle(String text) {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Builds a playlist that has only its name, source, modes and owner, and stores it as the
   * manager's current playlist. It then sends EXPAND with the four track resource arrays, the file
   * name and SAVE_AFTER_EXPANDING. The refresh progress shows until PlaylistManagerReceiver gets
   * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.brivitro.classic.Radio116826.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Radio116826_PlaylistManager.class);
    Playlist newList = new PlaylistBuilder(this)
        .setName(PLAYLIST_ID)
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
    if (newList != null) {
      Radio116826_PlaylistManager.setCurrentPlaylist(newList);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio116826_track_files);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio116826_track_titles);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio116826_track_descriptions);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio116826_track_types);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      // If the builder returns null, the existing playlist is redisplayed.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * Order is the stored PLAYLIST_MODE, then this list's mode, then the service's, then SEQUENTIAL.
   * A stored name that isn't a PlaylistMode makes valueOf throw.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;
    SharedPreferences sharedPrefs = getSharedPreferences(Radio116826.PREFS_NAME, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      final String savedMode = sharedPrefs.getString("PLAYLIST_MODE", null);
      if (savedMode != null) {
        mode = PlaylistMode.valueOf(savedMode);
      }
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
   * Saves the first visible row and its top pixel offset so setSelectionFromTop can restore the
   * exact scroll. Row 12 scrolled 30 pixels up is saved as 12 and -30; with no child views the
   * offset is 0. The playback state and current index are added when there is a playlist.
   */
  private void saveListPosition() {
    int firstVisible = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int top = firstChild == null ? 0 : firstChild.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt(LISTINDEX_KEY, firstVisible);
        editor.putInt(ITEMTOP_KEY, top);
        if (playlist != null) {
          editor.putString(STATE_KEY, playlist.getPlaybackState().name());
          editor.putInt(POSITION_KEY, playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Both sides must exist; matches() is the same test the receivers use before changing the list.
   */
  final boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  /**
   * Acts only once timeCurrentView has been looked up. After stopping the ticker it forces the
   * time view visible.
   */
  void stopProgressTimer() {
    if (progressTicker != null && timeCurrentView != null) {
      progressTicker.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  private boolean isGsmPhone() {
    TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Prefers the service's live title with a remote URI appended, then this list's current item
   * label, then the listening_to text with the station name. The no-track string is never shared
   * as a title.
   */
  private Intent createShareIntent() {
    String text = "";
    if (audioService != null && audioService.isActive()) {
      final String nowPlayingText = audioService.getTrackTitle();
      if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, nowPlayingText);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.isRemote()) {
        if (text.length() > 0) {
          text += " ";
        }
        text += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      text = formatTrackLabel(playlist.getCurrentItem());
    }
    final String shareText = text.length() == 0
        ? getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex)) : text;
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    return shareIntent;
  }

  /**
   * Swaps the refresh item's view for an indeterminate progress layout.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshProgressPending = false;
    } else {
      // The menu isn't ready yet; show the progress once it is:
      refreshProgressPending = true;
    }
  }

  /**
   * Finds and caches the seek bar, then zeroes it and the time text.
   */
  void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }

  /**
   * Clearing the action view restores the refresh icon; clearing the flag stops
   * onCreateOptionsMenu from showing the progress again.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshProgressPending = false;
  }

  /**
   * Does nothing unless the service plays this list. The title is refreshed from the service only
   * when the title view isn't cached, which playTrack and onStop arrange. A position of -1 shows
   * 0:00, and while playing, positionUpdater is posted one second later.
   */
  final void updateNowPlaying() {
    if (audioService != null && isPlayingThisPlaylist()) {
      if (audioService.isActive()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getTrackTitle());
        }
        int position = audioService.getPosition();
        if (position != -1) {
          setTimeText(TimeFormatter.format(position));
        } else {
          setTimeText("0:00");
        }
        if (audioService.isPlaying() && timeCurrentView != null) {
          timeCurrentView.postDelayed(positionUpdater, 1000L);
        }
      } else {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The intent carries only the file name, so the list must be handed over through
   * setCurrentPlaylist before the service handles SAVE.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.brivitro.classic.Radio116826.PlaylistManager.action.SAVE", null, this,
        Radio116826_PlaylistManager.class);
    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Radio116826_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  void startProgressTimer() {
    if (progressTicker != null) {
      progressTicker.start();
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
    super.onActivityResult(requestCode, resultCode, intent);
  }
  
  @Override
  public void onBackPressed() {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }
  
  /**
   * Play re-sends the list to the service along with the current index, or 0 when there is no
   * list. Previous and next go through the service only when it is playing this list. Otherwise
   * they only move this list's own current index and redraw the rows.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      final int id = view.getId();
      if (id == R.id.play) {
        // All clicks go through the service:
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      } else if (id == R.id.pause) {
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
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL counts as shuffle on, so this toggles to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Cycles the stored repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
        // starting from getRepeatMode() when nothing is stored. An unknown stored name makes
        // valueOf throw.
        RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(Radio116826.PREFS_NAME, Context.MODE_PRIVATE)
            .getString("REPEAT_MODE", getRepeatMode().name()));
        switch (mode) {
          case OFF: {
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          }
          case ONE_TRACK: {
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          }
          case ALL_TRACKS: {
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          }
          default:
            break;
        }
      }
    }
  }
  
  /**
   * The item id carries the adapter position and the group id picks the action, matching how
   * onCreateContextMenu adds entries; positionOffset turns the position into a playlist index.
   * Every listed group returns true even when its flag blocks the action, so only unknown groups
   * reach the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean ret = false;
    final int position = item.getItemId();
    int trackPosition = -1;
    
    if (position != -1) {
      trackPosition = position + positionOffset;
      switch (item.getGroupId()) {
        case Menu.FIRST: {
          if (ringtoneAllowed) {
            setTrackAsSound(trackPosition, RingtoneManager.TYPE_RINGTONE);
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 1: {
          if (notificationAllowed) {
            setTrackAsSound(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 2: {
          if (alarmAllowed) {
            setTrackAsSound(trackPosition, RingtoneManager.TYPE_ALARM);
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 3: {
          if (shareAllowed) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem selected = playlist.getItem(trackPosition);
              if (selected != null) {
                String text = formatTrackLabel(selected);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    text);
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
          ret = true;
          break;
        }
        case Menu.FIRST + 5: {
          if (playlist != null) {
            AudioItem selected = playlist.getItem(trackPosition);
            if (selected != null) {
              selected.getType().isLiveStream();
              trackInfoItem = selected;
              // Dialog 3 is the progress dialog; onPrepareDialog then starts the fetch for
              // trackInfoItem.
              showDialog(3);
            }
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 10: {
          if (playlist != null) {
            final AudioItem selected = playlist.getItem(trackPosition);
            // This item shouldn't be on the menu if track has already been downloaded:
            if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
              // Groups FIRST+10 and FIRST+11 differ only in the auto-play flag. A bound cache
              // service is called directly; otherwise the same download is sent to
              // AudioCacheService as an intent.
              if (cacheService != null) {
                cacheService.download(
                    selected.getUri(), false, true);
              } else {
                final Intent msgIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                msgIntent.putExtra("com.brivitro.classic.extra.FROM_URI",
                    selected.getUri());
                msgIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
                startService(msgIntent);
              }
            }
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 11: {
          if (playlist != null) {
            final AudioItem selected = playlist.getItem(trackPosition);
            // This item shouldn't be on the menu if track has already been downloaded:
            if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(
                    selected.getUri(), false, false);
              } else {
                final Intent msgIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                msgIntent.putExtra("com.brivitro.classic.extra.FROM_URI",
                    selected.getUri());
                msgIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
                startService(msgIntent);
              }
            }
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 12: {
          // Cancelling needs the bound cache service; there is no intent fallback.
          if (playlist != null && cacheService != null) {
            final AudioItem selected = playlist.getItem(trackPosition);
            if (selected != null) {
              cacheService.cancelDownload(selected.getUri());
            }
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 13: {
          playTrack(trackPosition);
          ret = true;
          break;
        }
        case Menu.FIRST + 14: {
          playTrack(trackPosition);
          ret = true;
          break;
        }
        case Menu.FIRST + 15: {
          // All clicks go through the service:
          if (audioService != null && playlist != null) {
            final boolean isPlaying = playlist.matches(audioService.getPlaylist());
            if (isPlaying && playlist.isCurrentIndex(trackPosition)) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 16: {
          // All clicks go through the service:
          if (audioService != null && playlist != null) {
            final boolean isPlaying = playlist.matches(audioService.getPlaylist());
            if (isPlaying && playlist.isCurrentIndex(trackPosition)) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 17: {
          if (audioService != null && playlist != null) {
            boolean updated = false;
            boolean isPlaying = playlist.matches(audioService.getPlaylist());
            // Rewinds the service when the row is the one playing now. In either case, a bound
            // cache service has the stored position for that URI reset to 0. Rows are redrawn only
            // when something changed.
            if (isPlaying && playlist.isCurrentIndex(trackPosition)) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              audioService.rewind();
              if (cacheService != null) {
                cacheService.setItemPosition(playlist.getItemUri(trackPosition), 0);
              }
              updated = true;
            } else if (cacheService != null) {
              cacheService.setItemPosition(playlist.getItemUri(trackPosition), 0);
              updated = true;
            }
            if (updated) {
              BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
              if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
              }
            }
          }
          ret = true;
          break;
        }
        case Menu.FIRST + 18: {
          if (playlist != null) {
            final AudioItem selected = playlist.getItem(trackPosition);
            if (selected != null) {
              // Delete follows the same pattern as download: a direct call when the cache is
              // bound, otherwise an intent.
              if (cacheService != null) {
                cacheService.deleteItem(
                    selected.getUri());
              } else {
                final Intent msgIntent = new Intent("com.brivitro.classic.AudioCache.action.DELETE",
                    null, getApplicationContext(), AudioCacheService.class);
                msgIntent.putExtra("com.brivitro.classic.extra.FROM_URI",
                    selected.getUri());
                startService(msgIntent);
              }
            }
          }
          ret = true;
          break;
        }
      }
    }
    if (!ret) {
      ret = super.onContextItemSelected(item);
    }
    
    return ret;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    
    boolean trackInfoAutoShow = false;
    
    ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
    if (controls != null) {
      controls.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id they have in their own layout.
      controls.setInflatedId(-1);
      View inflated = controls.inflate();
      if (inflated == null) {
        controls.setVisibility(View.GONE);
      } else {
        TextView text = (TextView)inflated.findViewById(R.id.track_title);
        if (text != null) {
          try {
            // A colour the parser rejects leaves the layout's own text colour in place.
            text.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException e) {
          }
        }
      }
    }
    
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
    
    // Read from ShareHelper only once; the action bar and the share text both use it.
    if (themeIndex == -1) {
      themeIndex = ShareHelper.getThemeId(this);
    }
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      ShareHelper.setupActionBar(bar, false, sThemeHelper.getStyle(this, "list"));
      ShareHelper.applyTheme(this, bar, themeIndex);
    }

    ListView listView =  getListView();
    registerForContextMenu(listView);

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(0x7f333333);
    }
    
    // Restore the state of this list if one was saved:
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
      // A dialog that was showing, or a fetch that was under way, counts as auto-show. That makes
      // the playlist load below use a max age of 0.
      trackInfoAutoShow = showingTrackInfo;
      
      lastHtml = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
      final String message = "got mLastBad7Html: " + lastHtml;
      
      trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
      if (trackInfoItem != null) {
        trackInfoAutoShow = true;
      }
      
      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
      trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);

      statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      refreshProgressPending = savedInstanceState.getBoolean(REFRESH_PROGRESS_PENDING);
      
      needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
    }
    
    // Only a fresh start allows auto-play, so recreation after a rotation doesn't restart track 0.
    initialLoadPending = (savedInstanceState == null);
    // When the manager is idle, an expandable list is loaded through it and shown later by
    // PlaylistManagerReceiver. Otherwise the list is built from the resource arrays here and shown
    // at once.
    if (!Radio116826_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Radio116826_track_types, R.array.Radio116826_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        requestPlaylistLoad(showingTrackInfo || trackInfoAutoShow ? 0 : 86400000L);
      } else {
        playlist = new PlaylistBuilder(this)
          .setName(PLAYLIST_ID)
          .setResources(this, R.array.Radio116826_track_files, R.array.Radio116826_track_titles,
              R.array.Radio116826_track_descriptions, R.array.Radio116826_track_types)
          .setSource(PlaylistSource.AUTOMATIC)
          .setPlaylistMode(getPlaylistMode())
          .setRepeatMode(RepeatMode.OFF)
          .setOwner(this.getClass().getName())
          .build();
        updateListAdapter(listView);
      }
    } else {
      // The manager is already busy, so its broadcast will deliver the list. A fresh start still
      // works out whether the refresh action is needed, and an expand in progress shows the
      // spinner.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Radio116826_track_types, R.array.Radio116826_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio116826_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    
    // Volume keys on this screen adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    
    ScreenHelper.init(this);
    // Store the current rotation:
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }
  
  /**
   * Uses info.position, without the offset, as each item id, since onContextItemSelected adds
   * positionOffset itself. Entries appear only for a valid index. The track info entry also needs
   * a non-null item, and the ringtone entry also needs a phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    final int position = info.position + positionOffset;
    
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(Menu.FIRST + 5, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      
      // Only offer the ringtone option on devices with a phone:
      if (ringtoneAllowed && isGsmPhone()) {
        menu.add(Menu.FIRST, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      
      if (notificationAllowed) {
        menu.add(Menu.FIRST + 1, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      
      if (alarmAllowed) {
        menu.add(Menu.FIRST + 2, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      
      if (shareAllowed) {
        menu.add(Menu.FIRST + 3, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * Dialog 2 inflates the track info layout and keeps it in trackInfoView for onPrepareDialog and
   * onSaveInstanceState. Dialog 3 is the cancellable progress shown while a fetch runs.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog ret = null;
    
    switch (id) {
    case 0: {
      ret = DialogFactory.create(this);
      break;
    }
    case 2: {
      LayoutInflater factory = LayoutInflater.from(this);
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);
      
      AlertDialog alert = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new AltDialogClickListener(this))
        .setOnCancelListener(new AltProgressCancelListener(this))
        .create();
      
      ret = alert;
      break;
    }
    case 3: {
      ProgressDialog progress = new ProgressDialog(this);
      progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);
      progress.setOnCancelListener(new CancelLoadListener(this));

      ret = progress;
      break;
    }
    default:
      ret = super.onCreateDialog(id);
      break;
    }
    
    return ret;
  }
  
  /**
   * The share entry stays only when shareEnabled holds. The refresh entry stays only when
   * needRefreshAction holds, and a spinner requested before the menu existed is shown now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareProvider != null) {
          shareProvider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = createShareIntent();
          
          shareProvider.setShareIntent(shareIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    
    inflater.inflate(R.menu.default_options_menu, menu);
    
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshProgressPending) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }
  
  /**
   * Cancels any running track info fetch and drops the references to the service and the
   * background image.
   */
  @Override
  protected void onDestroy() {
    LifecycleHelper.onDestroy(this);
    
    super.onDestroy();
    
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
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
    // Indexes that are negative after the offset are ignored.
    final int trackPosition = position + positionOffset;

    if (trackPosition >= 0) {
      playTrack(trackPosition);
    }

    super.onListItemClick(l, v, position, id);
  }

  /**
   * Handled cases set ret to true. The shuffle cases leave it false, so after changing the mode
   * the item still goes to ShareHelper.handleOptionsItem and the superclass. The repeat cases do
   * nothing without a playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;

    switch (item.getItemId()) {
      case R.id.stop: {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        ret = true;
        break;
      }
      case R.id.refresh: {
        // Saves the scroll position first so updateListAdapter can restore it when the expanded
        // list arrives.
        saveListPosition();
        expandPlaylist();
        ret = true;
        break;
      }
      case R.id.share: {
        startActivity(createShareIntent());
        ret = true;
        break;
      }
      case R.id.shuffle_mode_on: {
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      }
      case R.id.shuffle_mode_off: {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      }
      case R.id.repeat_mode_off: {
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          ret = true;
        }
        break;
      }
      case R.id.repeat_mode_single: {
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          ret = true;
        }
        break;
      }
      case R.id.repeat_mode_all: {
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          ret = true;
        }
        break;
      }
      case R.id.goto_current_track: {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        ret = true;
        break;
      }
    }
    if (!ret) {
      ret = ShareHelper.handleOptionsItem(this, item);
    }

    if (!ret) {
      ret = super.onOptionsItemSelected(item);
    }

    return ret;
  }
  
  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    
    super.onPause();

    // Runs on every pause so updateListAdapter can restore the same row later.
    saveListPosition();

    retainingInstance = false;
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    
    // Each of the five sections shows its heading, line and text only when its value is non-empty,
    // and hides all three otherwise.
    if (id == 2) {
      if (showingTrackInfo) {
        
        if (trackInfoView != null) {
          TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
          if (titleView != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              titleView.setText(trackInfoTitle);
            } else {
              titleView.setText(getString(R.string.track_has_no_title));
            }
          }
          
          View heading = trackInfoView.findViewById(R.id.artist_heading);
          View line = trackInfoView.findViewById(R.id.artist_line);
          TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
              artistView.setText(trackInfoArtist);
              artistView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (artistView != null) {
              artistView.setVisibility(View.GONE);
            }
          }
          
          heading = trackInfoView.findViewById(R.id.album_heading);
          line = trackInfoView.findViewById(R.id.album_line);
          TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (albumView != null) {
              albumView.setText(trackInfoAlbum);
              albumView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (albumView != null) {
              albumView.setVisibility(View.GONE);
            }
          }
          
          heading = trackInfoView.findViewById(R.id.year_heading);
          line = trackInfoView.findViewById(R.id.year_line);
          TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (yearView != null) {
              yearView.setText(trackInfoYear);
              yearView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (yearView != null) {
              yearView.setVisibility(View.GONE);
            }
          }
          
          heading = trackInfoView.findViewById(R.id.shoutcast_heading);
          line = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (shoutcastView != null) {
              shoutcastView.setText(trackInfoShoutcast);
              shoutcastView.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (shoutcastView != null) {
              shoutcastView.setVisibility(View.GONE);
            }
          }
          
          heading = trackInfoView.findViewById(R.id.description_heading);
          line = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (descriptionView != null) {
              descriptionView.setText(trackInfoDescription);
              descriptionView.setVisibility(View.VISIBLE);
              
              ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
              if (scroller != null) {
                // Posted to the scroller, so it runs on the UI thread after this method returns
                // and the text is set.
                scroller.post(new ScrollToOffsetRunnable(this, scroller));
              }
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (descriptionView != null) {
              descriptionView.setVisibility(View.GONE);
            }
          }
        }
      }
      
    } else if (id == 3) {
      AudioItem item = trackInfoItem;
      if (item != null) {
        // Live streams fetch the page at the item's URI only when it differs from lastHtml.
        // Otherwise the info is shown at once with empty stream info.
        if (item.getType().isLiveStream()) {
          // Only download again if we're loading a different URL:
          if (hasNewHtml(item.getUri())) {
            trackInfoItem = item;
            AltAudioItemErrorCallback caller = new AltAudioItemErrorCallback(this, item);
            HtmlFetchTask task = new HtmlFetchTask(caller);
            
            trackInfoTask = task;
            task.execute(item.getUri());
          } else {
            showTrackInfo(item, StreamInfo.empty());
          }
        } else {
          // Keep track of this request so we can regenerate on screen flip:
          trackInfoItem = item;
          AltAudioItemInfoCallback caller = new AltAudioItemInfoCallback(this, item);
          // Assets are opened as a file descriptor for the metadata task; other items are read
          // from their URI by a stream task.
          if (item.isAsset()) {
            MetadataTask task = new MetadataTask(caller);
            trackInfoTask = task;
            
            try {
              final String fileName = item.getUri();
              final String folderName = playlist != null ? playlist.getFolder() : null;
              
              String assetName = fileName;
              // With folder F and file a.mp3, the asset opened is F/a.mp3. An empty or null folder
              // uses the file name alone.
              if (folderName != null && !"".equals(folderName)) {
                assetName = folderName + "/" + fileName;
              }
              task.execute(getAssets().openFd(assetName));
            } catch (IOException ex) {
              ex.printStackTrace();
              // If the asset can't be opened, the request is cleared and AltShowTrackRunnable is
              // posted for the item.
              trackInfoTask = null;
              trackInfoItem = null;
              // Call back to the UI thread to pop the dialog:
              if (uiHandler != null) {
                uiHandler.post(new AltShowTrackRunnable(this, item));
              }
            }
          } else {
            StreamLoadTask task = new StreamLoadTask(caller);
            trackInfoTask = task;
            task.execute(item.getUri());
          }
        }
      } else {
        // With no pending item, an error runnable is posted instead.
        if (uiHandler != null) {
          uiHandler.post(new AltTrackInfoErrorRunnable(this));
        }
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean ret = super.onPrepareOptionsMenu(menu);
    
    return ret;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    
    // On returning to this screen, an expandable list follows the manager's stored status:
    // EXPANDED re-runs the expand, and SAVED reloads from the file.
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      
      PlaylistStatus status = Radio116826_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        requestPlaylistLoad(86400000L);
      }
    }
    
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The ListView state is applied in onResume():
    listState = savedInstanceState.getParcelable("listState");
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Applied once, then cleared so later resumes keep the current scroll.
    if (listState != null) {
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
    
    // Stored in the field as well as in the bundle.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    
    // Saved only while a fetch is pending, so onCreate can tell a fetch was under way.
    if (trackInfoItem != null) {
      outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
    }
    
    outState.putString(LAST_BAD_7_HTML_KEY, lastHtml);
    
    outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
    
    // The scroll offset is read from the dialog view only while it is showing. Otherwise the
    // bundle has no scroll key and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        trackInfoScrollY = scroller.getScrollY();
        outState.putInt(TRACK_INFO_SCROLLY_KEY, trackInfoScrollY);
      }
    }
    outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
    outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
    outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
    outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
    outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
    outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
    
    outState.putBoolean(REFRESH_PROGRESS_PENDING, refreshProgressPending);
    
    outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
    outState.putString(STATUS_TEXT_KEY, statusText);
  }
  
  /**
   * Binds the audio and cache services and registers the three receivers. onStop releases them in
   * pairs.
   */
  @Override
  protected void onStart() {
    super.onStart();
    
    LifecycleHelper.onStart(this);
    
    ShareHelper.updateActionBar(getSupportActionBar(), themeIndex);
    
    playerMode = PodcastPreferences.getDefaultPlayMode(this);
    
    // The START intent is used only to bind; bindPending stops a second bind before the connection
    // reports.
    if (!serviceBound && !bindPending) {
      bindPending = true;
      Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    
    if (!cacheServiceBound) {
      // Keeps the result of bindService, so a failed bind isn't unbound later.
      cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
          Context.BIND_AUTO_CREATE);
    }
    
    // Each receiver is created and registered only when its field is null, and onStop nulls the
    // field after unregistering. This keeps repeated start and stop cycles from registering twice.
    if (audioServiceReceiver == null) {
      final IntentFilter serviceFilter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
      serviceFilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
      serviceFilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
      serviceFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
      serviceFilter.addAction("com.brivitro.classic.broadcast.ERROR");
      serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
      
      audioServiceReceiver = new Radio116826$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, serviceFilter);
      }
    }
    
    if (ringtoneReceiver == null) {
      final IntentFilter ringtoneFilter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new Radio116826$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, ringtoneFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      final IntentFilter managerFilter = new IntentFilter("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_LOADED");
      managerFilter.addAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      managerFilter.addAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_SAVED");
      managerFilter.addAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      managerFilter.addAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.ERROR");
      managerFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new Radio116826$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, managerFilter);
      }
    }

    // Refreshes the title, time and buttons if the service is already connected and playing this
    // list.
    updateNowPlaying();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    
    // Saves only when the manager isn't already saving or expanding.
    if (playlistExpandable && !Radio116826_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    
    // Unbinds even when only a bind is pending, then clears both flags.
    if (serviceBound || bindPending) {
      unbindService(audioConnection);
      serviceBound = false;
      bindPending = false;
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
    
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    
    // Dropping the cached views makes the next update look them up again, and updateNowPlaying
    // then re-reads the title from the service.
    trackTitleView = null;
    seekBar = null;
    
    // Prevent the Refresh spinner from hanging:
    hideRefreshProgress();
    
    stopProgressTimer();
    LifecycleHelper.onStop(this);
  }
  
  @Override
  protected void onUserLeaveHint() {
  }

}
