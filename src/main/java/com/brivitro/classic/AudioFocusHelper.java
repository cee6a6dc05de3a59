/*
 * Keeps AudioService.focusState in step with the system focus: abandoning or losing focus sets
 * NoFocus, while a granted request is recorded by the caller from the result of requestFocus.
 */
package com.brivitro.classic;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the audio focus for AudioService, and pauses it when another app takes the
 * focus.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean requestFocus(int streamType) {
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        audioManager.abandonAudioFocus(this);
        service.focusState = FocusState.NoFocus;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss codes are negative and gains positive, so any loss pauses; regaining focus does not
        // resume playback.
        if (focusChange <= 0) {
            service.focusState = FocusState.NoFocus;
            service.pauseIfPlaying();
        }
    }
}
