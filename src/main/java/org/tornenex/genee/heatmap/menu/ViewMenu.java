/*
 * Builds the heat map's View menu for one panel. It may start with a preferences entry, then adds
 * Zoom In and Zoom Out submenus. Each submenu offers the editor kit's general zoom action plus
 * column-only and row-only variants from ZoomActions. When the project's original dataset has no
 * rows, the menu's children are switched off and only the preferences action is switched back on.
 */
package org.tornenex.genee.heatmap.menu;

import javax.swing.JMenu;
import javax.swing.JSeparator;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.ZoomActions;
import org.jdesktop.swingx.util.OS;

public class ViewMenu extends JMenu
{
    public ViewMenu(HeatMapPanel heatMapPanel)
    {
        super("View");
        // The preferences entry and its separator are added when the platform is not Mac OS X, or
        // when Application reports a standalone run.
        if ( !OS.isMacOSX() || Application.isStandalone())
        {
            add(heatMapPanel.getHeatMapEditorKit().getPreferencesAction());
            add(new JSeparator());
        }
        JMenu zoomInMenu = new JMenu("Zoom In");        
        zoomInMenu.add(heatMapPanel.getHeatMapEditorKit().getZoomInAction());
        zoomInMenu.add(new ZoomActions.ZoomInColumns(heatMapPanel));
        zoomInMenu.add(new ZoomActions.ZoomInRows(heatMapPanel));
        add(zoomInMenu);
        
        JMenu zoomOutMenu = new JMenu("Zoom Out");
        zoomOutMenu.add(heatMapPanel.getHeatMapEditorKit().getZoomOutAction());
        zoomOutMenu.add(new ZoomActions.ZoomOutColumns(heatMapPanel));
        zoomOutMenu.add(new ZoomActions.ZoomOutRows(heatMapPanel));
        add(zoomOutMenu);
        
        
        
        if (heatMapPanel.getProject().getOriginalDataset().getRowCount() == 0)
        {
            // Runs after every item has been added, so both zoom submenus and their entries are
            // covered by the recursive disable.
            UIUtil.setChildrenEnabledRecursively(this, false);
            // Must follow the recursive disable, or that pass would switch preferences off again.
            // The action is enabled even when it was not added to this menu.
            heatMapPanel.getHeatMapEditorKit().getPreferencesAction().setEnabled(true);
        }
    }
}
