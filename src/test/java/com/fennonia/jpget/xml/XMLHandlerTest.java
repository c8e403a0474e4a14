/*
 * These tests build a JPGET tree of two ITEMs and one IMAGE, with each ITEM's THUMBNAIL linked to
 * the IMAGE by IDREF "i1". They check that XMLHandler writes this tree to a Shift_JIS file and to
 * a string, and parses it back the same way from a file path and from a file URL. A document whose
 * element has no matching class is expected to fail with ClassNotFoundException.
 */
package com.fennonia.jpget.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    XMLHandler handler = new XMLHandler();

    /** The texts of item n: TITLE, COMMENT, URL, DIRECTORY, HEADER, REFERER, PROXY. */
    static String[] texts(String n) {
        // The item number n goes into every text, so the items differ from each other and a
        // swapped order would fail assertList.
        return new String[] {"テスト" + n, "コメント " + n, "http://127.0.0.1:8000/" + n + "/img[01-03].jpg",
            "out" + n, "pic" + n + "_", "http://127.0.0.1:8000/" + n + ".html", "127.0.0.1:3128"};
    }

    static ITEM item(String n) {
        String[] t = texts(n);
        ITEM item = new ITEM();
        item.addTITLE(new TITLE(t[0]));
        item.addCOMMENT(new COMMENT(t[1]));
        item.addURL(new URL(t[2]));
        item.addDIRECTORY(new DIRECTORY(t[3]));
        item.addHEADER(new HEADER(t[4]));
        item.addREFERER(new REFERER(t[5]));
        item.addPROXY(new PROXY(t[6]));
        // THUMBNAIL carries no text, only the IDREF that points at the IMAGE whose ID list sets to
        // "i1".
        THUMBNAIL th = new THUMBNAIL();
        th.IDREF = "i1";
        item.addTHUMBNAIL(th);
        return item;
    }

    static JPGET list() {
        JPGET jpget = new JPGET();
        jpget.addITEM(item("1"));
        jpget.addITEM(item("2"));
        IMAGE image = new IMAGE("thumb1.jpg");
        image.ID = "i1";
        jpget.addIMAGE(image);
        return jpget;
    }

    static void assertList(JPGET back) {
        ITEM[] items = back.getITEMList();
        assertEquals(2, items.length);
        for (int i = 0; i < 2; i++) {
            // The children are expected in the order they were added, TITLE through PROXY, so
            // parts[j] lines up with texts[j]. THUMBNAIL comes after them and is checked by its
            // IDREF.
            ElementData[] parts = items[i].getElementDataList();
            String[] texts = texts(String.valueOf(i + 1));
            for (int j = 0; j < texts.length; j++) {
                assertEquals(texts[j], parts[j].getContentData());
            }
            assertEquals("i1", items[i].getTHUMBNAIL().IDREF);
        }
        assertEquals("i1", back.getIMAGE().ID);
        assertEquals("thumb1.jpg", back.getIMAGE().getContentData());
        // The root holds three children: the two ITEMs and the IMAGE.
        assertEquals(3, back.getElementDataList().length);
    }

    @Test
    public void listRoundTripsThroughAShiftJisFile() throws Exception {
        String file = new File(tmp.getRoot(), "list.xml").getPath();
        // generateXML returns the path it wrote to.
        assertEquals(file, handler.generateXML(list(), file));
        // The file is decoded as Shift_JIS, so the Japanese title matches only if it was written
        // in that encoding.
        String text = new String(Files.readAllBytes(new File(file).toPath()), Charset.forName("Shift_JIS"));
        assertTrue(text, text.contains("encoding=\"Shift_JIS\""));
        assertTrue(text, text.contains("<TITLE>テスト1</TITLE>"));
        assertList(handler.parseXML(file));
        // The same file is read through a file: URL and must produce the same tree.
        assertList(handler.parseXMLviaURL(new File(file).toURI().toURL().toString()));
    }

    @Test
    public void toXMLStringHoldsElementsAndAttributes() throws Exception {
        String xml = handler.toXMLString(list());
        assertTrue(xml, xml.contains("<JPGET>"));
        assertTrue(xml, xml.contains("<THUMBNAIL IDREF=\"i1\""));
        assertTrue(xml, xml.contains("<IMAGE ID=\"i1\">thumb1.jpg</IMAGE>"));
        assertTrue(xml, xml.contains("<COMMENT>コメント 2</COMMENT>"));
    }

    /**
     * Parsing an element whose name has no class, such as NOSUCH, is expected to throw
     * ClassNotFoundException.
     */
    @Test(expected = ClassNotFoundException.class)
    public void elementWithoutAClassIsRefused() throws Exception {
        File file = tmp.newFile("bad.xml");
        Files.write(file.toPath(), "<?xml version=\"1.0\"?><JPGET><NOSUCH/></JPGET>".getBytes());
        handler.parseXML(file.getPath());
    }
}
