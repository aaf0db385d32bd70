/*
 * Assembles the heat map window's menu bar and the right-click popups for its dendrograms. The
 * constructor adds File, Edit, View, Visualization, Tools, Window and Help in that order, and
 * builds a popup only for a dendrogram panel that exists. Each popup selects the node under the
 * pointer if none is selected and enables its items only when a node is selected. setZoomable then
 * links the zoom and preferences actions to the panel, and the extension manager installs last.
 * createFileMenu and createToolsMenu are protected factories that subclasses can override.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;

import org.tornenex.genee.application.GENEEWindowMenu;
import org.tornenex.genee.application.GeneeExtensionManager;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.Zoomable;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.menu.analysis.ToolsMenu;
import org.tornenex.genee.heatmap.menu.file.FileMenu;
import org.tornenex.genee.heatmap.visualization.VisualizationMenu;

public class GENEEMenuBar extends JMenuBar {
    private JPopupMenu rowDendrogramPopupMenu, columnDendrogramPopupMenu;
    private ViewMenu viewMenu;
    private EditMenu editMenu;
    private VisualizationMenu visualizationMenu;
    protected HeatMapPanel heatMapPanel;
    private GENEEWindowMenu windowMenu;
    private FileMenu fileMenu;

    /**
     * Creates a new instance of GENEEMenuBar.
     * @param heatMapPanel the heat map panel
     */
    public GENEEMenuBar(final HeatMapPanel heatMapPanel) {
        // Set before createFileMenu runs, because the default factory reads this field.
        this.heatMapPanel = heatMapPanel;
        fileMenu = createFileMenu();
        add(fileMenu);
        editMenu = new EditMenu(heatMapPanel);
        // Created here but added after the dendrogram setup, so it appears after Edit.
        viewMenu = new ViewMenu(heatMapPanel);

        add(editMenu);

        // The popup exists only when the panel has a row dendrogram; otherwise
        // rowDendrogramPopupMenu stays null.
        if (heatMapPanel.getRowDendrogramPanel() != null) {
            rowDendrogramPopupMenu = new JPopupMenu();
            AbstractAction flipRowDendrogramAction = new AbstractAction("Flip Node") {
                public void actionPerformed(ActionEvent e) {
                    // Flipping needs a selected node; without one an error dialog is shown and
                    // nothing changes.
                    if (heatMapPanel.getRowDendrogramPanel().getSelectedNode() == null) {
                        UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "Please select a dendrogram node first.");
                        return;
                    }
                    heatMapPanel.flipRowDendrogram();
                }
            };
            MouseAdapter mouseListener = new MouseAdapter() {
                // Both pressed and released are handled because the popup trigger comes on a
                // different one of these events depending on the platform.
                public void mouseReleased(MouseEvent e) {
                    showPopup(e);
                }

                public void mousePressed(MouseEvent e) {
                    showPopup(e);
                }

                private void showPopup(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        // An existing selection is kept. Otherwise the node under the pointer is
                        // selected, and if none is found there the popup still opens but all its
                        // items are disabled.
                        if (heatMapPanel.getRowDendrogramPanel().getSelectedNode() == null) {
                            heatMapPanel.getRowDendrogramPanel().setSelectedNode(e);
                        }
                        UIUtil.setChildrenEnabledRecursively(rowDendrogramPopupMenu,
                                                      heatMapPanel.getRowDendrogramPanel().getSelectedNode() != null);
                        rowDendrogramPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            };
            heatMapPanel.getRowDendrogramPanel().addMouseListener(mouseListener);

            rowDendrogramPopupMenu.add(heatMapPanel.getHeatMapEditorKit().getRowDendrogramBranchColorAction());
            rowDendrogramPopupMenu.add(flipRowDendrogramAction);
            rowDendrogramPopupMenu.add(heatMapPanel.getHeatMapEditorKit().getCutRowDendrogramAction());
        }

        // Same popup logic as for rows, except that the branch color action is added before the
        // flip action.
        if (heatMapPanel.getColumnDendrogramPanel() != null) {
            columnDendrogramPopupMenu = new JPopupMenu();
            heatMapPanel.getColumnDendrogramPanel().addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    showPopup(e);
                }

                public void mousePressed(MouseEvent e) {
                    showPopup(e);
                }

                private void showPopup(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        if (heatMapPanel.getColumnDendrogramPanel().getSelectedNode() == null) {
                            heatMapPanel.getColumnDendrogramPanel().setSelectedNode(e);
                        }
                        UIUtil.setChildrenEnabledRecursively(columnDendrogramPopupMenu,
                                                      heatMapPanel.getColumnDendrogramPanel().getSelectedNode() != null);
                        columnDendrogramPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });

            columnDendrogramPopupMenu.add(heatMapPanel.getHeatMapEditorKit().getColumnDendrogramBranchColorAction());

            Action flipColumnDendrogramAction = new AbstractAction("Flip Node") {
                public void actionPerformed(ActionEvent e) {
                    if (heatMapPanel.getColumnDendrogramPanel().getSelectedNode() == null) {
                        UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "Please select a dendrogram node first.");
                        return;
                    }
                    heatMapPanel.flipColumnDendrogram();
                }
            };
            columnDendrogramPopupMenu.add(flipColumnDendrogramAction);
            columnDendrogramPopupMenu.add(heatMapPanel.getHeatMapEditorKit().getCutColumnDendrogramAction());
        }

        add(viewMenu);
        visualizationMenu = new VisualizationMenu(heatMapPanel);
        add(visualizationMenu);
        add(createToolsMenu());
        windowMenu = new GENEEWindowMenu();
        add(windowMenu);
        add(new HelpMenu(heatMapPanel));

        // Passes the panel itself, which is never null here, so the zoom and preferences actions
        // end up enabled.
        setZoomable(heatMapPanel);

        // Runs after every standard menu has been added, and also passes the panel's toolbar.
        GeneeExtensionManager.getInstance().install(this, heatMapPanel.getToolBar());
    }

    /**
     * Rebuilds the window menu.
     */
    public void rebuild() {
        // Only the window menu is rebuilt; all other menus keep the items they were built with.
        windowMenu.rebuild();
    }

    /**
     * @return the file menu for this menu bar
     */
    protected FileMenu createFileMenu() {
        return new FileMenu(heatMapPanel);
    }

    protected JMenu createToolsMenu() {
        return new ToolsMenu(heatMapPanel);
    }

    /**
     * Sets whether this menu is associated with a zoomable instance.
     *
     * @param zoomable the zoomable instance
     */
    private void setZoomable(Zoomable zoomable) {
        // All three actions are enabled only for a non-null zoomable and are then pointed at it.
        heatMapPanel.getHeatMapEditorKit().getZoomInAction().setEnabled(zoomable != null);
        heatMapPanel.getHeatMapEditorKit().getZoomOutAction().setEnabled(zoomable != null);
        heatMapPanel.getHeatMapEditorKit().getPreferencesAction().setEnabled(zoomable != null);

        if (zoomable != null) {
            heatMapPanel.getHeatMapEditorKit().getPreferencesAction().setZoomable(zoomable);
            heatMapPanel.getHeatMapEditorKit().getZoomInAction().setZoomable(zoomable);
            heatMapPanel.getHeatMapEditorKit().getZoomOutAction().setZoomable(zoomable);
        }
    }

}
