/*
 * HEADER element without attributes; its text lives in the inherited content data.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class HEADER
        extends ElementData
        implements Serializable {
    public HEADER() {
    }

    public HEADER(String content) {
        this.setContentData(content);
    }
}
