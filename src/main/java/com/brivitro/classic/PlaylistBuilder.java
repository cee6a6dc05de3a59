package com.brivitro.classic;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Playlist. An activity names it, gives it the station's four resource arrays (or none,
 * for the shell it hands to its playlist manager), source, modes and owner. A playlist manager
 * expands a shell: it starts from the shell's id and name, copies its source, modes and owner and
 * adds the four arrays as strings; build() then runs on the manager's worker thread and may be
 * cancelled from another thread.
 *
 * The words of a station's _track_types array: "stream" (a live stream), "file" (a remote file,
 * which may be downloaded) and "asset" (bundled under the playlist's folder). A stream entry whose
 * file is a remote playlist file (.pls or .m3u) is expanded into the streams that file lists, so
 * such a list needs its playlist manager (Playlist.isExpandable).
 */
public final class PlaylistBuilder extends PlaylistTask {
    private String id;
    private String name;
    private String owner;
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];

    /** Activity mode: the owner defaults to the activity's class. */
    public PlaylistBuilder(Context context) {
        this.owner = context.getClass().getName();
    }

    /** Expansion mode: keeps the shell's id and name. */
    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The station's "RadioNN/radio_playlist_..." string: the list's id, name and asset folder. */
    public PlaylistBuilder setName(String name) {
        this.id = name;
        this.name = name;
        return this;
    }

    public PlaylistBuilder setResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources res = context.getResources();
        return withTracks(res.getStringArray(filesId), res.getStringArray(titlesId),
                res.getStringArray(descriptionsId), res.getStringArray(typesId));
    }

    public PlaylistBuilder withTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public PlaylistBuilder setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    /** Class name of the activity the list belongs to. */
    public PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /** Safe from any thread; a build in progress then returns null. */
    public void cancel() {
        state = TaskState.CANCELLED;
    }

    /**
     * One item per entry of the arrays (a missing title or description counts as ""). Null when
     * cancelled or when a remote playlist file cannot be read.
     */
    public Playlist build() {
        if (!start()) {
            return null;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                PlayerType type = typeOf(i < types.length ? types[i] : null);
                String title = i < titles.length ? titles[i] : "";
                String description = i < descriptions.length ? descriptions[i] : "";
                if (namesPlaylistFile(type, files[i])) {
                    for (String stream : readPlaylistFile(files[i])) {
                        items.add(new AudioItem(stream, title, description, type, null, null, null));
                    }
                } else {
                    items.add(new AudioItem(files[i], title, description, type, null, null, null));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish(TaskState.FAILED);
            return null;
        }
        finish(TaskState.FINISHED);
        if (isCancelled()) {
            return null;
        }
        return new Playlist(id, name, items, source, playlistMode, repeatMode, owner);
    }

    /** The PlayerType for a _track_types word ("stream", "file", "asset"); a missing word is "file". */
    static PlayerType typeOf(String word) {
        return word == null ? PlayerType.FILE : PlayerType.valueOf(word.trim().toUpperCase(Locale.ROOT));
    }

    /** A stream whose URL's path ends in .pls or .m3u names a playlist file to expand. */
    static boolean namesPlaylistFile(PlayerType type, String uri) {
        if (type != PlayerType.STREAM || uri == null) {
            return false;
        }
        String path = uri.replaceFirst("[?#].*$", "").toLowerCase(Locale.ROOT);
        return path.endsWith(".pls") || path.endsWith(".m3u");
    }

    /**
     * The entries of a .pls ("FileN=" lines) or .m3u (lines that are not comments) file fetched over
     * HTTP, in file order. Relative entries are resolved beside the list's own URL.
     */
    private List<String> readPlaylistFile(String url) throws IOException {
        boolean pls = url.replaceFirst("[?#].*$", "").toLowerCase(Locale.ROOT).endsWith(".pls");
        List<String> entries = new ArrayList<String>();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line = reader.readLine(); line != null && !isCancelled(); line = reader.readLine()) {
                line = line.trim();
                String entry = null;
                if (pls && line.toLowerCase(Locale.ROOT).matches("file\\d+=.*")) {
                    entry = line.substring(line.indexOf('=') + 1).trim();
                } else if (!pls && line.length() > 0 && !line.startsWith("#")) {
                    entry = line;
                }
                if (entry != null && entry.length() > 0) {
                    entries.add(entry.contains("://") ? entry : FileUtils.resolvePath(entry, url));
                }
            }
        } finally {
            connection.disconnect();
        }
        return entries;
    }
}
