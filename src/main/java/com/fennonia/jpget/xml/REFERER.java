/*
 * REFERER element without attributes; its text is kept as content data.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class REFERER
        extends ElementData
        implements Serializable {
    public REFERER() {
    }

    public REFERER(String content) {
        this.setContentData(content);
    }
}
