package com.brivitro.classic;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

/**
 * A MediaPlayer for AudioService. Once the media is prepared it tells the service, then starts
 * playing; only media with a length (not a live stream) can seek.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener {
    final MediaPlayer mediaPlayer = new MediaPlayer();
    private final AudioService service;
    private boolean prepared;

    AudioPlayer(Context context, AudioService service) {
        this.service = service;
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(service);
        mediaPlayer.setOnErrorListener(service);
    }

    boolean supports(PlayerFeature feature) {
        return feature == PlayerFeature.SEEK_TO && prepared && mediaPlayer.getDuration() > 0;
    }

    void seekTo(int positionMs) {
        if (prepared) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : -1;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        service.onPrepared(player);
        player.start();
    }
}
