/*
 * Performs playlist loading, expansion and saving on a worker queue, one intent at a time. LOAD
 * reads a stored playlist and refuses files older than a maximum age, EXPAND builds a new playlist
 * from the current one plus four string-array resources, and SAVE writes the current playlist out.
 * Every step records a PlaylistStatus both in memory and in a private preferences file that the
 * static helpers read, and ends with a broadcast. Results are shared through a static playlist
 * field; CANCEL is handled in onStartCommand before it reaches the queue.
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
 * onHandleIntent runs on one worker thread, handling queued intents in order, while onStartCommand
 * and onDestroy run on the main thread; the volatile fields are how the two sides see each other's
 * changes.
 */
public class Radio116823_PlaylistManager extends IntentService {

    /**
     * Static, so it survives from one service instance to the next; successful LOAD and EXPAND
     * overwrite it, and EXPAND and SAVE take their input from it.
     */
    private static Playlist currentPlaylist;   // This may be changed by this service
    /**
     * Latest file task for a load or save; each call replaces it, and it is kept so a CANCEL or
     * onDestroy can mark it cancelled.
     */
    private volatile PlaylistFile store;
    /**
     * Latest EXPAND builder; it is not cleared, so a LOAD handled later by this instance also
     * tests whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Copy of the last value given to setStatus, read by the broadcasts so their STATUS extra
     * agrees with the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and never reset, so each LOAD or EXPAND this instance
     * handles afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;

    public Radio116823_PlaylistManager() {
        super("Radio116823_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Load the playlist from local storage if it exists and isn't stale
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returned as null unless loading succeeds, the task is neither cancelled nor failed, and
        // the age test passes; the cause is left in status as NOT_FOUND, ERROR_LOADING or STALE,
        // while a cancel alone keeps LOADING.
        Playlist playlist = null;

        store = new PlaylistFile();
        if (store != null) {
            try {
                // Read before load, so reading time is not counted in the file's age.
                long now = System.currentTimeMillis();

                // Read the playlist file
                store.load(this, filename);

                // load can return normally with the task cancelled from the main thread or failed,
                // so its state is tested before the timestamp or data are used.
                if (store.isCancelled() || store.isFailed()) {
                    // Cancelled or failed -- no playlist is returned
                    if (!store.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - store.timestamp;    // How old is the playlist file, in ms
                    // maxAge of 0 or less skips the test. With the default 86400000 ms, an age of
                    // 90000000 ms gives STALE and null; so does a timestamp ahead of now, since
                    // age is then negative.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        // If it is in the future or older than maxAge, treat it as stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Try and build the playlist
                        playlist = store.readPlaylist(this);
                        // Recorded once readPlaylist returns without an exception, even if it
                        // returned null.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fex) {
                // This catch precedes the IOException one because FileNotFoundException extends
                // IOException; swapped, a missing file would report ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    // Read the persisted status of this service
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Any component holding a context can call this without binding; it gives UNKNOWN before
        // the first setStatus, and valueOf throws IllegalArgumentException on a stored name that
        // is no PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must use the same preferences file name as setStatus so both touch the same entry.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.brivitro.classic.Radio116823.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String status_name = prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(status_name);
            }
        }
        return status;
    }

    /**
     * Sets the playlist that a following EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Save a playlist to local storage
    private void savePlaylist(Playlist playlist, String filename) {
        // Begins true, so a null playlist, a null or empty filename, or an IOException all end in
        // ERROR_SAVING plus an error broadcast.
        boolean error = true;
        try {
            if ((playlist != null) && (filename != null) && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);

                // Stored in the field so onDestroy can find it; onDestroy does not cancel it while
                // status is SAVING.
                store = new PlaylistFile(playlist);
                if (store == null) {
                    return;
                }
                store.save(this, filename);
                // SAVED is written before broadcasting, so a receiver that reads the status sees
                // completion.
                setStatus(PlaylistStatus.SAVED);
                error = false;
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            error = true;
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    // Update the status and persist it in the shared preferences
    private void setStatus(PlaylistStatus status) {
        // Assigned first because broadcastError reads this field; callers set the status before
        // sending an error broadcast.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.brivitro.classic.Radio116823.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit is synchronous, so the new value is stored before this thread sends any
                // broadcast.
                editor.commit();
            }
        }
    }

    // Broadcast an error indication with the current status
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status carried is the one most recently set, so the caller chooses the reported
        // failure; FILENAME and PLAYLIST_ID appear only when not null.
        broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * This and the two helpers below read the persisted value, so they answer whether or not the
     * service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean expanding = false;
        PlaylistStatus status = readStatus(context);
        expanding = (status == PlaylistStatus.EXPANDING);
        return expanding;
    }

    static boolean isLoading(ContextWrapper context) {
        boolean loading = false;
        PlaylistStatus status = readStatus(context);
        // EXPANDING is included here and in isSaving, so both return true while an expansion runs.
        loading = (status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING);
        return loading;
    }

    static boolean isSaving(ContextWrapper context) {
        boolean saving = false;
        PlaylistStatus status = readStatus(context);
        saving = (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
        return saving;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING a running store is allowed to finish; otherwise a running or
        // pending store is marked cancelled by writing its state.
        if ((status != PlaylistStatus.SAVING) && (store != null)) {
            // If the store is still working, try to cancel gracefully
            if (store.isRunning() || store.isPending()) {
                store.state = TaskState.CANCELLED;
            }
        }
        // A builder that has not finished is stopped through its cancel method.
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            // Only actions with this class's prefix match; other actions pass every test and have
            // no effect.
            if ("com.brivitro.classic.Radio116823.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
                // Falls back to 86400000 ms, i.e. 24 × 60 × 60 × 1000, one day; 0 or less disables
                // the age limit.
                long reload_current_playlist_after = intent.getLongExtra(
                        "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // Null and empty names fail here before any file access; for a null name the error
                // broadcast has no FILENAME extra.
                if ((null == fileName) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName,null);
                } else {
                    // Attempt to load the playlist
                    Playlist playlist = loadPlaylist(fileName, reload_current_playlist_after);
                    // Tested before the result, so cancellation takes priority even over a
                    // playlist that was read.
                    if (cancelled || ((store != null) && store.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName,null);
                    } else if (playlist == null) {
                        // Playlist failed to load. Broadcast that.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING,
                        // or FRESH if readPlaylist gave null.
                        broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        // Stash the new playlist
                        currentPlaylist = playlist;

                        // Broadcast that it's ready; receivers can retrieve the currentPlaylist reference.
                        Intent broadcastIntent = new Intent();
                        // currentPlaylist is already set when this goes out, so receivers get the
                        // new playlist from getCurrentPlaylist; only the filename travels in the
                        // intent.
                        broadcastIntent.setAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.brivitro.classic.Radio116823.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Captured once, so a setCurrentPlaylist call during the build cannot swap the
                // playlist being expanded.
                final Playlist initialPlaylist = currentPlaylist;
                Playlist playlist = null;
                String playlistID = null;
                if (initialPlaylist != null) {

                    playlistID = initialPlaylist.getId();

                    // A missing extra leaves its resource ID at 0.
                    final int files_resid = intent.getIntExtra(
                            "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titles_resid = intent.getIntExtra(
                            "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptions_resid = intent.getIntExtra(
                            "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int track_types_resid = intent.getIntExtra(
                            "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String save_to_filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
                    // A null FILENAME passes this empty-string check, so savePlaylist rejects it
                    // and records ERROR_SAVING after the expansion succeeded.
                    boolean save_after_expanding =
                        (!"".equals(save_to_filename)) && intent.getBooleanExtra(
                                "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL received earlier ends the expansion before resources are read;
                    // return skips the result handling that follows.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.getId());
                        return;
                    } else if (initialPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {

                            // The rebuilt playlist keeps the current playlist's ID and name, and
                            // the chained calls copy its source, playlist mode, repeat mode and
                            // owner.
                            expander = new PlaylistBuilder(initialPlaylist.getId(), initialPlaylist.getName());
                            if (expander != null) {
                                // Read arrays of Strings from resources
                                final String[] files = res.getStringArray(files_resid);
                                final String[] titles = res.getStringArray(titles_resid);
                                final String[] descriptions = res.getStringArray(descriptions_resid);
                                final String[] trackTypes = res.getStringArray(track_types_resid);

                                playlist = expander
                                        .setSource(initialPlaylist.getSource())
                                        .setPlaylistMode(initialPlaylist.getPlaylistMode())
                                        .setRepeatMode(initialPlaylist.getRepeatMode())
                                        .setOwner(initialPlaylist.getOwner())
                                        .withTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation from the main thread overrides any playlist the builder
                    // returned.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (playlist == null) {
                        // Playlist failed to build. Broadcast that.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        // EXPANDED is recorded and broadcast before saving, so a failed save moves
                        // the status to ERROR_SAVING but the expanded playlist stays current.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.brivitro.classic.Radio116823.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Store the new playlist if requested
                        if (save_after_expanding) {
                            // savePlaylist sets SAVING, then SAVED or ERROR_SAVING, and sends its
                            // own broadcast.
                            savePlaylist(playlist, save_to_filename);
                        }
                    }
                } else {
                    // No current playlist means nothing to expand; the error broadcast has neither
                    // filename nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.brivitro.classic.Radio116823.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
                // Uses the static playlist, so a LOAD, EXPAND or setCurrentPlaylist must have
                // supplied one, or the save ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.brivitro.classic.Radio116823.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for every intent before IntentService queues it, which lets a
        // CANCEL reach work already running on the worker thread.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.brivitro.classic.Radio116823.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag stops work not yet begun; the state write and cancel call reach tasks
                // already running.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent still goes to super below, which queues it for onHandleIntent,
                // where it is ignored.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
