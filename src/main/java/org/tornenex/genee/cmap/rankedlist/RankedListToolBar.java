/*
 * Builds a fixed, borderless tool bar whose save and copy image buttons draw from the controller
 * and whose preferences button opens the controller's options dialog.
 */
package org.tornenex.genee.cmap.rankedlist;

import javax.swing.JToolBar;

import org.tornenex.genee.gui.Zoomable;
import org.tornenex.genee.heatmap.HeatMapToolBar;
import org.tornenex.genee.heatmap.PreferencesAction;
import org.tornenex.genee.heatmap.menu.CopyImageAction;
import org.tornenex.genee.heatmap.menu.SaveImageAction;

/**
 * The tool bar for a ranked list view.
 */
public class RankedListToolBar extends JToolBar {

    public RankedListToolBar(RankedListController controller) {
        setFloatable(false);
        setBorderPainted(false);
        SaveImageAction saveImageAction = new SaveImageAction();
        saveImageAction.setDrawable(controller);
        CopyImageAction copyImageAction = new CopyImageAction();
        copyImageAction.setDrawable(controller);
        add(HeatMapToolBar.createButton(saveImageAction));
        add(HeatMapToolBar.createButton(copyImageAction));
        PreferencesAction viewOptionsAction = new PreferencesAction();
        // The preferences action expects a Zoomable, but this view has no zoom, so both zoom
        // methods do nothing and only the options call reaches the controller.
        viewOptionsAction.setZoomable(new Zoomable() {
            public void zoomOut() {
                // Do nothing.
            }

            public void zoomIn() {
                // Do nothing.
            }

            public void showOptionsDialog() {
                controller.showOptionsDialog();
            }
        });
        add(HeatMapToolBar.createButton(viewOptionsAction));
    }
}
