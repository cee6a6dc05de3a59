/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. A load reads a PlaylistFile, rejects it when its timestamp
 * is too old and stores the result in the static current playlist. An expand rebuilds that
 * playlist with track arrays from string-array resources through a PlaylistBuilder, and may then
 * save it. Each step records its PlaylistStatus in a field and in private shared preferences,
 * which readStatus and the is... helpers poll. A cancel request is handled on the main thread in
 * onStartCommand by setting flags the worker checks.
 */
package com.brivitro.classic;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116839_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and by callers through the static accessors; replaced only when a
	 * load or an expand yields a playlist, and read as the input of expand and save.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Written on the main thread by a cancel request and read on the worker thread, hence
	 * volatile; nothing resets it, so it stays set for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the value last written to shared preferences; broadcasts copy its name, and SAVING
	 * keeps the cancel paths away from the file task.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Held in a field so that onStartCommand and onDestroy can reach a build in progress and
	 * cancel it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * The file task of the latest load or save; the cancel paths mark it CANCELLED by writing its
	 * state directly.
	 */
	private volatile PlaylistFile playlistFile;
	
	public Radio116839_PlaylistManager() {
		super("Radio116839_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	// Accessors:

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist ( final Playlist currentPlaylist ) {
		Radio116839_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
	
		// A pending read or write is cancelled unless a save is in progress
		if ( status != PlaylistStatus.SAVING && playlistFile != null && ( playlistFile.isPending() || playlistFile.isRunning() ) ) {
			playlistFile.state = TaskState.CANCELLED;
		}
		
		if ( expander != null && ( expander.isPending() || expander.isRunning() ) ) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Called on the worker thread, one intent at a time, so loads, expands and saves never overlap
	 * within this instance. Each branch sets the status before it broadcasts, because the error
	 * broadcasts carry the status in effect at that moment.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = null;
				// Without the extra the limit is DEFAULT_MAX_AGE_MILLISECS, 86,400,000 ms or 24
				// hours; a value of zero or less disables the age check in loadPlaylist.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, DEFAULT_MAX_AGE_MILLISECS );
				if ( filename != null && ! "".equals(filename) ) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked before the result, so a playlist read just before a
					// cancel request arrived is not published.
					if (cancelled || ( playlistFile != null && playlistFile.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if ( playlist == null ) {
						// The status extra is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						final Intent errorIntent = new Intent();
						errorIntent.setAction(com.brivitro.classic.Radio116839_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						errorIntent.putExtra(EXTRA_STATUS, this.status.name());
						errorIntent.putExtra(EXTRA_FILENAME, filename);
						this.sendBroadcast(errorIntent);
					} else if ( playlist != null ) {
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast goes out, so receivers calling
						// getCurrentPlaylist see the new playlist.
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						this.sendBroadcast(broadcast);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// The local copy shadows the static field, so the expansion works on one snapshot
				// even if setCurrentPlaylist is called meanwhile.
				final Playlist currentPlaylist = getCurrentPlaylist();
				String playlistId = null;
				if ( currentPlaylist != null ) {
					playlistId = currentPlaylist.getId();
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a missing filename still lets the flag through;
					// savePlaylist then rejects the null name and reports ERROR_SAVING after the
					// expanded broadcast.
					final boolean saveAfterExpanding = ( ! "".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, currentPlaylist.getId());
						return;
					} else {
						if ( currentPlaylist != null ) {
							final Resources resources = this.getResources();
							if ( resources != null ) {
								// Stored in the field before building so that a cancel request can
								// call cancel on it while build runs.
								this.expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
								if ( this.expander != null ) {
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									// The new playlist keeps the id, name, source, modes and owner
									// of the current one and takes only its tracks from the four
									// resource arrays.
									playlist = expander.setSource(currentPlaylist.getSource()).setPlaylistMode(currentPlaylist.getPlaylistMode())
											.setRepeatMode(currentPlaylist.getRepeatMode()).setOwner(currentPlaylist.getOwner())
											.withTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// A builder that reports cancelled takes precedence over any result, so
					// nothing is published even when build returned a playlist.
					if ( ( expander != null ) && expander.isCancelled() ) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if ( playlist != null ) {
						this.setStatus(PlaylistStatus.EXPANDED);
						if ( playlist != null ) {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							Radio116839_PlaylistManager.currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							this.sendBroadcast(broadcast);
						}
						// The save follows the expanded broadcast, so receivers learn of the
						// expansion first and of the save result in a separate broadcast.
						if ( saveAfterExpanding ) {
							this.savePlaylist(playlist, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// From here on the status is SAVING, so a cancel request leaves playlistFile
				// alone.
				this.setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, 
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast; success sets SAVED, broadcasts the filename and returns
	 * early.
	 */
	private void savePlaylist ( Playlist playlist, String filename ) {
		if ( playlist != null && filename != null && ! "".equals(filename) ) {
			this.setStatus(PlaylistStatus.SAVING);
			// Replaces any earlier load or save task in the field, so cancellation now targets
			// this one.
			this.playlistFile = new PlaylistFile(playlist);
			if ( playlistFile == null ) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				final Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, filename);
				this.sendBroadcast(broadcast);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}
	
	/**
	 * Updates the field and the shared preferences together; commit writes synchronously, so a
	 * readStatus call made after this returns sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences pmPreferences = this.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if ( pmPreferences != null ) {
			SharedPreferences.Editor editor = pmPreferences.edit();
			if ( editor != null ) {
				editor.putString(PLAYLIST_MANAGER_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The filename and playlist id extras are added only when non-null, so receivers must treat
	 * either as optional.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.sendBroadcast(broadcast);
	}
	
	/**
	 * Static methods for reading the status from shared preferences:
	 */

	static PlaylistStatus readStatus(final ContextWrapper context) {
		// Returns UNKNOWN when the preferences hold no status key; a stored name matching no
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences pmPreferences = context.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if ( pmPreferences != null && pmPreferences.contains(PLAYLIST_MANAGER_STATUS) ) {
			status = PlaylistStatus.valueOf(pmPreferences.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding ( final ContextWrapper context ) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding ( final ContextWrapper context ) {
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding ( final ContextWrapper context ) {
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

    /**
     * Returns a playlist only when the file loaded and is fresh; otherwise returns null, and a
     * cancelled file task leaves the status at LOADING.
     */
    private Playlist loadPlaylist ( String filename, final long maxAgeMillis ) {
    	Playlist playlist = null;
    	this.playlistFile = new PlaylistFile();
    	if ( this.playlistFile != null ) {
    		try {
        		// Taken before load, so time spent loading does not count toward the file's age.
        		final long now = System.currentTimeMillis();
    			this.playlistFile.load(this, filename);
    			if ( ! (this.playlistFile.isCancelled() || this.playlistFile.isFailed() ) ) {
    				final long timestamp =  this.playlistFile.timestamp;
    				final long age = now - timestamp;
    				// With the default limit, a file stamped 90,000,000 ms before now has age
    				// 90,000,000 > 86,400,000 and is STALE; a stamp later than now gives a
    				// negative age and is STALE as well.
    				if ( maxAgeMillis > 0 && ( age < 0 || age > maxAgeMillis ) ) {
    					this.setStatus(PlaylistStatus.STALE);
    				} else {
    					playlist = playlistFile.readPlaylist(this);
    					this.setStatus(PlaylistStatus.FRESH);
    				}
    			} else if ( this.playlistFile.isFailed() ) {
    				this.setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		} catch ( FileNotFoundException fnfe ) {
    			// FileNotFoundException is caught ahead of its superclass IOException, so a
    			// missing file gets NOT_FOUND instead of ERROR_LOADING.
    			this.setStatus(PlaylistStatus.NOT_FOUND);
    		} catch ( IOException ioe ) {
    			ioe.printStackTrace();
    			this.setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	return playlist;
    }
    
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
	 * effect while the worker is still busy; the cancel intent is still passed on and later
	 * reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if ( intent != null && ACTION_CANCEL.equals(intent.getAction()) ) {
			this.cancelled = true;
			if ( this.playlistFile != null && this.status != PlaylistStatus.SAVING ) {
                this.playlistFile.state = TaskState.CANCELLED;
			}
			if ( this.expander != null ) {
				this.expander.cancel();
			}
			// Stopping leads to onDestroy, which repeats the cancellation checks for anything
			// still pending or running.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	// Constants:

    // Default playlist expiration age:
    private final static long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    
	// Actions:
	
	final static String ACTION_LOAD = "com.brivitro.classic.Radio116839.PlaylistManager.action.LOAD";
	/**
	 * Action and broadcast strings include this manager's name while the extra keys do not, so
	 * only the action tells the managers apart.
	 */
	final static String ACTION_EXPAND = "com.brivitro.classic.Radio116839.PlaylistManager.action.EXPAND";
	final static String ACTION_SAVE = "com.brivitro.classic.Radio116839.PlaylistManager.action.SAVE";
	final static String ACTION_CANCEL = "com.brivitro.classic.Radio116839.PlaylistManager.action.CANCEL";

	// Broadcast actions:

	final static String BROADCAST_PLAYLIST_LOADED = "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent for a load that was not cancelled but yielded no playlist; other failures use
	 * BROADCAST_ERROR.
	 */
	final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	final static String BROADCAST_PLAYLIST_EXPANDED = "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	final static String BROADCAST_PLAYLIST_SAVED = "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.PLAYLIST_SAVED";
	final static String BROADCAST_ERROR = "com.brivitro.classic.Radio116839.PlaylistManager.broadcast.ERROR";
	
	// Extras:

	final static String EXTRA_FILENAME = "com.brivitro.classic.PlaylistManager.extra.FILENAME";
	final static String EXTRA_PLAYLIST_ID = "com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID";
	final static String EXTRA_MAX_AGE_MILLISECONDS = "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final static String EXTRA_FILES_RESOURCE_ID = "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID";
	final static String EXTRA_TITLES_RESOURCE_ID = "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID";
	final static String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final static String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final static String EXTRA_SAVE_AFTER_EXPANDING = "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	final static String EXTRA_STATUS = "com.brivitro.classic.PlaylistManager.extra.STATUS";

	// Shared preferences key for the status of background operations:
	
	final static String PLAYLIST_MANAGER_STATUS = "STATUS";

	// Shared preferences file names:
	
	final static String PREFERENCES_FILE = "com.brivitro.classic.Radio116839.PlaylistManager";
	
}
