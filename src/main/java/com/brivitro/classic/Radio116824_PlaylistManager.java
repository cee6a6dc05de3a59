/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by intent action, and reports each outcome as a broadcast. A PlaylistFile reads or writes
 * the playlist file, and a PlaylistBuilder expands the current playlist with tracks from
 * string-array resources. Both are held in fields so that onStartCommand and onDestroy, on the
 * main thread, can cancel them mid-task. A successful load or expansion goes into a static field
 * that later EXPAND and SAVE requests read. Each status change goes both to a field and to a
 * private SharedPreferences file, which the static query methods read from any context.
 */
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio116824_PlaylistManager extends IntentService {
	
	/**
	 * Gives the name of the worker thread that IntentService creates to run onHandleIntent.
	 */
	public Radio116824_PlaylistManager() {
		super("Radio116824_PlaylistManager");
	}

	/**
	 * Latest status in this instance; broadcastError and the PLAYLIST_NOT_LOADED broadcast send
	 * its name, so it must be set before they run, and volatile lets the main-thread read in
	 * onDestroy see the worker's writes.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * Store for the current or last file task, replaced by each load and save; the main thread
     * cancels it by setting its state to TaskState.CANCELLED.
     */
    private volatile PlaylistFile playlistStore;
    
    /**
     * Builder for the current or last expansion in this instance; the LOAD path checks it for
     * cancellation too.
     */
    private volatile PlaylistBuilder playlistExpander;
    
	/**
	 * Set by a CANCEL intent on the main thread; LOAD checks it after reading and EXPAND before
	 * building.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by every instance and by callers through the static accessors; LOAD and EXPAND
	 * replace it on success, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	
	// This method will not be on the main (UI) thread,
    // so no problem with blocking I/O ...
    private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
    	// Returns the playlist only when the read succeeds and the file is fresh. On NOT_FOUND,
    	// ERROR_LOADING or STALE it returns null. On a cancelled read it also returns null and
    	// leaves the status unchanged; a read that failed without throwing sets ERROR_LOADING.
    	Playlist p = null;
		// A new store for each load, so a cancel from onStartCommand or onDestroy reaches the read
		// now running.
		playlistStore = new PlaylistFile();
		if(playlistStore != null) {
			try {
				// Time is taken before the read, so time spent reading does not count toward the
				// file's age.
				final long now = System.currentTimeMillis();
				// Note that read will likely block I/O and not be on
        		// the UI thread:
				playlistStore.load(this, filename);		
        		// Only a read that was neither cancelled nor failed is checked for age:
        		if(!playlistStore.isCancelled() && 
        				!playlistStore.isFailed()){
        			final long fileAge = now - playlistStore.timestamp; 
        			// Example: with the default limit of 86400000 ms, a file stamped 90000000 ms
        			// before now is STALE and one stamped 1000 ms before is read; a timestamp in
        			// the future gives a negative age and also counts as STALE, and a limit of
        			// zero or less skips the check.
        			if(max_age_millisecs > 0 && 
        					(fileAge < 0 || fileAge > max_age_millisecs)) {
        				setStatus(PlaylistStatus.STALE);
        			} else {
	        			// FRESH is set after readPlaylist returns, whatever it returns; if it
	        			// throws IOException, the catch below sets ERROR_LOADING instead.
	        			p = playlistStore.readPlaylist(this);
	        			setStatus(PlaylistStatus.FRESH);
        			}
            	} else if(playlistStore.isFailed()) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            	}
            } catch (FileNotFoundException fex) {
            	// FileNotFoundException is caught before its superclass IOException, which is what
            	// gives NOT_FOUND rather than ERROR_LOADING.
            	setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException ioex) {
            	ioex.printStackTrace();
            	setStatus(PlaylistStatus.ERROR_LOADING);
            }
		}
		return p;
    }
    
    /**
     * Reads the status last committed by setStatus, giving UNKNOWN when none was ever stored;
     * Enum.valueOf throws IllegalArgumentException if the stored string names no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences status_shared_prefs = 
			context.getSharedPreferences(
				"com.brivitro.classic.Radio116824.PlaylistManager",
	    		Context.MODE_PRIVATE);
		if(status_shared_prefs != null &&
			status_shared_prefs.contains("STATUS")){
			status = PlaylistStatus.
				valueOf(status_shared_prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
    
    /**
     * Lets callers supply the playlist that EXPAND and SAVE work on without a LOAD.
     */
    static void setCurrentPlaylist(final Playlist p){
    	currentPlaylist = p;
    }
    
    /**
     * On success broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null or empty
     * filename, or an IOException from save ends in ERROR_SAVING and an ERROR broadcast, which
     * carries the filename when it is not null.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
		// Save the playlist with the selected filename:
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// A store that saves is not cancelled by onDestroy while the status is SAVING.
			playlistStore = new PlaylistFile(playlist);
			if(playlistStore == null)
				return;
			try {
				// Note that write will block I/O and not be on
        		// the UI thread:
				playlistStore.save(this, filename);		
				setStatus(PlaylistStatus.SAVED);
				
				Intent saved_intent = new Intent();
				saved_intent.setAction(
						"com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_SAVED");
				saved_intent.addCategory(Intent.CATEGORY_DEFAULT);
				saved_intent.putExtra(
						"com.brivitro.classic.PlaylistManager.extra.FILENAME", 
						filename);
				
				sendBroadcast(saved_intent);
				// Returns here so the error tail below runs only on the failing paths.
				return;
				
			} catch(IOException ioex) {
				ioex.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
	}
    
    /**
     * Keeps the status in the field and in shared preferences; commit writes synchronously, so a
     * readStatus call after this returns sees the new value.
     */
    private void setStatus(final PlaylistStatus stat) {
		this.status = stat;

		final SharedPreferences status_shared_prefs = 
			getSharedPreferences("com.brivitro.classic.Radio116824.PlaylistManager",
	    		Context.MODE_PRIVATE);
		if(status_shared_prefs != null){
			final SharedPreferences.Editor status_shared_prefs_editor = 
				status_shared_prefs.edit();
			if(status_shared_prefs_editor != null){
				status_shared_prefs_editor.putString(
						"STATUS", 
						stat.name());
				status_shared_prefs_editor.commit();
			}
		}
	}
    
    /**
     * Adds the filename and playlist id extras only when they are not null, so receivers must
     * treat both as optional; the status extra is always present.
     */
    private void broadcastError(final String filename,
    		final String playlistID) {
    	Intent error_intent = new Intent();
		error_intent.setAction("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.ERROR");
		error_intent.addCategory(Intent.CATEGORY_DEFAULT);
		error_intent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", 
				status.name());
		if(filename != null) {
			error_intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistID != null) {
			error_intent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		
		sendBroadcast(error_intent);
    }
	
	/**
	 * These predicates read the persisted status rather than the field, so they reflect the last
	 * setStatus call from any instance, even after the service has stopped.
	 */
	static boolean isExpanding(final ContextWrapper context){
		final PlaylistStatus stat = 
			Radio116824_PlaylistManager.readStatus(context);	
		return (stat == PlaylistStatus.EXPANDING);	
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper context){
		final PlaylistStatus stat = 
			Radio116824_PlaylistManager.readStatus(context);	
		return (stat == PlaylistStatus.LOADING || 
				stat == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * A SAVE intent sets SAVING before its playlist and filename are checked, so this can be true
	 * for a moment even for a save that then fails.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context){
		final PlaylistStatus stat = 
			Radio116824_PlaylistManager.readStatus(context);	
		return (stat == PlaylistStatus.SAVING || 
				stat == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread and marks work that is still pending or running as cancelled, so the
	 * worker's checks report it. A store is left alone while the status is SAVING, so a write in
	 * progress is not cancelled.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING && 
				playlistStore != null && 
				(playlistStore.isPending() || 
						playlistStore.isRunning())){
			playlistStore.state = TaskState.CANCELLED;
		}
		if(playlistExpander != null && 
				(playlistExpander.isPending()|| 
						playlistExpander.isRunning())){
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.brivitro.classic.Radio116824.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
						"com.brivitro.classic.PlaylistManager.extra.FILENAME");
				// A value of zero or less turns off the age check in loadPlaylist.
				final long max_age_millisecs = 
					intent.getLongExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // 86400000 ms in a day
				
				// Checked before loadPlaylist so a missing name fails without touching storage;
				// the ERROR broadcast carries the filename only when it was empty rather than
				// null.
				if(filename == null || "".equals(filename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				final Playlist p = loadPlaylist(filename, max_age_millisecs);
				
				// Checked after the read returns, because cancellation can arrive from the main
				// thread at any time; a cancelled read returns null without setting a status, so
				// this check is what reports it.
				if(cancelled || 
					(playlistStore != null && playlistStore.isCancelled()) || 
					(playlistExpander != null && playlistExpander.isCancelled())){
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// If the playlist was successfully loaded from file:
				if(p != null){
					if(p != null){
						Intent loaded_intent = new Intent();
						loaded_intent.setAction(
								"com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = p;
						loaded_intent.putExtra(
								"com.brivitro.classic.PlaylistManager.extra.FILENAME", 
								filename);
						
						sendBroadcast(loaded_intent);
					}
					
					return;
				}
				// Carries the status that loadPlaylist left, such as STALE, NOT_FOUND or
				// ERROR_LOADING, so receivers can tell a stale file from a missing one.
				Intent error_intent = new Intent();
				error_intent.setAction("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				error_intent.addCategory(Intent.CATEGORY_DEFAULT);
				error_intent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", 
						status.name());
				error_intent.putExtra(
						"com.brivitro.classic.PlaylistManager.extra.FILENAME", 
						filename);
				sendBroadcast(error_intent);
			} else if ("com.brivitro.classic.Radio116824.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = null;
				// Local copy of the static playlist, so a change to currentPlaylist during the
				// build does not change what is expanded.
				final Playlist original = currentPlaylist;
				
				if(original != null){
					// Identified by the id of the original playlist
					// (pre-expansion):
					final String description = original.getId();
					
					// Each of the four resource IDs defaults to 0 when its extra is absent.
					final int files_resource_id = 
						intent.getIntExtra(
								"com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
								0);
					final int titles_resource_id = 
							intent.getIntExtra(
									"com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int descriptions_resource_id = 
							intent.getIntExtra(
									"com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int track_types_resource_id = 
							intent.getIntExtra(
									"com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String filename = 
							intent.getStringExtra(
									"com.brivitro.classic.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so a save request without a filename still
					// reaches savePlaylist, which reports ERROR_SAVING; an empty name skips the
					// save.
					boolean save_after_expansion = 
							(!"".equals(filename) && 
								intent.getBooleanExtra(
										"com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
										false));
					
					// Checked before any resources are read, so a cancel that came in earlier
					// skips the build entirely.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.getId());
						return;
					} else if(original != null){
            			final Resources res = this.getResources();
            			if(res != null){
	            			// Create an expander of type PlaylistBuilder pointing to 
	            			// the current playlist:
	            			playlistExpander = 
	            				new PlaylistBuilder(original.getId(),
	            						original.getName());
	            			
	            			if(playlistExpander != null){
	            				// Read in the string arrays from external resources:
	            				final String[] files = res.getStringArray(files_resource_id);
	            				final String[] titles = res.getStringArray(titles_resource_id);
	            				final String[] descriptions = res.getStringArray(descriptions_resource_id);
	            				final String[] types = res.getStringArray(track_types_resource_id);
	            				
	            				// The expanded playlist takes id, name, source, playlist mode,
	            				// repeat mode and owner from the original; the tracks come from
	            				// the four resource arrays.
	            				p = playlistExpander. 
									setSource(original.getSource()). 
									setPlaylistMode(original.getPlaylistMode()). 
									setRepeatMode(original.getRepeatMode()). 
									setOwner(original.getOwner()). 
									withTracks(files, titles, descriptions, types). 
									build();
	            			}
            			}
            		}
         
            		// Checked before p, so the result of a build cancelled during its run is
            		// dropped even if one was returned, and currentPlaylist is kept.
            		if(playlistExpander != null && playlistExpander.isCancelled()){
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, description);
						return;
            		}
            		
					// If the playlist was successfully expanded:
					if(p != null){
						// Later, savePlaylist may move the status on to SAVING and then SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if(p != null){
							Intent expanded_intent = new Intent();
							expanded_intent.setAction("com.brivitro.classic.Radio116824.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The ID extra is the expanded playlist's id, which it keeps from the
							// playlist before expansion, as the error broadcasts use.
							currentPlaylist = p;
							expanded_intent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", 
									p.getId());
							
							sendBroadcast(expanded_intent);
						}
						
						// Saving follows the broadcast, so receivers hear of the expansion before
						// the write, and a failed save leaves the new currentPlaylist in place.
						if(save_after_expansion){
							 savePlaylist(p, filename);
						}

						return;
					}
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, description);
					return;
				}
				
				// Reached only when there was no current playlist, so the ERROR broadcast carries
				// neither filename nor id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);				
			} else if ("com.brivitro.classic.Radio116824.PlaylistManager.action.SAVE".equals(action)) {
				// Set here as well as inside savePlaylist, so the status is SAVING even when
				// savePlaylist then rejects its input.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(
						"com.brivitro.classic.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.brivitro.classic.Radio116824.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Runs on the main thread before super queues the intent, so a CANCEL takes effect while
		// the worker is still busy with an earlier intent rather than waiting its turn.
		if(intent != null) {
			final String action = intent.getAction();
			if ("com.brivitro.classic.Radio116824.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if(playlistStore != null)
					playlistStore.state = TaskState.CANCELLED;
				if(playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf leads to onDestroy, which cancels any work still pending or running.
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is still handed to IntentService for queueing; the CANCEL
		// branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
