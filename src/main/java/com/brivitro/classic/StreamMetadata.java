/*
 * Holds a stream's title and station name; both start as empty strings rather than null.
 */
package com.brivitro.classic;

final class StreamMetadata {
    String title;
    String stationName;

    StreamMetadata() {
        title = "";
        stationName = "";
    }

}
