package com.brivitro.classic;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A station's tracks with the current index, its play order (sequential or shuffled), repeat mode
 * and the player's state. Built by PlaylistBuilder; saved and loaded by PlaylistFile. The id is the
 * station's "RadioNN/radio_playlist_..." string, which is also its name and the assets' folder.
 */
public final class Playlist {
    private static final Random RANDOM = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> items;
    private final PlaylistSource source;
    private final String owner;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private PlaybackState playbackState = PlaybackState.Stopped;
    private int currentIndex;
    /** Play order of the indexes: identity when SEQUENTIAL, a permutation when SHUFFLE. */
    private List<Integer> order;

    Playlist(String id, String name, List<AudioItem> items, PlaylistSource source, PlaylistMode playlistMode,
            RepeatMode repeatMode, String owner) {
        this.id = id;
        this.name = name;
        this.items = items;
        this.source = source;
        this.owner = owner;
        this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
        this.currentIndex = items.isEmpty() ? -1 : 0;
        setPlaylistMode(playlistMode != null ? playlistMode : PlaylistMode.SEQUENTIAL);
    }

    /**
     * True when the station's list must be expanded by its playlist manager: some entry is a stream
     * whose file is a remote playlist file (.pls or .m3u). Otherwise the activity builds the list
     * itself from the arrays.
     */
    public static boolean isExpandable(Context context, int trackTypesId, int trackFilesId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesId);
        String[] files = res.getStringArray(trackFilesId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (PlaylistBuilder.namesPlaylistFile(PlaylistBuilder.typeOf(types[i]), files[i])) {
                return true;
            }
        }
        return false;
    }

    /** Called before an activity compares its list with the service's; no state needs preparing. */
    public static void prepare() {
    }

    /** The very same list object. */
    public boolean isIdentical(Object other) {
        return this == other;
    }

    /** The same playlist, by id. */
    public boolean matches(Playlist other) {
        return other != null && Equality.equal(id, other.id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Assets are opened as getFolder() + "/" + item URI. */
    public String getFolder() {
        return id;
    }

    public PlaylistSource getSource() {
        return source;
    }

    /** Class name of the activity that built the list. */
    public String getOwner() {
        return owner;
    }

    List<AudioItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an invalid index. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** -1 when there is no current track. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /** By identity first, then by equality; -1 if absent. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (Equality.equal(items.get(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in play order. After a COMPLETED track, ONE_TRACK stays on it. Past
     * the end, ALL_TRACKS starts over; otherwise a MANUAL move stays on the
     * last track and a COMPLETED one leaves no current track (-1).
     */
    public void next(AdvanceReason reason) {
        if (items.isEmpty() || (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK
                && currentIndex != -1)) {
            return;
        }
        int position = order.indexOf(currentIndex) + 1;
        if (position < order.size()) {
            currentIndex = order.get(position);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order.get(0);
        } else if (reason == AdvanceReason.COMPLETED) {
            currentIndex = -1;
        }
    }

    /** Moves back in play order; before the first track ALL_TRACKS goes to the last, else it stays. */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        int position = order.indexOf(currentIndex) - 1;
        if (position >= 0) {
            currentIndex = order.get(position);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order.get(order.size() - 1);
        } else {
            currentIndex = order.get(0);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /** SHUFFLE draws a new order that starts with the current track. */
    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        if (mode == PlaylistMode.SHUFFLE) {
            Collections.shuffle(order, RANDOM);
            if (currentIndex != -1) {
                order.remove(Integer.valueOf(currentIndex));
                order.add(0, currentIndex);
            }
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }
}
