/*
 * COMMENT element without attributes; its text lives in the inherited content data.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class COMMENT
        extends ElementData
        implements Serializable {
    public COMMENT() {
    }

    public COMMENT(String content) {
        this.setContentData(content);
    }
}
