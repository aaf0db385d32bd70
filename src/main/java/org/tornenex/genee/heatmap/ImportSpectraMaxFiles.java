/*
 * Lets the user pick one or more SpectraMax files and hands their canonical paths, tagged
 * "SpectraMax", to every registered open-file listener. Unlike the other importers, it records no
 * page view.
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

public class ImportSpectraMaxFiles extends AbstractAction {

    public ImportSpectraMaxFiles() {
        super("SpectraMax Files…");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        File[] files = FileChooserUtil.showMultiSelectOpenDialog(UIUtil.getCurrentFrame(), "SpectraMax Files");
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
                l.open(filesArray, "SpectraMax");
            }
        }
    }
}
