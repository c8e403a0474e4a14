/*
 * Each test shows a 400×300 frame to own the dialogs, builds a dialog or list on it, and calls its
 * event handlers directly with hand-made AWT events instead of real clicks. Dialogs are switched
 * to modeless before setVisible, so showing them does not block the test thread. The assertions
 * read back the status, the list items, the text field, the selection and the layout size.
 */
package com.fennonia.tools;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The AWT dialogs and list, under a display; modal dialogs are shown modeless and driven through their handlers. */
public class DialogsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Frame frame;

    @Before
    public void showFrame() {
        frame = new Frame();
        frame.setSize(400, 300);
        frame.setVisible(true);
    }

    @After
    public void disposeFrame() {
        frame.dispose();
    }

    static ActionEvent press(Component source) {
        return new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "");
    }

    int pressIn(MessageDialog d, Button button) {
        // This must happen before setVisible(true), because showing a modal dialog blocks until it
        // is hidden.
        d.setModal(false);
        d.setVisible(true);
        d.actionPerformed(press(button));
        // Pressing any button must hide the dialog before its status is read.
        assertFalse(d.isVisible());
        return d.getStatus();
    }

    @Test
    public void messageDialogSaysWhichButtonWasPressed() {
        MessageDialog d = new MessageDialog(frame, "OK?");
        assertEquals(MessageDialog.STATUS_OK, pressIn(d, d.okBtn));
        d = new MessageDialog(frame, "OK?", MessageDialog.OK_CANCEL_BUTTON);
        assertEquals(MessageDialog.STATUS_CANCEL, pressIn(d, d.cancelBtn));
        assertEquals(MessageDialog.STATUS_OK, pressIn(d, d.okBtn));
        d = new MessageDialog(frame, "Yes?", MessageDialog.YES_NO_BUTTON);
        assertEquals(MessageDialog.STATUS_NO, pressIn(d, d.noBtn));
        assertEquals(MessageDialog.STATUS_YES, pressIn(d, d.yesBtn));
        // One line of text gives a height of 120.
        assertEquals(120, d.getSize().height);
        d = new MessageDialog(frame, "一行目\n二行目はとても長い行で、窓の既定の幅には収まりません\n三行目");
        // Three lines give a height of 160, and the long middle line widens the dialog past 200.
        assertEquals(160, d.getSize().height);
        assertTrue(d.getSize().width > 200);
        // An owner frame that was never shown gives the same 120 height.
        assertEquals(120, new MessageDialog(new Frame(), "OK?").getSize().height);
    }

    @Test
    public void directorySelectDialogBrowsesFolders() throws Exception {
        // The folders are created out of order and in mixed case, and a file sits next to them.
        // The list must show the "［↑］" entry first, then the folders in case-insensitive order,
        // with no files.
        for (String name : new String[] {"b", "A", "c"}) {
            tmp.newFolder(name);
        }
        tmp.newFile("file.txt");
        String root = tmp.getRoot().getPath() + File.separator;
        DirectorySelectDialog d = new DirectorySelectDialog(frame);
        d.setCurrentDir(tmp.getRoot().getPath());
        d.setModal(false);
        d.setVisible(true);
        assertArrayEquals(new String[] {"［↑］", "A", "b", "c"}, d.list.getItems());
        // The text field holds the current folder with a trailing separator.
        assertEquals(root, d.txfld.getText());

        d.list.select(1);
        // An action on the list enters the selected folder. A is empty, so only the up entry is
        // left, and choosing it goes back to the root.
        d.actionPerformed(press(d.list));
        assertEquals(root + "A" + File.separator, d.txfld.getText());
        assertArrayEquals(new String[] {"［↑］"}, d.list.getItems());
        d.list.select(0);
        d.actionPerformed(press(d.list));
        assertEquals(root, d.txfld.getText());

        // b1 hides the dialog and keeps the path, and b2 then clears it to null. Closing the
        // window after b1 also leaves null.
        d.actionPerformed(press(d.b1));
        assertFalse(d.isVisible());
        assertEquals(root, d.getSelectedDirname());
        d.actionPerformed(press(d.b2));
        assertNull(d.getSelectedDirname());
        d.actionPerformed(press(d.b1));
        d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        assertNull(d.getSelectedDirname());
    }

    /** A click on item i with the key held (0 for none), as FLList sees it. */
    static void click(FLList list, int i, int key) {
        if (key != 0) {
            // The key press is sent before the mouse press, so FLList already knows the held
            // modifier when it handles the item change.
            list.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
        }
        list.mousePressed(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
        // The item is selected before itemStateChanged runs, in the same order AWT uses when it
        // selects and then notifies.
        list.select(i);
        list.itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, i, ItemEvent.SELECTED));
        if (key != 0) {
            list.keyReleased(new KeyEvent(list, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
        }
    }

    @Test
    public void flListSelectsOneARangeOrAddsOne() {
        FLList list = new FLList();
        for (int i = 0; i < 8; i++) {
            list.add("item" + i);
        }
        frame.add(list);
        click(list, 1, 0);
        // A shift-click after a click on 1 selects the range 1 to 4, a control-click on 6 adds one
        // item, and a plain click on 5 leaves only 5.
        click(list, 4, KeyEvent.VK_SHIFT);
        assertArrayEquals(new int[] {1, 2, 3, 4}, list.getSelectedIndexes());
        click(list, 6, KeyEvent.VK_CONTROL);
        assertArrayEquals(new int[] {1, 2, 3, 4, 6}, list.getSelectedIndexes());
        click(list, 5, 0);
        assertArrayEquals(new int[] {5}, list.getSelectedIndexes());
        list.selectAll();
        assertEquals(8, list.getSelectedIndexes().length);
        list.deselectAll();
        assertEquals(0, list.getSelectedIndexes().length);
    }

    @Test
    public void flDialogDrawsItsLabelsItself() {
        FLDialog d = new FLDialog(frame);
        Label label = new Label("ラベル");
        d.add(label);
        assertTrue(d.labels.containsKey(label));
        // An added Label goes into the labels map instead of the container, so the component count
        // stays at 0. A Button is added normally.
        assertEquals(0, d.getComponentCount());
        d.remove(label);
        assertTrue(d.labels.isEmpty());
        d.add(new Button("OK"));
        assertEquals(1, d.getComponentCount());
    }
}
