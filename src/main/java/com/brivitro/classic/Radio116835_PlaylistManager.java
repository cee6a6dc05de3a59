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
 * Radio116835_PlaylistManager is an IntentService that retrieves the Playlist from a local cache file, 
 * and expands it with the file names, titles, etc. for each track from string array resources.
 */
public class Radio116835_PlaylistManager extends IntentService {

	public static final String ACTION_LOAD 						= "com.brivitro.classic.Radio116835.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND 					= "com.brivitro.classic.Radio116835.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE 						= "com.brivitro.classic.Radio116835.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL 					= "com.brivitro.classic.Radio116835.PlaylistManager.action.CANCEL";
	
	/**
	 * Actions carry the service number, so receivers can tell the managers apart. The extra keys
	 * below do not, so both managers share them.
	 */
	public static final String BROADCAST_ERROR 					= "com.brivitro.classic.Radio116835.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED		= "com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED 	= "com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED	 	= "com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED			= "com.brivitro.classic.Radio116835.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String EXTRA_STATUS						= "com.brivitro.classic.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME 					= "com.brivitro.classic.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS			= "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID				= "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID				= "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID		= "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID			= "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID				= "com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING		= "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Used to write to SharedPreferences
	private static final String PREFERENCES 				 	= "com.brivitro.classic.Radio116835.PlaylistManager";

	// Static data
	private static Playlist currentPlaylist;
	
	// Workers
	private volatile PlaylistFile playlistFile;
	/**
	 * These fields are volatile because they are set on the worker thread and read on the main
	 * thread in onStartCommand and onDestroy.
	 */
	private volatile PlaylistBuilder playlistExpander;
	
	// Flags/state
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;     
	
	/**
	 * Creates the service with a named worker thread.
	 */
	public Radio116835_PlaylistManager()
	{
		super("Radio116835_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can reach work already
	 * running in onHandleIntent. CANCEL is still handed to super, which queues it, and it later
	 * reaches onHandleIntent as a no-op.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals( action ))
			{
				// This flag is never reset in this instance, so any later LOAD or EXPAND handled
				// by the same instance ends as cancelled.
				cancelled = true;
				if (playlistFile != null && status != PlaylistStatus.SAVING)
					playlistFile.state = TaskState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf ends the service, and IntentService then drops intents still queued.
				// The onHandleIntent call already running continues until it returns.
				stopSelf();
			}
		}
		
		// By default tell Android not to resurrect if killed
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish.
		if (status != PlaylistStatus.SAVING)
		{
			// If there is a file operation in progress signal that it should be cancelled.
			if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning()))
				playlistFile.state = TaskState.CANCELLED;
		}
		
		// If there is a playlist expansion in progress signal that it should be cancelled.
		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{		
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals( action ))
			{
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra( Radio116835_PlaylistManager.EXTRA_FILENAME );
				// 86400000 ms is 24 hours. A value of 0 or less turns off the age check, so any
				// cached file is used.
				final long maxAgeMillis = intent.getLongExtra( Radio116835_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L );
				if (filename != null && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked only once loading is done. A playlist that did load
					// is then dropped, and currentPlaylist stays as it was.
					if (cancelled || 
							((playlistFile != null) && playlistFile.isCancelled()) || 
							((playlistExpander != null) && playlistExpander.isCancelled())
						)
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else
					{
						if (playlist != null)
						{
							// Tell anything listening that the metadata is available.
							if (playlist != null)
							{
								final Intent bintent = new Intent();
								bintent.setAction( BROADCAST_PLAYLIST_LOADED );
								bintent.addCategory( Intent.CATEGORY_DEFAULT );
								setCurrentPlaylist( playlist );
								bintent.putExtra( EXTRA_FILENAME, filename );
								sendBroadcast( bintent );
							}
						}
						else
						{
							// Status here is whatever loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING. It can also be FRESH if getPlaylist returned null.
							final Intent bintent = new Intent();
							bintent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
							bintent.addCategory( Intent.CATEGORY_DEFAULT );
							bintent.putExtra( EXTRA_STATUS, status.name() );
							bintent.putExtra( EXTRA_FILENAME, filename );
							sendBroadcast( bintent );
						}
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			}
			else if (ACTION_EXPAND.equals( action ))
			{
				setStatus( PlaylistStatus.EXPANDING );

				// Expand the current playlist held in static data.
				Playlist playlist = null;
				// EXPAND works on the static playlist from an earlier LOAD in this process.
				// Without one it ends with ERROR_EXPANDING and no ids.
				Playlist lplaylist = getCurrentPlaylist();
				if (lplaylist != null)
				{
					final String pid = lplaylist.getId();
					// Each id defaults to 0, which names no resource, and getStringArray throws
					// Resources.NotFoundException for it. All four ids must be supplied.
					final int filesResId = intent.getIntExtra( Radio116835_PlaylistManager.EXTRA_FILES_RES_ID, 0 );
					final int titlesResId = intent.getIntExtra( Radio116835_PlaylistManager.EXTRA_TITLES_RES_ID, 0 );
					final int descriptionsResId = intent.getIntExtra( Radio116835_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesResId = intent.getIntExtra( Radio116835_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0 );
					final String filename = intent.getStringExtra( Radio116835_PlaylistManager.EXTRA_FILENAME );
					boolean saveAfterExpanding = false;
					// Only an empty filename turns saving off here. A null filename still lets
					// saving run, and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename))
						saveAfterExpanding = intent.getBooleanExtra( Radio116835_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled)
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, lplaylist.getId() );
						return;
					}
					else if (lplaylist != null)
					{
						final Resources resources = getResources();
						if (resources != null)
						{
							// The builder is stored in the field before expansion so that
							// onStartCommand and onDestroy can cancel it mid-run.
							playlistExpander = new PlaylistBuilder(lplaylist.getId(), lplaylist.getName());
							if (playlistExpander != null)
							{
								final String[] files	 = resources.getStringArray(filesResId);
								final String[] titles	 = resources.getStringArray(titlesResId);
								final String[] descrs	 = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = playlistExpander.setPlaylistMode( lplaylist.getPlaylistMode() )
														.setRepeatMode( lplaylist.getRepeatMode() )
														.setOwner( lplaylist.getOwner() )
														.setSource( lplaylist.getSource() )
														.withTracks( files, titles, descrs, trackTypes )
														.build();
							}
						}
					}

					// A cancel that arrives after expansion has finished still wins, and the
					// expanded result is discarded.
					if ((playlistExpander != null) && playlistExpander.isCancelled())
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, pid );
					}
					else
					{
						if (playlist != null)
						{
							setStatus( PlaylistStatus.EXPANDED );
					
							// Tell anything listening that the metadata is available.
							if (playlist != null)
							{
								final Intent bintent = new Intent();
								bintent.setAction( BROADCAST_PLAYLIST_EXPANDED );
								bintent.addCategory( Intent.CATEGORY_DEFAULT );
								setCurrentPlaylist( playlist );
								bintent.putExtra( EXTRA_PLAYLIST_ID, (playlist != null ? playlist.getId() : "") );
								sendBroadcast( bintent );
							}

							// Saving runs on this same worker thread, so status moves from
							// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
							if (saveAfterExpanding)
								savePlaylist( playlist, filename );
						}
						else
						{
							setStatus( PlaylistStatus.ERROR_EXPANDING );
							broadcastError( null, pid );
						}
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if (ACTION_SAVE.equals( action ))
			{
				setStatus( PlaylistStatus.SAVING );
				final String filename = intent.getStringExtra( Radio116835_PlaylistManager.EXTRA_FILENAME );
				savePlaylist( getCurrentPlaylist(), filename );
			}
			else if (ACTION_CANCEL.equals( action ))
			{
				// We should not actually get here because onStartCommand above should catch the CANCEL action.
			}
		}
	}
	
	/**
	 * Returns the cached playlist only when the file loaded without cancel or failure and is
	 * fresh. Otherwise it returns null, with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
	
		playlistFile = new PlaylistFile();
		if (playlistFile != null)
		{
			try
			{
				final long now = System.currentTimeMillis();
				playlistFile.load( this, filename);
				if (playlistFile.isFailed())
					setStatus( PlaylistStatus.ERROR_LOADING );
				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					// If the file is not too old then use this cached copy.
					final long age = now - playlistFile.timestamp;
					// Example: with the default 86,400,000 ms, a file stamped 25 hours ago gives
					// an age of 90,000,000 and is STALE. A future timestamp gives a negative age
					// and is STALE too.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus( PlaylistStatus.STALE );
					}
					else
					{
						playlist = playlistFile.readPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				}				
			}
			catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, because FileNotFoundException
				// is a subclass and the reverse order does not compile.
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		return playlist;
	}
		
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus( PlaylistStatus.SAVING );
			// While status is SAVING, onDestroy does not signal this file task.
			playlistFile = new PlaylistFile( playlist );
			if (playlistFile != null)
			{
				try
				{
					playlistFile.save( this, filename );
					setStatus( PlaylistStatus.SAVED );
					final Intent bintent = new Intent();
					bintent.setAction( BROADCAST_PLAYLIST_SAVED );
					bintent.addCategory( Intent.CATEGORY_DEFAULT );
					bintent.putExtra( EXTRA_FILENAME, filename );
					sendBroadcast( bintent );
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus( PlaylistStatus.ERROR_SAVING );
					broadcastError( filename, null );
				}
			}
		}
		else
		{
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
		}
	}
	
	/**
	 * commit writes synchronously on the worker thread. Nothing clears the stored value, so the
	 * last status outlives the service, including a LOADING or SAVING left by a killed process.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		final SharedPreferences preferences = getSharedPreferences( Radio116835_PlaylistManager.PREFERENCES, Context.MODE_PRIVATE );
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString( "STATUS", status.name() );
				editor.commit();
			}
		}
	}
	
	/**
	 * The second argument goes out as EXTRA_PLAYLIST_ID, and callers pass the playlist id or null.
	 */
	private void broadcastError(String filename, String playlistTitle)
	{
		final Intent bintent = new Intent();
		bintent.setAction( BROADCAST_ERROR );
		bintent.addCategory( Intent.CATEGORY_DEFAULT );
		bintent.putExtra( EXTRA_STATUS, status.name() );
		if (filename != null)
			bintent.putExtra( EXTRA_FILENAME, filename );
		if (playlistTitle != null)
			bintent.putExtra( EXTRA_PLAYLIST_ID, playlistTitle );
		sendBroadcast( bintent );		
	}

	/**
	 * Gets the current playlist, this is only valid if the status indicates data was loaded or expanded.
	 * @return current playlist
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * This is a plain static field with no locking. It is written on the worker thread and shared
	 * by every instance in the process.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Reads the status of the service from persistent storage. You can poll this method but it makes
	 * more sense to use this at startup to determine if your callee is running or has completed and
	 * save anything necessary in shared data. You can then use other methods like {@link #isLoadingOrExpanding(ContextWrapper context)} to
	 * poll for state changes.
	 * @param context the Context to use to get access to SharedPreferences
	 * @return the status, UNKNOWN indicates no status has been read, which may be because the
	 * service is not running, that no status was previously stored, or the persistent storage had
	 * not been initialized or could not be read.
	 */
	static PlaylistStatus readStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences( Radio116835_PlaylistManager.PREFERENCES, Context.MODE_PRIVATE );
		// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
		if (preferences != null && preferences.contains( "STATUS" ))
			status = PlaylistStatus.valueOf( preferences.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ));
		return status;
	}

	/**
	 * Returns true if the service is running and is expanding metadata. It can be called directly
	 * within a ContextWrapper derivative.
	 * @param context the Context to use to get acess to SharedPreferences
	 * @return true if the service is running and is actively expanding data, false otherwise (service 
	 * is not running or has loaded or expanded data.)
	 * @see {@link #isLoadingOrExpanding(ContextWrapper context)} 
	 */
	static boolean isExpanding( ContextWrapper context )
	{
		return readStatus( context ) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the service is running and is busy loading or expanding metadata. It can be
	 * called directly within a ContextWrapper derivative.
	 * @param context the Context to use to get acess to SharedPreferences
	 * @return true if the service is running and is actively loading or expanding data, false
	 * otherwise (service is not running or has loaded or expanded data.)
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context )
	{
		final PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the service is running and is busy saving or expanding metadata. It can be
	 * called directly within a ContextWrapper derivative.
	 * @param context the Context to use to get acess to SharedPreferences
	 * @return true if the service is running and is actively saving or expanding data, false
	 * otherwise (service is not running or has loaded or expanded data.)
	 */
	static boolean isSavingOrExpanding( ContextWrapper context )
	{
		final PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
