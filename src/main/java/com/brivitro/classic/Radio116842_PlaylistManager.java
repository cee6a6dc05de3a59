/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND rebuilds the current playlist with tracks taken from
 * string-array resources, and SAVE writes the current playlist to a file. Each step's outcome is
 * stored in the static current playlist, recorded as a status both in a field and in
 * SharedPreferences, and announced by broadcast. Other components read that persisted status
 * through the static getStatus helpers without binding to the service. CANCEL is acted on in
 * onStartCommand on the main thread, so it reaches work that is already running. EXPAND and SAVE
 * use whatever playlist an earlier LOAD, EXPAND or setCurrentPlaylist left behind.
 */
package com.brivitro.classic;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio116842_PlaylistManager extends IntentService {
    /**
     * SharedPreferences file that holds the last status under the key "STATUS"; setStatus writes
     * it and the static getStatus reads it, so both must use this same name.
     */
    final private static String DATA_STORE_NAME = "com.brivitro.classic.Radio116842.PlaylistManager";

    /**
     * Static, so the playlist outlives any one service instance within the process. It is replaced
     * only after a successful, uncancelled load or expand, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read them on the main thread. This is the in-memory copy of the status; the persisted copy
     * can be older or newer than a given instance's field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the PlaylistFile most recently created by loadPlaylist or savePlaylist, so that
     * cancellation can set its state from another thread.
     */
    private volatile PlaylistFile playlistStorage;
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Only onStartCommand sets this, and only to true, so after a CANCEL every later LOAD or
     * EXPAND handled by this instance ends as cancelled. A new instance starts at false.
     */
    private volatile boolean cancelled;

    public Radio116842_PlaylistManager() {
        super("Radio116842_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            // only cancel playlist storage if it's not currently saving
            if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning()))
                playlistStorage.state = TaskState.CANCELLED;
        }

        // The expander is cancelled whatever the status is, unlike storage, which is left alone
        // while saving.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored, and so is any action not listed here.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.brivitro.classic.Radio116842.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before any file work, so isLoadingOrExpanding returns true
                // for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
                // The default maximum age is one day. A value of 0 or less turns off the age check
                // in loadPlaylist.
                final long maxAge = intent.getLongExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // A null or empty filename skips loading and ends as ERROR_LOADING, with an ERROR
                // broadcast that has no filename extra.
                if (filename != null && !"".equals(filename)) {
                    final Playlist newPlaylist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load returns, so a playlist that was read
                    // anyway is thrown away and currentPlaylist stays as it was. The ERROR
                    // broadcast carries CANCELLED_LOADING.
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            final Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast, so a receiver that calls
                            // getCurrentPlaylist sees the new playlist. The status stays at the
                            // FRESH that loadPlaylist set.
                            currentPlaylist = newPlaylist;
                            playlistLoadedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        final Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        playlistNotLoadedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.brivitro.classic.Radio116842.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist oldPlaylist = getCurrentPlaylist();

                if (oldPlaylist != null) {
                    final String playlistId = oldPlaylist.getId();
                    // All four ids must name string arrays, because Resources.getStringArray
                    // throws Resources.NotFoundException for an id that does not exist, and 0 is
                    // the default.
                    final int filesRes = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesRes = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsRes = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesRes = intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");
                    boolean saveAfter = false;

                    // A null filename gets past this test, because only an empty string fails it;
                    // savePlaylist then rejects the null and reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfter = true;
                    }

                    Playlist newPlaylist = null;

                    // A CANCEL received before this point stops the build from starting, and the
                    // early return leaves playlistExpander unchanged.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else {
                        if (oldPlaylist != null) {
                            final Resources r = getResources();
                            if (r != null) {
                                // Stored in the field before the build starts, so onStartCommand
                                // or onDestroy can call cancel on it while build runs.
                                playlistExpander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getName());
                                if (playlistExpander != null) {
                                    final String[] files = r.getStringArray(filesRes);
                                    final String[] titles = r.getStringArray(titlesRes);
                                    final String[] descriptions = r.getStringArray(descriptionsRes);
                                    final String[] trackTypes = r.getStringArray(trackTypesRes);

                                    // The result keeps the old id, name, source, playlist mode,
                                    // repeat mode and owner, and adds the resource tracks.
                                    newPlaylist =
                                        playlistExpander.setSource(oldPlaylist.getSource())
                                            .setPlaylistMode(oldPlaylist.getPlaylistMode())
                                            .setRepeatMode(oldPlaylist.getRepeatMode())
                                            .setOwner(oldPlaylist.getOwner())
                                            .withTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // A cancelled expander takes priority, even if build returned a playlist; in
                    // that case currentPlaylist keeps the old one.
                    if (playlistExpander != null && playlistExpander.isCancelled()) { // cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        // If saving follows, the status moves on from EXPANDED to SAVING and then
                        // to SAVED or ERROR_SAVING, so the persisted status ends with the save
                        // result.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            final Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            // This broadcast identifies the playlist by its id, while the load and
                            // save broadcasts use the filename.
                            playlistExpandedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }

                        if (saveAfter) savePlaylist(newPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist to expand, the ERROR broadcast carries neither a
                    // filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.brivitro.classic.Radio116842.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist, or a null or empty filename extra, makes savePlaylist
                // report ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME"));
            } else if ("com.brivitro.classic.Radio116842.PlaylistManager.action.CANCEL".equals(action)) {

            }
        }
    }

    /**
     * Writes the playlist through a new PlaylistFile. Success leads to SAVED and a PLAYLIST_SAVED
     * broadcast. A null playlist, a null or empty filename, or an IOException leads to
     * ERROR_SAVING and an ERROR broadcast that carries the filename.
     */
    private void savePlaylist(final Playlist savedList,
                              final String filename) {
        boolean error = false;

        if (savedList == null) {
            error = true;
        } else if (filename == null || "".equals(filename)) {
            error = true;
        } else {
            // SAVING is set again here because the EXPAND path arrives with the status at
            // EXPANDED. While the status is SAVING, onStartCommand and onDestroy leave
            // playlistStorage alone, so this write is not cancelled.
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistFile(savedList);

            if (playlistStorage == null) return;
            try {
                playlistStorage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(playlistSavedIntent);
            } catch (IOException ioe) {
                // The IOException is printed and turned into the shared error path below, so
                // callers see only the ERROR broadcast.
                error = true;
                ioe.printStackTrace();
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored value stay in step.
     * commit writes synchronously, so a getStatus call made after this returns reads the new
     * value.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        final SharedPreferences store = getSharedPreferences(DATA_STORE_NAME, Context.MODE_PRIVATE);

        if (store != null) {
            final SharedPreferences.Editor editor = store.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is the current status name. The filename and playlist id extras are added
     * only when they are non-null, so receivers must handle either being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction("com.brivitro.classic.Radio116842.PlaylistManager.broadcast.ERROR");
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        playlistErrorIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            playlistErrorIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            playlistErrorIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(playlistErrorIntent);
    }

    /**
     * Returns a playlist only when the file loads, is not cancelled or failed, and is young
     * enough; otherwise it returns null with the status at STALE, NOT_FOUND or ERROR_LOADING. A
     * cancelled load also returns null but leaves the status at LOADING.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMillisecs) {
        Playlist result = null;

        playlistStorage = new PlaylistFile();

        if (playlistStorage != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not count
                // towards the playlist's age.
                final long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);

                if ((!playlistStorage.isCancelled()) && (!playlistStorage.isFailed())) {
                    final long age = now - playlistStorage.timestamp;

                    // Example: maxAge 86,400,000 and a timestamp 90,000,000 before now give an age
                    // of 90,000,000, which is over the limit, so the status is STALE and nothing
                    // is read. A timestamp later than now gives a negative age, which also counts
                    // as STALE.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        result = playlistStorage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStorage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored string must be a PlaylistStatus
     * name, which setStatus guarantees, because Enum.valueOf throws IllegalArgumentException for
     * any other string. The value persists, so it can show a state that was left over from a
     * process that stopped.
     */
    static PlaylistStatus getStatus(final ContextWrapper playlistManagerContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences store = playlistManagerContext.getSharedPreferences(DATA_STORE_NAME, Context.MODE_PRIVATE);

        if (store != null && store.contains("STATUS")) {
            result = PlaylistStatus.valueOf(store.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * These helpers read the persisted status, not an instance field, so they work from any
     * ContextWrapper.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brivitro.classic.Radio116842.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Storage is not cancelled during SAVING, which matches onDestroy; the expander is
                // cancelled whatever the status.
                if (playlistStorage != null && status != PlaylistStatus.SAVING) {
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
