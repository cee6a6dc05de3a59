/*
 * Round-trips AudioItem and AudioCacheMap through an Android Parcel and checks that fields, states
 * and listener notifications survive. roundTrip writes a value, rewinds the parcel and reads a
 * copy back with the type's CREATOR.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // After writing, the read position sits at the end, so without this rewind
        // createFromParcel would read from past the written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The copy is already built, so the parcel can go back to the pool.
        parcel.recycle();
        return copy;
    }

    @Test
    public void audioItemKeepsEveryFieldThroughAParcel() {
        AudioItem item = new AudioItem("http://h/a.mp3", "Title", "Desc", PlayerType.FILE, "Album", null, "1999");
        AudioItem copy = roundTrip(item, AudioItem.CREATOR);
        assertEquals(item, copy);
        assertEquals("Album", copy.getAlbum());
        // A null artist comes back as null, not as an empty string.
        assertEquals(null, copy.getArtist());
        assertEquals("1999", copy.getYear());
        assertTrue(copy.isDownloadable());
    }

    @Test
    public void audioCacheMapKeepsEntriesAndReportsStateChanges() {
        final List<String> changes = new ArrayList<String>();
        AudioCacheMap map = new AudioCacheMap();
        map.setListener((uri, state) -> changes.add(uri + "=" + state));
        map.setItemState("u1", CacheState.QUEUED);
        // Setting the same state again sends no second notification, and the path and flag changes
        // send none, so only two entries are expected.
        map.setItemState("u1", CacheState.QUEUED);
        map.setItemPath("u1", map.generatePath("http://h/song.mp3"));
        map.setItemFlag("u1", true);
        map.setItemPositionAndState("u2", 42, CacheState.PAUSED);
        assertEquals(List.of("u1=QUEUED", "u2=PAUSED"), changes);
        // generatePath places the file under the cache directory and keeps the source's .mp3
        // extension.
        assertTrue(map.getPath("u1").endsWith(".mp3") && map.getPath("u1").startsWith(map.getCacheDirectory()));

        AudioCacheMap copy = roundTrip(map, AudioCacheMap.CREATOR);
        assertEquals(CacheState.QUEUED, copy.getStatus("u1"));
        // u1 had its flag set to true before the copy, and the copy reports it cached both through
        // the map and through its item.
        assertTrue(copy.isCached("u1") && copy.getItem("u1").isCached());
        assertEquals(map.getPath("u1"), copy.getPath("u1"));
        assertEquals(CacheState.PAUSED, copy.getItem("u2").getState());
        assertFalse(copy.containsItem("u3") || copy.isCached("u3"));
        // An unknown URI yields NONE and an empty path rather than null.
        assertEquals(CacheState.NONE, copy.getStatus("u3"));
        assertEquals("", copy.getPath("u3"));
    }
}
