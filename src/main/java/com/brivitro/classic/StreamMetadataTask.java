package com.brivitro.classic;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens an ICY stream, takes the station name and metadata interval from the headers, then reads
 * one metadata block for StreamTitle.
 */
final class StreamMetadataTask extends AsyncTask {
    private MetadataListener listener;
    private String streamUrl;
    private long timeoutMs;
    private long connectTime;
    private long metadataTime;
    private boolean aborted = false;

    public StreamMetadataTask(MetadataListener listener, long timeoutMs) {
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Only url[0] is used. Every early exit returns the same object, so failures leave title and
     * station at "".
     */
    private StreamMetadata fetchStreamInfo(String... url) {
        // Create return object
        StreamMetadata streamInfo = new StreamMetadata();
        // Stream must be resolved
        InputStream inputStream = null;

        // Any IOException ends the fetch quietly, and fields set before it are kept.
        try {
            // Remember the stream url
            this.streamUrl = url[0];
            // Remember when the connection started
            connectTime = System.currentTimeMillis();
            // Build url
            URL streamTarget = new URL(streamUrl);
            // Open connection
            URLConnection connection = streamTarget.openConnection();
            // Bound the blocking connect and reads by the same timeout
            connection.setConnectTimeout((int) timeoutMs);
            connection.setReadTimeout((int) timeoutMs);
            // Set parameters
            connection.setRequestProperty("Icy-MetaData", "1");
            // The Icy-MetaData request above asks the server to interleave metadata. Without it no
            // metadata interval is sent.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "*/*");
            // Connect
            connection.connect();
            // Resolve station name and meta interval
            // Header names are case-insensitive ("Icy-MetaInt" is the same header); the status
            // line's null key is left out.
            Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    headers.put(field.getKey(), field.getValue());
                }
            }
            // Open the stream
            inputStream = new BufferedInputStream(connection.getInputStream());
            // Get station name header, if present
            if (headers.containsKey("icy-name")) {
                // Only the first value of a repeated header is used.
                streamInfo.stationName = headers.get("icy-name").get(0);
            }
            // Get interval header, or parse it out as a last resort
            int interval;

            // Get some header and read from the stream
            if (headers.containsKey("icy-metaint")) {
                String intervalHeader = headers.get("icy-metaint").get(0);
                interval = Integer.parseInt(intervalHeader);
            } else {
                // Combine the rule lists
                int count = PrimaryRules.rules.size() + SecondaryRules.rules.size() + ExtraRules.rules.size() + CustomRules.rules.size();
                // Without an icy-metaint header field, the header block is read from the body
                // instead, unless one of these rule lists rejects the connection.
                List rules = new ArrayList(count);
                rules.addAll(PrimaryRules.rules);
                rules.addAll(SecondaryRules.rules);
                rules.addAll(ExtraRules.rules);
                rules.addAll(CustomRules.rules);
                // Should this connection be skipped?
                if (ConnectionRules.matchesAny(connection, rules)) {
                    // Remember the decision to fail out
                    aborted = true;
            		// Drop out
            		return streamInfo;
                }
                // We will need a buffer
                CharQueue queue = new CharQueue(4096);
                // We will need a counter
                int byteCount = 0;
                // Also want to watch the time
                long firstByteTime = System.currentTimeMillis();
                // Read IceCast headers from the stream
                while (true) {
                    // Read the next byte
                    int oneByte = inputStream.read();
                    // Check if we're still reading
                    if (oneByte != -1) {
                        // Add the next byte to the buffer
                        queue.append((char) oneByte);
                        // Read until we get two Windows Line Endings
                        if (!queue.endsWith("\r\n\r\n")) {
                            // Check for cancellation
                            if (isCancelled()) {
                                // Drop out
                                return streamInfo;
                            }
                            // Every 32k bytes, check how long reading has taken
                            if (byteCount > 32768) {
                                // Start counting again
                        		byteCount = 0;
                        		// Get how long this has been going on
                        		long elapsedMs = System.currentTimeMillis() - firstByteTime;
                        		// Handle time sync strangeness
                        		if (elapsedMs >= 0 && elapsedMs < timeoutMs) {
                        			// Give it another 32k bytes
                        			continue;
                        		}
                        		// Remember the decision to fail out
                        		aborted = true;
                        		// Drop out
                                return streamInfo;
                            }
                            // Counts bytes since the last time check. Past 32768 the elapsed time
                            // is tested, and a negative or too long value aborts.
                            byteCount++;
                        } else {
                            // A blank line ends the header block.
                            break;
                        }
                    } else {
                        // The stream ended first, but the partial header is still searched for
                        // icy-metaint.
                        break;
                    }
                }
                // Match an icy-metaint header
                Pattern regex = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                // Get a matcher for the pattern
                Matcher matcher = regex.matcher(queue.toString());

                // Look for header
                if (!matcher.find()) {
                    // The header wasn't found
                    interval = -1;
                    // Remember the decision to fail out
                    aborted = true;
                    // Drop out
                    return streamInfo;
                }
                // Parse the interval
                interval = Integer.parseInt(matcher.group(2));
            }

            // Make sure interval header was found
            if (interval == -1) {
                // Remember the decision to fail out
                aborted = true;
                // Drop out
                return streamInfo;
            }

            // Need a timer reference
            metadataTime = System.currentTimeMillis();
            // Length of the metadata block in bytes
            int len = 4080;
            // Total bytes read
            int byteCount = 0;
            // Create a buffer
            StringBuilder buffer = new StringBuilder(4080);

            // Read up to the metadata
            while (true) {
                // Read the next byte
                int oneByte = inputStream.read();
                // Check if we are done
                if (oneByte != -1) {
                    // Add byte to the count
                    byteCount++;

                    // If this is the metadata length byte
                    if (byteCount == interval + 1) {
                        // After interval audio bytes comes a length byte in 16-byte units, e.g. 2
                        // means 32 bytes and 0 means no metadata. Until then len holds 4080, which
                        // is 255 * 16, the largest possible block.
                        len = oneByte * 16;
                    }

                    // Are we reading the metadata?
                    boolean reading = byteCount > interval + 1 && byteCount <= (interval + 1 + len);

                    // Don't worry about null bytes
                    if (reading && oneByte != 0) {
                        // Add the next byte to the buffer
                        buffer.append((char) oneByte);
                    }

                    // Check if we are done
                    if (byteCount > (interval + len) || isCancelled()) {
                        // Drop out
                        break;
                    }
                } else {
                    // Drop out
                    break;
                }
            }

            // Parse out the metadata fields
            Map<String, String> metadata = parseMetadata(buffer.toString());

            // Extract title from metadata
            if (metadata.containsKey("StreamTitle")) {
                // Set it
                streamInfo.title = metadata.get("StreamTitle");
                // Trim whitespace
                streamInfo.title = streamInfo.title.trim();
            }
        } catch (MalformedURLException e) {
            // Close the stream
            if (inputStream != null) {
                // Close the stream
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    // Dump stack trace
                    e1.printStackTrace();
                }
            }
        } catch (IOException e) {
            // Close the stream
            if (inputStream != null) {
                // Close the stream
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    // Dump stack trace
                    e1.printStackTrace();
                }
            }
        } finally {
            // Close the stream
            if (inputStream != null) {
                // Close the stream
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    // Dump stack trace
                    e1.printStackTrace();
                }
            }
        }
        // Done
        return streamInfo;
    }

    /**
     * Use regex to parse out metadata
     * parameters.
     */
    private static Map parseMetadata(String metadataString) {
        // Make a container for the metadata
        Map<String, String> container = new HashMap<String, String>();

        // Turn the metadata into an array of fields
        String[] items = metadataString.split(";");

        // Create a pattern and matcher to read the metadata values
        String reg = "^([a-zA-Z]+)=\\'(.*)\\'$";
        // Fields are split on ';' before matching, so StreamTitle='a;b' breaks into pieces that do
        // not match and the title is lost. A repeated name keeps its last value.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher;

        // Create a variable for the current item in the array
        String current;

        // Iterate the array of items
        for (int idx = 0; idx < items.length; idx++) {
            // Pull the current item out of the array
            current = items[idx];

            // Create the matcher
            matcher = pattern.matcher(current);

            // Attempt to match
            if (matcher.find()) {
                // Got a match, pull out the name and value into a hash map
                container.put(matcher.group(1), matcher.group(2));
            }
        }

        // Return the hash map
        return container;
    }

    /**
     * Stops notifications
     */
    public final void detachListener() {
        // The task keeps running, and onPostExecute simply skips delivery.
        this.listener = null;
    }

    /**
     * Getter for the stream url
     */
    public final String getStreamUrl() {
        // Empty until doInBackground has run, and again after cancellation.
        if (streamUrl == null)
            return "";
        else
            return streamUrl;
    }

    @Override
    protected final Object doInBackground(Object[] url) {
        // The first argument is the stream URL.
        return this.fetchStreamInfo((String[]) url);
    }

    @Override
    protected final void onCancelled() {
        // Drops the listener and resets state, so getStreamUrl returns "" after cancellation.
        this.listener = null;
        this.streamUrl = "";
        this.metadataTime = 0L;
    }

    @Override
    protected final void onPostExecute(Object result) {
        StreamMetadata streamInfo = (StreamMetadata) result;
        // Cancelled or detached tasks notify nobody.
        if (this.isCancelled() || this.listener == null) {
            return;
        }
        if (streamInfo != null) {
            this.listener.onMetadata(streamInfo.title, streamInfo.stationName);
        } else {
            // A null result is reported as an empty title and station.
            this.listener.onMetadata("", "");
        }
    }
}
