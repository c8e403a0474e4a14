// Stand-in for the browser's applet host (a web browser with a Java plug-in), which JDK 17
// no longer has: it gives JPGetApplet its nextURL parameter and prints where a browser
// would navigate. java -cp target/jpget-1.0.8.jar stubs/AppletViewer.java <nextURL>
import com.fennonia.jpget.JPGetApplet;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Hosts JPGetApplet in a Frame, acting as both its stub and its context, and stops the applet when
 * the window closes before exiting.
 */
@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
    final String nextURL;

    AppletViewer(String nextURL) {
        this.nextURL = nextURL;
    }

    public static void main(String[] args) {
        JPGetApplet applet = new JPGetApplet();
        applet.setStub(new AppletViewer(args[0]));
        Frame frame = new Frame("JPGetApplet");
        frame.add(applet);
        frame.setSize(600, 100);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
        frame.setVisible(true);
    }

    public String getParameter(String name) {
        return name.equals("nextURL") ? nextURL : null;
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Gives null, where a browser host returns the embedding page's URL; getCodeBase likewise
     * gives null.
     */
    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.emptyEnumeration();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
