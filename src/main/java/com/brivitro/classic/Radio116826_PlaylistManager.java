/*
 * Runs playlist requests one at a time on an IntentService worker thread. LOAD reads a playlist
 * file and checks its age, EXPAND builds a full playlist from the shared shell playlist plus
 * string-array resources, and SAVE writes the shared playlist to a file. Results go out as
 * broadcasts, and each step's status is kept in a field and also in private SharedPreferences, so
 * other components can query it through readStatus and the is* helpers. The static currentPlaylist
 * links the actions: a successful LOAD or EXPAND stores its playlist there, and EXPAND and SAVE
 * read it, so EXPAND needs an earlier LOAD or setCurrentPlaylist. CANCEL is acted on in
 * onStartCommand on the main thread by flagging and cancelling the current file task or builder,
 * which the worker then checks.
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
 * <p/>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio116826_PlaylistManager extends IntentService {
	
    // Status of this PlaylistManager
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * File task of the most recent load or save; it is replaced on each call and read from the
	 * main thread by onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Builder of the most recent EXPAND; it stays set after that expand ends, so its cancelled
	 * state is still checked by later LOAD requests on this instance.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a CANCEL request and never cleared in this class, so afterwards every LOAD, and every
	 * EXPAND that finds a shell playlist, on this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

    /**
     * Static, so it is shared by every instance and by callers through the accessors, and it
     * outlives a destroyed service; a later EXPAND or SAVE uses what an earlier LOAD stored.
     */
    private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file loads and is fresh enough, otherwise null with the
	 * status saying why. After a cancelled load the status is left as it was, which is LOADING
	 * when called from onHandleIntent; a failed load sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist p = null;
		playlistFile = new PlaylistFile();
		if (playlistFile == null) return null;
		try {
			// The time is taken before loading, so time spent reading the file does not count
			// toward its age.
			long now = System.currentTimeMillis();
			playlistFile.load(this, filename);
			if (playlistFile.isCancelled() || playlistFile.isFailed()) {
				if (playlistFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			// Worked example: with the default maxAge of 86400000 ms (24 hours), a file stamped
			// 90000000 ms ago gets STALE and no playlist, while one stamped 3600000 ms ago is read
			// and marked FRESH.
			long playlistAge = now - playlistFile.timestamp;
			// A maxAge of zero or less turns the age check off; a timestamp later than now gives a
			// negative age, which counts as stale.
			if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
				p = playlistFile.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException fnf) {
			// Caught before IOException because FileNotFoundException is its subclass; a missing
			// file is reported as NOT_FOUND rather than as a load error.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return p;
	}
    
    /**
     * Reads the last status written by setStatus, so any component can check progress without a
     * running service; with nothing stored it returns UNKNOWN. The value can be left over from an
     * earlier run, and a stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
    	PlaylistStatus ps = PlaylistStatus.UNKNOWN;
    	SharedPreferences sp = cw.getSharedPreferences("com.brivitro.classic.Radio116826.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
        	if (sp.contains("STATUS")) {
        		String staString = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        		ps = PlaylistStatus.valueOf(staString);
        	}
        }
        return ps;
    }
    
    /**
     * Lets other components supply the shell playlist that EXPAND reads and SAVE writes.
     */
    static void setCurrentPlaylist(Playlist p) {
    	currentPlaylist = p;
    }
    
    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error broadcast
     * before any file is touched; otherwise it writes through a new PlaylistFile and broadcasts
     * PLAYLIST_SAVED with the filename, or ERROR_SAVING on an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING stays set for the whole write, which keeps onDestroy from cancelling it.
		setStatus(PlaylistStatus.SAVING);
		// Once this replaces playlistFile, a CANCEL arriving during the write marks this save task
		// cancelled.
		playlistFile = new PlaylistFile(playlist);
		if (playlistFile == null) return;
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			// Announce that the playlist has been saved
			Intent intent = new Intent();
			intent.setAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
			this.sendBroadcast(intent);
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    }
    
    
	/**
	 * Called only from the worker thread, so the blocking commit does not stall the main thread,
	 * and a readStatus made after it returns sees the new value.
	 */
	private void setStatus(PlaylistStatus ps) {
		status = ps;
    	SharedPreferences sp = this.getSharedPreferences("com.brivitro.classic.Radio116826.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
        	if (e != null) {
        		e.putString("STATUS", status.name());
                // Commit the changes synchronously
            	e.commit();
        	}
        }
	}
	
	/**
	 * The STATUS extra comes from the status field, so callers set the failure status first;
	 * filename and playlist id are added only when non-null, so receivers must treat both as
	 * optional.
	 */
	private void broadcastError(String filename, String playlistID) {
		// Announce that the playlist could not be loaded, expanded or saved
		Intent intent = new Intent();
		intent.setAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null) intent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		this.sendBroadcast(intent);		
	}
    
    /**
     * These checks read the persisted status, so they report the last step written even when no
     * instance of the service is running.
     */
    static boolean isExpanding(ContextWrapper cw) {
    	return readStatus(cw) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus ps = readStatus(cw);
    	return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus ps = readStatus(cw);
    	return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Skipping cancellation while SAVING lets a write already in progress finish even as the
		// service is destroyed.
		if (status != PlaylistStatus.SAVING) {
			// Cancel a running playlistFile task, but never a save task.
			if (playlistFile != null) {
				// Only a pending or running task is marked, so a finished task keeps its final
				// state.
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}
		// If a playlist is being expanded, cancel that task
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

    public Radio116826_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio116826_PlaylistManager");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brivitro.classic.Radio116826.PlaylistManager.action.LOAD".equals(action)) {
            	// LOADING is stored before the extras are checked, so a status query sees this
            	// request as busy even if it then fails at once.
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
            	// A missing age extra defaults to 86400000 ms, 24 hours; a value of 0 or less
            	// accepts a file of any age.
            	final long maxPlaylistAge = intent.getLongExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	if (filename == null || "".equals(filename)) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
            	} else {
                	Playlist p = loadPlaylist(filename, maxPlaylistAge);
                	// Load aborted
                	if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
                	} else {
                		if (p != null) {
                            // Announce playlist has been loaded
                			if (p != null) {
                				Intent loadedIntent = new Intent();
                				loadedIntent.setAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_LOADED");
                				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                				// The playlist is shared before the broadcast goes out, so a
                				// receiver calling getCurrentPlaylist gets this one.
                				setCurrentPlaylist(p);
                				loadedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
                				this.sendBroadcast(loadedIntent);
                			}
                		} else {
                			// Playlist not loaded. Tell the receivers what the problem was.
                			Intent notLoadedIntent = new Intent();
                			notLoadedIntent.setAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                			notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                			// STATUS is STALE, NOT_FOUND or ERROR_LOADING.
                			notLoadedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
                			notLoadedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
                			this.sendBroadcast(notLoadedIntent);
                		}
                	}
            	}
            } else if ("com.brivitro.classic.Radio116826.PlaylistManager.action.EXPAND".equals(action)) {
            	// EXPANDING is stored before the shell playlist is checked, so even a request that
            	// fails at once shows as busy until it ends.
            	setStatus(PlaylistStatus.EXPANDING);
            	Playlist p = null;
            	// Expanding works on whatever playlist is shared, normally one stored by a prior
            	// LOAD; with none, the request ends with ERROR_EXPANDING and no playlist id.
            	Playlist shellPlaylist = getCurrentPlaylist();
            	if (shellPlaylist != null) {
            		String playlistID = shellPlaylist.getId();
            		// Each resource id defaults to 0 when its extra is missing, and getStringArray
            		// throws Resources.NotFoundException for an id that names no array.
            		int filesResID = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);
            		int titlesResID = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);
            		int descriptionsResID = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            		int trackTypeResID = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            		String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
            		// A null filename passes this test; if saving was requested, savePlaylist then
            		// rejects it with ERROR_SAVING after the EXPANDED broadcast has gone out.
            		boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            		// A CANCEL received before this point ends the request before any resources
            		// are read.
            		if (cancelled) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, shellPlaylist.getId());
                		return;
            		} else if (shellPlaylist != null) {
	            		Resources r = this.getResources();
	            		if (r != null) {
	            			// Assigning expander before the build lets a CANCEL arriving mid-build
	            			// reach it through onStartCommand.
	            			expander = new PlaylistBuilder(shellPlaylist.getId(), shellPlaylist.getName());
	            			if (expander != null) {
	    	    				String files[] = r.getStringArray(filesResID);
	    	    				String titles[] = r.getStringArray(titlesResID);
	    	    				String descriptions[] = r.getStringArray(descriptionsResID);
	    	    				String trackTypes[] = r.getStringArray(trackTypeResID);
	    	    				// Expand the shell playlist to a full playlist with metadata for each track
	    	    				p = expander
	    	    					.setSource(shellPlaylist.getSource())
	    	    					.setPlaylistMode(shellPlaylist.getPlaylistMode())
	    	    					.setRepeatMode(shellPlaylist.getRepeatMode())
	    	    					.setOwner(shellPlaylist.getOwner())
	    	    					.withTracks(files, titles, descriptions, trackTypes)
	    	    					.build();
	            			}
	            		}
            		}
    				// Cancellation is checked before the result, so a playlist built while the
    				// builder was cancelled is not used or shared.
    				if (expander != null && expander.isCancelled()) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlistID);
	        		} else if (p != null) {
	        			setStatus(PlaylistStatus.EXPANDED);
	                    // Announce that the playlist has been expanded
	        			if (p != null) {
		        			Intent expandedIntent = new Intent();
		        			expandedIntent.setAction("com.brivitro.classic.Radio116826.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// The full playlist replaces the shell as the shared one, so a later
		        			// SAVE writes the expanded form.
		        			setCurrentPlaylist(p);
		        			expandedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", p.getId());
		        			this.sendBroadcast(expandedIntent);        			
	        			}
	        			// Save full playlist to file
	        			if (saveAfterExpanding) savePlaylist(p, filename);
	        		} else {
	    	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, playlistID);
	    			}
               	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } else if ("com.brivitro.classic.Radio116826.PlaylistManager.action.SAVE".equals(action)) {
            	// Setting SAVING here, before savePlaylist checks its input, already makes
            	// onDestroy leave the file task alone.
            	setStatus(PlaylistStatus.SAVING);
            	// SAVE writes the shared playlist, not anything carried by the intent; with none
            	// it ends with ERROR_SAVING.
            	final Playlist playlist = currentPlaylist;
            	final String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
            	savePlaylist(playlist, filename);
            } else if ("com.brivitro.classic.Radio116826.PlaylistManager.action.CANCEL".equals(action)) {
            	// Cancelling is handled in onStartCommand()
            }
        }
    }

	/**
	 * Runs on the main thread as each intent arrives, while onHandleIntent may still be busy with
	 * an earlier request on the worker, so a CANCEL handled here can reach the task already
	 * running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
	        final String action = intent.getAction();
	        if ("com.brivitro.classic.Radio116826.PlaylistManager.action.CANCEL".equals(action)) {
	        	// Cancel a running load or expand task
	        	cancelled = true;
	        	if (playlistFile != null) {
					// The file task is marked cancelled whatever it is doing, a save included.
					playlistFile.state = TaskState.CANCELLED;
	        	}
	        	if (expander != null) {
					expander.cancel();
	        	}
	        	// Stopping the service leads to onDestroy, which repeats the cancellation for any
	        	// pending or running task.
	        	stopSelf();
	        }
	    }
		// The CANCEL intent is still queued for onHandleIntent, which does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
