package com.brivitro.classic;

/** Where a playlist's tracks come from: AUTOMATIC lists are built from the station's resource arrays. */
public enum PlaylistSource {
    AUTOMATIC
}
