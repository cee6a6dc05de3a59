package com.brivitro.classic;

/**
 * What the loaded media lets the player do.
 */
enum PlayerFeature {
    SEEK_TO
}
