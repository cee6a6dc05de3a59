/*
 * Collects the tags of a TrackInfo one chained setter at a time, then build() passes them to the
 * TrackInfo constructor in the order title, artist, album, year, duration, genre. A field never
 * set stays null, so a bare build() yields the all-null tags that TrackInfo.empty() holds.
 */
package com.brivitro.classic;

public final class TrackInfoBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TrackInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public TrackInfoBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public TrackInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new TrackInfo from the current fields, so the builder can go on changing
     * afterwards.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
