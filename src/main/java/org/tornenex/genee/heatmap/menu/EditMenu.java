/*
 * Builds the heat map's Edit menu from actions that the panel's editor kit supplies and from
 * actions created here, in separator-divided groups: annotation editing, computed annotations,
 * copy, selection submenus, mask submenus and search. The two search actions get keyboard
 * accelerators and move focus into the panel's search fields. When the original dataset has no
 * rows, every item is disabled after the menu is built.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.SelectMissingAction;
import org.tornenex.genee.io.util.TrackerUtil;

public class EditMenu extends JMenu {
    public EditMenu(final HeatMapPanel heatMapPanel) {
        super("Edit");

        add(heatMapPanel.getHeatMapEditorKit().getEditColumnAnnotationsAction());
        add(heatMapPanel.getHeatMapEditorKit().getEditRowAnnotationsAction());

        add(new JSeparator());

        // The column annotation action (false) is listed before the row annotation action (true).
        add(new CreateComputedVectorAction(false));
        add(new CreateComputedVectorAction(true));

        add(new JSeparator());

        add(heatMapPanel.getHeatMapEditorKit().getCopyAction());

        add(new JSeparator());

        final JMenu columnSelectionMenu = new JMenu("Column Selection");
        final JMenu rowSelectionMenu = new JMenu("Row Selection");

        // Each selection submenu gets the same four actions, passing false for columns and true
        // for rows.
        columnSelectionMenu.add(new SelectAllAction(heatMapPanel, false));
        rowSelectionMenu.add(new SelectAllAction(heatMapPanel, true));

        columnSelectionMenu.add(new InvertSelectionAction(heatMapPanel, false));
        rowSelectionMenu.add(new InvertSelectionAction(heatMapPanel, true));

        columnSelectionMenu.add(new SelectMissingAction(heatMapPanel, false));
        rowSelectionMenu.add(new SelectMissingAction(heatMapPanel, true));

        columnSelectionMenu.add(new ClearSelectionAction(heatMapPanel, false));
        rowSelectionMenu.add(new ClearSelectionAction(heatMapPanel, true));

        add(columnSelectionMenu);
        add(rowSelectionMenu);

        add(new JSeparator());
        final JMenu columnMaskMenu = new JMenu("Column Mask");
        columnMaskMenu.add(heatMapPanel.getHeatMapEditorKit().getMaskColumnsAction());
        columnMaskMenu.add(heatMapPanel.getHeatMapEditorKit().getUnMaskColumnsAction());
        columnMaskMenu.add(heatMapPanel.getHeatMapEditorKit().getResetMaskColumnsAction());
        add(columnMaskMenu);

        final JMenu rowMaskMenu = new JMenu("Row Mask");
        rowMaskMenu.add(heatMapPanel.getHeatMapEditorKit().getMaskRowsAction());
        rowMaskMenu.add(heatMapPanel.getHeatMapEditorKit().getUnMaskRowsAction());
        rowMaskMenu.add(heatMapPanel.getHeatMapEditorKit().getResetMaskRowsAction());
        add(rowMaskMenu);

        add(new JSeparator());

        Action searchColumnsAction = new AbstractAction("Search Columns") {
            public void actionPerformed(ActionEvent e) {
                // Records the action name as a page view before moving focus to the column search
                // field.
                TrackerUtil.trackPageView((String) getValue(NAME));
                heatMapPanel.grabColumnSearchFocus();
            }
        };
        // Shift plus the menu shortcut key plus F searches columns, while the plain menu shortcut
        // plus F searches rows.
        searchColumnsAction.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_F, UIUtil.getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));
        add(searchColumnsAction);

        Action searchRowsAction = new AbstractAction("Search Rows") {
            public void actionPerformed(ActionEvent e) {
                TrackerUtil.trackPageView((String) getValue(NAME));
                heatMapPanel.grabRowSearchFocus();
            }
        };
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F, UIUtil.getMenuShortcutKeyMask());
        searchRowsAction.putValue(Action.ACCELERATOR_KEY, ks);
        add(searchRowsAction);

        // Runs after every item has been added, so the recursive disable reaches the submenus too.
        if (heatMapPanel.getProject().getOriginalDataset().getRowCount() == 0) {
            UIUtil.setChildrenEnabledRecursively(this, false);
        }
    }
}
