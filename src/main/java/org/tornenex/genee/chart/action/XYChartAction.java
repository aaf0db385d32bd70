/*
 * Swing action that logs its name as a page view and opens an X-Y plot in the chart grid. The
 * constructor flag chooses the label, the tooltip and the chart name passed to
 * ChartGrid.showChart. No icon is set.
 */
package org.tornenex.genee.chart.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.chart.grid.ChartGrid;
import org.tornenex.genee.io.util.TrackerUtil;

public class XYChartAction extends AbstractAction {
    /**
     * Kept for actionPerformed, which picks the chart name from it.
     */
    private boolean rows;

    public XYChartAction(boolean rows) {
        super("X-Y " + (rows ? "Row" : "Column") + " Plot");
        putValue(Action.SHORT_DESCRIPTION, "X-Y " + (rows ? "Row" : "Column") + " plot");
        this.rows = rows;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(Action.NAME));
        ChartGrid.showChart(rows ? "Column XY Chart"
            : "Row XY Chart");
    }

}
