/*
 * Runs as an Android service that owns a map from remote audio URIs to local files and their
 * status, and hands slow work to other services. AudioCacheSaver and AudioCacheLoader write and
 * read the map, and FileDownloader fetches files. Commands arrive as intents in onStartCommand.
 * Results return as broadcasts to three receivers registered in onCreate, which update the fields
 * shared with this class and re-broadcast AudioCache events. Switching cache files goes through
 * requestCache, which saves the current file before the queued one loads. The TrackInfoLoader
 * methods forward to the map.
 */
package com.brivitro.classic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements TrackInfoLoader {

    /**
     * Names the file the saver is writing, or is empty when no save runs. saveCache sets it; the
     * saver receiver, onCreate and onDestroy clear it.
     */
    String savingFilename;
    /**
     * Plays the same role for the loader: loadCache sets it, and it is cleared when the loader
     * receiver accepts a reply.
     */
    String loadingFilename;
    /**
     * Holds the file that requestCache wants loaded once the running save finishes; empty means
     * nothing is waiting.
     */
    String queuedFilename = "";
    /**
     * Names the file the current map came from and is saved back to. It stays empty until a load
     * completes, which makes requestCache load directly instead of saving first.
     */
    String defaultFilename = "";
    CacheListener listener;
    /**
     * Holds the live map. The loader receiver replaces it on a successful load and onDestroy sets
     * it to null, which is why every use checks for null.
     */
    TrackInfoLoader cache = new AudioCacheMap();
    boolean saving;
    boolean loading;


    private AudioCacheService$FileDownloaderReceiver downloaderReceiver = null;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver = null;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver = null;

    private final Handler handler = new Handler();


    //~ Mandatory Service callback methods ---------------------------------------------------------

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (action.equals("com.brivitro.classic.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.brivitro.classic.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
            // A missing or empty filename falls back to the fixed default cache file name, for
            // saving and loading alike.
            if (filename == null || filename.length() == 0) {
                filename = "com.brivitro.classic_cache.dat";
            }

            saveCache(filename);

        } else if (action.equals("com.brivitro.classic.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.brivitro.classic.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.brivitro.classic_cache.dat";
            }

            loadCache(filename);

        } else if (action.equals("com.brivitro.classic.AudioCache.action.SET_ITEM")) {
            // ignored
        } else if (action.equals("com.brivitro.classic.AudioCache.action.DOWNLOAD")) {
            String urlString = intent.getStringExtra("com.brivitro.classic.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.brivitro.classic.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.brivitro.classic.extra.AUTOPLAY", false);

            download(urlString, overwrite, autoplay);

        } else if (action.equals("com.brivitro.classic.AudioCache.action.DELETE")) {
            String urlString = intent.getStringExtra("com.brivitro.classic.extra.FROM_URI");

            deleteItem(urlString);

        }

        // With START_NOT_STICKY, a killed service is not restarted until a new command arrives.
        return START_NOT_STICKY;
    }

    /**
     * Hands the current map to AudioCacheSaver, whose reply comes back to AudioCacheSaverReceiver.
     * A request for the file already being saved is dropped. A save to another file replaces
     * savingFilename, so the earlier file's reply is then ignored: saving a.dat and then b.dat
     * leaves only b.dat's reply handled.
     */
    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && filename.equals(savingFilename) == false) {
            Intent saver = new Intent(this, AudioCacheSaver.class);

            // The map travels as a parcelable extra, so the field must hold an AudioCacheMap here.
            saver.putExtra("com.brivitro.classic.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saver.putExtra("com.brivitro.classic.extra.FILENAME", filename);

            saving = true;
            savingFilename = filename;

            startService(saver);
        }
    }

    /**
     * Asks AudioCacheLoader to read the named file; AudioCacheLoaderReceiver swaps in the new map
     * when the matching LOADED reply arrives. As in saveCache, a second request for the file
     * already loading is dropped. The saver receiver also calls this to start the queued load.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && filename.equals(loadingFilename) == false) {
            Intent loader = new Intent(this, AudioCacheLoader.class);

            loader.putExtra("com.brivitro.classic.extra.FILENAME", filename);

            loading = true;
            loadingFilename = filename;

            startService(loader);

            // Starting the queued file directly empties the queue, so the saver receiver does not
            // load it a second time.
            if (filename.equals(queuedFilename)) {
                queuedFilename = "";
            }
        }
    }

    /**
     * Returns true when the file is already usable or a download has started. Returns false for a
     * null cache, an empty URI or unwritable external storage. Example: with overwrite false and a
     * cached item whose file exists, the item becomes READY and ALREADY_IN_CACHE is broadcast with
     * its path. If that file was removed from disk, the code falls through and downloads it again
     * to a newly generated path.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        boolean result = false;

        if (cache != null && fromUri != null && fromUri.length() > 0) {

            if (overwrite == false && cache.isCached(fromUri)) {
                String path = cache.getPath(fromUri);
                File file = new File(path);
                if (file.exists()) {
                    result = true;
                    cache.setItemState(fromUri,CacheState.READY);
                    Intent intent= new Intent();
                    intent.setAction("com.brivitro.classic.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.brivitro.classic.extra.FROM_URI",fromUri);
                    intent.putExtra("com.brivitro.classic.extra.TO_PATH",path);
                    intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                }
            }

            if (result == false) {
                if (FileUtils.isExternalStorageWritable()) {

                    // QUEUED marks the item as waiting until the downloader reports DOWNLOADING
                    // through FileDownloaderReceiver.
                    cache.setItemState(fromUri, CacheState.QUEUED);

                    File cacheDirectory = new File(cache.getCacheDirectory());

                    cacheDirectory.mkdirs();

                    String path = cache.generatePath(fromUri);

                    // The generated path is stored first, so the TO_PATH extra below reads it back
                    // from the map.
                    cache.setItemPath(fromUri, path);

                    Intent intent = new Intent(this, FileDownloader.class);

                    intent.putExtra("com.brivitro.classic.extra.FROM_URI", fromUri);
                    intent.putExtra("com.brivitro.classic.extra.TO_PATH", cache.getPath(fromUri));
                    intent.putExtra("com.brivitro.classic.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", autoplay);
                    // The overwrite argument only decides above whether a cached copy is reused;
                    // the downloader itself always gets OVERWRITE false.
                    intent.putExtra("com.brivitro.classic.extra.OVERWRITE", false);
                    // HTML responses are rejected instead of being stored as audio
                    ArrayList<String> blacklist = new ArrayList<String>();
                    blacklist.add("text/html");
                    intent.putStringArrayListExtra("com.brivitro.classic.extra.UNACCEPTABLE_MIME_TYPES", blacklist);

                    startService(intent);

                    result = true;

                }
            }
        }
        return (result);
    }

    /**
     * Sends a cancel request only for an item in DOWNLOADING state, so a QUEUED item is left
     * alone. The item's state changes only when the downloader's CANCELLED broadcast reaches
     * FileDownloaderReceiver.
     */
    public final void cancelDownload(String fromUri) {

        if (cache != null && fromUri != null && fromUri.length() > 0) {
            CacheState status = cache.getStatus(fromUri);
            if (status == CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.brivitro.classic.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.brivitro.classic.extra.FROM_URI", fromUri);

                startService(intent);
            }
        }
    }

    /**
     * Returns true for any cached item, even though an existing file is removed later by a
     * DeleteFileTask, whose listener gets this service, the URI and the path. If the file is
     * already gone, the item is marked absent and READY at once. When external storage is not
     * writable, nothing happens and false is returned.
     */
    public final boolean deleteItem(String fromUri) {
        boolean result = false;

        if (cache != null && fromUri != null && fromUri.length() > 0 && FileUtils.isExternalStorageWritable()) {

            if (cache.isCached(fromUri)) {
                result = true;

                String path = cache.getPath(fromUri);
                if (path != null && path.length() > 0) {
                    File file = new File(path);

                    if (file.exists()) {
                        DeleteFileTask task = new DeleteFileTask(new DeleteCompleteListener(this, fromUri, path));

                        task.execute(path);
                    } else {
                        cache.setItemFlag(fromUri, false);
                        cache.setItemState(fromUri, CacheState.READY);
                    }
                }
            }
        }

        return (result);
    }

    // Saves the current cache first; the requested one is loaded once saving has finished.
    public final void requestCache(String filename) {
        // Example: with defaultFilename a.dat, a request for b.dat queues b.dat and saves a.dat.
        // The SAVED reply for a.dat makes the saver receiver call loadCache(b.dat), and the LOADED
        // reply then sets defaultFilename to b.dat. Requesting a.dat again only empties the queue.
        // With no default file yet, b.dat is loaded at once.
        if (filename != null && filename.length() > 0) {
            if (defaultFilename == null || defaultFilename.length() == 0) {
                loadCache(filename);
            } else {
                if (filename.equals(defaultFilename) == false) {
                    queuedFilename = filename;
                    saveCache(defaultFilename);
                } else {
                    queuedFilename = "";
                }
            }
        }

    }

    /**
     * Stores the listener on this service only; the map's own listener is set separately, in
     * onCreate and by the loader receiver.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * This and the forwarding methods below fall back once onDestroy has set the map to null:
     * getters return an empty string, NONE, false or an empty item, and setters do nothing.
     */
    @Override
    public final String getCacheDirectory() {
        String result = "";

        if (cache != null) {
            result = cache.getCacheDirectory();
        }

        return (result);

    }

    @Override
    public final String generatePath(String urlString) {
        String result = "";

        if (cache != null) {

            result = cache.generatePath(urlString);
        }

        return (result);
    }

    @Override
    public final String getPath(String urlString) {
        String path = "";
        if (cache != null) {
            path = cache.getPath(urlString);
        }

        return (path);
    }

    @Override
    public final String getPartialPath(String urlString) {
        String path = "";
        if (cache != null) {
            path = cache.getPartialPath(urlString);
        }

        return (path);
    }

    @Override
    public final void setItemPosition(String urlString, int position) {
        if (cache != null) {
            cache.setItemPosition(urlString, position);
        }
    }

    @Override
    public final void setItemPositionAndState(String urlString, int position, CacheState status) {
        if (cache != null) {
            cache.setItemPositionAndState(urlString, position, status);
        }
    }

    @Override
    public final CacheState getStatus(String urlString) {
        CacheState state = CacheState.NONE;
        if (cache != null) {
            state = cache.getStatus(urlString);
        }
        return (state);
    }

    @Override
    public final void setItemState(String urlString, CacheState status) {
        if (cache != null) {
            cache.setItemState(urlString, status);
        }
    }

    @Override
    public final void setItemPath(String urlString, String path) {
        if (cache != null) {
            cache.setItemPath(urlString, path);
        }
    }

    @Override
    public final void setItemFlag(String urlString, boolean present) {
        if (cache != null) {
            cache.setItemFlag(urlString, present);
        }
    }

    @Override
    public final boolean containsItem(String urlString) {
        boolean result = false;

        if (cache != null) {
            result = cache.containsItem(urlString);
        }

        return (result);
    }

    @Override
    public final boolean isCached(String urlString) {
        boolean result = false;

        if (cache != null) {
            result = cache.isCached(urlString);
        }

        return (result);
    }

    @Override
    public final CacheItem getItem(String urlString) {
        CacheItem item = CacheItem.empty();
        if (cache != null) {
            item = cache.getItem(urlString);
        }
        return (item);
    }

    /**
     * The broadcast helpers send implicit intents in the default category, using the same extra
     * keys as the downloader, saver and loader.
     */
    final void broadcastDownloading(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FROM_URI", fromUri);
        intent.putExtra("com.brivitro.classic.extra.TO_PATH", toPath);

        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {

        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FROM_URI", fromUri);
        intent.putExtra("com.brivitro.classic.extra.TO_PATH", toPath);
        intent.putExtra("com.brivitro.classic.extra.AUTOPLAY",autoplay);

        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FROM_URI", fromUri);
        intent.putExtra("com.brivitro.classic.extra.TO_PATH", toPath);

        sendBroadcast(intent);
    }

    final void broadcastSaved(String filename){
        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FILENAME",filename);

        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename){
        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FILENAME",filename);

        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename){
        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FILENAME",filename);

        sendBroadcast(intent);
    }

    /**
     * Three helpers share the ERROR action. This one sends an empty FILE extra, broadcastFileError
     * sends the given text, and broadcastErrorMessage adds an ERROR_MESSAGE extra.
     */
    final void broadcastError(){
        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FILE","");

        sendBroadcast(intent);
    }

    final void broadcastFileError(String filename){
        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FILE",filename);

        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String filename,String message){
        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.FILE",filename);
        intent.putExtra("com.brivitro.classic.extra.ERROR_MESSAGE",message);

        sendBroadcast(intent);
    }

    /**
     * The status is sent by enum name, so it must not be null.
     */
    final void broadcastStatusChange(String filename,CacheState status){
        Intent intent = new Intent();
        intent.setAction("com.brivitro.classic.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brivitro.classic.extra.STATUS",status.name());
        intent.putExtra("com.brivitro.classic.extra.FILE",filename);

        sendBroadcast(intent);
    }

    //~ Mandatory Service callback methods ---------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        return new WeakBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // A missing map, or the EMPTY one, is replaced by a fresh map before the listener is
        // attached.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new CacheChangeListener(this));
        // Each receiver is created and registered only while its field is null, so it is
        // registered once per instance.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.brivitro.classic.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.brivitro.classic.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.brivitro.classic.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.brivitro.classic.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null){
            IntentFilter filter = new IntentFilter("com.brivitro.classic.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.brivitro.classic.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.brivitro.classic.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);

            if (saverReceiver != null){
                registerAppReceiver(saverReceiver,filter);

                saving = false;
                savingFilename = "";
            }
        }

        if (loaderReceiver == null){
            IntentFilter filter = new IntentFilter("com.brivitro.classic.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.brivitro.classic.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.brivitro.classic.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);

            if (loaderReceiver != null){
                registerAppReceiver(loaderReceiver,filter);

                loading = false;
                loadingFilename = "";
            }
        }
    }

    /**
     * On TIRAMISU and later the receivers are registered as not exported, so only broadcasts from
     * this app reach them. Older versions lack the flag and use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null){
            unregisterReceiver(saverReceiver);
            saverReceiver = null;

            saving = false;
            savingFilename = "";
        }

        if (loaderReceiver != null){
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingFilename = "";
        }

        // This final save starts after the saver receiver is unregistered, so this instance never
        // handles its reply. With an empty defaultFilename, saveCache does nothing.
        saveCache(defaultFilename);

        if (cache != null) {
            cache.setListener((CacheListener) null);
        }

        // The map was handed to the saver intent above before the field is cleared. From here on
        // the forwarding methods return their defaults.
        cache = null;
    }
}
