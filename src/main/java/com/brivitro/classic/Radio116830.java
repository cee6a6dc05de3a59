/*
 * Runs a list screen for one radio playlist and drives its playback. The playlist is either built
 * from resource arrays or obtained from Radio116830_PlaylistManager, which is asked to load,
 * expand or save it through started-service intents. It is shown in a PlaylistAdapter, and
 * playback is driven by sending action intents to a bound AudioService. Results come back as
 * broadcasts to the inner receivers, which swap in the new Playlist, hand it to the service and
 * refresh the list and controls. onStart binds the services and registers the receivers before
 * anything can react, and onStop undoes both and saves the playlist.
 */
package com.brivitro.classic;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio116830 extends SherlockListActivity
      implements View.OnClickListener
{
   /**
    * Keys for the saved instance Bundle and the preference files. PLAYLIST_FILENAME is the file
    * named in every load, save and expand request, and STREAM_URI_FILENAME is used as the playlist
    * name.
    */
   private final static String
         PLAYLIST_FILENAME = "Radio116830_playlist.json",
		   STREAM_URI_FILENAME = "Radio116830/radio_playlist_495705_504518_116830",
         PLAYER_STATE_MODEL_KEY = "playerState",
      CURRENT_TRACK_MODEL_KEY = "currentTrack",
      LIST_INDEX_MODEL_KEY = "listIndex",
      LIST_TOP_MODEL_KEY = "listTop",
      THEME_NAME = "list",
            PLAYLIST_MODE = "PLAYLIST_MODE",
            REPEAT_MODE   = "REPEAT_MODE",
      GET_TRACK_INFO_KEY = "GettingTrackInfo",
      LAST_BAD7_WEBSITE = "LastBad7Html",
      SHOWING_TRACK_INFO = "ShowingTrackInfo",
      TRACK_INFO_TITLE = "TrackInfoTitle",
      TRACK_INFO_ALBUM = "TrackInfoAlbum",
      TRACK_INFO_ARTIST = "TrackInfoArtist",
      TRACK_INFO_YEAR = "TrackInfoYear",
      TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast",
      TRACK_INFO_DESCRIPTION = "TrackInfoDescription",
      TRACK_INFO_SCROLL_Y = "TrackInfoScrollY",
	   STATUS_TEXT_KEY = "StatusText",
      START_PROGRESS_FOR_ACTION_READY_KEY = "StartProgressWhenActionReady",
      NEED_REFRESH_ACTION_KEY = "NeedRefreshAction",
      PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

   // Menu actions defined as group IDs with the position as item ID
   private final static int
      CONTEXT_MENU_SET_AS_RINGTONE = 1,
         CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND = 2,
      CONTEXT_MENU_SET_AS_ALARM_SOUND = 3,
      CONTEXT_MENU_SHARE = 4,
         CONTEXT_MENU_TRACK_INFO = 6,
      CONTEXT_MENU_PLAY_ITEM = 14,
      CONTEXT_MENU_RESUME_ITEM = 15,
	   CONTEXT_MENU_PAUSE_ITEM = 16,
      CONTEXT_MENU_STOP_ITEM = 17,
      CONTEXT_MENU_CACHE_ITEM = 18,
      CONTEXT_MENU_DELETE_ITEM = 19,
	   CONTEXT_MENU_DOWNLOAD_AND_PLAY_ITEM = 11,
	   CONTEXT_MENU_DOWNLOAD_ITEM = 12,
      CONTEXT_MENU_CANCEL_DOWNLOAD_ITEM = 13;

   /**
    * IDs passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
    * it before every showing.
    */
   private final static int
      DIALOG_DEBUG = 0,
      DIALOG_TRACK_INFO = 2,
      DIALOG_GET_TRACK_INFO = 3;

   /**
    * Shared by all instances; onCreate asks it for the action bar style stored under THEME_NAME.
    */
   private static ThemeHelper themeHelper = new ThemeHelper();
   /**
    * -1 means not yet looked up. onCreate fills it from ShareHelper, and it then selects the
    * action bar theme and the station name used in share text.
    */
   int themeIndex = -1;
   private PlayerType sourceType = PlayerType.STREAM;
   private Toast toast = null;
   Playlist playlist;
   private boolean playlistExpandable;
   AudioService audioService;
   AudioCacheService audioCacheService;
   /**
    * serviceBound and bindRequested together keep onStart from binding twice. bindRequested is set
    * as soon as bindService is called, before any connection callback, and onStop unbinds when
    * either flag is set.
    */
   boolean serviceBound = false;
   private boolean bindRequested = false;
   boolean firstStart;
   private boolean configChangeInProgress;
   private Parcelable listState;
   /**
    * These flags decide which per-track context menu entries are offered. Only sharing starts
    * enabled, and the share action provider in the options menu starts disabled.
    */
   private boolean ringtoneMenuEnabled = false;
   private boolean notificationMenuEnabled = false;
   private boolean alarmMenuEnabled = false;
   private boolean shareMenuEnabled = true;
   private boolean shareActionEnabled = false;
   private MenuItem refreshItem;
   /**
    * needRefreshAction keeps the refresh item in the options menu. progressPending remembers a
    * progress request made before that item existed, so onCreateOptionsMenu can apply it later.
    * Both are saved in the Bundle.
    */
   private boolean needRefreshAction, progressPending;
   // added to list positions to get playlist indexes
   private int positionOffset;
   int trackInfoScrollY;
   private View trackInfoView;
   boolean blinkVisible = false;
   /**
    * Texts for the track info dialog, kept across recreation through the saved Bundle. A null or
    * empty field hides its section in onPrepareDialog.
    */
   String trackInfoTitle,
         trackInfoAlbum,
         trackInfoArtist,
         trackInfoYear,
         trackInfoShoutcast,
         trackInfoDescription;
   private PlaylistManagerReceiver playlistReceiver;
   private final Handler mainHandler = new Handler();
   private CacheSyncTask4 metadataTask;
   private int displayRotation = -1;
   private ServiceConnection audioConnection = new PlaybackServiceConnection4(this);
   boolean showingTrackInfo, cacheServiceBound;
   /**
    * The item whose info is being fetched. It is saved in the Bundle, and onCreate treats its
    * presence as a fetch that had not finished.
    */
   AudioItem trackInfoItem;
   TrackInfoLoader trackInfoLoader;
   private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
   TrackInfoTask trackInfoTask;
   volatile String lastHtml;
   private AudioServiceReceiver audioReceiver;
   private SetRingtoneReceiver ringtoneReceiver;

   /**
    * positionTicker runs the blink task while playback is paused. timeUpdateRunnable is posted one
    * second ahead by updateNowPlaying while playing.
    */
   ProgressTimer positionTicker = new ProgressTimer(new VisibilityBlinkTask(this));
   SeekBar seekBar;
   TextView currentTimeView;
   Runnable timeUpdateRunnable = new ProgressUpdateTask(this);
   private TextView titleView;
	private ImageView backgroundView;
	private ImageButton playButton, pauseButton, stopButton;
   /**
    * The last text given to the title view, saved in the Bundle so the title survives recreation.
    */
   String statusText;
	
   /**
    * Builds the share label from the title, then a parenthesised list of whichever of album, year
    * and artist are non-empty, then the URI for remote items. For example, title "Song", album
    * "Best", no year and artist "Band" give "Song (Best, Band)". With no title, the URI alone is
    * used, and a null item gives an empty string.
    */
   private String buildTrackLabel(AudioItem trackItem)
   {
      String title = "";
      if (trackItem != null)
      {
         title = trackItem.getTitle();
         if (title != null && title.length() > 0)
         {
            String album = trackItem.getAlbum(), year = trackItem.getYear(),
                  item = trackItem.getArtist();
            boolean hasAlbum = album != null && album.length() > 0,
                  hasYear = year != null && year.length() > 0,
                  hasItem = item != null && item.length() > 0;
            if (hasAlbum || hasYear || hasItem)
            {
               title += " (";
               if (hasAlbum)
               {
                  title += album;
                  if (hasYear)
                     title += ", " + year;
                  if (hasItem)
                     title += ", " + item;
               }
               else
               {
                  if (hasYear)
                  {
                     title += year;
                     if (hasItem)
                        title += ", " + item;
                  }
                  else if (hasItem)
                     title += item;
               }
               title += ")";
            }
            if (trackItem.isRemote())
            {
               if (title.length() > 0)
                  title += " ";
               title += trackItem.getUri();
            }
         }
         else
         {
            title = trackItem.getUri();
            // A missing URI leaves the label empty rather than null, so the length check in the
            // return still holds.
            if (title == null || title.length() <= 0)
               title = "";
            else
               title = trackItem.getUri();
         }
      }
      // A non-empty label is wrapped in the listening_to string; an empty one, as for a null
      // item, stays empty so that callers fall back to the station name.
      return title.length() > 0 ? getString(R.string.listening_to, title) : "";
   }

   /**
    * Checks run in a fixed order: external storage mounted, a playlist loaded, a valid index with
    * an item, not a live stream, and a phone radio present for the ringtone type. The first failed
    * check shows its own toast. Only when all pass is SetRingtoneService started with the item,
    * the playlist folder and the type.
    */
   private void setAsRingtone(int index, int ringtoneType)
   {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         if (playlist != null)
         {
            AudioItem item = null;
            boolean containsTrack = playlist.isValidIndex(index);
            if (containsTrack)
               item = playlist.getItem(index);
            if (item != null)
            {
               if (item.getType().isLiveStream())
               {
                  String errorMessage = getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeName(ringtoneType));
                  Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
               }
               else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               else
               {
                  Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                  serviceIntent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
                  serviceIntent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                  serviceIntent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
                  startService(serviceIntent);
               }
            }
            else
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         }
         else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else
      {
         String errorMessage = getString(R.string.unable_to_set_no_external_storage,
               getRingtoneTypeName(ringtoneType));
         Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager service to load PLAYLIST_FILENAME, passing maxAge in milliseconds
    * as the age limit. onCreate passes 0 when track info must be restored and one day otherwise.
    * The answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAge)
   {
      Intent serviceIntent = new Intent("com.brivitro.classic.Radio116830.PlaylistManager.action.LOAD", null,
            this, Radio116830_PlaylistManager.class);
      serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(serviceIntent);
   }

   /**
    * Binds the current playlist to the list, reusing the adapter when one is already set. It then
    * restores the scroll position that saveListState stored in the activity preferences. A null
    * list does nothing.
    */
   void refreshList(ListView list)
   {
      if (list != null)
      {
         if (getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116830));
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(playlist);
         }
         SharedPreferences state = getPreferences(MODE_PRIVATE);
         if (state != null)
         {
            int listIndex = state.getInt(LIST_INDEX_MODEL_KEY, 0);
            int listTop = state.getInt(LIST_TOP_MODEL_KEY, 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }
         // Auto-play happens at most once per fresh start, and only after both the playlist and
         // the service exist. firstStart stays true until then, so a later call can still trigger
         // it. Track 0 starts when the service asks for auto-play, or when the service is idle and
         // holds some other playlist.
         if (firstStart && playlist != null && audioService != null)
         {
            boolean isPlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.shouldAutoPlay())
               playTrack(0);
            else if (audioService.isIdle() && !isPlaylist)
               playTrack(0);
            firstStart = false;
         }
      }
   }

   /**
    * Called when a fetch ends. Clearing trackInfoTask and trackInfoItem marks the fetch as done,
    * so a saved Bundle no longer carries an item that onCreate would treat as pending. Showing the
    * result is posted to the main handler so it runs as a later message on the UI thread.
    */
   void loadTrackInfo(AudioItem trackItem, StreamInfo stream)
   {
      trackInfoTask = null;
      trackInfoItem = null;
      if (mainHandler != null)
         mainHandler.post(new ShowItemRunnable2(this, trackItem, stream));
   }

   /** Fills the track info fields from the item and, if available, its stream status. */
   void setTrackInfo(AudioItem trackItem, StreamInfo streamInfo)
   {
      // StreamInfo.empty() is compared by reference, so only that shared instance counts as no
      // data. With stream data, the title becomes the item title, two line separators and the
      // current song. The shoutcast text lists status, current and unique listeners, peak, maximum
      // and bitrate on separate lines. A status of 0 reads as offline and any other value as
      // online.
      if (streamInfo != null && streamInfo != StreamInfo.empty())
      {
         String lineSeparator = System.getProperty("line.separator");
         if (streamInfo.getSongTitle().length() > 0)
            trackInfoTitle = trackItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
         else
            trackInfoTitle = trackItem.getTitle();
         trackInfoShoutcast = new StringBuilder()
               .append(streamInfo.getStatus() != 0
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(streamInfo.getCurrentListeners()),
                     Integer.valueOf(streamInfo.getUniqueListeners()))).append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(streamInfo.getPeakListeners()))).append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners,
                     Integer.valueOf(streamInfo.getMaxListeners()))).append(lineSeparator)
               .append(getString(R.string.metadata_bitrate,
                     Integer.valueOf(streamInfo.getBitrate()))).toString();
      }
      else
      {
         trackInfoTitle = trackItem.getTitle();
         trackInfoShoutcast = "";
      }
      // Artist, album and year are always cleared here, so onPrepareDialog hides those three
      // sections for every item shown this way.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = trackItem.getDescription();
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and a file exists at the
    * cache service's path for that URI.
    */
   boolean isCached(String uri)
   {
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
   }

   /**
    * Applies the mode to this activity's playlist and to the service's playlist, which can be a
    * different object. It then stores the mode name under PLAYLIST_MODE in the shared
    * AudioActivity preferences. A null or empty message skips the toast, as the options menu path
    * does.
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String messageText)
   {
      if (playlist != null)
         playlist.setPlaylistMode(playlistMode);
      Playlist servicePlaylist = null;
      if (audioService != null)
         servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
         servicePlaylist.setPlaylistMode(playlistMode);
      SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(PLAYLIST_MODE, playlistMode.name());
            editor.commit();
         }
      }
      if (messageText != null && messageText.length() > 0)
         showToast(messageText);
   }

   /**
    * Follows the same steps for repeat mode. The stored name is what the repeat indicator in
    * onClick reads back, so the value written here must stay a RepeatMode name.
    */
   private void setRepeatMode(RepeatMode repeatMode, String messageText)
   {
      if (audioService != null)
         audioService.setRepeatMode(repeatMode);
      if (playlist != null)
         playlist.setRepeatMode(repeatMode);
      SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(REPEAT_MODE, repeatMode.name());
            editor.commit();
         }
      }
      if (messageText != null && messageText.length() > 0)
         showToast(messageText);
   }

	/**
	 * Shows pause only while playing and while the service holds this activity's playlist;
	 * otherwise play is shown. Once both buttons are found, exactly one of them is visible. Each
	 * button is looked up on first use while its field is still null.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
      boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null)
         playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
      {
         if (!showPause)
		      playButton.setVisibility(View.VISIBLE);
         else
		      playButton.setVisibility(View.GONE);
      }
		if (pauseButton == null)
         pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
      {
         if (showPause)
		      pauseButton.setVisibility(View.VISIBLE);
         else
		      pauseButton.setVisibility(View.GONE);
      }
	}

   /**
    * False for null and for a value equal to lastHtml, so a stream URI already recorded skips the
    * page fetch in onPrepareDialog.
    */
   boolean isNewHtml(String html)
   {
      boolean isNew = html != null && !html.equals(lastHtml);
      return isNew;
   }

   /**
    * Moves the playlist cursor to index, hands the playlist to the service and starts the
    * service's play action with TRACK_INDEX. The list adapter must already be set, because the
    * item is read from it. Clearing titleView makes the next updateNowPlaying fetch the new title.
    * If the service is not bound yet, the same intent is used to bind again; otherwise the display
    * updates at once. Nothing happens while audioService is null.
    */
   void playTrack(int index)
   {
      if (playlist != null)
         playlist.setCurrentIndex(index);
      AudioItem item = (AudioItem)getListAdapter().getItem(index);
      if (item != null)
      {
         if (audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
           startService(serviceIntent);
           titleView = null;
            if (!serviceBound)
            {
               bindRequested = true;
               bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
               updateNowPlaying();
         }
      }
   }

   /** Hands the loaded playlist to the audio service, keeping its current track where possible. */
   private void syncServicePlaylist(Playlist loadedPlaylist)
   {
      if (audioService != null && loadedPlaylist != null)
      {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null)
         {
            Playlist.prepare();
            // When the service holds some other playlist object, the loaded one replaces it only
            // if the two match; otherwise the method returns and the service keeps its own. On a
            // match, the current track carries over: the service's index is kept when it still
            // points at the service's current item. Otherwise that item is searched in the loaded
            // list with indexOf, then by URI. For example, an item that moves from index 4 to
            // index 2 leaves the loaded playlist at index 2.
            if (!servicePlaylist.isIdentical(playlist))
            {
               if (!servicePlaylist.matches(loadedPlaylist))
                  return;
               int trackIndex = servicePlaylist.getCurrentIndex();
               if (trackIndex == -1
                     || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
               {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null)
                  {
                     trackIndex = loadedPlaylist.indexOf(currentItem);
                     if (trackIndex == -1)
                        trackIndex = loadedPlaylist.indexOfUri(currentItem.getUri());
                  }
                  else
                     trackIndex = -1;
               }
               if (loadedPlaylist.isValidIndex(trackIndex))
                  loadedPlaylist.setCurrentIndex(trackIndex);
            }
            // The service's playback state is copied onto the loaded playlist before the service
            // receives it.
            loadedPlaylist.setPlaybackState(audioService.getState());
         }
         audioService.setPlaylist(loadedPlaylist);
         audioService.refresh();
      }
   }

   /**
    * One Toast is reused, so a new message replaces the text of the one on screen instead of
    * queueing another toast.
    */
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

   /**
    * Maps the three RingtoneManager types to their display names. Any other value throws
    * IllegalArgumentException, so callers must pass one of those three types.
    */
   private String getRingtoneTypeName(int type)
   {
      String name = "";
      switch (type)
      {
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

   void setCurrentTime(String time)
   {
      if (currentTimeView == null)
         currentTimeView = (TextView)findViewById(R.id.time_current);
      if (currentTimeView != null)
         currentTimeView.setText(time);
   }

   /**
    * This is where seekBar is first looked up. The position broadcast moves the bar only after it
    * has been found here.
    */
   private void resetSeekBar()
   {
      if (seekBar == null)
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null)
         seekBar.setProgress(0);
      setCurrentTime("0:00");
   }

   /**
    * Does nothing until currentTimeView has been found. After stopping the ticker, it forces the
    * time view visible so the time is not left hidden.
    */
   private void stopTimeBlinking()
   {
      if (positionTicker != null && currentTimeView != null)
      {
         positionTicker.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   void startTimeBlinking()
   {
      if (positionTicker != null)
         positionTicker.start();
   }

   /**
    * Stores the text in statusText as well as showing it, so the text is kept for the Bundle even
    * when the title view cannot be found.
    */
   final void setTrackTitle(String title)
   {
      statusText = title;
      if (titleView == null)
         titleView = (TextView)findViewById(R.id.track_title);
      if (titleView != null)
         titleView.setText(title);
   }

   /**
    * Builds a new playlist named STREAM_URI_FILENAME with the current mode and publishes it
    * through Radio116830_PlaylistManager.setCurrentPlaylist. It then asks the manager to expand it
    * from the four Radio116830 resource arrays and save the result to PLAYLIST_FILENAME. The local
    * playlist shadows the field, which changes only when the receiver takes the expanded result.
    * Progress shows until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
    */
   final void expandPlaylist()
   {
      String relativeUri = STREAM_URI_FILENAME;
      Intent serviceIntent = new Intent("com.brivitro.classic.Radio116830.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio116830_PlaylistManager.class);
      Playlist playlist = new PlaylistBuilder(this)
            .setName(relativeUri)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
      if (playlist != null)
      {
         Radio116830_PlaylistManager.setCurrentPlaylist(playlist);
         serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
               R.array.Radio116830_track_files);
         serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Radio116830_track_titles);
         serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Radio116830_track_descriptions);
         serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Radio116830_track_types);
         serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(serviceIntent);
         showProgress();
      }
      else
      {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   /** Get the playlist mode, meaning sequential or shuffle.
    * Does not return null.
    */
   final PlaylistMode getPlaylistMode()
   {
      PlaylistMode playlistMode = null;
      if (playlistMode == null)
      {
         // The mode comes from this activity's playlist first, then from the service, and is
         // SEQUENTIAL when neither exists.
         if (playlist != null)
            playlistMode = playlist.getPlaylistMode();
         else if (audioService != null)
            playlistMode = audioService.getPlaylistMode();
         else
            playlistMode = PlaylistMode.SEQUENTIAL;
      }
      return playlistMode;
   }

   /**
    * Records the first visible row and its pixel offset. For example, row 7 scrolled 12 px up
    * gives index 7 and top -12, which refreshList feeds back to setSelectionFromTop. When a
    * playlist exists, it also stores the playback state name and the current index.
    */
   private void saveListState()
   {
      int listIndex = getListView().getFirstVisiblePosition();
      View c = getListView().getChildAt(0);
      int listTop = c == null ? 0 : c.getTop();

      SharedPreferences state = getPreferences(MODE_PRIVATE);
      if (state != null)
      {
         SharedPreferences.Editor stateEditor = state.edit();
         if (stateEditor != null)
         {
            stateEditor.putInt(LIST_INDEX_MODEL_KEY, listIndex);
            stateEditor.putInt(LIST_TOP_MODEL_KEY, listTop);

            if (playlist != null)
            {
               stateEditor.putString(PLAYER_STATE_MODEL_KEY,
                     playlist.getPlaybackState().name());
               stateEditor.putInt(CURRENT_TRACK_MODEL_KEY,
                     playlist.getCurrentIndex());
            }
            stateEditor.commit();
         }
      }
   }

   /**
    * Most screen updates and every service broadcast are gated on this check. It is true only when
    * the service exists and its playlist matches this activity's playlist.
    */
   final boolean isPlayingPlaylist()
   {
      boolean playing = audioService != null
            && playlist != null &&
            playlist.matches(audioService.getPlaylist());
      return playing;
   }

   /**
    * Counts the device as having a phone unless the telephony manager reports PHONE_TYPE_NONE. A
    * missing telephony service also counts as available.
    */
   private boolean isPhoneAvailable()
   {
      TelephonyManager phone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      boolean isAvailable = phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
      return isAvailable;
   }

	/**
	 * Picks the share text in order. First comes the active service's track title, skipping the
	 * no_track placeholder, plus the URI of a remote current item. Next is the label of this
	 * playlist's current item. Last is a listening-to line with the station name for themeIndex.
	 * The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
		String message = "";
		if (audioService != null && audioService.isActive())
		{
			String trackTitle = audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to, trackTitle);
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null && trackItem.isRemote())
			{
				if (message.length() > 0)
					message += " ";
				message += trackItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			String title = buildTrackLabel(playlist.getCurrentItem());
			message = title;
		}
		if (message.length() == 0)
			message = getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		return sharingIntent;
	}

   /**
    * Puts the progress spinner in place of the refresh item. If the menu is not built yet, the
    * request is remembered in progressPending and applied by onCreateOptionsMenu.
    */
   private void showProgress()
   {
		if (refreshItem != null)
      {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      }
      else
         progressPending = true;
   }

   /**
    * Always clears progressPending, so a request made before the menu existed is dropped as well.
    */
   final void hideProgress()
   {
		if (refreshItem != null)
			refreshItem.setActionView(null);
      progressPending = false;
   }

   /**
    * Refreshes the title, elapsed time and play/pause buttons, but only while the service holds
    * this playlist. The title is fetched only when titleView is null, which playTrack and onStop
    * arrange. A position of -1 shows 0:00. While playing, timeUpdateRunnable is posted one second
    * later on the time view, which needs that view to exist.
    */
   final void updateNowPlaying()
   {
      if (audioService != null)
      {
         if (isPlayingPlaylist())
         {
            if (audioService.isActive())
            {
               if (titleView == null)
               {
                  String title = audioService.getTrackTitle();
                  setTrackTitle(title);
               }
               int curPosition = audioService.getPosition();
               if (curPosition != -1)
                  setCurrentTime(TimeFormatter.format(curPosition));
               else
                  setCurrentTime("0:00");
               if (audioService.isPlaying())
               {
                  if (currentTimeView != null)
                     currentTimeView.postDelayed(timeUpdateRunnable, 1000L);
               }
            }
            else
               setCurrentTime("0:00");
            boolean playing = audioService.isPlaying();
            updatePlayPauseButtons(playing);
         }
      }
   }
	
   /**
    * Publishes the current playlist through the manager's static slot before sending the SAVE
    * intent, because the intent carries only the file name.
    */
   final void savePlaylist()
   {
      Intent serviceIntent = new Intent("com.brivitro.classic.Radio116830.PlaylistManager.action.SAVE", null,
            this, Radio116830_PlaylistManager.class);
      serviceIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      Radio116830_PlaylistManager.setCurrentPlaylist(playlist);
      startService(serviceIntent);
   }

   @Override
   protected void onActivityResult(int
         requestCode,
         int resultCode, Intent i)
   {
   	super.onActivityResult(requestCode, resultCode, i);
   }

   @Override
   public void onBackPressed()
   {
      // LifecycleHelper sees the back press before the default handling runs.
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View v)
   {
      // Dispatches the control buttons by view ID; a null view is ignored.
      if (v != null)
      {
         int id = v.getId();
         if (id == R.id.play)
         {
            // Play resends the playlist to the service and asks it to play the current index, or
            // index 0 when there is no playlist.
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.refresh();
               Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                     audioService.getClass());
               int index = playlist != null ? playlist.getCurrentIndex() : 0;
               serviceIntent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
               serviceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
               startService(serviceIntent);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
                     audioService.getClass());
               startService(serviceIntent);
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                     audioService.getClass());
               startService(serviceIntent);
            }
         }
         else if (id == R.id.prev)
         {
            // Previous and next go through the service only when it holds this playlist. Otherwise
            // only the local cursor moves and the list is redrawn, without starting playback.
            if (isPlayingPlaylist())
            {
               Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                     null, this, audioService.getClass());
               startService(serviceIntent);
            }
            else if (playlist != null)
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
            if (isPlayingPlaylist())
            {
               Intent serviceIntent = new Intent(audioService.getNextAction(),
                     null, this, audioService.getClass());
               startService(serviceIntent);
            }
            else if (playlist != null)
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
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
         }
         else if (id == R.id.indicator_repeat_box)
         {
            // The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting
            // from the mode stored in preferences rather than the playlist's own. The stored
            // string must be a RepeatMode name, because valueOf throws IllegalArgumentException
            // for anything else.
            SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
            RepeatMode mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
            switch (mode)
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
   }

   /**
    * The group ID carries the action and the item ID carries the list position; positionOffset is
    * added to the position to get the playlist index. For example, group 4 with item 2 shares
    * playlist item 2 when the offset is 0. An item ID of -1 goes straight to the superclass. Each
    * known action reports handled even when its guard skips the work.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      boolean handled = false;
		int index = item.getItemId();
		if (index != -1)
		{
			index += positionOffset;
			int itemID = item.getGroupId();
			switch (itemID)
			{
				case CONTEXT_MENU_SET_AS_RINGTONE:
					if (ringtoneMenuEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					handled = true;
					break;

				case CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND:
					if (notificationMenuEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					handled = true;
					break;

				case CONTEXT_MENU_SET_AS_ALARM_SOUND:
					if (alarmMenuEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					handled = true;
					break;

				// Builds the label with buildTrackLabel and falls back to the station line when
				// the label is empty. A missing playlist or item shows an error toast and starts
				// no chooser.
				case CONTEXT_MENU_SHARE:
					if (shareMenuEnabled)
					{
						Intent sharingIntent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								String message = "";
								message = buildTrackLabel(audioItem);
                        if (message.length() == 0)
                           message = getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));

								sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
							}
							else
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

						if (sharingIntent != null)
							startActivity(sharingIntent);
					}
					handled = true;
					break;

				// Remembers the item and shows the progress dialog; onPrepareDialog starts the
				// actual fetch.
				case CONTEXT_MENU_TRACK_INFO:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
                     audioItem.getType().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					handled = true;
					break;

				// Play and resume both go through playTrack, which restarts the chosen index.
				case CONTEXT_MENU_PLAY_ITEM:
               playTrack(index);
					handled = true;
					break;

				case CONTEXT_MENU_RESUME_ITEM:
					playTrack(index);
					handled = true;
					break;

				// Pause and stop act only on the current track of the playlist the service holds;
				// other rows are ignored.
				case CONTEXT_MENU_PAUSE_ITEM:
					if (audioService != null)
					{
						if (playlist != null)
						{
                     boolean isPlaylist = playlist.matches(audioService.getPlaylist());
							if (isPlaylist && playlist.isCurrentIndex(index))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
										audioService.getClass());
								startService(pauseIntent);
							}
						}
					}
					handled = true;
					break;

				case CONTEXT_MENU_STOP_ITEM:
					if (audioService != null)
					{
						if (playlist != null)
						{
                     boolean isPlaylist = playlist.matches(audioService.getPlaylist());
							if (isPlaylist && playlist.isCurrentIndex(index))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
										audioService.getClass());
								startService(stopIntent);
							}
						}
					}
					handled = true;
					break;

				case CONTEXT_MENU_CACHE_ITEM:
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean isPlayable = false;
                     boolean changed = false;
                     boolean isPlaylist = playlist.matches(audioService.getPlaylist());
                     if (isPlaylist)
                        isPlayable = playlist.isCurrentIndex(index);
							// For the current track playback starts over before its cached position
							// is reset to 0. A track that is not current only has its position
							// reset.
							if (isPlayable)
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
                        audioService.rewind();
								if (audioCacheService != null)
                           audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
                        changed = true;
							}
							else if (audioCacheService != null)
							{
								audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
                        changed = true;
							}
                     if (changed)
                     {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                           adapter.notifyDataSetChanged();
                     }
						}
					}
					handled = true;
					break;

				// Live streams and items that are not downloadable are skipped. With the cache
				// service bound, the download is requested directly. Otherwise a DOWNLOAD intent
				// with AUTOPLAY true starts the cache service. The direct call passes true where
				// the DOWNLOAD_ITEM case passes false.
				case CONTEXT_MENU_DOWNLOAD_AND_PLAY_ITEM:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable())
						{
                     boolean isStream = audioItem.getType().isLiveStream();
                     if (!isStream)
							{
								if (audioCacheService != null)
                           audioCacheService.download(audioItem.getUri(), false, true);
								else
								{
									Intent serviceIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                 null, getApplicationContext(), AudioCacheService.class);
									serviceIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
									serviceIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
									startService(serviceIntent);
								}
							}
						}
					}
					handled = true;
					break;

				// Same flow as download-and-play, with AUTOPLAY false and false as the last
				// argument of the direct call.
				case CONTEXT_MENU_DOWNLOAD_ITEM:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable())
						{
                     boolean isStream = audioItem.getType().isLiveStream();
                     if (!isStream)
							{
								if (audioCacheService != null)
                           audioCacheService.download(audioItem.getUri(), false, false);
								else
								{
									Intent serviceIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                 null, getApplicationContext(), AudioCacheService.class);
									serviceIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
									serviceIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
									startService(serviceIntent);
								}
							}
						}
					}
					handled = true;
					break;

				// Cancelling needs the bound cache service; unlike the other cache actions, it has
				// no intent fallback.
				case CONTEXT_MENU_CANCEL_DOWNLOAD_ITEM:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					handled = true;
					break;

				// Deleting falls back to a DELETE intent when the cache service is not bound.
				case CONTEXT_MENU_DELETE_ITEM:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioCacheService != null)
								audioCacheService.deleteItem(audioItem.getUri());
							else
							{
								Intent serviceIntent = new Intent("com.brivitro.classic.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
								startService(serviceIntent);
							}
						}
					}
					handled = true;
					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
			handled = super.onContextItemSelected(item);
		return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Inflates the list layout and the radio controls, wires the buttons, theme and context
      // menu, and restores the track info and progress fields from the Bundle. The playlist then
      // comes by one of three routes. If the manager is idle and the track resources can be
      // expanded, a load is requested and the playlist arrives by broadcast. If they cannot be
      // expanded, the playlist is built at once from the resource arrays. If the manager is busy,
      // only flags are set and its pending broadcast supplies the playlist.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
      if (musicControls != null)
      {
         musicControls.setLayoutResource(R.layout.radio_controls);
         musicControls.setInflatedId(View.NO_ID);
         View controlsView = musicControls.inflate();
         if (controlsView == null)
            musicControls.setVisibility(View.GONE);
         else
         {
            TextView title = (TextView)controlsView.findViewById(R.id.track_title);
            if (title != null)
            {
               // An unparsable colour leaves the title's default text colour.
               try
               {
                  title.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException e)
               {
               }
            }
         }
      }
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
      if (themeIndex == -1)
         themeIndex = ShareHelper.getThemeId(this);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         String theme = themeHelper.getStyle(this, THEME_NAME);
         ShareHelper.setupActionBar(actionBar, false, theme);
			ShareHelper.applyTheme(this, actionBar, themeIndex);
      }
      ListView list = getListView();
      registerForContextMenu(list);

      View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null)
      {
         int maskColor = 0x7F333333;
         backgroundFrosting.setBackgroundColor(maskColor);
      }

      boolean needTrackInfo = false;
      if (savedInstanceState != null)
      {
         // Restores what onSaveInstanceState wrote. A saved trackInfoItem marks an unfinished
         // fetch, which changes the load age chosen below.
         showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
         lastHtml = savedInstanceState.getString(LAST_BAD7_WEBSITE);
         String msg = "got mLastBad7Html: " + lastHtml;
         trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GET_TRACK_INFO_KEY);
         if (trackInfoItem != null)
            needTrackInfo = true;
         trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
         trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
         trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
         trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
         trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
         trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
         trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
         boolean statusFound = statusText != null;
			if (statusFound)
				setTrackTitle(statusText);
         progressPending = savedInstanceState.getBoolean(START_PROGRESS_FOR_ACTION_READY_KEY);
         needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
         playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
      }
      // firstStart is true only without a saved Bundle, so recreation never triggers auto-play in
      // refreshList.
      firstStart = savedInstanceState == null;
      if (!Radio116830_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio116830_track_types,
               R.array.Radio116830_track_files);
         if (playlistExpandable)
         {
            needRefreshAction = true;
            long maxAge = 0L;
            // With track info pending or showing, the age limit passed is 0 instead of
            // AlarmManager.INTERVAL_DAY (86,400,000 ms).
            if (!showingTrackInfo && !needTrackInfo)
               maxAge = AlarmManager.INTERVAL_DAY;
            loadPlaylist(maxAge);
         }
         else
         {
            playlist = new PlaylistBuilder(this)
                  .setName(STREAM_URI_FILENAME)
                  .setResources(this, R.array.Radio116830_track_files, R.array.Radio116830_track_titles,
                     R.array.Radio116830_track_descriptions, R.array.Radio116830_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwner(getClass().getName())
                  .build();
            refreshList(list);
         }
      }
      else
      {
         // While the manager is busy, a fresh start still works out whether the playlist is
         // expandable, and the refresh item is needed exactly when it is. After recreation, both
         // flags were already restored from the Bundle.
         if (savedInstanceState == null)
         {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116830_track_types,
                  R.array.Radio116830_track_files);
            needRefreshAction = playlistExpandable;
         }
         if (Radio116830_PlaylistManager.isExpanding(this))
            showProgress();
      }
      // either way, the volume controls should be set to affect the music stream
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
      LifecycleHelper.onCreate(this, contentLayout);
      ScreenHelper.init(this);
      WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if (display != null)
         displayRotation = display.getRotation();
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo)
   {
      // Offers entries only for valid playlist indexes. Each entry uses the action as group ID and
      // the raw list position as item ID, which onContextItemSelected turns back into an index.
      // The ringtone entry also requires a phone, matching the check in setAsRingtone.
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
      int itemIndex = info.position + positionOffset;
      boolean containsTrack = playlist != null && playlist.isValidIndex(itemIndex);
      if (containsTrack)
      {
         AudioItem audioItem = playlist.getItem(itemIndex);
         if (audioItem != null)
         {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         if (ringtoneMenuEnabled)
         {
            if (isPhoneAvailable())
               menu.add(CONTEXT_MENU_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationMenuEnabled)
            menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND, info.position, 0,
                  R.string.audio_context_menu_notification_sound);
         if (alarmMenuEnabled)
            menu.add(CONTEXT_MENU_SET_AS_ALARM_SOUND, info.position, 0,
                  R.string.audio_context_menu_alarm_sound);
         if (shareMenuEnabled)
            menu.add(CONTEXT_MENU_SHARE, info.position, 0,
                  R.string.audio_context_menu_share);
      }
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      // Builds three dialogs: the debug dialog from DialogFactory, the track info AlertDialog and
      // an indeterminate progress dialog whose cancel goes to CancelLoadListener2. The track info
      // dialog's inflated view is kept in trackInfoView for onPrepareDialog and
      // onSaveInstanceState.
      Dialog dialog = null;
      switch (id)
      {
         case DIALOG_DEBUG:
            dialog = DialogFactory.create(this);
            break;
         case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
                  .setOnCancelListener(new DialogCancelListener3(this));
            dialog = builder.create();
            break;
         case DIALOG_GET_TRACK_INFO:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelLoadListener2(this));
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
      // The share entry stays only when the share action provider is enabled, and its intent is
      // built now, so it carries the track current at menu creation. The refresh entry stays when
      // needRefreshAction is set, and a progress request made earlier is applied now that the item
      // exists. Otherwise refreshItem is nulled, so showProgress keeps deferring.
      MenuInflater supportInflater = getSupportMenuInflater();
      supportInflater.inflate(R.menu.radio_list_options_menu, menu);
      if (shareActionEnabled)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareProvider != null)
            {
               String shareHistoryFilename = "share_history.xml";
               shareProvider.setShareHistoryFileName(shareHistoryFilename);
               Intent sharingIntent = createShareIntent();
               shareProvider.setShareIntent(sharingIntent);
            }
         }
      }
      else
         menu.removeItem(R.id.share);
      supportInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
      boolean retVal = super.onCreateOptionsMenu(menu);
      return retVal;
   }

   @Override
   protected void onDestroy()
   {
		// Cancels any running track info fetch and releases the background image drawables before
		// the references are dropped.
		LifecycleHelper.onDestroy(this);
   	super.onDestroy();
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      trackInfoItem = null;
      audioService = null;
      if (backgroundView != null)
      {
         backgroundView.setImageDrawable(null);
         backgroundView.setBackgroundDrawable(null);
         backgroundView = null;
      }
   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id)
   {
      // A tap plays the row; negative indexes are ignored.
      int itemIndex = position + positionOffset;
      if (itemIndex >= 0)
         playTrack(itemIndex);
      super.onListItemClick(listView, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Items this switch leaves unhandled go to ShareHelper and then to the superclass. The
      // shuffle items apply their mode but stay unhandled, so they also pass down that chain. The
      // repeat items count as handled only when a playlist exists.
      boolean handled = false;
      Intent i;
      PlaylistMode playlistMode;
      switch (item.getItemId())
      {
			case R.id.stop:
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;

			// The scroll position is saved before expanding so refreshList can restore it when the
			// expanded playlist arrives.
			case R.id.refresh:
				saveListState();
            expandPlaylist();
            handled = true;
            break;

         case R.id.share:
            i = createShareIntent();
            startActivity(i);
            handled = true;
            break;

         case R.id.shuffle_mode_on:
         case R.id.shuffle_mode_off:
            if (item.getItemId() == R.id.shuffle_mode_on)
               playlistMode = PlaylistMode.SHUFFLE;
            else
               playlistMode = PlaylistMode.SEQUENTIAL;
            setPlaylistMode(playlistMode, null);
            break;

         case R.id.repeat_mode_off:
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
      }
      boolean defaultHandled = false;
      if (!handled)
      {
         defaultHandled = ShareHelper.handleOptionsItem(this, item);
         if (!defaultHandled)
            defaultHandled = super.onOptionsItemSelected(item);
      }
      boolean result = handled || defaultHandled;
      return result;
   }

   @Override
   protected void onPause()
   {
		// Saves the scroll position and playback fields to preferences each time the activity
		// leaves the foreground. configChangeInProgress is set again only by
		// onRetainNonConfigurationInstance.
		LifecycleHelper.onPause(this);
   	super.onPause();
      saveListState();
      configChangeInProgress = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      // Runs before every showing. For track info, it fills the dialog from the trackInfo fields.
      // Each of the artist, album, year, shoutcast and description sections shows its heading,
      // rule and text together, and only when its text is non-empty. For the progress dialog, it
      // starts the fetch that ends in loadTrackInfo or in a posted runnable.
      super.onPrepareDialog(id, dialog);
      switch (id)
      {
         case DIALOG_TRACK_INFO:
            if (showingTrackInfo && trackInfoView != null)
            {
               TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (titleText != null)
               {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                     titleText.setText(trackInfoTitle);
                  else
                     titleText.setText(getString(R.string.track_has_no_title));
               }
               View artistHeading = trackInfoView.findViewById(R.id.artist_heading),
                     artistRule = trackInfoView.findViewById(R.id.artist_line);
               TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
               if (trackInfoArtist != null && trackInfoArtist.length() > 0)
               {
                  if (artistHeading != null)
                     artistHeading.setVisibility(View.VISIBLE);
                  if (artistRule != null)
                     artistRule.setVisibility(View.VISIBLE);
                  if (artistText != null)
                  {
                     artistText.setText(trackInfoArtist);
                     artistText.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (artistHeading != null)
                     artistHeading.setVisibility(View.GONE);
                  if (artistRule != null)
                     artistRule.setVisibility(View.GONE);
                  if (artistText != null)
                     artistText.setVisibility(View.GONE);
               }
               View albumHeading = trackInfoView.findViewById(R.id.album_heading),
                     albumRule = trackInfoView.findViewById(R.id.album_line);
               TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
               {
                  if (albumHeading != null)
                     albumHeading.setVisibility(View.VISIBLE);
                  if (albumRule != null)
                     albumRule.setVisibility(View.VISIBLE);
                  if (albumText != null)
                  {
                     albumText.setText(trackInfoAlbum);
                     albumText.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (albumHeading != null)
                     albumHeading.setVisibility(View.GONE);
                  if (albumRule != null)
                     albumRule.setVisibility(View.GONE);
                  if (albumText != null)
                     albumText.setVisibility(View.GONE);
               }
               View yearHeading = trackInfoView.findViewById(R.id.year_heading),
                     yearRule = trackInfoView.findViewById(R.id.year_line);
               TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear != null && trackInfoYear.length() > 0)
               {
                  if (yearHeading != null)
                     yearHeading.setVisibility(View.VISIBLE);
                  if (yearRule != null)
                     yearRule.setVisibility(View.VISIBLE);
                  if (yearText != null)
                  {
                     yearText.setText(trackInfoYear);
                     yearText.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (yearHeading != null)
                     yearHeading.setVisibility(View.GONE);
                  if (yearRule != null)
                     yearRule.setVisibility(View.GONE);
                  if (yearText != null)
                     yearText.setVisibility(View.GONE);
               }
               View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading),
                     shoutcastRule = trackInfoView.findViewById(R.id.shoutcast_line);
               TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
               {
                  if (shoutcastHeading != null)
                     shoutcastHeading.setVisibility(View.VISIBLE);
                  if (shoutcastRule != null)
                     shoutcastRule.setVisibility(View.VISIBLE);
                  if (shoutcastText != null)
                  {
                     shoutcastText.setText(trackInfoShoutcast);
                     shoutcastText.setVisibility(View.VISIBLE);
                  }
               }
               else
               {
                  if (shoutcastHeading != null)
                     shoutcastHeading.setVisibility(View.GONE);
                  if (shoutcastRule != null)
                     shoutcastRule.setVisibility(View.GONE);
                  if (shoutcastText != null)
                     shoutcastText.setVisibility(View.GONE);
               }
               View descriptionHeading = trackInfoView.findViewById(R.id.description_heading),
                     descriptionRule = trackInfoView.findViewById(R.id.description_line);
               TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription != null && trackInfoDescription.length() > 0)
               {
                  if (descriptionHeading != null)
                     descriptionHeading.setVisibility(View.VISIBLE);
                  if (descriptionRule != null)
                     descriptionRule.setVisibility(View.VISIBLE);
                  if (descriptionText != null)
                  {
                     descriptionText.setText(trackInfoDescription);
                     descriptionText.setVisibility(View.VISIBLE);
                     // The scroll back to trackInfoScrollY is posted rather than run at once, so
                     // it runs after the view takes the new text.
                     ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView != null)
                        scrollView.post(new ScrollToPositionTask2(this, scrollView));
                  }
               }
               else
               {
                  if (descriptionHeading != null)
                     descriptionHeading.setVisibility(View.GONE);
                  if (descriptionRule != null)
                     descriptionRule.setVisibility(View.GONE);
                  if (descriptionText != null)
                     descriptionText.setVisibility(View.GONE);
               }
            }
            break;
         case DIALOG_GET_TRACK_INFO:
            {
               AudioItem trackItem = trackInfoItem;
               if (trackItem != null)
               {
                  // A live stream fetches its URI only when it differs from lastHtml; otherwise
                  // the info is shown at once with empty stream data.
                  boolean isStream = trackItem.getType().isLiveStream();
                  if (isStream)
                  {
                     String html = trackItem.getUri();
                     boolean fetch = isNewHtml(html);
                     if (fetch)
                     {
                        trackInfoItem = trackItem;
                        TrackCallback callback = new TrackCallback(this, trackItem);
                        HtmlFetchTask task = new HtmlFetchTask(callback);
                        trackInfoTask = task;
                        task.execute(trackItem.getUri());
                     }
                     else
                        loadTrackInfo(trackItem, StreamInfo.empty());
                  }
                  else
                  {
                     trackInfoItem = trackItem;
                     TrackInfoCallback3 callback = new TrackInfoCallback3(this, trackItem);
                     // Assets are opened under the playlist folder when one is set; for example,
                     // folder "tracks" and URI "a.mp3" give "tracks/a.mp3". If opening fails, the
                     // fetch state is cleared and ShowTrackInfoTask2 is posted for the item. Other
                     // items are read from their URI by StreamLoadTask.
                     boolean isAsset = trackItem.isAsset();
                     if (isAsset)
                     {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try
                        {
                           String path = trackItem.getUri();
                           String relativeFolder = (playlist != null) ? playlist.getFolder() : null;
                           String fullPath = relativeFolder != null && !"".equals(relativeFolder)
                                 ? relativeFolder + "/" + path : path;
                           AssetFileDescriptor fd = getAssets().openFd(fullPath);
                           task.execute(fd);
                        }
                        catch (IOException e)
                        {
                           e.printStackTrace();
                           trackInfoTask = null;
                           trackInfoItem = null;
                           if (mainHandler != null)
                              mainHandler.post(new ShowTrackInfoTask2(this, trackItem));
                        }
                     }
                     else
                     {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(trackItem.getUri());
                     }
                  }
               }
               else
               {
                  // Without an item, InfoUnavailableToast is posted to the main handler instead of
                  // starting a fetch.
                  if (mainHandler != null)
                     mainHandler.post(new InfoUnavailableToast(this));
               }
            }
            break;
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      boolean result = super.onPrepareOptionsMenu(menu);

      return result;
   }

   @Override
   protected void onRestart()
   {
		// Acts only for expandable playlists. An EXPANDED status from the manager requests
		// expansion again, and a SAVED status triggers a load with a one-day age limit. Other
		// statuses do nothing.
		super.onRestart();
      if (playlistExpandable)
      {
			LifecycleHelper.onRestart();
         PlaylistStatus status = Radio116830_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED)
            expandPlaylist();
         else if (status == PlaylistStatus.SAVED)
            loadPlaylist(AlarmManager.INTERVAL_DAY);
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedState)
   {
      super.onRestoreInstanceState(savedState);
      listState = savedState.getParcelable("listState");
   }

   @Override
   protected void onResume()
   {
      // listState is set in onRestoreInstanceState and onSaveInstanceState. It is applied once
      // here and then cleared, so a later resume keeps the user's own scrolling.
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
      configChangeInProgress = true;
      Object data = super.onRetainNonConfigurationInstance();
      return data;
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      // Saves the list scroll, the pending track info item, lastHtml, every track info field and
      // the progress and refresh flags, so onCreate can rebuild the same screen. The dialog's
      // scroll offset is read only while track info is showing; otherwise it is not written.
      super.onSaveInstanceState(outState);
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if (trackInfoItem != null)
         outState.putParcelable(GET_TRACK_INFO_KEY, trackInfoItem);
      outState.putString(LAST_BAD7_WEBSITE, lastHtml);
      outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null)
      {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
         }
      }
      outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
      outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
      outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
      outState.putString(TRACK_INFO_YEAR, trackInfoYear);
      outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
      outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
      outState.putBoolean(START_PROGRESS_FOR_ACTION_READY_KEY, progressPending);
      outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
      outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
   }

   @Override
   protected void onStart()
   {
      // Binds the audio service unless it is bound or a bind is already requested, then binds the
      // cache service. Each of the three receivers is registered only while its field is null,
      // which onStop restores, so none is registered twice. The method ends with updateNowPlaying
      // so the controls match the service if it is already connected.
      super.onStart();
		LifecycleHelper.onStart(this);
		ShareHelper.updateActionBar(getSupportActionBar(), themeIndex);
      sourceType = PodcastPreferences.getDefaultPlayMode(this);
      if (!serviceBound && !bindRequested)
      {
         bindRequested = true;
         Intent serviceIntent = new Intent("com.brivitro.classic.audio.action.START", null, this,
               AudioService.class);
         serviceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
         bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      // cacheServiceBound takes the return value of bindService, so a failed bind is retried on
      // the next start.
      if (!cacheServiceBound)
         cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      if (audioReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
         filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
         filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
         filter.addAction("com.brivitro.classic.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new AudioServiceReceiver(this);
         if (audioReceiver != null)
            registerReceiver(audioReceiver, filter);
      }
      if (ringtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver(this);
         if (ringtoneReceiver != null)
            registerReceiver(ringtoneReceiver, filter);
      }
      if (playlistReceiver == null)
      {
         IntentFilter filter = new IntentFilter(
               "com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.brivitro.classic.Radio116830.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new PlaylistManagerReceiver(this);
         if (playlistReceiver != null)
            registerReceiver(playlistReceiver, filter);
      }
      updateNowPlaying();
   }

   @Override
   protected void onStop()
   {
      // Mirrors onStart. It saves an expandable playlist unless the manager is already saving or
      // expanding, cancels metadataTask and unbinds what onStart bound. It also unregisters all
      // three receivers and drops the cached title and seek bar views so they are looked up again.
      super.onStop();
      if (playlistExpandable && !Radio116830_PlaylistManager.isSavingOrExpanding(this))
         savePlaylist();
      if (metadataTask != null)
      {
         metadataTask.cancel(true);
         metadataTask = null;
      }
		// A bind still waiting for its connection counts too, because every bindService call is
		// paired with unbindService here.
		if (serviceBound || bindRequested)
      {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
      if (cacheServiceBound)
      {
         unbindService(cacheConnection);
         cacheServiceBound = false;
         audioCacheService = null;
      }
		if (audioReceiver != null)
      {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
      titleView = null;
		seekBar = null;
      hideProgress();
		stopTimeBlinking();
		LifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
   }

   /**
    * Turns service broadcasts into screen updates, ignoring all of them while the service holds
    * another playlist.
    */
   public class AudioServiceReceiver extends BroadcastReceiver
   {
      final Radio116830 activity;

      public AudioServiceReceiver(Radio116830 activity)
      {
         super();
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context,
            Intent intent)
      {
         String action = intent.getAction();
         boolean isPlayingPlaylist = activity.isPlayingPlaylist();
         if (isPlayingPlaylist)
         {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action))
            {
               String state = intent.getStringExtra("com.brivitro.classic.extra.STATE");
               intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);
               PlaybackState playbackState = PlaybackState.valueOf(state);
               // Preparing shows the new title with the pause button and zero time. Stopped resets
               // the bar and clears the title unless it already reads no_track. Playing refreshes
               // everything through updateNowPlaying, and Paused starts the time blinking.
               // Afterwards the adapter is told to redraw so the rows reflect the new state.
               switch (playbackState)
               {
                  case Preparing:
                  {
                     if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getTrackTitle());
                     activity.updatePlayPauseButtons(true);
                     activity.stopTimeBlinking();
                     if (activity.seekBar != null)
                     	activity.seekBar.setProgress(0);
                     activity.setCurrentTime("0:00");
                     break;
                  }

                  case Stopped:
                  {
                     activity.resetSeekBar();
      				activity.updatePlayPauseButtons(false);
                     activity.stopTimeBlinking();
                     if (activity.statusText != null
                           && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                     break;
                  }

                  case Playing:
                  {
                     activity.updateNowPlaying();
                     activity.updatePlayPauseButtons(true);
                     activity.stopTimeBlinking();
                     break;
                  }

                  case Paused:
                  {
      				activity.updatePlayPauseButtons(false);
                     activity.startTimeBlinking();
                     break;
                  }

                  default:
                  {
                     break;
                  }
               }
               BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
            }
            else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action))
            {
               // The elapsed time is shown from SEEK_POSITION either way; the bar itself moves
               // only after resetSeekBar has found it.
               if (activity.seekBar != null)
               {
               	int seekPosition = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
                  activity.setCurrentTime(TimeFormatter.format(seekPosition));
               }
               else
               {
                  int position = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                  activity.setCurrentTime(TimeFormatter.format(position));
               }
            }
            else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
               // Empty text becomes the no_track string. Non-empty text is replaced by an empty
               // title while the service is stopped, unless the current title already reads
               // no_track, matching the Stopped handling above.
               String statusText = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");
               if (statusText == null || statusText.length() == 0)
                  statusText = activity.getString(R.string.no_track);
               else
               {
                  if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))))
                     statusText = "";
               }
               activity.setTrackTitle(statusText);
            }
            else if ("com.brivitro.classic.broadcast.ERROR".equals(action))
            {
               // A null message leaves the title unchanged.
               String broadcastedMessage = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");
               if (broadcastedMessage != null)
                  activity.setTrackTitle(broadcastedMessage);
            }
         }
      }
   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver
   {
      Radio116830 activity;

      @Override
      public void onReceive(Context context,
            Intent intent)
      {
         // cache broadcasts need no handling here
      }
   }

   public class SetRingtoneReceiver extends BroadcastReceiver
   {
      final Radio116830 activity;

      public SetRingtoneReceiver(Radio116830 activity)
      {
         super();
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context,
            Intent intent)
      {
         String action = intent.getAction();
         if ("com.brivitro.classic.SetRingtoneService.RINGTONE_SET".equals(action))
         {

         }
         else if ("com.brivitro.classic.SetRingtoneService.ERROR".equals(action))
         {

         }
      }
   }

  /**
   * Handles the manager's results. LOADED and EXPANDED install the published playlist, NOT_LOADED
   * falls back to expansion, and ERROR hides progress after a failed expansion. PLAYLIST_SAVED is
   * registered in onStart but has no branch here.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
   {
      final Radio116830 activity;

      public PlaylistManagerReceiver(Radio116830 activity)
      {
         super();
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context,
            Intent intent)
      {
         String action = intent.getAction();
         if ("com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
         {
            // isRadioPlaylist and the playlist mode are read before activity.playlist is replaced,
            // so both describe the previous playlist. The service gets the new playlist only if it
            // held none or a matching one. The shuffle setting carries over, while repeat is reset
            // to OFF.
            boolean isRadioPlaylist = activity.audioService != null
                  && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode initialPlaylistMode = activity.getPlaylistMode();
            Playlist loadedMusicPlaylist = Radio116830_PlaylistManager.getCurrentPlaylist();
            if (loadedMusicPlaylist != null)
            {
               activity.playlist = loadedMusicPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlaylistMode(initialPlaylistMode);
               activity.syncServicePlaylist(activity.playlist);
               activity.refreshList(activity.getListView());
					// The loaded playlist is saved again right away; the EXPANDED branch skips
					// this because the expand request already asked the manager to save.
					activity.savePlaylist();
               if (isRadioPlaylist)
               {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
               activity.updateNowPlaying();
               // A service paused on this playlist restarts the blinking time display, which
               // onStop had stopped.
               if (activity.audioService != null && activity.isPlayingPlaylist()
                     && activity.audioService.getState() == PlaybackState.Paused)
                  activity.startTimeBlinking();
            }
         }
			else if ("com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
               .equals(action))
			{
				activity.expandPlaylist();
			}
         else if ("com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
               .equals(action))
         {
            boolean isRadioPlaylist = activity.audioService != null
                  && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode initialPlaylistMode = activity.getPlaylistMode();
            Playlist loadedMusicPlaylist = Radio116830_PlaylistManager.getCurrentPlaylist();
            if (loadedMusicPlaylist != null)
            {
               activity.playlist = loadedMusicPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlaylistMode(initialPlaylistMode);
               activity.syncServicePlaylist(activity.playlist);
               activity.refreshList(activity.getListView());
               if (isRadioPlaylist)
               {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
            }
            // Progress is hidden even when no playlist was published.
            activity.hideProgress();
         }
			else if ("com.brivitro.classic.Radio116830.PlaylistManager.broadcast.ERROR".equals(action))
         {
            String statusString = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
               // The status extra must be a PlaylistStatus name, since valueOf throws for anything
               // else. Only ERROR_EXPANDING hides the progress indicator.
               PlaylistStatus status = PlaylistStatus.valueOf(statusString);
               switch (status)
               {
                  case ERROR_EXPANDING:
                     activity.hideProgress();
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }
}
