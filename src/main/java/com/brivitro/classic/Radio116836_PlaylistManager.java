/*
 * Runs playlist load, expand, save and cancel requests sent as actions with the Radio116836
 * prefix. onHandleIntent handles LOAD, EXPAND and SAVE one at a time on the IntentService worker
 * thread. onStartCommand sees CANCEL on the main thread at once and marks the running PlaylistFile
 * or PlaylistBuilder cancelled. Each stage writes its PlaylistStatus to a field and to private
 * SharedPreferences, so the static status queries work from any Context. Results go out as
 * broadcasts, and a loaded or expanded playlist becomes the static currentPlaylist that EXPAND and
 * SAVE read.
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

public class Radio116836_PlaylistManager extends IntentService
{
	/**
	 * Static, so a playlist from one request outlives it for later EXPAND and SAVE requests; it
	 * changes only on a successful load or expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistBuilder playlistExpander;
	
	/**
	 * Set by a CANCEL action and not reset anywhere here, so later LOAD requests in this instance
	 * report CANCELLED_LOADING and later EXPAND requests stop early.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status      = PlaylistStatus.UNKNOWN;
	
	public Radio116836_PlaylistManager()
	{
		super("Radio116836_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file loads and is fresh, else null with the reason left
	 * in status. The PlaylistFile goes into the field first so a CANCEL or onDestroy can reach it
	 * during load.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist pl = null;
		
		playlistFile = new PlaylistFile();
		if(playlistFile != null)
		{
			try
			{
				long timestamp = System.currentTimeMillis();
				playlistFile.load(this, filename);
	
				// On a cancelled load no status is set here and null is returned, leaving LOADING
				// for the caller; a failed load sets ERROR_LOADING.
				if(!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					// Example: a clock reading of 10,000,000 and a file stamp of 9,000,000 give an
					// age of 1,000,000 ms, within the default 86,400,000, so FRESH; a stamp later
					// than the clock reading gives a negative age and STALE.
					long age = timestamp - playlistFile.timestamp;

					// a non-positive maxAge accepts a playlist of any age
					if( (maxAge <= 0) || ((age >= 0) && (age <= maxAge)) )
					{
						pl = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(playlistFile.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has stored a value; reads SharedPreferences, not the
	 * instance, so it needs no running service. Enum valueOf throws IllegalArgumentException on a
	 * stored name that is no PlaylistStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences store = context.getSharedPreferences("com.brivitro.classic.Radio116836.PlaylistManager", Context.MODE_PRIVATE);
		if( (store != null) && store.contains("STATUS") )
		{
			String name = store.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING; otherwise the playlist is
	 * wrapped in a new PlaylistFile, saved, and PLAYLIST_SAVED or ERROR_SAVING is broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if( (playlist == null) || (filename == null) || "".equals(filename) )
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			// SAVING is set before playlistFile is replaced, so onStartCommand and onDestroy leave
			// this save unmarked.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if(playlistFile != null)
			{
				try
				{
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences store = getSharedPreferences("com.brivitro.classic.Radio116836.PlaylistManager", Context.MODE_PRIVATE);
		if(store != null)
		{
			SharedPreferences.Editor storeEditor = store.edit();
			if(storeEditor != null)
			{
				storeEditor.putString("STATUS", status.name());
				storeEditor.commit();
			}
		}
	}

	/**
	 * Carries the current status name, so each caller sets the failing status first; filename and
	 * playlistID extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
		if(filename != null)
		{
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistID != null)
		{
			intent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return (getStatus(context) == PlaylistStatus.EXPANDING) ? true : false;
	}

	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) ) ? true : false;
	}

	/**
	 * EXPANDING counts here too, so during an expand both isLoading and isSaving return true.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) ? true : false;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// A PlaylistFile in the SAVING phase is not marked cancelled, so the file being written is
		// not cut off.
		if(status != PlaylistStatus.SAVING)
		{
			if( (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning()) )
			{
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if( (playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()) )
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, one queued intent at a time; a null or unknown action does
	 * nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			String action = intent.getAction();

			if( "com.brivitro.classic.Radio116836.PlaylistManager.action.LOAD".equals(action) )
			{
				setStatus(PlaylistStatus.LOADING);

				String filename  = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
				// Without the extra, maxAge is 86,400,000 ms, one day; 0 or less accepts a file of
				// any age.
				long   maxAge    = intent.getLongExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if( (filename == null) || "".equals(filename) )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Also checks the expander left from an earlier EXPAND, and turns a cancelled
					// load, for which loadPlaylist set no status, into CANCELLED_LOADING.
					if(cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled()) )
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(playlist != null)
					{
						if(playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if( "com.brivitro.classic.Radio116836.PlaylistManager.action.EXPAND".equals(action) )
			{
				// EXPAND starts from the shared currentPlaylist, so a LOAD or setCurrentPlaylist
				// must come first; without it ERROR_EXPANDING is broadcast with no ids.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if(playlist != null)
				{
					String playlistID   = playlist.getId();
					int    filesResID   = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);
					int    titlesResID  = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);
					int    descsResID   = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int    typesResID   = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String savePath     = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
					// An empty save path turns saving off; a null path still reads
					// SAVE_AFTER_EXPANDING, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfter   = (("".equals(savePath) == true) ? false : intent.getBooleanExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						playlist = null;
						return;
					}
					else if(playlist != null)
					{
						Resources resources = getResources();
						if(resources != null)
						{
							// Kept in the field before building so a CANCEL or onDestroy can
							// cancel it mid-build.
							playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if(playlistExpander != null)
							{
								String[] files  = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descs  = resources.getStringArray(descsResID);
								String[] types  = resources.getStringArray(typesResID);
								// The new playlist keeps the current id, name, source, modes and
								// owner, with tracks from the four string arrays named by the
								// resource id extras.
								playlist = playlistExpander.setSource(playlist.getSource()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).withTracks(files, titles, descs, types).build();
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					// Checks the builder itself, since a CANCEL can arrive after the cancelled
					// check above.
					if(playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before any save, so the save and later requests use the
							// expanded playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if(saveAfter)
						{
							savePlaylist(playlist, savePath);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if( "com.brivitro.classic.Radio116836.PlaylistManager.action.SAVE".equals(action) )
			{
				// savePlaylist reports ERROR_SAVING when currentPlaylist is null or the filename
				// extra is null or empty.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME"));
			}
			else if( "com.brivitro.classic.Radio116836.PlaylistManager.action.CANCEL".equals(action) )
			{
				// do nothing; onStartCommand() has already handled this action
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL acts while
	 * onHandleIntent is still busy with earlier work.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			
			if( "com.brivitro.classic.Radio116836.PlaylistManager.action.CANCEL".equals(action) )
			{
				cancelled = true;
				if(playlistFile != null && status != PlaylistStatus.SAVING)
				{
					playlistFile.state = TaskState.CANCELLED;
				}
				if(playlistExpander != null)
				{
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still passed to IntentService and queued; onHandleIntent ignores
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
