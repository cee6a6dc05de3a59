package com.brivitro.classic;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Reads a live stream's status from its server's status page, "/7.html" on the stream's host, and
 * hands it to an ItemCallback as a StreamInfo.
 */
public final class HtmlFetchTask extends CallbackTask<ItemCallback> {
    /** The page could not be had: a bad URL, no server, or an HTTP error. */
    static final int ERROR_NO_PAGE = -1;
    /** The server did not answer in time; it may later. */
    static final int ERROR_TIMEOUT = -2;
    /** The page does not hold the status fields. */
    static final int ERROR_BAD_PAGE = -3;

    private static final int TIMEOUT_MS = 10000;
    /** The status line is short; a server that sends its stream instead is not read further. */
    private static final int MAX_PAGE_CHARS = 4096;

    private String url;
    private int errorCode;

    public HtmlFetchTask(ItemCallback callback) {
        super(callback);
    }

    /**
     * The page's text is "current listeners,status,peak,max,unique listeners,bitrate,song title";
     * the title may hold commas and HTML entities. Null for any other text.
     */
    static StreamInfo parse(String page) throws IOException {
        String[] fields = decode(page.replaceAll("<[^>]*>", "").trim()).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new StreamInfo(numbers[1], numbers[0], numbers[2], numbers[3], numbers[4], numbers[5], fields[6]);
    }

    private static String decode(String text) throws IOException {
        Reader reader = new EntityDecodingReader(new StringReader(text));
        StringBuilder decoded = new StringBuilder();
        for (int c = reader.read(); c != -1; c = reader.read()) {
            decoded.append((char) c);
        }
        return decoded.toString();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        url = (String) params[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The server sends the status page to browsers only; others get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorCode = ERROR_NO_PAGE;
                    return null;
                }
                char[] page = new char[MAX_PAGE_CHARS];
                int length = 0;
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                for (int n; length < page.length && (n = reader.read(page, length, page.length - length)) != -1; ) {
                    length += n;
                }
                StreamInfo info = parse(new String(page, 0, length));
                errorCode = info == null ? ERROR_BAD_PAGE : 0;
                return info;
            } finally {
                connection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            errorCode = ERROR_TIMEOUT;
        } catch (IOException | ClassCastException e) {
            errorCode = ERROR_NO_PAGE;
        }
        return null;
    }

    @Override
    final void deliver(ItemCallback callback, Object result) {
        if (result != null) {
            callback.onLoaded((StreamInfo) result);
        } else {
            callback.onError(url, errorCode);
        }
    }
}
