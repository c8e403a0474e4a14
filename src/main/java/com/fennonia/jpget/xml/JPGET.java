/*
 * Root element class that holds ITEM and IMAGE children in one list; XMLHandler writes and reads
 * whole trees starting from it.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;
import java.util.Vector;

public class JPGET
        extends ElementData
        implements Serializable {
    private static final String CLASSNAME_ITEM = "ITEM";
    private static final String CLASSNAME_IMAGE = "IMAGE";

    public JPGET() {
    }

    public JPGET(String content) {
        this.setContentData(content);
    }

    public void addITEM(ITEM item) {
        this.addObject(item);
    }

    /**
     * Adds items in array order and makes this JPGET each item's parent; a null array throws
     * NullPointerException.
     */
    public void addITEMList(ITEM[] items) {
        for (int i = 0; i < items.length; ++i) {
            this.addITEM(items[i]);
        }
    }

    /**
     * First ITEM child or null.
     */
    public ITEM getITEM() {
        return (ITEM) this.getObject(CLASSNAME_ITEM);
    }

    /**
     * Null, not an empty array, when there is no ITEM; IMAGE children are left out.
     */
    public ITEM[] getITEMList() {
        ITEM[] items = null;
        Vector vector = this.getObjectList(CLASSNAME_ITEM);
        if (vector.size() > 0) {
            items = new ITEM[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                items[i] = (ITEM) vector.elementAt(i);
            }
        }
        return items;
    }

    public void addIMAGE(IMAGE image) {
        this.addObject(image);
    }

    public IMAGE getIMAGE() {
        return (IMAGE) this.getObject(CLASSNAME_IMAGE);
    }

    /**
     * Null when there is no IMAGE; ITEM children are not included.
     */
    public IMAGE[] getIMAGEList() {
        IMAGE[] images = null;
        Vector vector = this.getObjectList(CLASSNAME_IMAGE);
        if (vector.size() > 0) {
            images = new IMAGE[vector.size()];
            for (int i = 0; i < vector.size(); ++i) {
                images[i] = (IMAGE) vector.elementAt(i);
            }
        }
        return images;
    }
}
