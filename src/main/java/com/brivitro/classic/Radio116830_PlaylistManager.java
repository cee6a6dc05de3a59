/*
 * Runs playlist jobs one at a time on the IntentService worker thread. A load action reads a saved
 * playlist file and accepts it when its save time is recent enough; an expand action rebuilds the
 * in-memory playlist with tracks from four string-array resources and can save it afterwards; a
 * save action writes the in-memory playlist to a named file. Each job records its progress through
 * setStatus, which stores the status both in a field and in private shared preferences, so other
 * components can poll it with readStatus and the is... helpers. The loaded or expanded playlist is
 * held in a static field reachable through getCurrentPlaylist, and each outcome is announced with
 * a broadcast that carries the filename, the playlist id or the failing status. A cancel action is
 * caught in onStartCommand on the main thread, where it sets flags that the worker checks after a
 * load, and before and after an expand.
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

/** An {@link IntentService} subclass that loads a playlist from a file into memory, expands
 * the in-memory playlist with items taken from string-array resources, or saves the in-memory
 * playlist to a file. Results and errors are reported by broadcast Intents, and the current
 * status is kept in shared preferences.
 */
public class Radio116830_PlaylistManager extends IntentService {

    /**
     * Name of the private shared-preferences file that holds the status; readStatus and setStatus
     * must use the same name for callers to see what the worker wrote.
     */
    private static final String SHARED_PREFS = "com.brivitro.classic.Radio116830.PlaylistManager";
    /**
     * Key under which setStatus stores the status as its enum constant name.
     */
    private static final String SHARED_STS = "STATUS";

    /**
     * Actions accepted by onHandleIntent; the cancel action is acted on in onStartCommand, and
     * onHandleIntent ignores it when it comes off the queue.
     */
    static final String ACTION_LOAD_PLAYLIST = "com.brivitro.classic.Radio116830.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND_PLAYLIST = "com.brivitro.classic.Radio116830.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE_PLAYLIST = "com.brivitro.classic.Radio116830.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL_TASKS = "com.brivitro.classic.Radio116830.PlaylistManager.action.CANCEL";

    /**
     * Actions of the broadcasts this service sends; every one is sent with CATEGORY_DEFAULT.
     */
    static final String ACTION_SAVED_PLAYLIST = "com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR = "com.brivitro.classic.Radio116830.PlaylistManager.broadcast.ERROR";
    static final String ACTION_LOADED_PLAYLIST = "com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_NOT_LOADED_PLAYLIST = "com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_EXPANDED_PLAYLIST = "com.brivitro.classic.Radio116830.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys read from incoming intents and written to outgoing broadcasts; EXTRA_STATUS
     * carries a PlaylistStatus name, and the four resource-id extras are read with a default of 0
     * when absent.
     */
    static final String EXTRA_FILENAME = "com.brivitro.classic.PlaylistManager.extra.FILENAME";
    static final String EXTRA_STATUS = "com.brivitro.classic.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Used by a load intent that has no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE = 86400000L;      // one day

    /**
     * Last status set by setStatus; volatile because onStartCommand and onDestroy read it on the
     * main thread while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent on the main thread; nothing in this class sets it back to false, so
     * it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Builder of the current or last expand, kept in a field so a cancel on the main thread can
     * reach it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * File task of the current or last load or save; a cancel marks its state CANCELLED unless a
     * save is under way.
     */
    private volatile PlaylistFile fileStore;
    /**
     * Shared with other components through the static accessors and replaced on the worker after a
     * successful load or expand; being static, it outlives this service instance.
     */
    private static Playlist currentPlaylist;

    public Radio116830_PlaylistManager() {
        // The name is passed to IntentService, which gives it to its worker thread.
        super("Radio116830_PlaylistManager");
    }

    /**
     * Returns the static playlist, which is null until a load or expand succeeds or
     * setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /* -------------- worker thread only tasks -------------  */
    private Playlist loadPlaylist(String filename, long maxAge/*in millliseconds*/) {
        // The result stays null unless the file reads without failure or cancellation and is fresh
        // enough; in every other case the reason is left in status: STALE, NOT_FOUND,
        // ERROR_LOADING, or unchanged after a cancel.
        Playlist pl = null;

        fileStore = new PlaylistFile();
        if (fileStore != null) try {
            // Taken before the read, so the age measured below includes no time spent reading.
            long now = System.currentTimeMillis();
            fileStore.load(this, filename);            // read the file, with its save time

            // On a cancelled or failed metadata read nothing is loaded. A cancelled read leaves the
            // status as the caller set it, which is LOADING from onHandleIntent; a failed one sets
            // ERROR_LOADING.
            if ( !fileStore.isCancelled() && !fileStore.isFailed()) {
                // Example with the default maxAge of 86400000: a file saved 7200000 ms ago gives
                // age 7200000 and is FRESH; one saved 90000000 ms ago is STALE; a timestamp later
                // than now gives a negative age, which is also STALE unless maxAge is
                // non-positive.
                long age = now - fileStore.timestamp;    // file age in millisecs since save
                if (maxAge <= 0 ||                              // a non-positive maxAge accepts any age
                        age >= 0 && age <= maxAge) {
                    pl = fileStore.readPlaylist(this); // build the stored Playlist from the file read above
                    setStatus(PlaylistStatus.FRESH);
                } else
                    setStatus(PlaylistStatus.STALE);
            } else if (fileStore.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch(FileNotFoundException ex) {              // file is not there
            // FileNotFoundException is a subclass of IOException, so its catch has to come first;
            // Java rejects the reverse order as unreachable.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch(IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return pl;
    }

    /**
     * Reads the status written by setStatus and gives UNKNOWN when none has been stored yet;
     * valueOf requires the stored string to be an exact PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper cx) {
        PlaylistStatus sts = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = cx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(SHARED_STS))
            sts = PlaylistStatus.valueOf(
                    sharedPreferences.getString(SHARED_STS, PlaylistStatus.UNKNOWN.name()));
        return sts;
    }

    /**
     * Lets other components replace the in-memory playlist that expand and save act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist pl, String filename) {
        // A null playlist, or a null or empty filename, ends the save at once with ERROR_SAVING
        // and an error broadcast that carries the filename if it is non-null.
        if (pl == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the file task is assigned, so a cancel arriving during the save
        // leaves it alone in onStartCommand and onDestroy.
        setStatus(PlaylistStatus.SAVING);
        fileStore = new PlaylistFile(pl);
        if (fileStore == null) return;
        try {
            // On success the status becomes SAVED and the filename is broadcast; an IOException
            // gives ERROR_SAVING and an error broadcast instead.
            fileStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction(ACTION_SAVED_PLAYLIST);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        } catch(IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    //-----------------------------------------------------------------------
    // -------------- methods called from onHandleIntent -------------  */
    private void setStatus(PlaylistStatus status) {
        // The field is set first, then the same value is written with commit, which writes
        // synchronously on this thread, so readStatus elsewhere in this process sees the new value
        // once this returns.
        this.status = status;
        SharedPreferences.Editor editor = null;
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null && (editor = sharedPreferences.edit()) != null) {
            editor.putString(SHARED_STS, status.name());
            editor.commit();
        }
    }

    /**
     * Reports the status field, so callers set the failing status before calling this; the
     * filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }
    // -------------- convenience methods -------------  */
    static boolean  isExpanding(ContextWrapper cx)         { return readStatus(cx) == PlaylistStatus.EXPANDING; }
    /**
     * These helpers poll the status stored in shared preferences, so any component with a
     * ContextWrapper can check progress without a reference to the service.
     */
    static boolean  isLoadingOrExpanding(ContextWrapper cx){ PlaylistStatus sts = readStatus(cx); return sts == PlaylistStatus.LOADING  || sts == PlaylistStatus.EXPANDING; }
    static boolean  isSavingOrExpanding(ContextWrapper cx) { PlaylistStatus sts = readStatus(cx); return sts == PlaylistStatus.SAVING   || sts == PlaylistStatus.EXPANDING; }

    // -------------- end convenience methods --------------


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running or pending file task is marked cancelled unless the status is SAVING, so a
        // load is stopped while a save is left to run.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
            fileStore.state = TaskState.CANCELLED;
        }
        // An expand still running or pending is cancelled through its builder.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // ----------- ( worker thread only ) -------------
        if (intent != null) {
            // Intents arrive here one at a time on the worker thread, in the order they were
            // started.
            final String ACTION = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(ACTION)) {
                // LOADING is stored before the filename check so pollers see it at once; a null or
                // empty filename replaces it with ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                Playlist pl = null;
                final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                if (FILENAME == null || "".equals(FILENAME)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(FILENAME, null);
                    return;
                }

                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leaves LOADING
                // after a cancelled read.
                pl = loadPlaylist(FILENAME, maxAgeInMillisecs);

                // the check for cancelled is for loading playlists
                if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // Any cancel, including one that arrives after the file was read, discards the
                    // result: the status becomes CANCELLED_LOADING and currentPlaylist keeps its
                    // previous value.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(FILENAME, null);
                } else {
                    if (pl != null) {
                        if (pl != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.setAction(ACTION_LOADED_PLAYLIST);
                            returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets the new one.
                            currentPlaylist = pl;
                            returnIntent.putExtra(EXTRA_FILENAME, FILENAME);
                            sendBroadcast(returnIntent);
                        }
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.setAction(ACTION_NOT_LOADED_PLAYLIST);
                        returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing loaded: STALE, NOT_FOUND,
                        // or ERROR_LOADING.
                        returnIntent.putExtra(EXTRA_STATUS, status.name());
                        returnIntent.putExtra(EXTRA_FILENAME, FILENAME);
                        sendBroadcast(returnIntent);
                    }
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(ACTION)) {
                // EXPANDING is stored before the checks below; a null currentPlaylist turns it
                // into ERROR_EXPANDING with an error broadcast that has no extras besides the
                // status.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = null;
                // Read once into a local, so a setCurrentPlaylist call during the expand does not
                // change which playlist is expanded.
                Playlist origPL = currentPlaylist;

                if (origPL != null) {
                    final String ORIG_PLAYLIST_ID = origPL.getId();
                    // Each of these ids must name a string-array resource; the default 0 names
                    // none, and getStringArray throws Resources.NotFoundException for an id it
                    // cannot find.
                    final int FILES_RES_ID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int TITLES_RES_ID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int DESCRIPTIONS_RES_ID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int TRACK_TYPES_RES_ID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving after the expand; a null one with the
                    // save flag set is passed to savePlaylist, which then reports ERROR_SAVING.
                    final boolean SAVE_AFTER_EXPANDING = !"".equals(FILENAME) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that came before the builder was made stops here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPL.getId());
                        return;
                    } else if (origPL != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // A new builder is made for each expand and stored in the field, so
                            // onStartCommand can cancel it while build runs.
                            expander = new PlaylistBuilder(origPL.getId(), origPL.getName());   // builds the list by successively applying a set of modifying functions
                            if (expander != null) {
                                String[] files, titles, descriptions, trackTypes;
                                files = res.getStringArray(FILES_RES_ID);
                                titles = res.getStringArray(TITLES_RES_ID);
                                descriptions = res.getStringArray(DESCRIPTIONS_RES_ID);
                                trackTypes = res.getStringArray(TRACK_TYPES_RES_ID);
                                // The value returned by build becomes the new playlist; if it is
                                // null, the expand ends with ERROR_EXPANDING below.
                                pl = expander.setSource(origPL.getSource())           // keep the original's source,
                                        .setPlaylistMode(origPL.getPlaylistMode())              // playlist mode,
                                        .setRepeatMode(origPL.getRepeatMode())              // repeat mode
                                        .setOwner(origPL.getOwner())              // and owner
                                        .withTracks(files, titles, descriptions, trackTypes) // validates an array of String spec's and adds each as items to the List
                                        .build();
                            }
                        }
                    }
                    // A cancel during build wins over its result: the status becomes
                    // CANCELLED_EXPANDING and currentPlaylist is not replaced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, ORIG_PLAYLIST_ID);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (pl != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.setAction(ACTION_EXPANDED_PLAYLIST);
                            returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers calling
                            // getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = pl;
                            returnIntent.putExtra(EXTRA_PLAYLIST_ID, pl.getId());
                            sendBroadcast(returnIntent);
                        }

                        // The save runs within this same worker call, after the EXPANDED
                        // broadcast, and moves the status on to SAVED or ERROR_SAVING.
                        if (SAVE_AFTER_EXPANDING) savePlaylist(pl, FILENAME);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, ORIG_PLAYLIST_ID);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(ACTION)) {
                // The in-memory playlist is saved; with no playlist or no filename, savePlaylist
                // replaces this status with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL_TASKS.equals(ACTION)) {
                // handled by onStartCommand
            }
        }
    }
    // ----------- ( worker thread only ) end of onHandleIntent -------------

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before IntentService queues it for the
        // worker, which is what lets a cancel reach a job already running.
        if (intent != null) {
            final String ACTION = intent.getAction();
            if (ACTION_CANCEL_TASKS.equals(ACTION)) {
                cancelled = true;
                // The file task is marked cancelled only when no save is under way; a load then
                // ends as CANCELLED_LOADING when onHandleIntent checks the flags.
                if (fileStore != null && status != PlaylistStatus.SAVING)
                    fileStore.state = TaskState.CANCELLED;       // for loading only
                if (expander != null) expander.cancel();
                // stopSelf asks for the service to stop, which leads to onDestroy and its cancels
                // of a task still running or pending.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, but onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
