package com.brivitro.classic;

/** Tags of an audio file; any of them may be null when the file lacks it. Built by TrackInfoBuilder. */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
