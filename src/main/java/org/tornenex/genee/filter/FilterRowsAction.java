/*
 * Opens a dialog for filtering the heat map's rows, and records a page view under the action's
 * name each time it is triggered. The dialog and its filter panel are built once, on the first
 * trigger. They use the project the heat map panel held at that time and default filter creators
 * for the original dataset's row metadata. Later triggers show the same dialog again, so the
 * filter settings stay in place between openings.
 */
package org.tornenex.genee.filter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.TrackerUtil;

public class FilterRowsAction extends AbstractAction {
    private GENEEWindow window;
    private FilterPanel filterPanel;
    private HeatMapPanel heatMapPanel;

    public FilterRowsAction(HeatMapPanel heatMapPanel) {
        super("Filter Rows…");
        putValue(Action.SMALL_ICON, IconManager.loadIcon("16x16/20455.sc_datafilterstandardfilter.png"));
        putValue(Action.SHORT_DESCRIPTION, "Filter rows");
        this.heatMapPanel = heatMapPanel;
    }

    private void showWindow() {
        if (window == null) {
            window = Application.createDialog("Filter Rows");
            Project p = heatMapPanel.getProject();
            filterPanel = new FilterPanel(p, FilterPanel.getDefaultFilterComponentCreators(p.getOriginalDataset().getRowMetadata()));
            window.getContentPane().add(filterPanel.getComponent(), BorderLayout.CENTER);
            window.pack();
            // The packed width is raised to at least 300 pixels, and the height is fixed at 400.
            window.setSize(Math.max(300, window.getWidth()), 400);
        }
        window.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(Action.NAME));
        showWindow();
    }
}
