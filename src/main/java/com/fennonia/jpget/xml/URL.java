/*
 * URL element, distinct from java.net.URL, holding only text content.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class URL
        extends ElementData
        implements Serializable {
    public URL() {
    }

    public URL(String content) {
        this.setContentData(content);
    }
}
