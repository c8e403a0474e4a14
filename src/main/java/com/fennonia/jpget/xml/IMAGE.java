/*
 * IMAGE element; its public ID field is written as the ID attribute.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class IMAGE
        extends ElementData
        implements Serializable {
    public String ID;

    public IMAGE() {
    }

    public IMAGE(String content) {
        this.setContentData(content);
    }
}
