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
    final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    final List<Headers> headers = Collections.synchronizedList(new ArrayList<>());

    ImageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            headers.add(ex.getRequestHeaders());
            String path = ex.getRequestURI().getPath();
            byte[] body = bodies.get(path);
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

    /** Serves /page.html linking three JPEGs in the ways pages do, one twice, and a GIF; returns its URL. */
    String page() {
        jpg("/a.jpg", "/sub/b.JPG", "/c.jpeg");
        String html = "<html><a href=\"a.jpg\">a</a> <a href=sub/b.JPG>b</a>"
                + " <A HREF=\"" + url("/c.jpeg") + "\">c</A> <a href=\"a.jpg\">again</a> <a href=\"d.gif\">d</a></html>";
        put("/page.html", "text/html", html.getBytes());
        return url("/page.html");
    }

    /** After a getAll of page() with header h_: each JPEG asked and saved once, nothing else. */
    void assertPageSaved(File dir) throws IOException {
        assertEquals(Arrays.asList("/page.html", "/a.jpg", "/sub/b.JPG", "/c.jpeg"), asked);
        assertSaved(dir, "h_a.jpg", "/a.jpg");
        assertSaved(dir, "h_b.jpg", "/sub/b.JPG");
        assertSaved(dir, "h_c.jpg", "/c.jpeg");
        assertEquals(3, dir.list().length);
    }

    static void assertSaved(File dir, String file, String path) throws IOException {
        assertArrayEquals(file, jpeg(path), Files.readAllBytes(new File(dir, file).toPath()));
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }
}
