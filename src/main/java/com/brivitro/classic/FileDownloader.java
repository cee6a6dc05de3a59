/*
 * Runs download requests one at a time on the IntentService worker thread and reports each stage
 * as a broadcast carrying the source URI. onHandleIntent reads the request extras and calls
 * downloadFile, which resolves the target file, holds a Wi-Fi lock, and streams the connection
 * into the file through DownloadHelper using a DownloadProgress built from this service and the
 * URI. A CANCEL intent is acted on in onStartCommand on the main thread before it is queued, and
 * onDestroy does the same. Both set the volatile cancelled flag and stop the current
 * DownloadProgress, so the worker then broadcasts CANCELLED rather than DOWNLOADED.
 */
package com.brivitro.classic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Written by the worker thread and read from the main thread, so it is volatile. It stays null
	 * until the first download starts and then keeps the latest task.
	 */
	volatile DownloadProgress currentTask;
	private volatile boolean cancelled;
	/**
	 * URI of the request onHandleIntent is handling; onStartCommand matches cancel requests
	 * against it.
	 */
	private volatile String currentUri;
	
	public FileDownloader() {
		super("FileDownloader");
	}
	
	/**
	 * Returns the written file, or the existing file when overwrite is false. It returns null for
	 * a null argument, or after broadcasting ERROR for an IOException. An IllegalArgumentException
	 * from a name that cannot be guessed is not caught here.
	 */
	private File downloadFile(String uri, String path, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
		if (uri == null || path == null)
			return null;
		
		File targetPath = new File(path);
		// A directory path gets a name guessed from the URI, so path /sdcard/Podcasts with a URI
		// ending in ep1.mp3 becomes /sdcard/Podcasts/ep1.mp3.
		if (targetPath.isDirectory()) {
			String filename = URLUtil.guessFileName(uri, null, null);
			if (filename == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			targetPath = new File(targetPath, filename);
		}
		
		// No DOWNLOADING is broadcast here, so onHandleIntent reports an existing file straight
		// away as downloaded.
		if (!overwrite && targetPath.exists()) {
			return targetPath;
		}
		
		// Keep Wi-Fi awake while the download runs
		WifiManager.WifiLock wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
		
		try {
			if (wifiLock != null) {
				// Without reference counting, the single release in finally frees the lock.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException e) {
					// A failed acquire is only logged, and the download goes on without the lock.
					e.printStackTrace();
				}
			}
			
			String toPath = targetPath.getAbsolutePath();
			broadcastDownloading(uri, toPath);
			
			currentTask = new DownloadProgress(this, uri);
			// A cancel that arrived before this task existed only set the flag, so it is copied
			// onto the new task here.
			if (cancelled)
				currentTask.stopped = true;
			if (uri == null)
				throw new IllegalArgumentException("spec cannot be null");
			HttpURLConnection conn = DownloadHelper.openConnection(uri, acceptHeader, null, 30000, 60000);
			if (conn != null) {
				// The FileNotFoundException is an IOException, so the catch below broadcasts ERROR
				// and returns null.
				if (unacceptableMimeTypes != null && DownloadHelper.isUnacceptableContentType(conn, unacceptableMimeTypes)) {
					conn.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				} else {
					DownloadHelper.saveToFile(conn, targetPath, currentTask);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(uri, e.getMessage());
			return null;
		} finally {
			// isHeld guards the case where acquire threw and the lock was never taken.
			if (wifiLock != null && wifiLock.isHeld())
				wifiLock.release();
		}
		
		return targetPath;
	}
	
	private void broadcastCancelled(String uri) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.brivitro.classic.FileDownloader.broadcast.CANCELLED");
		bcastIntent.putExtra("com.brivitro.classic.extra.FROM_URI", uri);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(bcastIntent);
	}
	
	private void broadcastDownloading(String fromUri, String toPath) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.brivitro.classic.FileDownloader.broadcast.DOWNLOADING");
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra("com.brivitro.classic.extra.FROM_URI", fromUri);
		bcastIntent.putExtra("com.brivitro.classic.extra.TO_PATH", toPath);
		sendBroadcast(bcastIntent);
	}

	private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.brivitro.classic.FileDownloader.broadcast.DOWNLOADED");
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra("com.brivitro.classic.extra.FROM_URI", fromUri);
		bcastIntent.putExtra("com.brivitro.classic.extra.TO_PATH", toPath);
		bcastIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", autoplay);
		sendBroadcast(bcastIntent);
	}

	private void broadcastError(String uri, String errorMessage) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.brivitro.classic.FileDownloader.broadcast.ERROR");
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra("com.brivitro.classic.extra.FROM_URI", uri);
		bcastIntent.putExtra("com.brivitro.classic.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(bcastIntent);
	}
	
	final void broadcastProgress(String uri, long progress, long total) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.brivitro.classic.FileDownloader.broadcast.PROGRESS");
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra("com.brivitro.classic.extra.FROM_URI", uri);
		bcastIntent.putExtra("com.brivitro.classic.extra.PROGRESS_BYTES", progress);
		bcastIntent.putExtra("com.brivitro.classic.extra.TOTAL_BYTES", total);
		sendBroadcast(bcastIntent);
	}
	
	@Override
	public void onDestroy() {
		// Stops a download that is still running when the service is torn down.
		cancelled = true;
		if (currentTask != null)
			currentTask.stopped = true;
		super.onDestroy();
	}
			
	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled in onStartCommand; it only passes through the queue.
		if ("com.brivitro.classic.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		// A cancel is meant for the download that is running, not for the ones after it.
		cancelled = false;
		currentUri = intent.getStringExtra("com.brivitro.classic.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.brivitro.classic.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.brivitro.classic.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.brivitro.classic.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra("com.brivitro.classic.extra.OVERWRITE", true);
		
		if (currentUri == null || toPath == null) {
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
			return;
		}
		
		File targetPath = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// Cancellation is checked first, so a stopped download reports CANCELLED even when a path
		// came back. A null result without a cancel has already broadcast ERROR inside
		// downloadFile.
		if (cancelled) {
			broadcastCancelled(currentUri);
		} else if (targetPath != null) {
			boolean startPlayer = intent.getBooleanExtra("com.brivitro.classic.extra.AUTOPLAY", false);
			broadcastDownloaded(currentUri, targetPath.getAbsolutePath(), startPlayer);
		}
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.brivitro.classic.FileDownloader.action.CANCEL")) {
            	String uri = intent.getStringExtra("com.brivitro.classic.extra.FROM_URI");
            	// A cancel with no URI stops whatever is running, and an empty URI stops nothing.
            	// Any other URI must equal currentUri.
            	if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
	                cancelled = true;
	                if (currentTask != null)
	                	currentTask.stopped = true;
            	}
            }
        }
        // The super call still queues the cancel intent, and onHandleIntent then skips it.
        return super.onStartCommand(intent, flags, startId);
    }
}
