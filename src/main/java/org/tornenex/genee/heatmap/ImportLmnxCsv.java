/*
 * Lets the user pick one or more CSV files, limited by the dialog to the "csv" extension. Their
 * canonical paths go, tagged "LMNX", to every registered open-file listener. Tracking uses a fixed
 * page name rather than the menu label.
 */
package org.tornenex.genee.heatmap;

import com.google.common.collect.Sets;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.OpenFileListener;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.TrackerUtil;

public class ImportLmnxCsv extends AbstractAction {

    public ImportLmnxCsv() {
        super("Luminex CSV Files…");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView("Import Luminex CSV Files");
        File[] files = FileChooserUtil.showMultiSelectOpenDialog(UIUtil.getCurrentFrame(), "CSV Files", Sets.newHashSet("csv"));
        // Nothing is passed on when the dialog returns null or an empty array.
        if (files != null && files.length != 0) {
            String[] filesArray = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                try {
                    filesArray[i] = files[i].getCanonicalPath();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            OpenFileListener[] listenerList = Application.getOpenFileActionListeners();
            for (OpenFileListener l : listenerList) {
                l.open(filesArray, "LMNX");
            }
        }
    }
}
