package com.brivitro.classic;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for loading and saving Playlists in a background thread.
 * Broadcasts messages to registered BroadcastReceivers informing them about
 * the results of its work.
 */
public class Radio116815_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read or cancelled from the main thread in onStartCommand
     * and onDestroy, hence volatile. Each load or save replaces it with a new PlaylistFile.
     */
    private volatile PlaylistFile store;

    /**
     * Replaced on each EXPAND and kept afterwards, so its cancelled state is still visible to a
     * later LOAD.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Set only by a CANCEL request on the main thread; the worker checks it between steps.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives this service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist. LOAD and EXPAND replace it, and SAVE writes it.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status; setStatus also persists it for readStatus and the static
     * isExpanding, isLoading and isSaving checks.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates the IntentService with a named worker thread.
     */
    public Radio116815_PlaylistManager() {
        super("Radio116815_PlaylistManager");
    }

    /*
     * Gets the current {@link com.brivitro.classic.Playlist Playlist}
     * object.
     * @return a Playlist containing tracks
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /*
     * Loads a {@link com.brivitro.classic.Playlist Playlist} from
     * internal private storage or an asset.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist _playlist = null;

        // open the private file and load the playlist
        store = new PlaylistFile();

        if (store != null) {
            try {
                // Taken before the load, so time spent reading the file does not count toward the
                // age.
                long now = System.currentTimeMillis();

                // A cancelled load sets no status here. The status stays as the caller left it,
                // and null is returned. A failed load sets ERROR_LOADING and returns null.
                store.load(this, filename);

                // check status of the loaded file
                if (store.isCancelled()) {
                    // do nothing, leave everything as is
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // check the age
                    long age = now - store.timestamp;

                    // A maxAgeMillis of zero or less disables the age check. Otherwise a timestamp
                    // in the future, giving a negative age, also counts as stale. With the default
                    // of 86400000 (24 hours), a file written 25 hours ago has an age of 90000000
                    // and is rejected.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        // if too old or the age is negative, set status to STALE
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // otherwise, it is still fresh
                        _playlist = store.readPlaylist(this);
                        // Only this branch returns a playlist. STALE, NOT_FOUND and ERROR_LOADING
                        // all return null.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first to keep NOT_FOUND apart from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioe) {
                // the file could not be read
                ioe.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return  _playlist;
    }



    /**
     * @param context {@link android.content.Context#getSharedPreferences
     * Context.getSharedPreferences(String name, int mode)}
     * @return a {@link PlaylistStatus PlaylistStatus}
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        // Returned when nothing has been stored under the key yet.
        PlaylistStatus _status = PlaylistStatus.UNKNOWN;

        // Must match the file name used in setStatus, or the static checks read a different store.
        // Each manager class uses its own file, so their statuses are independent.
        SharedPreferences preferences = context.getSharedPreferences("com.brivitro.classic.Radio116815.PlaylistManager",
                                                                     MODE_PRIVATE);

        if ((preferences != null) && preferences.contains("STATUS"))
        {
            String stat = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not a constant name
            // of PlaylistStatus.
            _status = PlaylistStatus.valueOf(stat);
        }

        return _status;
    }



    /*
     * Set a {@link com.brivitro.classic.Playlist Playlist} object.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the playlist that a later EXPAND or SAVE will use.
        currentPlaylist = playlist;
    }



    private void savePlaylist(Playlist _playlist, String _filename)
    {
        // Starts as failed, so every path that does not complete store.save ends in ERROR_SAVING.
        boolean saveFailed = true;

        // A null playlist, or a null or empty filename, skips the save and goes straight to the
        // error broadcast.
        if ((_playlist != null) && (_filename != null) && (!"".equals(_filename))) {
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistFile(_playlist);

            if (store != null) {
                try {
                    store.save(this, _filename);

                    saveFailed = false;
                    // Stored before the broadcast, so a receiver calling readStatus sees SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    Intent _intent = new Intent();
                    _intent.setAction("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    _intent.addCategory(Intent.CATEGORY_DEFAULT);
                    _intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", _filename);

                    // tell receivers the playlist was saved
                    sendBroadcast(_intent);

                } catch (IOException ioe) {
                    saveFailed = true;

                    ioe.printStackTrace();
                }
            }
        } // else the playlist was null or a file wasn't specified

        if (saveFailed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename may be null here; broadcastError then leaves the FILENAME extra out.
            broadcastError(_filename, null);
        }
    }



    /**
     * The stored value is what readStatus and the static checks report, so every state change goes
     * through here.
     */
    private void setStatus(PlaylistStatus _status) {
        status = _status;

        SharedPreferences preferences =
                getSharedPreferences("com.brivitro.classic.Radio116815.PlaylistManager", MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", _status.name());
                // commit writes synchronously, so the new status is on disk before any broadcast
                // that follows.
                editor.commit();
            }
        }
    }


    /**
     * @param _filename should only be used when the action concerned a filename such as load or save
     * @param _playlistId should only be used when the action concerned a playlist and ID exists for it
     */
    private void broadcastError(String _filename, String _playlistId) {
        // send message to calling activity
        Intent _intent = new Intent();
        // Sends the current status as the STATUS extra, so callers set the error status before
        // calling this.
        _intent.setAction("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.ERROR");
        _intent.addCategory(Intent.CATEGORY_DEFAULT);
        _intent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());

        if (_filename != null) {
            _intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", _filename);
        }

        if (_playlistId != null) {
            _intent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", _playlistId);
        }

        sendBroadcast(_intent);
    }



    /**
     * @param context {@link android.content.Context#getSharedPreferences
     * Context.getSharedPreferences(String name, int mode)}
     * @return true if the current status is EXPANDING, false otherwise.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        boolean _isExpanding = false;

        // Reads the persisted status, so this works from any component without a running service
        // instance.
        PlaylistStatus _status = readStatus(context);

        if (_status == PlaylistStatus.EXPANDING) {
            _isExpanding = true;
        }

        return _isExpanding;
    }



    /**
     * @param context {@link android.content.Context#getSharedPreferences
     * Context.getSharedPreferences(String name, int mode)}
     * @return true if the current status is LOADING, EXPANDING, false otherwise
     */
    static boolean isLoading(ContextWrapper context)
    {
        boolean _isLoading = false;

        PlaylistStatus _status = readStatus(context);

        // EXPANDING counts here and in isSaving, so both report true during an expand.
        if ((_status == PlaylistStatus.LOADING)   ||
                (_status == PlaylistStatus.EXPANDING)) {
            _isLoading = true;
        }

        return _isLoading;
    }



    /**
     * @param context {@link android.content.Context#getSharedPreferences
     * Context.getSharedPreferences(String name, int mode)}
     * @return true if the current status is SAVING, EXPANDING, false otherwise
     */
    static boolean isSaving(ContextWrapper context)
    {
        boolean _isSaving = false;

        PlaylistStatus _status = readStatus(context);

        // SAVING is not counted by isLoading, and LOADING is not counted here.
        if ((_status == PlaylistStatus.SAVING)   ||
           (_status == PlaylistStatus.EXPANDING)) {
            _isSaving = true;
        }

        return _isSaving;
    }



    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Only a running or pending load is marked cancelled
        // on destroy.
        if (status != PlaylistStatus.SAVING &&
            store != null &&
            (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent encapsulates the requested action
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Action strings carry this class's name, while the extra keys are shared with the
            // other manager class.
            if ("com.brivitro.classic.Radio116815.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the filename check, so even an invalid request passes through LOADING
                // before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String _filename =
                        intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");

                // Defaults to 86400000 ms, which is 24 hours, when the extra is missing.
                final long _maxAge =
                        intent.getLongExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                            86400000L);

                if ((_filename == null) || "".equals(_filename)) {
                    // no filename given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(_filename, null);

                } else {
                    Playlist _fileplaylist = loadPlaylist(_filename, _maxAge);

                    // check whether loading was cancelled

                    if(cancelled ||
                       (store != null && store.isCancelled()) ||
                       (expander != null && expander.isCancelled())) {
                        // Also reached when the builder from an earlier EXPAND was cancelled,
                        // because expander is not cleared between requests.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(_filename, null);

                    } else {
                        if (_fileplaylist != null) {

                            if (_fileplaylist != null) {
                                // send message to calling activity
                                Intent loadIntent = new Intent();
                                loadIntent.setAction("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // keep the loaded playlist as the current one
                                currentPlaylist = _fileplaylist;
                                // The current playlist is replaced before sendBroadcast, so a
                                // receiver calling getCurrentPlaylist gets this playlist.
                                loadIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", _filename);

                                sendBroadcast(loadIntent);
                            }

                        } else {
                            // send message to calling activity
                            Intent loadIntent = new Intent();
                            loadIntent.setAction("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing was loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            loadIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.STATUS", status.name());

                            loadIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", _filename);

                            sendBroadcast(loadIntent);
                        }
                    }
                }
            } else if ("com.brivitro.classic.Radio116815.PlaylistManager.action.EXPAND".equals(action)) {
                // Set before the source check, so the status shows EXPANDING even when the expand
                // fails at once.
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion needs a playlist already set by LOAD or setCurrentPlaylist. A null
                // source gives ERROR_EXPANDING with no playlist ID.
                Playlist _source = currentPlaylist;

                if (_source != null) {
                    // Taken before building, so the error broadcasts below still carry the source
                    // ID.
                    final String _sourceId = _source.getId();

                    boolean saveAfter = false;

                    Playlist _expandedPlaylist = null;

                    // All four resource IDs must be supplied. A missing extra yields 0, which is
                    // never a valid resource ID, and getStringArray then throws
                    // Resources.NotFoundException.
                    final int _filesResId =
                            intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", 0);

                    final int _titlesResId =
                            intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", 0);

                    final int _descriptionsResId =
                            intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    final int _trackTypesResId =
                            intent.getIntExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String _filename =
                            intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");

                    // A null filename also passes this test, so the flag is read; savePlaylist
                    // then rejects the null name with ERROR_SAVING.
                    if (!"".equals(_filename)) {
                        saveAfter =
                                intent.getBooleanExtra(
                                        "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // Catches a CANCEL that arrived before building started. One arriving during
                    // the build is caught by the builder check further down.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, _source.getId());
                        return;

                    } else {
                        // cancellation is checked again after expanding

                        if (_source != null) {
                            Resources _resources = getResources();

                            if (_resources != null) {
                                expander = new PlaylistBuilder(_source.getId(), _source.getName());

                                if (expander != null) {
                                    final String[] _allFiles = _resources.getStringArray(_filesResId);
                                    final String[] _allTitles = _resources.getStringArray(_titlesResId);
                                    final String[] _allDescriptions = _resources.getStringArray(_descriptionsResId);
                                    final String[] _allTrackTypes = _resources.getStringArray(_trackTypesResId);

                                    // Source, playlist mode, repeat mode and owner are copied from
                                    // the source. Only the tracks come from the four resource arrays,
                                    // in this argument order.
                                    _expandedPlaylist =
                                            expander.setSource(_source.getSource()).
                                                     setPlaylistMode(_source.getPlaylistMode()).
                                                     setRepeatMode(_source.getRepeatMode()).
                                                     setOwner(_source.getOwner()).
                                                     withTracks(_allFiles, _allTitles,
                                                       _allDescriptions, _allTrackTypes).
                                                     build();
                                }
                            }
                        }
                    }

                    // Checked before the result, so a cancelled build reports CANCELLED_EXPANDING
                    // even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, _sourceId);

                    } else if (_expandedPlaylist != null) {

                        // EXPANDED is stored and broadcast before any save, so receivers may then
                        // see the status move on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (_expandedPlaylist != null) {
                            // id of the expanded playlist
                            final String _playlistId = _expandedPlaylist.getId();

                            // send message to calling activity
                            Intent _intent = new Intent();
                            _intent.setAction("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            _intent.addCategory(Intent.CATEGORY_DEFAULT);

                            // keep the expanded playlist as the current one
                            currentPlaylist = _expandedPlaylist;
                            _intent.putExtra("com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID", _playlistId);

                            sendBroadcast(_intent);
                        }

                        if (saveAfter) {
                            savePlaylist(_expandedPlaylist, _filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, _sourceId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.brivitro.classic.Radio116815.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again when its arguments pass; this earlier call covers
                // the requests it rejects.
                setStatus(PlaylistStatus.SAVING);

                final String _filename = intent.getStringExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME");

                // Saves whatever is current when the request is handled, not when it was sent.
                savePlaylist(currentPlaylist, _filename);

            } else if ("com.brivitro.classic.Radio116815.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            // Handled here on the main thread rather than in onHandleIntent. The worker runs one
            // request at a time and would reach CANCEL only after the work it is meant to stop.
            if ( ("com.brivitro.classic.Radio116815.PlaylistManager.action.CANCEL".equals(action)) ) {
                cancelled = true;

                if (store != null) {
                    // Unlike onDestroy, this marks the file task cancelled even during a save.
                    store.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping makes IntentService quit its worker looper, so requests queued behind
                // the current one are dropped.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here; if it runs, onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
