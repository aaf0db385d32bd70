/*
 * Builds the heat map's Tools menu for one panel, mixing actions taken from the panel's
 * HeatMapEditorKit with newly constructed standalone actions, grouped by separators, plus a
 * Clustering submenu. Several entries appear only when Application.isDevVersion() is true. When
 * the original dataset has no rows, the items added up to that point are disabled. The image
 * import and rename actions come after that check, so they are not disabled.
 */
package org.tornenex.genee.heatmap.menu.analysis;

import javax.swing.JMenu;
import javax.swing.JSeparator;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.compound.CurveFittingAction;
import org.tornenex.genee.compound.painter.ImportImagesAction;
import org.tornenex.genee.compound.painter.RenameImageFilesAction;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.actions.AdjustDataAction;
import org.tornenex.genee.gui.actions.CCAlgorithmAction;
import org.tornenex.genee.gui.actions.CollapseDatasetAction;
import org.tornenex.genee.gui.actions.HypergeometricAction;
import org.tornenex.genee.gui.actions.KMeansAction;
import org.tornenex.genee.gui.actions.SynergyAction;
import org.tornenex.genee.gui.actions.TransposeAction;
import org.tornenex.genee.heatmap.HeatMapEditorKit;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.luminex.PrismPreprocessAction;

public class ToolsMenu extends JMenu
{
    public ToolsMenu(HeatMapPanel heatMapPanel)
    {
        super("Tools");
        add(heatMapPanel.getHeatMapEditorKit().getNewHeatMapAction());
        add(new JSeparator());
        add(heatMapPanel.getHeatMapEditorKit().getFilterRowsAction());
        add(new JSeparator());
        add(new AdjustDataAction());
        add(new JSeparator());
        add(new CollapseDatasetAction());
        add(new JSeparator());
        add(new TransposeAction());
        add(new JSeparator());
        add(heatMapPanel.getHeatMapEditorKit().getMarkerSelectionAction());
        add(new JSeparator());
        add(heatMapPanel.getHeatMapEditorKit().getColumnCorrelationMatrixAction());
        add(heatMapPanel.getHeatMapEditorKit().getRowCorrelationMatrixAction());
        add(new JSeparator());
        // A new NearestNeighborsAction is built for each menu, so its parameter fields and
        // annotation choices belong to this menu instance.
        add(new NearestNeighborsAction());
        add(new JSeparator());
        JMenu clusteringMenu = new JMenu("Clustering");
        clusteringMenu.add(new CCAlgorithmAction());
        clusteringMenu.add(heatMapPanel.getHeatMapEditorKit().getHierarchicalClusteringAction());
        clusteringMenu.add(new KMeansAction());
        add(clusteringMenu);
        // Dev-only entries; each such block adds its own leading separator so the groups stay
        // divided.
        if (Application.isDevVersion())
        {
            add(new JSeparator());
            add(new HypergeometricAction());
        }
        add(new JSeparator());
        HeatMapEditorKit editorKit = heatMapPanel.getHeatMapEditorKit();
        add(editorKit.getSortColumnsAction());
        add(editorKit.getSortRowsAction());

        if (Application.isDevVersion())
        {
            add(new JSeparator());
            add(new CurveFittingAction());
        }
        if (Application.isDevVersion())
        {
            add(new JSeparator());
            add(new PrismPreprocessAction());
        }
        add(new JSeparator());
        add(new SynergyAction());

        // Placement matters: the disable covers only items added above this check.
        if (heatMapPanel.getProject().getOriginalDataset().getRowCount() == 0)
        {
            UIUtil.setChildrenEnabledRecursively(this, false);
        }

        // Added after the empty-dataset check, so these two actions stay enabled even when the
        // dataset has no rows.
        if (Application.isDevVersion())
        {
            add(new JSeparator());
            add(new ImportImagesAction());
            add(new RenameImageFilesAction());
        }
    }

}
