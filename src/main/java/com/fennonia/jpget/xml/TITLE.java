/*
 * TITLE element without attributes, holding only text content.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class TITLE
        extends ElementData
        implements Serializable {
    public TITLE() {
    }

    public TITLE(String content) {
        this.setContentData(content);
    }
}
