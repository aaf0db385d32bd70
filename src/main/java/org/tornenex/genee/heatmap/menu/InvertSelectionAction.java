/*
 * Menu action that flips the heat map's row or column selection, as chosen by the constructor
 * flag, and records a page view under its own menu name first.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.io.util.TrackerUtil;

public class InvertSelectionAction extends AbstractAction {

    private HeatMapPanel heatMapPanel;
    private boolean rows;

    public InvertSelectionAction(HeatMapPanel heatMapPanel, boolean rows) {
        super("Invert " + (rows ? "Row" : "Column") + " Selection");
        this.heatMapPanel = heatMapPanel;
        this.rows = rows;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The tracked name is the label built in the constructor, such as "Invert Row Selection".
        TrackerUtil.trackPageView((String) getValue(NAME));
        if (rows) {
            heatMapPanel.invertRowSelection();
        } else {
            heatMapPanel.invertColumnSelection();
        }
    }
}
