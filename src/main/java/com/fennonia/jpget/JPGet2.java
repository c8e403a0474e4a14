/*
 * Downloads JPEG images and saves each one to a directory, after a one-time trial license check at
 * construction. Images come either from a URL pattern holding bracketed numeric or letter ranges,
 * or from every .jpg link found on an HTML page. get() rewrites the ranges into "$n$" placeholders
 * with matching Counters, and doLoop expands them recursively. Each concrete URL goes to a Getter,
 * which runs getJpeg on its own thread with a timeout. Progress, errors and the trial-expiry
 * notice go out as numbered codes to registered listeners, starting with the instance itself. The
 * volatile forceStop flag set by stop() is checked throughout.
 */
package com.fennonia.jpget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class JPGet2 implements JPGetListener {

    private static final String licenseStr = "FgrKTbI5hegqNCC6IKEqgsaCLpIKygOrSCooGLcgreIBQgC";
    /**
     * A fixed cutoff in epoch milliseconds: once the clock is past it, an unregistered copy counts
     * as expired whatever its install date.
     */
    private static final long expiredTime = 1041397516000L;
    /**
     * These license fields are static, so licCheck does its work only once per JVM and every
     * instance shares the result.
     */
    private static boolean licenseChecked = false;
    private static boolean expired = false;
    private static String licenseFilename = "jpgeta.lic";
    private static final String expiredStr = "試用期限が過ぎました。\n継続利用の場合はライセンス購入をお願いします。";
    private static String[] licStr;
    /**
     * Stays null unless the constructor finds a Windows directory; the license file is then
     * resolved against the working directory.
     */
    protected static String licDir = null;
    protected static String licDir1 = "C:\\WINDOWS";
    protected static String licDir2 = "C:\\WINNT";
    /**
     * Holds the numerals for 1 through 31, so index i stands for i+1. They encode the year minus
     * 2001, the 0-based month and the day minus 1.
     */
    private static final String[] numStrs =
        { "壱", "弐", "参", "四", "五", "六", "七", "八", "九"
        , "拾", "拾壱", "拾弐", "拾参", "拾四", "拾五", "拾六", "拾七", "拾八", "拾九"
        , "弐拾", "弐拾壱", "弐拾弐", "弐拾参", "弐拾四", "弐拾五", "弐拾六", "弐拾七", "弐拾八", "弐拾九"
        , "参拾", "参拾壱" };
    private static final String fennonia = "EXAMPLESOFT";
    private static final int trialDates = 60;
    private static final long oneday = 1000*60*60*24;
    /**
     * 0 means registered, a positive value is the trial days left, -1 means expired or invalid,
     * and -100 means the license file could not be read or written.
     */
    private static int licStatus = -1;

    /**
     * Counters from parseArgument: element n drives the "$n$" placeholder in base_url.
     */
    Vector vec;
    String base_url = "";
    String file_ad = "";
    /**
     * How many times getJpeg retries a non-JPEG response, one second apart, before it gives up on
     * that file.
     */
    int retry_limit;
    /**
     * Attempts allowed in each of getJpeg's connect and open-stream phases.
     */
    int connect_retry = 3;
    String referer;
    File directory;
    /**
     * Counts files abandoned in a row; a success resets it, and a second abandonment makes getJpeg
     * return false.
     */
    int error;
    /**
     * Milliseconds Getter.get waits for one file (120 s).
     */
    int timeout = 1000*120;
    /**
     * Static, so setLog on any instance switches console tracing for all of them.
     */
    static boolean log = false;

    Getter getter;
    Vector listeners;

    boolean thisOnly = false;
    /**
     * Volatile because download threads started by Getter read it while stop() writes it from
     * another thread.
     */
    volatile boolean forceStop = false;


    /**
     * licDir must be chosen before licCheck, because the license path depends on it. Adding this
     * instance as a listener makes message() print progress lines.
     */
    public JPGet2() {
	String osname = System.getProperty("os.name");
	if (osname.startsWith("Windows 9")) {        //98,95,ME
	    if (new File(licDir1).exists())
		licDir = licDir1;
	} else if (osname.startsWith("Windows NT") || osname.startsWith("Windows 2000")) {      //NT,2K
	    if (new File(licDir2).exists())
		licDir = licDir2;
	}
	licCheck();
	if (log) System.out.println("TM="+Runtime.getRuntime().totalMemory()+" FM="+Runtime.getRuntime().freeMemory());

      listeners = new Vector();
      retry_limit = 4;
      addJPGetListener(this);
    }

    public int getLicStatus() {
	return licStatus;
    }

    /**
     * The first line of the license file is read. If it equals the key, the copy is registered
     * (0). Otherwise the line is decoded as the install date, 60 days are added, and the days left
     * are computed, capped at expiredTime. Example: install-day midnight plus 60 days, checked at
     * noon ten days after install, gives 49.5 days, so (ld-lt)/oneday is 49 and the status is 50.
     * A missing file is created holding today's encoded date, giving 60.
     */
    private int licCheck() {
	boolean installed = false;

	//do only 1 time. for set "licenseChecked"flag.
	if (licenseChecked) return licStatus;

	String licfile = (licDir == null ? licenseFilename : licDir + File.separator + licenseFilename);
	FileReader fr;
	LineNumberReader lin;
	FileWriter fw;
	String s;
	String installdate;
	Calendar now;
	Calendar get;
	long ld, lt;

	try {
	    fr = new FileReader(licfile);
	    lin = new LineNumberReader(fr);
	    s = lin.readLine();
	    if (s != null && !s.equals("")) {
		if (s.trim().equals(licenseStr)) {//register
		    licStatus = 0;
		    installed = true;
		} else {//not register
		    now = new GregorianCalendar();
		    get = getInstalledDate(s.trim());
		    if (get == null) {
			licStatus = -1;
			expired = true;
		    } else {             //日付が正しい場合
			// get is midnight of the install day, so the trial ends at midnight 60 days later.
			get.add(Calendar.DATE, trialDates);
			if (now.after(get)) {
			    licStatus = -1;
			    expired = true;
			} else {
			    ld = get.getTime().getTime();
			    lt = now.getTime().getTime();
			    if (lt > expiredTime) {
				licStatus = -1;
				expired = true;
			    } else {
				if (ld > expiredTime) ld = expiredTime;
				licStatus = (int)((ld - lt) / oneday + 1L);
			    }
			}
		    }
		}
	    } else {//file is empty
		licStatus = -1;
		expired = true;
	    }
	    lin.close();
	} catch (FileNotFoundException fnfe) {
	    //create file and write installation date
	    try {
		installdate = getInstallDateString();
		fw = new FileWriter(licfile);
		fw.write(installdate);
		fw.close();
		licStatus = trialDates;
	    } catch (Exception e) {
		licStatus = -100;
		expired = true;
	    }
	} catch (Exception exp) {
	    licStatus = -100;
	    expired = true;
	}
	// This applies to the fresh-install path as well, so writing a new file cannot extend past the
	// cutoff.
	if (!installed && (new Date()).getTime() > expiredTime) {
	    licStatus = -1;
	    expired = true;
	}
	licenseChecked = true;

	return licStatus;
    }
    /**
     * Only the exact key is accepted. It is written to the same path licCheck reads, so later runs
     * see a registered copy. A write failure returns false without a message.
     */
    public boolean regist(String key) {
	boolean res = false;
	File file;
	FileOutputStream fos;

	if (key.equals(licenseStr)) {
		try {
		    file = new File(licDir == null ?
			licenseFilename : licDir + File.separator + licenseFilename);
		    fos = new FileOutputStream(file);
		    fos.write(key.getBytes());
		    fos.close();
		    licStatus = 0;
		    res = true;
		} catch (Exception e) {
		}
	}
	return res;
    }
    // length header followed by each byte, all squared and written as 8-digit hex
    private static String encode(String str) {
	String res = "";
	byte[] buf = null;

	try {
	    buf = str.getBytes("SJIS");
	} catch (Exception e) {
	    buf = str.getBytes();
	}
	int start = (buf.length + 7) * (buf.length + 7);
	res += zeroadd(Integer.toHexString(start), 8);

	for (int i = 0; i < buf.length; i++) {
	    res += zeroadd(Integer.toHexString((buf[i] + start) * (buf[i] + start)), 8);
	}
	return res;
    }
    // reverses encode()
    private static String decode(String key) {
	String res = "";
	int start = 0;
	byte[] buf = null;
	int pos = 0;

	for (int i = 0; i < key.length(); i += 8) {
	    int n = Integer.parseInt(key.substring(i, i + 8), 16);
	    if (i == 0) {                   //first
		start = n;
		buf = new byte[(int)Math.sqrt(start) - 7];
	    } else {
		buf[pos++] = (byte)((int)Math.sqrt(n) - start);
	    }
	}
	String charset = "";
	try {
	    res = new String(buf, "SJIS");
	} catch(Exception e) {
	    res = new String(buf);
	}
	return res;
    }
    /**
     * Left-pads with zeros up to len; a longer string is returned unchanged.
     */
    private static String zeroadd(String num, int len) {
	int n = num.length();
	String s = num;
	while (n < len) {
	    s = "0" + s;
	    n++;
	}
	return s;
    }
    /**
     * Builds "<year>年<month>月<day>日" from numStrs before encoding. For example, the third month's
     * fifth day uses numStrs[2] and numStrs[4].
     */
    private static String getInstallDateString() {
	String res = "";
	Calendar c = new GregorianCalendar();
	int year = c.get(Calendar.YEAR) - 2001;
	int month = c.get(Calendar.MONTH);  //0-based
	int date = c.get(Calendar.DATE) - 1;

	res = numStrs[year] + "年" + numStrs[month] + "月" + numStrs[date] + "日";
	res = encode(res);

	return res;
    }
    /**
     * Decodes the text and splits it at the three date markers. The year is looked up among the
     * first 30 numerals, the month among the first 12 and the day among all 31. Any missing part
     * gives null, which licCheck treats as expired; a match gives local midnight of that day.
     */
    private static Calendar getInstalledDate(String datestr) {
	Calendar res = null;
	int year, month, date;

	datestr = decode(datestr);
	int pos1 = datestr.indexOf("年");
	int pos2 = datestr.indexOf("月");
	int pos3 = datestr.indexOf("日");

	if (pos1 == -1 || pos2 == -1 || pos3 == -1) {
	    return res;
	} else {
	    String year_str = datestr.substring(0, pos1);
	    String month_str = datestr.substring(pos1 + 1, pos2);
	    String date_str = datestr.substring(pos2 + 1, pos3);

	    year = -1;
	    month = -1;
	    date = -1;
	    for (int i = 0; i < 30; i++) {
		if (year_str.equals(numStrs[i])) {
		    year = i + 2001;
		    break;
		}
	    }
	    for (int i = 0; i < 12; i++) {
		if (month_str.equals(numStrs[i])) {
		    month = i;
		    break;
		}
	    }
	    for (int i = 0; i < 31; i++) {
		if (date_str.equals(numStrs[i])) {
		    date = i + 1;
		    break;
		}
	    }
	    if (year == -1 || month == -1 || date == -1) {
		return null;
	    } else {
		return (new GregorianCalendar(year, month, date));
	    }
	}
    }


    public void setLog(boolean flag) {
      this.log = flag;
    }
    public void setThisOnly(boolean flag) {
      thisOnly = flag;
    }

    /**
     * doLoop, getJpeg and Getter.get all test the flag, and a transfer in progress stops at its
     * next 1 KB chunk.
     */
    public synchronized void stop() {
      if (log) System.out.println("**** Force Stop ****");
      forceStop = true;
    }

    /**
     * Fetches the page and parses it only when the type is text/html, decoding the bytes with the
     * default charset. The page URL becomes the Referer for the image requests. Links not starting
     * with "http:" are resolved against the page URL. Each file is named f_ad plus the link's name
     * part. The loop ends at the first Getter result of false; a timeout only sends code 7 and
     * moves on.
     */
    public void getAll(String thdir, String dir, String f_ad) {
      try {
        String[] strs = null;
        URL url = new URL(thdir);
        URLConnection ucon = null;
        InputStream in = null;

        int bufSize = 1024;
        byte[] buf = new byte[bufSize];

        ucon = url.openConnection();
        ucon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows95; DigExt)");
        ucon.connect();
        String type = null;
        if (log) System.out.print("getContentType = ");
        type = ucon.getContentType();
        if (log) System.out.println(""+type);

        int len = -1;
        if (log) System.out.print("getContentLength = ");
        len = ucon.getContentLength();
        if (log) System.out.println(""+len);

        if (type != null && type.startsWith("text/html") && ucon != null) {
          in = ucon.getInputStream();
          ByteArrayOutputStream buff = new ByteArrayOutputStream();

          int lenread = 0;

          while ((lenread = in.read(buf, 0, bufSize)) != -1) {
            buff.write(buf, 0, lenread);
          }

          String str = buff.toString();
          strs = parseHref(str);

          in.close();
          buff.close();
          in = null;
        }
        ucon = null;

        if (strs != null) {
          referer = thdir;
          file_ad = f_ad;
          if (dir != null) {
            directory = new File(dir);
            if (!directory.exists())
              directory.mkdirs();
          } else {
            directory = null;
          }
          getter = new Getter(this, timeout);

          for (int i = 0; i < strs.length; i++) {
            String str3 = null;     //url
            String fhead = null;    //file head
            if (strs[i].startsWith("http:")) {    //absolute url
              str3 = strs[i];
              fhead = fileHead(strs[i]);
            } else {
              str3 = new URL(url, strs[i]).toString();
              fhead = fileHead(strs[i]);
            }
              try {
                if (str3 != null && fhead != null) {
                  if (!getter.get(str3, fhead)) break;
                }
              } catch (TimeOutException e) {
                  sendMessage("dummy", 7, "Time Out");
                  if (expired) sendMessage("dummy", -1, JPGet2.expiredStr);
                }
          }         //end for

        }                   //end if(strs != null)

      } catch (Exception e) {
        sendMessage("dummy", 8, "ERROR:"+e.toString());
        if (log) System.out.println(e.toString());
      };
    }

    // name part of the last path segment, without its extension
    private static String fileHead(String path) {
      // Example: "imgs/p01.jpg" gives sep 4 and the result "p01".
      int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
      return path.substring(sep + 1, path.lastIndexOf('.'));
    }

    /**
     * Scans a lowercased copy but cuts the value from the original text. When both patterns start
     * at the same index, the tie goes to the quoted form. A quoted value ends at the next '"'; an
     * unquoted one ends at the first space or '>'. Values ending in .jpg or .jpeg (all lower or
     * all upper case) are kept once each, in page order. The scan stops at an unterminated value.
     */
    public String[] parseHref(String str) {
      String str1 = str.toLowerCase();
      Vector vec = new Vector();
      String str2 = null;
      int pos1 = 0;
      int fromIdx = 0;

      boolean flag = false;
      boolean notDouble = false;

      int hrefidx = 0;
      while (true) {
        int h1 = str1.indexOf("href=\"", fromIdx);
        int h2 = str1.indexOf("href=", fromIdx);
        if (h1 == -1 &&  h2 == -1) break;
        int sidx =0;

        if (h1 == -1) {
          sidx = h2;
          sidx += 5;
          notDouble = true;
        } else if (h2 == -1) {
          sidx = h1;
          sidx += 6;
        } else if (h1 <= h2) {
          sidx = h1;
          sidx += 6;
        } else {
          sidx = h2;
          sidx += 5;
          notDouble =true;
        }
      int spcidx;
      if (!notDouble) {
        spcidx = str1.indexOf('"', sidx);
        if (spcidx == -1 ) break;
      } else {
        notDouble = false;
        int stop1 = str1.indexOf(' ', sidx);
        int stop2 = str1.indexOf('>', sidx);
        if (stop1 == -1 &&  stop2 == -1) break;
          if (stop1 == -1) spcidx = stop2;
          else if (stop2 == -1) spcidx = stop1;
          else if (stop1 < stop2) spcidx = stop1;
          else spcidx = stop2;
      }
      String temp = str.substring(sidx, spcidx).trim();
      if ((temp.endsWith(".jpg") || temp.endsWith(".JPG") || temp.endsWith(".jpeg") || temp.endsWith(".JPEG")) && !vec.contains(temp))
        vec.addElement(temp);
        fromIdx = spcidx+1;
      }
      String[] stra = new String[vec.size()];
      for (int i = 0; i < vec.size(); i++) {
        stra[i] = (String)vec.elementAt(i);
      }
      return stra;
    }

    /**
     * Referer is replaced only when thdir is non-empty; otherwise the previous value stays.
     * parseArgument rewrites base_url in place, so it must run before doLoop.
     */
    public void get(String base, String thdir, String dir, String f_ad) {
      base_url = base;
      file_ad =f_ad;

      if (thdir != null && !thdir.equals("")) referer =thdir;

      vec =parseArgument();
      if (dir != null) {
        directory = new File(dir);
        if (!directory.exists())
          directory.mkdirs();
      } else {
        directory = null;
      }
      getter = new Getter(this, timeout);

      doLoop(0, base_url, "");

      if (forceStop) {
        sendMessage("dummy", 9, "中止しました");
      } else {
        sendMessage("dummy", 9, "完了しました");
      }
    }
    public void addJPGetListener(JPGetListener al) {
      listeners.addElement(al);
    }
    /**
     * Prints the text only for codes 1 (connecting), 3 (retry), 4 (fetching), 5 (saved) and 8
     * (exception). Codes 6, 7, 9 and -1 are not printed.
     */
    public void message(String dir, int mes, String url) {
      if (mes == 1 || mes == 4
          || mes == 3 || mes == 8
          || mes == 5) {
        System.out.println(url);
      }
    }
    /**
     * Listeners run in order on the calling thread, which during a download is the GetterThread.
     * Null text is dropped.
     */
    protected void sendMessage(String dir, int mes, String url) {
      if (url != null) {
        for (int i = 0; i < listeners.size(); i++) {
          JPGetListener lis = (JPGetListener)listeners.elementAt(i);
          lis.message(dir, mes, url);
        }
      }
    }

    // expands the counter placeholders "$n$" recursively and fetches every resulting url
    protected void doLoop(int n, String str, String fhead) {
      if (forceStop) return;
      String s_tmp = "";
      if (vec.size() == 0) {      // no range in the url: it names one file
        try {
          getter.get(str, fhead);
        } catch (TimeOutException e) {
          sendMessage("dummy", 7, "Time Out");
          if (expired) sendMessage("dummy", -1, JPGet2.expiredStr);
        }
        return;
      }
      Counter c = (Counter)vec.elementAt(n);

      while (!forceStop) {
        s_tmp = c.next();
        if (s_tmp.equals("END")) {
          c.reset();
          break;
        } else {
          String key = "$"+n+"$";
          int pos1 = str.indexOf(key);
          int pos2 = pos1 + key.length();
          String s2 = str.substring(0, pos1);
          String s3 = str.substring(pos2);
          s2 = s2 + s_tmp + s3;
          String fhead1;
          if (fhead.equals("")) {
            fhead1 = fhead + s_tmp;
          } else {
            fhead1 = fhead + "_" + s_tmp;
          }
          if (n+1 < vec.size()) {
            doLoop(n+1, s2, fhead1);
          } else {
            try {
              if (!getter.get(s2, fhead1)) {
                c.reset();
                break;
              }
            } catch (TimeOutException e) {
              sendMessage("dummy", 7, "Time Out");
              if (expired) sendMessage("dummy", -1, JPGet2.expiredStr);
            }
          }

        }
      }
    }

    /**
     * Runs on a GetterThread. It connects with up to connect_retry attempts, then checks the
     * content type. A JPEG is streamed to file_ad+fhead+".jpg" and true is returned. Any other
     * type is retried after a one-second sleep on a fresh connection; once retry_limit is spent,
     * the error count decides between true (skip to the next file) and false (stop the range). Any
     * other exception sends code 8 and returns false.
     */
    protected boolean getJpeg(String url, String fhead) {

      if (forceStop) return false;

      if (expired) sendMessage("dummy", -1, JPGet2.expiredStr);

      if (log) System.out.println("Thread="+Thread.activeCount());
      if (log) System.out.println("Current="+Thread.currentThread());
      if (log) System.out.println("fhead="+fhead);

      try {
        int len = -1;
        String fullname = file_ad + fhead + ".jpg";
        File file = null;
        if (directory != null) file = new File(directory, fullname);
        else file = new File(fullname);

        URL ourl = new URL(url);
        URLConnection ucon = null;
        InputStream in = null;

        int bufSize = 1024;
        byte[] buf = new byte[bufSize];
        String type = "";
        int r_count = 0;

        while (!forceStop) {

          int con_count =0;
          while (con_count < this.connect_retry)  {
            sendMessage("dummy", 1, "接続中： "+url);
            try {
              // ucon is cleared whenever a fresh connection is wanted, so this loop reopens only
              // in that case.
              while (ucon == null) {
                if (log) System.out.println("OPEN CONNECTION:"+url);
                ucon = ourl.openConnection();
                ucon.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows95; DigExt)");
                if (referer != null) ucon.setRequestProperty("Referer", referer);
                if (log) System.out.println("connect");
                ucon.connect();
              }

              if (forceStop) {
                ucon=null;
                return false;
              }
              // A NullPointerException from reading the headers makes this loop try again at once.
              while (true) {
                try {
                  if (log) System.out.print("getContentType = ");
                  type = ucon.getContentType();
                  if (log) System.out.println(""+type);

                  len = -1;
                  if (log) System.out.print("getContentLength = ");
                  len = ucon.getContentLength();
                  if (log) System.out.println(""+len);
                  break;
                } catch (NullPointerException e) {
                    if (log) System.out.println("NULL POINTER");
                  }
              }
            } catch (NullPointerException e) {
                sendMessage("dummy", 3, "RETRY");
                con_count++;
                continue;
              } catch (NoRouteToHostException e) {
                  sendMessage("dummy", 3, "NoRoutToHost:RETRY");
                  con_count++;
                  continue;
                } catch (ConnectException e) {
                    sendMessage("dummy", 3, "ConnectException:RETRY");
                    // Only this case drops the connection, so the next attempt reopens it.
                    ucon=null;
                    con_count++;
                    continue;
                }
            // When attempts run out, type keeps its earlier value, "" on the first pass, so the
            // non-JPEG branch handles it.
            break;
          }
          if (type != null && (type.equals("image/jpeg") || type.equals("image/pjpeg")) && !forceStop) {
            in = null;
            int inc = 0;
            // If every attempt fails, in stays null, and the read below ends in the general
            // exception handler.
            while (inc < this.connect_retry)  {
              try {
                String length_str = "";
                if (len == -1) length_str = "unknown";
                else length_str = len/1024 + "KB";

                String filename = "";
                int pos1 = url.lastIndexOf("/");
                if (pos1 != -1)  filename = url.substring(pos1+1);

                sendMessage("dummy", 4, "取得中： "+"["+filename+"] "+length_str+"...");
                if (log) System.out.println("getInputStream");
                in = ucon.getInputStream();
              } catch (NullPointerException e) {
                  sendMessage("dummy", 3, "RETRY");
                  if (log) System.out.println("RETRY1");
                  inc++;
                  continue;
                } catch (NoRouteToHostException e) {
                    sendMessage("dummy", 3, "NoRoutToHost:RETRY");
                    if (log) System.out.println("NoRoutToHost:RETRY");
                    inc++;
                    continue;
                  } catch (ConnectException e) {
                      sendMessage("dummy", 3, "ConnectException:RETRY");
                      if (log) System.out.println("ConnectException:RETRY");
                      inc++;
                      continue;
                  }
              break;
            }
            // The file is created or truncated before any data arrives, so a stop part-way leaves
            // only the bytes written so far.
            FileOutputStream fos = new FileOutputStream(file);
            while (!forceStop) {
              int lenread = in.read(buf, 0, bufSize);
              if (lenread == -1) break;
              if (!forceStop){
                fos.write(buf, 0, lenread);
              } else {
                if (log) System.out.println("BREAK");
                // Uses the instance lock, the same one stop() takes.
                synchronized (this) { in.close(); in = null; ucon = null; }
                break;
              }
            }
            if (in != null) {
              in.close();
              in = null;
            }
            if (fos != null) {
              fos.close();
              fos = null;
            }
            if (!forceStop) sendMessage("dummy", 5, "取得済： "+file.getPath());

            ucon = null;
            // Resetting here makes error count only consecutive abandoned files.
            error = 0;
            return true;
          } else {
            if (log) System.out.println("*** type not jpeg ***");
            ucon=null;
            // With retry_limit 4, a file is requested up to 5 times. Then the first such file
            // sends "NEXT FILE" and returns true, and a second one in a row returns false.
            if (r_count < retry_limit) {
              r_count++;
              sendMessage("dummy", 3, "Not JPEG File: RETRY");
              if (log) System.out.println("Wait "+r_count+ " seconds and retry");
              try {
                Thread.sleep(1000);
              } catch (InterruptedException ie) {
                  if (log) System.out.println("Interrupted. disconnect and return false.");
                  in = null;
                  return false;
              }
            } else {
              error++;
              if (error > 1) {
                sendMessage("dummy", 6, "ERROR: EXIT LOOP");
                return false;
              } else {
                sendMessage("dummy", 6, "ERROR: NEXT FILE");
                return true;
              }
            }
          }
        }
      } catch (Exception e) {
          sendMessage("dummy", 8, "ERROR:"+e.toString());
          if (log) System.out.println("ERROR:"+e.toString());
          return false;
      }
      return false;
    }

    // replaces each "[from-to]" range in base_url by "$n$" and returns the matching counters
    protected Vector parseArgument() {
      Vector vec = new Vector();
      int counter = 0;
      int brac1_pos = 0;
      int brac2_pos = 0;
      int brac_pos = 0;

      while (true) {
        brac1_pos = base_url.indexOf('[', brac_pos);
        if (brac1_pos == -1) break;
        brac2_pos = base_url.indexOf(']', brac1_pos + 1);
        if (brac2_pos == -1) {
          break;
        }
        String tmp = base_url.substring(brac1_pos + 1, brac2_pos);
        Counter c = null;
        int hyphen = tmp.indexOf('-');
        try {
          if (hyphen == -1) {
            c = new Counter(tmp);
          } else {
            String str1 = tmp.substring(0, hyphen);
            String str2 = tmp.substring(hyphen + 1);
            c = new Counter(str1, str2);
          }
        } catch (Exception e) {}
        if (c == null) {
          // unparsable range: left in base_url as it is
        } else {
          vec.addElement(c);
          String str1 = base_url.substring(0, brac1_pos) + "$"+counter+"$"+base_url.substring(brac2_pos + 1);
          base_url = str1;
          counter++;
        }
        brac_pos = brac1_pos + 1;
      }
      return vec;
    }

    /**
     * Yields strings from start to end inclusive, either as zero-padded decimals or as single
     * characters by code.
     */
    class Counter {
      boolean digit = true;
      int start;
      int end;
      int padding;
      int counter;
      URL url;
      String from;
      String to;

      Counter(String str) throws Exception {
        this(str, str);
      }

      /**
       * A numeric from-value with a leading '0' pads to its own width, so "08" gives width 2. A
       * non-numeric from-value switches to character mode, starting at its first char. An empty
       * to-value means no upper bound. A non-numeric to-value throws in digit mode and gives its
       * first char in character mode. An empty from-value always throws.
       */
      Counter(String str1, String str2) throws Exception {
        if (str1 != null && !str1.equals("")) {
          try {
            start = Integer.parseInt(str1);
            digit = true;
            if (str1.length() > 0 && '0' == str1.charAt(0))
              padding = str1.length();
          } catch (NumberFormatException e) {
            digit = false;
              start = str1.charAt(0);
          }
        } else {
          throw new Exception();
        }
        try {
          if (str2 != null && !str2.equals("")) {
            end = Integer.parseInt(str2);
          } else {
            end = Integer.MAX_VALUE;
          }
        } catch (NumberFormatException e1) {
          if (digit) throw new Exception();
          else end = str2.charAt(0);
        }
        reset();
      }

      /**
       * Once the counter is past end this returns "END" and keeps doing so until reset().
       */
      String next() {
        if (counter > end) {
          return "END";
        }
        String str = "";
        if (digit) {
          str = zeropad(padding, counter);
        } else {
          char[] c = { (char)counter };
          str = new String(c);
        }
        counter++;
        return str;
      }

      void reset() {
        counter = start; }

      /**
       * Finds the digit count i of value by powers of ten up to num, then prepends num-i zeros.
       * Example: num 3, value 7 gives i 1 and "007"; a value with num or more digits is not
       * padded.
       */
      private String zeropad(int num, int value) {
        String str = "";
        int diff = 0;
        int hant = 1;
        for (int i = 1; i <= num; i++) {
          hant *= 10;
          if (value < hant) {
            diff = num - i;
            break;
          }
      }
      if (diff > 0) {
        for (int i = 0; i < diff; i++)
          str = str + "0";
      }
        str = str + value;
        return str;
      }
    }

    /**
     * One Getter per get or getAll run. Its url and fhead fields pass the current target to the
     * worker thread.
     */
    static class Getter {
    private JPGet2 jpGet;

    int timeout;
    String url;
    String fhead;

    /**
     * Starts itself in its constructor. sts turns true once getJpeg has returned, and the thread
     * then notifies observer under its monitor.
     */
    static class GetterThread extends Thread {
      private Getter owner;
      public boolean sts;
      public boolean result;
      Object observer;

      public GetterThread(Getter o, Object observer) {
        owner = o;
        sts = false;
        result = false;
        this.observer = observer;
        start();
      }

      public void run() {
        result = owner.jpGet.getJpeg(owner.url,owner.fhead);
        sts = true;
        synchronized(observer) {
          observer.notify();
        }
      }
    }

    public Getter(JPGet2 jpget, int time) {
      this.jpGet =jpget;
      timeout = time;
    }

    // runs the download in its own thread and waits at most timeout ms for it
    public synchronized boolean get(String url2, String fhead2) throws TimeOutException {
      if (jpGet.forceStop) return false;
      url = url2;
      fhead = fhead2;
      final GetterThread t = new GetterThread(this, this);
      t.setPriority(Thread.MIN_PRIORITY);

      try {
        // a download that timed out earlier notifies too when it ends: wait for this one
        long end = System.currentTimeMillis() + timeout;
        for (long rest = timeout; !t.sts && rest > 0; rest = end - System.currentTimeMillis()) wait(rest);
      } catch (InterruptedException e) {
        if (JPGet2.log) System.out.println("interrupted return: "+e.toString());
        return false;
      }
          // On timeout the worker is interrupted, which ends it if it is sleeping in getJpeg's
          // retry wait. Callers turn the exception into code 7.
          if (!t.sts) {
            t.interrupt();
            throw new TimeOutException(jpGet);
          }
          return t.result;
        }
      }

      /**
       * Thrown by Getter.get when a download outlasts the timeout.
       */
      static class TimeOutException extends Exception {
        private JPGet2 jpGet;

    TimeOutException(JPGet2 jpget) {
      this.jpGet = jpget;
    }
  }

}
