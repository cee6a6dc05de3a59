package com.brivitro.classic;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class provides a component that 
 * loads, expands, and saves playlists. 
 * The requests arrive in the form of Intents 
 * sent to this component's onHandleIntent method. 
 * The component is a service and therefore runs on 
 * a background thread.
 * 
 * The basic requests this component responds to include:
 * 
 * 		1. loading a playlist from one of the playlist files in the
 * 		   app's internal storage
 * 		2. expanding a playlist with the track data held in the app's
 * 		   string array resources
 * 		3. saving a playlist to one of the app's internal storage files
 * 		4. canceling loading or expanding
 * 		5. querying the status
 * 
 *
 */
public class Radio116812_PlaylistManager extends IntentService {

	/** the name used to register this component with the OS */
	private static final String NAME = "Radio116812_PlaylistManager";
	
	/** the playlist that was last loaded or expanded */
	private static Playlist currentPlaylist = null;

	/** the object used to load (but not expand) a podcast playlist */
	private volatile PlaylistFile playlistLoader = null;

	/** the object used to expand a podcast playlist */
	private volatile PlaylistBuilder playlistExpander = null;

	/** indicates if an async cancel request was received */
	private volatile boolean cancelRequested = false;

	/** the status of loading, expanding, saving, etc. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns the current playlist, the one that was last loaded or expanded.
	 * WARNING: the playlist may have been tampered with since the reference
	 * returned by this method is not read-only. For example, the playlist may
	 * have been sorted or filtered.
	 */
	static Playlist getCurrentPlaylist() {
		// This field is static, so it outlives each service instance. It is null until a load or
		// expand succeeds or a client calls setCurrentPlaylist.
		return currentPlaylist;
	} // end getCurrentPlaylist

	/**
	 * Returns the status of loading, expanding, or saving. Returns
	 * PlaylistStatus.UNKNOWN if no status could be retrieved.
	 * 
	 * @param context
	 *            : the application context invoking this method
	 * @return the playlist's status
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// The status is read from the persisted store rather than the status field, so any
		// component can query it without a service instance. It is UNKNOWN until a status has been
		// written.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// the name of the shared preferences storage holding the status
		final String name = "com.brivitro.classic.Radio116812.PlaylistManager";
		// Each manager class has its own store, so the status written by one never shows up in the
		// other's queries.
		SharedPreferences storage = context.getSharedPreferences(name,
				MODE_PRIVATE);

		// if the handle to the storage is good and it has the status
		// save then get the status and return it
		if (storage != null && storage.contains("STATUS")) {
			// setStatus only ever writes name() values, and valueOf throws
			// IllegalArgumentException for anything that is not a PlaylistStatus constant.
			result = PlaylistStatus.valueOf(storage.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		} // end if
		return result;
	} // end getStatus

	/**
	 * Returns true if the service is in the midst of an expand operation. Note,
	 * there is a race condition here, but the timing would have to be precise.
	 * 
	 * @param context : the application context used to get access to shared preferences
	 * @return true if the service is expanding a playlist; otherwise, false.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	} // end isExpanding
	
	/**
	 * Returns true if the service is in the midst of loading OR expanding a
	 * playlist. Note, there is a race condition here, but the timing would have
	 * to be precise.
	 * 
	 * @param context
	 *            : the application context used to get access to shared
	 *            preferences
	 * @return true if the service is loading OR expanding a playlist; otherwise, false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	} // end isLoadingOrExpanding
	
	/**
	 * Returns true if the service is in the midst of saving OR expanding a 
	 * playlist. Note, there is a race condition here, but the timing would have 
	 * to be precise.
	 * @param context : the application context used to get access to shared 
	 * preferences
	 * @return true if the service is saving OR expanding a playlist; otherwise, false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	} // end isSavingOrExpanding

	/**
	 * Sets the current playlist to the specified playlist. Normally,
	 * the current playlist is set whenever the service loads or expands
	 * a playlist. In some cases, such as changing the sort order or the
	 * filtering, etc. the current playlist will get updated by the client
	 *
	 * @param playlist the playlist to make the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Later EXPAND and SAVE requests act on whatever playlist is set here.
		Radio116812_PlaylistManager.currentPlaylist = playlist;
	} //end setCurrentPlaylist
	
	/**
	 * Constructs a Radio116812_PlaylistManager. This component acts as a
	 * service and handles requests issued through startService.
	 */
	public Radio116812_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(NAME);
	} // end Radio116812_PlaylistManager

	/**
	 * Loads a playlist from the specified file. The playlist is
	 * unexpanded; its track data needs to be expanded afterwards.
	 * 
	 * @param fileName: the file to load
	 * @param maxAge : the maximum number of milliseconds the file can be old before it is considered stale
	 * 				   and will not be loaded (0 or less disables the check)
	 * @return the playlist loaded or null if there was an error
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		//set the result to nothing
		Playlist result = null;

		// create a loader to load the playlist data
		this.playlistLoader = new PlaylistFile();
		if (this.playlistLoader != null) {
			try {
				// get the current time which will be compared to the file
				// timestamp
				long currentTime = System.currentTimeMillis();

				// currentTime is taken before the load, so the time spent loading does not count
				// toward the file's age. With a maxAge of 86400000, a timestamp 90000000 ms before
				// currentTime is 3600000 ms over and gives STALE. A timestamp later than
				// currentTime gives a negative oldness and is also STALE. A maxAge of 0 or less
				// accepts any file.
				this.playlistLoader.load(this, fileName);
				// A cancelled load sets no status here and returns null; a failed load sets
				// ERROR_LOADING and returns null.
				if (!this.playlistLoader.isCancelled()
						&& !this.playlistLoader.isFailed()) {
					// see how old the file is
					long oldness = currentTime - this.playlistLoader.timestamp;

					// a playlist older than the maximum age is stale
					if (maxAge > 0 && (oldness < 0 || oldness > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// read the data from the file
						result = this.playlistLoader.readPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					} // end if
				} else if (!this.playlistLoader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} // end if
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first;
				// swapping the two clauses does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} // end if
		} // end if

		return result;
	} // end loadPlaylist

	/**
	 * Saves the specified playlist to the specified file.
	 * 
	 * @param playlist the playlist to save to a file
	 * @param fileName the file's name, not including a path to internal storage
	 * 
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist, or a null or empty file name, goes straight to ERROR_SAVING and the
		// error broadcast below.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);

			// create a file to load/save the playlist file
			this.playlistLoader = new PlaylistFile(playlist);
			if (this.playlistLoader == null) {
				return;
			} // end if

			try {
				this.playlistLoader.save(this, fileName);

				// The status is committed before the broadcast, so a receiver calling getStatus
				// already sees SAVED.
				setStatus(PlaylistStatus.SAVED);

				// intent to let clients know that a playlist has been saved
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTENDED_DATA_FILENAME, fileName);

				this.sendBroadcast(broadcast);
				// Returning here keeps success out of the error handling below, which is reached
				// only for invalid arguments or an IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			} // end try-catch
		} // end if

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	} // end savePlaylist
	
	/**
	 * Stores a copy of the specified status in shared preferences. This method can be accessed
	 * on multiple threads either through an invocation to this
	 * component from one of the app's clients or an invocation
	 * to this component's onHandleIntent service. A shared preference
	 * with private mode is used to hold the status.
	 * 
	 * @param newStatus : the new status
	 */
	private void setStatus(PlaylistStatus newStatus) {
		//store the status locally
		this.status = newStatus;
		
		//store the status as a preference so applications 
		//initiating queries will be notified
		
		// the name of the shared preferences storage holding the status
		final String name = "com.brivitro.classic.Radio116812.PlaylistManager";
		// This store name and the STATUS key must match getStatus, or status queries return
		// UNKNOWN.
		SharedPreferences storage = getSharedPreferences(name,
				MODE_PRIVATE);

		// if the handle to the storage is good
		// then save and commit the status
		if (storage != null) {
			SharedPreferences.Editor editor = storage.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so the status is persisted before the caller sends
				// a broadcast, and getStatus in another component reads the new value.
				editor.commit();
			} // end if
		} // end if
	} // end setStatus
	
	/**
	 * Builds a broadcast intent (PlaylistManager.broadcast.ERROR) include the
	 * component's status as well as the name of the file being loaded or saved,
	 * which is included if specified or the playlist id included if specified,
	 * and broadcasts the intent.
	 * 
	 * @param fileName
	 *            : the name of the file being loaded or saved (may be null)
	 * @param playlistId
	 *            : the id of the playlist being (may be null)
	 */
	private void broadcastError(String fileName, String playlistId) {
		// intent to let clients know that the manager has encountered an error
		Intent broadcast = new Intent();
		// The status extra comes from the status field at the time of the call, so callers set the
		// failure status first.
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		// the status is always included
		broadcast.putExtra(EXTENDED_DATA_STATUS, status.name());
		
		// include the file name and the playlist ID if they are not null
		if (fileName != null) {
			broadcast.putExtra(EXTENDED_DATA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTENDED_DATA_PLAYLIST_ID, playlistId);
		} // end if

		// broadcast the intent to its receivers
		sendBroadcast(broadcast);
	} // end broadcastError

	@Override
	public void onCreate() {
		super.onCreate();
	} // end onCreate

	@Override
	public void onDestroy() {
		// The loader is not marked cancelled while the status is SAVING, because savePlaylist
		// reuses this field for the playlist being written. The expander is cancelled whatever the
		// status.
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = TaskState.CANCELLED;
		} // end if

		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		} // end if

		super.onDestroy();
	} // end onDestroy

	@Override
	protected void onHandleIntent(Intent intent) {
		//if there is no intent, then do nothing 
		if (intent != null) {
			//get the action
			final String action = intent.getAction();
			
			//loading, expanding, or saving?
			if (ACTION_LOAD.equals(action)) {
				// LOADING is committed first, so a client polling isLoadingOrExpanding sees it at
				// once. Without the MAX_AGE extra, the limit is ONE_DAY_IN_MILLISEC: 24 × 60 × 60
				// × 1000 = 86400000 ms.
				setStatus(PlaylistStatus.LOADING);

				// get the file to load
				String fileName = intent.getStringExtra(EXTENDED_DATA_FILENAME);

				// get the maximum age to consider the file not stale
				long maxAge = intent.getLongExtra(EXTENDED_DATA_MAX_AGE,
						ONE_DAY_IN_MILLISEC);

				// the playlist to return to the caller
				Playlist playlist = null;

				// if the file name is bad, return an error
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					// load the playlist
					playlist = loadPlaylist(fileName, maxAge);

					// if the thread was cancelled or the cancel request flag is
					// set then
					// return an error
					if (this.cancelRequested
							|| (playlistLoader != null && playlistLoader
									.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled())) {
						// This check comes after the load, so a cancel that arrives during loading
						// discards the playlist read and leaves currentPlaylist unchanged.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						// if a playlist was returned then loading the
						// playlist worked
						if (playlist != null) {
							if (playlist != null) {
								// intent to let clients know that a playlist has finished
								// loading
								Intent broadcast = new Intent();
								// currentPlaylist is replaced before the broadcast is sent, so a
								// receiver calling getCurrentPlaylist gets the new playlist.
								broadcast.setAction(ACTION_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								//make the playlist the current one
								currentPlaylist = playlist;

								// include the file name as extended data
								broadcast.putExtra(EXTENDED_DATA_FILENAME, fileName);

								// broadcast the intent to its receivers
								sendBroadcast(broadcast);
							} // end if
						} else {
							// intent to let clients know that a playlist has not been
							// loaded
							Intent broadcast = new Intent();
							// The status extra tells receivers why nothing loaded, for example
							// STALE rather than NOT_FOUND or ERROR_LOADING.
							broadcast.setAction(ACTION_ERROR_LOADING);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// include the failed status
							broadcast.putExtra(EXTENDED_DATA_STATUS,
									status.name());

							// include the file name as extended data
							broadcast.putExtra(EXTENDED_DATA_FILENAME, fileName);

							// broadcast the intent to its receivers
							sendBroadcast(broadcast);
						} // end
					} // end if
				} // end if
			} else if (ACTION_EXPAND.equals(action)) {
				// Expanding works on currentPlaylist, so a load or setCurrentPlaylist must come
				// first. With no current playlist, ERROR_EXPANDING is broadcast with neither a
				// file name nor a playlist ID.
				setStatus(PlaylistStatus.EXPANDING);

				//the playlist to expand is the current one
				Playlist playlist = currentPlaylist;

				if (playlist != null) {
					// keep the playlist ID before any transformations that might
					// lose the playlist
					String playlistId = playlist.getId();

					// get the resource IDs of the track data arrays
					int fileURLResourceID = intent.getIntExtra(EXTENDED_DATA_FILES_ID, 0);
					// All four resource IDs must be supplied. A missing extra gives 0, which is
					// not a valid resource ID, and getStringArray throws
					// Resources.NotFoundException for it.
					int titlesResourceID = intent.getIntExtra(EXTENDED_DATA_TITLES_ID, 0);
					int descriptionsResourceID = intent.getIntExtra(EXTENDED_DATA_DESCRIPTIONS_ID, 0);
					int trackTypesResourceID = intent.getIntExtra(EXTENDED_DATA_TRACK_TYPES_ID, 0);

					// get the file name from the intent data
					String fileName = intent.getStringExtra(EXTENDED_DATA_FILENAME);

					// if the file name is not the empty string then save
					// after expanding when requested
					boolean saveAfterExpanding = false;
					// Only an empty string turns saving off. A null name lets the flag through,
					// and savePlaylist then reports ERROR_SAVING.
					if (!"".equals(fileName)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTENDED_DATA_SAVE_AFTER_EXPANDING, false);
					} // end if

					// if the cancel flag is set then do not
					// bother executing the expand
					if (this.cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if(playlist != null) {
						// The rebuilt playlist keeps the ID, name, description, sort order, filter
						// and track type of the current one; only its tracks come from the
						// resource arrays.
						Resources resources = getResources();
						if (resources != null) {
							// create a builder from the existing playlist
							this.playlistExpander = new PlaylistBuilder(playlist.getId(),
									playlist.getName());
							if (this.playlistExpander != null) {
								// list of URLs with the folder already included
								String[] fileURLs = resources
										.getStringArray(fileURLResourceID);

								// list of titles across the entire podcast
								String[] titles = resources
										.getStringArray(titlesResourceID);

								//the array of descriptions
								String[] descriptions = resources
										.getStringArray(descriptionsResourceID);

								// list of track types across the entire podcast
								String[] trackTypes = resources
										.getStringArray(trackTypesResourceID);

								// build the playlist using the data and URL arrays
								playlist = this.playlistExpander
										.setSource(playlist.getSource())
										.setPlaylistMode(playlist.getPlaylistMode())
										.setRepeatMode(playlist.getRepeatMode())
										.setOwner(playlist.getOwner())
										.withTracks(fileURLs, titles, descriptions,
												trackTypes).build();
							} else {
								playlist = null;
							} // end if
						} else {
							playlist = null;
						} // end if
					} else {
						playlist = null;
					} // end if

					// Cancellation is checked before success, so an expand cancelled during the
					// build reports CANCELLED_EXPANDING with the ID taken at the start, even if
					// build returned a playlist.
					if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// EXPANDED is committed and broadcast before the optional save, so
						// receivers get EXPANDED first and then SAVED or an error for the same
						// playlist.
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							// intent to let clients know that a playlist has
							// finished expanding
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// store the expanded playlist as the current one
							currentPlaylist = playlist;

							// include the ID of the playlist that was expanded
							broadcast.putExtra(EXTENDED_DATA_PLAYLIST_ID,
									playlist.getId());

							// broadcast the intent to its receivers
							sendBroadcast(broadcast);
						} // end if

						// if the save flag is true then
						// save expanded playlist
						if (saveAfterExpanding) {
							savePlaylist(playlist, fileName);
						} // end if
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} // end if
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} // end if
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// save the current playlist
				Playlist playlist = currentPlaylist;
				
				// get the file name from the intent data
				String fileName = intent.getStringExtra(EXTENDED_DATA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancel requests are handled in onStartCommand
			}
		} // end if
	} // end onHandleIntent

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//see if the intent involves canceling a load or expand
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// This runs on the main thread, while onHandleIntent handles requests one at a time on
			// the worker thread. Handling CANCEL here lets it reach a load or expand already in
			// progress; if it were queued for onHandleIntent it would run only after that work had
			// finished. The fields set here are volatile so the worker thread sees the change.
			cancelRequested = true;
			
			//cancel the loading of a file
			if (playlistLoader != null) {
				playlistLoader.state = TaskState.CANCELLED;
			}
			
			//cancel the expanding
			if (playlistExpander != null) {
				playlistExpander.cancel();
			} // end if

			// stop this service
			stopSelf();
		} // end if

		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** the intent action to load a playlist */
	final static String ACTION_LOAD = "com.brivitro.classic.Radio116812.PlaylistManager.action.LOAD";

	/** the intent action to cancel loading/expanding a playlist */
	final static String ACTION_CANCEL = "com.brivitro.classic.Radio116812.PlaylistManager.action.CANCEL";
	
	/** the intent action to expand a playlist */
	final static String ACTION_EXPAND = "com.brivitro.classic.Radio116812.PlaylistManager.action.EXPAND";

	/** the intent action to save a playlist */
	final static String ACTION_SAVE = "com.brivitro.classic.Radio116812.PlaylistManager.action.SAVE";

	/** the intent action indicating a playlist has been loaded */
	final static String ACTION_LOADED = "com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/** the intent action indicating a playlist has been expanded */
	final static String ACTION_EXPANDED = "com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/** the intent action indicating a playlist has been saved */
	final static String ACTION_SAVED = "com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/** the intent action indicating an error has occurred */
	final static String ACTION_ERROR = "com.brivitro.classic.Radio116812.PlaylistManager.broadcast.ERROR";

	/** the intent action indicating an error loading a playlist */
	final static String ACTION_ERROR_LOADING = "com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/** the intent extended data (String) for the playlist's status */
	final static String EXTENDED_DATA_STATUS = "com.brivitro.classic.PlaylistManager.extra.STATUS";

	/** the intent extended data (String) for the playlist ID */
	final static String EXTENDED_DATA_PLAYLIST_ID = "com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID";

	/** the intent extended data (String) for the playlist data file */
	final static String EXTENDED_DATA_FILENAME = "com.brivitro.classic.PlaylistManager.extra.FILENAME";

	/**
	 * the intent extended data (Boolean) determining whether to save the
	 * playlist after expanding
	 */
	final static String EXTENDED_DATA_SAVE_AFTER_EXPANDING = "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * the intent extended data (Int) for the resource ID of the array
	 * of track file URLs
	 */
	final static String EXTENDED_DATA_FILES_ID = "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID";

	/** the intent extended data (Int) for the resource ID of the array
	 * of track titles */
	final static String EXTENDED_DATA_TITLES_ID = "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID";
	
	/** the intent extended data (Int) for the resource ID of the array
	 * of track descriptions */
	final static String EXTENDED_DATA_DESCRIPTIONS_ID = "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/** the intent extended data (Int) for the resource ID of the array
	 * of track types */
	final static String EXTENDED_DATA_TRACK_TYPES_ID = "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * the intent extended data (Long) for the maximum age a file can have
	 * before it is considered stale
	 */
	final static String EXTENDED_DATA_MAX_AGE = "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** the default time that will be considered stale in millisecs */
	final static long ONE_DAY_IN_MILLISEC = 86400000;

} // end class
