/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * keeps the resulting Playlist in a static field that later expand and save requests read. Each
 * request records a PlaylistStatus in a volatile field and in private shared preferences, then
 * reports its outcome in a broadcast carrying the path, playlist id or status name. A cancel
 * request is handled on arrival in onStartCommand, which sets a flag, marks the current file and
 * builder tasks cancelled and stops the service; the worker checks these marks at fixed points.
 * The static query methods read the stored status back for any caller with a ContextWrapper.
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
 * Asynchronously loads and saves {@link com.brivitro.classic.Playlist Playlist}s from persistent storage
 * and expands previously loaded Playlists with the files, titles, descriptions and track types given as
 * string array resources. In addition to load, save and expand actions this IntentService provides a
 * cancel action and a means to get the status of the most recent action performed by the service.
 * <p>
 * The static method {@link #getCurrentPlaylist()} returns the {@link com.brivitro.classic.Playlist Playlist} being managed
 * by this service. This service sets and overwrites the value returned by {@link #getCurrentPlaylist()} whenever it loads
 * a Playlist from persistent storage or expands a Playlist that has already been loaded. The <code>SAVE</code> action
 * saves the Playlist returned by {@link #getCurrentPlaylist()}.
 * <p>
 * All actions run on the worker thread of this IntentService in the order in which they are received.
 * The <code>CANCEL</code> action is handled at once in {@link #onStartCommand}: it cancels the running tasks
 * and stops the service. The status of the most recent action is stored in the shared preferences and can be
 * checked with {@link #isExpanding}, {@link #isLoadingOrExpanding} and {@link #isSavingOrExpanding}.
 */
public class Radio116816_PlaylistManager extends IntentService
{
    /**
     * Compared with equals in onHandleIntent and onStartCommand, so an intent with any other
     * action, or none, is ignored.
     */
    private static final String ACTION_LOAD = "com.brivitro.classic.Radio116816.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brivitro.classic.Radio116816.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brivitro.classic.Radio116816.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brivitro.classic.Radio116816.PlaylistManager.action.CANCEL";

    /**
     * Outcome broadcasts, each sent with CATEGORY_DEFAULT; ERROR covers failed and cancelled
     * loads, expands and saves, told apart by the STATUS extra.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.brivitro.classic.Radio116816.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_ERROR = "com.brivitro.classic.Radio116816.PlaylistManager.broadcast.ERROR";

    /**
     * FILENAME serves both ways: the path in LOAD, EXPAND and SAVE requests and the path echoed in
     * result broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.brivitro.classic.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brivitro.classic.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RESID = "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RESID = "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESID = "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RESID = "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String SETTINGS_PLAYLIST_MANAGER = "com.brivitro.classic.Radio116816.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Default max age for LOAD: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long MILLISECS_1_DAY = 86400000L;

    public Radio116816_PlaylistManager() {
        super("Radio116816_PlaylistManager");
    }

    
    /**
     * Shared by every instance through the static accessors; LOAD and EXPAND replace it only on
     * success, while EXPAND and SAVE read it, so until it is set EXPAND and SAVE end in errors.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Last status passed to setStatus; broadcasts copy its name and onDestroy reads it to spare a
     * running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * File task of the latest load or save, replaced by each; volatile because onStartCommand
     * marks it cancelled on the main thread while the worker uses it.
     */
    private volatile PlaylistFile store;

    private volatile PlaylistBuilder expander;

    /**
     * Set only by CANCEL and never cleared, so afterwards every load, and every expand with a
     * playlist to build on, ends as cancelled on this instance.
     */
    private volatile boolean cancelled = false;

    
    @Override
    public void onCreate() {
        super.onCreate();
    }    
    
    /**
     * Cancels the loading and expanding tasks that are still running when the service is shut down.
     * A running save is not cancelled.
     */
    @Override
    public void onDestroy()
    {
		// Only a store that is still running or pending is marked, and never during SAVING, so a
		// save in progress finishes.
		if (status != PlaylistStatus.SAVING && store != null)
		{
			if (store.isRunning() || store.isPending())
			{
				store.state = TaskState.CANCELLED;
			}
		}
    	if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
    	super.onDestroy();
    }
    

    /**
     * Handles action Intents received by the background PlaylistManager service.
     *
     * @param intent An intent sent to this service.
     *      
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
		if (intent != null)
        {
            final String action = intent.getAction();

            
            if (ACTION_LOAD.equals(action))
            {
				// Written before any work so isLoadingOrExpanding reports true while the file is
				// read.
				setStatus(PlaylistStatus.LOADING);
                
                final String path = intent.getStringExtra(Radio116816_PlaylistManager.EXTRA_FILENAME);
                
                final long maxAge = intent.getLongExtra(Radio116816_PlaylistManager.EXTRA_MAX_AGE, MILLISECS_1_DAY);
        		
    			Playlist newPlaylist = null;
            
                // A null or empty path fails at once; a null path leaves the error broadcast
                // without a FILENAME extra.
                if (path != null && !"".equals(path))
                {

                    newPlaylist = loadPlaylist(path, maxAge);
                    // Any of three marks turns the result into a cancellation: the service flag,
                    // the file task, or the builder of an earlier expand; a playlist already read
                    // is then dropped.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
						// NOT_LOADED carries the status loadPlaylist left, such as STALE or
						// NOT_FOUND, so receivers can tell why nothing was loaded.
						if (newPlaylist == null)
						{							
							final Intent changeIntent = new Intent();
							changeIntent.setAction(Radio116816_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
							changeIntent.addCategory(Intent.CATEGORY_DEFAULT);
							changeIntent.putExtra(Radio116816_PlaylistManager.EXTRA_STATUS, status.name());
							changeIntent.putExtra(Radio116816_PlaylistManager.EXTRA_FILENAME, path);
							this.sendBroadcast(changeIntent);
						}
						else if (newPlaylist != null)			
                    	{
                    		final Intent changeIntent = new Intent();
                    		changeIntent.setAction(Radio116816_PlaylistManager.ACTION_PLAYLIST_LOADED);
                    		changeIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so a receiver calling
							// getCurrentPlaylist sees the new playlist.
							Radio116816_PlaylistManager.setCurrentPlaylist(newPlaylist);
                    		changeIntent.putExtra(Radio116816_PlaylistManager.EXTRA_FILENAME, path);
                    		this.sendBroadcast(changeIntent);
                    	}
                    }
                    else
                    {
						// Also reached when the file task ended cancelled without failing, for
						// which loadPlaylist sets no status and LOADING would otherwise remain.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(path, null);
					}
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(path, null);
                }
            }
            
            
            else if (ACTION_EXPAND.equals(action))
            {
				setStatus(PlaylistStatus.EXPANDING);
                
                // With no playlist to build on, the request ends with ERROR_EXPANDING and an error
                // broadcast carrying neither path nor id.
                final Playlist oldPlaylist = Radio116816_PlaylistManager.getCurrentPlaylist();
                
                Playlist newPlaylist = null;
                
                if (oldPlaylist != null)
                {
                	final String oldPlaylistId = oldPlaylist.getId();
                	
	                
	                int filesResId = intent.getIntExtra(Radio116816_PlaylistManager.EXTRA_FILES_RESID, 0);
	                int titlesResId = intent.getIntExtra(Radio116816_PlaylistManager.EXTRA_TITLES_RESID, 0);
	                int descsResId = intent.getIntExtra(Radio116816_PlaylistManager.EXTRA_DESCRIPTIONS_RESID, 0);
	                int trackTypesResId = intent.getIntExtra(Radio116816_PlaylistManager.EXTRA_TRACK_TYPES_RESID, 0);

	                final String filename = intent.getStringExtra(Radio116816_PlaylistManager.EXTRA_FILENAME);

	                // A missing file name passes this test, since only the empty string is
	                // excluded; savePlaylist then reports ERROR_SAVING after EXPANDED has been
	                // broadcast.
	                final boolean save = intent.getBooleanExtra(Radio116816_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false)
	    				&& !"".equals(filename);
	        		
	        		
	            	if (cancelled)
	            	{
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
	            	} 
	            	else if (oldPlaylist != null)
		        	{
	            		
	            		final Resources resources = this.getResources();
	            		if (resources != null)
		            	{
		                	// Stored in the field before building so a cancel arriving during the
		                	// build reaches this builder.
		                	expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());
	                    	if (expander != null)
	                    	{
			                    final String[] files        = resources.getStringArray(filesResId);
			                    final String[] titles       = resources.getStringArray(titlesResId);
			                    final String[] descs        = resources.getStringArray(descsResId);
                                final String[] trackTypes   = resources.getStringArray(trackTypesResId);

	                    		// The builder reuses the old id and name and copies the source,
	                    		// playlist mode, repeat mode and owner before adding the resource tracks.
	                    		newPlaylist = expander.setSource(oldPlaylist.getSource())
	    	                    	.setPlaylistMode(oldPlaylist.getPlaylistMode())
	    	                    	.setRepeatMode(oldPlaylist.getRepeatMode())
	    	                    	.setOwner(oldPlaylist.getOwner())
	    	                    	.withTracks(files, titles, descs, trackTypes)
	                            	.build();
	                    	}
		            	}
            		}

	            	// A cancel during the build outranks its result, so a playlist built before
	            	// the mark is discarded; a null result otherwise means the build failed.
	            	if (expander != null && expander.isCancelled())
	                {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
	            	else if (newPlaylist == null)
		            {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
		            }
	            	else
	            	{
						setStatus(PlaylistStatus.EXPANDED);		            	
						
						if (newPlaylist != null)			
	                	{
	                		final Intent changeIntent = new Intent();
	                		changeIntent.setAction(Radio116816_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
	                		changeIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            	Radio116816_PlaylistManager.setCurrentPlaylist(newPlaylist);
	                		changeIntent.putExtra(Radio116816_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.getId());
	                		this.sendBroadcast(changeIntent);
	                	}
						
		            	
		                // The save follows the EXPANDED broadcast on the same thread, so the
		                // stored status moves on to SAVING and then SAVED or ERROR_SAVING.
		                if (save)
		                {
                        	savePlaylist(newPlaylist, filename);	            	
						}
	            	}   	
	            }
	            else
	            {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
	            }
            }
            

            else if (ACTION_SAVE.equals(action))
            {
				// With no current playlist, savePlaylist ends this request with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
                
 				final Playlist oldPlaylist = Radio116816_PlaylistManager.getCurrentPlaylist();
            	final String path = intent.getStringExtra(Radio116816_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(oldPlaylist, path);
            }

            
            else if (ACTION_CANCEL.equals(action))
            {
				//NOT HANDLED HERE - the service responds to CANCEL in onStartCommand
            }
        }
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// Runs on the main thread as the intent arrives, before IntentService queues it, so a
    	// cancel takes effect while the worker is still busy.
    	if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
				cancelled = true;

				// Unlike onDestroy, this marks the file task whether it is loading or saving.
				if (store != null)
       				store.state = TaskState.CANCELLED;
				if (expander != null)
          			expander.cancel();

               	this.stopSelf();
            }
        }
    	
    	// The CANCEL intent is still queued for onHandleIntent, where it does nothing.
    	return super.onStartCommand(intent, flags, startId);
    }
    	
    
    /**
     * Shared by SAVE and by EXPAND with saving: writes through a new file task and reports SAVED
     * with the path, or ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String path)
    {
		// Fails before any file task is made, so store still refers to the previous one.
		if (playlistToSave == null || path == null || "".equals(path))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(path, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);

		
		store = new PlaylistFile(playlistToSave);
				
		if (store != null)
		{
            try
            {
				// SAVED is committed before the broadcast so receivers that query the stored
				// status see it; the return skips the error report below.
				store.save(this, path);
				setStatus(PlaylistStatus.SAVED);
    			final Intent changeIntent = new Intent();
        		changeIntent.setAction(Radio116816_PlaylistManager.ACTION_PLAYLIST_SAVED);
        		changeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        		changeIntent.putExtra(Radio116816_PlaylistManager.EXTRA_FILENAME, path);
        		this.sendBroadcast(changeIntent);
        		return;
			}
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(path, null);
	}  	
    
    
    /**
     * Returns the playlist only when the file task ends neither cancelled nor failed and its
     * timestamp is within maxAge; every other outcome returns null, with a status naming the
     * reason, except a task cancelled without failing, which changes nothing.
     */
    private Playlist loadPlaylist(String path, long maxAge)
    {
    	Playlist newPlaylist = null;

		store = new PlaylistFile();
        if (store != null)
        {
            try {
                // Read before loading, so time spent reading does not count toward the file's age.
                final long now = System.currentTimeMillis();
            	store.load(this, path);

            	if ((!store.isCancelled() && !store.isFailed()))
	            {
	            	// With maxAge 86,400,000, a file stamped 3,600,000 ms before now is FRESH and
	            	// one stamped 90,000,000 ms before is STALE; a timestamp later than now gives
	            	// a negative age, which is STALE unless maxAge is zero or less.
	            	long fileAge = now - store.timestamp;
	            	// a max age of zero or less accepts a file of any age
	            	if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge))
	            	{
	            		newPlaylist = store.readPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (store.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so it must be caught first for a
                // missing file to be reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
			catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }
    
    
    /**
     * Null until setCurrentPlaylist is first called in this process.
     */
    static Playlist getCurrentPlaylist()
    {
		return currentPlaylist;
    }
    

    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
		Radio116816_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    

    /**
     * Reads the last status written by any instance, or UNKNOWN if none; the value outlives the
     * service, so it names the last action's state rather than whether the service is running.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper)
    {        
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(SETTINGS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS))
        {              
            // valueOf accepts only PlaylistStatus constant names, which is all setStatus writes.
            storedStatus = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return storedStatus;
    }
    
    
    static boolean isExpanding(ContextWrapper contextWrapper)
    {        
        return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {        
        final PlaylistStatus storedStatus = getStoredStatus(contextWrapper);
        return storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING;
    }
    
    
    /**
     * EXPANDING counts because an expand may end by saving.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {        
        final PlaylistStatus storedStatus = getStoredStatus(contextWrapper);
        return storedStatus == PlaylistStatus.SAVING 
            || storedStatus == PlaylistStatus.EXPANDING;
    }
    
    
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(SETTINGS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (prefs != null)
        {              
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(KEY_STATUS, newStatus.name());
                // commit writes synchronously, so the status is stored before the caller sends its
                // broadcast.
                editor.commit();
            }
         }
    }
    
    
    /**
     * The STATUS extra tells receivers which action failed or was cancelled; path and id are added
     * only when not null.
     */
    private void broadcastError(String path, String oldPlaylistId)
    {
		final Intent changeIntent = new Intent();
        changeIntent.setAction(Radio116816_PlaylistManager.ACTION_PLAYLIST_ERROR);
        changeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        changeIntent.putExtra(Radio116816_PlaylistManager.EXTRA_STATUS, status.name());
		if (path != null)
    		changeIntent.putExtra(Radio116816_PlaylistManager.EXTRA_FILENAME, path);
		if (oldPlaylistId != null)
			changeIntent.putExtra(Radio116816_PlaylistManager.EXTRA_PLAYLIST_ID, oldPlaylistId);
		this.sendBroadcast(changeIntent);
   }
}
