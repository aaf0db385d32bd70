/*
 * Swing action that opens a profile plot in the chart grid, either by row or by column. The
 * constructor flag picks the label, tooltip and icon, and on each trigger it picks the chart name
 * passed to ChartGrid.showChart after the label is logged as a page view.
 */
package org.tornenex.genee.chart.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.chart.grid.ChartGrid;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.io.util.TrackerUtil;

public class ProfileAction extends AbstractAction {
    /**
     * Set once in the constructor and read on every trigger to choose the chart name.
     */
    private boolean row;

    public ProfileAction(boolean row) {
        super((row ? "Row" : "Column") + " Profile Plot");
        this.row = row;
        putValue(Action.SHORT_DESCRIPTION, (row ? "Row" : "Column")
            + " profile plot");
        putValue(Action.SMALL_ICON, IconManager.loadIcon(
            row ? "16x16/16804.typepointline_16.png"
                : "16x16/16804.typepointline_16_rotated.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(Action.NAME));
        ChartGrid.showChart(row ? "Row Profile"
            : "Column Profile");
    }

}
