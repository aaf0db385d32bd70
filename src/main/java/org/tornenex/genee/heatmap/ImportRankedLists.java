/*
 * Lets the user pick one or more ranked-list files and passes their canonical paths to every
 * registered open-file listener. Tracking uses a fixed page name rather than the menu label.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.OpenFileListener;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.TrackerUtil;

public class ImportRankedLists extends AbstractAction {

    public ImportRankedLists() {
        super("Ranked Lists…");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView("Import Ranked Lists");
        File[] files = FileChooserUtil.showMultiSelectOpenDialog(UIUtil.getCurrentFrame(), "RNK Files");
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
                // Unlike the other importers, this one passes no format tag.
                l.open(filesArray, null);
            }
        }
    }
}
