package com.brivitro.classic;

/**
 * Whether the service holds the audio focus.
 */
enum FocusState {
    NoFocus,
    Focused
}
