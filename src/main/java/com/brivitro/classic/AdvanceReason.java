package com.brivitro.classic;

/**
 * Why Playlist.next moves on: MANUAL for the user's next button, COMPLETED when the player
 * finished a track (repeat ONE_TRACK then keeps the same track).
 */
public enum AdvanceReason {
    MANUAL, COMPLETED
}
