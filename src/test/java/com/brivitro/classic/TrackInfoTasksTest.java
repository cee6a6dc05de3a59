package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.AsyncTask;

import com.mpatric.mp3agic.ID3v24Tag;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The track-info tasks against pages and files served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    private HttpServer server;
    private String base;
    private int status = 200;
    private byte[] body;
    private String metaint;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (metaint != null) {
                exchange.getResponseHeaders().set("icy-metaint", metaint);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the task and delivers its result on the main looper. */
    private static void run(AsyncTask task, String url) throws Exception {
        task.execute(url).get();
        ShadowLooper.idleMainLooper();
    }

    private Object[] fetchStatus(String page) throws Exception {
        body = page.getBytes("UTF-8");
        Object[] result = new Object[2];
        run(new HtmlFetchTask(new ItemCallback() {
            public void onLoaded(StreamInfo info) {
                result[0] = info;
            }

            public void onError(String url, int code) {
                result[0] = url;
                result[1] = code;
            }
        }), base + "/;stream.mp3");
        return result;
    }

    @Test
    public void htmlFetchTaskParsesTheStatusPage() throws Exception {
        StreamInfo info = (StreamInfo) fetchStatus("<html><body>5,1,9,100,4,128,Tom &amp; Jo - Hi, there</body></html>")[0];
        assertEquals(Arrays.asList(1, 5, 4, 9, 100, 128, "Tom & Jo - Hi, there"), Arrays.asList(info.getStatus(),
                info.getCurrentListeners(), info.getUniqueListeners(), info.getPeakListeners(),
                info.getMaxListeners(), info.getBitrate(), info.getSongTitle()));
    }

    @Test
    public void htmlFetchTaskReportsABadPageAndAMissingOne() throws Exception {
        String stream = base + "/;stream.mp3";
        assertEquals(Arrays.asList(stream, -3), Arrays.asList(fetchStatus("<html><body>1,x,3</body></html>")));
        status = 404;
        assertEquals(Arrays.asList(stream, -1), Arrays.asList(fetchStatus("Not found")));
    }

    @Test
    public void streamLoadTaskReadsTheServedFilesTag() throws Exception {
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle("Hi");
        tag.setAlbumArtist("Tom");
        tag.setAlbum("Live");
        tag.setYear("1999");
        byte[] tagBytes = tag.toBytes();
        body = Arrays.copyOf(tagBytes, tagBytes.length + 4096);
        AtomicReference<TrackInfo> info = new AtomicReference<>();
        run(new StreamLoadTask(info::set), base + "/a.mp3");
        assertEquals(Arrays.asList("Tom", "Live", "1999"),
                Arrays.asList(info.get().getArtist(), info.get().getAlbum(), info.get().getYear()));

        body = new byte[4096];
        run(new StreamLoadTask(info::set), base + "/b.mp3");
        assertSame(TrackInfo.empty(), info.get());
    }

    /** Four bytes of sound, then a length byte of 2: a 32-byte block that the StreamTitle fills exactly. */
    @Test
    public void streamMetadataTaskReadsATitleThatFillsItsBlock() throws Exception {
        metaint = "4";
        body = "....\u0002StreamTitle='Tom & Jo - Hi you';".getBytes("ISO-8859-1");
        AtomicReference<String> title = new AtomicReference<>();
        new StreamMetadataTask((text, station) -> title.set(text), 5000).execute((Object[]) new String[] {base + "/live"}).get();
        ShadowLooper.idleMainLooper();
        assertEquals("Tom & Jo - Hi you", title.get());
    }
}
