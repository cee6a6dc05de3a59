package com.brivitro.classic;

/**
 * Told of each chunk a download writes (addBytes) and asked after it whether to stop
 * (shouldStop, given the length the server announced, or -1 when it gave none).
 */
public interface ProgressListener {
    boolean shouldStop(long bytesTotal);

    void addBytes(long bytes);
}
