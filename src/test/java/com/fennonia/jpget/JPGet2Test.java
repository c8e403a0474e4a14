/*
 * These tests drive JPGet2 against a local ImageServer and check four things: which paths were
 * asked for, the request headers, the saved bytes and the listener messages. Each test gets a
 * fresh server and a fresh output folder. The licence folder is created once for the class and is
 * stored in the static JPGet2.licDir before any JPGet2 is constructed, so every instance in the
 * class reads and writes the same licence file.
 */
package com.fennonia.jpget;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The applet version's engine. Its licence is checked once a JVM, in licDir. */
public class JPGet2Test {
    /**
     * This is a class rule, so its folder exists before pointLicDir runs and is kept across all
     * tests of the class.
     */
    @ClassRule
    public static TemporaryFolder licDir = new TemporaryFolder();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ImageServer srv;
    File dir;

    @BeforeClass
    public static void pointLicDir() {
        // This must run before the first JPGet2 is built, because the licence test reads
        // jpgeta.lic from this folder right after calling only the constructor.
        JPGet2.licDir = licDir.getRoot().getPath();
    }

    @Before
    public void setUp() throws Exception {
        srv = new ImageServer();
        // The folder "out" is not created here, and the tests then read the saved files from it.
        dir = new File(tmp.getRoot(), "out");
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    void assertSaved(String file, String path) throws Exception {
        ImageServer.assertSaved(dir, file, path);
    }

    @Test
    public void getSavesTheRangeWithThePageAsReferer() throws Exception {
        srv.jpg("/g/01.jpg", "/g/02.jpg");
        // The range [01-02] expands to two requests, and each file is saved as the header followed
        // by its range value, such as h_01.jpg.
        new JPGet2().get(srv.url("/g/[01-02].jpg"), "http://127.0.0.1/page.html", dir.getPath(), "h_");
        assertEquals(Arrays.asList("/g/01.jpg", "/g/02.jpg"), srv.asked);
        // Index 1 is the second request, so this shows that the referer goes with each file and
        // not only the first one.
        assertEquals("http://127.0.0.1/page.html", srv.headers.get(1).getFirst("Referer"));
        assertSaved("h_01.jpg", "/g/01.jpg");
        assertSaved("h_02.jpg", "/g/02.jpg");

        srv.jpg("/one.jpg");
        // With no range and the header "one", the file is saved as the header plus the extension,
        // one.jpg, and a null referer is accepted.
        new JPGet2().get(srv.url("/one.jpg"), null, dir.getPath(), "one");
        assertSaved("one.jpg", "/one.jpg");
    }

    @Test
    public void aTimedOutFileDoesNotCutTheNextOneShort() throws Exception {
        List<String> msgs = new Vector<>();
        JPGet2 jpget = new JPGet2();
        // A 1000 ms timeout falls between the 1300 ms delay of /t1.jpg and the 400 ms delay of
        // /t2.jpg that slowPair sets.
        jpget.timeout = 1000;
        jpget.addJPGetListener((f, code, msg) -> msgs.add(code + " " + msg));
        jpget.get(srv.slowPair(), null, dir.getPath(), "");
        ImageServer.assertOnlyTheFirstTimedOut(msgs, dir, "2.jpg");
    }

    @Test
    public void getAllDownloadsEachJpegLinkOfAPageOnce() throws Exception {
        new JPGet2().getAll(srv.page(), dir.getPath(), "h_");
        srv.assertPageSaved(dir);
    }

    @Test
    public void licenceFileGetsTheInstallDateAndTheTrialIsOver() throws Exception {
        JPGet2 jpget = new JPGet2();
        File lic = new File(licDir.getRoot(), "jpgeta.lic");
        String written = new String(Files.readAllBytes(lic.toPath()));
        // the length header, then each Shift_JIS byte of "<year>年<month>月<day>日", squared in hex
        int start = Integer.parseInt(written.substring(0, 8), 16);
        // Each field is 8 hex digits, and the first field is the header, so the number of date
        // bytes is the length / 8 - 1. For example, a 72-character file holds 8 bytes.
        byte[] date = new byte[written.length() / 8 - 1];
        // The header must equal (n + 7) squared, where n is the number of date bytes. With n = 8
        // that is 225.
        assertEquals((date.length + 7) * (date.length + 7), start);
        for (int i = 0; i < date.length; i++) {
            // Each byte is the integer square root of its field minus the header value. The cast
            // keeps the low 8 bits, so Shift_JIS lead bytes above 127 come back as negative bytes.
            date[i] = (byte) ((int) Math.sqrt(Long.parseLong(written.substring(8 * i + 8, 8 * i + 16), 16)) - start);
        }
        assertTrue(new String(date, "Shift_JIS").matches("\\W+年\\W+月\\W+日"));
        // A fresh instance reports the status -1 here, and a wrong key is refused without
        // rewriting the licence file.
        assertEquals(-1, jpget.getLicStatus());
        assertFalse(jpget.regist("wrong"));
        assertEquals(written, new String(Files.readAllBytes(lic.toPath())));
    }
}
