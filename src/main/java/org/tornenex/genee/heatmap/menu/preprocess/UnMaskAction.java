/*
 * Counterpart of MaskAction: removes the current project's selected rows or columns from its row
 * or column mask.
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

public class UnMaskAction extends AbstractAction {

    boolean maskRows = true;

    public UnMaskAction(boolean maskRows) {
        super("Unmask " + (maskRows ? "Rows" : "Columns"));
        // The column variant uses Shift plus the menu modifier plus M, which pairs with
        // MaskAction's menu modifier plus M.
        if (!maskRows) {
            this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, UIUtil.getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));
        }
        // Setting the field after the accelerator makes no difference, because the branch above
        // reads the parameter.
        this.maskRows = maskRows;
    }

    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView(((String)getValue(Action.NAME)));

        Project p = Application.getProject();
        if (maskRows) {
            // The selection is read when the action fires, not when it is built.
            p.removeFromRowMask(p.getRowSelectionModel().getSelectedViewIndices());
        } else {
            p.removeFromColumnMask(p.getColumnSelectionModel().getSelectedViewIndices());
        }
    }
}
