/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * while a CANCEL intent acts at once through onStartCommand on the main thread. Each step records
 * its progress in the status field and, through setStatus, in a private SharedPreferences entry
 * that the static readStatus helpers read back for other components. Results are shared through
 * the static currentPlaylist, which LOAD and EXPAND replace on success and which EXPAND and SAVE
 * read, and through broadcasts named for each outcome. The store and expander fields expose the
 * running PlaylistFile and PlaylistBuilder, so cancellation and onDestroy can reach them from the
 * other thread.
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

public class Radio116828_PlaylistManager extends IntentService {
	
	/**
	 * Static, so every instance of the service uses the same playlist for as long as the process
	 * lives; it is replaced only by a successful LOAD or EXPAND, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared, so once set, every later
	 * LOAD or EXPAND in this instance ends as cancelled; volatile so the worker thread sees the
	 * write.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Holds the last value passed to setStatus; volatile because onStartCommand and onDestroy read
	 * it on the main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile store = null;
	private volatile PlaylistBuilder expander = null;
	
	public Radio116828_PlaylistManager() {
		 // IntentService uses this name for its worker thread.
		 super("Radio116828_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return Radio116828_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Returns a playlist only when the file loads without cancellation or failure and is fresh
	 * enough; in every other case it returns null and leaves the reason in status for the caller's
	 * broadcast.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMilliseconds) {
		Playlist result = null;
		this.store = new PlaylistFile();
		if (this.store != null) {
			try {
				// The time is taken before loading, so time spent in load is not added to the
				// stored age.
				long currentTime = System.currentTimeMillis();
				this.store.load(this, filename);
				// A failed store reports ERROR_LOADING. A cancelled one keeps LOADING for the caller
				// to replace. Null is returned.
				if (this.store.isCancelled() || this.store.isFailed()) {
					if (this.store.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// The store's timestamp field is read only after load has returned.
					long recordedTime = this.store.timestamp;
					long storedAge = currentTime-recordedTime;
					// A maxAge of zero or less turns the age check off; a timestamp in the future
					// gives a negative age, which also counts as stale. Example: maxAge 86400000
					// and an age of 90000000 ms gives STALE and a null result.
					if (maxAgeMilliseconds>0L && (storedAge<0L || storedAge>maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = this.store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch has to come before the IOException one, because FileNotFoundException
				// is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		return result;
	}
	
	/**
	 * Reports UNKNOWN when nothing has been stored yet; the preferences name must match the one
	 * setStatus writes to. Enum.valueOf throws IllegalArgumentException for a stored string that
	 * names no constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper parent) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = parent.getSharedPreferences("com.brivitro.classic.Radio116828.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}			
		return result;
	}
	
	/**
	 * Lets other code install the playlist that a later EXPAND or SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio116828_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an ERROR
	 * broadcast, whose filename extra is left out when filename is null; an IOException reaches
	 * the same tail.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist!=null && filename!=null && !"".equals(filename)) {
			// SAVING is set again here, so an auto-save after EXPAND also shows it, and onDestroy
			// and onStartCommand leave the store alone while it writes.
			setStatus(PlaylistStatus.SAVING); 
			this.store = new PlaylistFile(playlist);
			if (this.store != null) {
				try {
					this.store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast that a playlist has been saved successfully...
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					// Returning early keeps the ERROR_SAVING tail below from running after a
					// successful save.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}				
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field first and then persists the name, so the field and the stored status agree
	 * once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		// Store new status in Shared Preferences for later retrieval by other Activities and Services. 
		final SharedPreferences prefs = this.getSharedPreferences("com.brivitro.classic.Radio116828.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs!=null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor!=null) {
				editor.putString("STATUS", status.name());	
				// commit writes synchronously on the worker thread, so readStatus in another
				// component sees the new value once this returns.
				editor.commit();
			} 
		}			
	}

	/**
	 * The STATUS extra is taken from the status field, so each caller calls setStatus before this.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
		if (filename!=null) {
			broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID!=null) {
			broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These helpers read the persisted status instead of the field, so any ContextWrapper can call
	 * them; the value lasts after the service stops, so they report the last status written.
	 */
	static boolean isExpanding(final ContextWrapper parent) {
		return (Radio116828_PlaylistManager.readStatus(parent)==PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper parent) {
		PlaylistStatus s = Radio116828_PlaylistManager.readStatus(parent);
		return (s==PlaylistStatus.LOADING || s==PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper parent) {
		PlaylistStatus s = Radio116828_PlaylistManager.readStatus(parent);
		return (s==PlaylistStatus.SAVING || s==PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cut short; any other pending or running store is marked
		// CANCELLED directly through its state field.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.store != null && (this.store.isPending() || this.store.isRunning())) {
				// Playlist isn't being saved and the store is still busy. Cancel it.
				this.store.state = TaskState.CANCELLED;
			} 
		}
		// Cancel expansion in progress
		if (this.expander!=null && (this.expander.isPending() || this.expander.isRunning()) ) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent!=null) {
			String action = intent.getAction();
			if ("com.brivitro.classic.Radio116828.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is written before the filename is checked, so a missing filename still
				// passes through LOADING on its way to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
				// Without the extra, files older than 86400000 ms (24 hours) count as stale.
				long maxAge = intent.getLongExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename!=null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Cancellation wins over a loaded result, which is then thrown away; an
					// expander cancelled by an earlier EXPAND in this instance also marks the load
					// as cancelled.
					if (cancelled || ((this.store!=null) && this.store.isCancelled()) || ((this.expander!=null) && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null); 
					} else {
						if (loadedPlaylist!=null) {
							if (loadedPlaylist != null) {
								// Broadcast that a playlist was loaded successfully...
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only on success, so a failed load
								// keeps the previous playlist.
								Radio116828_PlaylistManager.currentPlaylist = loadedPlaylist;
								broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// Here status still holds what loadPlaylist set, so receivers learn
							// why no playlist came back.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// One of STALE, NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					// A null or empty filename never reaches loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.brivitro.classic.Radio116828.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND rebuilds currentPlaylist, keeping its settings and taking its tracks from
				// four string-array resources named by the intent.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist sourcePlaylist = Radio116828_PlaylistManager.currentPlaylist;
				if (sourcePlaylist!=null) {
					String playlistID = sourcePlaylist.getId();
					// Each ID must name a string-array resource; getStringArray throws
					// Resources.NotFoundException for an ID that does not exist, such as the
					// default 0.
					int filesResource = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResource = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResource = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResource = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
					// Auto-save needs the flag and a non-empty name; a null filename passes this
					// test, but savePlaylist then rejects it with ERROR_SAVING.
					boolean autoSaveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist expandedPlaylist = null;
					// A CANCEL that came before this request stops it before any resources are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else {
						if (sourcePlaylist!=null) {
							Resources resources = this.getResources();
							if (resources!=null) {
								// The new playlist keeps the source's id and name, copies its
								// source, modes and owner, and gets its track data from the four
								// arrays.
								this.expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
								if (this.expander!=null) {
									String[] files = resources.getStringArray(filesResource);
									String[] titles = resources.getStringArray(titlesResource);
									String[] descriptions = resources.getStringArray(descriptionsResource);
									String[] trackTypes = resources.getStringArray(trackTypesResource);
									expandedPlaylist = this.expander
										.setSource(sourcePlaylist.getSource())
										.setPlaylistMode(sourcePlaylist.getPlaylistMode())
										.setRepeatMode(sourcePlaylist.getRepeatMode())
										.setOwner(sourcePlaylist.getOwner())
										.withTracks(files, titles, descriptions, trackTypes)
										.build();
								} 
							} 
						}						
					}
					// A cancel that arrives during build wins over any result it returned.
					if (this.expander!=null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else {
						if (expandedPlaylist!=null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								// Broadcast that we have expanded the playlist successfully...
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces currentPlaylist before receivers
								// hear of it.
								Radio116828_PlaylistManager.currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							} 
							// The save runs after the EXPANDED broadcast and moves status on to
							// SAVED or ERROR_SAVING, each with its own broadcast.
							if (autoSaveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					}
				} else {
					// Without a current playlist there is nothing to expand, so no playlist id can
					// be sent.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.brivitro.classic.Radio116828.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again only when its inputs pass; otherwise status goes
				// straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Radio116828_PlaylistManager.currentPlaylist, intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME"));
			} else if ("com.brivitro.classic.Radio116828.PlaylistManager.action.CANCEL".equals(action)) {
	        	/* Cancellation is handled in onStartCommand */
	        }
        }
	}

	/**
	 * Runs on the main thread as each intent arrives, so CANCEL takes effect while the worker is
	 * still busy with an earlier request.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startID) {
		if (intent != null) {
			String actionStartCommand = intent.getAction();
			if ("com.brivitro.classic.Radio116828.PlaylistManager.action.CANCEL".equals(actionStartCommand)) {
				this.cancelled = true;
				// While a save is running the store is left alone, as in onDestroy.
				if (this.store != null && this.status != PlaylistStatus.SAVING) {
					this.store.state = TaskState.CANCELLED;
				}
				if (this.expander!=null) {
					this.expander.cancel();
				}
				// stopSelf stops the service, so onDestroy then runs and cancels any store or
				// expander that is still busy.
				this.stopSelf();
			}
		}
		// The superclass queues every intent, CANCEL included, for onHandleIntent, where the
		// CANCEL branch does nothing.
		return super.onStartCommand(intent, flags, startID);
	}
}
