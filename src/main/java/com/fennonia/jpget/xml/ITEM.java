/*
 * Typed access to an ITEM's child elements of eight kinds: TITLE, COMMENT, URL, DIRECTORY, HEADER,
 * REFERER, PROXY and THUMBNAIL. Each kind has the same three methods: add appends to the one
 * shared child list, get returns the first child of that exact class, and the list getter gathers
 * all of them. Because the list is shared, kinds may interleave, and that order is kept when the
 * tree is written. Nothing limits how many of a kind are added.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;
import java.util.Vector;

public class ITEM
        extends ElementData
        implements Serializable {
    /**
     * Simple class names compared with each child's class; getObject and getObjectList put the
     * ITEM's package in front.
     */
    private static final String CLASSNAME_TITLE = "TITLE";
    private static final String CLASSNAME_COMMENT = "COMMENT";
    private static final String CLASSNAME_URL = "URL";
    private static final String CLASSNAME_DIRECTORY = "DIRECTORY";
    private static final String CLASSNAME_HEADER = "HEADER";
    private static final String CLASSNAME_REFERER = "REFERER";
    private static final String CLASSNAME_PROXY = "PROXY";
    private static final String CLASSNAME_THUMBNAIL = "THUMBNAIL";

    public ITEM() {
    }

    public ITEM(String content) {
        this.setContentData(content);
    }

    /**
     * Appends after all existing children of any kind and makes this ITEM the title's parent.
     */
    public void addTITLE(TITLE title) {
        this.addObject(title);
    }

    /**
     * Returns null when no TITLE child exists; with two titles, only the first one added is
     * returned.
     */
    public TITLE getTITLE() {
        return (TITLE) this.getObject(CLASSNAME_TITLE);
    }

    /**
     * Returns null, not an empty array, when there is no TITLE, so callers must check before
     * reading length.
     */
    public TITLE[] getTITLEList() {
        TITLE[] titles = null;
        Vector vector = this.getObjectList(CLASSNAME_TITLE);
        if (vector.size() > 0) {
            titles = new TITLE[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                titles[i] = (TITLE) vector.elementAt(i);
            }
        }
        return titles;
    }

    public void addCOMMENT(COMMENT comment) {
        this.addObject(comment);
    }

    /**
     * First COMMENT child, or null if none.
     */
    public COMMENT getCOMMENT() {
        return (COMMENT) this.getObject(CLASSNAME_COMMENT);
    }

    /**
     * Null when there is no COMMENT; otherwise the comments in the order they were added or
     * parsed.
     */
    public COMMENT[] getCOMMENTList() {
        COMMENT[] comments = null;
        Vector vector = this.getObjectList(CLASSNAME_COMMENT);
        if (vector.size() > 0) {
            comments = new COMMENT[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                comments[i] = (COMMENT) vector.elementAt(i);
            }
        }
        return comments;
    }

    /**
     * The parameter is this package's URL element class, not java.net.URL.
     */
    public void addURL(URL url) {
        this.addObject(url);
    }

    public URL getURL() {
        return (URL) this.getObject(CLASSNAME_URL);
    }

    /**
     * Null when no URL child exists; otherwise every URL in child order.
     */
    public URL[] getURLList() {
        URL[] urls = null;
        Vector vector = this.getObjectList(CLASSNAME_URL);
        if (vector.size() > 0) {
            urls = new URL[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                urls[i] = (URL) vector.elementAt(i);
            }
        }
        return urls;
    }

    public void addDIRECTORY(DIRECTORY directory) {
        this.addObject(directory);
    }

    /**
     * First DIRECTORY child, or null if none was added or parsed.
     */
    public DIRECTORY getDIRECTORY() {
        return (DIRECTORY) this.getObject(CLASSNAME_DIRECTORY);
    }

    /**
     * Null when empty, as with the other list getters.
     */
    public DIRECTORY[] getDIRECTORYList() {
        DIRECTORY[] directories = null;
        Vector vector = this.getObjectList(CLASSNAME_DIRECTORY);
        if (vector.size() > 0) {
            directories = new DIRECTORY[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                directories[i] = (DIRECTORY) vector.elementAt(i);
            }
        }
        return directories;
    }

    /**
     * HEADER children can repeat; each call adds one more.
     */
    public void addHEADER(HEADER header) {
        this.addObject(header);
    }

    public HEADER getHEADER() {
        return (HEADER) this.getObject(CLASSNAME_HEADER);
    }

    /**
     * Collects every HEADER in child order: headers added as A, then a TITLE, then B come back as
     * A, B. Null if there are none.
     */
    public HEADER[] getHEADERList() {
        HEADER[] headers = null;
        Vector vector = this.getObjectList(CLASSNAME_HEADER);
        if (vector.size() > 0) {
            headers = new HEADER[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                headers[i] = (HEADER) vector.elementAt(i);
            }
        }
        return headers;
    }

    public void addREFERER(REFERER referer) {
        this.addObject(referer);
    }

    /**
     * First REFERER child or null.
     */
    public REFERER getREFERER() {
        return (REFERER) this.getObject(CLASSNAME_REFERER);
    }

    public REFERER[] getREFERERList() {
        REFERER[] referers = null;
        Vector vector = this.getObjectList(CLASSNAME_REFERER);
        if (vector.size() > 0) {
            referers = new REFERER[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                referers[i] = (REFERER) vector.elementAt(i);
            }
        }
        return referers;
    }

    public void addPROXY(PROXY proxy) {
        this.addObject(proxy);
    }

    /**
     * First PROXY child or null.
     */
    public PROXY getPROXY() {
        return (PROXY) this.getObject(CLASSNAME_PROXY);
    }

    public PROXY[] getPROXYList() {
        PROXY[] proxies = null;
        Vector vector = this.getObjectList(CLASSNAME_PROXY);
        if (vector.size() > 0) {
            proxies = new PROXY[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                proxies[i] = (PROXY) vector.elementAt(i);
            }
        }
        return proxies;
    }

    public void addTHUMBNAIL(THUMBNAIL thumbnail) {
        this.addObject(thumbnail);
    }

    public THUMBNAIL getTHUMBNAIL() {
        return (THUMBNAIL) this.getObject(CLASSNAME_THUMBNAIL);
    }

    /**
     * Null when no THUMBNAIL exists; otherwise all of them in child order.
     */
    public THUMBNAIL[] getTHUMBNAILList() {
        THUMBNAIL[] thumbnails = null;
        Vector vector = this.getObjectList(CLASSNAME_THUMBNAIL);
        if (vector.size() > 0) {
            thumbnails = new THUMBNAIL[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                thumbnails[i] = (THUMBNAIL) vector.elementAt(i);
            }
        }
        return thumbnails;
    }
}
