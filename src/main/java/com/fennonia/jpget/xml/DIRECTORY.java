/*
 * DIRECTORY element without attributes; its text lives in the inherited content data.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class DIRECTORY
        extends ElementData
        implements Serializable {
    public DIRECTORY() {
    }

    public DIRECTORY(String content) {
        this.setContentData(content);
    }
}
