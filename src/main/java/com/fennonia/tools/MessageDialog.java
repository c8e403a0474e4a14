/*
 * Modal message box that sizes itself to a message of one or more lines and shows an OK, OK/Cancel
 * or Yes/No button row. The constructor splits the message into lines, measures them with the
 * frame's metrics for font f0, sets the size and places the buttons at fixed positions. A button
 * press stores the matching STATUS_ value and hides the dialog, so a caller can read getStatus
 * after setVisible(true) returns. Painting draws the background and the centred lines into an
 * offscreen image cached in pimg and reuses that image afterwards.
 */
package com.fennonia.tools;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Vector;

/** メッセージダイアログ
 *
 * ボタンタイプには OK_BUTTON OK_CANCEL_BUTTON YES_NO_BUTTON
 * ボタン押しの状況はSTATUS_XXの定数を返ります
 */
public class MessageDialog extends Dialog implements ActionListener {
	public static final int OK_BUTTON        = 0;
	public static final int OK_CANCEL_BUTTON = 1;
	public static final int YES_NO_BUTTON    = 2;
	
	public static final int STATUS_OK     = 0;
	public static final int STATUS_CANCEL = 1;
	public static final int STATUS_YES     = 2;
	public static final int STATUS_NO     = 3;

	Frame f;
	Image bgimg;
	Image pimg;
	
	protected Button okBtn;
	protected Button cancelBtn;
	protected Button yesBtn;
	protected Button noBtn;

	protected String msg;
	Vector msgs;// 各行の文字列

	int w = 200;// 窓幅
	int h = 120;// 窓高さ

	/**
	 * Starts at STATUS_OK and only button presses change it, so it reads STATUS_OK unless a button
	 * sets otherwise.
	 */
	int status = STATUS_OK;
	
	Font f0 = new Font("Dialog", Font.BOLD, 12);
	FontMetrics fm;

	/** コンストラクター
	 * @param f Frame
	 * @param msg String 
	 */
	public MessageDialog (Frame f, String msg){
		this(f, msg, OK_BUTTON);
	}
	/** コンストラクター
	 * @param f Frame
	 * @param msg String 
	 * @param btnType int
	 */
	public MessageDialog (Frame f, String msg, int btnType){
		super(f, true);// modal
		this.f = f;
		this.fm = f.getFontMetrics(f0);
		// 文字列を各行で分割 (複数行対応) による最大行幅算出

		int strWidth = 0;
		try {
			msgs = new Vector();// 各行記憶用のVector
			LineNumberReader lnr = new LineNumberReader(new StringReader(msg));
			String line = null;
			while ((line = lnr.readLine()) != null) {
				int width = fm.stringWidth(line);
				if  (width > strWidth) strWidth = width;
				// Each stored line is padded with two wide spaces on each side, while the sizing
				// width above is measured before padding.
				msgs.addElement("　　" + line + "　　");
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}

		// Width is at least 200, otherwise 1.2 times the widest line: a 250 px line gives 300.
		// Height stays 120 for one line, and three lines give 100 + 3 * 20 = 160.
		if (strWidth * 1.2 > w) w = (int)(strWidth * 1.2);// 窓幅更新
		if (msgs.size() > 1) h = 100 + msgs.size() * 20;// 窓高さ更新

		setSize(w, h);

		setResizable(false);
		setLayout(null);
		
		// ボタン設置
		int btnW = 60;
		int btnH = 25;
		// Buttons are 60x25 and sit 40 px above the bottom edge; any other btnType adds no button.
		switch(btnType){
		    case OK_BUTTON:
		    	okBtn = new Button("OK");
		    	okBtn.setBounds((w - btnW) / 2, h - 40, btnW, btnH);
		    	okBtn.addActionListener(this);
		    	add(okBtn);
		    	break;
		    case OK_CANCEL_BUTTON:
		    	okBtn = new Button("OK");
		    	// For two buttons the spare width is split in thirds: with w = 200 the 80 spare
		    	// pixels put the first button at x 26 and the second at 53 + 60 = 113.
		    	okBtn.setBounds((w - btnW * 2) / 3, h - 40, btnW, btnH);
		    	okBtn.addActionListener(this);
		    	add(okBtn);
		    	cancelBtn = new Button("Cancel");
		    	cancelBtn.setBounds((w - btnW * 2) * 2 / 3 + btnW, h - 40, btnW, btnH);
		    	cancelBtn.addActionListener(this);
		    	add(cancelBtn);
		    	break;
		    case YES_NO_BUTTON:
		    	yesBtn = new Button("YES");
		    	yesBtn.setBounds((w - btnW * 2) / 3, h - 40, btnW, btnH);
		    	yesBtn.addActionListener(this);
		    	add(yesBtn);
		    	noBtn = new Button("NO");
		    	noBtn.setBounds((w - btnW * 2) * 2 / 3 + btnW, h - 40, btnW, btnH);
		    	noBtn.addActionListener(this);
		    	add(noBtn);
		    	break;
		}
	}

	/** Visible設定
	 *
	 * @param flag boolean
	 */
	public void setVisible(boolean flag){
		if (flag) {
			this.setLocation(f.getLocation().x + f.getSize().width / 2 - this.getSize().width / 2,
		                     f.getLocation().y + f.getSize().height / 2 - this.getSize().height / 2);
		}
		super.setVisible(flag);
	}
	/** 背景画像設定
	 *
	 * @param bgimg Image
	 */
	public void setBGImage(Image bgimg) {
		this.bgimg = bgimg;
		// Blocks until the image loads, and an interrupt ends the wait. pimg is not cleared, so a
		// background set after the first paint is not shown.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(this.bgimg, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException ex) {

		}
	}
	public int getStatus() {
		return status;
	}
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == okBtn) {
			status = STATUS_OK;
			setVisible(false);
		} else if (evt.getSource() == cancelBtn) {
			status = STATUS_CANCEL;
			setVisible(false);
		} else if (evt.getSource() == yesBtn) {
			status = STATUS_YES;
			setVisible(false);
		} else if (evt.getSource() == noBtn) {
			status = STATUS_NO;
			setVisible(false);
		}
	}
	public void update(Graphics g) {
		if (pimg == null) {
			pimg = createImage(w, h);
			Graphics g2 = pimg.getGraphics();
			// Uses the same font as the metrics used for centring, so the measured widths match
			// the drawn text.
			g2.setFont(f0);
			if (bgimg != null) {
				g2.drawImage(bgimg, 0, 0, w, h, this);
			}
			if (msgs != null) {
				for (int i = 0; i < msgs.size(); i++) {
					String line = (String)msgs.elementAt(i);
					int width = fm.stringWidth(line);// 各行文字列幅
					// Each line is centred on its padded width, with baselines 20 px apart
					// starting at y 60.
					g2.drawString(line, (w - width) / 2 , 60 + 20 * i);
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
}
