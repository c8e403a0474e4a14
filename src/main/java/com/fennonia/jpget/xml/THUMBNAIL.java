/*
 * THUMBNAIL element; its public IDREF field maps to the IDREF attribute in both directions.
 */
package com.fennonia.jpget.xml;

import java.io.Serializable;

public class THUMBNAIL
        extends ElementData
        implements Serializable {
    public String IDREF;

    public THUMBNAIL() {
    }

    public THUMBNAIL(String content) {
        this.setContentData(content);
    }
}
