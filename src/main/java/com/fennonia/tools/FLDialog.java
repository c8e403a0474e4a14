/*
 * Dialog that paints a background image plus the text of any added Label components, and centres
 * itself over its owner frame. add and remove keep Labels in the labels table instead of the
 * component tree; update draws the background and labels into an offscreen image cached in pimg,
 * then copies it to the screen. Since the cache is built once, updateDialog must run after
 * changing the background, labels or size before the next paint shows the change.
 */
package com.fennonia.tools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 背景画像設定のできるDialog
 *
 */
public class FLDialog extends Dialog {
	
	Frame f;
	Image bgimg;
	Image pimg;
	
	class MyLabel {
		String str;
		Point pnt;
		/**
		 * Text and location are read only when the label is added, so later changes to the Label
		 * are not drawn.
		 */
		MyLabel(Label label) {
			this.str = label.getText();
			this.pnt = label.getLocation();   
		}
	}
	Hashtable labels = new Hashtable();
	/** コンストラクター
	 *
	 * @param f Frame
	 */
	public FLDialog(Frame f) {
		this(f, false);
	}
	/** コンストラクター
	 *
	 * @param f Frame
	 * @param modal boolean
	 */
	public FLDialog(Frame f, boolean modal) {
		super(f, modal);
		this.f = f;
	}
	/** Visible設定
	 *
	 * @param isVisible boolean
	 */
	public void setVisible(boolean isVisible) {
		if (isVisible) {
			// Example: a frame at (100,100) sized 400x300 with a 200x100 dialog puts the dialog at
			// (200,200).
			setLocation(f.getLocation().x + f.getSize().width / 2 - getSize().width / 2,
			            f.getLocation().y + f.getSize().height / 2 - getSize().height / 2);
		}
		super.setVisible(isVisible);
	}
	/** Visible設定
	 *
	 * @param isVisible boolean
	 */
	public void setVisibleOnly(boolean isVisible) {
		super.setVisible(isVisible);
	}
	/** 背景画像設定
	 *
	 * @param bgimg Image
	 */
	public void setBGImage(Image bgimg) {
		this.bgimg = bgimg;
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(this.bgimg, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException ex) {

		}
	}
	public void update(Graphics g) {
		// drawString positions text by its baseline, so each label is drawn 15 px below its stored
		// top.
		int lineH = 15;
		if (pimg == null) {
			int w = getSize().width;
			int h = getSize().height;
			pimg = createImage(w, h);
			Graphics g2 = pimg.getGraphics();
			if (bgimg != null) {
				g2.drawImage(bgimg, 0, 0, w, h, this);
			}
			if (labels != null) {
				Enumeration e = labels.elements();
				while (e.hasMoreElements()) {
					MyLabel label = (MyLabel) e.nextElement();
					g2.drawString(label.str, label.pnt.x, label.pnt.y + lineH);
				}
			}
		}
		if (pimg != null) {
			g.drawImage(pimg, 0, 0, this);
		}
	}

	public void paint(Graphics g) {
		update(g);
	}
	
	public Component add(Component comp){
		if (comp instanceof Label) {
			MyLabel label = new MyLabel((Label) comp);
			labels.put(comp, label);
		} else {
			super.add(comp);
		}
		return comp;
	}
	
	public void remove(Component comp) {
		if (comp instanceof Label) {
			labels.remove(comp);
		} else {
			super.remove(comp);
		}
	}
	
	public void updateDialog(){
		pimg = null;
	}
}
