/*
 * Runs playlist load, expand and save jobs as an IntentService and announces each outcome through
 * broadcasts under its own action names. LOAD reads a file via loadPlaylist into the static
 * currentPlaylist. EXPAND rebuilds that playlist with a PlaylistExpander fed from the playlist's
 * tracks, artists, albums and genres plus four string-array resources, and optionally saves it.
 * SAVE writes the current playlist. The status field is written only by setStatus, which mirrors
 * it into a private preferences file for the static query helpers, and CANCEL is intercepted in
 * onStartCommand on the main thread to flag the worker through volatile fields.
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

public class Radio116821_PlaylistManager extends IntentService {

    /**
     * Static, so it survives service instances. Seed it with setCurrentPlaylist before EXPAND or
     * SAVE; a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * only setStatus assigns it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Refers to whichever file task ran last, load or save, so the main thread can mark it
     * cancelled.
     */
    private volatile PlaylistFile loader;
    /**
     * Not cleared after an expand, so LOAD also checks its cancelled state.
     */
    private volatile PlaylistExpander expander;

    /**
     * Raised only by CANCEL and never lowered within this instance; LOAD and EXPAND test it after
     * their input checks.
     */
    private volatile boolean cancelled;

    /**
     * Returns null unless the file reads cleanly and is fresh enough. Status becomes STALE,
     * NOT_FOUND or ERROR_LOADING, and is left unchanged when the read is cancelled.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAge) {

        Playlist playlist = null;

        loader = new PlaylistFile();

        if (loader != null) {

            try {

                // Taken before reading, so age is computed from the moment the load started.
                long startTime = System.currentTimeMillis();

                loader.read(this, playlistFilename);

                // On cancel, status stays LOADING, and onHandleIntent detects loader.isCancelled()
                // and reports CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                // Example: startTime 500000 and timestamp 200000 give age 300000, well inside the
                // one-day default. A timestamp later than startTime makes age negative, which is
                // stale unless maxAge is zero or less.
                long age = startTime - loader.timestamp;

                if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {

                    // FRESH is recorded only after toPlaylist succeeds; an IOException from it
                    // becomes ERROR_LOADING in the catch below.
                    playlist = loader.toPlaylist(this);

                    setStatus(PlaylistStatus.FRESH);
                }
                else {

                    setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException fnf) {
                // Must precede the IOException catch, since FileNotFoundException is a subclass
                // and would otherwise report ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Shares the preferences file and key with setStatus, giving other components the service's
     * last committed state; it is UNKNOWN before any write.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus s = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(
                "com.brivitro.classic.Radio116821.PlaylistManager",
                Context.MODE_PRIVATE
        );

        if (preferences != null && preferences.contains("STATUS")) {

            // valueOf throws IllegalArgumentException on a name that is not a PlaylistStatus
            // constant, so only setStatus should write this key.
            s = PlaylistStatus.valueOf(
                    preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
            );
        }

        return s;
    }

    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;
    }


    /**
     * Writes through a new PlaylistFile held in loader, then broadcasts PLAYLIST_SAVED with the
     * filename, or ERROR with ERROR_SAVING on failure.
     */
    private void savePlaylist(Playlist playlist, String saveFilename) {

        // A null playlist means no LOAD or EXPAND has set currentPlaylist yet; a null name is
        // simply left off the error broadcast.
        if (playlist == null || saveFilename == null || "".equals(saveFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // A later CANCEL now targets this save; onDestroy skips it while status is SAVING.
        loader = new PlaylistFile(playlist);

        if (loader == null) {
            return;
        }

        try {

            loader.write(this, saveFilename);

            // Committed before broadcasting, so receivers querying readStatus see SAVED.
            setStatus(PlaylistStatus.SAVED);

            Intent intent = new Intent();

            intent.setAction("com.brivitro.classic.Radio116821.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", saveFilename);

            sendBroadcast(intent);
        }
        catch (IOException e) {

            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
        }
    }

    /**
     * commit writes synchronously, so readStatus sees the new value once this returns; the file
     * name and key must stay identical to those in readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        SharedPreferences preferences = getSharedPreferences(
                "com.brivitro.classic.Radio116821.PlaylistManager",
                Context.MODE_PRIVATE
        );

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Its STATUS extra comes from the field, so setStatus must run first; the filename and
     * playlist id extras appear only when non-null.
     */
    private void broadcastError(String saveFilename, String playlistId) {

        Intent intent = new Intent();

        intent.setAction("com.brivitro.classic.Radio116821.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());

        if (saveFilename != null) {
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", saveFilename);
        }

        if (playlistId != null) {
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    public Radio116821_PlaylistManager() {

        super("Radio116821_PlaylistManager");
    }

    /**
     * These read the committed preference rather than the instance field, so they answer even when
     * no service instance is running.
     */
    static boolean isExpanding(ContextWrapper context) {

        return readStatus(context) == PlaylistStatus.EXPANDING;

    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * Cancels a loader that is reading or writing unless status is SAVING, which lets a save
     * finish, and cancels an expander that is running or waiting.
     */
    @Override
    public void onDestroy() {

        // interrupt IO in progress, if any

        if (status != PlaylistStatus.SAVING && loader != null) {

            if (loader.isReading() || loader.isWriting()) {

                loader.state = TaskState.CANCELLED;
            }
        }

        if (expander != null) {

            if (expander.isRunning() || expander.isWaiting()) {

                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Executed one intent at a time on the IntentService worker thread, so LOAD, EXPAND and SAVE
     * never run concurrently within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if ("com.brivitro.classic.Radio116821.PlaylistManager.action.LOAD".equals(action)) { // load/reload

            setStatus(PlaylistStatus.LOADING);

            String loadFilename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
            // default maximum age: one day
            long maxAge = intent.getLongExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            if (loadFilename == null || "".equals(loadFilename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(loadFilename, null);
                return;
            }

            // Status is now FRESH, STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the read was
            // cancelled.
            Playlist playlist = loadPlaylist(loadFilename, maxAge);

            // Any of the three cancel signals overrides the load result, including a successful
            // read.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(loadFilename, null);
                return;
            }

            // The STATUS extra tells receivers why; currentPlaylist is kept.
            if (playlist == null) {

                Intent i = new Intent();

                i.setAction("com.brivitro.classic.Radio116821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                i.addCategory("android.intent.category.DEFAULT");
                // Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                i.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
                i.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", loadFilename);

                sendBroadcast(i);
                return;
            }

            if (playlist != null) {

                Intent i = new Intent();

                i.setAction("com.brivitro.classic.Radio116821.PlaylistManager.broadcast.PLAYLIST_LOADED");
                i.addCategory("android.intent.category.DEFAULT");

                // The shared playlist changes only on a fresh, successful read.
                currentPlaylist = playlist;

                i.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", loadFilename);

                sendBroadcast(i);
            }
        }
        else if ("com.brivitro.classic.Radio116821.PlaylistManager.action.EXPAND".equals(action)) { // expand the current playlist

            // Committed up front, so isExpanding and isSavingOrExpanding report busy throughout
            // the build.
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = currentPlaylist;

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = playlist.getId();

            // All four ids are required: the fallback 0 is not a valid resource id, so
            // getStringArray below throws Resources.NotFoundException when one is absent.
            int filesResourceId = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResourceId = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResourceId = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResourceId = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String saveFilename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");

            boolean doSave = false;

            // An empty filename turns saving off whatever the flag says. A null one leaves the
            // flag in effect, and savePlaylist then reports ERROR_SAVING.
            if (!"".equals(saveFilename)) {

                doSave = intent.getBooleanExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }

            Playlist expandedPlaylist = null;

            // A CANCEL seen here aborts before any resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                return;
            }
            else if (playlist != null) {

                Resources resources = getResources();

                if (resources != null) {

                    // Assigned to the field before building, so the main thread can cancel it
                    // mid-build.
                    expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                    if (expander != null) {

                        String[] files = resources.getStringArray(filesResourceId);
                        String[] titles = resources.getStringArray(titlesResourceId);
                        String[] descriptions = resources.getStringArray(descriptionsResourceId);
                        String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                        // Carries over the id, title, tracks, artists, albums and genres of the
                        // current playlist and adds entries from the four resource arrays.
                        expandedPlaylist = expander
                                .withTracks(playlist.getTracks())
                                .with(playlist.getArtists())
                                .with(playlist.getAlbums())
                                .with(playlist.getGenres())
                                .withResources(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // Checked after build, so a cancel during build is reported as CANCELLED_EXPANDING
            // even when build returned a playlist.
            if ((expander != null) && expander.isCancelled()) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // Also covers getResources returning null.
            if (expandedPlaylist == null) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            else {

                setStatus(PlaylistStatus.EXPANDED);

                if (expandedPlaylist != null) {

                    Intent i = new Intent();

                    i.setAction("com.brivitro.classic.Radio116821.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    i.addCategory("android.intent.category.DEFAULT");

                    // Set before the broadcast, so receivers reading getCurrentPlaylist get the
                    // expanded playlist.
                    currentPlaylist = expandedPlaylist;

                    i.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

                    sendBroadcast(i);
                }

                // Saving follows on this worker thread, taking status through SAVING to SAVED or
                // ERROR_SAVING.
                if (doSave) {

                    savePlaylist(expandedPlaylist, saveFilename);
                }
            }
        }
        else if ("com.brivitro.classic.Radio116821.PlaylistManager.action.SAVE".equals(action)) { // save current playlist

            // savePlaylist replaces this with ERROR_SAVING if currentPlaylist or the filename is
            // missing.
            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");

            savePlaylist(currentPlaylist, filename);
        }
        else if ("com.brivitro.classic.Radio116821.PlaylistManager.action.CANCEL".equals(action)) {

            // cancellation is handled in onStartCommand

        }
    }

    /**
     * Runs on the main thread ahead of IntentService's queueing, so a CANCEL can reach an intent
     * already being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            if ("com.brivitro.classic.Radio116821.PlaylistManager.action.CANCEL".equals(action)) {

                // All three signals are set, so the worker notices the cancel whether it is
                // loading, expanding or between steps.
                cancelled = true;

                if (loader != null) {
                    loader.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf leads to onDestroy; the intent still goes to super below, and
                // onHandleIntent ignores CANCEL if it gets there.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
