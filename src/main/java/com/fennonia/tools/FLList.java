/*
 * AWT List in multiple mode that imitates desktop selection: a plain click selects one row,
 * Ctrl+click toggles a row, and Shift+click selects a contiguous range. The list listens to its
 * own key, mouse and item events. keyPressed and keyReleased track Ctrl and Shift in flags,
 * mousePressed clears the selection when neither is held, and itemStateChanged reshapes the
 * selection after the list has toggled the clicked row.
 */
package com.fennonia.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** 複数選択のできるリスト。<br>
 *  Shift+クリックで連続領域選択
 *  Ctrl +クリックで複数選択
 *  何もせずクリックで単一選択
 */
public class FLList extends java.awt.List
implements KeyListener, MouseListener, ItemListener {

	protected boolean ctrlPressing = false;
	protected boolean shiftPressing = false;
	protected boolean setMulti = false;
	protected boolean notMulti = false;
	protected int oldIndex = -1;

	/** コンストラクター
	 *
	 */
	public FLList() {
		super();
		setMultipleMode(true);
		addKeyListener(this);
		addMouseListener(this);
		addItemListener(this);
	}
	public void keyTyped(KeyEvent e) {
	}
	public void keyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_CONTROL) {
			ctrlPressing = true;
			return;

		}
		if (evt.getKeyCode() == KeyEvent.VK_SHIFT) {
			shiftPressing = true;
			return;
		}
	}
	public void keyReleased(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_CONTROL) {
			ctrlPressing = false;
			return;
		}
		if (evt.getKeyCode() == KeyEvent.VK_SHIFT) {
			shiftPressing = false;
			return;
		}
	}
	public void mouseClicked(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
		// With no modifier held, every selected index is deselected here, and the item event for
		// the clicked row then decides what stays selected.
		if (!ctrlPressing && !shiftPressing) {
			int[] selectedIndexes = getSelectedIndexes();
			if (selectedIndexes.length > 0) {
				for (int i = 0; i < selectedIndexes.length; i++) {
					deselect(selectedIndexes[i]);
				}
			}
		}
	}
	public void mouseReleased(MouseEvent event) {
	}
	public void mouseEntered(MouseEvent event) {
	}
	public void mouseExited(MouseEvent event) {
	}
	/** 全て選択します。
	 *
	 */
	public void selectAll() {
		for (int i = 0; i < getItemCount(); i++) {
			select(i);
		}
	}
	/** 全て選択解除します。
	 *
	 */
	public void deselectAll() {
		for (int i = 0; i < getItemCount(); i++) {
			deselect(i);
		}
	}
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource() == this) {
			// 選択
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				// Shiftキー押して選択
				if (shiftPressing) {
					// Shift-select fills the gap between the lowest and highest selected rows:
					// with rows 2 and 7 selected, rows 2 to 7 all become selected.
					int[] sl = getSelectedIndexes();
					if (sl.length > 0) {
						for (int i = sl[0]; i <= sl[sl.length - 1]; i++) {
							select(i);
						}
					}

				} else if (!ctrlPressing) {
					// The event item is the clicked row's index as an Integer; every other
					// selected row is deselected.
					int it = ((Integer) evt.getItem()).intValue();
					int[] sl = getSelectedIndexes();
					if (sl.length > 0) {
						for (int i = 0; i < sl.length; i++) {
							if (sl[i] == it) {
								select(sl[i]);
							} else {
								deselect(sl[i]);
							}
						}
					}
				}
			} else if (evt.getStateChange() == ItemEvent.DESELECTED) {
				// Shiftキー押して解除
				if (shiftPressing) {
					// The clicked row was just deselected, so it is missing from sl. With rows 3
					// to 8 selected and row 5 clicked, sl is 3,4,6,7,8 and the middle case
					// applies: rows 3 to 5 stay selected and rows 6 to 8 are cleared.
					int[] sl = getSelectedIndexes();
					int it = ((Integer) evt.getItem()).intValue();
					if (sl.length > 0) {
						// unselect - selected start - end
						if (it < sl[0]) {
							// Clicking the first row of a 2 to 6 selection leaves sl at 3 to 6, so
							// rows 2 and 3 stay selected and rows 4 to 6 are cleared.
							for (int i = it; i <= sl[sl.length - 1]; i++) {
								if (i <= sl[0]) {
									select(i);
								} else {
									deselect(i);
								}
							}
						// selected start - unselect - selected end
						} else if (sl[0] <= it && it < sl[sl.length - 1]) {
							for (int i = sl[0]; i <= sl[sl.length - 1]; i++) {
								if (i <= it) {
									select(i);
								} else {
									deselect(i);
								}
							}
						// selected start - end - unselect
						} else if (sl[sl.length - 1] <= it) {
							for (int i = sl[0]; i <= it; i++) {
								if (i >= sl[sl.length - 1]) {
									select(i);
								} else {
									deselect(i);
								}
							}
						}
					}
				// 修飾キーなしで解除
				} else if (!ctrlPressing) {
					// A plain click on an already selected row has deselected it; clearing the
					// rest and then reselecting it leaves that row selected on its own.
					int it = ((Integer) evt.getItem()).intValue();
					int[] sl = getSelectedIndexes();
					if (sl.length > 0) {
						for (int i = 0; i < sl.length; i++) {
							deselect(sl[i]);
						}
					}
					select(it);
				}
			}
		}
	}

	public static void main(String args[]) {
		java.awt.Frame f = new java.awt.Frame();
		f.setSize(300, 150);
		f.setLayout(new java.awt.BorderLayout());
		FLList list = new FLList();
		for (int i = 0; i < 50; i++) {
			list.add("item" + i);
		}
		f.add("Center", list);
		f.setVisible(true);
	}
}
