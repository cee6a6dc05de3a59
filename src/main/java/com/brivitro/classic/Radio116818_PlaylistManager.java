/*
 * Runs load, expand and save commands for a playlist one at a time on the IntentService worker
 * thread, while a CANCEL command is caught earlier in onStartCommand on the main thread. LOAD
 * reads a file, applies an age limit and on success publishes the result in the static
 * currentPlaylist; EXPAND rebuilds that playlist with tracks from four resource string arrays and
 * can then save it; SAVE writes currentPlaylist to a file. Each step records a PlaylistStatus both
 * in a field and in a private SharedPreferences file, so the static readStatus and is... helpers
 * can report progress to other components. Results and failures go out as broadcasts in the
 * default category, and EXPAND and SAVE depend on a prior successful LOAD or a setCurrentPlaylist
 * call.
 */
package com.brivitro.classic;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This {@link IntentService} handles asynchronous requests (expressed as "commands") to perform processing with 
 * tracks in a playlist:
 * <ul>
 * <li>load a playlist from a file
 * <li>expand a playlist with track details taken from resource arrays
 * <li>save a playlist to a file
 * </ul>
 */
public class Radio116818_PlaylistManager extends IntentService {

	/**
	 * Name of the private SharedPreferences file that holds the last status; setStatus writes it
	 * and readStatus reads it, so both must use this same name.
	 */
	private static final String PREFS_NAME = "com.brivitro.classic.Radio116818.PlaylistManager";
	
	private static final String PREFS_STATUS = "STATUS";
	
	private static final String ACTION_CANCEL = "com.brivitro.classic.Radio116818.PlaylistManager.action.CANCEL";

	private static final String ACTION_LOAD = "com.brivitro.classic.Radio116818.PlaylistManager.action.LOAD";

	private static final String ACTION_SAVE = "com.brivitro.classic.Radio116818.PlaylistManager.action.SAVE";

	/**
	 * Extra keys use one prefix without the service number, unlike the action and broadcast
	 * strings, so senders and receivers must use these exact keys.
	 */
	private static final String PARAM_FILENAME = "com.brivitro.classic.PlaylistManager.extra.FILENAME";

	private static final String PARAM_MAX_AGE_MILLIS = "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Default age limit for LOAD when the intent has no max-age extra: one day, which is
	 * 86,400,000 ms.
	 */
	private static final long MAX_AGE_1DAY_MILLIS = (DateUtils.DAY_IN_MILLIS);
	
	private static final String ACTION_EXPAND = "com.brivitro.classic.Radio116818.PlaylistManager.action.EXPAND";
	
	private static final String PARAM_FILES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID";

	private static final String PARAM_TITLES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID";

	private static final String PARAM_DESCRIPTIONS_RES_ID = "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String PARAM_TRACK_TYPES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private static final String PARAM_SAVE_AFTER_EXPANDING = "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brivitro.classic.Radio116818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String BROADCAST_ERROR = "com.brivitro.classic.Radio116818.PlaylistManager.broadcast.ERROR";
	
	private static final String PARAM_PLAYLIST_ID = "com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID";

	private static final String PARAM_STATUS = "com.brivitro.classic.PlaylistManager.extra.STATUS";
	
	/**
	 * Static, so it is shared by every instance of this service and outlives a single service run
	 * while the process lives; LOAD and EXPAND replace it and SAVE writes it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel whatever
	 * task the worker thread is using; cache points to the file task of the latest load or save.
	 */
	private volatile PlaylistFile cache = null;
	private volatile PlaylistBuilder expander = null;
	
	/**
	 * Set only by a CANCEL command, and nothing in this class clears it, so it holds for the rest
	 * of this service instance.
	 */
	private volatile boolean cancelled = false;
	/**
	 * In-memory copy of the last status; broadcastError and the NOT_LOADED broadcast read it, so
	 * callers set the status before they broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when it loads and is fresh enough, else null with status STALE,
	 * NOT_FOUND, ERROR_LOADING, or still LOADING when the file was cancelled without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		
		cache = new PlaylistFile();
		if (cache != null) {
			try {
				// The time is taken before load, so the time spent reading does not count toward
				// the file's age.
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled() && !cache.isFailed()) {
					// Example: with maxAgeMillis 86,400,000, a timestamp 10 hours old gives age
					// 36,000,000 and is FRESH, and one 25 hours old gives 90,000,000 and is STALE.
					// A value of zero or less turns the check off, and a timestamp in the future
					// gives a negative age, which counts as STALE.
					long age = now - cache.timestamp;
					
					if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
						result = cache.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!cache.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Returns UNKNOWN when no status has ever been written to this preferences file.
		if ((prefs != null) && prefs.contains(PREFS_STATUS)) {
			// valueOf throws IllegalArgumentException for any string that is not an enum name;
			// setStatus stores only name() values, so the two round-trip.
			result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filenameToSave) {
		// A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING
		// with an error broadcast.
		if ((playlist != null) && (filenameToSave != null) && (!"".equals(filenameToSave))) {
			setStatus(PlaylistStatus.SAVING);
			
			// cache is replaced with the save task, so onDestroy and CANCEL act on this write
			// rather than on an earlier load.
			cache = new PlaylistFile(playlist);
			if (cache == null) {
				return;
			} else {
				try {
					cache.save(this, filenameToSave);
					
					// Success broadcasts and returns early; an IOException falls through to the
					// ERROR_SAVING path below.
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(PARAM_FILENAME, filenameToSave);
					sendBroadcast(broadcastIntent);
					
					return;
				} catch (IOException e) {
					// Fall through to broadcast an error
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filenameToSave, null);
	}
	
	private void setStatus(PlaylistStatus s) {
		status = s;

		// commit() writes synchronously, so a readStatus call made right after this returns sees
		// the new value; it blocks only the worker thread that calls it.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS, s.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read when the broadcast is sent, which is why every caller sets the
		// failure status first.
		broadcastIntent.putExtra(PARAM_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(PARAM_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
		
	}

	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus currentStatus = readStatus(context);
		// Reads the stored status, so it works from any component and does not need a running
		// service instance.
		if (currentStatus == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus currentStatus = readStatus(context);
		if ((currentStatus == PlaylistStatus.LOADING) ||
				(currentStatus == PlaylistStatus.EXPANDING)) {
			result = true;
		}
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus currentStatus = readStatus(context);
		if ((currentStatus == PlaylistStatus.SAVING) ||
				(currentStatus == PlaylistStatus.EXPANDING)) {
			result = true;
		}
		return result;
	}

	/**
	 * Creates the service with a named worker thread.
	 */
	public Radio116818_PlaylistManager() {
		super("Radio116818_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running or pending file task is marked cancelled unless a save is in progress, so a
		// save is left to finish when the service is destroyed.
		if ((status != PlaylistStatus.SAVING) && 
				(cache != null) && (cache.isRunning() || cache.isPending())) {
			cache.state = TaskState.CANCELLED;
		}
		// The builder is cancelled only while it is still running or pending.
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is
	 * processed at a time, but the processing happens on a worker thread that runs independently from
	 * other application logic. So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else. When all requests have been
	 * handled, the IntentService stops itself, so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before anything else, so isLoadingOrExpanding reports true for
				// the whole load.
				setStatus(PlaylistStatus.LOADING);
				String paramFilename = intent.getStringExtra(PARAM_FILENAME);
				long maxAgeMillis = intent.getLongExtra(PARAM_MAX_AGE_MILLIS, MAX_AGE_1DAY_MILLIS);
				if ((paramFilename != null) && (!"".equals(paramFilename))) {
					Playlist loadedPlaylist = loadPlaylist(paramFilename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist that loaded before
					// the cancel is still not published. expander may be left over from an earlier
					// EXPAND in this instance.
					if (cancelled ||
							((cache != null) && (cache.isCancelled())) ||
							((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(paramFilename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only on a successful load; the status stays
							// FRESH as set by loadPlaylist.
							currentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra(PARAM_FILENAME, paramFilename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing was loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the file task was cancelled without an
						// exception.
						broadcastIntent.putExtra(PARAM_STATUS, status.name());
						broadcastIntent.putExtra(PARAM_FILENAME, paramFilename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// A missing or empty filename fails at once without touching any file.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(paramFilename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy of the static playlist is taken, so a setCurrentPlaylist call
				// during expansion does not change the input.
				Playlist origPlaylist = currentPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;
				if (origPlaylist != null) {
					playlistId = origPlaylist.getId();
					// All four array ids must be supplied: the default 0 is not a valid resource
					// id, and getStringArray throws Resources.NotFoundException for it.
					int filenamesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
					String paramFilename = intent.getStringExtra(PARAM_FILENAME);
					boolean saveAfterExpanding = false;
					if (!"".equals(paramFilename)) {
						// The save flag is read only when the filename extra is not the empty
						// string.
						saveAfterExpanding = intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
					}
					
					// A CANCEL that arrived earlier stops the expansion before any resources are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.getId());
						return;
					} else if (origPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new playlist keeps the original id and name; source, playlist
							// mode, repeat mode and owner are copied below, and the tracks come
							// only from the four arrays.
							expander = new PlaylistBuilder(origPlaylist.getId(), origPlaylist.getName());
							if (expander != null) {
								String[] infoFilenames = resources.getStringArray(filenamesResId);
								String[] infoTitles = resources.getStringArray(titlesResId);
								String[] infoDescriptions = resources.getStringArray(descriptionsResId);
								String[] infoTrackTypes = resources.getStringArray(trackTypesResId);
								expandedPlaylist = expander
										.setSource(origPlaylist.getSource())
										.setPlaylistMode(origPlaylist.getPlaylistMode())
										.setRepeatMode(origPlaylist.getRepeatMode())
										.setOwner(origPlaylist.getOwner())
										.withTracks(infoFilenames, 
												infoTitles,
												infoDescriptions, 
												infoTrackTypes)
										.build();
							}
						}
					}
					
					// A builder cancelled during build() is reported as cancelled, even if build()
					// returned a playlist.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before the broadcast,
							// so receivers that call getCurrentPlaylist see it.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(PARAM_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							// Saving sets the status to SAVING and then SAVED or ERROR_SAVING, so
							// after a save the stored status is no longer EXPANDED.
							savePlaylist(expandedPlaylist, paramFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist there is no id to report, so the error broadcast
					// carries only the status.
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist checks the playlist and filename itself and sets SAVING again when
				// it starts.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(PARAM_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a CANCEL reaches the task
		// that the worker thread is running now instead of waiting behind it.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (cache != null) {
					// The file task is marked cancelled by setting its state directly; the builder
					// has its own cancel() method.
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is still handed to the superclass, which queues it for
		// onHandleIntent; there CANCEL does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
