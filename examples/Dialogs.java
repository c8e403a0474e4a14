// The tools' dialogs, under a display: java -cp target/jpget-1.0.8.jar examples/Dialogs.java
import com.fennonia.tools.DirectorySelectDialog;
import com.fennonia.tools.FLDialog;
import com.fennonia.tools.FLList;
import com.fennonia.tools.MessageDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows a frame holding a ten-item FLList, then opens three dialogs one after another: a
 * MessageDialog with OK and Cancel buttons, a DirectorySelectDialog and a bare FLDialog holding
 * one label. The results of the first two are printed to standard output: OK or Cancel from the
 * message dialog's status, then the selected directory name.
 */
public class Dialogs {
    public static void main(String[] args) {
        Frame f = new Frame("JPGet tools");
        f.setSize(300, 200);
        FLList list = new FLList();
        for (int i = 0; i < 10; i++) {
            list.add("item" + i);
        }
        // Frame defaults to BorderLayout, so the list fills the centre region.
        f.add("Center", list);
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        f.setVisible(true);

        MessageDialog md = new MessageDialog(f, "保存するディレクトリを選びます。", MessageDialog.OK_CANCEL_BUTTON);
        md.setVisible(true);
        // Any status other than STATUS_OK is printed as Cancel.
        System.out.println("MessageDialog: " + (md.getStatus() == MessageDialog.STATUS_OK ? "OK" : "Cancel"));

        DirectorySelectDialog dsd = new DirectorySelectDialog(f);
        dsd.setVisible(true);
        System.out.println("DirectorySelectDialog: " + dsd.getSelectedDirname());

        FLDialog fd = new FLDialog(f);
        fd.setSize(200, 100);
        Label label = new Label("FLDialog のラベル");
        label.setBounds(20, 40, 160, 20);
        fd.add(label);
        fd.setVisible(true);
    }
}
