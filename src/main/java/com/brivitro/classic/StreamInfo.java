package com.brivitro.classic;

/**
 * Status of a live stream as its server's status page reports it. empty() is the one "no data"
 * instance, compared by reference.
 */
public final class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int status;
    private final int currentListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    public StreamInfo(int status, int currentListeners, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.status = status;
        this.currentListeners = currentListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle != null ? songTitle : "";
    }

    public static StreamInfo empty() {
        return EMPTY;
    }

    /** Non-zero means the stream is online. */
    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** Never null. */
    public String getSongTitle() {
        return songTitle;
    }
}
