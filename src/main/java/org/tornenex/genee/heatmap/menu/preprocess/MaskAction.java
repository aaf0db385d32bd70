/*
 * Menu action that adds the current project's selected rows or columns to that project's row or
 * column mask. The constructor flag chooses which.
 */
package org.tornenex.genee.heatmap.menu.preprocess;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.TrackerUtil;

public class MaskAction extends AbstractAction {

    /**
     * The default of true is always replaced by the constructor argument.
     */
    boolean maskRows = true;

    public MaskAction(boolean maskRows) {
        super("Mask " + (maskRows ? "Rows" : "Columns"));
        this.maskRows = maskRows;
        // Only the column variant gets a shortcut: M with the platform menu modifier. The row
        // variant has no accelerator.
        if (!maskRows) {
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, UIUtil.getMenuShortcutKeyMask()));
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Sends the action's display name, so row and column masking are tracked under different
        // names.
        TrackerUtil.trackPageView(((String)getValue(Action.NAME)));

        // The project is looked up each time the action runs, so it acts on whichever project is
        // current then.
        Project p = Application.getProject();
        if (maskRows) {
            int[] rows = p.getRowSelectionModel().getSelectedViewIndices();
            p.addToRowMask(rows);
        } else {
            int[] columns = p.getColumnSelectionModel().getSelectedViewIndices();
            p.addToColumnMask(columns);
        }
    }
}
