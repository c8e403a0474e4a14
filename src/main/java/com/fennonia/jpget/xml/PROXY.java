/*
 * PROXY element without attributes, holding only text content.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class PROXY
        extends ElementData
        implements Serializable {
    public PROXY() {
    }

    public PROXY(String content) {
        this.setContentData(content);
    }
}
