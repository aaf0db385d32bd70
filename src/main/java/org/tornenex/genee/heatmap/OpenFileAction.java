/*
 * A Swing "Open File…" menu action bound to O with the platform menu shortcut key. When triggered,
 * it records a page view, shows an open dialog and passes the chosen file's canonical path to
 * every registered open-file listener.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.OpenFileListener;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.TrackerUtil;

public class OpenFileAction extends AbstractAction {

    public OpenFileAction() {
        super("Open File\u2026");
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, UIUtil.getMenuShortcutKeyMask()));
    }

    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(AbstractAction.NAME));
        File file = FileChooserUtil.showOpenDialog(UIUtil.getCurrentFrame());
        // Cancelling the dialog gives null, and nothing is opened.
        if (file == null) {
            return;
        }
        try {
            String[] paths = new String[]{
                    file.getCanonicalPath()
            };

            OpenFileListener[] listenerList = Application.getOpenFileActionListeners();
            for (OpenFileListener l : listenerList) {
                l.open(paths, null);
            }

        } catch (IOException e1) {
            // If the canonical path fails, the trace is printed and no listener is called.
            e1.printStackTrace();
        }
    }

}
