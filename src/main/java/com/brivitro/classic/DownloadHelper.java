package com.brivitro.classic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP helpers for FileDownloader: open a connection, check its content type, and save its body.
 */
final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * Connects and fails with an IOException unless the server answers 2xx. accept and userAgent
     * are sent only when not null.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeoutMs);
        conn.setReadTimeout(readTimeoutMs);
        if (accept != null) {
            conn.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        int code = conn.getResponseCode();
        if (code < 200 || code > 299) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return conn;
    }

    /**
     * True when the response's MIME type, without parameters such as charset, is in the list.
     */
    static boolean isUnacceptableContentType(HttpURLConnection conn, Collection<String> unacceptableMimeTypes) {
        String type = conn.getContentType();
        if (type == null) {
            return false;
        }
        type = type.split(";")[0].trim();
        for (String unacceptable : unacceptableMimeTypes) {
            if (type.equalsIgnoreCase(unacceptable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the body to file. A stop requested by the listener, or a failure, deletes the partial
     * file, so it is never taken for a finished download.
     */
    static void saveToFile(HttpURLConnection conn, File file, ProgressListener listener) throws IOException {
        long total = conn.getContentLength();
        boolean complete = false;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                listener.addBytes(count);
                if (listener.shouldStop(total)) {
                    return;
                }
            }
            complete = true;
        } finally {
            conn.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
