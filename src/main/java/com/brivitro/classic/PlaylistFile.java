package com.brivitro.classic;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to, or loads it from, a JSON file in the app's internal storage (a name such
 * as "Radio116812_playlist.json", without a path). The file holds the save time, the playlist's
 * id, name, source, modes, owner and current index, and one record per track. After load(),
 * timestamp is the save time, so a manager can judge the file's age before readPlaylist().
 */
public final class PlaylistFile extends PlaylistTask {
    /** Milliseconds since the epoch when the file was saved; set by load() and save(). */
    public long timestamp;
    private final Playlist playlist;
    private JSONObject json;

    /** For load(). */
    public PlaylistFile() {
        this(null);
    }

    /** For save(). */
    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. Throws FileNotFoundException when there is none and IOException when it
     * cannot be read; content that is not a saved playlist leaves the file failed.
     */
    public void load(Context context, String filename) throws IOException {
        if (!start()) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = context.openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        }
        try {
            json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("saved");
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
        }
    }

    /** The loaded playlist, or null when nothing was loaded. */
    public Playlist readPlaylist(Context context) throws IOException {
        if (json == null || isCancelled()) {
            return null;
        }
        try {
            JSONArray tracks = json.getJSONArray("tracks");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject t = tracks.getJSONObject(i);
                items.add(new AudioItem(t.getString("uri"), t.getString("title"), t.getString("description"),
                        PlayerType.valueOf(t.getString("type")), t.optString("album", null),
                        t.optString("artist", null), t.optString("year", null)));
            }
            Playlist result = new Playlist(json.getString("id"), json.getString("name"), items,
                    PlaylistSource.valueOf(json.getString("source")), PlaylistMode.valueOf(json.getString("mode")),
                    RepeatMode.valueOf(json.getString("repeat")), json.optString("owner", null));
            result.setCurrentIndex(json.getInt("index"));
            return result;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Not a saved playlist: " + e.getMessage(), e);
        }
    }

    /** Writes the playlist given to the constructor, stamped with the current time. */
    public void save(Context context, String filename) throws IOException {
        if (!start()) {
            return;
        }
        String text;
        try {
            timestamp = System.currentTimeMillis();
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getItems()) {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name())
                        .put("album", item.getAlbum()).put("artist", item.getArtist()).put("year", item.getYear()));
            }
            text = new JSONObject().put("saved", timestamp).put("id", playlist.getId()).put("name", playlist.getName())
                    .put("source", playlist.getSource().name()).put("mode", playlist.getPlaylistMode().name())
                    .put("repeat", playlist.getRepeatMode().name()).put("owner", playlist.getOwner())
                    .put("index", playlist.getCurrentIndex()).put("tracks", tracks).toString();
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            throw new IOException(e);
        }
        try {
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        }
        finish(TaskState.FINISHED);
    }
}
