/*
 * Menu action that saves the current project's row or column dendrogram to a file. The row flag,
 * fixed at construction, sets both the label and the format: "gtr" with a .gtr filter for rows,
 * and "atr" with .atr for columns. actionPerformed records a page view through TrackerUtil and
 * asks for a save location. Unless the user cancels, it hands the write to a BlockingThread that
 * calls save.
 */
package org.tornenex.genee.gui.actions;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.BlockingThread;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.TrackerUtil;

public class SaveDendrogramAction extends AbstractAction {
    private boolean row;

    public SaveDendrogramAction(boolean row) {
        // For example, "Save Row Dendrogram…", ending in the Unicode ellipsis character.
        super("Save " + (row ? "Row" : "Column") + " Dendrogram" + "\u2026");
        this.row = row;
    }


    /**
     * The chosen dendrogram must be non-null, since save is called on it directly. The stream is
     * flushed before close, and an IOException from close is swallowed so it cannot replace an
     * exception thrown while saving.
     */
    private void save(Project project, File file) throws Exception {
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            if (row) {
                project.getRowDendrogram().save(os, "gtr");
            } else {
                project.getColumnDendrogram().save(os, "atr");
            }
            os.flush();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e1) {
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(AbstractAction.NAME));

        final File file = FileChooserUtil.showSaveDialog(UIUtil.getCurrentFrame(), new String[]{"." + (row ? "gtr" : "atr")}, null);
        if (file == null) {
            return;
        }

        // The project is read when the action fires, before the background thread starts, so the
        // write uses the project that was current at that moment.
        final Project project = Application.getProject();
        new BlockingThread("Saving Dendrogram To " + file.getName(), true) {

            public void doInBackground() throws Exception {
                save(project, file);
            }
        };
    }
}
