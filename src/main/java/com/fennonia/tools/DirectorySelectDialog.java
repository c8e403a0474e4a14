/*
 * Modal dialog for picking a directory. Showing it centres it over the owner frame and fills a
 * list with the sorted subdirectories of the starting folder. Double-clicking a list entry or
 * choosing a drive re-lists through setDirectory, which also keeps the text field holding the
 * current path with a trailing separator. OK hands back whatever text the field then holds, while
 * Cancel or closing the window leaves getSelectedDirname null. The drive selector exists only when
 * driveCheck finds Windows drive roots.
 */
package com.fennonia.tools;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class DirectorySelectDialog extends Dialog
	implements ActionListener, ItemListener {
	Frame f;
	Button b1, b2;
	String[] drives;
	List list;
	TextField txfld;
	Choice chce;
	DirectoryFilter filter;
	Sorter sorter;
	File currentdir;
	String selectedDirname;
	String directory;
	static final String titlestr = "保存するディレクトリを選択";
	static final String lblstr = "ディレクトリ";
	static final String parentstr = "［↑］";
	static final String btn1str = "OK";
	static final String btn2str = "Cancel";
	/**
	 * Accepts only names that resolve to subdirectories of dir, so the list never shows plain
	 * files.
	 */
	class DirectoryFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			return new File(dir, name).isDirectory();
		}
	}
	public DirectorySelectDialog(Frame f) {
		super(f, true);
		this.f = f;
		// Must run before the layout below, since drives decides whether the drive Choice is
		// built.
		driveCheck();//ドライブのチェック
		this.filter = new DirectoryFilter();
		this.sorter = new Sorter();
		setTitle(titlestr);
		setSize(220, 250);
		setLayout(null);
		Label lbl = new Label(lblstr);
		lbl.setBounds(10, 30, 100, 25);
		lbl.setBackground(Color.lightGray);
		add(lbl);
		this.txfld = new TextField();
		this.txfld.setBounds(10, 55, 200, 22);
		add(this.txfld);
		this.list = new List();
		this.list.setBounds(10, 85, 135, 150);
		this.list.addActionListener(this);
		add(this.list);
		b1 = new Button(btn1str);
		b1.setBounds(150, 85, 60, 25);
		b1.addActionListener(this);
		add(b1);
		b2 = new Button(btn2str);
		b2.setBounds(150, 115, 60, 25);
		b2.addActionListener(this);
		add(b2);
		// On other systems, or when no drive root exists, drives stays null and no Choice is
		// added; setDirectory checks chce for null because of this.
		if (this.drives != null) {
			this.chce = new Choice();
			for (int i = 0; i < this.drives.length; i++) {
				chce.add(this.drives[i]);
			}
			this.chce.setBounds(150, 210, 60, 30);
			this.chce.addItemListener(this);
			add(chce);
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				DirectorySelectDialog.this.selectedDirname = null;
				DirectorySelectDialog.this.setVisible(false);
			}
		});
	}
	public String getSelectedDirname() {
		return this.selectedDirname;
	}
	public void setCurrentDir(String dir) {
		this.directory = dir;
	}
	/**
	 * OK returns the text field verbatim, so a path typed by hand is returned even if it was never
	 * listed or does not exist.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		if (src == this.b1) {
			this.selectedDirname = this.txfld.getText();
			setVisible(false);
		} else if (src == this.b2) {
			this.selectedDirname = null;
			setVisible(false);
		} else if (src == this.list) {
			String str = this.list.getSelectedItem();
			if (str != null && !str.equals("")) {
				if (str.equals(parentstr)) {
					if (this.currentdir != null) {
						// getParent is null at a root, and setDirectory ignores null, so the
						// listing stays as it is.
						setDirectory(this.currentdir.getParent());
					}
				} else {
					// setDirectory always leaves the field ending in a separator, so plain
					// concatenation works, e.g. "C:\work\" plus "src" gives "C:\work\src".
					String dirname = this.txfld.getText();
					setDirectory(dirname + str);
				}
			}
		}
	}
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource() == chce) {
			// Appending the separator turns "D:" into the drive root "D:\" before listing.
			setDirectory(chce.getSelectedItem() + File.separator);
		}
	}
	/**
	 * Each showing clears the previous result first; since browsing never writes directory, the
	 * dialog reopens at the setCurrentDir value or, failing that, the user.dir working directory.
	 */
	public void setVisible(boolean flag) {
		if (flag) {
			this.selectedDirname = null;
			setLocation(f.getLocation().x + (f.getSize().width - this.getSize().width) / 2,
						f.getLocation().y + (f.getSize().height - this.getSize().height) / 2);
			if (this.directory == null) {
				this.directory = System.getProperty("user.dir");
			}
			setDirectory(this.directory);
		}
		super.setVisible(flag);
	}
	/**
	 * Null or non-existent paths are ignored, leaving the list, the field and currentdir
	 * unchanged.
	 */
	protected void setDirectory(String dirname) {
		if (dirname != null) {
			File dir = new File(dirname);
			if (dir.exists()) {
				this.currentdir = dir;
				// For a path like "E:\data" the text up to and including the colon, "E:", becomes
				// the selected drive, so the Choice matches the path.
				int index = dirname.indexOf(":");
				if (index != -1 && this.chce != null) {
					String str = dirname.substring(0, index + 1);
					if (!this.chce.getSelectedItem().equals(str)) {
						this.chce.select(str);
					}
				}
				String[] list = dir.list(this.filter);
				this.list.removeAll();
				// dir.list returns null if the directory cannot be read; the list is then left
				// empty, without even the parent entry.
				if (list != null) {
					if (dir.getParent() != null) {
						this.list.add(parentstr);
					}
					list = (String[])sorter.sort(list);	//ソート
					for (int i = 0; i < list.length; i++) {
						this.list.add(list[i]);
					}
				}
				// The trailing separator lets list navigation append a child name directly.
				if (!dirname.endsWith(File.separator)) {
					dirname += File.separator;
				}
				this.txfld.setText(dirname);
			}
		}
	}
	/**
	 * Fills drives with names like "C:" for each drive letter whose root exists; on non-Windows
	 * systems it returns at once and drives stays null.
	 */
	protected void driveCheck() {
		String sysname = System.getProperty("os.name");
		if (!sysname.startsWith("Windows")) {
			return;
		}
		Vector vec = new Vector();
		String drvstr = "BCDEFGHIJKLMNOPQRSTUVWXYZ";
		String syscpu = System.getProperty("os.arch");
		// On x86 architectures the scan starts at B, otherwise at A.
		if (!syscpu.startsWith("x86")) {
			drvstr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		}
		for (int i = 0; i < drvstr.length(); i++) {
			String dname = drvstr.charAt(i) + ":";
			File f = new File(dname + File.separator);
			if (f.exists()) {
				vec.addElement(dname);
			}
		}
		if (vec.size() > 0) {
			this.drives = new String[vec.size()];
			for (int i = 0; i < vec.size(); i++) {
				this.drives[i] = (String)vec.elementAt(i);
			}
		}
	}
}
