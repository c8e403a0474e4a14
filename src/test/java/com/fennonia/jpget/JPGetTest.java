/*
 * These tests cover the command-line downloader JPGet in three ways. Some run main in this JVM
 * with stdin and stdout swapped. Some build JPGet directly and call get or getAll with listeners
 * attached. The rest start a child JVM for behaviour that depends on the process's own stdin,
 * working folder or exit code. Each test gets a fresh ImageServer, an output folder and its own
 * home folder, which run passes through -home. The tests then compare the request paths the server
 * recorded, the headers, the saved bytes and the printed text.
 */
package com.fennonia.jpget;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line downloader, run through main as its users run it. */
public class JPGetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ImageServer srv;
    File dir;
    String home;

    @Before
    public void setUp() throws Exception {
        srv = new ImageServer();
        dir = new File(tmp.getRoot(), "out");
        // Each test gets its own home folder, so nothing that main keeps under -home carries over
        // from one test to the next.
        home = tmp.newFolder("home").getPath();
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /** Runs main in this JVM, answering y to the trial prompt; returns what it printed. */
    String main(String... args) {
        // The real streams are saved so that the finally block restores them even when main
        // throws. Without that, later tests would print into a dead buffer.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // A single "y" line answers the trial prompt.
        System.setIn(new ByteArrayInputStream("y\n".getBytes()));
        // Autoflush pushes every println into buf before buf is read.
        System.setOut(new PrintStream(buf, true));
        try {
            JPGet.main(args);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString();
    }

    String run(String... args) {
        // copyOf pads the array with two nulls, which the next two lines fill, so -home always
        // comes last.
        String[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = "-home";
        all[args.length + 1] = home;
        return main(all);
    }

    void assertSaved(String file, String path) throws Exception {
        ImageServer.assertSaved(dir, file, path);
    }

    @Test
    public void nestedRangesSaveEachFileUnderHeaderAndValues() throws Exception {
        srv.jpg("/01/a.jpg", "/01/b.jpg", "/02/a.jpg", "/02/b.jpg");
        // Two ranges of two values each expand to four files, named with the header followed by
        // the values joined with "_". For example, /02/a.jpg is saved as h_02_a.jpg.
        run("-url", srv.url("/[01-02]/[a-b].jpg"), "-dir", dir.getPath(), "-header", "h_");
        assertSaved("h_01_a.jpg", "/01/a.jpg");
        assertSaved("h_01_b.jpg", "/01/b.jpg");
        assertSaved("h_02_a.jpg", "/02/a.jpg");
        assertSaved("h_02_b.jpg", "/02/b.jpg");
        // Exactly four entries means nothing else was saved in the folder.
        assertEquals(4, dir.list().length);

        srv.jpg("/one.jpg");
        run("-url", srv.url("/one.jpg"), "-dir", dir.getPath(), "-header", "one");
        assertSaved("one.jpg", "/one.jpg");
    }

    @Test
    public void openRangeSkipsOneMissAndEndsAtTwo() throws Exception {
        // With the open range [1-], the miss at /i2.jpg is skipped and /i3.jpg is fetched. The
        // misses at /i4.jpg and /i5.jpg come in a row and end the loop, so /i6.jpg is never asked
        // for.
        srv.jpg("/i1.jpg", "/i3.jpg", "/i6.jpg");
        String out = run("-url", srv.url("/i[1-].jpg"), "-dir", dir.getPath());
        assertEquals(Arrays.asList("/i1.jpg", "/i2.jpg", "/i3.jpg", "/i4.jpg", "/i5.jpg"), srv.asked);
        assertTrue(out.contains("ERROR: NEXT FILE"));
        assertTrue(out.contains("ERROR: EXIT LOOP"));
        assertSaved("1.jpg", "/i1.jpg");
        assertSaved("3.jpg", "/i3.jpg");
        // With no -header, the names are just the range value plus ".jpg".
        assertEquals(2, dir.list().length);
    }

    @Test
    public void nonJpegIsAskedAgainRetryTimesThenSkipped() throws Exception {
        srv.jpg("/a.jpg");
        srv.put("/b.jpg", "text/plain", "x".getBytes());
        // With -retry 2 each failing file is asked for 1 + 2 = 3 times. A text/plain body at
        // /b.jpg counts as a failure, just like the 404 at /c.jpg.
        run("-url", srv.url("/[a-c].jpg"), "-retry", "2", "-dir", dir.getPath());
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg", "/b.jpg", "/b.jpg", "/c.jpg", "/c.jpg", "/c.jpg"), srv.asked);
        assertArrayEquals(new String[] {"a.jpg"}, dir.list());
    }

    @Test
    public void refererCookieAndUserAgentAreSent() throws Exception {
        srv.jpg("/3.jpg");
        // The test expects the cookie text "a=1;#b=2" to arrive as "a=1; b=2", and "-pretend NS"
        // to send the User-Agent asserted below.
        run("-url", srv.url("/[3].jpg"), "-dir", dir.getPath(), "-referer", "http://page/",
                "-cookie", "a=1;#b=2", "-pretend", "NS");
        assertEquals("http://page/", srv.headers.get(0).getFirst("Referer"));
        assertEquals("a=1; b=2", srv.headers.get(0).getFirst("Cookie"));
        assertEquals("Mozilla/4.5 [ja] (Win95,I)", srv.headers.get(0).getFirst("User-Agent"));
        assertSaved("3.jpg", "/3.jpg");
    }

    @Test
    public void argumentFileRunsEachLineAndGoesOnAfterAnError() throws Exception {
        srv.jpg("/x1.jpg", "/y1.jpg");
        File args = tmp.newFile("args.txt");
        // The four lines are: one commented out with "//", which is never asked for (z1 is missing
        // from asked); a complete line; a line without -url, which prints an exception; and a
        // final complete line, which still runs after the error.
        Files.write(args.toPath(), Arrays.asList(
                "// -url " + srv.url("/z[1].jpg"),
                "-url " + srv.url("/x[1].jpg") + " -dir " + dir + " -header x",
                "-dir " + dir,
                "-url " + srv.url("/y[1].jpg") + " -dir " + dir + " -header y"));
        String out = main("-file", args.getPath(), "-home", home);
        assertTrue(out.contains("java.lang.Exception: url is not specified"));
        assertEquals(Arrays.asList("/x1.jpg", "/y1.jpg"), srv.asked);
        assertSaved("x1.jpg", "/x1.jpg");
        assertSaved("y1.jpg", "/y1.jpg");
    }

    @Test
    public void requestsGoThroughTheFirstProxyThatAnswers() throws Exception {
        srv.jpg("/p1.jpg");
        int closed;
        // The socket is bound and closed at once, which leaves a port that nothing listens on, so
        // the first proxy in the list fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The proxies are separated by ";". The second one is the ImageServer itself, so it
        // receives the request in the absolute form a proxy gets.
        String proxy = "127.0.0.1:" + closed + ";127.0.0.1:" + srv.server.getAddress().getPort();
        // The .invalid host never resolves, so the file can only arrive through the second proxy.
        // Judging by the timeout test, the last argument is the timeout in seconds.
        new JPGet("http://no-such-host.invalid/p[1].jpg", dir.getPath(), "", "0", null, null, null, proxy, "120").get();
        // The server records the full absolute URL, which proves the request went through it as a
        // proxy.
        assertEquals(Arrays.asList("http://no-such-host.invalid/p1.jpg"), srv.asked);
        assertSaved("1.jpg", "/p1.jpg");

        List<String> msgs = new Vector<>();
        // A proxy entry without a port and a 1 s timeout must end in the code 8 proxy connection
        // error and not in the code 7 time out.
        JPGet jpget = new JPGet(srv.url("/p[1].jpg"), dir.getPath(), "", "0", null, null, null, "127.0.0.1", "1");
        jpget.addJPGetListener((f, code, msg) -> msgs.add(code + " " + msg));
        jpget.get();
        assertTrue(msgs.toString(), msgs.contains("8 ERROR:java.lang.Exception: PROXY Connection Error"));
        assertFalse(msgs.toString(), msgs.contains("7 Time Out"));
    }

    @Test
    public void getAllDownloadsEachJpegLinkOfAPageOnce() throws Exception {
        // The constructor's URL and folder are left empty, because getAll takes the page URL, the
        // folder and the header itself.
        new JPGet("", null, "", "0", null, null, null, null, "120").getAll(srv.page(), dir.getPath(), "h_");
        srv.assertPageSaved(dir);
    }

    @Test
    public void listenersGetEachMessageAndStopEndsTheRun() throws Exception {
        srv.jpg("/m1.jpg");
        String url = srv.url("/m[1].jpg");
        List<String> msgs = new Vector<>();
        JPGet jpget = new JPGet(url, dir.getPath(), "", "0", null, null, null, null, "120");
        jpget.addJPGetListener((f, code, msg) -> msgs.add(code + " " + msg));
        jpget.get();
        // Code 1 carries the URL being connected to, code 5 the saved path, and the last message
        // is code 9.
        assertTrue(msgs.toString(), msgs.contains("1 接続中： " + srv.url("/m1.jpg")));
        assertTrue(msgs.toString(), msgs.contains("5 取得済： " + new File(dir, "1.jpg").getPath()));
        assertEquals("9 完了しました", msgs.get(msgs.size() - 1));

        msgs.clear();
        new File(dir, "1.jpg").delete();
        jpget = new JPGet(url, dir.getPath(), "", "0", null, null, null, null, "120");
        jpget.addJPGetListener((f, code, msg) -> msgs.add(code + " " + msg));
        // stop is called before get, so the run sends only the code 9 "stopped" message. The
        // single entry in asked is from the first run, which shows the stopped run made no
        // request.
        jpget.stop();
        jpget.get();
        assertEquals(Arrays.asList("9 中止しました"), msgs);
        assertEquals(0, dir.list().length);
        assertEquals(1, srv.asked.size());
    }

    @Test
    public void aTimedOutFileDoesNotCutTheNextOneShort() throws Exception {
        List<String> msgs = new Vector<>();
        JPGet jpget = new JPGet(srv.slowPair(), dir.getPath(), "", "0", null, null, null, null, "1");
        jpget.addJPGetListener((f, code, msg) -> msgs.add(code + " " + msg));
        jpget.get();
        ImageServer.assertOnlyTheFirstTimedOut(msgs, dir, "2.jpg");
    }

    /** Runs JPGet as a child process in its own working folder, with stdin as its input. */
    String child(File cwd, String stdin, String... args) throws Exception {
        // The child runs on the same Java home and class path, with the JDK-internal sun.net.www
        // HTTP packages exported to the unnamed module, so class-path code can access them.
        String[] cmd = {new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.base/sun.net.www.http=ALL-UNNAMED",
            "--add-exports", "java.base/sun.net.www.protocol.http=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path"), "com.fennonia.jpget.JPGet"};
        String[] all = Arrays.copyOf(cmd, cmd.length + args.length);
        System.arraycopy(args, 0, all, cmd.length, args.length);
        // stderr is merged into stdout, so everything the child prints is returned, and shown if
        // the exit check below fails.
        Process p = new ProcessBuilder(all).directory(cwd).redirectErrorStream(true).start();
        p.getOutputStream().write(stdin.getBytes());
        // Closing the pipe gives the child end-of-input after the given text, so a prompt that
        // reads further does not wait forever.
        p.getOutputStream().close();
        // All output is read before waitFor, so a child writing more than the pipe holds cannot
        // block both processes.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void noArgumentsPrintsTheUsage() throws Exception {
        // Running with no arguments prints the usage and still exits with 0, as child checks.
        assertTrue(child(tmp.getRoot(), "").startsWith("USAGE:   java JPGet [options]"));
    }

    @Test
    public void trialAsksBeforeEachFileNQuitsYGoesOn() throws Exception {
        srv.jpg("/t1.jpg");
        String url = srv.url("/t[1].jpg");
        // "-dir out" is relative to the child's working folder, the temporary root, which is
        // exactly where dir points.
        String out = child(tmp.getRoot(), "n\n", "-url", url, "-dir", "out");
        assertTrue(out.contains("試用期限が過ぎました。"));
        assertTrue(out.contains("=>(y/n)?"));
        assertFalse(new File(dir, "1.jpg").exists());
        // Answering "n" ends the run before any request reaches the server.
        assertTrue(srv.asked.isEmpty());
        out = child(tmp.getRoot(), "y\n", "-url", url, "-dir", "out");
        assertTrue(out.contains("=>(y/n)?"));
        assertSaved("1.jpg", "/t1.jpg");
    }

    @Test
    public void logOptionWritesLogTxtInTheWorkingFolder() throws Exception {
        srv.jpg("/l1.jpg");
        child(tmp.getRoot(), "y\n", "-url", srv.url("/l[1].jpg"), "-dir", "out", "-log");
        // The log is read as UTF-8 from the working folder, and the "-dir out" entry appears in
        // its saved message just as it was given.
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "log.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains("取得済： out"));
    }
}
