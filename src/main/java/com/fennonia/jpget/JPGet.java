/*
 * Downloads a series of JPEG files whose URLs are built from bracketed ranges in a pattern, or the
 * JPEG links found in an HTML page, and saves each one to a local directory. The constructor first
 * runs a one-time, process-wide trial check against a local file. parseArgument then turns each
 * range into a Counter and a "$n$" placeholder, and get() drives doLoop, which walks the counters
 * as nested loops and passes each concrete URL to a Getter. Getter runs getJpeg on a worker thread
 * and waits up to the timeout. Progress and errors go through sendMessage to the registered
 * listeners, and stop() sets a volatile flag that every loop checks.
 */
package com.fennonia.jpget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import java.util.Base64;






/**
 * Acts as its own first listener, so every message sent during a run reaches message() below,
 * which prints it to the console or writes it to the log.
 */
public class JPGet implements JPGetListener {

    public static final String version = "1.0.8";

    /**
     * Compared, after trimming, with the first line of the license file; a match marks the copy as
     * registered.
     */
    private static final String licenseStr = "FgrKTbI5hegqNCC6IKEqgsaCLpIKygOrSCooGLcgreIBQgC";
    /**
     * When the license file's first line equals this marker, the check starts the trial and
     * overwrites the file with the encoded install date.
     */
    private static final String firstTime = "g0ODk4NYg2eBW4OL";
    /**
     * Epoch-millisecond limit: once the current time is past it, an unregistered copy counts as
     * expired whatever its install date, and the remaining trial days are capped at it.
     */
    private static final long expiredTime = 1041397516000L;

    /**
     * These three flags are static, so the check runs once per JVM and every instance shares its
     * outcome.
     */
    private static boolean licenseChecked = false;
    private static boolean licenseOK = false;
    private static boolean expired = false;

    /**
     * Counters built by parseArgument; the element at index n supplies the values for the
     * placeholder "$n$" in base_url.
     */
    Vector vec;
    String base_url = "";
    /**
     * Prefix put before every saved file name, ahead of the counter values.
     */
    String file_ad = "";
    /**
     * Number of extra attempts getJpeg makes when a response is not a JPEG, each one after a
     * one-second pause.
     */
    int retry_limit;
    /**
     * Attempts allowed for the connect stage, and separately for the input-stream stage, before
     * getJpeg moves on.
     */
    int connect_retry = 3;
    String referer;
    String pretend;
    String cookie;
    /**
     * Semicolon-separated list of host:port entries; validProxy keeps the entry that last
     * connected, so later downloads use it first.
     */
    String proxy;
    String validProxy;
    File directory;

    /**
     * Counts files in a row that failed after all retries; a success resets it, and a second
     * failure in a row makes getJpeg return false.
     */
    int error;
    int timeout = 120000;
    boolean log = false;
    Getter getter;

    Vector listeners;
    /**
     * When true, message() prints to the console and turns code -1 into a yes/no prompt.
     */
    boolean thisOnly = false;

    /**
     * Volatile because stop() sets it from another thread while doLoop, Getter.get and the
     * worker's read loop poll it.
     */
    volatile boolean forceStop = false;


    /**
     * Runs one download job for each option set, in order; the sets come either from the command
     * line or from a file with one set per line.
     */
    static public void main(String[] args) {
        if (args.length == 0) {
            System.out.println("USAGE:   java JPGet [options]");
            System.out.println("options: -file argumentFile (if use this option, it must be first and sencond is -home.)");
            System.out.println("         -home  home_directory");
            System.out.println("         -url  baseURL");
            System.out.println("         -dir  targetDirectory");
            System.out.println("         -header  file header");
            System.out.println("         -retry  retry limit(integer)");
            System.out.println("         -referer  referer URL");
            System.out.println("         -pretend  (IE or NS)");
            System.out.println("         -cookie  cookie string(name=value;...)");
            System.out.println("         *baseURL example is below.");
            System.out.println("         http://www.[00-10]foo.com/[a-d]/img[01-].jpg");
            System.exit(0);
        }


        String[] myargs;
        String[][] myargs_set = null;
        // In file mode the "-home dir" pair is honoured only when exactly four arguments are
        // given. Lines starting with "//" are skipped, and every other line is split on whitespace
        // into its own argument array.
        if (args[0].equals("-file")) {
            try {
                String filename = args[1];
                if (args.length == 4) {
                    if (args[2].equals("-home")) {
                        licDir = args[3];
                    }
                }
                LineNumberReader lnr = new LineNumberReader(new FileReader(filename));
                Vector vec = new Vector();
                String str = "";
                while ((str = lnr.readLine()) != null) {
                    if (!str.startsWith("//")) {
                        StringTokenizer st = new StringTokenizer(str);
                        int count = st.countTokens();
                        String[] arg = new String[count];
                        for (int i = 0; i < count; i++) {
                            arg[i] = st.nextToken();
                        }
                        vec.addElement(arg);
                    }
                }
                myargs_set = new String[vec.size()][];
                for (int i = 0; i < vec.size(); i++) {
                    myargs_set[i] = (String[]) vec.elementAt(i);
                }
            }
            catch (Exception e) {
                // Any failure while reading the option file prints the exception and ends the
                // program.
                System.out.println(e.toString());
                System.exit(0);
            }
        } else {
            myargs_set = new String[1][];
            myargs_set[0] = args;
        }


        // The command line offers no proxy option, so command-line jobs always connect directly.
        String proxy = null;


        ArgParser ap = new ArgParser();
        JPGet peer = null;
        for (int i = 0; i < myargs_set.length; i++) {
            try {
                // The parsed values at positions 0 to 6 go to the constructor in its own parameter
                // order (URL, directory, header, retry, referer, pretend, cookie). Position 10
                // turns on logging and position 11 sets the license directory.
                myargs = ap.parse(myargs_set[i]);
                if (myargs[11] != null) {
                    // Set before the constructor runs because licenseCheck reads the path from it.
                    // The check runs only once, so a home directory on a later line no longer
                    // changes anything.
                    licDir = myargs[11];
                }
                peer = new JPGet(myargs[0], myargs[1], myargs[2], myargs[3], myargs[4], myargs[5], myargs[6], proxy, "120");
                if (myargs[10].equals("TRUE")) {
                    peer.setLog(true);
                }
                // Console mode: messages are printed, and the expiry prompt can end the program.
                peer.setThisOnly(true);
                peer.get();
            }
            catch (Exception e) {
                // A failure in one option set is printed, and the loop goes on with the next set.
                System.out.println(e.toString());
            }
        }
    }

    public JPGet(String base_url, String dir, String header, String retry,
                 String referer, String pretend, String cookie, String proxy, String timeout_s) {
        // Runs first so the static expired flag is settled before any download can check it.
        licenseCheck();
        if (log) {
            Log.out.println("TM="+Runtime.getRuntime().totalMemory()+" FM="+Runtime.getRuntime().freeMemory());
        }

        listeners = new Vector();

        // If retry cannot be parsed, both values keep their defaults. If retry parses but the
        // timeout does not, only the retry count changes, so "3" and "abc" give r=3 and t=120000.
        // A null string also raises NumberFormatException here.
        int r = 0;
        int t = 120*1000;
        try {
            r = Integer.parseInt(retry);
            t = Integer.parseInt(timeout_s) * 1000;
        }
        catch (NumberFormatException nfe) {
        }
        this.base_url = base_url;
        this.file_ad = header;
        this.retry_limit = r;
        this.referer = referer;
        this.pretend = pretend;
        this.cookie = cookie;
        this.proxy = proxy;
        this.timeout = t;

        // Must follow the base_url assignment, because it reads base_url and rewrites its ranges
        // into placeholders.
        vec = parseArgument();
        // A null directory leaves file names relative to the working directory; a missing
        // directory is created along with its parents.
        if (dir != null) {
            directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } else {
            directory = null;
        }

        addJPGetListener(this);
    }


    /**
     * Runs one download at a time on a worker thread and gives up after the timeout. Its
     * synchronized get both serialises callers and lets wait() release the monitor while the
     * worker runs.
     */
    static class Getter {
        int timeout;
        private JPGet owner;
        String url;
        String fhead;

        /**
         * Starts itself in the constructor. Once getJpeg returns, it sets sts and notifies the
         * observer, which is the Getter whose monitor get() waits on.
         */
        static class GetterThread extends Thread {
            Object observer;
            private Getter getter;
            public boolean sts;
            public boolean result;

            public GetterThread(Getter getter, Object observer) {
                this.getter = getter;
                sts = false;
                result = false;

                this.observer = observer;
                start();
            }

            public void run() {
                result = getter.owner.getJpeg(getter.url, getter.fhead);
                sts = true;
                synchronized (observer) {
                    observer.notify();
                }
            }
        }

        public Getter(JPGet owner, int timeout) {
            this.owner = owner;
            this.timeout = timeout;
        }

        /**
         * Returns false at once after a stop. The URL and file name are stored in fields because
         * the worker reads them from its Getter.
         */
        public synchronized boolean get(String url2, String fhead2) throws TimeOutException {
            if (owner.forceStop)
                return false;

            url = url2;
            fhead = fhead2;

            GetterThread t = new GetterThread(this,this);
            t.setPriority(Thread.MIN_PRIORITY);
            try {
                // a download that timed out earlier notifies too when it ends: wait for this one
                long end = System.currentTimeMillis() + timeout;
                // The remaining wait is recomputed after each wake-up. With a 120000 ms timeout
                // and a wake-up after 30000 ms, the next wait is about 90000 ms.
                for (long rest = timeout; !t.sts && rest > 0; rest = end - System.currentTimeMillis()) {
                    wait(rest);
                }
            }
            catch (InterruptedException ie) {
                if (owner.log) {
                    Log.out.println("interrupted return: " + ie.toString());
                }
                return false;
            }

            // Interrupting wakes the worker if it is in getJpeg's one-second retry pause, where it
            // then disconnects and returns false. The caller gets the exception and reports code
            // 7.
            if (t.sts == false) {
                t.interrupt();
                throw new TimeOutException(owner);
            }

            // Read after the worker's notify, which happens inside a block synchronized on this
            // same Getter, so the worker's write to result is visible here.
            return t.result;
        }
    }

    /**
     * Thrown only by Getter.get. Every caller catches it, reports "Time Out" as code 7, and goes
     * on with the next file.
     */
    static class TimeOutException extends Exception {
        private JPGet owner;
        TimeOutException(JPGet owner) {
            super();
            this.owner = owner;
        }
    }


    /**
     * Resolved against the working directory unless licDir is set.
     */
    private static String licenseFilename = "jpget.lic";
    /**
     * Sent with code -1 before each download and after each timeout once the trial has expired.
     */
    private static final String expiredStr = "\u8A66\u7528\u671F\u9650\u304C\u904E\u304E\u307E\u3057\u305F\u3002\n\u7D99\u7D9A\u5229\u7528\u306E\u5834\u5408\u306F\u30E9\u30A4\u30BB\u30F3\u30B9\u8CFC\u5165\u3092\u304A\u9858\u3044\u3057\u307E\u3059\u3002";
    /**
     * Four entries filled by licenseCheck: a status keyword (REGISTERED, TRIAL or EXPIRED), a
     * message, and for registered copies the license line and the line after it.
     */
    private static String[] licStr;
    protected static String licDir = null;

    /**
     * Holds 31 numeral strings. Index i stands for year 2001+i, for the zero-based month i as
     * Calendar counts it, and for day i+1.
     */
    private static final String[] numStrs = {"\u58F1", "\u5F10", "\u53C2", "\u56DB", "\u4E94", "\u516D", "\u4E03", "\u516B", "\u4E5D",
                                            "\u62FE", "\u62FE\u58F1", "\u62FE\u5F10", "\u62FE\u53C2", "\u62FE\u56DB", "\u62FE\u4E94", "\u62FE\u516D", "\u62FE\u4E03", "\u62FE\u516B", "\u62FE\u4E5D",
                                            "\u5F10\u62FE", "\u5F10\u62FE\u58F1", "\u5F10\u62FE\u5F10", "\u5F10\u62FE\u53C2", "\u5F10\u62FE\u56DB", "\u5F10\u62FE\u4E94", "\u5F10\u62FE\u516D", "\u5F10\u62FE\u4E03", "\u5F10\u62FE\u516B", "\u5F10\u62FE\u4E5D",
                                            "\u53C2\u62FE", "\u53C2\u62FE\u58F1"};
    private static final String fennonia = "FENNONIA";
    private static final int trialDates = 60;
    private static final long oneday = 24*60*60*1000;
    /**
     * True only in the process whose check found the first-time marker and wrote the install date.
     */
    public static boolean isFirstTime = false;

    /**
     * Reads the first line of the license file. An empty file counts as expired, a line that
     * matches the license counts as registered, and the first-time marker starts the trial. Any
     * other line is decoded as the install date, plus the trial length. Remaining days are
     * (min(limit, install+60 days) − now) / one day + 1. With a midnight install date, checking 10
     * days and 5 hours later gives 49 whole days, so 50 are shown. Any exception, including a
     * missing file, marks the copy expired.
     */
    private static void licenseCheck() {
        if (licenseChecked)
            return;
        LineNumberReader lnr = null;
        licStr = new String[4];
        boolean writeInstall = false;
        try {
            licenseOK = false;
            String path = (licDir == null)? licenseFilename : licDir + File.separator + licenseFilename;
            lnr = new LineNumberReader(new FileReader(path));
            String str = lnr.readLine();
            if (str == null || str.equals("")) {
                expired = true;
            }
            else if (licenseCompare(str)) {
                licenseOK = true;
                String str2 = lnr.readLine();
                if (str2 == null) str2 = "";
                licStr[0] = "REGISTERED";
                licStr[1] = "\u30E9\u30A4\u30BB\u30F3\u30B9\u767B\u9332\u6E08\u307F\u3067\u3059";
                licStr[2] = str;
                licStr[3] = str2;
            }
            else if (str.trim().equals(firstTime)) {
                writeInstall = true;
                licStr[0] = "TRIAL";
                licStr[1] = "\u8A66\u7528\u671F\u9593\u306F\u3042\u3068" + trialDates + "\u65E5\u3067\u3059";
                isFirstTime = true;
            }
            else {
                Calendar today = new GregorianCalendar();
                Calendar date = getInstalledDate(str.trim());
                if (date == null) {
                    expired = true;
                }
                else {
                    date.add(Calendar.DATE,trialDates);
                    if (today.after(date)) {
                        expired = true;
                    }
                    else {
                        long tk = date.getTime().getTime();
                        long t = today.getTime().getTime();
                        if (t > expiredTime) {
                            expired = true;
                        }
                        else {
                            if (tk > expiredTime)
                                tk = expiredTime;
                            long rest = ((tk-t)/oneday) + 1;
                            licStr[0] = "TRIAL";
                            licStr[1] = "\u8A66\u7528\u671F\u9593\u306F\u3042\u3068" + rest + "\u65E5\u3067\u3059";
                        }
                    }
                }
            }
            // The reader is closed before the same path is rewritten with the encoded install
            // date.
            lnr.close();
            if (writeInstall) {
                String installDateStr = getInstallDateString();
                FileWriter fw = new FileWriter(path);
                fw.write(installDateStr);
                fw.close();
            }
        }
        catch (Exception e) {
            expired = true;
        }

        // Only registered copies escape the absolute time limit.
        if (!licenseOK) {
            long tm = (new Date()).getTime();
            if (tm > expiredTime)
                expired = true;
        }

        // Expiry overrides any trial text set above, since several paths can set expired.
        if (expired) {
            licStr[0] = "EXPIRED";
            licStr[1] = "\u8A66\u7528\u671F\u9593\u306F\u7D42\u4E86\u3057\u307E\u3057\u305F";
        }
        // Set last, so later calls return at once and getLicense's recursion ends after one check.
        licenseChecked = true;
    }

    // Today's date in kanji numerals, Base64-encoded, with the letters of "FENNONIA"
    // interleaved before every third character.
    private static String getInstallDateString() {
        Calendar now = new GregorianCalendar();
        // Year 2001 maps to index 0. A year the table cannot hold throws, and licenseCheck's catch
        // then marks the copy expired.
        int year = now.get(Calendar.YEAR) - 2001;
        int month  = now.get(Calendar.MONTH);
        int date   = now.get(Calendar.DATE) - 1;
        String dateStr = numStrs[year]+"\u5E74"+numStrs[month]+"\u6708"+numStrs[date]+"\u65E5";
        // Encodes the bytes in the platform default charset; getInstalledDate decodes with the
        // same default.
        String cipherStr = Base64.getEncoder().encodeToString(dateStr.getBytes());
        String fileStr = "";
        int fine_ind = 0;
        for (int i = 0; i < cipherStr.length(); i++) {
            // A marker letter is inserted before cipher indices 0, 3, 6 and so on while letters
            // remain, so the markers land at output positions 0, 4, 8. For example, "ABCDEF"
            // becomes "FABCEDEF".
            if (i%3 == 0 && fine_ind < fennonia.length()) {
                fileStr += fennonia.charAt(fine_ind);
                fine_ind++;
            }
            fileStr += cipherStr.charAt(i);
        }
        return fileStr;
    }

    // Reverses getInstallDateString: drops every fourth character, decodes the Base64
    // and parses the kanji date; returns null if it cannot be read.
    private static Calendar getInstalledDate(String str) {
        String inStr = "";
        // Drops positions 0, 4, 8 and so on, where getInstallDateString put the marker letters.
        for (int i = 0; i < str.length(); i++) {
            if (i%4 != 0) {
                inStr += str.charAt(i);
            }
        }
        byte[] b = null;
        try {
            b = Base64.getDecoder().decode(inStr);
        }
        catch (Exception e) {
            return null;
        }
        String dateStr = new String(b);
        int nen = dateStr.indexOf("\u5E74");
        int getsu = dateStr.indexOf("\u6708");
        int nichi = dateStr.indexOf("\u65E5");
        // The three unit characters must all be present to split out year, month and day.
        if (nen == -1 || getsu == -1 || nichi == -1) {
            return null;
        }
        String nenStr = dateStr.substring(0,nen);
        String getsuStr = dateStr.substring(nen+1,getsu);
        String nichiStr = dateStr.substring(getsu+1,nichi);
        int year = -1;
        int month = -1;
        int date = -1;
        // The year is matched against the first 30 entries (2001 to 2030), the month against 12
        // and the day against 31. Any miss returns null, which licenseCheck treats as expired.
        for (int i = 0; i < 30; i++) {
            if (nenStr.equals(numStrs[i])) {
                year = i + 2001;
                break;
            }
        }
        for (int i = 0; i < 12; i++) {
            if (getsuStr.equals(numStrs[i])) {
                month = i;
                break;
            }
        }
        for (int i = 0; i < 31; i++) {
            if (nichiStr.equals(numStrs[i])) {
                date = i + 1;
                break;
            }
        }

        if (year == -1 || month == -1 || date == -1) {
            return null;
        }
        // month is already zero-based, as GregorianCalendar expects.
        return new GregorianCalendar(year,month,date);
    }

    protected static boolean licenseCompare(String str) {
        return str.trim().equals(licenseStr.trim());
    }

    /**
     * Runs the check on first use. The recursive call returns right away, because licenseCheck
     * always sets licenseChecked before it returns.
     */
    protected static String[] getLicense() {
        if (licenseChecked) {
            return licStr;
        }
        else {
            licenseCheck();
            return getLicense();
        }
    }


    public void setLog(boolean flag) {
        log = flag;
    }

    public void setThisOnly(boolean flag) {
        thisOnly = flag;
    }

    /**
     * Only sets the flag. Running downloads notice it at their next check, and the read loop
     * disconnects mid-file.
     */
    public synchronized void stop() {
        if (log) {
            Log.out.println("**** Force Stop ****");
        }
        forceStop = true;
    }

    /**
     * Builds a fresh Getter, starts doLoop at counter 0 with the rewritten URL and an empty name,
     * and then sends a final code 9 message whose text depends on whether stop() was called.
     */
    public void get() {
        getter = new Getter(this, timeout);
        doLoop(0,base_url,"");
        if (forceStop) {
            sendMessage("dummy",9,"中止しました");
        }
        else {
            sendMessage("dummy",9,"完了しました");
        }
    }



    /**
     * Listeners are notified in the order they were added; the instance itself is added by the
     * constructor.
     */
    public void addJPGetListener(JPGetListener jpl) {
        listeners.addElement(jpl);
    }

    /**
     * Output goes to the console only in console mode, while logging is independent of that mode.
     * Code -1 becomes a prompt instead of a printed line.
     */
    public void message(String f, int code, String msg) {
        if (thisOnly) {
            if (code == -1) {
                expiredMessage(msg);
            }
            else {
                System.out.println(msg);
            }
        }
        if (log) {
            Log.out.println(msg);
        }
    }

    /**
     * Reads one console input and checks only its first byte: "n" or "no" ends the program, and
     * anything else, including "N", carries on. A read error also ends the program. Synchronized,
     * so prompts from several threads do not interleave.
     */
    private synchronized void expiredMessage(String msg) {
        try {
            System.out.print(msg+"=>(y/n)?");
            byte[] b = new byte[256];
            System.in.read(b);
            char c = (char)b[0];
            System.out.println();
            if (c == 'n') {
                System.exit(0);
            }
        }
        catch (Exception e) {
            System.exit(0);
        }
    }



    /**
     * A null message is dropped without reaching any listener.
     */
    protected void sendMessage(String f, int code, String msg) {
        if (msg != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((JPGetListener)listeners.elementAt(i)).message(f,code,msg);
            }
        }
    }

    /**
     * Fetches a page and, if its content type starts with text/html, downloads every JPEG link in
     * it through a new Getter, with the page URL as the referer. It overwrites this instance's
     * referer, file-name prefix, directory and getter, so later downloads keep these settings.
     */
    public void getAll(String parent, String dir, String fhead) {
        try {


            URL url = null;
            InputStream is = null;
            ByteArrayOutputStream os = null;
            byte[] bArray = new byte[1024];

            String[] hrefs = null;

            url = new URL(parent);
            URLConnection urlc = url.openConnection();
            urlc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows95; DigExt)");
            urlc.connect();
            if (log) {
                System.out.print("getContentType = ");
            }
            String type = urlc.getContentType();
            if (log) {
                System.out.println(type);
            }
            if (log) {
                System.out.print("getContentLength = ");
            }
            int length = urlc.getContentLength();
            if (log) {
                System.out.println(length);
            }
            if (type != null && type.startsWith("text/html")) {
                if (urlc != null) {
                    is = urlc.getInputStream();
                    os = new ByteArrayOutputStream();
                    int count = 0;
                    while ((count = is.read(bArray, 0, bArray.length)) != -1) {
                        os.write(bArray, 0, count);
                    }
                    // The page bytes are turned into text with the platform default charset before
                    // the links are scanned.
                    hrefs = parseHref(os.toString());
                    is.close();
                    os.close();
                }
                urlc = null;
            }

            if (hrefs != null) {
                this.referer = parent;
                this.file_ad = fhead;

                if (dir != null) {
                    directory = new File(dir);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                } else {
                    directory = null;
                }

                getter = new Getter(this, timeout);
                for (int i = 0; i < hrefs.length; i++) {
                    String url2 = null;
                    String fhead2 = null;
                    // Links starting with "http:" are used as they stand; others are resolved
                    // against the page URL. The saved name is the part between the last '/' and
                    // the last '.', so "img/a01.jpg" gives "a01" and "pic.jpg" gives "pic".
                    if (hrefs[i].startsWith("http:")) {
                        url2 = hrefs[i];
                        fhead2 = hrefs[i].substring(hrefs[i].lastIndexOf('/')+1,
                                hrefs[i].lastIndexOf('.'));
                    } else {
                        url2 = new URL(url, hrefs[i]).toString();
                        int ind = hrefs[i].lastIndexOf('/');
                        fhead2 = hrefs[i].substring(ind==-1?0:ind+1, hrefs[i].lastIndexOf('.'));
                    }
                    try {
                        if (!(url2 == null || fhead2 == null)) {
                            // A false result, from a stop or from two failures in a row, ends the
                            // whole page.
                            if (!getter.get(url2,fhead2)) {
                                return;
                            }
                        }
                    } catch (TimeOutException toe) {
                        sendMessage("dummy", 7, "Time Out");
                        if (expired) {
                            sendMessage("dummy", -1, expiredStr);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any other failure, such as a bad URL or an I/O error, is reported as code 8, and the
            // method returns.
            sendMessage("dummy",8,"ERROR:"+ex.toString());
            if (log) {
                System.out.println(ex.toString());
            }
        }
    }

    /**
     * Finds each href value, quoted or not, and keeps those ending in .jpg, .JPG, .jpeg or .JPEG.
     * Values are kept without duplicates, in order of first appearance. Mixed-case endings such as
     * ".Jpg" are not kept.
     */
    public String[] parseHref(String str) {

        // search case-insensitively, but take the link text from the original
        String lower = str.toLowerCase();

        Vector vec = new Vector();
        int st = 0;
        int stp = 0;
        int edp = 0;
        int ind = 0;
        while (true) {
            int ind1 = lower.indexOf("href=\"",st);
            int ind2 = lower.indexOf("href=",st);
            if (ind1 == -1 && ind2 == -1)
                break;
            // edp == -1 marks a quoted value
            if (ind1 == -1) {
                ind = ind2;
                stp = ind+5;
                edp = 0;
            }
            else if (ind2 == -1) {
                ind = ind1;
                stp = ind+6;
                edp = -1;
            }
            else {
                // A quoted href= also matches the unquoted search at the same index, so a tie
                // picks the quoted form and the value runs to the closing quote.
                if (ind1 <= ind2) {
                    ind = ind1;
                    stp = ind+6;
                    edp = -1;
                }
                else {
                    ind = ind2;
                    stp = ind+5;
                    edp = 0;
                }
            }

            if (edp == -1) {
                edp = lower.indexOf('\"',stp);
                if (edp == -1)
                    break;
            }
            else {
                // An unquoted value ends at the first space or '>', whichever comes first: `<a
                // href=2.JPG>` gives "2.JPG".
                int sp1 = lower.indexOf(' ',stp);
                int sp2 = lower.indexOf('>',stp);
                if (sp1 == -1 && sp2 == -1)
                    break;
                if (sp1 == -1) {
                    edp = sp2;
                }
                else if (sp2 == -1) {
                    edp = sp1;
                }
                else if (sp1 < sp2) {
                    edp = sp1;
                }
                else {
                    edp = sp2;
                }
            }



            String tag = str.substring(stp,edp).trim();
            if (tag.endsWith(".jpg")||tag.endsWith(".JPG")||tag.endsWith(".jpeg")||tag.endsWith(".JPEG")) {
                if (!vec.contains(tag)) {
                    vec.addElement(tag);
                }
            }
            // Scanning resumes after the closing quote or delimiter, so the same attribute is not
            // found again.
            st = edp+1;
        }

        String[] ret = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            ret[i] = (String)vec.elementAt(i);
        }
        return ret;
    }


    // Replaces the "$n$" placeholder with each value of counter n, recursing into the next counter.
    protected void doLoop(int i, String url_str, String fhead) {
        if (forceStop)
            return;

        // With no counters, the file name is just the header prefix plus ".jpg".
        if (vec.size() == 0) {
            // no range in the url: it names one file
            try {
                getter.get(url_str, fhead);
            }
            catch (TimeOutException toe) {
                sendMessage("dummy", 7, "Time Out");
                if (expired) {
                    sendMessage("dummy", -1, expiredStr);
                }
            }
            return;
        }
        Counter ctr = (Counter)vec.elementAt(i);
        while (true) {
            if (forceStop)
                return;
            String numstr = ctr.next();
            // The counter is reset when exhausted, so it starts again from its first value under
            // the next value of the outer level.
            if (numstr.equals("END")) {
                ctr.reset();
                return;
            }


            String key = "$"+i+"$";

            int ind1 = url_str.indexOf(key);
            int ind2 = ind1 + key.length();
            String url_str2 = url_str.substring(0,ind1) + numstr + url_str.substring(ind2);

            String fhead3;
            if (fhead.equals("")) {
                fhead3 = fhead + numstr;
            }
            else {
                fhead3 = fhead + "_" + numstr ;
            }

            // Only the innermost level downloads; outer levels only substitute their value and
            // recurse.
            if ((i+1) < vec.size()) {
                doLoop(i+1,url_str2,fhead3);
            }
            else {
                try {
                    // A false result ends this level's loop and returns to the enclosing level. An
                    // open range such as "[01-]" therefore runs until two files in a row fail or
                    // stop() is called.
                    if (!getter.get(url_str2,fhead3)) {
                        ctr.reset();
                        return;
                    }
                }
                catch (TimeOutException toe) {
                    sendMessage("dummy", 7, "Time Out");
                    if (expired) {
                        sendMessage("dummy", -1, expiredStr);
                    }
                }
            }
        }
    }


    /**
     * Downloads one URL to file_ad + fhead + ".jpg" and overwrites any existing file. Returns true
     * on success or after a single failed file. Returns false after a stop, an interrupt, a second
     * failure in a row or an exception.
     */
    protected boolean getJpeg(String url_str, String fhead) {
        if (forceStop)
            return false;
        // Sent before every download, so in console mode an expired trial asks for confirmation
        // each time.
        if (expired) {
            sendMessage("dummy", -1, expiredStr);
        }

        if (log) {
            Log.out.println("Thread="+Thread.activeCount());
            Log.out.println("Current="+Thread.currentThread());
        }


        try {
            String file_str = file_ad + fhead + ".jpg";
            File outp;

            if (directory != null) {
                outp = new File(directory,file_str);
            } else {
                outp = new File(file_str);
            }

            URL url = new URL(url_str);

            HttpURLConnection urlc = null;

            int buf_size = 1024;

            byte[] barray = new byte[buf_size];

            // retries after a non-JPEG response
            int retry_count = 0;

            // Each pass connects, checks the content type and either saves the body or counts a
            // non-JPEG retry.
            while (!forceStop) {
                String type = "";
                int length = -1;

                // A null pointer, no route to host or a refused connection triggers another
                // attempt. If every attempt fails, type stays "", and the non-JPEG branch below
                // counts the pass as a retry.
                for (int connect_count = 0; connect_count < connect_retry; connect_count++) {
                    sendMessage("dummy",1,"接続中： " + url_str);
                    try {
                        // Proxy entries without a colon or with a non-numeric port are skipped.
                        // Once an entry has connected, it is tried in place of the next list
                        // entry. A failure on the last entry throws a plain Exception, which only
                        // the outer catch handles, so the file ends with code 8.
                        while (urlc == null) {
                            if (proxy != null && !proxy.equals("")) {
                                StringTokenizer pr = new StringTokenizer(proxy,";");
                                while (pr.hasMoreTokens()) {
                                    String host = "";
                                    String pr1 = "";
                                    if (validProxy != null) {
                                        pr1 = validProxy;
                                    }
                                    else {
                                        pr1 = pr.nextToken();
                                    }
                                    if (log) {
                                        Log.out.println("PROXY CONNECTION: "+pr1);
                                    }
                                    int ind = pr1.indexOf(":");
                                    if (ind != -1) {
                                        host = pr1.substring(0,ind);
                                        String sub = pr1.substring(ind+1);
                                        int port = -1;
                                        try {
                                            port = Integer.parseInt(sub);
                                        }
                                        catch (NumberFormatException nfe) {
                                        }
                                        if (port != -1) {
                                            try {
                                                urlc = new ProxyConnection(url, host, port);
                                                if (pretend != null) {
                                                    if (pretend.equals("IE")) {
                                                        urlc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows95; DigExt)");
                                                    } else if (pretend.equals("NS")) {
                                                        urlc.setRequestProperty("User-Agent", "Mozilla/4.5 [ja] (Win95,I)");
                                                    }
                                                }
                                                if (referer != null) {
                                                    urlc.setRequestProperty("Referer", referer);
                                                }
                                                if (cookie != null) {
                                                    urlc.setRequestProperty("Cookie", cookie);
                                                }
                                                if (log) {
                                                        Log.out.println("connect");
                                                }
                                                urlc.connect();
                                                validProxy = pr1;
                                                break;
                                            }
                                            catch (Exception e) {
                                                urlc = null;
                                                validProxy = null;
                                                if (log) {
                                                    Log.out.println("proxy connection error on proxy="+pr1+": "+e.toString());
                                                }
                                                if (!pr.hasMoreTokens()) {
                                                    throw new Exception("PROXY Connection Error");
                                                }
                                            }
                                        }
                                    }
                                }
                                if (urlc == null) {
                                    throw new Exception("PROXY Connection Error");
                                }
                                // Goes back to the while test, which ends the loop now that a
                                // proxy connection exists.
                                continue;
                            }

                            if (log) {
                                Log.out.println("OPEN CONNECTION");
                            }
                            // A direct connection gets the same User-Agent, Referer and Cookie
                            // headers as the proxy path.
                            urlc = (HttpURLConnection)(url.openConnection());

                            if (pretend != null) {
                                if (pretend.equals("IE")) {
                                    urlc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows95; DigExt)");
                                } else if (pretend.equals("NS")) {
                                    urlc.setRequestProperty("User-Agent", "Mozilla/4.5 [ja] (Win95,I)");
                                }
                            }
                            if (referer != null) {
                                urlc.setRequestProperty("Referer", referer);
                            }
                            if (cookie != null) {
                                urlc.setRequestProperty("Cookie", cookie);
                            }
                            if (log) {
                                    Log.out.println("connect");
                            }
                            urlc.connect();
                        }
                        if (forceStop) {
                            if (urlc != null) {
                                urlc.disconnect();
                            }
                            return false;
                        }
                        // Reading the type and length is repeated until it completes without a
                        // null pointer.
                        while (true) {
                            try {
                                if (log) {
                                    Log.out.print("getContentType = ");
                                }
                                type = urlc.getContentType();
                                if (log) {
                                    Log.out.println(type);
                                }
                                if (log) {
                                    Log.out.print("getContentLength = ");
                                }
                                length = -1;
                                length = urlc.getContentLength();
                                if (log) {
                                    Log.out.println(length);
                                }
                                break;
                            }
                            catch (NullPointerException npe) {
                                if (log) {
                                    Log.out.println("NULL POINTER");
                                }
                            }
                        }
                    }
                    catch (NullPointerException nple) {
                        sendMessage("dummy",3,"RETRY");
                        continue;
                    }
                    catch (NoRouteToHostException norh) {
                        sendMessage("dummy",3,"NoRoutToHost:RETRY");
                        continue;
                    }
                    catch (ConnectException ce) {
                        sendMessage("dummy",3,"ConnectException:RETRY");
                        urlc = null;
                        continue;
                    }
                    break;
                }


                // Only the exact types image/jpeg and image/pjpeg are accepted, so a type with
                // parameters appended counts as non-JPEG.
                if (type == null || (!type.equals("image/jpeg") && !type.equals("image/pjpeg")) || forceStop) {
                    if (log) {
                        Log.out.println("*** type not jpeg ***");
                    }

                    if (urlc != null) {
                        urlc.disconnect();
                    }
                    urlc = null;

                    // With retry_limit 3, a file gets one first try and three retries. After that,
                    // the first failure moves on to the next file and a second failure in a row
                    // stops the loop.
                    if (retry_count >= retry_limit) {
                        error++;
                        if (error > 1) {
                            sendMessage("dummy",6,"ERROR: EXIT LOOP");
                            return false;
                        }
                        else {
                            sendMessage("dummy",6,"ERROR: NEXT FILE");
                            return true;
                        }

                    }
                    else {
                        retry_count++;
                        sendMessage("dummy",3,"Not JPEG File: RETRY");
                        if (log) {
                            Log.out.println("Wait "+retry_count+" seconds and retry");
                        }
                        try {
                            // The pause is always one second. An interrupt here comes from
                            // Getter's timeout.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ie) {
                            if (log) {
                                Log.out.println("Interrupted. disconnect and return false.");
                            }
                            if (urlc != null) {
                                urlc.disconnect();
                            }
                            urlc = null;
                            return false;
                        }
                        continue;
                    }
                }


                InputStream is = null;

                FileOutputStream fos = null;

                // The progress text shows the last path segment and the size in whole KB, so 5000
                // bytes shows as "4KB", or "unknown" when the length is -1. If every attempt
                // fails, `is` stays null and the read below throws into the outer catch.
                for (int connect_count2 = 0; connect_count2 < connect_retry; connect_count2++) {
                    try {
                        String len_str = (length==-1)?"unknown":String.valueOf(length / 1024) + "KB";
                        String url_str2 = "";
                        int ind = url_str.lastIndexOf("/");
                        if (ind != -1) {
                            url_str2 = url_str.substring(ind+1);
                        }
                        sendMessage("dummy",4,"取得中： ["+url_str2+"] " + len_str + "...");

                        if (log) {
                            Log.out.println("getInputStream");
                        }
                        is = urlc.getInputStream();
                    } catch (NullPointerException nple) {
                        sendMessage("dummy",3,"RETRY");
                        if (log) {
                            Log.out.println("RETRY1");
                        }
                        continue;
                    }
                    catch (NoRouteToHostException norh) {
                        sendMessage("dummy",3,"NoRoutToHost:RETRY");
                        if (log) {
                            Log.out.println("NoRoutToHost:RETRY");
                        }
                        continue;
                    }
                    catch (ConnectException ce) {
                        sendMessage("dummy",3,"ConnectException:RETRY");
                        if (log) {
                            Log.out.println("ConnectException:RETRY");
                        }
                        continue;
                    }
                    break;

                }

                // The output file is created only after a JPEG response and an open stream, so
                // rejected responses leave no file behind.
                fos = new FileOutputStream(outp);

                int count = 0;
                while (!forceStop) {
                    count = is.read(barray,0,buf_size);
                    if (count == -1) {
                        break;
                    }

                    if (!forceStop) {
                        fos.write(barray,0,count);
                    }
                    else {
                        if (log) {
                            Log.out.println("BREAK");
                        }

                        // Uses the same monitor as stop(). After a stop, the partial file is
                        // closed and kept, and true is still returned.
                        synchronized (this) {
                            is = null;

                            urlc.disconnect();
                            urlc = null;
                        }
                        break;
                    }
                }


                if (is != null) {
                    is.close();
                    is = null;
                }

                if (fos != null) {
                    fos.close();
                    fos = null;
                }

                if (!forceStop) {
                    sendMessage("dummy",5,"取得済： " + outp.getPath());
                }

                if (urlc != null) {
                    urlc.disconnect();
                }

                // A completed file clears the run of consecutive failures.
                error = 0;
                return true;
            }
            // Reached only when a stop ends the outer loop before a download completes.
            return false;
        } catch (Exception ex) {
            sendMessage("dummy",8,"ERROR:"+ex.toString());
            if (log) {
                Log.out.println("ERROR:"+ex.toString());
            }
            return false;
        }
    }


    protected Vector parseArgument() {
        Vector vec = new Vector();
        int previ = 0, st = 0;
        while (true) {
            int i = base_url.indexOf('[',st);
            if (i == -1) {
                break;
            }
            int j = base_url.indexOf(']',i+1);
            if (j == -1)
                break;
            String sub_arg = base_url.substring(i+1,j);
            String sub0 = sub_arg;
            String sub1 = "";
            Counter ctr = null;
            int k = sub0.indexOf('-');
            try {
                if (k == -1) {
                    ctr = new Counter(sub0);
                } else {
                    String sub2 = sub0.substring(0,k);
                    sub1 = sub0.substring(k+1);
                    ctr = new Counter(sub2,sub1);
                }
            } catch (Exception e) {
            }
            if (ctr != null) {
                vec.addElement(ctr);
                base_url = base_url.substring(0,i) + "$"+ previ++ +"$" + base_url.substring(j+1);
            }
            // The search restarts just after the '[' it found; the inserted placeholder has no
            // '[', so the scan moves on to the next range.
            st = i+1;
        }

        return vec;
    }

    /**
     * Produces either numbers or single characters. In character mode each bound is its first
     * character's code, so "a" to "d" runs 97..100 and yields "a", "b", "c", "d".
     */
    class Counter {
        URL url;
        String from;
        String to;
        int start;
        int end;
        int padding;
        int counter;
        boolean digit = true;

        /**
         * A single value is a range of one, so "[7]" yields only "7".
         */
        Counter(String string) throws Exception {
            this(string,string);
        }

        Counter(String string_from, String string_to) throws Exception {
            if (string_from == null || string_from.equals("")) {
                throw new Exception();
            }
            try {
                start = Integer.parseInt(string_from);
                digit = true;
                // A leading zero fixes the width to the length of the start text: "007" gives
                // start 7 and padding 3, while "10" gives no padding.
                if (string_from.length()>0 && string_from.charAt(0)=='0') {
                    padding = string_from.length();
                }
            }
            catch (NumberFormatException nfe) {
                digit = false;
                start = string_from.charAt(0);
            }
            try {
                if (string_to == null || string_to.equals("")) {
                    // An empty end, as in "[01-]", makes the range open-ended.
                    end = Integer.MAX_VALUE;
                }
                else {
                    end = Integer.parseInt(string_to);
                }
            }
            catch (NumberFormatException nfe) {
                // A numeric start with a non-numeric end is rejected, and parseArgument then
                // leaves that bracket unchanged.
                if (digit)
                    throw new Exception();
                end = string_to.charAt(0);
            }
            reset();
        }

        /**
         * Returns "END" once past the end; the counter stays there until reset() restores the
         * start value.
         */
        String next() {
            if (counter > end) return "END";
            String ret = "";
            if (digit) {
                ret = zeropad(padding,counter);
            } else {
                char[] carr = new char[1];
                carr[0] = (char)counter;
                ret = new String(carr);
            }
            counter++;
            return ret;
        }

        void reset() {
            counter = start;
        }

        /**
         * Pads with enough zeros to reach the width: pad 2 and num 5 give "05", pad 2 and num 10
         * give "10", and pad 2 and num 123 give "123". A pad of 0 skips the loop and returns the
         * plain number.
         */
        private String zeropad(int pad, int num) {
            String ret = "";
            int zcnt = 0;
            int d = 1;
            for (int i = 1; i <= pad; i++) {
                d = d*10;
                if (num < d) {
                    zcnt = pad - i;
                    break;
                }
            }
            if (zcnt > 0) {
                for (int i = 0; i < zcnt; i++) {
                    ret +="0";
                }
            }

            return ret + num;
        }

    }
}
