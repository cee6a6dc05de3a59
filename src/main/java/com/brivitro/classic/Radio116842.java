/*
 * Radio list screen: it shows a fixed playlist of audio items, binds to AudioService for playback
 * and AudioCacheService for downloads, and mirrors playback in a control bar. onCreate either
 * builds the playlist from resource arrays or, when it is expandable, asks
 * Radio116842_PlaylistManager for it; the manager's broadcasts later replace the playlist field
 * through PlaylistManagerReceiver. onStart binds both services and registers the three receivers,
 * and onStop undoes all of this. Commands reach the service as started intents, and its broadcasts
 * drive the UI through the static helpers below. Modes persist in shared preferences, and the
 * dialog text in the saved instance state.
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

public class Radio116842 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * Keys of the instance-state bundle written in onSaveInstanceState. onCreate reads all of them
   * except LIST_STATE, which onRestoreInstanceState reads.
   */
  private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String LAST_BAD7_HTML = "LastBad7Html";
  private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String LIST_STATE = "listState";
  private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

  private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
  private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
  private static final String STATUS_TEXT = "StatusText";

  /**
   * -1 means not resolved yet. onCreate replaces it once with ShareHelper.getThemeId, and the
   * value then selects the action bar theme and the station name used in share text.
   */
  int themeId = -1;
  private static boolean initialized = true;
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Text for track-info dialog 2. applyTrackInfo fills it, onPrepareDialog shows it, and it is
   * carried across rotation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private View trackInfoView;
  /**
   * Vertical scroll of the dialog's description. It is captured in onSaveInstanceState, restored
   * in onCreate and zeroed by resetTrackInfoScroll.
   */
  int trackInfoScrollY;

  private TrackInfoTask trackInfoTask;
  /**
   * Null until the service connection is established, and cleared again in onDestroy. Binding is
   * asynchronous, so every use checks it for null.
   */
  AudioService audioService;
  /**
   * serviceBinding marks a bind request in flight, so onStart and playTrack do not bind twice.
   * onStop unbinds when either flag is set and clears both.
   */
  boolean serviceBound = false;
  private boolean serviceBinding = false;
  private Radio116842$AudioServiceReceiver audioServiceReceiver;

  private Radio116842$SetRingtoneReceiver ringtoneReceiver;
  /**
   * These three flags are private and keep their initial false, so the ringtone, notification and
   * alarm entries are never added to the context menu, and their handlers are skipped.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  /**
   * While false, onCreateOptionsMenu removes the share action item instead of filling its
   * ShareActionProvider.
   */
  private boolean shareEnabled = false;
  boolean blinkVisible = false;
  /**
   * True only for a fresh start with no saved state. The first refreshList that runs with a bound
   * service may then start track 0, and it clears the flag.
   */
  boolean needsListRefresh;
  private boolean retainingConfig;
  boolean showingTrackInfo;
  /**
   * Compared by isNewHtml with a live item's URI before a stream-info fetch starts; saved and
   * restored across rotation.
   */
  volatile String lastHtml;
  Playlist playlist;
  WeakBinder audioBinder;
  boolean cacheServiceBound;

  /**
   * Added to adapter positions to get playlist indexes. It is private and never assigned, so it
   * stays 0 and positions map directly.
   */
  private int listOffset;

  private ServiceConnection audioConnection = new SecondaryPlaybackConnection(this);

  private ServiceConnection cacheConnection = new SecondaryCacheConnection(this);

  AudioItem currentItem;
  private final Handler handler = new Handler();
  /**
   * Runs SecondaryBlinkRunnable. startBlinking starts it on pause and stopBlinking stops it.
   */
  ProgressTimer progressTimer = new ProgressTimer(new SecondaryBlinkRunnable(this));
  TextView timeCurrentView;
  SeekBar seekBar;
  /**
   * Posted on the time view one second after refreshPlayerUi finds the service playing.
   */
  Runnable progressUpdater = new SecondaryProgressUpdater(this);
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * The last text given to setTrackTitle. It is kept across rotation, and the receiver compares it
   * with the no_track placeholder.
   */
  String statusText;
  private MenuItem refreshMenuItem;
  /**
   * refreshInProgress remembers a spinner request made before the refresh menu item existed.
   * needRefreshAction decides whether that item is kept in the options menu at all.
   */
  private boolean refreshInProgress;
  private boolean needRefreshAction;
  /**
   * The fetch running for the track-info dialog. showTrackInfo clears it when results arrive, and
   * onDestroy cancels it.
   */
  TrackInfoTask metadataTask;
  private ImageView frostingImage;
  
  /**
   * Display rotation taken in onCreate; stays -1 when no display was returned.
   */
  private int displayRotation = -1;

  /**
   * True when the resource playlist must be expanded by the manager. It selects the load path in
   * onCreate, gates the save in onStop and the reload in onRestart, and is saved across rotation.
   */
  private boolean playlistExpandable;
  /**
   * List scroll state kept from onRestoreInstanceState until onResume applies it once and clears
   * it.
   */
  private Parcelable listState;
  /**
   * One toast is reused by showToast, so a new message replaces the visible one.
   */
  private Toast toast = null;
  AudioCacheService audioCacheService;
  private Radio116842$PlaylistManagerReceiver playlistReceiver;
  /**
   * Read in onStart from PodcastPreferences.getDefaultPlayMode.
   */
  private PlayerType playerType = PlayerType.STREAM;

  // Static helpers used by the receivers and callbacks of this activity.
  static String formatPosition(int position)
  {
    return TimeFormatter.format(position);
  }

  static void refreshListView(Radio116842 radio, ListView listView)
  {
    radio.refreshList(listView);
  }

  static void applyTrackInfo(Radio116842 radio, AudioItem item, StreamInfo info)
  {
    // StreamInfo.empty() is compared by identity. Like null, it produces only the item title and
    // an empty server block.
    if (info != null && info != StreamInfo.empty())
    {
      // Example: item title "Station" and song title "Song" give "Station", two line separators,
      // then "Song". An empty song title leaves just "Station".
      String newline = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0)
        radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
      else
        radio.trackInfoTitle = item.getTitle();
      // Any nonzero status reads as online. The server block holds status, current and unique
      // listeners, peak, maximum and bitrate, each on its own line.
      String status = info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
      radio.trackInfoShoutcast = new StringBuilder().append(status).append(newline)
          .append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
          .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(newline)
          .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(newline)
          .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
    }
    else
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    // Artist, album and year are always blank on this path, so onPrepareDialog hides those three
    // sections. The description comes from the item itself.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
  }

  /**
   * Fixed feature switches: artwork and cache return false, while the seek bar and now-playing
   * text return true.
   */
  static boolean isArtworkEnabled()
  {
    return false;
  }

  static boolean isCached(Radio116842 radio, String uri)
  {
    // True only with a connected cache service, a non-empty URI and an existing file at the path
    // the cache service gives for that URI.
    return radio.audioCacheService != null && uri != null && uri.length() > 0 && new File(radio.audioCacheService.getPath(uri)).exists();
  }

  static void postTrackInfo(Radio116842 radio, AudioItem item, StreamInfo info)
  {
    radio.showTrackInfo(item, info);
  }

  static void syncServicePlaylist(Radio116842 radio, Playlist newPlaylist)
  {
    if (radio.audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.prepare();
        // If the service playlist is neither the activity's playlist object nor matches the new
        // one, the method returns before setPlaylist and refresh.
        if (!servicePlaylist.isIdentical(radio.playlist))
        {
          if (!servicePlaylist.matches(newPlaylist))
            return;
          // The service's own index is used only when the item at that index is the one the
          // service is playing. Otherwise the playing item is looked up in the new playlist, first
          // with indexOf and then by URI. Example: indexOf returns -1 and indexOfUri returns 3, so
          // the new playlist's current index becomes 3.
          int newPlaylistIndex = servicePlaylist.getCurrentIndex();
          if (newPlaylistIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(newPlaylistIndex), radio.audioService.getCurrentItem()))
          {
            AudioItem currentItem = radio.audioService.getCurrentItem();
            if (currentItem != null)
            {
              newPlaylistIndex = newPlaylist.indexOf(currentItem);
              if (newPlaylistIndex == -1)
                newPlaylistIndex = newPlaylist.indexOfUri(currentItem.getUri());
            }
            else
              newPlaylistIndex = -1;
          }
          // A result of -1, or any other index outside the new playlist, leaves its current index
          // unchanged.
          if (newPlaylist.isValidIndex(newPlaylistIndex))
            newPlaylist.setCurrentIndex(newPlaylistIndex);
        }
        // The new playlist takes over the service's playback state before the service receives it.
        newPlaylist.setPlaybackState(radio.audioService.getState());
      }
      // Also reached when the service has no playlist: the new playlist is then installed without
      // any index or state alignment.
      radio.audioService.setPlaylist(newPlaylist);
      radio.audioService.refresh();
    }
  }

  static void setPlayButtons(Radio116842 radio, boolean show)
  {
    radio.updatePlayButtons(show);
  }

  static boolean isSeekBarEnabled()
  {
    return true;
  }

  static boolean checkNewHtml(Radio116842 radio, String newHtml)
  {
    return radio.isNewHtml(newHtml);
  }

  static boolean isNowPlayingEnabled()
  {
    return true;
  }

  static int resetTrackInfoScroll(Radio116842 radio)
  {
    radio.trackInfoScrollY = 0;
    return 0;
  }

  static boolean isCacheEnabled()
  {
    return false;
  }

  static AudioItem clearCurrentItem(Radio116842 radio)
  {
    radio.currentItem = null;
    return null;
  }

  static RepeatMode defaultRepeatMode()
  {
    return RepeatMode.OFF;
  }

  static TrackInfoTask clearMetadataTask(Radio116842 radio)
  {
    radio.metadataTask = null;
    return null;
  }

  /**
   * The timer blinks the time while paused (SecondaryBlinkRunnable), so this stops it and shows the
   * time again.
   */
  static void stopBlinking(Radio116842 radio)
  {
    // Does nothing until setTimeText has looked up the time view. In that case the timer is not
    // stopped either.
    if (radio.progressTimer != null && radio.timeCurrentView != null)
    {
      radio.progressTimer.stop();
      radio.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  static void updateTimeText(Radio116842 radio, String text)
  {
    radio.setTimeText(text);
  }

  static void resetSeekBar(Radio116842 radio)
  {
    // Looked up again here because onStop drops the seek bar reference.
    if (radio.seekBar == null)
      radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
    if (radio.seekBar != null)
      radio.seekBar.setProgress(0);
    radio.setTimeText("0:00");
  }

  /**
   * Progress stops: the time blinks until stopBlinking.
   */
  static void startBlinking(Radio116842 radio)
  {
    if (radio.progressTimer != null)
      radio.progressTimer.start();
  }

  static void playFirstTrack(Radio116842 radio)
  {
    radio.playTrack(0);
  }

  static boolean clearNeedsListRefresh(Radio116842 radio)
  {
    radio.needsListRefresh = false;
    return false;
  }

  static WeakBinder clearAudioBinder(Radio116842 radio)
  {
    radio.audioBinder = null;
    return null;
  }
  
  /**
   * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". Items with a
   * name get their URI appended after a space. With no title only the URI is used. A non-empty
   * result is wrapped in the listening_to string; an empty one stays empty so that callers fall
   * back to the station name.
   */
  private String describeItem(AudioItem currentItem)
  {
    String description = "";
    if (currentItem != null)
    {
      String title = currentItem.getTitle();
      boolean haveTitle = title != null && title.length() > 0;
      if (haveTitle)
      {
        description = title;
        String artist = currentItem.getArtist();
        String album = currentItem.getAlbum();
        String year = currentItem.getYear();
        boolean haveArtist = artist != null && artist.length() > 0;
        boolean haveAlbum = album != null && album.length() > 0;
        boolean haveYear = year != null && year.length() > 0;
        if (haveArtist || haveAlbum || haveYear)
        {
          description = description + " (";
          if (haveArtist)
          {
            description = description + artist;
            if (haveAlbum)
              description = description + ", " + album;
            if (haveYear)
              description = description + ", " + year;
          }
          else if (haveAlbum)
          {
            description = description + album;
            if (haveYear)
              description = description + ", " + year;
          }
          else if (haveYear)
          {
            description = description + year;
          }
          description = description + ")";
        }
        // Only remote items get their URI appended; local items are described by their tags alone.
        if (currentItem.isRemote())
          if (description.length() > 0)
            description = description + " " + currentItem.getUri();
          else
            description = description + currentItem.getUri();
      }
      else
      {
        String trackName = currentItem.getUri();
        description = trackName != null && trackName.length() > 0 ? currentItem.getUri() : "";
      }
    }
    return description.length() > 0 ? getString(R.string.listening_to, description) : "";
  }

  /**
   * Used by the audio receiver, refreshPlayerUi and the prev/next buttons, so that playback of
   * another playlist is left alone.
   */
  final boolean isPlayerActive()
  {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  private Intent createShareIntent()
  {
    String description = "";
    String title;
    // While the service is active, its title is used unless it is empty or the no_track
    // placeholder. The URI of a remote item is then appended, which makes the URI alone the text
    // when there is no usable title.
    if (audioService != null && audioService.isActive())
    {
      title = audioService.getTrackTitle();
      boolean hasTitle = title != null && title.length() > 0 && !title.equals(getString(R.string.no_track));
      if (hasTitle)
        description = getString(R.string.listening_to, title);
      AudioItem currentItem = audioService.getCurrentItem();
      if (currentItem != null && currentItem.isRemote())
        if (description.length() > 0)
          description = description + " " + currentItem.getUri();
        else
          description = description + currentItem.getUri();
    }
    else
    {
      // When nothing is active, the playlist's selected item is described from its tags. A current
      // index of -1 means no selection and leaves the text empty.
      if (playlist != null && playlist.getCurrentIndex() != -1)
      {
        AudioItem currentItem = playlist.getCurrentItem();
        description = describeItem(currentItem);
      }
    }
    // Example: no active service and no selection give the listening_to string filled with the
    // station name from ShareHelper.
    if (description.length() == 0)
      description = getString(R.string.listening_to, ShareHelper.getStationName(this, themeId));
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, description);
    return sendIntent;
  }

  private void setAsRingtone(int position, int newRingtoneType)
  {
    // Setting any sound type requires mounted external storage. Otherwise a toast names the type,
    // and ringtoneTypeName throws for an unknown type.
    String storageState = Environment.getExternalStorageState();
    boolean mounted = Environment.MEDIA_MOUNTED.equals(storageState);
    if (mounted)
    {
      if (playlist != null)
      {
        // An out-of-range position gives null and the could-not-get-item toast.
        AudioItem ringtoneItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (ringtoneItem != null)
          if (ringtoneItem.getType().isLiveStream())
          {
            // Live streams cannot be set as a sound. Type 1, the ringtone, also needs telephony.
            // The type values follow RingtoneManager: 1 ringtone, 2 notification, 4 alarm.
            String typeName = ringtoneTypeName(newRingtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
          }
          else if (!isPhoneAvailable() && newRingtoneType == 1)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            // The service receives the item, the playlist folder and the type. Its RINGTONE_SET or
            // ERROR broadcast reaches SetRingtoneReceiver.
            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
            setRingtoneIntent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
            setRingtoneIntent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            setRingtoneIntent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", newRingtoneType);
            startService(setRingtoneIntent);
          }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      String ringtoneTypeName = ringtoneTypeName(newRingtoneType);
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
    }
  }

  private boolean isPhoneAvailable()
  {
    TelephonyManager systemService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as a phone being present; only PHONE_TYPE_NONE returns
    // false.
    return systemService == null || systemService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private String ringtoneTypeName(int type)
  {
    String typeName = null;
    // Only 1, 2 and 4 are valid, and any other value throws IllegalArgumentException, so callers
    // must pass one of these three.
    switch (type)
    {
    case 1:
      typeName = getString(R.string.ringtone);
      break;
    case 2:
      typeName = getString(R.string.notification_sound);
      break;
    case 4:
      typeName = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return typeName;
  }

  private void showTrackInfo(AudioItem item, StreamInfo info)
  {
    // The fetch state is cleared first, so onSaveInstanceState stops storing the pending item.
    metadataTask = null;
    currentItem = null;
    // The Handler was created with the activity on the main thread, so PlayTrackRunnable runs
    // there whichever thread called this.
    if (handler != null)
      handler.post(new PlayTrackRunnable(this, item, info));
  }

  private void setPlaylistMode(PlaylistMode newMode, String toastMessage)
  {
    // The activity's playlist and the service's playlist may be different objects, so each gets
    // the mode. The enum name is then stored under PLAYLIST_MODE, which getPlaylistMode checks
    // first.
    if (playlist != null)
      playlist.setPlaylistMode(newMode);
    Playlist servicePlaylist = null;
    if (audioService != null)
    {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null)
      servicePlaylist.setPlaylistMode(newMode);
    SharedPreferences state = getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
    if (state != null)
    {
      SharedPreferences.Editor editor = state.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", newMode.name());
        editor.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0)
      showToast(toastMessage);
  }

  private void setRepeatMode(RepeatMode newMode, String toastMessage)
  {
    // Repeat goes to the service and the playlist and is stored under REPEAT_MODE. The repeat
    // toggle in onClick reads that key to choose the next mode.
    if (audioService != null)
      audioService.setRepeatMode(newMode);
    if (playlist != null)
      playlist.setRepeatMode(newMode);
    SharedPreferences state = getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
    if (state != null)
    {
      SharedPreferences.Editor editor = state.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", newMode.name());
        editor.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0)
      showToast(toastMessage);
  }

  private void savePlaybackPosition()
  {
    // Stores the list scroll, meaning the first visible row and its top offset, which refreshList
    // restores. The offset is negative when that row is partly scrolled off. The playlist's state
    // and current index are stored as well.
    int absolutePosition = getListView().getFirstVisiblePosition();
    View topChild = getListView().getChildAt(0);
    int topY = topChild == null ? 0 : topChild.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", absolutePosition);
        editor.putInt("listTop", topY);
        if (playlist != null)
        {
          String state = playlist.getPlaybackState().name();
          editor.putString("playerState", state);
          int currentIndex = playlist.getCurrentIndex();
          editor.putInt("currentTrack", currentIndex);
        }
        editor.commit();
      }
    }
  }

  private void updatePlayButtons(boolean show)
  {
    // Pause shows only when show is true and the player is active; in every other case play shows.
    // Both buttons are looked up lazily.
    boolean isPlaying = show && isPlayerActive();
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
      if (isPlaying)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
      if (isPlaying)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
  }

  private boolean isNewHtml(String newHtml)
  {
    // A null value is never new, so a null URI skips the fetch.
    return newHtml != null && !newHtml.equals(lastHtml);
  }

  private void playTrack(int position)
  {
    // The index is set before the playlist is handed to the service, so the service and the
    // TRACK_INDEX extra agree.
    if (playlist != null)
      playlist.setCurrentIndex(position);
    // The item is read from the adapter, so the position must be a valid row. A null item or an
    // unbound service makes the call do nothing more.
    AudioItem item = (AudioItem)getListAdapter().getItem(position);
    if (item != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", position);
      startService(intent);
      // Dropping the title view reference makes refreshPlayerUi set the title again from the
      // service.
      trackTitleView = null;
      // When not bound yet, the same intent is used to bind. When already bound, the UI refreshes
      // right away.
      if (!serviceBound)
      {
        serviceBinding = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        refreshPlayerUi();
      }
    }
  }

  private void refreshList(ListView listView)
  {
    if (listView != null)
    {
      // The adapter is created once with the radio row layout; later calls only give it the
      // current playlist.
      if (getListAdapter() == null)
      {
        PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116842);
        setListAdapter(adapter);
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }
      // Restores the scroll saved by savePlaybackPosition. The defaults of 0 put the first row at
      // the top.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null)
      {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // Runs only on a fresh start with a bound service and a playlist. A stopped service, or one
      // paused on a different playlist, starts track 0; a playing service is left alone. The flag
      // is then cleared, so this happens once. If the service is not bound yet, a later
      // refreshList makes the check.
      if (needsListRefresh && playlist != null && audioService != null)
      {
        Playlist servicePlaylist = audioService.getPlaylist();
        boolean playlistMatches = playlist.matches(servicePlaylist);
        if (audioService.isStopped() || audioService.isPaused() && !playlistMatches)
          playTrack(0);
        needsListRefresh = false;
      }
    }
  }

  final void expandPlaylist()
  {
    Intent expandIntent = new Intent("com.brivitro.classic.Radio116842.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116842_PlaylistManager.class);
    // An empty playlist shell is placed in the manager's static current-playlist slot before the
    // EXPAND request. The request names the four resource arrays and the json file and asks for a
    // save after expanding. PlaylistManagerReceiver handles the resulting EXPANDED or ERROR
    // broadcast.
    Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio116842/radio_playlist_495705_504518_116842")
        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
        .setOwner(this.getClass().getName()).build();
    if (newPlaylist != null)
    {
      Radio116842_PlaylistManager.setCurrentPlaylist(newPlaylist);
      expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116842_track_files);
      expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116842_track_titles);
      expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116842_track_descriptions);
      expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116842_track_types);
      expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116842_playlist.json");
      expandIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(expandIntent);
      // Starts the refresh spinner, which the receiver hides again.
      showProgressIndicator();
    }
    else
    {
      // If the builder returns null, the existing playlist is simply redisplayed.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  final PlaylistMode getPlaylistMode()
  {
    // Lookup order: stored preference, then the activity's playlist, then the service's, then
    // SEQUENTIAL. A stored name outside PlaylistMode makes valueOf throw.
    PlaylistMode mode = null;
    SharedPreferences state = getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
    String savedMode = state != null ? state.getString("PLAYLIST_MODE", null) : null;
    if (savedMode != null)
      mode = PlaylistMode.valueOf(savedMode);
    if (mode == null)
      if (playlist != null)
        mode = playlist.getPlaylistMode();
      else if (audioService != null)
        mode = audioService.getPlaylistMode();
      else
        mode = PlaylistMode.SEQUENTIAL;
    return mode;
  }

  private void showToast(String message)
  {
    if (message != null && message.length() > 0)
    {
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  private void setTimeText(String text)
  {
    if (timeCurrentView == null)
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    if (timeCurrentView != null)
      timeCurrentView.setText(text);
  }

  final void setTrackTitle(String newTitle)
  {
    // statusText is updated even when the view is not found yet, so the text can still be saved
    // and restored.
    statusText = newTitle;
    if (trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);
    if (trackTitleView != null)
      trackTitleView.setText(newTitle);
  }

  private void showProgressIndicator()
  {
    // Before the options menu exists, the request is only recorded in refreshInProgress, and
    // onCreateOptionsMenu repeats it.
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    }
    else
      refreshInProgress = true;
  }

  final void hideProgressIndicator()
  {
    if (refreshMenuItem != null)
      refreshMenuItem.setActionView(null);
    refreshInProgress = false;
  }

  final void refreshPlayerUi()
  {
    if (audioService != null && isPlayerActive())
    {
      if (audioService.isActive())
      {
        // The title is set only when the view reference was dropped by playTrack or onStop, so a
        // title already set by a broadcast is kept.
        if (trackTitleView == null)
          setTrackTitle(audioService.getTrackTitle());
        int position = audioService.getPosition();
        // A position of -1 means none is known yet and shows 0:00.
        if (position != -1)
          setTimeText(TimeFormatter.format(position));
        else
          setTimeText("0:00");
        // Schedules a single progressUpdater run after 1000 ms. Any further updates are up to
        // SecondaryProgressUpdater.
        if (audioService.isPlaying() && timeCurrentView != null)
          timeCurrentView.postDelayed(progressUpdater, 1000);
      }
      else
        setTimeText("0:00");
      updatePlayButtons(audioService.isPlaying());
    }
  }

  final void savePlaylist()
  {
    Intent saveIntent = new Intent("com.brivitro.classic.Radio116842.PlaylistManager.action.SAVE", null, Radio116842.this, Radio116842_PlaylistManager.class);
    saveIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116842_playlist.json");
    // The manager reads the playlist from its static slot, so the slot is filled just before the
    // service is started.
    Radio116842_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled;
    int itemId = item.getItemId();
    // Item ids are adapter positions set in onCreateContextMenu. An id of -1 goes to the
    // superclass.
    if (itemId != -1)
    {
      int position = listOffset + itemId;
      // Groups 1 to 3 set a ringtone, notification or alarm sound, 4 shares and 6 opens track
      // info. 11 and 12 download with and without autoplay, 13 cancels, 14 and 15 play, 16 pauses,
      // 17 stops, 18 rewinds and 19 deletes the cached copy. onCreateContextMenu adds only groups
      // 1 to 4 and 6.
      switch (item.getGroupId())
      {
      case 1:
        if (ringtoneAllowed == true)
        {
          setAsRingtone(position, 1);
        }
        break;
      case 2:
        if (notificationAllowed == true)
        {
          setAsRingtone(position, 2);
        }
        break;
      case 3:
        // Group 3 maps to sound type 4, the alarm.
        if (alarmAllowed == true)
        {
          setAsRingtone(position, 4);
        }
        break;
      case 4:
        if (shareAllowed == true)
        {
          Intent intent = null;
          AudioItem shareItem = null;
          if (playlist != null)
          {
            shareItem = playlist.getItem(position);
            if (shareItem != null)
            {
              String description = describeItem(shareItem);
              if (description.length() == 0)
                description = getString(R.string.listening_to, ShareHelper.getStationName(this, themeId));
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, description);
            }
            else
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
          else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          if (intent != null)
            startActivity(intent);
        }
        break;
      case 6:
        if (playlist != null)
        {
          AudioItem albumItem = playlist.getItem(position);
          if (albumItem != null)
          {
            boolean haveUri = albumItem.getType().isLiveStream();
            currentItem = albumItem;
            // Dialog 3 is the wait dialog; its onPrepareDialog starts the fetch for currentItem.
            showDialog(3);
          }
        }
        break;
      case 11:
        if (playlist != null)
        {
          AudioItem cacheItem = playlist.getItem(position);
          // Only downloadable items that are not live streams qualify. The bound cache service is
          // called directly; without it, a DOWNLOAD intent starts the service with the URI.
          if (cacheItem != null && (cacheItem.isDownloadable() && !cacheItem.getType().isLiveStream()))
            if (audioCacheService != null)
              audioCacheService.download(cacheItem.getUri(), false, true);
            else
            {
              Context appContext = getApplicationContext();
              Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, appContext, AudioCacheService.class);
              intent.putExtra("com.brivitro.classic.extra.FROM_URI", cacheItem.getUri());
              intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
              startService(intent);
            }
        }
        break;
      // Same as group 11, with autoplay off.
      case 12:
        if (playlist != null)
        {
          AudioItem cacheItem = playlist.getItem(position);
          if (cacheItem != null && (cacheItem.isDownloadable() && !cacheItem.getType().isLiveStream()))
            if (audioCacheService != null)
              audioCacheService.download(cacheItem.getUri(), false, false);
            else
            {
              Context appContext = getApplicationContext();
              Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, appContext, AudioCacheService.class);
              intent.putExtra("com.brivitro.classic.extra.FROM_URI", cacheItem.getUri());
              intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
              startService(intent);
            }
        }
        break;
      case 13:
        // Cancelling needs the bound cache service; without it nothing happens.
        if (playlist != null && audioCacheService != null)
        {
          AudioItem cacheItem = playlist.getItem(position);
          if (cacheItem != null)
            audioCacheService.cancelDownload(cacheItem.getUri());
        }
        break;
      case 14:
        playTrack(position);
        break;
      case 15:
        playTrack(position);
        break;
      case 16:
        if (audioService != null && playlist != null)
        {
          boolean isActive = playlist.matches(audioService.getPlaylist());
          // Pause and stop apply only to the row that is the service's current track on this
          // playlist.
          if (isActive && playlist.isCurrentIndex(position))
          {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        break;
      case 17:
        if (audioService != null && playlist != null)
        {
          boolean isActive = playlist.matches(audioService.getPlaylist());
          if (isActive && playlist.isCurrentIndex(position))
          {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        break;
      case 18:
        if (audioService != null && playlist != null)
        {
          boolean needsRefresh = false;
          boolean isActive = playlist.matches(audioService.getPlaylist());
          // Rewinding the current track resets the service and the cached resume position. Any
          // other row only has its cached position reset to 0, and only when the cache service is
          // bound. The list redraws only when something changed.
          if (isActive && playlist.isCurrentIndex(position))
          {
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.rewind();
            needsRefresh = true;
            if (audioCacheService != null)
            {
              String uri = playlist.getItemUri(position);
              audioCacheService.setItemPosition(uri, 0);
            }
          }
          else
          {
            if (audioCacheService != null)
            {
              String uri = playlist.getItemUri(position);
              audioCacheService.setItemPosition(uri, 0);
              needsRefresh = true;
            }
          }
          if (needsRefresh)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (playlist != null)
        {
          AudioItem albumItem = playlist.getItem(position);
          if (albumItem != null)
          {
            if (audioCacheService != null)
              audioCacheService.deleteItem(albumItem.getUri());
            else
            {
              Context appContext = getApplicationContext();
              Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, appContext, AudioCacheService.class);
              intent.putExtra("com.brivitro.classic.extra.FROM_URI", albumItem.getUri());
              startService(intent);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      // Every listed group counts as handled, even when a guard skipped the action.
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          // Play gives the service this playlist and starts at its current index, or at 0 without
          // a playlist. Player type 3 is the same value onStart sends when binding.
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      }
      else
        if (id == R.id.pause)
        {
          if (audioService != null)
          {
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        else if (id == R.id.stop)
        {
          if (audioService != null)
          {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        else if (id == R.id.prev)
        {
          // When the service is on this playlist, prev and next are sent to it. Otherwise only the
          // selection moves and the list redraws.
          if (isPlayerActive())
          {
            Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
            startService(intent);
          }
          else
            if (playlist != null)
            {
              playlist.previous();
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
            else
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next)
        {
          if (isPlayerActive())
          {
            Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            startService(intent);
          }
          else
            if (playlist != null)
            {
              playlist.next(AdvanceReason.MANUAL);
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
            else
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle_box)
        {
          PlaylistMode playlistMode = getPlaylistMode();
          // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
          if (playlistMode == PlaylistMode.SEQUENTIAL)
            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          else
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat_box)
        {
          // The next mode follows the last stored one; OFF is assumed when none is stored.
          RepeatMode repeatMode = defaultRepeatMode();
          SharedPreferences repeatState = getSharedPreferences("com.brivitro.classic.AudioActivity", Context.MODE_PRIVATE);
          String savedRepeat = repeatState != null ? repeatState.getString("REPEAT_MODE", null) : null;
          if (savedRepeat != null)
            repeatMode = RepeatMode.valueOf(savedRepeat);
          // Cycles from OFF to ONE_TRACK, then to ALL_TRACKS, then back to OFF.
          switch (repeatMode)
          {
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          default:
            break;
          }
        }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    final ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null)
    {
      // The control bar comes from a stub, so this screen supplies its own radio_controls layout.
      viewStub.setLayoutResource(R.layout.radio_controls);
      // With View.NO_ID the inflated controls keep the id from their own layout.
      viewStub.setInflatedId(View.NO_ID);
      View inflatedView = viewStub.inflate();
      if (inflatedView == null)
        viewStub.setVisibility(View.GONE);
      else
      {
        TextView textView = (TextView)inflatedView.findViewById(R.id.track_title);
        if (textView != null)
        {
          try
          {
            // If parsing fails, the default text color stays.
            int color = ColorParser.parse("#bebebe");
            textView.setTextColor(color);
          }
          catch (IllegalArgumentException ex)
          {
          }
        }
      }
    }
    // Play, pause and stop are looked up here and wired to onClick.
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    if (stopButton == null)
      stopButton = (ImageButton)findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);
    if (themeId == -1)
      themeId = ShareHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      String actionbarStyle = themeHelper.getStyle(this, "list");
      ShareHelper.setupActionBar(actionBar, false, actionbarStyle);
      ShareHelper.applyTheme(this, actionBar, themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null)
    {
      // ARGB value: dark grey with alpha 0x7F, about half opacity.
      int color = 0x7F333333;
      frostingView.setBackgroundColor(color);
    }
    boolean savedShowing = false;
    if (savedInstanceState != null)
    {
      // A pending item under GETTING_TRACK_INFO counts as showing too. That makes the playlist
      // load below use a max age of 0.
      showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
      savedShowing = showingTrackInfo;
      lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
      String message = "got mLastBad7Html: " + lastHtml;
      currentItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
      if (currentItem != null)
        savedShowing = true;
      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(STATUS_TEXT);
      if (this.statusText != null)
        setTrackTitle(statusText);
      refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
      needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
    }
    // Only a fresh start lets refreshList auto-play the first track.
    needsListRefresh = savedInstanceState == null;
    // If the manager is already loading or expanding, for example across a rotation, no new
    // request is made; its broadcast will deliver the playlist.
    if (!Radio116842_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio116842_track_types, R.array.Radio116842_track_files);
      if (!playlistExpandable)
      {
        // A non-expandable playlist is built at once from the four resource arrays and shown right
        // away.
        playlist = new PlaylistBuilder(this).setName("Radio116842/radio_playlist_495705_504518_116842")
            .setResources(this, R.array.Radio116842_track_files, 
            R.array.Radio116842_track_titles, 
            R.array.Radio116842_track_descriptions, 
            R.array.Radio116842_track_types)
            .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName()).build();
        refreshList(listView);
      }
      else
      {
        // Expandable playlists show the refresh action. The load request carries a max age of 0
        // when track info is or was showing, and one day (86,400,000 ms) otherwise.
        needRefreshAction = true;
        long maxAgeMillisecs = showingTrackInfo || savedShowing ? 0L : 86400000L;
        loadPlaylist(maxAgeMillisecs);
      }
    }
    else
    {
      // On a fresh start, the refresh action appears exactly when the playlist is expandable.
      // After rotation, the restored flags stay.
      if (savedInstanceState == null)
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio116842_track_types, R.array.Radio116842_track_files);
      if (Radio116842_PlaylistManager.isExpanding(this))
        showProgressIndicator();
    }
    // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change music volume on this
    // screen.
    setVolumeControlStream(3);
    LinearLayout rootView = (LinearLayout)findViewById(R.id.contentLayout);
    LifecycleHelper.onCreate(this, rootView);
    ScreenHelper.init(this);
    WindowManager windowManager =  (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null)
      displayRotation = display.getRotation();
  }

  private void loadPlaylist(long maxAgeMillisecs)
  {
    Intent loadIntent = new Intent("com.brivitro.classic.Radio116842.PlaylistManager.action.LOAD", null, Radio116842.this, Radio116842_PlaylistManager.class);
    loadIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116842_playlist.json");
    // The max age goes to the manager as MAX_AGE_MILLISECS along with the file name.
    loadIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    startService(loadIntent);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // Items are added with the adapter position as their id, and onContextItemSelected adds the
    // offset back.
    int position = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(position))
    {
      AudioItem item = playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs telephony.
      if (ringtoneAllowed == true && isPhoneAvailable())
      {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed == true)
      {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed == true)
      {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed == true)
      {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
    case 0:
      dialog = DialogFactory.create(this);
      break;
    case 2:
      LayoutInflater inflater = LayoutInflater.from(this);
      // The inflated view is kept in trackInfoView, so onPrepareDialog can fill it each time the
      // dialog shows.
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new SecondaryDialogClickListener(this)).setOnCancelListener(new SecondaryDialogCancelListener(this));
      dialog = dialogBuilder.create();
      break;
    case 3:
      // An indeterminate wait shown while track info is fetched. Cancelling it runs
      // SecondaryCancelTaskListener.
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new SecondaryCancelTaskListener(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareProvider != null)
        {
          String shareHistoryFileName = "share_history.xml";
          shareProvider.setShareHistoryFileName(shareHistoryFileName);
          Intent shareIntent = createShareIntent();
          shareProvider.setShareIntent(shareIntent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item exists only when needRefreshAction is set. A spinner requested before the
    // menu existed is shown now.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshInProgress)
        showProgressIndicator();
    }
    else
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
    // Cancels a fetch still running, then drops the frosting image drawables.
    if (metadataTask != null)
    {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    currentItem = null;
    audioService = null;
    if (frostingImage != null)
    {
      frostingImage.setImageDrawable(null);
      frostingImage.setBackgroundDrawable(null);
      frostingImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int clickedPosition, long id)
  {
    int playPosition = listOffset;
    playPosition += clickedPosition;
    // Tapping any row at position 0 or above starts that track.
    if (playPosition >= 0)
    {
      playTrack(playPosition);
    }
    super.onListItemClick(listView, view, clickedPosition, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    switch (item.getItemId())
    {
    case R.id.stop:
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
      handled = true;
      break;
    case R.id.refresh:
      // The list scroll is saved first, so refreshList can restore it once the expanded playlist
      // arrives.
      savePlaybackPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      Intent sendIntent = createShareIntent();
      startActivity(sendIntent);
      handled = true;
      break;
    // Shuffle items leave handled false, so ShareHelper and the superclass also see them.
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      // Without a playlist, the repeat items are not handled here and fall through to ShareHelper.
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;
    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default:
      break;
    }
    if (!handled)
      handled = ShareHelper.handleOptionsItem(this, item);
    if (!handled)
      handled = super.onOptionsItemSelected(item);
    return handled;
  }

  @Override
  protected void onPause()
  {
    LifecycleHelper.onPause(this);
    super.onPause();
    // The list scroll and the playback state are saved on every pause.
    savePlaybackPosition();
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // Read once, because the branches below can reset currentItem.
    AudioItem prepareItem = currentItem;
    switch (id)
    {
    case 0:
      break;
    case 3:
      if (prepareItem != null)
      {
        boolean haveUri = prepareItem.getType().isLiveStream();
        // Live streams fetch stream info by URI with HtmlFetchTask unless the URI equals lastHtml;
        // in that case the empty StreamInfo is shown at once.
        if (haveUri)
        {
          String description = prepareItem.getUri();
          boolean newHtml = isNewHtml(description);
          if (newHtml)
          {
            currentItem = prepareItem;
            HtmlFetchTask task = new HtmlFetchTask(new SecondaryPlaybackCallback(this, prepareItem));
            metadataTask = task;
            String uri = prepareItem.getUri();
            task.execute(new String[] { uri });
          }
          else
          {
            StreamInfo streamInfo = StreamInfo.empty();
            showTrackInfo(prepareItem, streamInfo);
          }
        }
        else
        {
          currentItem = prepareItem;
          SecondaryTrackInfoCallback callback = new SecondaryTrackInfoCallback(this, prepareItem);
          boolean isAsset = prepareItem.isAsset();
          // Asset items are opened from the APK under the playlist folder: folder "a" and file
          // "b.mp3" give "a/b.mp3", and an empty folder gives "b.mp3". Other items are read by URI
          // with StreamLoadTask.
          if (isAsset)
          {
            MetadataTask task = new MetadataTask(callback);
            metadataTask = task;
            try
            {
              String fileName = prepareItem.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              String path = folder == null || "".equals(folder) ? fileName : folder + "/" + fileName;
              AssetFileDescriptor file = getAssets().openFd(path);
              task.execute(new AssetFileDescriptor[] { file });
            }
            catch (IOException e)
            {
              // When the asset cannot be opened, the fetch state is cleared and
              // SecondaryTrackDetailsRunnable is posted.
              e.printStackTrace();
              metadataTask = null;
              currentItem = null;
              if (handler != null)
                handler.post(new SecondaryTrackDetailsRunnable(this, prepareItem));
            }
          }
          else
          {
            StreamLoadTask task = new StreamLoadTask(callback);
            metadataTask = task;
            String uri = prepareItem.getUri();
            task.execute(new String[] { uri });
          }
        }
      }
      else
      {
        if (handler != null)
          handler.post(new SecondaryToastErrorRunnable(this));
      }
      break;
    case 2:
      // Each section shows only when its text is non-empty, and its heading, divider and text are
      // shown or hidden together.
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleView != null)
        {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
            titleView.setText(trackInfoTitle);
          else
            titleView.setText(getString(R.string.track_has_no_title));
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistView != null)
          {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistView != null)
            artistView.setVisibility(View.GONE);
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumView != null)
          {
            albumView.setText(trackInfoAlbum);
            albumView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumView != null)
            albumView.setVisibility(View.GONE);
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearView != null)
          {
            yearView.setText(trackInfoYear);
            yearView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearView != null)
            yearView.setVisibility(View.GONE);
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastView != null)
          {
            shoutcastView.setText(trackInfoShoutcast);
            shoutcastView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastView != null)
            shoutcastView.setVisibility(View.GONE);
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionView != null)
          {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // Posted so the scroll position is applied after the dialog has been laid out.
              Runnable scrollRunnable = new SecondaryScrollRunnable(this, scrollView);
              scrollView.post(scrollRunnable);
            }
          }
        }
        else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionView != null)
            descriptionView.setVisibility(View.GONE);
        }
      }
    default:
      break;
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
    // For an expandable playlist, an EXPANDED status from the manager starts a fresh expansion,
    // and SAVED reloads a file up to one day old.
    if (playlistExpandable)
    {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Radio116842_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable(LIST_STATE);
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
    // Set when the activity is retained across a configuration change; onPause clears it again.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    // The list state is also kept in the field before it is written for onRestoreInstanceState.
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable(LIST_STATE, listState);
    if (currentItem != null)
      savedInstanceState.putParcelable(GETTING_TRACK_INFO, currentItem);
    savedInstanceState.putString(LAST_BAD7_HTML, lastHtml);
    savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
    // The description's scroll is captured only while dialog 2 is showing.
    boolean viewValid = showingTrackInfo && trackInfoView != null;
    if (viewValid)
    {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null)
      {
        int scrollY = scroller.getScrollY();
        trackInfoScrollY = scrollY;
        savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, scrollY);
      }
    }
    savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
    savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
    savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
    savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
    savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
    savedInstanceState.putBoolean(START_PROGRESS_WHEN_READY, refreshInProgress);
    savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
    savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    savedInstanceState.putString(STATUS_TEXT, statusText);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleHelper.onStart(this);
    ActionBar actionBar = getSupportActionBar();
    ShareHelper.updateActionBar(actionBar, themeId);

    playerType = PodcastPreferences.getDefaultPlayMode(this);
    // Binding happens once per start; serviceBinding blocks a second request while the first is
    // pending.
    if (!serviceBound && !serviceBinding)
    {
      this.serviceBinding = true;
      Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound)
      cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    // Receivers are registered here and removed in onStop, so broadcasts are handled only between
    // start and stop.
    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
      filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
      filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
      filter.addAction("com.brivitro.classic.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio116842$AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
        this.registerReceiver(audioServiceReceiver, filter);
    }
    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio116842$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null)
        this.registerReceiver(ringtoneReceiver, filter);
    }
    if (playlistReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Radio116842$PlaylistManagerReceiver(this);
      if (playlistReceiver != null)
        this.registerReceiver(playlistReceiver, filter);
    }
    // Brings the controls up to date if the service is already bound.
    refreshPlayerUi();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Expandable playlists are saved unless the manager is already saving or expanding.
    if (playlistExpandable)
    {
      boolean saving = Radio116842_PlaylistManager.isSavingOrExpanding(this);
      if (!saving)
      {
        savePlaylist();
      }
    }
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    // Unbinding also covers a bind that is still pending.
    if (serviceBound || serviceBinding)
    {
      unbindService(audioConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (cacheServiceBound)
    {
      unbindService(cacheConnection);
      cacheServiceBound = false;
      audioCacheService = null;
    }
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null)
    {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // View references are dropped, so they are looked up again after a restart, and
    // refreshPlayerUi then sets the title again.
    trackTitleView = null;
    seekBar = null;
    hideProgressIndicator();
    Radio116842.stopBlinking(this); // ends the paused-time blink and shows the time
    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }
}
