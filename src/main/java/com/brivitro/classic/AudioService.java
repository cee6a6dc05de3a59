package com.brivitro.classic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the playlist a station screen hands it, with MediaPlayer: a live stream or remote file by
 * its URL, a bundled asset from the playlist's folder. Commands come as intents with the service's
 * own actions (getPlayAction() and the others), and each change goes out as a broadcast with
 * CATEGORY_DEFAULT. A live stream shows the StreamTitle that StreamMetadataTask reads from it.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MetadataListener {
    static final String ACTION_PLAY = "com.brivitro.classic.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.brivitro.classic.audio.action.PAUSE";
    static final String ACTION_STOP = "com.brivitro.classic.audio.action.STOP";
    static final String ACTION_NEXT = "com.brivitro.classic.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.brivitro.classic.audio.action.PREVIOUS";
    static final String ACTION_REWIND = "com.brivitro.classic.audio.action.REWIND";
    static final String BROADCAST_STATE_CHANGED = "com.brivitro.classic.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.brivitro.classic.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.brivitro.classic.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.brivitro.classic.broadcast.ERROR";
    static final String EXTRA_STATE = "com.brivitro.classic.extra.STATE";
    static final String EXTRA_PLAYER_TYPE = "com.brivitro.classic.extra.PLAYER_TYPE";
    static final String EXTRA_SEEK_POSITION = "com.brivitro.classic.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.brivitro.classic.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.brivitro.classic.extra.ERROR_MESSAGE";
    static final String EXTRA_TRACK_INDEX = "com.brivitro.classic.extra.TRACK_INDEX";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";
    private static final long METADATA_TIMEOUT_MS = 10000;
    private static final long METADATA_INTERVAL_MS = 20000;

    PlaybackState playbackState = PlaybackState.Stopped;
    AudioPlayer player;
    FocusState focusState = FocusState.NoFocus;
    AudioFocusHelper audioFocus;

    private Playlist playlist;
    private AudioItem currentItem;
    private String trackTitle = "";
    private String notificationText = "";
    private RepeatMode repeatMode = RepeatMode.OFF;
    private boolean autoPlay = true;
    private StreamMetadataTask metadataTask;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Reports the position once a second while playing. */
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            int position = getPosition();
            Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            send(intent);
            onPositionChanged(position / 60000 + ":" + String.format("%02d", position / 1000 % 60), position);
            handler.postDelayed(this, 1000);
        }
    };

    /** Reads the live stream's title again while it plays. */
    private final Runnable metadataFetcher = new Runnable() {
        @Override
        public void run() {
            if (isActive() && currentItem != null && currentItem.getType().isLiveStream()) {
                // The read blocks for a metadata interval of audio or more, so it runs beside the
                // app's other tasks instead of holding up their serial queue.
                metadataTask = new StreamMetadataTask(AudioService.this, METADATA_TIMEOUT_MS);
                metadataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new String[] { currentItem.getUri() });
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocus = new AudioFocusHelper(this);
    }

    /** Every action binds the same way; the intent's action and extras are not read. */
    @Override
    public IBinder onBind(Intent intent) {
        return new WeakBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pauseIfPlaying();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            skip();
        } else if (getPreviousAction().equals(action)) {
            previous();
        } else if (getRewindAction().equals(action)) {
            rewind();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        setPlaybackState(PlaybackState.Stopped);
        audioFocus.abandonFocus();
        onRelease();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /** Skipping is moving on to the next track. */
    public String getSkipAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes up the playlist handed over: while auto-play is on (until a screen turns it off before
     * its own command), a stopped service starts the playlist's current track.
     */
    public void refresh() {
        if (autoPlay && playbackState == PlaybackState.Stopped && playlist != null && playlist.getCurrentItem() != null) {
            start(playlist.getCurrentItem());
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** True until a screen turns auto-play off before its own command. */
    public boolean shouldAutoPlay() {
        return autoPlay;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isPreparing() {
        return playbackState == PlaybackState.Preparing;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    /** Nothing has been played since the service started. */
    public boolean isIdle() {
        return isStopped() && currentItem == null;
    }

    /** A track is loaded: preparing, playing or paused. */
    public boolean isActive() {
        return !isStopped();
    }

    /** The current track comes over the network, not from the app. */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset() && currentItem.getUri().contains("://");
    }

    /** The position in milliseconds, or -1 when no track is loaded or it is still preparing. */
    public int getPosition() {
        return isActive() && player != null ? player.getPosition() : -1;
    }

    /** The title shown for the loaded track: a live stream's StreamTitle once known; "" when stopped. */
    public String getTrackTitle() {
        return trackTitle;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
    }

    /** Kept by the service, and applied to its playlist whenever it moves on. */
    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Plays TRACK_INDEX of the playlist (its current track without one). The loaded track goes on:
     * resumed when paused, left alone when playing.
     */
    void play(Intent intent) {
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        if (index != -1) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        if (isActive() && item.equals(currentItem)) {
            playIfPaused(intent);
        } else {
            start(item);
        }
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        if (intent.getData() != null) {
            start(new AudioItem(intent.getDataString(), intent.getDataString(), "", PlayerType.FILE, null, null, null));
        }
    }

    void playIfPaused(Intent intent) {
        if (isPaused()) {
            updateFocus();
            player.mediaPlayer.start();
            setPlaybackState(PlaybackState.Playing);
            onResumed();
        }
    }

    /** Pauses a playing track; with toggle set, a paused track plays on instead. */
    void pause(boolean toggle) {
        if (isPlaying()) {
            player.mediaPlayer.pause();
            setPlaybackState(PlaybackState.Paused);
            onPaused();
        } else if (toggle) {
            playIfPaused(null);
        }
    }

    void pauseIfPlaying() {
        pause(false);
    }

    void stop() {
        release();
        setPlaybackState(PlaybackState.Stopped);
        setTrackTitle("");
        stopForeground(true);
        audioFocus.abandonFocus();
        onReset();
    }

    /** Moves on to the next track of the playlist and plays it. */
    void skip() {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
            playlist.next(AdvanceReason.MANUAL);
            playCurrent();
        }
    }

    void previous() {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
            playlist.previous();
            playCurrent();
        }
    }

    /** Starts the loaded track over from the beginning. */
    void rewind() {
        if (player != null && player.supports(PlayerFeature.SEEK_TO)) {
            player.seekTo(0);
        } else if (isActive()) {
            start(currentItem);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(getTrackTitle());
        showNotification();
        handler.post(metadataFetcher);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
            playlist.next(AdvanceReason.COMPLETED);
        }
        playCurrent();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail();
        return true;
    }

    /** A live stream's StreamTitle; an empty title leaves the text as it is. */
    @Override
    public void onMetadata(String title, String streamName) {
        metadataTask = null;
        if (isActive() && currentItem != null && currentItem.getType().isLiveStream()) {
            if (title.length() != 0 && !title.equals(trackTitle)) {
                setTrackTitle(title);
                onMetadataChanged(title);
            }
            handler.postDelayed(metadataFetcher, METADATA_INTERVAL_MS);
        }
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        handler.removeCallbacks(positionTicker);
        if (state == PlaybackState.Playing) {
            handler.post(positionTicker);
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, getPrimaryKind() | getSecondaryKind());
        send(intent);
    }

    void setNotificationText(String text) {
        notificationText = text;
    }

    /** Shows the notification, which opens the playlist's screen, and keeps the service in front. */
    void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        Intent open = playlist != null && playlist.getOwner() != null
                ? new Intent().setClassName(this, playlist.getOwner())
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText).setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    int getPrimaryKind() {
        return 1;
    }

    int getSecondaryKind() {
        return 2;
    }

    void updateFocus() {
        if (focusState != FocusState.Focused && audioFocus.requestFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }

    /** The shown title changed: the notification follows it. */
    protected void onMetadataChanged(String trackName) {
        setNotificationText(trackName);
        if (isPlaying()) {
            showNotification();
        }
    }

    protected void onPositionChanged(String timeDisplay, long totalPlayTimeMillisecs) {
    }

    protected void onReset() {
    }

    protected void onRelease() {
    }

    /** The notification may be swiped away while paused. */
    protected void onPaused() {
        stopForeground(false);
    }

    protected void onResumed() {
        showNotification();
    }

    private void start(AudioItem item) {
        release();
        currentItem = item;
        send(new Intent(BROADCAST_TRACK_CHANGED));
        setTrackTitle(item.getTitle());
        setPlaybackState(PlaybackState.Preparing);
        updateFocus();
        player = new AudioPlayer(this, this);
        try {
            if (item.isAsset()) {
                AssetFileDescriptor file = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                try {
                    player.mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                } finally {
                    file.close();
                }
            } else {
                player.mediaPlayer.setDataSource(item.getUri());
            }
            player.mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    /**
     * Plays the playlist's current track. The playlist moves on by the repeat and playlist modes;
     * with no current track left (past the end of the list), playback stops.
     */
    private void playCurrent() {
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        if (item != null) {
            start(item);
        } else {
            stop();
        }
    }

    /** The track cannot be played: stop, then say so. */
    private void fail() {
        String title = currentItem != null ? currentItem.getTitle() : "";
        stop();
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_error, title));
        send(intent);
    }

    private void release() {
        handler.removeCallbacks(metadataFetcher);
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (player != null) {
            player.mediaPlayer.release();
            player = null;
        }
    }

    private void setTrackTitle(String title) {
        trackTitle = title != null ? title : "";
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, trackTitle);
        send(intent);
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
