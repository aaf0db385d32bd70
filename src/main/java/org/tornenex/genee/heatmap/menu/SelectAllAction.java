/*
 * Menu action that selects every row or every column of the heat map, as chosen by the constructor
 * flag, without recording a page view.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapPanel;

public class SelectAllAction extends AbstractAction {

    private HeatMapPanel heatMapPanel;
    private boolean rows;

    public SelectAllAction(HeatMapPanel heatMapPanel, boolean rows) {
        super("Select All " + (rows ? "Rows" : "Columns"));
        this.heatMapPanel = heatMapPanel;
        this.rows = rows;
        // The row and column variants both register the same menu-shortcut-plus-A accelerator.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, UIUtil.getMenuShortcutKeyMask()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (rows) {
            heatMapPanel.selectAllRows();
        } else {
            heatMapPanel.selectAllColumns();
        }
    }
}
