package com.brivitro.classic;

final class SecondaryPlaybackCallback implements ItemCallback {
    private final Radio116842 r__secondary;
    private final AudioItem r_item;

    SecondaryPlaybackCallback(Radio116842 secondary, AudioItem item) {
        super();
        r__secondary = secondary;
        r_item = item;
    }

    @Override
    public final void onLoaded(StreamInfo result) {
        Radio116842.postTrackInfo(r__secondary, r_item, result);
    }

    /**
     * Codes -3 and -1 keep the message in lastHtml. The fetch is over either way: dialog 3 closes
     * with the unable_to_get_track_info toast.
     */
    @Override
    public final void onError(String message, int code) {
        String logMessage = "onError: " + code + " for: " + message;

        switch (code) {
            case -3:
            case -1: {
                r__secondary.lastHtml = message;
                break;
            }
            default:
                break;
        }

        Radio116842.clearMetadataTask(r__secondary);
        Radio116842.clearCurrentItem(r__secondary);
        new SecondaryToastErrorRunnable(r__secondary).run();
    }
}
