/*
 * Soundboard version of AudioService. onStartCommand maps this class's action strings onto the
 * inherited playback operations, and pressing play on a sound that is already playing starts it
 * again from the beginning. The metadata, position, pause, resume, reset and release hooks do
 * nothing. Audio focus is only ever requested, never given up here. START_NOT_STICKY means the
 * system does not restart the service with a null intent after killing it.
 */
package com.brivitro.classic;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    /**
     * Five of these actions are exposed through the get...Action methods. URL, PAUSE_IF_PLAYING
     * and PLAY_IF_PAUSED are handled only in onStartCommand.
     */
    final private static String ACTION_PLAY = "com.brivitro.classic.soundboard.action.PLAY";

    final private static String ACTION_SKIP = "com.brivitro.classic.soundboard.action.SKIP";

    final private static String ACTION_PAUSE = "com.brivitro.classic.soundboard.action.PAUSE";
    final private static String ACTION_STOP = "com.brivitro.classic.soundboard.action.STOP";
    final private static String ACTION_REWIND = "com.brivitro.classic.soundboard.action.REWIND";
    final private static String ACTION_URL = "com.brivitro.classic.soundboard.action.URL";
    final private static String ACTION_PAUSE_IF_PLAYING = "com.brivitro.classic.soundboard.action.PAUSE_IF_PLAYING";
    final private static String ACTION_PLAY_IF_PAUSED = "com.brivitro.classic.soundboard.action.PLAY_IF_PAUSED";

    @Override
    final void play(final Intent intent) {
        if (playbackState == PlaybackState.Playing && player != null && player.supports(PlayerFeature.SEEK_TO)) {
            player.seekTo(0);
        }
        super.play(intent);
    }

    @Override
    protected final void onMetadataChanged(String trackName) {
    }

    @Override
    protected final void onPositionChanged(String timeDisplay, long totalPlayTimeMillisecs) {
    }

    @Override
    final int getPrimaryKind() {
        return 1;
    }

    @Override
    final int getSecondaryKind() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        return ACTION_PLAY;
    }

    @Override
    public final String getPauseAction() {
        return ACTION_PAUSE;
    }

    @Override
    public final String getStopAction() {
        return ACTION_STOP;
    }

    @Override
    public final String getSkipAction() {
        return ACTION_SKIP;
    }

    @Override
    public final String getRewindAction() {
        return ACTION_REWIND;
    }

    @Override
    protected final void onReset() {
        // Not used
    }

    @Override
    protected final void onRelease() {
        // Not used
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new WeakBinder that wraps this service.
        return new WeakBinder(this);
    }

    /**
     * Called when media player is done preparing and prior to starting playback.
     */
    @Override
    public void onPrepared(final MediaPlayer player) {
        // The state is set to Playing before the notification is built. The text is the track
        // title followed by the localized playing string in parentheses: a title "Bell" gives
        // "Bell (" + that string + ")".
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(getTrackTitle() + " (" + getString(com.brivitro.classic.R.string.audio_notification_playing) + ")");
        showNotification();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                play(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pause(true);
            } else if (ACTION_SKIP.equals(action)) {
                skip();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_REWIND.equals(action)) {
                rewind();
            } else if (ACTION_URL.equals(action)) {
                playUrl(intent);
            } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                pauseIfPlaying();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    protected final void onPaused() {
    }

    @Override
    protected final void onResumed() {
    }

    @Override
    final void updateFocus() {
        if (focusState != FocusState.Focused) { // if we're not focused
            if (audioFocus != null && audioFocus.requestFocus(AudioManager.STREAM_MUSIC)) { // if audio focus was granted
                focusState = FocusState.Focused;
            }
        }
    }
}
