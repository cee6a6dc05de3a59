/*
 * Stream stand-in: the stations' stream servers are not part of this project and cannot be
 * reached, so this small HTTP server (plain Java, com.sun.net.httpserver, localhost only) takes
 * their place. It serves
 *   - a live stream at any path without an extension (e.g. /live): an endless 8 kHz 8-bit mono WAV
 *     tone; a client that sends "Icy-MetaData: 1" gets icy-metaint and a StreamTitle block after
 *     every second of audio, and the title changes every SONG_SECONDS;
 *   - /7.html, the stream server's status page:
 *     <body>current,status,peak,max,unique,bitrate,song</body>;
 *   - NAME.wav, a plain audio file: a few seconds of a tone whose pitch follows the name;
 *   - NAME.pls and NAME.m3u, playlists listing the stream at /NAME.
 * Start: java stubs/stream/StreamServer.java [port]   (the port defaults to 8000)
 * The tests compile it as test support and start it on port 0.
 */
package stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StreamServer {
    static final String NAME = "Stub Radio";
    static final int RATE = 8000;
    static final int SONG_SECONDS = 20;
    static final int MAX_LISTENERS = 100;

    private final AtomicInteger listeners = new AtomicInteger();
    private final AtomicInteger peak = new AtomicInteger();
    private final Set<String> addresses = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Stream stand-in on http://localhost:" + server.getAddress().getPort() + "/live");
    }

    /** Starts a server on localhost; port 0 takes a free port. Stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StreamServer()::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** The song on air now. */
    public static String currentTitle() {
        return NAME + " - Song " + (System.currentTimeMillis() / 1000 / SONG_SECONDS % 100 + 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String stream = "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort())
                + path.replaceFirst("\\.[^./]*$", "");
        try {
            if (path.equals("/7.html")) {
                send(exchange, "text/html", ("<html><body>" + listeners.get() + ",1," + peak.get() + "," + MAX_LISTENERS
                        + "," + addresses.size() + "," + RATE * 8 / 1000 + "," + currentTitle() + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".pls")) {
                send(exchange, "audio/x-scpls", ("[playlist]\nNumberOfEntries=1\nFile1=" + stream + "\nTitle1=" + NAME
                        + "\nLength1=-1\nVersion=2\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".m3u")) {
                send(exchange, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:-1," + NAME + "\n" + stream + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".wav")) {
                byte[] file = new byte[44 + RATE * 3];
                wavHeader(file, file.length - 44);
                tone(file, 44, 220 + Math.floorMod(path.hashCode(), 660), 0);
                send(exchange, "audio/x-wav", file);
            } else if (path.lastIndexOf('.') > path.lastIndexOf('/')) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                live(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Plays until the client goes away, pacing the audio at its real rate. */
    private void live(HttpExchange exchange) throws IOException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
        exchange.getResponseHeaders().set("icy-name", NAME);
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(RATE));
        }
        exchange.sendResponseHeaders(200, 0);
        addresses.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        peak.accumulateAndGet(listeners.incrementAndGet(), Math::max);
        try {
            OutputStream out = exchange.getResponseBody();
            byte[] second = new byte[RATE];
            wavHeader(second, -1);
            for (long sample = 0; ; sample += RATE) {
                tone(second, sample == 0 ? 44 : 0, 440, sample);
                out.write(second);
                if (icy) {
                    byte[] text = ("StreamTitle='" + currentTitle() + "';").getBytes(StandardCharsets.UTF_8);
                    byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                    block[0] = (byte) ((block.length - 1) / 16);
                    System.arraycopy(text, 0, block, 1, text.length);
                    out.write(block);
                }
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException gone) {
            // The listener disconnected, or the server stops.
        } finally {
            listeners.decrementAndGet();
        }
    }

    /** A 44-byte header for 8 kHz 8-bit mono PCM; a negative size marks an endless stream. */
    private static void wavHeader(byte[] b, int size) {
        put(b, 0, "RIFF");
        putInt(b, 4, size < 0 ? -1 : size + 36);
        put(b, 8, "WAVEfmt ");
        putInt(b, 16, 16);
        putInt(b, 20, 1 | 1 << 16);
        putInt(b, 24, RATE);
        putInt(b, 28, RATE);
        putInt(b, 32, 1 | 8 << 16);
        put(b, 36, "data");
        putInt(b, 40, size);
    }

    private static void tone(byte[] b, int from, int hertz, long firstSample) {
        for (int i = from; i < b.length; i++) {
            b[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * (firstSample + i) / RATE));
        }
    }

    private static void put(byte[] b, int at, String text) {
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, b, at, text.length());
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (value >> 8 * i);
        }
    }
}
