/*
 * Runs playlist work on a background queue. LOAD reads a saved playlist file and rejects it when
 * it is stale, EXPAND rebuilds the current playlist with tracks from four string-array resources,
 * and SAVE writes the current playlist to a file. Each step stores a PlaylistStatus in a field and
 * in a private preferences file, which readStatus and the is* helpers poll, and each outcome is
 * sent as a broadcast naming the file or playlist ID. Loaded or expanded playlists go into a
 * static field that receivers read with getCurrentPlaylist. CANCEL is acted on in onStartCommand,
 * ahead of the queue.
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
 * IntentService hands started intents to onHandleIntent one at a time on a single worker thread,
 * so LOAD, EXPAND and SAVE never overlap within one instance, while onStartCommand and onDestroy
 * run on the main thread; the volatile fields carry state between the two threads.
 */
public class Radio116822_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives each service instance; LOAD and EXPAND replace it on
     * success, and EXPAND and SAVE both read it.
     */
    private static Playlist currentPlaylist;   // This may be changed by this service
    /**
     * File task of the latest load or save, replaced on each call and kept so onDestroy and a
     * CANCEL can mark it cancelled from the main thread.
     */
    private volatile PlaylistFile store;
    /**
     * Builder of the latest EXPAND; it stays set afterwards, so a later LOAD in the same instance
     * also checks whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Mirror of the last value passed to setStatus; broadcasts read it so their STATUS extra
     * matches the persisted one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised only by a CANCEL in onStartCommand and never cleared, so every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Radio116822_PlaylistManager() {
        super("Radio116822_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Load the playlist from local storage if it exists and isn't stale
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stays null unless the file loads, is neither cancelled nor failed, and passes the age
        // test; the reason is left in status as NOT_FOUND, ERROR_LOADING or STALE, while a cancel
        // alone leaves LOADING in place.
        Playlist playlist = null;

        store = new PlaylistFile();
        if (store != null) {
            try {
                // Taken before load, so the time spent reading does not add to the file's age.
                long now = System.currentTimeMillis();

                // Read the playlist file
                store.load(this, filename);

                // load can return without throwing yet leave the task cancelled from the main
                // thread or failed, so its state is checked before any data is used.
                if (store.isCancelled() || store.isFailed()) {
                    // Cancelled or failed -- no playlist is returned
                    if (store.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - store.timestamp;    // How old is the playlist file, in ms
                    // A maxAge of 0 or less turns the age test off. With the default 86400000 ms,
                    // a file stamped 90000000 ms ago gives STALE and a null result, as does a
                    // timestamp later than now, which makes age negative.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        // If it is in the future or older than maxAge, treat it as stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Try and build the playlist
                        playlist = store.readPlaylist(this);
                        // Set once readPlaylist returns without throwing, whatever it returned.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fex) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first for a missing file to record NOT_FOUND rather than ERROR_LOADING.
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
        // Lets any component with a context read the status without binding to the service; it is
        // UNKNOWN until setStatus has run once. A stored name matching no PlaylistStatus constant
        // makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences file name must match the one in setStatus, or reads and writes go to
        // different files.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.brivitro.classic.Radio116822.PlaylistManager",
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
     * Installs the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Save a playlist to local storage
    private void savePlaylist(Playlist playlist, String filename) {
        // Starts true, so every path that does not finish a save, including a null playlist or a
        // null or empty filename, ends with ERROR_SAVING and an error broadcast.
        boolean error = true;
        try {
            if ((playlist != null) && (filename != null) && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);

                // Held in store so onDestroy can see it; onDestroy leaves it running while status
                // is SAVING.
                store = new PlaylistFile(playlist);
                if (store == null) {
                    return;
                }
                store.save(this, filename);
                // SAVED is recorded before the broadcast, so a receiver that calls readStatus sees
                // the finished state.
                setStatus(PlaylistStatus.SAVED);
                error = false;
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
        // The field is set first because broadcastError reads it, which is why callers set the
        // status before broadcasting an error.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.brivitro.classic.Radio116822.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the value is stored before this thread goes on
                // to send any broadcast.
                editor.commit();
            }
        }
    }

    // Broadcast an error indication with the current status
    private void broadcastError(String filename, String playlistID) {
        // The STATUS extra holds the latest status, so the caller's preceding setStatus decides
        // which failure is reported; FILENAME and PLAYLIST_ID are added only when not null.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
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
     * Like isLoading and isSaving, this reads the persisted status, so it reports the last
     * recorded step whether or not an instance is running.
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
        // EXPANDING also counts here, and in isSaving, so during an expansion both helpers return
        // true.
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
        // A store still running while status is SAVING is left to finish; any other running or
        // pending store task is marked cancelled by setting its state directly.
        if ((status != PlaylistStatus.SAVING) && (store != null)) {
            // If the store is still working, try to cancel gracefully
            if (store.isRunning() || store.isPending()) {
                store.state = TaskState.CANCELLED;
            }
        }
        // An unfinished builder is cancelled through its own cancel method.
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            // Actions carry this class's prefix, so an intent with any other action falls through
            // every branch and does nothing.
            if ("com.brivitro.classic.Radio116822.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
                // Default maximum age is 86400000 ms, which is 24 × 60 × 60 × 1000, one day; a
                // value of 0 or less accepts any age.
                long reload_current_playlist_after = intent.getLongExtra(
                        "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty name is rejected before any file access; a null name also leaves
                // the error broadcast without a FILENAME extra.
                if ((null == fileName) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName,null);
                } else {
                    // Attempt to load the playlist
                    Playlist playlist = loadPlaylist(fileName, reload_current_playlist_after);
                    // Checked before the result, so a cancel wins even if a playlist was read.
                    if (cancelled || ((store != null) && store.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName,null);
                    } else if (playlist == null) {
                        // Playlist failed to load. Broadcast that.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS is whatever loadPlaylist left: NOT_FOUND, STALE, ERROR_LOADING,
                        // or FRESH when readPlaylist returned null.
                        broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        // Stash the new playlist
                        currentPlaylist = playlist;

                        // Broadcast that it's ready; receivers can retrieve the currentPlaylist reference.
                        Intent broadcastIntent = new Intent();
                        // The static field is set before this broadcast, so a receiver's
                        // getCurrentPlaylist call already returns the new playlist; the intent
                        // carries only the filename.
                        broadcastIntent.setAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.brivitro.classic.Radio116822.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the static field, so a setCurrentPlaylist call during the build does
                // not change which playlist is expanded.
                final Playlist initialPlaylist = currentPlaylist;
                Playlist playlist = null;
                String playlistID = null;
                if (initialPlaylist != null) {

                    playlistID = initialPlaylist.getId();

                    // Each resource ID defaults to 0 when its extra is missing.
                    final int files_resid = intent.getIntExtra(
                            "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titles_resid = intent.getIntExtra(
                            "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptions_resid = intent.getIntExtra(
                            "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int track_types_resid = intent.getIntExtra(
                            "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String save_to_filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME gives null, which passes this empty-string test;
                    // savePlaylist then rejects it and records ERROR_SAVING after a successful
                    // expansion.
                    boolean save_after_expanding =
                        (!"".equals(save_to_filename)) && intent.getBooleanExtra(
                                "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before this point stops the expansion before any
                    // resources are read, and return skips the result handling below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.getId());
                        return;
                    } else if (initialPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {

                            // The new playlist keeps the ID and name of the current one, and the
                            // calls below copy its source, playlist mode, repeat mode and owner.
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

                    // A builder cancelled from the main thread wins over any playlist it returned.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (playlist == null) {
                        // Playlist failed to build. Broadcast that.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        // EXPANDED is set and broadcast before any save, so a later save failure
                        // changes the status to ERROR_SAVING without undoing the expanded
                        // playlist.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.brivitro.classic.Radio116822.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Store the new playlist if requested
                        if (save_after_expanding) {
                            // savePlaylist resets status to SAVING, then SAVED or ERROR_SAVING,
                            // and sends its own broadcast.
                            savePlaylist(playlist, save_to_filename);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand; the error broadcast
                    // carries neither file nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.brivitro.classic.Radio116822.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
                // Saves whatever the static field holds, so a LOAD, EXPAND or setCurrentPlaylist
                // must come first or the save ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.brivitro.classic.Radio116822.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before IntentService queues it, so a
        // CANCEL reaches a task the worker thread is still running.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.brivitro.classic.Radio116822.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag covers a task not yet started, while the state change and cancel call
                // reach ones already in progress.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below, which queues it for
                // onHandleIntent, where it does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
