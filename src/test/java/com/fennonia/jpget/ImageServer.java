package com.fennonia.jpget;

import static org.junit.Assert.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The image host of the tests: serves what it was given, 404 text/html for the rest, and records each request. */
class ImageServer {
    final HttpServer server;
    final Map<String, String> types = new HashMap<>();
    final Map<String, byte[]> bodies = new HashMap<>();
    final Map<String, Integer> delays = new HashMap<>();
    /**
     * The handler adds to these lists on the server's thread while the test reads them on its own,
     * so both are synchronized.
     */
    final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    final List<Headers> headers = Collections.synchronizedList(new ArrayList<>());

    ImageServer() throws IOException {
        // Port 0 takes any free port on the loopback address, and url() reads the port back, so
        // servers of parallel tests never clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request is recorded before the delay, so a request the client gives up on during
            // the delay still counts as asked.
            asked.add(ex.getRequestURI().toString());
            headers.add(ex.getRequestHeaders());
            String path = ex.getRequestURI().getPath();
            try {
                // The delay comes before any header is sent, so the client sees no response at all
                // until it has passed.
                Thread.sleep(delays.getOrDefault(path, 0));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = bodies.get(path);
            // A path with no body gets a 404 and a text/html type, so the client gets neither a
            // success status nor a JPEG type.
            int status = body == null ? 404 : 200;
            if (body == null) {
                body = "<html>not found</html>".getBytes();
            }
            ex.getResponseHeaders().set("Content-Type", types.getOrDefault(path, "text/html"));
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    static byte[] jpeg(String name) {
        // ISO-8859-1 turns each char into one byte, so the body is 0xFF 0xD8 followed by the path.
        // Each body differs by path, which lets assertSaved tell the files apart.
        return ("\u00ff\u00d8" + name).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** Serves path as a JPEG whose bytes are jpeg(path). */
    void jpg(String... paths) {
        for (String path : paths) {
            put(path, "image/jpeg", jpeg(path));
        }
    }

    void put(String path, String type, byte[] body) {
        types.put(path, type);
        bodies.put(path, body);
    }

    /** Serves /p/page.html (text/html with a charset, as servers send it) linking four JPEGs in the ways
     *  pages do, one twice, and a GIF; returns its URL. */
    String page() {
        jpg("/p/a.jpg", "/p/sub/b.JPG", "/c.jpeg", "/r/d.jpg");
        // Relative links resolve against /p/. The .JPG and .jpeg links count as JPEGs too, and
        // assertPageSaved expects them saved as .jpg.
        String html = "<html><a href=\"a.jpg\">a</a> <a href=sub/b.JPG>b</a>"
                + " <A HREF=\"" + url("/c.jpeg") + "\">c</A> <a href=\"/r/d.jpg\">d</a>"
                + " <a href=\"a.jpg\">again</a> <a href=\"e.gif\">e</a></html>";
        put("/p/page.html", "text/html; charset=UTF-8", html.getBytes());
        return url("/p/page.html");
    }

    /** After a getAll of page() with header h_: each JPEG asked and saved once, nothing else. */
    void assertPageSaved(File dir) throws IOException {
        // The page is asked first, then each JPEG once in link order. Neither the repeated a.jpg
        // nor the GIF is ever requested.
        assertEquals(Arrays.asList("/p/page.html", "/p/a.jpg", "/p/sub/b.JPG", "/c.jpeg", "/r/d.jpg"), asked);
        assertSaved(dir, "h_a.jpg", "/p/a.jpg");
        assertSaved(dir, "h_b.jpg", "/p/sub/b.JPG");
        assertSaved(dir, "h_c.jpg", "/c.jpeg");
        assertSaved(dir, "h_d.jpg", "/r/d.jpg");
        assertEquals(4, dir.list().length);
    }

    /** Serves /t1.jpg, answered after 1.3 s, and /t2.jpg, answered 0.4 s after that; returns the range of both.
     *  With a timeout of 1 s the first times out, and the second must not be cut short by the first's end. */
    String slowPair() {
        jpg("/t1.jpg", "/t2.jpg");
        delays.put("/t1.jpg", 1300);
        delays.put("/t2.jpg", 400);
        // The range [1-2] expands to /t1.jpg and then /t2.jpg.
        return url("/t[1-2].jpg");
    }

    /** After a get of slowPair(): one Time Out, and the second file saved before the run ended. */
    static void assertOnlyTheFirstTimedOut(List<String> msgs, File dir, String file) throws IOException {
        assertEquals(msgs.toString(), 1, msgs.stream().filter(m -> m.equals("7 Time Out")).count());
        assertSaved(dir, file, "/t2.jpg");
    }

    static void assertSaved(File dir, String file, String path) throws IOException {
        assertArrayEquals(file, jpeg(path), Files.readAllBytes(new File(dir, file).toPath()));
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
