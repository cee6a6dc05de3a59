package com.brivitro.classic;

/**
 * Receives what HtmlFetchTask read from a live stream's status page, or why it failed.
 */
public interface ItemCallback {
    void onLoaded(StreamInfo info);

    /** url is the stream the task was given; code is one of HtmlFetchTask's ERROR_ codes. */
    void onError(String url, int code);
}
