package com.brivitro.classic;

import com.mpatric.mp3agic.BufferTools;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.NoSuchTagException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Reads the tags of a remote file, its leading ID3v2 tag, and hands them to an InfoCallback as a
 * TrackInfo, as MetadataTask does for assets.
 */
public final class StreamLoadTask extends CallbackTask<InfoCallback> {
    private static final int TIMEOUT_MS = 10000;


    public StreamLoadTask(InfoCallback callback) {
        super(callback);
    }

    /**
     * Only the tag is downloaded, not the rest of the file. A file without an ID3v2 tag, or one
     * that cannot be read, yields TrackInfo.empty(). Artist falls back to album artist.
     */
    static TrackInfo readTags(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
                byte[] header = new byte[10];
                in.readFully(header);
                ID3v2TagFactory.sanityCheckTag(header);
                // The header's size leaves out the header itself and a footer (flag 0x10).
                int size = 10 + BufferTools.unpackSynchsafeInteger(header[6], header[7], header[8], header[9])
                        + ((header[5] & 0x10) != 0 ? 10 : 0);
                byte[] tag = Arrays.copyOf(header, size);
                in.readFully(tag, header.length, size - header.length);
                ID3v2 id3 = ID3v2TagFactory.createTag(tag);
                return new TrackInfoBuilder().setTitle(id3.getTitle())
                        .setArtist(id3.getArtist() != null ? id3.getArtist() : id3.getAlbumArtist())
                        .setAlbum(id3.getAlbum()).setYear(id3.getYear()).setGenre(id3.getGenreDescription()).build();
            }
        } catch (IOException | NoSuchTagException | UnsupportedTagException | InvalidDataException e) {
            return TrackInfo.empty();
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return readTags((String) params[0]);
    }

    @Override
    final void deliver(InfoCallback callback, Object result) {
        callback.onTrackInfo((TrackInfo) result);
    }
}
