package com.brivitro.classic;

/**
 * Progress of a playlist manager's LOAD, EXPAND and SAVE requests. Stored by name() in the
 * manager's SharedPreferences and sent in the STATUS extra of its broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
