/*
 * Swing action for a Histogram menu or toolbar item. When triggered, it logs its own name as a
 * page view and then calls ChartGrid.showChart with the Histogram chart name.
 */
package org.tornenex.genee.chart.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.chart.grid.ChartGrid;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.io.util.TrackerUtil;

public class HistogramAction extends AbstractAction {
    public HistogramAction() {
        super("Histogram");
        putValue(Action.SHORT_DESCRIPTION, "Histogram");
        putValue(Action.SMALL_ICON,
            IconManager.loadIcon("16x16/16932.typecolumn_16.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The name logged is the label passed to super in the constructor.
        TrackerUtil.trackPageView((String) getValue(Action.NAME));
        ChartGrid.showChart("Histogram");
    }
}
