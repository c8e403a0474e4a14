// An item list written, read back and downloaded:
// java -cp target/jpget-1.0.8.jar examples/ItemList.java <baseUrl-with-range> <dir>
import com.fennonia.jpget.JPGet2;
import com.fennonia.jpget.xml.DIRECTORY;
import com.fennonia.jpget.xml.ITEM;
import com.fennonia.jpget.xml.JPGET;
import com.fennonia.jpget.xml.TITLE;
import com.fennonia.jpget.xml.URL;
import com.fennonia.jpget.xml.XMLHandler;
import java.io.File;

/**
 * Builds a one-item JPGET list from the command line (URL from args[0], directory from args[1])
 * and writes it as XML to a temporary file. It then parses that file back and hands the parsed
 * item's URL and directory text to JPGet2.get, so the download runs on data that went through the
 * XML round trip.
 */
public class ItemList {
    public static void main(String[] args) throws Exception {
        ITEM item = new ITEM();
        item.addTITLE(new TITLE("サンプル"));
        item.addURL(new URL(args[0]));
        item.addDIRECTORY(new DIRECTORY(args[1]));
        JPGET list = new JPGET();
        list.addITEM(item);

        XMLHandler handler = new XMLHandler();
        File file = File.createTempFile("jpget", ".xml");
        // The file is removed only when the JVM exits normally.
        file.deleteOnExit();
        handler.generateXML(list, file.getPath());

        ITEM back = handler.parseXML(file.getPath()).getITEM();
        new JPGet2().get(back.getURL().getContentData(), null, back.getDIRECTORY().getContentData(), "");
    }
}
