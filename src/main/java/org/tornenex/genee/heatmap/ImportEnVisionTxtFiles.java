/*
 * Lets the user pick one or more EnVision files in a file dialog. Their canonical paths are
 * handed, tagged "EnVision", to every registered open-file listener, and the click is tracked as a
 * page view under the action's name.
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

public class ImportEnVisionTxtFiles extends AbstractAction {

    public ImportEnVisionTxtFiles() {
        super("EnVision Files…");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String)getValue(AbstractAction.NAME));
        File[] files = FileChooserUtil.showMultiSelectOpenDialog(UIUtil.getCurrentFrame(), "EnVision Files");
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
                l.open(filesArray, "EnVision");
            }
        }
    }
}
