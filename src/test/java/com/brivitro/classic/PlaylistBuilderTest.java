/*
 * Tests PlaylistBuilder, which builds items from four parallel arrays of files, titles,
 * descriptions and types, taken either from resources or passed directly. The first test fakes a
 * context whose resource ids are plain indexes into the given arrays. It then checks item count,
 * folder, owner, starting index and how each type string maps to live, asset, remote and
 * downloadable flags. The second test serves a .pls and an .m3u file from a local HTTP server and
 * checks that build replaces each one with its entries, resolving relative entries against the
 * list's URL. It also checks that a failed fetch or a cancel makes build return null.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBuilderTest {
    /** A context whose string array n is arrays[n], standing in for a station's four arrays. */
    static ContextWrapper arrays(final String[]... arrays) {
        final Application app = RuntimeEnvironment.getApplication();
        final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return arrays[id];
            }
        };
        // Only getResources is overridden, and every other call goes to the real application
        // context.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    @Test
    public void buildsOneItemPerEntryOfTheFourArraysWithTheTypeRules() {
        // The titles array has two entries for three files, so the third item gets an empty title.
        // The third type is written "FILE" in upper case and still yields a downloadable file.
        ContextWrapper station = arrays(new String[] {"http://host/live", "music/a.mp3", "http://host/b.mp3"},
                new String[] {"Live", "A"}, new String[] {"d0", "d1", "d2"}, new String[] {"stream", "asset", "FILE"});
        Playlist list = new PlaylistBuilder(station).setName("Radio1/list").setResources(station, 0, 1, 2, 3)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.ALL_TRACKS).build();

        assertEquals(3, list.size());
        assertEquals("Radio1/list", list.getFolder());
        // The owner is the class name of the context given to the builder, here the anonymous
        // ContextWrapper subclass.
        assertEquals(station.getClass().getName(), list.getOwner());
        assertEquals(0, list.getCurrentIndex());
        AudioItem live = list.getItem(0), asset = list.getItem(1), file = list.getItem(2);
        assertEquals("Live", live.getTitle());
        assertEquals("", file.getTitle());
        assertEquals("d2", file.getDescription());
        // "stream" items are live and remote but not downloadable, "asset" items are local, and
        // "file" items are remote and downloadable.
        assertTrue(live.getType().isLiveStream() && live.isRemote() && !live.isDownloadable() && !live.isAsset());
        assertTrue(asset.isAsset() && !asset.isRemote() && !asset.isDownloadable() && !asset.getType().isLiveStream());
        assertTrue(file.isDownloadable() && file.isRemote() && !file.getType().isLiveStream());
        assertEquals(2, list.indexOfUri("http://host/b.mp3"));
        assertTrue(AudioItem.isSame(null, null) && !AudioItem.isSame(live, null) && live.isSameAs(list.getItem(0)));

        // Only a stream that names a .pls or .m3u file makes the list need its manager.
        assertFalse(Playlist.isExpandable(station, 3, 0));
        // The check ignores letter case and a trailing query, since "x.M3U?id=1" on the stream
        // entry counts.
        assertTrue(Playlist.isExpandable(arrays(new String[] {"asset", "stream"}, new String[] {"a.mp3", "http://h/x.M3U?id=1"}), 0, 1));
        // A .pls URL whose entry has type "file" does not make the list expandable.
        assertFalse(Playlist.isExpandable(arrays(new String[] {"file"}, new String[] {"http://h/x.pls"}), 0, 1));
    }

    @Test
    public void expandsRemotePlsAndM3uFilesIntoTheirStreams() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Two entries: an absolute stream with a title, and the relative rel.mp3, which resolves
        // against the server root.
        serve(server, "/list.pls", "[playlist]\nNumberOfEntries=2\nFile1=http://s1/live\nTitle1=One\nFile2=rel.mp3\n");
        // The blank line is skipped, and sub/x.mp3 resolves against the list's folder /a/, giving
        // base + "/a/sub/x.mp3".
        serve(server, "/a/list.m3u", "#EXTM3U\n#EXTINF:-1,Two\nhttp://s2/live\n\nsub/x.mp3\n");
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            PlaylistBuilder builder = new PlaylistBuilder("id", "name").setRepeatMode(RepeatMode.ONE_TRACK)
                    .withTracks(new String[] {base + "/list.pls", "a.mp3", base + "/a/list.m3u"},
                            new String[] {"P", "A", "M"}, new String[] {"", "", ""}, new String[] {"stream", "asset", "stream"});
            Playlist list = builder.build();
            List<String> uris = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                uris.add(list.getItemUri(i));
            }
            // Expanded entries take the place of the playlist-file item, so the asset a.mp3 stays
            // between the two lists' entries.
            assertEquals(List.of("http://s1/live", base + "/rel.mp3", "a.mp3", "http://s2/live", base + "/a/sub/x.mp3"), uris);
            // The last item has the title "M" from the array entry that named the m3u, not the
            // text after #EXTINF, and stays a live stream.
            assertEquals("M", list.getItem(4).getTitle());
            assertTrue(list.getItem(4).getType().isLiveStream());
            assertEquals(RepeatMode.ONE_TRACK, list.getRepeatMode());
            assertEquals("id", list.getId());
            // Once build has returned, the builder is neither running nor pending.
            assertFalse(builder.isRunning() || builder.isPending());

            // A list that cannot be fetched fails the expansion; a cancelled builder returns nothing.
            PlaylistBuilder missing = new PlaylistBuilder("id", "name").withTracks(new String[] {base + "/gone.pls"},
                    new String[] {"G"}, new String[] {""}, new String[] {"stream"});
            // No context is registered for /gone.pls, so the server answers 404 and the expansion
            // fails.
            assertNull(missing.build());
            assertTrue(missing.isFailed());
            PlaylistBuilder cancelled = new PlaylistBuilder("id", "name");
            // Cancelling before build is enough to make build return null.
            cancelled.cancel();
            assertNull(cancelled.build());
            assertTrue(cancelled.isCancelled());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Each request gets the whole body as UTF-8 with status 200 and an exact Content-Length, and
     * then the exchange is closed.
     */
    private static void serve(HttpServer server, String path, final String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
