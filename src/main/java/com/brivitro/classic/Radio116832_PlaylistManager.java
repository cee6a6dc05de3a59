package com.brivitro.classic;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. CANCEL is
 * acted on in onStartCommand, which runs on the main thread while an earlier intent may still be
 * running.
 */
public class Radio116832_PlaylistManager extends IntentService {

   /**
    * Static, so the playlist outlives each service instance. LOAD and EXPAND replace it, and
    * EXPAND and SAVE read it as their input.
    */
   private static Playlist currentPlaylist;

   /**
    * Volatile because onStartCommand and onDestroy write these on the main thread while
    * onHandleIntent reads them on the worker thread.
    */
   private volatile boolean cancelled;
   private volatile PlaylistBuilder playlistExpander;
   private volatile PlaylistFile playlistStore;
   /**
    * Mirrors the value persisted under "STATUS". broadcastError reads this copy, so setStatus must
    * run before any error broadcast.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   
   
   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }
   
   
   /**
    * Returns null when the load is cancelled or fails, when the file is missing or unreadable, or
    * when the playlist is older than maxAgeMillis. A maxAgeMillis of zero or less turns the age
    * check off.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillis) {
         
      Playlist playlist = null;

      // create a new PlaylistFile object that can handle the loading
      playlistStore = new PlaylistFile();

      if (playlistStore != null) {

         try {
            
            // Taken before the load so the time spent reading the file does not count toward the
            // playlist's age.
            long now = System.currentTimeMillis();
                  
            playlistStore.load(this, filename);
            // A cancelled load leaves the status as it was (LOADING when called from
            // onHandleIntent), unlike the paths below. A failed load is reported as ERROR_LOADING.
            if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
               if (playlistStore.hasFailed()) {
                  setStatus(PlaylistStatus.ERROR_LOADING);
               }
               return null;
            }
            
            // With the default maximum of 86400000 ms (24 h), a file saved 25 h ago gives an age
            // of 90000000 ms and is STALE. A timestamp later than now gives a negative age and is
            // also STALE.
            long age = now - playlistStore.timestamp;
            
            // if the maximum age has been exceeded, then don't return the playlist
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
               setStatus(PlaylistStatus.STALE);
            }
            else {
               // convert the list of tracks and other track data into a playlist object
               playlist = playlistStore.toPlaylist(this);            
               setStatus(PlaylistStatus.FRESH);
            }
            
         } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to be
            // reported as NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }
   
   
   /**
    * Reads the status persisted by setStatus, so it reflects the last recorded state even after
    * the service is destroyed. Returns UNKNOWN if nothing has been stored yet.
    */
   static PlaylistStatus readStatus(ContextWrapper context) {
      
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      
      SharedPreferences settings = context.getSharedPreferences("com.brivitro.classic.Radio116832.PlaylistManager", Context.MODE_PRIVATE);

      if (settings != null && settings.contains("STATUS")) {
         String currentState = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
         // valueOf needs an exact constant name; setStatus only ever stores status.name().
         status = PlaylistStatus.valueOf(currentState);
      }
      
      return status;
   }


   /**
    * Lets other components supply the playlist that a later EXPAND uses as its parent or that SAVE
    * writes out.
    */
   static void setCurrentPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
   }

   
   /**
    * A null playlist or a null or empty filename is reported as ERROR_SAVING. On success the
    * status ends as SAVED and PLAYLIST_SAVED carries the filename.
    */
   private void savePlaylist(Playlist playlist, String filename) {

      if (playlist == null || filename == null || "".equals(filename)) {
         // playlist to be saved is invalid 
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
      else {
         // create the playlist object which can handle the playlist's saving 
         setStatus(PlaylistStatus.SAVING);
         // Replaces playlistStore, so onDestroy sees the SAVING status and leaves this store
         // unflagged.
         playlistStore = new PlaylistFile(playlist);

         if (playlistStore != null) {
            try {
               playlistStore.save(this, filename);

               // send appropriate message indicating that the save was successful
               setStatus(PlaylistStatus.SAVED);
               Intent intent = new Intent();
               intent.setAction("com.brivitro.classic.Radio116832.PlaylistManager.broadcast.PLAYLIST_SAVED");
               intent.addCategory(Intent.CATEGORY_DEFAULT);
               intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
               sendBroadcast(intent);

            } catch (IOException ex) {
               ex.printStackTrace();
               setStatus(PlaylistStatus.ERROR_SAVING);
               broadcastError(filename, null);
            }
         }
      }
   }
   
   
   /**
    * Updates the field first, then commits synchronously, so the static status queries see the new
    * value as soon as this returns.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      SharedPreferences settings = getSharedPreferences("com.brivitro.classic.Radio116832.PlaylistManager", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor;
      
      if (settings != null) {
         editor = settings.edit();
         
         if (editor != null)
         {
            editor.putString("STATUS", status.name());
            editor.commit();
         }

      }
   }
   
   
   /**
    * The STATUS extra comes from the current status field. A null filename or playlistId is left
    * out of the intent.
    */
   private void broadcastError(String filename, String playlistId) {
      
      // send appropriate error message for the given status
      Intent intent = new Intent();
      intent.setAction("com.brivitro.classic.Radio116832.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
      
      if (filename != null) {
         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);   
      }
      
      if (playlistId != null) {
         intent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      sendBroadcast(intent);
   }
   

   /**
    * These checks use the persisted status, not the instance field, so they work without a running
    * service instance.
    */
   static boolean isExpanding(ContextWrapper context) {

      boolean expanding = false;

      PlaylistStatus status = readStatus(context);

      if (status == PlaylistStatus.EXPANDING) 
         expanding = true;

      return expanding;
   }
   

   static boolean isLoadingOrExpanding(ContextWrapper context) {

      boolean loadingOrExpanding = false;

      PlaylistStatus status = readStatus(context);

      if (status == PlaylistStatus.LOADING || 
          status == PlaylistStatus.EXPANDING) 
         loadingOrExpanding = true;

      return loadingOrExpanding;
   }

   
   static boolean isSavingOrExpanding(ContextWrapper context) {

      boolean savingOrExpanding = false;

      PlaylistStatus status = readStatus(context);

      if (status == PlaylistStatus.SAVING || 
          status == PlaylistStatus.EXPANDING) 
         savingOrExpanding = true;

      return savingOrExpanding;
   }
   

   public Radio116832_PlaylistManager() {
      // This name is given to the worker thread.
      super("Radio116832_PlaylistManager");

      // initialize the boolean flag which will stop any operations transpiring
      cancelled = false;
   }

   
   @Override
   public void onCreate() {

      super.onCreate();

   }

   
   /**
    * A store that is saving is not flagged cancelled here, so an in-progress save can complete.
    * The expander is cancelled only if it is pending or running.
    */
   @Override
   public void onDestroy() {

      // flag the current operation as cancelled, as long as the playlist status is not
      // currently SAVING
      if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) 
         playlistStore.state = TaskState.CANCELLED;

      // cancel the playlist expanding operation (or belay any expanding to take place) if
      // the service is being destroyed 
      if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
         playlistExpander.cancel();
      }

      super.onDestroy();
   }

   
   @Override
   protected void onHandleIntent(Intent intent) {

      // if the service was passed a null intent, then leave this function without doing anything
      if (intent == null) {
         return;
      }
      
      final String action = intent.getAction();
      Intent playlistIntent;

      if ("com.brivitro.classic.Radio116832.PlaylistManager.action.LOAD".equals(action)) {

         // get the file name from the intent and set the playlist manager state
         setStatus(PlaylistStatus.LOADING);
         String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
         // The default maximum age is 86400000 ms, i.e. 24 hours.
         long msec = intent.getLongExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

         // if given an invalid filename, then report a load error
         if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
         }
         else {

            // load the playlist
            Playlist playlist = loadPlaylist(filename, msec);

            // Checked after the load so a CANCEL arriving mid-load takes precedence over any
            // result. playlistExpander may still hold the builder from an earlier EXPAND in this
            // instance, and its cancelled state counts here too.
            if (cancelled || 
                  (playlistStore != null && playlistStore.isCancelled()) ||
                  (playlistExpander != null && playlistExpander.isCancelled())) {
               setStatus(PlaylistStatus.CANCELLED_LOADING);
               broadcastError(filename, null);
            }
            else if (playlist==null) {

               // The STATUS extra carries whatever status loadPlaylist left, so receivers can tell
               // STALE, NOT_FOUND and ERROR_LOADING apart.
               playlistIntent = new Intent();
               playlistIntent.setAction("com.brivitro.classic.Radio116832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
               playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
               playlistIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
               playlistIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
               sendBroadcast(playlistIntent);
            }
            else {
               // if the playlist is valid, store the newly loaded playlist to the
               // playlist manager's Currently Loaded Playlist variable                              
               if (playlist != null) {
                  // The status is already FRESH, set by loadPlaylist.
                  playlistIntent = new Intent();
                  playlistIntent.setAction("com.brivitro.classic.Radio116832.PlaylistManager.broadcast.PLAYLIST_LOADED");
                  playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

                  // the following lines store their reference to the playlist object, as well
                  // as the filename to be used for this playlist object 
                  currentPlaylist = playlist;
                  playlistIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);

                  // send the intent
                  sendBroadcast(playlistIntent);
               }
            }
         }
         
      } else if ("com.brivitro.classic.Radio116832.PlaylistManager.action.EXPAND".equals(action)) {
         
         Playlist childPlaylist = null;
         Playlist parentPlaylist = null;
         Resources res = null;
         boolean saveAfterExpand = false;
         String filename = null;
         String parentId = null;
         int filesResId = 0;
         int titlesResId = 0;
         int descriptionsResId = 0;
         int trackTypesResId = 0;

         setStatus(PlaylistStatus.EXPANDING);

         // get the parent playlist from Radio116832_PlaylistManager
         parentPlaylist = Radio116832_PlaylistManager.getCurrentPlaylist();

         // Without a current playlist there is nothing to expand. The error broadcast carries
         // neither a filename nor a playlist id.
         if (parentPlaylist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
         }
         else {
            // Kept so the cancel and error broadcasts after expansion can name the parent.
            parentId = parentPlaylist.getId();
            // get the parameters for the expand request
            filesResId = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);
            // Each resource id defaults to 0, which is not a valid resource id. getStringArray
            // then throws Resources.NotFoundException, so all four extras must be supplied.
            titlesResId = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);
            descriptionsResId = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            trackTypesResId = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
            if (!"".equals(filename)) {
               // A save after expansion is only requested when the filename is not empty;
               // savePlaylist still rejects a null filename.
               saveAfterExpand = intent.getBooleanExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }

            // expand the parent playlist into a new child playlist 
            if (cancelled) {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, parentPlaylist.getId());
               childPlaylist = null;
            } else if (parentPlaylist==null) {
               childPlaylist = null;
            } else {

               res = getResources();
               if (res == null) {
                  childPlaylist = null;
               } 
               else {
                  // create the playlist object which can handle the playlist's expanding 
                  // into a full playlist
                  playlistExpander = new PlaylistBuilder(parentPlaylist.getId(), parentPlaylist.getName());
                  if (playlistExpander == null) {
                     childPlaylist = null;
                  }
                  else {
                     // creating the new child playlist from the parent
                     // will involve expanding all of the tracks in the parent
                     // playlist into full track objects, by looking them up
                     // in the app's string array resources

                     // get the tracks references from the resources
                     String[] filesArray = res.getStringArray(filesResId);
                     String[] titlesArray = res.getStringArray(titlesResId);
                     String[] descriptionsArray = res.getStringArray(descriptionsResId);
                     String[] trackTypesArray = res.getStringArray(trackTypesResId);

                     childPlaylist = playlistExpander
                           .setDescription(parentPlaylist.getDescription())
                           .setCurrentTrack(parentPlaylist.getCurrentTrack())
                           .setShuffle(parentPlaylist.isShuffle())
                           .setRepeatMode(parentPlaylist.getRepeatMode())
                           .expandTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                           .build();
                  }
               }
            }
         }
            
         // Cancellation is checked before the result, so a CANCEL during expansion is reported
         // even if build returned a playlist.
         if (playlistExpander != null && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, parentId);
         } 
         else if (childPlaylist != null) {

            // The child replaces currentPlaylist, so a later SAVE or EXPAND works on the expanded
            // playlist.
            setStatus(PlaylistStatus.EXPANDED);

            // if the playlist is valid, store the newly expanded playlist to the
            // playlist manager's Currently Loaded Playlist variable                              
            if (childPlaylist != null) {
               playlistIntent = new Intent();
               playlistIntent.setAction("com.brivitro.classic.Radio116832.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
               playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

               // store the child playlist to this class' static currentPlaylist reference
               // and send the child playlist's id
               currentPlaylist = childPlaylist;
               playlistIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", childPlaylist.getId());

               // send the intent
               sendBroadcast(playlistIntent);
            }

            // Runs after the PLAYLIST_EXPANDED broadcast and moves the status on to SAVING, then
            // SAVED or ERROR_SAVING.
            if (saveAfterExpand) {
               savePlaylist(childPlaylist, filename);
            }
         }
         else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, parentId);
         }
         
      } else if ("com.brivitro.classic.Radio116832.PlaylistManager.action.SAVE".equals(action)) {

         // get the file name from the intent
         setStatus(PlaylistStatus.SAVING);
         // The status is SAVING before the filename is checked. savePlaylist changes it to
         // ERROR_SAVING if the filename or current playlist is missing.
         final String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");

         // get the currently loaded/expaned playlist and save it
         savePlaylist(Radio116832_PlaylistManager.getCurrentPlaylist(), filename);
         
      } else if ("com.brivitro.classic.Radio116832.PlaylistManager.action.CANCEL".equals(action)) {
         // cancelling is handled in onStartCommand
      }
   }

   
   /**
    * Runs on the main thread before the intent is queued, so CANCEL can reach an operation
    * onHandleIntent is still running. The CANCEL intent is still queued and handled there as a
    * no-op.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {

      // if passed a null intent, then leave without doing anything
      if (intent == null)
         return super.onStartCommand(intent, flags, startId);

      else if ("com.brivitro.classic.Radio116832.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

         // flag the current operation as cancelled 
         cancelled = true;
         // As in onDestroy, a store that is saving is not flagged.
         if (playlistStore != null && status != PlaylistStatus.SAVING)
            playlistStore.state = TaskState.CANCELLED;

         // cancel the playlist expanding operation (or belay any expanding to take place) if
         // they starting soon after getting cancelled 
         if (playlistExpander != null) {
            playlistExpander.cancel();
         }

         // Asks the system to stop the service; onDestroy then cancels any work still pending or
         // running.
         stopSelf();
      }

      return super.onStartCommand(intent, flags, startId);
   }

}
