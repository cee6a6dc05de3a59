package com.brivitro.classic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: one entry of a station's _track_files, _track_titles,
 * _track_descriptions and _track_types arrays. The URI is a stream or file URL, or an asset's name
 * relative to the playlist's folder; it is also the track's key in the download cache.
 */
public final class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", PlayerType.STREAM, null, null, null);

    private final String uri;
    private final String title;
    private final String description;
    private final PlayerType type;
    private final String album;
    private final String artist;
    private final String year;

    AudioItem(String uri, String title, String description, PlayerType type, String album, String artist,
            String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.year = year;
    }

    /** The shared "no item", e.g. in place of a current item that belongs to another playlist. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public PlayerType getType() {
        return type;
    }

    /** Album, artist and year are optional labels; null when unknown. */
    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    /** Bundled in the app: opened with getAssets().openFd(folder + "/" + uri). */
    public boolean isAsset() {
        return type == PlayerType.ASSET;
    }

    /** A remote file, which may be put into the download cache. Live streams and assets may not. */
    public boolean isDownloadable() {
        return type == PlayerType.FILE;
    }

    /** True when the URI is a web address worth showing: after the track label and in shared text. */
    public boolean isRemote() {
        return type != PlayerType.ASSET;
    }

    public boolean isSameAs(AudioItem other) {
        return equals(other);
    }

    /** Null-safe: two nulls are the same item. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return Equality.equal(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return Equality.equal(uri, other.uri) && Equality.equal(title, other.title)
                && Equality.equal(description, other.description) && type == other.type;
    }

    @Override
    public int hashCode() {
        return HashUtils.appendHashCode(HashUtils.appendHashCode(HashUtils.appendHashCode(
                HashUtils.appendHashCode(17, uri), title), description), type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    PlayerType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
