/*
 * Android list screen for one radio playlist: it shows the tracks, sends play, pause, stop,
 * previous and next requests to an audio service, and offers per-track context actions for
 * sharing, track info, caching and sound settings. The playlist is built straight from
 * string-array resources, or, when those need expanding, comes from a playlist manager service
 * that loads, expands and saves a JSON file; a receiver here listens for the manager's broadcasts.
 * onStart binds the audio and cache services and registers three receivers, and onStop unbinds and
 * unregisters them, so broadcast-driven updates run only while the activity is started. The
 * receivers and the helper objects built with this activity work directly on its package fields
 * (playlist, audioService, seekBar, the track-info strings), so those fields are the state
 * everything shares. Playlist and repeat modes live in one shared-preferences file, while the list
 * scroll position lives in the activity's own preferences.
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

public class Radio116813
   extends SherlockListActivity 
   implements View.OnClickListener 
{
   private static boolean enableLogging = true;

   /**
    * Static, so every instance shares it; onCreate asks it for the action bar style under the key
    * "list".
    */
   private static ThemeHelper actionBarHelper = new ThemeHelper();

   /**
    * Registered in onStart, then unregistered and nulled in onStop; the null value is what lets
    * the next onStart register it again.
    */
   private PlaylistManagerReceiver playlistReceiver;

   /**
    * -1 means the theme is not yet resolved; onCreate fills it from ShareHelper.getThemeId, and it
    * also chooses the station name used in share text.
    */
   int themeStyle = -1;

   /**
    * Only cancelled with interruption and cleared in onStop.
    */
   private CacheRefreshTask infoTask;
   /**
    * Inflated when dialog 2 is created, so it is null until then; onPrepareDialog fills its
    * sections and onSaveInstanceState reads its scroll offset.
    */
   private View trackInfoView;
   /**
    * Scroll offset of the track info ScrollView, written to the saved state only while the dialog
    * shows and read back with a default of 0.
    */
   int trackInfoScrollY;
   /**
    * These six strings feed the track info dialog; a null or empty one hides that section's
    * heading, line and text, and all of them survive recreation through the saved state.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   /**
    * Item whose track info is being fetched; when it is non-null at save time, onCreate restores
    * it and asks for the playlist with a max age of 0.
    */
   AudioItem pendingItem;
   /**
    * Fetch started by onPrepareDialog for dialog 3; postTrackMetadata and the asset-open failure
    * path clear it, and onDestroy cancels it.
    */
   TrackInfoTask pendingTask;
   /**
    * Live-stream URI compared by isDifferentFromLastHtml; a stream whose URI equals it gets empty
    * stream info without an HTML fetch. Being volatile, a write made on any thread is visible to
    * readers on other threads.
    */
   volatile String lastBadHtml;

   /**
    * True when the track resources must be expanded by the playlist manager; only then do
    * onRestart reload and onStop save the JSON playlist.
    */
   private boolean playlistExpandable;
   /**
    * True only for a launch without saved state; updateListView acts on it once, when both
    * playlist and service exist, and then clears it.
    */
   boolean firstStart;

   /**
    * Display rotation recorded at the end of onCreate; stays -1 if no display was returned.
    */
   private int lastRotation = -1;
   /**
    * Set in onRetainNonConfigurationInstance and reset in onPause.
    */
   private boolean retainingInstance;
   /**
    * List scroll state: captured in onSaveInstanceState, picked up in onRestoreInstanceState and
    * applied once in onResume, which then nulls it.
    */
   private Parcelable listState;
   /**
    * Refresh action item, null before the options menu exists or when needsRefreshAction removes
    * it; showRefreshProgress falls back to refreshPending while it is null.
    */
   private MenuItem refreshMenuItem;
   /**
    * Progress requested before the refresh item existed; onCreateOptionsMenu shows it once the
    * item is found, and the flag is kept across recreation.
    */
   private boolean refreshPending;
   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it from
    * playlistExpandable.
    */
   private boolean needsRefreshAction;

   /**
    * Whether the track info dialog content is live; onPrepareDialog fills the dialog and
    * onSaveInstanceState records its scroll only while this is true.
    */
   boolean showingTrackInfo;

   /**
    * Added to list positions and context menu item ids to turn them into playlist indexes.
    */
   private int listOffset;
   /**
    * Playlist shown in the list; onCreate builds it for resource playlists and
    * PlaylistManagerReceiver replaces it after a load or expansion, so it can be null before
    * either runs.
    */
   Playlist playlist;
   TrackInfoLoader pendingLoader;
   /**
    * Looked up only by the Stopped branch of AudioServiceReceiver and cleared in onStop, so
    * POSITION_CHANGED may find it null and then updates only the time text.
    */
   SeekBar seekBar;
   /**
    * Time label, looked up lazily by setTimeText; each stop of progressUpdater in this class is
    * followed by making it visible again.
    */
   TextView currentTimeView;

   /**
    * Cached title view; playTrackAt and onStop null it so that the next refreshPlaybackUi rewrites
    * the title from the service.
    */
   private TextView trackTitleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   /**
    * Last text passed to setTrackTitle, kept even when the view is missing and restored in
    * onCreate; AudioServiceReceiver compares it with the no_track string.
    */
   String statusText;

   /**
    * Reloaded from PodcastPreferences in every onStart.
    */
   private PlayerType streamMode = PlayerType.STREAM;

   /**
    * Single toast reused by showToast, which only swaps its text before showing it.
    */
   private Toast toast = null;

   /**
    * Together with bindRequested, decides whether onStart binds and whether onStop unbinds; onStop
    * clears both.
    */
   boolean serviceBound = false;
   /**
    * Set as soon as bindService is called, before any connection arrives, so onStart does not bind
    * twice and onStop still unbinds a bind that is pending.
    */
   private boolean bindRequested = false;
   /**
    * Set to null in onDestroy; code here checks it, directly or through isPlayingPlaylist, before
    * each call on it.
    */
   AudioService audioService;

   /**
    * Connection used for every bind and unbind of the audio service.
    */
   private ServiceConnection audioConnection =
      new Radio116813PlaybackConnection(this);

   /**
    * Receives playback broadcasts; registered in onStart, unregistered in onStop.
    */
   private AudioServiceReceiver audioServiceReceiver;

   /**
    * Connection for the cache service; cacheServiceBound records whether binding with it
    * succeeded.
    */
   private ServiceConnection cacheConnection =
      new Radio116813CacheConnection(this);

   /**
    * Receives ringtone service results, with the same register-in-onStart, unregister-in-onStop
    * cycle as the other receivers.
    */
   private SetRingtoneReceiver ringtoneReceiver;

   /**
    * These three gate both the context menu entries and their handling in onContextItemSelected;
    * as set here, only the share entry appears.
    */
   private boolean ringtoneMenuEnabled = false;
   private boolean notificationMenuEnabled = false;
   private boolean alarmMenuEnabled = false;
   private boolean shareMenuEnabled = true;

   /**
    * When false, onCreateOptionsMenu removes the share item instead of wiring a
    * ShareActionProvider.
    */
   private boolean showShareAction = false;

   /**
    * Created on the thread that constructs the activity, the main thread, so runnables posted
    * through postTrackMetadata and onPrepareDialog run there.
    */
   private final Handler uiHandler = new Handler();

   boolean blinkVisible = false;

   /**
    * Null while the cache service is not bound; cache actions then fall back to intents sent with
    * startService.
    */
   AudioCacheService audioCacheService;

   /**
    * Holds bindService's return value, so a bind that failed is tried again on the next onStart.
    */
   boolean cacheServiceBound;

   /**
    * Timer around the blink runnable; it is started when playback is paused and stopped for the
    * other states.
    */
   ProgressTimer progressUpdater =
      new ProgressTimer(new Radio116813BlinkRunnable(this));

   /**
    * Posted on the time view one second after refreshPlaybackUi finds the service playing.
    */
   Runnable positionUpdater = new Radio116813ProgressRunnable(this);

   /**
    * Builds share or status text from an item: the title, then artist, album and year in
    * parentheses, separated by commas with empty parts skipped, then the URI for remote items. For
    * title Song, no artist, album Best and year 1999 this gives "Song (Best, 1999)". A missing
    * title falls back to the bare URI, and a null item, or one with neither, gives the empty
    * string.
    */
   private String buildNowPlayingText(AudioItem item) {
      String text = "";

      if (item != null) {
         text = item.getTitle();
         // Only a non-empty title gets the details and URI appended.
         if (text != null && text.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);

            if (hasArtist || hasAlbum || hasYear) {
               text += " (";

               if (hasArtist) {
                  text += artist;

                  if (hasAlbum) {
                     text += ", " + album;
                  }

                  if (hasYear) {
                     text += ", " + year;
                  }
               } else if (hasAlbum) {
                  text += album;

                  if (hasYear) {
                     text += ", " + year;
                  }
               } else if (hasYear) {
                  text += year;
               }

               text += ")";
            }

            // Remote items also carry their URI after one space, so with URI u the example becomes
            // "Song (Best, 1999) u".
            if (item.isRemote()) {
               if (text.length() > 0) {
                  text += " ";
               }

               text += item.getUri();
            }
         } else {
            // Without a title the URI stands alone, and no details are added even if artist or
            // album are set.
            String uri = item.getUri();
            if (uri != null && uri.length() > 0) {
               text = item.getUri();
            } else {
               text = "";
            }
         }
      }

      // The result is wrapped in the listening_to format only when the text is not empty.
      return (text.length() > 0 ? getString(R.string.listening_to, text) : "");
   }

   /**
    * Asks SetRingtoneService to install the item at a playlist position as a ringtone,
    * notification or alarm sound. The checks run in order: external storage mounted, playlist
    * present, item at that index, item not a live stream, and for ringtones a device check; each
    * failure shows a long toast instead. dstType must be one of the three RingtoneManager types,
    * since getSoundTypeName throws for any other.
    */
   private void setItemAsSound(int position, int dstType) {
      if (Environment.MEDIA_MOUNTED.equals(
            Environment.getExternalStorageState()))
      {
         if (playlist != null) {
            AudioItem item = (playlist.isValidIndex(position) ?
                  playlist.getItem(position) : null);

            if (item != null) {
               boolean live = item.getType().isLiveStream();

               if (!live) {
                  // Ringtones are refused when isTelephonyAbsent returns false, which happens only
                  // when a TelephonyManager exists and reports PHONE_TYPE_NONE.
                  if (!isTelephonyAbsent() && dstType == RingtoneManager.TYPE_RINGTONE) {
                     Toast.makeText(this,
                           R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
                  } else {
                     // The item, the playlist folder and the sound type travel as extras;
                     // SetRingtoneReceiver is registered for this service's RINGTONE_SET and ERROR
                     // actions.
                     Intent intent =
                        new Intent(this, SetRingtoneService.class);

                     intent.putExtra(
                           "com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);

                     intent.putExtra(
                           "com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
                           playlist.getFolder());

                     intent.putExtra(
                           "com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", dstType);

                     startService(intent);
                  }
               } else {
                  String msg = getString(
                        R.string.unable_to_set_live_stream,
                        getSoundTypeName(dstType));

                  Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this,
               R.string.error_no_playlist,
               Toast.LENGTH_LONG).show();
         }
      } else {
         String msg = getString(R.string.unable_to_set_no_external_storage,
            getSoundTypeName(dstType));

         Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager service to load the saved JSON playlist, passing how old the file
    * may be. PlaylistManagerReceiver listens for the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
    * broadcasts and calls expandPlaylist on the latter. Callers pass 0 or 86400000 ms, which is 24
    * hours.
    */
   private void loadPlaylist(long maxAgeInMillisecs) {

      Intent intent = new Intent(
         "com.brivitro.classic.Radio116813.PlaylistManager.action.LOAD",
         null,
         Radio116813.this,
         Radio116813_PlaylistManager.class);

      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
                      "Radio116813_playlist.json");

      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS",
         maxAgeInMillisecs);

      startService(intent);
   }

   /**
    * Shows the current playlist: creates the adapter on first use, otherwise swaps the playlist
    * into the existing one, then restores the scroll position saved by savePlaybackState. On a
    * first start, once playlist and service both exist, it plays track 0 if the service is
    * preparing or is active on a different playlist; firstStart is cleared only then, so the check
    * waits for both.
    */
   void updateListView(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(
               this, playlist, R.layout.audio_list_row_radio116813));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         int index = 0;
         int top = 0;

         // getPreferences is this activity's own file, the same one savePlaybackState writes
         // listIndex and listTop to; missing keys give row 0 at offset 0.
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            index = prefs.getInt("listIndex", index);
            top = prefs.getInt("listTop", top);
            getListView().setSelectionFromTop(index, top);
         }

         if (firstStart && playlist != null && audioService != null) {
            boolean samePlaylist =
               playlist.matches(audioService.getPlaylist());

            if (audioService.isPreparing() 
                  || (audioService.isActive() && !samePlaylist))
            {
               playTrackAt(0);
            }

            firstStart = false;
         }
      }
   }

   /**
    * Clears the pending fetch and item before posting, so onSaveInstanceState no longer saves the
    * item, then hands item and stream info to a runnable on the UI thread.
    */
   void postTrackMetadata(AudioItem item, StreamInfo md) {
      pendingTask = null;
      pendingItem = null;

      if (uiHandler != null) {
         uiHandler.post(new Radio116813PlayAfterLoadRunnable(this, item, md));
      }
   }

   /**
    * Fills the track info strings from an item and optional stream info. With real info the title
    * gains the song title after a blank line, e.g. "Station", a blank line, then "Tune", and the
    * Shoutcast text lists online status (any non-zero status reads as online), listener counts and
    * bitrate on separate lines. Without it only the item title is used and the Shoutcast section
    * is empty. Artist, album and year are blanked, so those dialog sections stay hidden.
    */
   void setTrackInfo(AudioItem item, StreamInfo info) {
      // A reference comparison: only the exact instance from StreamInfo.empty() counts as no info.
      if (info != null && info != StreamInfo.empty()) {
         String newline = System.getProperty("line.separator");

         if (info.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }

         trackInfoShoutcast = new StringBuilder()
            .append(info.getStatus() != 0
               ? getString(R.string.metadata_status_online)
               : getString(R.string.metadata_status_offline))
            .append(newline)
            .append(getString(R.string.metadata_current_listeners,
               info.getCurrentListeners(), info.getUniqueListeners()))
            .append(newline)
            .append(getString(R.string.metadata_peak_listeners,
               info.getPeakListeners()))
            .append(newline)
            .append(getString(R.string.metadata_max_listeners,
               info.getMaxListeners()))
            .append(newline)
            .append(getString(R.string.metadata_bitrate,
               info.getBitrate()))
            .toString();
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
    * Applies the mode to both the shown playlist and the service's playlist, then stores its name
    * under PLAYLIST_MODE, where getPlaylistMode finds it when neither playlist exists. The toast
    * appears only for a non-empty message, so menu callers pass null to stay silent.
    */
   private void setPlaylistMode(PlaylistMode mode, String message) {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }

      Playlist p = (audioService != null ? audioService.getPlaylist() : null);
      if (p != null) {
         p.setPlaylistMode(mode);
      }

      SharedPreferences prefs = getSharedPreferences(
         "com.brivitro.classic.AudioActivity", MODE_PRIVATE); 

      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Same pattern as setPlaylistMode for the repeat mode; the stored REPEAT_MODE name is what the
    * repeat indicator in onClick cycles from.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }

      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      SharedPreferences prefs = getSharedPreferences(
         "com.brivitro.classic.AudioActivity", MODE_PRIVATE); 

      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Pause is visible only when asked for and the service is playing this playlist, and play is
    * visible otherwise, so a service busy with another playlist leaves play showing. Both buttons
    * are looked up lazily and skipped if absent.
    */
   private void updatePlayPauseButtons(boolean showPause) {
      showPause = (showPause && isPlayingPlaylist());

      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null) {
         playButton.setVisibility((showPause ? View.GONE : View.VISIBLE));
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null) {
         pauseButton.setVisibility((showPause ? View.VISIBLE : View.GONE));
      }
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and the file at the cache
    * path for that URI exists on disk.
    */
   boolean isCached(String uri) {
      return (audioCacheService != null && uri != null && uri.length() > 0
         && new File(audioCacheService.getPath(uri)).exists());
   }

   /**
    * False for null; otherwise true unless the string equals lastBadHtml, so while lastBadHtml is
    * null every non-null URI counts as different.
    */
   private boolean isDifferentFromLastHtml(String html) {
      return (html != null && !html.equals(lastBadHtml));
   }

   /**
    * Starts playback at a playlist position: marks it current, hands the playlist to the service
    * with auto-play off, then sends the play action with the index. Nulling trackTitleView makes
    * the next refreshPlaybackUi fetch the title again. If the service is not bound yet, the same
    * intent is used to bind; otherwise the UI is refreshed at once. The item comes from the list
    * adapter, so the adapter must be set before this runs.
    */
   void playTrackAt(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }

      AudioItem item = (AudioItem)getListAdapter().getItem(position);
      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoPlay(false);

         Intent intent = new Intent(audioService.getPlayAction(),
            null,
            Radio116813.this,
            audioService.getClass());

         intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", position);
         startService(intent);
         trackTitleView = null;

         if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
         } else {
            refreshPlaybackUi();
         }
      }
   }

   /**
    * Hands a loaded playlist to the service while keeping the current track. If the service's
    * playlist is not identical to playlist, the new one is accepted only when it matches; a
    * non-matching one returns without touching the service. When the service had a playlist, the
    * new one also takes over its playback state, and in every case that reaches the end the
    * service gets the new playlist and refreshes.
    */
   private void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist svcPlaylist = audioService.getPlaylist();

         if (svcPlaylist != null) {
            Playlist.prepare();

            if (!svcPlaylist.isIdentical(playlist)) {
               if (svcPlaylist.matches(newPlaylist)) {
                  // The service's index is kept while it still points at the service's current
                  // item; if it is -1 or points elsewhere, the current item is searched in the new
                  // list by item and then by URI, e.g. found at 5 gives index 5.
                  int index = svcPlaylist.getCurrentIndex();
                  if (index == -1 || !AudioItem.isSame(
                        svcPlaylist.getItem(index), audioService.getCurrentItem()))
                  {
                     AudioItem item = audioService.getCurrentItem();

                     if (item != null) {
                        index = newPlaylist.indexOf(item);

                        if (index == -1) {
                           index = newPlaylist.indexOfUri(item.getUri());
                        }
                     } else {
                        index = -1;
                     }
                  }

                  // An index of -1 or out of range leaves the new playlist's current index as it
                  // was.
                  if (newPlaylist.isValidIndex(index)) {
                     newPlaylist.setCurrentIndex(index);
                  }
               } else {
                  return;
               }
            }

            newPlaylist.setPlaybackState(audioService.getState());
         }

         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * Shows a short toast, creating it on first use; empty or null messages show nothing.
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
    * Maps a RingtoneManager type to its display name for messages; any other type throws
    * IllegalArgumentException.
    */
   private String getSoundTypeName(int type) {
      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

         case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

         case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);

         default:
            throw new IllegalArgumentException("Invalid type: " +type);
      }
   }

   /**
    * Sets the elapsed-time text, doing nothing if the layout has no time view.
    */
   void setTimeText(String text) {
      if (currentTimeView == null) {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }

      if (currentTimeView != null) {
         currentTimeView.setText(text);
      }
   }

   /**
    * statusText is recorded before the view lookup, so the text is saved even when no title view
    * exists.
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
    * Asks the playlist manager to expand the track resources into a full playlist and save it as
    * JSON. A named playlist with no resources set, the current mode and repeat off is registered
    * as the manager's current playlist first; then the EXPAND intent carries the four resource
    * array ids and the file name, and the refresh progress is shown. PlaylistManagerReceiver hides
    * the progress on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
    */
   final void expandPlaylist() {
      Intent intent = new Intent(
         "com.brivitro.classic.Radio116813.PlaylistManager.action.EXPAND",
         null,
         getApplicationContext(),
         Radio116813_PlaylistManager.class);

      PlaylistBuilder builder = new PlaylistBuilder(this)
            .setName("Radio116813/radio_playlist_495705_504518_116813")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName());

      Playlist p = builder.build();

      if (p != null) {
         Radio116813_PlaylistManager.setCurrentPlaylist(p);

         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
            R.array.Radio116813_track_files);

         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Radio116813_track_titles);

         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Radio116813_track_descriptions);

         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Radio116813_track_types);

         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
            "Radio116813_playlist.json");

         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

         startService(intent);
         showRefreshProgress();
      } else {
         Toast.makeText(this,
            R.string.unable_to_expand_playlist,
            Toast.LENGTH_LONG).show();

         // If no playlist could be built, the list is redrawn from whatever playlist is already
         // shown.
         updateListView(getListView());
      }
   }

   /**
    * Resolves the playlist mode in this order: the shown playlist, the service, the PLAYLIST_MODE
    * preference, and SEQUENTIAL when nothing is stored. PlaylistMode.valueOf throws
    * IllegalArgumentException if the stored name matches no constant.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode result = null;

      if (result == null) {
         if (playlist != null) {
            result = playlist.getPlaylistMode();
         } else if (audioService != null) {
            result = audioService.getPlaylistMode();
         } else {
            SharedPreferences prefs = getSharedPreferences(
               "com.brivitro.classic.AudioActivity", MODE_PRIVATE);
            String name = (prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null);
            result = (name != null ? PlaylistMode.valueOf(name) : PlaylistMode.SEQUENTIAL);
         }
      }

      return result;
   }

   /**
    * Stores the list scroll position as the first visible row and the pixel top of its view, e.g.
    * row 12 scrolled 30 pixels up gives listIndex 12 and listTop -30, which updateListView feeds
    * to setSelectionFromTop. The playlist's playback state name and current index are stored as
    * well.
    */
   private void savePlaybackState() {
      int index = getListView().getFirstVisiblePosition();
      View o = getListView().getChildAt(0);
      int top = (o == null ? 0 : o.getTop());
      SharedPreferences prefs = getPreferences(MODE_PRIVATE); 

      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);

            if (playlist != null) {
               editor.putString("playerState",
                  playlist.getPlaybackState().name());

               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }
   }

   /**
    * True only when the service is known, a playlist is shown, and that playlist matches the
    * service's playlist.
    */
   final boolean isPlayingPlaylist() {
      boolean result = (audioService != null && playlist != null);

      if (result) {
         Playlist p = audioService.getPlaylist();
         result = playlist.matches(p);
      }

      return result;
   }

   /**
    * Returns true when there is no TelephonyManager or its phone type is anything but
    * PHONE_TYPE_NONE, and false only for a manager reporting PHONE_TYPE_NONE. The ringtone menu
    * entry needs true, and setItemAsSound refuses ringtones on false.
    */
   private boolean isTelephonyAbsent() {
      TelephonyManager telephonyManager =
         (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

      return (telephonyManager == null 
         || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   /**
    * Builds a plain-text ACTION_SEND intent. While the service is active, its title is used unless
    * empty or equal to no_track, plus the URI of a remote current item; otherwise the shown
    * playlist's current item is described by buildNowPlayingText. If that leaves nothing, the text
    * names the station for the current theme.
    */
   private Intent buildShareIntent() {
      String subject = "";

      if (audioService != null && audioService.isActive()) {
         String trackTitle = audioService.getTrackTitle();
         if (trackTitle != null && trackTitle.length() > 0
               && !trackTitle.equals(getString(R.string.no_track)))
         {
            subject = getString(R.string.listening_to, trackTitle);
         }

         AudioItem item = audioService.getCurrentItem();
         // The URI is added even when no title was used, giving the bare URI as the text.
         if (item != null && item.isRemote()) {
            if (subject.length() > 0) {
               subject += " ";
            }

            subject += item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         subject = buildNowPlayingText(playlist.getCurrentItem());
      }

      if (subject.length() == 0) {
         String stationName =
            ShareHelper.getStationName(this, themeStyle);

         subject = getString(R.string.listening_to, stationName);
      }

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, subject);
      return intent;
   }

   /**
    * Puts the indeterminate progress view into the refresh action, or remembers the request until
    * onCreateOptionsMenu finds the item.
    */
   private void showRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshPending = false;
      } else {
         refreshPending = true;
      }
   }

   /**
    * Removes the progress view and drops any remembered request, even when the item is absent.
    */
   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }

      refreshPending = false;
   }

   /**
    * Redraws title, time and buttons from the service, but only when it is playing this playlist.
    * The title is replaced only if trackTitleView has not been looked up yet, so a title set by a
    * broadcast is not overwritten. A position of -1 shows 0:00, and while playing, positionUpdater
    * is posted on the time view after one second.
    */
   final void refreshPlaybackUi() {
      if (audioService != null && isPlayingPlaylist()) {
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

            if (audioService.isPlaying() && currentTimeView != null) {
               currentTimeView.postDelayed(
                  positionUpdater, 1000L);
            }
         } else {
            setTimeText("0:00");
         }

         updatePlayPauseButtons(audioService.isPlaying());
      }
   }

   /**
    * Registers the shown playlist with the manager before sending SAVE, so the playlist is in
    * place when the intent is handled.
    */
   final void savePlaylist() {
      Intent intent = new Intent(
         "com.brivitro.classic.Radio116813.PlaylistManager.action.SAVE",
         null,
         Radio116813.this,
         Radio116813_PlaylistManager.class);

      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
                      "Radio116813_playlist.json");

      Radio116813_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * The helper runs before the default back handling, which finishes the activity.
    */
   public void onBackPressed() {
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Handles the control buttons and the shuffle and repeat indicators. Play gives the service
    * this playlist and the current index, 0 without a playlist, plus PLAYER_TYPE 3, the same value
    * onStart binds with. Prev and next go through the service only when it is playing this
    * playlist; otherwise they move the shown playlist's cursor and redraw the list.
    */
   public void onClick(View view) {
      if (view != null) {
         switch (view.getId()) {
            case R.id.play:
               if (audioService != null) {
                  audioService.setPlaylist(playlist);
                  audioService.refresh();

                  Intent intent = new Intent(audioService.getPlayAction(),
                     null,
                     Radio116813.this,
                     audioService.getClass());

                  intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX",
                     (playlist != null ? playlist.getCurrentIndex() : 0));

                  intent.putExtra(
                     "com.brivitro.classic.extra.PLAYER_TYPE", 3);

                  startService(intent);
               }

               break;
            case R.id.pause:
               if (audioService != null) {
                  startService(new Intent(audioService.getPauseAction(),
                     null,
                     Radio116813.this,
                     audioService.getClass()));
               }

               break;
            case R.id.stop:
               if (audioService != null) {
                  startService(new Intent(audioService.getStopAction(),
                     null,
                     Radio116813.this,
                     audioService.getClass()));
               }

               break;
            case R.id.prev:
               if (isPlayingPlaylist()) {
                  startService(new Intent(audioService.getPreviousAction(),
                     null,
                     Radio116813.this,
                     audioService.getClass()));
               } else if (playlist != null) {
                  playlist.previous();
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();

                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
               }

               break;
            case R.id.next:
               if (isPlayingPlaylist()) {
                  startService(new Intent(audioService.getNextAction(),
                     null,
                     Radio116813.this,
                     audioService.getClass()));
               } else if (playlist != null) {
                  playlist.next(AdvanceReason.MANUAL);
                  BaseAdapter adapter = (BaseAdapter)getListAdapter();

                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this,
                     R.string.error_no_playlist,
                     Toast.LENGTH_LONG).show();
               }

               break;
            // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL.
            case R.id.indicator_shuffle_box:
               if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                  setPlaylistMode(PlaylistMode.SHUFFLE,
                     getString(R.string.audio_shuffle_is_on));
               } else {
                  setPlaylistMode(PlaylistMode.SEQUENTIAL,
                     getString(R.string.audio_shuffle_is_off));
               }

               break;
            case R.id.indicator_repeat_box:
               // Repeat cycles from the stored name, OFF when none is stored: OFF to ONE_TRACK,
               // ONE_TRACK to ALL_TRACKS, ALL_TRACKS back to OFF. valueOf throws for a stored name
               // that matches no constant.
               RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                  "com.brivitro.classic.AudioActivity", MODE_PRIVATE)
                  .getString("REPEAT_MODE", RepeatMode.OFF.name()));

               switch (mode) {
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
               }

               break;
         }
      }
   }

   /**
    * The item id is the list position stored by onCreateContextMenu, so adding listOffset gives
    * the playlist index, and the group id picks the action. onCreateContextMenu in this class adds
    * only groups 1, 2, 3, 4 and 6; an id of -1 and unknown groups go to the superclass. The three
    * sound groups act only while their flag is on.
    */
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean result = true;

      int index = item.getItemId();
      if (index != -1) {
         index += listOffset;

         switch (item.getGroupId()) {
            case 1:     // Set as Ringtone
               if (ringtoneMenuEnabled) {
                  setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
               }

               break;
            case 2:     // Set as notification sound
               if (notificationMenuEnabled) {
                  setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
               }

               break;
            case 3:     // Set as alarm sound
               if (alarmMenuEnabled) {
                  setItemAsSound(index, RingtoneManager.TYPE_ALARM);
               }

               break;
            case 4:     // Share playlist item
               if (shareMenuEnabled) {
                  // Share uses the same text as the now-playing line for that item, falling back
                  // to the station name when the item yields nothing.
                  Intent intent = null;

                  if (playlist != null) {
                     AudioItem ai = playlist.getItem(index);
                     if (ai != null) {
                        String text = buildNowPlayingText(ai);

                        if (text.length() == 0) {
                           String stationName =
                              ShareHelper.getStationName(this, themeStyle);

                           text = getString(R.string.listening_to, stationName);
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
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }

                  if (intent != null) {
                     startActivity(intent);
                  }
               }

               break;
            // Remembers the item and opens the progress dialog; onPrepareDialog for id 3 then
            // starts the fetch.
            case 6:     // Get Track Info
               if (playlist != null) {
                  AudioItem ai = playlist.getItem(index);
                  if (ai != null) {
                     ai.getType().isLiveStream();
                     pendingItem = ai;

                     showDialog(3);
                  }
               }
               break;
            // Cache and Download differ only in the AUTOPLAY choice, true here and false below,
            // sent as the third download argument to the bound service or as an intent extra when
            // it is not bound. Live streams and non-downloadable items are ignored.
            case 11:    // Cache Item
               if (playlist != null) {
                  AudioItem ai = playlist.getItem(index);

                  if (ai != null && ai.isDownloadable()
                     && !ai.getType().isLiveStream())
                  {
                     if (audioCacheService != null) {
                        audioCacheService.download(ai.getUri(), false, true);
                     } else {
                        Intent intent = new Intent(
                           "com.brivitro.classic.AudioCache.action.DOWNLOAD", null,
                           getApplicationContext(),
                           AudioCacheService.class);

                        intent.putExtra("com.brivitro.classic.extra.FROM_URI",
                           ai.getUri());
                        intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }

               break;
            case 12:    // Download Item
               if (playlist != null) {
                  AudioItem ai = playlist.getItem(index);

                  if (ai != null && ai.isDownloadable()
                     && !ai.getType().isLiveStream())
                  {
                     if (audioCacheService != null) {
                        audioCacheService.download(ai.getUri(), false, false);
                     } else {
                        Intent intent = new Intent(
                           "com.brivitro.classic.AudioCache.action.DOWNLOAD", null,
                           getApplicationContext(),
                           AudioCacheService.class);

                        intent.putExtra("com.brivitro.classic.extra.FROM_URI",
                           ai.getUri());
                        intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }

               break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:    // Cancel Download
               if (playlist != null && audioCacheService != null) {
                  AudioItem ai = playlist.getItem(index);
                  if (ai != null) {
                     audioCacheService.cancelDownload(ai.getUri());
                  }
               }

               break;
            // Both play entries start the item the same way a list tap does.
            case 14:    // Play item
               playTrackAt(index);
               break;
            case 15:    // Play this podcast
               playTrackAt(index);
               break;
            // Pause and stop act only when the service plays this playlist and the chosen index is
            // its current track.
            case 16:    // Pause this podcast
               if (audioService != null && playlist != null) {
                  Playlist p = audioService.getPlaylist();

                  if (playlist.matches(p)
                     && playlist.isCurrentIndex(index))
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);

                     Intent svcIntent = new Intent(audioService.getPauseAction(),
                        null,
                        Radio116813.this,
                        audioService.getClass());

                     startService(svcIntent);
                  }
               }

               break;
            case 17:    // Stop this podcast
               if (audioService != null && playlist != null) {
                  Playlist p = audioService.getPlaylist();
                  if (playlist.matches(p)
                     && playlist.isCurrentIndex(index))
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);

                     Intent svcIntent = new Intent(audioService.getStopAction(),
                        null,
                        Radio116813.this,
                        audioService.getClass());

                     startService(svcIntent);
                  }
               }

               break;
            // Rewinds the service if the item is the current one, and in either case resets the
            // cached position to 0 when the cache service is bound; the list redraws only when one
            // of these happened.
            case 18:    // Return to Beginning
               if (audioService != null && playlist != null) {
                  boolean refresh = false;
                  Playlist p = audioService.getPlaylist();
                  if (playlist.matches(p)
                     && playlist.isCurrentIndex(index))
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     audioService.rewind();

                     if (audioCacheService != null) {
                        audioCacheService.setItemPosition(
                           playlist.getItemUri(index), 0);
                     }

                     refresh = true;
                  } else if (audioCacheService != null) {
                     audioCacheService.setItemPosition(
                        playlist.getItemUri(index), 0);
                     refresh = true;
                  }

                  if (refresh) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }

               break;
            // Deletes through the bound cache service, or through a DELETE intent when it is not
            // bound.
            case 19:    // Delete downloaded item
               if (playlist != null) {
                  AudioItem ai = playlist.getItem(index);

                  if (ai != null) {
                     if (audioCacheService != null) {
                        audioCacheService.deleteItem(ai.getUri());
                     } else {
                        Intent intent = new Intent(
                           "com.brivitro.classic.AudioCache.action.DELETE", null,
                           getApplicationContext(),
                           AudioCacheService.class);

                        intent.putExtra("com.brivitro.classic.extra.FROM_URI", ai.getUri());
                        startService(intent);
                     }
                  }
               }

               break;

            default:
               result = super.onContextItemSelected(item);
               break;
         }
      } else {
         result = super.onContextItemSelected(item);
      }

      return result;
   }

   /**
    * Builds the screen, restores saved state and starts getting the playlist. The controls are
    * inflated into the music_controls stub, the buttons get this as click listener, and theme and
    * action bar are applied. With saved state, track info, status and refresh flags come back from
    * the bundle. If the playlist manager is idle, an expandable playlist is loaded through it and
    * a plain one is built from resources and shown at once; if busy, only the flags are set, and
    * progress is shown while it expands.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      boolean loadTrackInfo = false;

      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         // With NO_ID the inflated controls keep the id from their own layout and are
         // not renamed to the stub's id.
         stub.setInflatedId(View.NO_ID);
         View inflated = stub.inflate();

         if (inflated != null) {
            TextView textView = (TextView)inflated.findViewById(R.id.track_title);

            if (textView != null) {
               // An unparsable colour leaves the default text colour in place.
               try {
                  textView.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException e) {
               }
            }
         } else {
            stub.setVisibility(View.GONE);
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

      // Resolved only once per instance.
      if (themeStyle == -1) {
         themeStyle = ShareHelper.getThemeId(this);
      }

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ShareHelper.setupActionBar(
            actionBar, false, actionBarHelper.getStyle(this, "list"));
         ShareHelper.applyTheme(this, actionBar, themeStyle);
      }

      ListView lv = getListView();
      // Long presses on list rows open the menu built by onCreateContextMenu.
      registerForContextMenu(lv);

      View v = findViewById(R.id.background_frosting);
      if (v != null) {
         v.setBackgroundColor(0x7F333333);
      }

      
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         // The key LastBad7Html has to match the one onSaveInstanceState writes.
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // A fetch in progress at save time makes onCreate reload the playlist with max age 0.
         loadTrackInfo = (pendingItem != null);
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

         refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      firstStart = (savedInstanceState == null);

      // Only an idle manager gets a new request; an ongoing load or expansion is left to finish
      // and its broadcast reaches PlaylistManagerReceiver.
      if (!Radio116813_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio116813_track_types,
                                                         R.array.Radio116813_track_files);

         if (playlistExpandable) {
            needsRefreshAction = true;
            // Reload with max age 0 when track info is shown or was being fetched; otherwise a
            // saved file up to 24 hours old is accepted.
            long maxAge = (showingTrackInfo || loadTrackInfo)
                  ? 0
                  : 86400000L;
            loadPlaylist(maxAge);
         } else {
            // A non-expandable playlist is built straight from the four resource arrays and shown
            // without the manager.
            playlist = new PlaylistBuilder(this)
                  .setName("Radio116813/radio_playlist_495705_504518_116813")
                  .setResources(this,
                                R.array.Radio116813_track_files,
                                R.array.Radio116813_track_titles,
                                R.array.Radio116813_track_descriptions,
                                R.array.Radio116813_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwner(getClass().getName())
                  .build();

            updateListView(lv);
         }
      } else {
         // After recreation the saved flags already hold these values, so they are recomputed only
         // on a fresh start.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116813_track_types,
                                                             R.array.Radio116813_track_files);

            needsRefreshAction = playlistExpandable;
         }

         if (Radio116813_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // when this activity is visible, user input should change the music volume
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
      ScreenHelper.init(this);

      Display dpy = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (dpy != null) {
         lastRotation = dpy.getRotation();
      }
   }

   /**
    * Builds the row menu. Item ids are the raw list position, and onContextItemSelected adds
    * listOffset back. Nothing is added for an index outside the playlist; the track info entry
    * needs a non-null item, each sound or share entry needs its flag, and the ringtone entry also
    * needs isTelephonyAbsent to return true.
    */
   public void onCreateContextMenu(ContextMenu contextMenu, View view,
      ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(contextMenu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info =
         (AdapterView.AdapterContextMenuInfo)menuInfo;

      int index = info.position + listOffset;

      if (playlist != null && playlist.isValidIndex(index)) {
         AudioItem item = playlist.getItem(index);

         if (item != null) {
            contextMenu.setHeaderTitle(item.getTitle());
            contextMenu.add(6,
               info.position,
               0,
               R.string.audio_context_menu_track_info);
         } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneMenuEnabled && isTelephonyAbsent()) {
            contextMenu.add(1,
               info.position,
               0,
               R.string.audio_context_menu_ringtone);
         }

         if (notificationMenuEnabled) {
            contextMenu.add(2,
               info.position,
               0,
               R.string.audio_context_menu_notification_sound);
         }

         if (alarmMenuEnabled) {
            contextMenu.add(3,
               info.position,
               0,
               R.string.audio_context_menu_alarm_sound);
         }

         if (shareMenuEnabled) {
            contextMenu.add(4,
               info.position,
               0,
               R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Dialog 0 comes from DialogFactory, 2 is the track info dialog whose view is kept in
    * trackInfoView, and 3 is the indeterminate progress shown while track info loads, with a
    * cancel listener. Other ids go to the superclass.
    */
   protected Dialog onCreateDialog(int id) {
      Dialog result = null;

      switch (id) {
         case 0:     // Select theme
            result = DialogFactory.create(this);
            break;
         case 2:     // Track info
            trackInfoView = LayoutInflater.from(this).inflate(
                  R.layout.audio_track_info, null);

            result = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok,
                  new Radio116813ClickDismissListener(this))
               .setOnCancelListener(
                  new Radio116813CancelDismissListener(this))
               .create();

            break;
         case 3:     // Getting track info
            ProgressDialog dialog = new ProgressDialog(this);
            result = dialog;

            dialog.setMessage(
               getString(R.string.getting_track_info));

            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(
               new Radio116813CancelTaskListener(this));

            break;
         default:
            result = super.onCreateDialog(id);
            break;
      }

      return result;
   }

   /**
    * Inflates the radio menu and then the default menu. The share item is wired to a
    * ShareActionProvider with the current share text, or removed; the refresh item is kept and
    * captured in refreshMenuItem only when needsRefreshAction holds, and any pending progress is
    * then applied.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      if (showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);

         if (shareItem != null) {
            ShareActionProvider shareProvider =
               (ShareActionProvider)shareItem.getActionProvider();

            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               shareProvider.setShareIntent(buildShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);

      if (needsRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);

         if (refreshPending) {
            showRefreshProgress();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels a running fetch with interruption and drops the item and service references; the
    * background image has both drawables set to null before its reference is dropped.
    */
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();

      if (pendingTask != null) {
         pendingTask.cancel(true);
         pendingTask = null;
      }

      pendingItem = null;

      audioService = null;

      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   /**
    * Negative playlist indexes are ignored; others start playback at that track.
    */
   protected void onListItemClick(ListView lv, View v, int position, long id) {
      int index = position + listOffset;

      if (index >= 0) {
         playTrackAt(index);
      }

      super.onListItemClick(lv, v, position, id);
   }

   /**
    * Refresh first saves the list position, then asks for a new expansion. Shuffle and repeat
    * items report handled false even after applying the mode, so ShareHelper and then the
    * superclass also see them; repeat items without a playlist are passed on unchanged.
    */
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      boolean handled = true;

      switch (menuItem.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(),
                  null,
                  Radio116813.this,
                  audioService.getClass()));
            }

            break;
         case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            break;
         case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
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
            Toast.makeText(this,
               R.string.no_current_track,
               Toast.LENGTH_LONG).show();

            break;
         default:
            handled = false;
            break;
      }

      if (!handled) {
         handled = ShareHelper.handleOptionsItem(this, menuItem);

         if (!handled) {
            handled = super.onOptionsItemSelected(menuItem);
         }
      }

      return handled;
   }

   /**
    * Saves the list position on every pause so updateListView can restore it.
    */
   protected void onPause() {
      LifecycleHelper.onPause(this);

      super.onPause();

      savePlaybackState();
      retainingInstance = false;
   }

   /**
    * Fills dialogs before they show. For 2, while showingTrackInfo holds, each of the artist,
    * album, year, Shoutcast and description sections shows heading, line and text only when its
    * string is non-empty, and the title falls back to track_has_no_title. For 3 it starts the
    * fetch for pendingItem.
    */
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);

      switch (id) {
         case 2:     // Track info
            if (showingTrackInfo && trackInfoView != null) {
               TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);

               if (text != null) {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                     text.setText(trackInfoTitle);
                  } else {
                     text.setText(getString(R.string.track_has_no_title));
                  }
               }

               View heading = trackInfoView.findViewById(R.id.artist_heading);
               View line = trackInfoView.findViewById(R.id.artist_line);
               text = (TextView)trackInfoView.findViewById(R.id.artist_text);

               if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
               text = (TextView)trackInfoView.findViewById(R.id.album_text);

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
               text = (TextView)trackInfoView.findViewById(R.id.year_text);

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
               text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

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

               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);
               text = (TextView)trackInfoView.findViewById(R.id.description_text);

               if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                  if (heading != null) {
                     heading.setVisibility(View.VISIBLE);
                  }

                  if (line != null) {
                     line.setVisibility(View.VISIBLE);
                  }

                  if (text != null) {
                     text.setText(trackInfoDescription);
                     text.setVisibility(View.VISIBLE);

                     ScrollView scrollView =
                        (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView != null) {
                        // The scroll runnable is posted, so it runs after this method has
                        // returned.
                        scrollView.post(new Radio116813ScrollRunnable(this, scrollView));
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
         // Live streams fetch the stream's HTML unless their URI equals lastBadHtml, in which case
         // empty info is posted at once. Assets read metadata from the asset file, prefixed with
         // the playlist folder; other items load from their URI. A null pendingItem posts an error
         // runnable.
         case 3:     // Getting track info
            AudioItem item = pendingItem;

            if (item != null) {
               if (item.getType().isLiveStream()) {
                  if (isDifferentFromLastHtml(item.getUri())) {
                     pendingItem = item;
                     Radio116813ItemListener listener = new Radio116813ItemListener(this, item);
                     HtmlFetchTask htmlTask = new HtmlFetchTask(listener);
                     pendingTask = htmlTask;
                     htmlTask.execute(item.getUri());
                  } else {
                     postTrackMetadata(item, StreamInfo.empty());
                  }
               } else {
                  pendingItem = item;
                  Radio116813InfoCallback callback = new Radio116813InfoCallback(this, item);

                  if (item.isAsset()) {
                     MetadataTask mdTask = new MetadataTask(callback);
                     pendingTask = mdTask;

                     try {
                        String filename = item.getUri();
                        String folder = (playlist != null ? playlist.getFolder() : null);
                        if (folder != null && !"".equals(folder)) {
                           // For folder radio and URI track.mp3 the asset opened is
                           // radio/track.mp3; an empty or null folder leaves the URI alone.
                           filename = folder +"/" +filename;
                        }

                        mdTask.execute(getAssets().openFd(filename));
                     } catch (IOException e) {
                        // If the asset cannot be opened, the fetch is abandoned and the play
                        // runnable is posted for the item instead.
                        e.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;

                        if (uiHandler != null) {
                           uiHandler.post(new Radio116813PlayRunnable(this, item));
                        }
                     }
                  } else {
                     StreamLoadTask mp3Task = new StreamLoadTask(callback);
                     pendingTask = mp3Task;
                     mp3Task.execute(item.getUri());
                  }
               }
            } else {
               if (uiHandler != null) {
                  uiHandler.post(new Radio116813InfoErrorRunnable(this));
               }
            }

            break;
      }
   }

   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Coming back from stopped, an expandable playlist follows the manager status: EXPANDED expands
    * again, SAVED loads the file with a 24-hour max age, and other statuses do nothing.
    */
   protected void onRestart() {
      super.onRestart();

      if (playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Radio116813_PlaylistManager.getStatus(this);

         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }

   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      listState = state.getParcelable("listState");
   }

   protected void onResume() {
      super.onResume();

      // Restores the list scroll state once and drops it, so a later resume does not apply it
      // again.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      LifecycleHelper.onResume(this);
   }

   public Object onRetainNonConfigurationInstance() {
      // Marks that the instance is being retained; onPause resets the flag.
      retainingInstance = true;
      Object obj = super.onRetainNonConfigurationInstance();
      return obj;
   }

   /**
    * Writes everything onCreate reads back, under the same keys. The pending item is saved only
    * when set, and the dialog scroll offset only while track info shows, so a missing key reads
    * back as null or 0.
    */
   public void onSaveInstanceState(Bundle state) {
      super.onSaveInstanceState(state);

      listState = getListView().onSaveInstanceState();
      state.putParcelable("listState", listState);

      if (pendingItem != null) {
         state.putParcelable("GettingTrackInfo", pendingItem);
      }

      state.putString("LastBad7Html", lastBadHtml);
      state.putBoolean("ShowingTrackInfo", showingTrackInfo);

      if (showingTrackInfo && trackInfoView != null) {
         View sc = trackInfoView.findViewById(R.id.scrollview);

         if (sc != null){
            trackInfoScrollY = sc.getScrollY();
            state.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      state.putString("TrackInfoTitle", trackInfoTitle);
      state.putString("TrackInfoAlbum", trackInfoAlbum);
      state.putString("TrackInfoArtist", trackInfoArtist);
      state.putString("TrackInfoYear", trackInfoYear);
      state.putString("TrackInfoShoutcast", trackInfoShoutcast);
      state.putString("TrackInfoDescription", trackInfoDescription);

      state.putBoolean("StartProgressWhenActionReady", refreshPending);
      state.putBoolean("NeedRefreshAction", needsRefreshAction);
      state.putBoolean("PlaylistIsExpandable", playlistExpandable);
      state.putString("StatusText", statusText);
   }

   /**
    * Binds the audio service with a START intent unless a bind is done or pending, binds the cache
    * service, and registers the three receivers, each only if not already registered, before
    * redrawing playback state. onStop undoes each of these.
    */
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);

      ShareHelper.updateActionBar(getSupportActionBar(), themeStyle);
      streamMode = PodcastPreferences.getDefaultPlayMode(this);

      if (!serviceBound && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent(
            "com.brivitro.classic.audio.action.START",
            null,
            Radio116813.this,
            AudioService.class);

         intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);

         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      if (!cacheServiceBound) {
         cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }

      if (audioServiceReceiver == null) {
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

      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter(
            "com.brivitro.classic.SetRingtoneService.RINGTONE_SET");

         filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver(this);

         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new PlaylistManagerReceiver(this);

         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }

      refreshPlaybackUi();
   }

   protected void onStop() {
      super.onStop();

      // An expandable playlist is saved on each stop unless the manager is already saving or
      // expanding.
      if (playlistExpandable && !Radio116813_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      if (infoTask != null) {
         infoTask.cancel(true);
         infoTask = null;
      }

      // The unbind happens if the bind completed or is still pending. Both flags are reset so the
      // next onStart binds again.
      if (serviceBound || bindRequested) {
         unbindService(audioConnection);
         serviceBound = false;
         bindRequested = false;
      }

      // The cache reference is dropped with the binding, so cache actions fall back to intents
      // until it is bound again.
      if (cacheServiceBound) {
         unbindService(cacheConnection);
         cacheServiceBound = false;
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

      if (playlistReceiver != null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Dropping cached views makes them be looked up again after the restart.
      trackTitleView = null;
      seekBar = null;

      // Progress is hidden, the blink timer stopped and the time view made visible, so the screen
      // starts from its idle look when shown again.
      hideRefreshProgress();

      progressUpdater.stop();
      if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
      LifecycleHelper.onStop(this);
   }

   protected void onUserLeaveHint() {
   }

   public static class AudioCacheServiceReceiver
      extends BroadcastReceiver 
   {
      Radio116813 activity;

      @Override
      public void onReceive(Context context, Intent intent) {
      }
   }

   /**
    * Turns playback broadcasts into UI updates, ignoring every broadcast while the service is not
    * playing this activity's playlist.
    */
   public static class AudioServiceReceiver
      extends BroadcastReceiver 
   {
      final Radio116813 activity;

      public AudioServiceReceiver(Radio116813 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if (activity.isPlayingPlaylist()) {
            if ("com.brivitro.classic.broadcast.STATE_CHANGED".equals(action)) {
               String stateName = intent.getStringExtra("com.brivitro.classic.extra.STATE");
               intent.getIntExtra("com.brivitro.classic.extra.PLAYER_TYPE", 0);

               // The state extra must name a PlaybackState constant; valueOf throws otherwise.
               switch (PlaybackState.valueOf(stateName)) {

                  // Preparing shows the new title and the pause button, stops the timer and resets
                  // seek bar and time to zero.
                  case Preparing:

                     if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getTrackTitle());
                     }

                     activity.updatePlayPauseButtons(true);

                     if (activity.progressUpdater != null && activity.currentTimeView != null) {
                        activity.progressUpdater.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                     }

                     if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                     }

                     activity.setTimeText("0:00");

                     break;

                  case Playing:

                     activity.refreshPlaybackUi();
                     activity.updatePlayPauseButtons(true);

                     if (activity.progressUpdater != null && activity.currentTimeView != null) {
                        activity.progressUpdater.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                     }

                     break;

                  // Paused starts the blink timer, which runs until another state stops it.
                  case Paused:

                     activity.updatePlayPauseButtons(false);

                     if (activity.progressUpdater != null) {
                        activity.progressUpdater.start();
                     }

                     break;

                  // Stopped resets progress, shows play and clears the title unless it already
                  // reads no_track; a null statusText is left alone.
                  case Stopped:

                     if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                     }

                     if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                     }

                     activity.setTimeText("0:00");

                     activity.updatePlayPauseButtons(false);

                     if (activity.progressUpdater != null && activity.currentTimeView != null) {
                        activity.progressUpdater.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                     }

                     if (activity.statusText != null 
                           && !activity.statusText.equals(activity.getString(R.string.no_track)))
                     {
                        activity.setTrackTitle("");
                     }

                     break;

               }

               // Every state change redraws the list rows.
               BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else if ("com.brivitro.classic.broadcast.POSITION_CHANGED".equals(action)) {
               // The position extra defaults to 0; the seek bar moves only if it was looked up
               // already.
               if (activity.seekBar != null) {
                  int pos = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);

                  activity.seekBar.setProgress(pos);
                  activity.setTimeText(TimeFormatter.format(pos));
               } else {
                  int pos = intent.getIntExtra("com.brivitro.classic.extra.SEEK_POSITION", 0);
                  activity.setTimeText(TimeFormatter.format(pos));
               }
            } else if ("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               // An empty text becomes no_track; while the service is stopped and a real title is
               // showing, the title is cleared instead.
               String text = intent.getStringExtra("com.brivitro.classic.extra.NOW_PLAYING_TEXT");

               if (text == null || text.length() == 0) {
                  text = activity.getString(R.string.no_track);
               } else if (activity.audioService != null
                  && activity.audioService.getState() == PlaybackState.Stopped
                  && activity.statusText != null 
                  && !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  text = "";
               }

               activity.setTrackTitle(text);
            } else if ("com.brivitro.classic.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.brivitro.classic.broadcast.ERROR".equals(action)) {
               // Errors replace the title text when a message is present.
               String errorMsg = intent.getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE");

               if (errorMsg != null) {
                  activity.setTrackTitle(errorMsg);
               }
            }
         }
      }
   }

   /**
    * Applies playlist manager results. LOADED and EXPANDED both adopt the manager's current
    * playlist with repeat OFF and the prior playlist mode, sync it to the service and redraw;
    * LOADED also saves and refreshes the playback UI, while EXPANDED hides the refresh progress.
    * NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING hides the progress.
    */
   public static class PlaylistManagerReceiver
      extends BroadcastReceiver 
   {
      final Radio116813 activity;

      public PlaylistManagerReceiver(Radio116813 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if ("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Measured against the old playlist before it is replaced; a service without a
            // playlist also counts as playing it.
            boolean playingCurrentPlaylist = false;

            if (activity.audioService != null) {
               Playlist p = activity.audioService.getPlaylist();

               if (p == null || p.matches(activity.playlist)) {
                  playingCurrentPlaylist = true;
               }
            }

            RepeatMode mode = RepeatMode.OFF;
            // Read before the field changes, so the old playlist's mode carries over to the new
            // one.
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist p = Radio116813_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
               activity.playlist = p;
               activity.playlist.setRepeatMode(mode);
               activity.playlist.setPlaylistMode(playlistMode);
               activity.syncServicePlaylist(activity.playlist);
               activity.updateListView(activity.getListView());
               activity.savePlaylist();

               if (playingCurrentPlaylist) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }

               activity.refreshPlaybackUi();

               // A paused service blinks the time again after the reload.
               if (activity.audioService != null && activity.isPlayingPlaylist()) {
                  if (activity.audioService.getState() == PlaybackState.Paused) {
                     if (activity.progressUpdater != null) {
                        activity.progressUpdater.start();
                     }
                  }
               }

            }
         } else if ("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action))
         {
            activity.expandPlaylist();
         } else if ("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action))
         {
            boolean playingCurrentPlaylist = false;

            if (activity.audioService != null) {
               Playlist p = activity.audioService.getPlaylist();

               if (p == null || p.matches(activity.playlist)) {
                  playingCurrentPlaylist = true;
               }
            }

            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist p = Radio116813_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
               activity.playlist = p;
               activity.playlist.setRepeatMode(mode);
               activity.playlist.setPlaylistMode(playlistMode);
               activity.syncServicePlaylist(activity.playlist);
               activity.updateListView(activity.getListView());

               if (playingCurrentPlaylist) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
            }

            // Progress is hidden even when the manager had no playlist.
            activity.hideRefreshProgress();
         } else if ("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action))
         {
         } else if ("com.brivitro.classic.Radio116813.PlaylistManager.broadcast.ERROR".equals(action)) {
            String name = intent.getStringExtra(
               "com.brivitro.classic.PlaylistManager.extra.STATUS");

            if (name != null) {
               // valueOf throws for a status name that matches no constant; only ERROR_EXPANDING
               // has an effect.
               PlaylistStatus status = PlaylistStatus.valueOf(name);

               switch (status) {
                  case ERROR_EXPANDING:
                     activity.hideRefreshProgress();
                     break;
               }
            }
         }
      }
   }

   public static class SetRingtoneReceiver
      extends BroadcastReceiver 
   {
      final Radio116813 activity;

      public SetRingtoneReceiver(Radio116813 activity) {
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
}
