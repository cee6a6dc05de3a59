/*
 * Callback that receives a title and a stream name as strings.
 */
package com.brivitro.classic;

public interface MetadataListener {
    void onMetadata(String title, String streamName);
}
