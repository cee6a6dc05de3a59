/*
 * Runs a radio station's playlist screen: it builds or loads the station playlist, shows it in a
 * list, and controls a bound AudioService by starting it with play, pause, stop, next and previous
 * intents. The playlist is either built straight from resource arrays or, when expandable,
 * obtained through Radio116827_PlaylistManager, whose broadcasts reach the playlist receiver and
 * then syncServicePlaylist and refreshList. Playback broadcasts reach the audio receiver, which
 * calls the package-visible setters here to update buttons, title, time and seek bar. Services are
 * bound and receivers registered in onStart and released in onStop; cacheService is cleared there,
 * while audioService is cleared only in onDestroy.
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

public class Radio116827 extends SherlockListActivity implements View.OnClickListener {
   private static boolean defaultEnabled = true;
   /**
    * Shared across instances; onCreate asks it for the "list" style for the action bar.
    */
   private static ThemeHelper themeHelper = new ThemeHelper();
   private Radio116827$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Cancelled and cleared in onStop if set.
    */
   private CacheStateSyncTask metadataTask;
   private View trackInfoView;
   /**
    * Vertical scroll of the track info dialog, saved in onSaveInstanceState and read back in
    * onCreate.
    */
   int trackInfoScrollY;
   /**
    * The track info dialog texts: onPrepareDialog hides the heading, divider and text of each one
    * that is null or empty, and all of them survive recreation through the saved instance state.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched; non-null while a fetch is pending, saved as
    * GettingTrackInfo so onCreate can tell a fetch was in progress.
    */
   AudioItem trackInfoItem;
   TrackInfoTask trackInfoTask;
   /**
    * URI remembered as giving bad HTML; hasNewHtml refuses a refetch for exactly this string.
    * Declared volatile, so a write from any thread is seen by the UI thread.
    */
   volatile String lastBadHtml;
   /**
    * True when the playlist must come through the playlist manager; it picks between manager
    * loading and building inline in onCreate, and gates the save in onStop and the reload in
    * onRestart.
    */
   private boolean playlistExpandable;
   /**
    * True only for a fresh creation; refreshList uses it once to auto-play track 0 and then clears
    * it.
    */
   boolean firstLoad;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean retainingInstance;
   /**
    * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
    */
   private Parcelable listState;
   private MenuItem refreshMenuItem;
   /**
    * Records a showProgress call made before the refresh item existed, so onCreateOptionsMenu can
    * apply it later.
    */
   private boolean progressPending;
   /**
    * Whether the options menu keeps the refresh item; it is set only when the playlist is
    * expandable.
    */
   private boolean needRefreshAction;
   /**
    * True while the track info dialog is meant to be on screen; onPrepareDialog fills dialog 2
    * only when it is set.
    */
   boolean showingTrackInfo;
   /**
    * Added to list positions to form playlist indexes; no code in this class changes it from 0.
    */
   private int listOffset;
   /**
    * The playlist shown here, which may be a different object from the service's;
    * isCurrentPlaylist compares the two.
    */
   Playlist playlist;
   TrackInfoLoader trackInfoLoader;
   /**
    * Looked up lazily by resetProgress and cleared in onStop, so every user null-checks it.
    */
   SeekBar seekBar;
   TextView timeCurrentView;
   private TextView trackTitleView;
   private ImageView backgroundView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   /**
    * Last title passed to setTrackTitle, even if no view was found; it is saved as StatusText and
    * compared with the no-track string.
    */
   String statusText;
   AudioService audioService;
   private Radio116827$AudioServiceReceiver audioServiceReceiver;
   boolean cacheServiceBound;
   AudioCacheService cacheService;
   private Radio116827$SetRingtoneReceiver ringtoneReceiver;
   /**
    * Stays -1 until onCreate reads it from ShareHelper; sharing uses it for the station name.
    */
   int themeId = -1;
   private PlayerType sourceType = PlayerType.STREAM;
   /**
    * A single Toast reused by showToast, so each new message replaces the text of the previous
    * one.
    */
   private Toast toast = null;
   /**
    * serviceBound and bindPending together stop onStart and playTrack from binding twice, and
    * either one makes onStop unbind.
    */
   boolean serviceBound = false;
   private boolean bindPending = false;
   /**
    * Feature switches for the menus; nothing in this class changes them, so only the context-menu
    * share entry is enabled.
    */
   private boolean ringtoneMenuEnabled = false;
   private boolean notificationMenuEnabled = false;
   private boolean alarmMenuEnabled = false;
   private boolean shareMenuEnabled = true;
   private boolean shareActionEnabled = false;
   boolean blinkVisible = false;
   /**
    * Bound to the looper of the thread that constructs the activity; track info results are posted
    * through it.
    */
   private final Handler handler = new Handler();
   /**
    * Display rotation read at the end of onCreate; stays -1 when no display is returned.
    */
   private int rotation = -1;
   private ServiceConnection serviceConnection = new AudioServiceConnection6(this);
   private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);
   /**
    * Drives the blinking time while paused; startBlinking and stopBlinking start and stop it.
    */
   ProgressTimer playbackTimer = new ProgressTimer(new BlinkRunnable5(this));
   Runnable progressUpdater = new ProgressUpdateRunnable2(this);

   /**
    * Builds the "listening to" text for one item. For example, title "Song", artist "A", year
    * "1999" gives "Song (A, 1999)". A remote item also gets " " plus its URI. With no title the
    * URI alone is used, and the remote suffix is not added. A null item, or one with neither title
    * nor URI, gives an empty string.
    */
   private String describeItem(AudioItem item) {
      String text;
      StringBuilder builder;
      if(item != null) {
         String title = item.getTitle();
         if(title != null && title.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist;
            if(artist != null && artist.length() > 0) {
               hasArtist = true;
            } else {
               hasArtist = false;
            }

            boolean hasAlbum;
            if(album != null && album.length() > 0) {
               hasAlbum = true;
            } else {
               hasAlbum = false;
            }

            boolean hasYear;
            if(year != null && year.length() > 0) {
               hasYear = true;
            } else {
               hasYear = false;
            }

            // With only a year the result is "Song (1999)"; with none of artist, album or year
            // there are no brackets at all.
            if(hasArtist || hasAlbum || hasYear) {
               text = title + " (";
               if(hasArtist) {
                  builder = (new StringBuilder()).append(text).append(artist);
                  if(hasAlbum) {
                     builder = builder.append(", ").append(album);
                  }

                  if(hasYear) {
                     builder = builder.append(", ").append(year);
                  }

                  text = builder.toString();
               } else if(hasAlbum) {
                  builder = (new StringBuilder()).append(text).append(album);
                  if(hasYear) {
                     builder = builder.append(", ").append(year);
                  }

                  text = builder.toString();
               } else if(hasYear) {
                  text = text + year;
               }

               text = text + ")";
            } else {
               text = title;
            }

            if(item.isRemote()) {
               if(text.length() > 0) {
                  text = text + " ";
               }

               text = text + item.getUri();
            }
         } else {
            String uri = item.getUri();
            if(uri != null && uri.length() > 0) {
               text = item.getUri();
            } else {
               text = "";
            }
         }
      } else {
         text = "";
      }

      // Empty text stays empty instead of becoming a bare "listening to" line, so callers can fall
      // back to the station name.
      return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
   }

   /**
    * Runs these checks in order: external storage is mounted, a playlist exists, the index is
    * valid, the item is not a live stream, and a ringtone (type 1) only where isGsmPhone accepts
    * the device. Only when all pass is SetRingtoneService started with the item, the playlist
    * folder and the type. Each failing check shows its own long toast, and getSoundTypeName throws
    * for a type other than 1, 2 or 4.
    */
   private void setAsSound(int index, int soundType) {
      if("mounted".equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item;
            if(this.playlist.isValidIndex(index)) {
               item = this.playlist.getItem(index);
            } else {
               item = null;
            }

            if(item != null) {
               if(item.getType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
               } else if(!this.isGsmPhone() && soundType == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", soundType);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the
    * max-age extra: onCreate passes 0 when track info is being shown or restored, and otherwise it
    * and onRestart pass 86400000 ms, which is 24 hours.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.brivitro.classic.Radio116827.PlaylistManager.action.LOAD", null, this, Radio116827_PlaylistManager.class);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116827_playlist.json");
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   /**
    * Creates the adapter on first use and afterwards swaps the current playlist into it, then
    * restores the scroll from listIndex and listTop written by savePosition. Nothing happens when
    * listView is null.
    */
   void refreshList(ListView listView) {
      if(listView != null) {
         if(this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio116827));
         } else {
            PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
            if(listAdapter != null) {
               listAdapter.setPlaylist(this.playlist);
            }
         }

         SharedPreferences preferences = this.getPreferences(0);
         if(preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(index, top);
         }

         // On the first load, start playing the first track when the service is idle
         if(this.firstLoad && this.playlist != null && this.audioService != null) {
            boolean isCurrent = this.playlist.matches(this.audioService.getPlaylist());
            // Starts track 0 when the service is stopped, or paused on a different playlist; a
            // pause on this same playlist is left alone. firstLoad is cleared only once a playlist
            // and service both exist, so a call made before binding leaves the auto-play pending.
            if(this.audioService.isStopped() || this.audioService.isPaused() && !isCurrent) {
               this.playTrack(0);
            }

            this.firstLoad = false;
         }
      }

   }

   /**
    * Clears the pending-fetch state before posting, so onSaveInstanceState no longer records
    * GettingTrackInfo; the dialog update itself runs later on the handler's thread.
    */
   void applyTrackInfo(AudioItem item, StreamInfo info) {
      this.trackInfoTask = null;
      this.trackInfoItem = null;
      if(this.handler != null) {
         this.handler.post(new ShowTrackRunnable2(this, item, info));
      }

   }

   /**
    * Builds the dialog texts from stream status. With real info, a non-empty song title is added
    * after two line separators, giving "Station", a blank line, then "Song". The Shoutcast block
    * shows online when status is non-zero, otherwise offline, then current and unique listeners,
    * peak, maximum and bitrate, one per line. StreamInfo.empty() is compared by reference, and a
    * null info is treated the same way. Artist, album and year are always blanked, and item must
    * not be null.
    */
   void fillTrackInfo(AudioItem item, StreamInfo info) {
      if(info != null && info != StreamInfo.empty()) {
         String separator = System.getProperty("line.separator");
         if(info.getSongTitle().length() > 0) {
            this.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
         } else {
            this.trackInfoTitle = item.getTitle();
         }

         this.trackInfoShoutcast = new StringBuilder()
               .append(info.getStatus() != 0
                     ? this.getString(R.string.metadata_status_online)
                     : this.getString(R.string.metadata_status_offline)).append(separator)
               .append(this.getString(R.string.metadata_current_listeners,
                     Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(separator)
               .append(this.getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(info.getPeakListeners()))).append(separator)
               .append(this.getString(R.string.metadata_max_listeners,
                     Integer.valueOf(info.getMaxListeners()))).append(separator)
               .append(this.getString(R.string.metadata_bitrate,
                     Integer.valueOf(info.getBitrate()))).toString();
      } else {
         this.trackInfoTitle = item.getTitle();
         this.trackInfoShoutcast = "";
      }

      this.trackInfoArtist = "";
      this.trackInfoAlbum = "";
      this.trackInfoYear = "";
      this.trackInfoDescription = item.getDescription();
   }

   /**
    * Applies the mode to both this screen's playlist and the service's, which may be different
    * objects, then stores it under PLAYLIST_MODE in the shared AudioActivity preferences with a
    * synchronous commit. No toast is shown for the null message that the options menu passes.
    */
   private void setPlaylistMode(PlaylistMode mode, String message) {
      if(this.playlist != null) {
         this.playlist.setPlaylistMode(mode);
      }

      Playlist servicePlaylist;
      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      } else {
         servicePlaylist = null;
      }

      if(servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
      }

      SharedPreferences preferences = this.getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * The service gets the mode directly rather than through its playlist. REPEAT_MODE is stored so
    * that the repeat indicator in onClick can pick the next mode from it.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }

      SharedPreferences preferences = this.getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Exactly one of play or pause is shown: pause only when playing is true and this playlist is
    * the one in the service, so playback of another playlist still shows play. Buttons are looked
    * up lazily, and missing ones are skipped.
    */
   void updatePlayPause(boolean playing) {
      boolean showPause;
      if(playing && this.isCurrentPlaylist()) {
         showPause = true;
      } else {
         showPause = false;
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   /**
    * Always OFF, whatever REPEAT_MODE holds; loaded, expanded and inline-built playlists all start
    * with this value.
    */
   static RepeatMode getRepeatMode() {
      return RepeatMode.OFF;
   }

   /**
    * True only with a bound cache service, a non-empty uri and an existing file at the cache path
    * the service gives for it.
    */
   boolean isCached(String uri) {
      return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getPath(uri)).exists();
   }

   /**
    * False for null or for the same string as lastBadHtml, which makes onPrepareDialog skip the
    * fetch and apply empty info.
    */
   boolean hasNewHtml(String html) {
      return html != null && !html.equals(this.lastBadHtml);
   }

   /**
    * Moves this playlist to the index, installs it in the service and starts the play action with
    * TRACK_INDEX. When the service reference exists but is not marked bound, it also binds with
    * the same intent and sets bindPending.
    */
   void playTrack(int index) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }

      // The adapter is consulted before the service check, so an adapter must exist and the index
      // must be valid for it.
      if((AudioItem)this.getListAdapter().getItem(index) != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.refresh();
         this.audioService.setAutoPlay(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
         this.startService(intent);
         // Clearing the cached view makes the next updateNowPlaying push the service's title
         // again, because it sets the title only when this is null.
         this.trackTitleView = null;
         if(!this.serviceBound) {
            this.bindPending = true;
            this.bindService(intent, this.serviceConnection, 1);
         } else {
            this.updateNowPlaying();
         }
      }

   }

   // Hands the loaded playlist to the service, keeping the service's current track selected
   void syncServicePlaylist(Playlist newPlaylist) {
      if(this.audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if(servicePlaylist != null) {
            Playlist.prepare();
            // When the service's playlist is not identical to this screen's, it must at least
            // match the new one, or the method returns without touching the service.
            if(!servicePlaylist.isIdentical(this.playlist)) {
               if(!servicePlaylist.matches(newPlaylist)) {
                  return;
               }

               // Keeps the service's index when its item there is the service's current item.
               // Otherwise the current item is found in the new playlist by item, then by URI; for
               // example, an item at 3 in the service but at 5 in the new list gives 5. A result
               // of -1 leaves the new playlist's index unchanged.
               int index = servicePlaylist.getCurrentIndex();
               if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                  AudioItem item = this.audioService.getCurrentItem();
                  if(item != null) {
                     index = newPlaylist.indexOf(item);
                     if(index == -1) {
                        index = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               if(newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // The service's playback state is copied even when the index was kept, so the rows
            // show the right playback state.
            newPlaylist.setPlaybackState(this.audioService.getState());
         }

         // Also reached when the service had no playlist, which installs the new one as it is.
         this.audioService.setPlaylist(newPlaylist);
         this.audioService.refresh();
      }

   }

   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }

   }

   /**
    * Maps the sound type used by setAsSound and the context menu to its label: 1 ringtone, 2
    * notification, 4 alarm. Any other value throws.
    */
   private String getSoundTypeName(int soundType) {
      String name;
      switch(soundType) {
      case 1:
         name = this.getString(R.string.ringtone);
         break;
      case 2:
         name = this.getString(R.string.notification_sound);
         break;
      case 4:
         name = this.getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + soundType);
      }

      return name;
   }

   void setTime(String time) {
      if(this.timeCurrentView == null) {
         this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.timeCurrentView != null) {
         this.timeCurrentView.setText(time);
      }

   }

   /**
    * statusText is updated even when the view is missing, so the title is still saved and can be
    * reapplied in onCreate.
    */
   final void setTrackTitle(String title) {
      this.statusText = title;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(title);
      }

   }

   /**
    * Builds a playlist with name, source, mode and owner but no resource arrays, publishes it as
    * the manager's current playlist, then asks the manager to fill it from the four arrays and
    * save it afterwards. Progress shows on the refresh item until the playlist receiver hides it.
    * If the build returns null, a toast is shown and the list is refreshed with the current
    * playlist.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.brivitro.classic.Radio116827.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio116827_PlaylistManager.class);
      Playlist newPlaylist = (new PlaylistBuilder(this)).setName("Radio116827/radio_playlist_495705_504518_116827").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
      if(newPlaylist != null) {
         Radio116827_PlaylistManager.setCurrentPlaylist(newPlaylist);
         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116827_track_files);
         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116827_track_titles);
         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116827_track_descriptions);
         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116827_track_types);
         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116827_playlist.json");
         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.refreshList(this.getListView());
      }

   }

   /**
    * mode is always null here, so the result comes from this playlist, then the service, then
    * SEQUENTIAL.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      PlaylistMode result;
      if(mode == null) {
         if(this.playlist != null) {
            result = this.playlist.getPlaylistMode();
         } else if(this.audioService != null) {
            result = this.audioService.getPlaylistMode();
         } else {
            result = PlaylistMode.SEQUENTIAL;
         }
      } else {
         result = mode;
      }

      return result;
   }

   /**
    * Stores the first visible row and its pixel offset for refreshList, plus the playback state
    * name and current index of this playlist. The offset is 0 when no row is laid out.
    */
   private void savePosition() {
      int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
      View firstChild = this.getListView().getChildAt(0);
      int top;
      if(firstChild == null) {
         top = 0;
      } else {
         top = firstChild.getTop();
      }

      SharedPreferences preferences = this.getPreferences(0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putInt("listIndex", firstVisiblePosition);
            editor.putInt("listTop", top);
            if(this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlaybackState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }

   }

   /**
    * True only when both the service and the playlist exist and the playlists match; most
    * broadcast-driven updates depend on it.
    */
   final boolean isCurrentPlaylist() {
      return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
   }

   /**
    * Acts only once the time view has been found; stopping the timer and making the time visible
    * happen together, so the time stays shown after a blink.
    */
   void stopBlinking() {
      if(this.playbackTimer != null && this.timeCurrentView != null) {
         this.playbackTimer.stop();
         this.timeCurrentView.setVisibility(View.VISIBLE);
      }

   }

   /**
    * True when there is no telephony service or its phone type is non-zero; only a device
    * reporting type 0 makes setAsSound refuse a ringtone and drops the ringtone context entry.
    */
   private boolean isGsmPhone() {
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      return telephonyManager == null || telephonyManager.getPhoneType() != 0;
   }

   /**
    * While the service is active, the text uses its now-playing title, unless that is the no-track
    * string, plus the URI of a remote item. Otherwise it describes the current playlist item.
    * Empty text falls back to "listening to" with the station name.
    */
   private Intent createShareIntent() {
      String text = "";
      if(this.audioService != null && this.audioService.isActive()) {
         String nowPlaying = this.audioService.getTrackTitle();
         if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            text = this.getString(R.string.listening_to, nowPlaying);
         }

         AudioItem item = this.audioService.getCurrentItem();
         if(item != null && item.isRemote()) {
            if(text.length() > 0) {
               text = text + " ";
            }

            text = text + item.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         text = this.describeItem(this.playlist.getCurrentItem());
      }

      String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ShareHelper.getStationName(this, this.themeId)) : text;
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);
      return intent;
   }

   /**
    * If the menu is not built yet, the request is only remembered; onCreateOptionsMenu calls back
    * here once the refresh item exists.
    */
   private void showProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.progressPending = false;
      } else {
         this.progressPending = true;
      }

   }

   void resetProgress() {
      if(this.seekBar == null) {
         this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      }

      if(this.seekBar != null) {
         this.seekBar.setProgress(0);
      }

      this.setTime("0:00");
   }

   /**
    * Also clears a remembered request, so a later menu build does not show stale progress.
    */
   final void hideProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      this.progressPending = false;
   }

   /**
    * Acts only for the current playlist. The title is pushed only while trackTitleView is null,
    * which playTrack and onStop arrange, and a position of -1 shows 0:00. While playing it
    * schedules progressUpdater once after one second on the time view's queue.
    */
   final void updateNowPlaying() {
      if(this.audioService != null && this.isCurrentPlaylist()) {
         if(this.audioService.isActive()) {
            if(this.trackTitleView == null) {
               this.setTrackTitle(this.audioService.getTrackTitle());
            }

            int position = this.audioService.getPosition();
            if(position != -1) {
               this.setTime(TimeFormatter.format(position));
            } else {
               this.setTime("0:00");
            }

            if(this.audioService.isPlaying() && this.timeCurrentView != null) {
               this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
            }
         } else {
            this.setTime("0:00");
         }

         this.updatePlayPause(this.audioService.isPlaying());
      }

   }

   /**
    * The intent carries only the file name, so the playlist must be published to the manager's
    * static field before the SAVE request starts.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.brivitro.classic.Radio116827.PlaylistManager.action.SAVE", null, this, Radio116827_PlaylistManager.class);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116827_playlist.json");
      Radio116827_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   void startBlinking() {
      if(this.playbackTimer != null) {
         this.playbackTimer.start();
      }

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

   /**
    * Play always installs this playlist in the service and plays its current index, or 0 when
    * there is no playlist, with PLAYER_TYPE 3.
    */
   @Override
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         if(id == R.id.play) {
            if(this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.refresh();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
               this.startService(intent);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.prev) {
            // Previous and next go through the service only when it plays this playlist; otherwise
            // only the local playlist's index moves and the list is redrawn, and nothing is
            // played.
            if(this.isCurrentPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.previous();
               BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.next) {
            if(this.isCurrentPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.next(AdvanceReason.MANUAL);
               BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
            if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(id == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, starting from the stored
            // preference (OFF when unset) rather than from the playlist. A stored name that is not
            // a RepeatMode makes valueOf throw.
            RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.brivitro.classic.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch(repeatMode) {
            case OFF:
               this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * The group id picks the action and the item id carries the list position; adding listOffset
    * gives the playlist index. An item id of -1 and unknown groups go to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      int itemId = item.getItemId();
      boolean handled;
      if(itemId != -1) {
         int index = this.listOffset + itemId;
         switch(item.getGroupId()) {
         // Groups 1 to 3 set the item as ringtone, notification or alarm sound (types 1, 2 and 4),
         // each only while its menu flag is on.
         case 1:
            if(this.ringtoneMenuEnabled) {
               this.setAsSound(index, 1);
            }
            break;
         case 2:
            if(this.notificationMenuEnabled) {
               this.setAsSound(index, 2);
            }
            break;
         case 3:
            if(this.alarmMenuEnabled) {
               this.setAsSound(index, 4);
            }
            break;
         case 4:
            // Shares the item's description, or the station name when the description is empty.
            if(this.shareMenuEnabled) {
               Intent intent;
               if(this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(index);
                  if(audioItem != null) {
                     String description = this.describeItem(audioItem);
                     String shareText = description.length() == 0
                           ? this.getString(R.string.listening_to, ShareHelper.getStationName(this, this.themeId)) : description;
                     intent = new Intent("android.intent.action.SEND");
                     intent.setType("text/plain");
                     intent.putExtra("android.intent.extra.TEXT", shareText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     intent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  intent = null;
               }

               if(intent != null) {
                  this.startActivity(intent);
               }
            }
            break;
         case 6:
            if(this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if(audioItem != null) {
                  audioItem.getType().isLiveStream();
                  // Remembers the item and opens dialog 3; its onPrepareDialog starts the fetch.
                  this.trackInfoItem = audioItem;
                  this.showDialog(3);
               }
            }
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                  // With a bound cache service the download is requested directly; otherwise a
                  // DOWNLOAD intent with AUTOPLAY true is sent. Group 12 does the same with
                  // autoplay off. Live streams and items that are not downloadable are skipped.
                  if(this.cacheService != null) {
                     this.cacheService.download(audioItem.getUri(), false, true);
                     break;
                  }

                  Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                  intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
                  this.startService(intent);
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                  if(this.cacheService != null) {
                     this.cacheService.download(audioItem.getUri(), false, false);
                     break;
                  }

                  Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                  intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
                  this.startService(intent);
               }
            }
            break;
         case 13:
            if(this.playlist != null && this.cacheService != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if(audioItem != null) {
                  // Cancelling needs a bound cache service; without one nothing happens.
                  this.cacheService.cancelDownload(audioItem.getUri());
               }
            }
            break;
         case 14:
            // Groups 14 and 15 both play the chosen index.
            this.playTrack(index);
            break;
         case 15:
            this.playTrack(index);
            break;
         case 16:
            // Pause and stop (16 and 17) act only when the chosen row is the current item of the
            // playlist the service is playing.
            if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.refresh();
               this.audioService.setAutoPlay(false);
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.refresh();
               this.audioService.setAutoPlay(false);
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 18:
            if(this.audioService != null && this.playlist != null) {
               boolean changed;
               // The playing item is rewound and its cached position set to 0. Any other item only
               // gets its cached position reset, which needs the cache service, and the list is
               // redrawn only when something changed.
               if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                  this.audioService.refresh();
                  this.audioService.setAutoPlay(false);
                  this.audioService.rewind();
                  if(this.cacheService != null) {
                     this.cacheService.setItemPosition(this.playlist.getItemUri(index), 0);
                  }

                  changed = true;
               } else if(this.cacheService != null) {
                  this.cacheService.setItemPosition(this.playlist.getItemUri(index), 0);
                  changed = true;
               } else {
                  changed = false;
               }

               if(changed) {
                  BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                  if(listAdapter != null) {
                     listAdapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if(this.playlist != null) {
               AudioItem audioItem = this.playlist.getItem(index);
               if(audioItem != null) {
                  if(this.cacheService != null) {
                     // Deletion goes straight to a bound cache service, otherwise through a DELETE
                     // intent.
                     this.cacheService.deleteItem(audioItem.getUri());
                     break;
                  }

                  Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                  this.startService(intent);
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
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      if(stub != null) {
         // setInflatedId(-1) leaves the inflated controls with the id from their own layout.
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(-1);
         View controls = stub.inflate();
         if(controls == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if(titleView != null) {
               try {
                  // If the colour fails to parse, the title keeps the theme's text colour.
                  titleView.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // keep the default text color
               }
            }
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      if(this.stopButton == null) {
         this.stopButton = (ImageButton)this.findViewById(R.id.stop);
      }

      if(this.stopButton != null) {
         this.stopButton.setOnClickListener(this);
      }

      if(this.themeId == -1) {
         this.themeId = ShareHelper.getThemeId(this);
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
         ShareHelper.applyTheme(this, actionBar, this.themeId);
      }

      ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      View frosting = this.findViewById(R.id.background_frosting);
      if(frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }

      boolean restoreTrackInfo;
      // Restores dialog and title state on recreation; a pending fetch (GettingTrackInfo) or an
      // open dialog makes restoreTrackInfo true, which asks loadPlaylist for a max age of 0.
      if(savedInstanceState != null) {
         boolean showing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
         String message = "got mLastBad7Html: " + this.lastBadHtml;
         this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         restoreTrackInfo = this.trackInfoItem != null ? true : showing;
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         restoreTrackInfo = false;
      }

      this.firstLoad = savedInstanceState == null;
      // When the manager is idle, an expandable playlist is loaded through it and arrives later by
      // broadcast, while any other playlist is built from the resource arrays and shown at once.
      if(!Radio116827_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio116827_track_types, R.array.Radio116827_track_files);
         if(this.playlistExpandable) {
            this.needRefreshAction = true;
            this.loadPlaylist(!this.showingTrackInfo && !restoreTrackInfo ? 86400000L : 0L);
         } else {
            this.playlist = (new PlaylistBuilder(this)).setName("Radio116827/radio_playlist_495705_504518_116827")
                  .setResources(this, R.array.Radio116827_track_files, R.array.Radio116827_track_titles,
                        R.array.Radio116827_track_descriptions, R.array.Radio116827_track_types)
                  .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                  .setOwner(this.getClass().getName()).build();
            this.refreshList(listView);
         }
      } else {
         // The manager is busy: on a fresh start the expandable flags are computed again, and
         // progress is shown while it expands; the playlist itself arrives through the playlist
         // receiver.
         if(savedInstanceState == null) {
            this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio116827_track_types, R.array.Radio116827_track_files);
         }

         if(Radio116827_PlaylistManager.isExpanding(this)) {
            this.showProgress();
         }
      }

      this.setVolumeControlStream(3);
      LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
      ScreenHelper.init(this);
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(display != null) {
         this.rotation = display.getRotation();
      }

   }

   /**
    * Menu item ids are list positions, not playlist indexes; onContextItemSelected adds listOffset
    * back. An invalid index gives a menu without entries, and the ringtone entry also needs
    * isGsmPhone.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int index = adapterInfo.position + this.listOffset;
      if(this.playlist != null && this.playlist.isValidIndex(index)) {
         AudioItem item = this.playlist.getItem(index);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(this.ringtoneMenuEnabled && this.isGsmPhone()) {
            menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationMenuEnabled) {
            menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmMenuEnabled) {
            menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareMenuEnabled) {
            menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * Dialog 2 shows track info and keeps its view in trackInfoView for onPrepareDialog and
    * onSaveInstanceState. Dialog 3 is the indeterminate progress shown while fetching, and dialog
    * 0 comes from DialogFactory.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case 0:
         dialog = DialogFactory.create(this);
         break;
      case 2:
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
               .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this)).setOnCancelListener(new DismissFlagCancelListener(this)).create();
         break;
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new CancelLoadDialogListener(this));
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      // The share action is removed unless shareActionEnabled is set; when kept, its intent is
      // built once, at menu creation.
      if(this.shareActionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
            if(actionProvider != null) {
               actionProvider.setShareHistoryFileName("share_history.xml");
               actionProvider.setShareIntent(this.createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item stays only with needRefreshAction, and a progress request remembered
      // earlier is applied once it exists.
      if(this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.progressPending) {
            this.showProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels a pending info task and drops the drawables held by the background view.
    */
   @Override
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      if(this.trackInfoTask != null) {
         this.trackInfoTask.cancel(true);
         this.trackInfoTask = null;
      }

      this.trackInfoItem = null;
      this.audioService = null;
      if(this.backgroundView != null) {
         this.backgroundView.setImageDrawable(null);
         this.backgroundView.setBackgroundDrawable(null);
         this.backgroundView = null;
      }

   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      // Negative indexes are ignored; with listOffset 0 the position is the playlist index.
      int index = this.listOffset + position;
      if(index >= 0) {
         this.playTrack(index);
      }

      super.onListItemClick(listView, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }

         handled = true;
         break;
      case R.id.refresh:
         // The scroll is saved first so refreshList can restore it when the expanded playlist
         // arrives.
         this.savePosition();
         this.expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         handled = true;
         break;
      case R.id.shuffle_mode_on:
         // Shuffle items report false, so ShareHelper and the superclass also see them.
         this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         // Repeat items count as handled only when a playlist exists.
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
            break;
         }

         handled = false;
         break;
      case R.id.goto_current_track:
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      default:
         handled = false;
         break;
      }

      // Items not handled here go to ShareHelper, then to the superclass.
      return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();
      // Saves the list scroll and playback index so refreshList can restore them later.
      this.savePosition();
      this.retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         // Each section (artist, album, year, Shoutcast, description) is shown only with non-empty
         // text; otherwise its heading, divider and text are hidden. A missing title shows
         // track_has_no_title.
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if(artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }

               if(albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }

               if(yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     // The scroll view is handed to a runnable posted to it, so the runnable runs
                     // after this layout pass.
                     scrollView.post(new ScrollToOffsetAltRunnable(this, scrollView));
                  }
               }
            } else {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         // Live streams fetch HTML unless the URI equals lastBadHtml, in which case empty info is
         // applied at once. Assets read metadata from an asset file under the playlist folder, so
         // folder "radio" and file "a.mp3" give "radio/a.mp3". Other items load from their URI.
         // The running task is kept in trackInfoTask so onDestroy can cancel it.
         AudioItem item = this.trackInfoItem;
         if(item != null) {
            if(item.getType().isLiveStream()) {
               if(this.hasNewHtml(item.getUri())) {
                  this.trackInfoItem = item;
                  PlaybackEventListener listener = new PlaybackEventListener(this, item);
                  HtmlFetchTask fetchTask = new HtmlFetchTask(listener);
                  this.trackInfoTask = fetchTask;
                  fetchTask.execute(new String[]{item.getUri()});
               } else {
                  this.applyTrackInfo(item, StreamInfo.empty());
               }
            } else {
               this.trackInfoItem = item;
               TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, item);
               if(item.isAsset()) {
                  MetadataTask metadataLoader = new MetadataTask(resultHandler);
                  this.trackInfoTask = metadataLoader;

                  try {
                     String fileName = item.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                     metadataLoader.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                  } catch (IOException e) {
                     e.printStackTrace();
                     this.trackInfoTask = null;
                     this.trackInfoItem = null;
                     if(this.handler != null) {
                        this.handler.post(new ShowTrackInfoRunnable(this, item));
                     }
                  }
               } else {
                  StreamLoadTask loadTask = new StreamLoadTask(resultHandler);
                  this.trackInfoTask = loadTask;
                  loadTask.execute(new String[]{item.getUri()});
               }
            }
         } else if(this.handler != null) {
            // With no item, the handler posts an error runnable instead of starting a fetch.
            this.handler.post(new TrackInfoErrorRunnable3(this));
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
      // Only for expandable playlists: the manager's stored status EXPANDED leads to a new
      // expansion and SAVED to a reload; any other status does nothing.
      if(this.playlistExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Radio116827_PlaylistManager.readStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      this.listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Applied once, then dropped, so a later resume keeps the user's current scroll.
      if(this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      LifecycleHelper.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      this.retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if(this.trackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
      }

      outState.putString("LastBad7Html", this.lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      // trackInfoScrollY is written only while the dialog is showing, so a closed dialog is
      // restored with scroll 0.
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      ShareHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
      this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
      // Binds the audio service unless it is bound or a bind is pending, asking the service to
      // start with PLAYER_TYPE 3.
      if(!this.serviceBound && !this.bindPending) {
         this.bindPending = true;
         Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
         this.bindService(intent, this.serviceConnection, 1);
      }

      if(!this.cacheServiceBound) {
         this.cacheServiceBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is created and registered only when the field is null, and onStop clears the
      // fields, so a repeated onStart does not register twice.
      if(this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
         filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
         filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
         filter.addAction("com.brivitro.classic.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Radio116827$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if(this.ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.ringtoneReceiver = new Radio116827$SetRingtoneReceiver(this);
         if(this.ringtoneReceiver != null) {
            this.registerReceiver(this.ringtoneReceiver, filter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.brivitro.classic.Radio116827.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.brivitro.classic.Radio116827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.brivitro.classic.Radio116827.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.brivitro.classic.Radio116827.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.brivitro.classic.Radio116827.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Radio116827$PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, filter);
         }
      }

      // Does nothing until the service is bound and plays this playlist.
      this.updateNowPlaying();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Saves an expandable playlist unless the manager is already saving or expanding it.
      if(this.playlistExpandable && !Radio116827_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.metadataTask != null) {
         this.metadataTask.cancel(true);
         this.metadataTask = null;
      }

      // Unbinds even when only a bind is pending, so a connection requested in onStart or
      // playTrack is released.
      if(this.serviceBound || this.bindPending) {
         this.unbindService(this.serviceConnection);
         this.serviceBound = false;
         this.bindPending = false;
      }

      if(this.cacheServiceBound) {
         this.unbindService(this.cacheServiceConnection);
         this.cacheServiceBound = false;
         this.cacheService = null;
      }

      if(this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.ringtoneReceiver != null) {
         this.unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      // Clearing the cached views makes the next updates look them up again and lets
      // updateNowPlaying reapply the title.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideProgress();
      stopBlinking();
      LifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
   }
}
