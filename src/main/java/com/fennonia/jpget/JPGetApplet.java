/*
 * Shows a fixed set of Japanese text labels and an exit button, placed by absolute coordinates,
 * and always reports a "rejected" status to callers. init reads the nextURL parameter and builds
 * the labels; pressing the button opens that URL in the current frame.
 */
package com.fennonia.jpget;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class JPGetApplet extends Applet implements ActionListener {
    /**
     * init shows these one per row when the JVM vendor starts with "Microsoft", indexing 0 to 4,
     * so there must be at least five entries.
     */
    private static final String[] messages = {
        "このアプレットの開発元のサンプルラボは個人が運営するシェアウェアグループですが、日本ベリサインは米国",
        "と異なり、法人格のある企業にしか証明書を発行してくれません。このため証明書のない電子署名になっています。",
        "このアプレットがおこなうファイルアクセスは、(1) C:\\Windows に jpget.lic というライセンスファイルを作成する。",
        "(2) 指定されたディレクトリに画像ファイルを保存する。の２点です。",
        "問題ないと考える方はCtrlキーを押しながら「更新」ボタンを押して再度認証をおこなって下さい。"};
    private static final String noIE = "このアプレットはＩＥ専用です。";
    private Button btn;
    private String url;

    public void init() {
        url = getParameter("nextURL");
        setBackground(new Color(57, 74, 123));
        setForeground(new Color(222, 222, 247));
        setLayout(null);
        if(System.getProperty("java.vendor").startsWith("Microsoft")) {
            for(int i = 0; i < 5; i++) {
                Component s = new Label(messages[i]);
                // Rows start at y 3 and step 17, so the fifth row lands at y 71, and its width of
                // 520 leaves room for the button at x 530.
                s.setBounds(10, 3 + 17 * i, i == 4 ? 520 : 580, 16);
                add(s);
            }
        } else {
            Component s = new Label(noIE, Label.CENTER);
            s.setBounds(10, 37, 580, 16);
            add(s);
        }
        btn = new Button("終了");
        btn.setBounds(530, 71, 50, 16);
        btn.addActionListener(this);
        add(btn);
    }
    public void start() {}
    public void stop() {}

    public void setItems(String str) {
    }

    public String getStatus() {
        return ("rejected");
    }

    public void actionPerformed(ActionEvent e) {
        System.out.println(url);
        if(e.getSource() == btn) {
            try {
                // A null or malformed nextURL makes the URL constructor throw, the exception is
                // swallowed, and the click does nothing.
                getAppletContext().showDocument(new URL(url), "_self");
            } catch (Exception exe) { }
            return;
        }
    }
}
