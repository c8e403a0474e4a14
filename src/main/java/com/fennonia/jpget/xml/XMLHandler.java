/*
 * Writes a JPGET tree as XML to a file or a string, and reads XML from a file or URL back into a
 * JPGET tree through ElementData.create.
 */
package com.fennonia.jpget.xml;

import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLHandler {
    /**
     * Writes the file in Shift_JIS and closes the writer even if writing fails; returns the given
     * file name unchanged.
     */
    public String generateXML(JPGET jpget, String fileName) throws Exception {
        XmlDocument xmlDocument = this.createXML(jpget);
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fileName), "Shift_JIS");
        try {
            xmlDocument.write(writer, "Shift_JIS");
        } finally {
            writer.close();
        }
        return fileName;
    }

    public String toXMLString(JPGET jpget) throws Exception {
        StringWriter stringWriter = new StringWriter();
        XmlDocument xmlDocument = this.createXML(jpget);
        xmlDocument.write(stringWriter);
        return stringWriter.toString();
    }

    /**
     * getElement must run first: for a root with no parent it creates the new XmlDocument that
     * getDocument then returns. Each call therefore yields a fresh document.
     */
    protected XmlDocument createXML(JPGET jpget) throws Exception {
        Element element = jpget.getElement();
        XmlDocument xmlDocument = (XmlDocument) jpget.getDocument();
        xmlDocument.appendChild(element);
        return xmlDocument;
    }

    /**
     * The root element must be JPGET, or the cast throws ClassCastException.
     */
    public JPGET parseXML(String fileName) throws Exception {
        InputSource inputSource = Resolver.createInputSource(new File(fileName));
        XmlDocument xmlDocument = XmlDocument.createXmlDocument(inputSource, false);
        Element element = xmlDocument.getDocumentElement();
        JPGET jpget = (JPGET) ElementData.create(element);
        return jpget;
    }

    /**
     * Same as parseXML but reads from the given address, which must be a well-formed URL.
     */
    public JPGET parseXMLviaURL(String address) throws Exception {
        java.net.URL url = new java.net.URL(address);
        InputSource inputSource = Resolver.createInputSource(url, false);
        XmlDocument xmlDocument = XmlDocument.createXmlDocument(inputSource, false);
        Element element = xmlDocument.getDocumentElement();
        JPGET jpget = (JPGET) ElementData.create(element);
        return jpget;
    }
}
