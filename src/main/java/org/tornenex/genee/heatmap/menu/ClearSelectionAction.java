package org.tornenex.genee.heatmap.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.io.util.TrackerUtil;

/**
 * Action for clearing row or column selections made from a heat map.
 */
public class ClearSelectionAction extends AbstractAction {
    private HeatMapPanel heatMapPanel;
    private boolean rows;

    /**
     * Constructor.
     *
     * @param heatMapPanel the heat map panel to which this action pertains
     * @param rows true to clear row selection, false to clear column selection
     */
    public ClearSelectionAction(HeatMapPanel heatMapPanel, boolean rows) {
        // This label is also the key sent to the tracker.
        super("Clear " + (rows ? "Row" : "Column") + " Selection");
        this.heatMapPanel = heatMapPanel;
        this.rows = rows;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Tracks by the action name, so renaming the action changes what is recorded.
        TrackerUtil.trackPageView((String)getValue(Action.NAME));
        if (rows)
            heatMapPanel.clearRowSelection();
        else
            heatMapPanel.clearColumnSelection();
    }
}
