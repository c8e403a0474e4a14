/*
 * Window listener that only hides the HelpFrame passed to it when that window is being closed.
 */
package com.fennonia.jpget;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class HelpFrame$1 extends WindowAdapter {
    private final HelpFrame this$0;

    public void windowClosing(WindowEvent event) {
        this$0.setVisible(false);
    }

    HelpFrame$1(HelpFrame helpFrame) {
        this.this$0 = helpFrame;
    }
}
