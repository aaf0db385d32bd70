/*
 * Builds the Visualization menu for one heat map panel. The first item opens a new window with a
 * fresh heat map of the panel's original dataset. The other items are chart, table, plot and Venn
 * actions, in groups split by separators. If the dataset has no rows, the whole menu is built but
 * disabled.
 */
package org.tornenex.genee.heatmap.visualization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JSeparator;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.chart.action.HistogramAction;
import org.tornenex.genee.chart.action.XYChartAction;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.venn.VennDiagramAction;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.GENEEResultNodeGroup;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.TrackerUtil;

/**
 * Visualization menu
 */
public class VisualizationMenu extends JMenu {

    /**
     * Constructor
     *
     * @param heatMapPanel heat map panel
     */
    public VisualizationMenu(final HeatMapPanel heatMapPanel) {
        super("Visualization");

        // Builds a second project from the original dataset, passing the panel's project as the
        // second argument. It wraps that project in a tree node, adds the node to a new group
        // under the current window node, and shows it in its own window.
        add(new AbstractAction("Heat Map") {
            public void actionPerformed(ActionEvent e) {
                TrackerUtil.trackPageView("Heat Map");

                // The cast throws ClassCastException unless the window manager's current node is a
                // ProjectGENEEResultTreeNode.
                ProjectGENEEResultTreeNode currentNode = (ProjectGENEEResultTreeNode)
                        Application.getWindowManager().getNode();

                Project newProject = new DefaultProject(heatMapPanel.getProject().getOriginalDataset(),
                        heatMapPanel.getProject());

                final GENEEResultNodeGroup group = new GENEEResultNodeGroup();
                group.setParentNode(currentNode);

                // The child reuses the first entry of the current node's audit trail, so get(0)
                // needs that trail to be non-empty.
                final ProjectGENEEResultTreeNode childNode = new ProjectGENEEResultTreeNode(newProject,
                        currentNode.getAuditTrail().getTrail().get(0));

                childNode.getDisplayInfo().getComponent().putClientProperty(GENEEResultNodeGroup.NO_SIZE_SYNC, true);

                GENEEWindow window = Application.createViewWindow("Heat Map - " + heatMapPanel.getProject().getOriginalDataset().getName(),
                        new GENEEWindowNotifier() {
                            @Override
                            public void notifyShowing() {

                            }

                            // Hiding the window disposes the group, which ties the group's
                            // lifetime to this window. notifyShowing does nothing.
                            @Override
                            public void notifyHidden() {
                                group.dispose();
                            }
                        });

                group.addChild(childNode);

                window.getContentPane().add(childNode.getDisplayInfo().getComponent());

                // pack runs after the node's component is added, so the window takes that
                // component's preferred size before it appears.
                window.pack();
                window.setVisible(true);
            }
        });

        add(new JSeparator());
        // The table, box plot, profile and ranked list actions come from the panel's editor kit.
        // The chart, histogram and Venn actions are created here.
        add(heatMapPanel.getHeatMapEditorKit().getDatasetTableViewAction());
        add(new JSeparator());
        add(new XYChartAction(false));
        add(new XYChartAction(true));
        add(new JSeparator());
        add(new HistogramAction());
        add(new JSeparator());
        add(heatMapPanel.getHeatMapEditorKit().getBoxPlotAction());
        add(new JSeparator());
        add(heatMapPanel.getHeatMapEditorKit().getColumnProfileAction());
        add(heatMapPanel.getHeatMapEditorKit().getRowProfileAction());
        add(new JSeparator());
        add(heatMapPanel.getHeatMapEditorKit().getRankedListAction());
        add(new JSeparator());
        add(new VennDiagramAction());

        // When the original dataset has no rows, every menu item is disabled recursively.
        if (heatMapPanel.getProject().getOriginalDataset().getRowCount() == 0) {
            UIUtil.setChildrenEnabledRecursively(this, false);
        }
    }
}
