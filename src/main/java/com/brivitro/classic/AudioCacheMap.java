/*
 * Stores per-URI download records behind the TrackInfoLoader calls: setters create a record on
 * first use through entry, while readers fall back to a shared empty record and never add one.
 * State changes are the only changes that reach the listener, and only when the state actually
 * differs. The parcel form carries the records but not the listener, so a map rebuilt by CREATOR
 * starts with none.
 */
package com.brivitro.classic;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The download cache: one CacheItem per track URI. Parcelled whole to be saved and loaded; the
 * listener stays behind and is told of every state change.
 */
public final class AudioCacheMap implements TrackInfoLoader, Parcelable {
    /** Stands for "no cache loaded"; AudioCacheService replaces it before attaching a listener. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by the track URI exactly as given; containsItem turns true only once a setter has
     * touched that URI.
     */
    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Creates and stores an empty record for an unknown URI, which is why the setters go through
     * here and the getters do not.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /** Downloads go to the app's folder on external storage. */
    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.brivitro.classic/cache").getPath();
    }

    /**
     * A file name unique to the URI (its SHA-1) that keeps the URI's extension, e.g. ".mp3", in
     * the cache directory.
     */
    @Override
    public String generatePath(String uri) {
        String name;
        try {
            // BigInteger with signum 1 reads the 20-byte digest as positive, and %040x pads it to
            // 40 hex digits so a digest with leading zero bytes keeps its full length.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(uri.getBytes("UTF-8"));
            name = String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // SHA-1 and UTF-8 are both required on every Java platform.
            throw new IllegalStateException(e);
        }
        String last = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        if (dot >= 0 && last.indexOf('?') < 0) {
            name += last.substring(dot);
        }
        return new File(getCacheDirectory(), name).getPath();
    }

    /** "" when no path was recorded. */
    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    /** Where the file grows while it is being downloaded. */
    @Override
    public String getPartialPath(String uri) {
        return getPath(uri) + ".part";
    }

    @Override
    public void setItemPosition(String uri, int position) {
        entry(uri).position = position;
    }

    @Override
    public void setItemPositionAndState(String uri, int position, CacheState state) {
        // Position is stored first so a listener reacting to the state change already sees the new
        // position through getItem.
        setItemPosition(uri, position);
        setItemState(uri, state);
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public void setItemState(String uri, CacheState state) {
        CacheItem item = entry(uri);
        // Setting the same state again does not fire onStatusChanged a second time.
        if (item.state != state) {
            item.state = state;
            if (listener != null) {
                listener.onStatusChanged(uri, state);
            }
        }
    }

    @Override
    public void setItemPath(String uri, String path) {
        entry(uri).path = path;
    }

    @Override
    public void setItemFlag(String uri, boolean cached) {
        entry(uri).cached = cached;
    }

    @Override
    public boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    /** CacheItem.empty() for an unknown URI. */
    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Layout: item count, then for each record its key, state name, path, cached as 0 or 1,
        // and position; createFromParcel must read the same fields in the same order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            out.writeString(item.state.name());
            out.writeString(item.path);
            out.writeInt(item.cached ? 1 : 0);
            out.writeInt(item.position);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.entry(in.readString());
                // valueOf throws for a name not in CacheState, which AudioCacheLoader catches and
                // reports as ERROR.
                item.state = CacheState.valueOf(in.readString());
                item.path = in.readString();
                item.cached = in.readInt() != 0;
                item.position = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
