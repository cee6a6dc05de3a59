/*
 * Handles playlist work on an IntentService worker thread. LOAD, EXPAND and SAVE intents are
 * handled one at a time by onHandleIntent, while CANCEL is acted on in onStartCommand on the main
 * thread before it is queued. LOAD reads a PlaylistFile and checks its saved time, EXPAND builds a
 * larger Playlist from currentPlaylist and four string-array resources and may save it, and SAVE
 * writes currentPlaylist. setStatus records every PlaylistStatus change both in a volatile field
 * and in shared preferences, where the static isLoading, isSaving and isExpanding checks read it.
 * Broadcasts report each outcome.
 */
package com.brivitro.classic;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class Radio116841_PlaylistManager extends IntentService
{
    /**
     * This name includes the service number, so this service's stored status is kept apart from
     * that of the other numbered services.
     */
    private static final String SHARED_PREFERENCES_FILE_NAME = "com.brivitro.classic.Radio116841.PlaylistManager";
    
    private static final String ACTION_LOAD = "com.brivitro.classic.Radio116841.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brivitro.classic.Radio116841.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brivitro.classic.Radio116841.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brivitro.classic.Radio116841.PlaylistManager.action.CANCEL";
    
    /**
     * These extra keys carry no service number, so one set of keys serves every numbered service.
     */
    private static final String EXTRA_FILENAME = "com.brivitro.classic.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brivitro.classic.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brivitro.classic.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Sent with CATEGORY_DEFAULT; the ERROR and PLAYLIST_NOT_LOADED broadcasts put the status name
     * in EXTRA_STATUS so a receiver can tell the causes apart.
     */
    private static final String BCAST_ERROR = "com.brivitro.classic.Radio116841.PlaylistManager.broadcast.ERROR";
    private static final String BCAST_PLAYLIST_LOADED = "com.brivitro.classic.Radio116841.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BCAST_PLAYLIST_NOT_LOADED = "com.brivitro.classic.Radio116841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCAST_PLAYLIST_EXPANDED = "com.brivitro.classic.Radio116841.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BCAST_PLAYLIST_SAVED = "com.brivitro.classic.Radio116841.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Static, so it survives between service instances; callers reach it through
     * getCurrentPlaylist and setCurrentPlaylist, and it is the source for EXPAND and the playlist
     * written by SAVE.
     */
    private static Playlist currentPlaylist;

    private static final String STATUS_KEY = "STATUS";
	
    /**
     * Volatile, since onStartCommand writes these fields on the main thread and onHandleIntent
     * reads them on the worker thread. Nothing resets cancelled, so after a CANCEL, any later
     * LOAD, and any later EXPAND with a current playlist, in this instance ends cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the PlaylistFile of the most recent load or save; it is replaced by each new task and
     * not cleared afterwards.
     */
    private volatile PlaylistFile cache;
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Must have default constructor
    public Radio116841_PlaylistManager ()
    {
        super (Radio116841_PlaylistManager.class.getSimpleName());
    }

    static Playlist getCurrentPlaylist ()
    {
        return currentPlaylist;
    }

    /**
     * Sets FRESH and returns the playlist only if the file loads and its age does not exceed
     * inMaxAgeMillis. Otherwise it returns null and leaves STALE, NOT_FOUND or ERROR_LOADING as
     * the status. Zero or a negative max age skips the age test.
     */
    private Playlist loadPlaylist (String inFileName, long inMaxAgeMillis)
    {
        Playlist outPlaylist = null;

        // Storing the new PlaylistFile in the field first lets a CANCEL on the main thread mark it
        // cancelled while load runs.
        cache = new PlaylistFile();
        if (cache != null)
        {
            try
            {
                long lNowTimeMillis = System.currentTimeMillis();

                cache.load (this, inFileName);
                // If loading is cancelled, the status stays LOADING and null is returned. If it
                // fails without an exception, the status becomes ERROR_LOADING.
                if ( ! cache.isCancelled() && ! cache.hasFailed())
                {
                    // Worked case with the one-day default of 86,400,000 ms: saved 3,600,000 ms
                    // ago gives FRESH, saved 100,000,000 ms ago gives STALE. A saved time ahead of
                    // now gives a negative age and counts as STALE unless the test is skipped.
                    long lAgeMillis = lNowTimeMillis - cache.savedTimeMillis;
                    if (inMaxAgeMillis <= 0 || (lAgeMillis >= 0 && lAgeMillis <= inMaxAgeMillis))
                    {
                        outPlaylist = cache.readPlaylist(this);
                        setStatus (PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus (PlaylistStatus.STALE);
                    }
                }
                else if (cache.hasFailed())
                {
                    setStatus (PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (java.io.FileNotFoundException ex)
            {
                // This catch precedes the IOException one because FileNotFoundException is its
                // subclass, which keeps NOT_FOUND distinct from ERROR_LOADING.
                setStatus (PlaylistStatus.NOT_FOUND);
            }
            catch (java.io.IOException ex)
            {
                ex.printStackTrace();
                setStatus (PlaylistStatus.ERROR_LOADING);
            }
        }

        return outPlaylist;
    }

    // Reads the last status stored in the shared preferences
    static PlaylistStatus getStoredStatus (ContextWrapper inWrapper)
    {
        PlaylistStatus outStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences lPreferences =
            inWrapper.getSharedPreferences (SHARED_PREFERENCES_FILE_NAME,
                                            Context.MODE_PRIVATE);
        // A missing key leaves UNKNOWN. valueOf would throw IllegalArgumentException for a string
        // that is not a PlaylistStatus constant name, which is all setStatus ever stores.
        if (lPreferences != null && lPreferences.contains (STATUS_KEY))
        {
            outStatus = PlaylistStatus.valueOf (lPreferences.getString (STATUS_KEY,
                                                PlaylistStatus.UNKNOWN.name()));
        }

        return outStatus;
    }

    /**
     * Setting null makes the next EXPAND report ERROR_EXPANDING and the next SAVE report
     * ERROR_SAVING.
     */
    static void setCurrentPlaylist (Playlist inPlaylist)
    {
        currentPlaylist = inPlaylist;
    }

    /**
     * On success, sets SAVED and broadcasts PLAYLIST_SAVED with the file name. A null playlist, a
     * null or empty name, or an IOException from the write sets ERROR_SAVING and sends an error
     * broadcast.
     */
    private void savePlaylist (Playlist inPlaylist, String inFileName)
    {
        if (inPlaylist == null || inFileName == null || "".equals (inFileName))
        {
            setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (inFileName, null);
            return;
        }

        setStatus (PlaylistStatus.SAVING);

        // With status SAVING, neither onStartCommand nor onDestroy marks this PlaylistFile
        // cancelled, so the write runs to its end.
        cache = new PlaylistFile (inPlaylist);
        if (cache == null)
        {
            return;
        }

        try
        {
            cache.save (this, inFileName);
            setStatus (PlaylistStatus.SAVED);

            Intent lBroadcastIntent = new Intent();
            lBroadcastIntent.setAction (BCAST_PLAYLIST_SAVED);
            lBroadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
            lBroadcastIntent.putExtra (EXTRA_FILENAME, inFileName);

            sendBroadcast (lBroadcastIntent);
        }
        catch (java.io.IOException ex)
        {
            ex.printStackTrace();
            setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (inFileName, null);
        }
    }

    /**
     * commit is synchronous, so the stored status is up to date for getStoredStatus callers once
     * this returns.
     */
    private void setStatus (PlaylistStatus inStatus)
    {
        status = inStatus;

        // Persist the status in the shared preferences
        SharedPreferences lPreferences =
            getSharedPreferences (SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        if (lPreferences != null)
        {
            SharedPreferences.Editor lPrefsEditor = lPreferences.edit();
            if (lPrefsEditor != null)
            {
                lPrefsEditor.putString (STATUS_KEY, inStatus.name());
                lPrefsEditor.commit();
            }
        }
    }

    // Broadcast an error when it has already been established that one
    // occurred.
    private void broadcastError (String fileName, String playlistIdentity)
    {
        Intent lBroadcastIntent = new Intent();

        lBroadcastIntent.setAction (BCAST_ERROR);
        lBroadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
        // Since this reads the status field, callers set the error status first. The file name and
        // playlist id are attached only when they are not null.
        lBroadcastIntent.putExtra (EXTRA_STATUS, status.name());

        if (fileName != null)
        {
            lBroadcastIntent.putExtra (EXTRA_FILENAME, fileName);
        }
        if (playlistIdentity != null)
        {
            lBroadcastIntent.putExtra (EXTRA_PLAYLIST_ID, playlistIdentity);
        }

        sendBroadcast (lBroadcastIntent);
    }

    /**
     * These static checks go by the stored status, so they work from any ContextWrapper even with
     * no service instance alive. EXPANDING makes both isLoading and isSaving true.
     */
    static boolean isExpanding (ContextWrapper inWrapper)
    {
        return getStoredStatus (inWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading (ContextWrapper inWrapper)
    {
        PlaylistStatus lStatus = getStoredStatus (inWrapper);
        return lStatus == PlaylistStatus.LOADING ||
               lStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving (ContextWrapper inWrapper)
    {
        PlaylistStatus lStatus = getStoredStatus (inWrapper);
        return lStatus == PlaylistStatus.SAVING ||
               lStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // On destroy, a load still pending or running is marked cancelled unless a save is in
        // progress, and an unfinished expansion is cancelled.
        if (status != PlaylistStatus.SAVING &&
            cache != null && (cache.isPending() || cache.isRunning()))
        {
            cache.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent (Intent inWorkIntent)
    {
        // IntentService hands queued intents to this method one at a time on its worker thread, so
        // tasks of one instance run in order and never together.
        if (inWorkIntent != null)
        {
            final String lAction = inWorkIntent.getAction();
            if (ACTION_LOAD.equals (lAction))
            {
                setStatus (PlaylistStatus.LOADING);

                final String lFileName = inWorkIntent.getStringExtra (EXTRA_FILENAME);
                // The default equals 86,400,000 ms, one day.
                final long lMaxAgeMillis = inWorkIntent.getLongExtra (EXTRA_MAX_AGE_MILLISECS,
                                                                      24 * 60 * 60 * 1000);

                if (lFileName == null || "".equals (lFileName))
                {
                    setStatus (PlaylistStatus.ERROR_LOADING);
                    broadcastError (lFileName, null);
                    return;
                }

                final Playlist lLoadedPlaylist = loadPlaylist (lFileName, lMaxAgeMillis);
                // Cancellation wins over a result, so a playlist that finished loading just before
                // a CANCEL is discarded as CANCELLED_LOADING.
                if (cancelled ||
                    (cache != null && cache.isCancelled()) ||
                    (expander != null && expander.isCancelled()))
                {
                    setStatus (PlaylistStatus.CANCELLED_LOADING);
                    broadcastError (lFileName, null);
                }
                else if (lLoadedPlaylist != null)
                {
                    if (lLoadedPlaylist != null)
                    {
                        Intent lSuccessIntent = new Intent();
                        lSuccessIntent.setAction (BCAST_PLAYLIST_LOADED);
                        lSuccessIntent.addCategory (Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is updated before the broadcast is sent, so a receiver
                        // that calls getCurrentPlaylist sees the loaded playlist; the status
                        // remains FRESH.
                        currentPlaylist = lLoadedPlaylist;
                        lSuccessIntent.putExtra (EXTRA_FILENAME, lFileName);
                        sendBroadcast (lSuccessIntent);
                    }
                }
                else
                {
                    // This covers NOT_FOUND, STALE and ERROR_LOADING. The status extra tells
                    // them apart.
                    Intent lErrorIntent = new Intent();
                    lErrorIntent.setAction (BCAST_PLAYLIST_NOT_LOADED);
                    lErrorIntent.addCategory (Intent.CATEGORY_DEFAULT);
                    lErrorIntent.putExtra (EXTRA_STATUS, status.name());
                    lErrorIntent.putExtra (EXTRA_FILENAME, lFileName);
                    sendBroadcast (lErrorIntent);
                }
            }
            else if (ACTION_EXPAND.equals (lAction))
            {
                setStatus (PlaylistStatus.EXPANDING);

                String lPlaylistIdentity = null;

                Playlist lSourcePlaylist = currentPlaylist;
                Playlist lExpandedPlaylist = null;
                if (lSourcePlaylist != null)
                {
                    lPlaylistIdentity = lSourcePlaylist.getId();
                    // All four ids default to 0 and each is passed to getStringArray, so the
                    // intent must give a string-array resource for every one.
                    final int lFilesResID = inWorkIntent.getIntExtra (EXTRA_FILES_RES_ID, 0);
                    final int lTitlesResID = inWorkIntent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
                    final int lDescriptionsResID = inWorkIntent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int lTrackTypesResID = inWorkIntent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String lSaveFileName = inWorkIntent.getStringExtra (EXTRA_FILENAME);
                    // Saving requires a non-empty name and a true flag. A null name still passes,
                    // and savePlaylist then ends in ERROR_SAVING.
                    final boolean lSavePlaylist = ! "".equals (lSaveFileName) && inWorkIntent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL that arrived earlier stops the expansion here, before a builder is
                    // created.
                    if (cancelled)
                    {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, lSourcePlaylist.getId());
                        return;
                    }
                    else if (lSourcePlaylist != null)
                    {
                        Resources lResources = getResources();
                        if (lResources != null)
                        {
                            // The builder is stored in the field first so a CANCEL or onDestroy
                            // can cancel it during the build. It takes the source's id and title,
                            // then its description, creator, existing tracks and location, and
                            // then the four resource arrays through addTracks.
                            expander = new PlaylistBuilder (lSourcePlaylist.getId(), lSourcePlaylist.getTitle());
                            if (expander != null)
                            {
                                String[] lFiles = lResources.getStringArray (lFilesResID);
                                String[] lTitles = lResources.getStringArray (lTitlesResID);
                                String[] lDescriptions = lResources.getStringArray (lDescriptionsResID);
                                String[] lTrackTypes = lResources.getStringArray (lTrackTypesResID);
                                lExpandedPlaylist =
                                    expander.description (lSourcePlaylist.getDescription())
                                            .creator (lSourcePlaylist.getCreator())
                                            .tracks (lSourcePlaylist.getTracks())
                                            .location (lSourcePlaylist.getLocation())
                                            .addTracks (lFiles, lTitles, lDescriptions, lTrackTypes)
                                            .build();
                            }
                        }
                    }

                    // Only the builder's cancel flag is checked. A cancelled build ends as
                    // CANCELLED_EXPANDING even when it produced a playlist, and the save is
                    // skipped.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, lPlaylistIdentity);
                        return;
                    }
                    else if (lExpandedPlaylist != null)
                    {
                        // currentPlaylist takes the new playlist before PLAYLIST_EXPANDED is
                        // broadcast with its id. A requested save then changes the status to
                        // SAVING and on to SAVED or ERROR_SAVING.
                        setStatus (PlaylistStatus.EXPANDED);
                        if (lExpandedPlaylist != null)
                        {
                            Intent lSuccessIntent = new Intent();
                            lSuccessIntent.setAction (BCAST_PLAYLIST_EXPANDED);
                            lSuccessIntent.addCategory (Intent.CATEGORY_DEFAULT);
                            currentPlaylist = lExpandedPlaylist;
                            lSuccessIntent.putExtra (EXTRA_PLAYLIST_ID, lExpandedPlaylist.getId());
                            sendBroadcast (lSuccessIntent);
                        }

                        if (lSavePlaylist)
                        {
                            savePlaylist (lExpandedPlaylist, lSaveFileName);
                        }
                    }
                    else
                    {
                        setStatus (PlaylistStatus.ERROR_EXPANDING);
                        broadcastError (null, lPlaylistIdentity);
                    }
                }
                else
                {
                    // No current playlist means nothing to expand; the error broadcast then has no
                    // file name and no id.
                    setStatus (PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, lPlaylistIdentity);
                }
            }
            else if (ACTION_SAVE.equals (lAction))
            {
                setStatus (PlaylistStatus.SAVING);

                Playlist lCurrentPlaylist = currentPlaylist;
                String lFileName = inWorkIntent.getStringExtra (EXTRA_FILENAME);

                savePlaylist (lCurrentPlaylist, lFileName);
            }
            else if (ACTION_CANCEL.equals (lAction))
            {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand (Intent inWorkIntent, int inFlags, int inStartID)
    {
        // Called on the main thread before the intent joins the queue, so a CANCEL affects the
        // task now on the worker thread. The intent is still queued by super and later ignored by
        // onHandleIntent.
        if (inWorkIntent != null)
        {
            final String lAction = inWorkIntent.getAction();
            if (ACTION_CANCEL.equals (lAction))
            {
                cancelled = true;
                // An in-progress save is left alone, and the builder is cancelled whether or not
                // it has started.
                if (cache != null && status != PlaylistStatus.SAVING)
                {
                    cache.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }

                // Requests that the service stop; onDestroy then applies its own cancel checks.
                stopSelf();
            }
        }

       return super.onStartCommand (inWorkIntent, inFlags, inStartID);
    }
}
