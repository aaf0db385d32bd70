package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.UIUtil;

/**
 * Provides actions for zooming rows and columns in a heatmap.
 */
public class ZoomActions {
    /**
     * Menu shortcut mask plus arrows: right and down zoom in, left and up zoom out.
     */
    public static final KeyStroke ZOOM_IN_COLUMNS_KEY_STROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, UIUtil.getMenuShortcutKeyMask());
    public static final KeyStroke ZOOM_IN_ROWS_KEY_STROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, UIUtil.getMenuShortcutKeyMask());
    public static final KeyStroke ZOOM_OUT_COLUMNS_KEY_STROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, UIUtil.getMenuShortcutKeyMask());
    public static final KeyStroke ZOOM_OUT_ROWS_KEY_STROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, UIUtil.getMenuShortcutKeyMask());

    /**
     * Private constructor; this is a static utility class.
     */
    private ZoomActions() {
    }

    /**
     * Action for zooming in columns.
     */
    public static class ZoomInColumns extends AbstractAction {
        private HeatMapPanel heatMapPanel;

        /**
         * Constructor.
         *
         * @param heatMapPanel the heat map panel to which this action is applied
         */
        public ZoomInColumns(HeatMapPanel heatMapPanel) {
            // Same name as ZoomOutColumns; only the description and keystroke tell them apart.
            super("Columns");
            this.heatMapPanel = heatMapPanel;
            putValue(SHORT_DESCRIPTION, "Zoom in columns");
            putValue(ACCELERATOR_KEY, ZOOM_IN_COLUMNS_KEY_STROKE);
            // getRootPane() is null until the panel sits in a JRootPane container, so construct
            // after the panel is placed in its window.
            UIUtil.addKeyboardShortcut(heatMapPanel.getRootPane(), this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Arguments follow the pattern of all four actions: zoom in, rows, columns.
            heatMapPanel.zoom(true, false, true);
        }
    }

    /**
     * Action for zooming in rows.
     */
    public static class ZoomInRows extends AbstractAction {
        private HeatMapPanel heatMapPanel;

        /**
         * Constructor.
         *
         * @param heatMapPanel the heat map panel to which this action is applied
         */
        public ZoomInRows(HeatMapPanel heatMapPanel) {
            // Same name as ZoomOutRows; only the description and keystroke tell them apart.
            super("Rows");
            this.heatMapPanel = heatMapPanel;
            putValue(SHORT_DESCRIPTION, "Zoom in rows");
            putValue(ACCELERATOR_KEY, ZOOM_IN_ROWS_KEY_STROKE);
            UIUtil.addKeyboardShortcut(heatMapPanel.getRootPane(), this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            heatMapPanel.zoom(true, true, false);
        }
    }

    /**
     * Action for zooming out columns.
     */
    public static class ZoomOutColumns extends AbstractAction {
        private HeatMapPanel heatMapPanel;

        /**
         * Constructor.
         *
         * @param heatMapPanel the heat map panel to which this action is applied
         */
        public ZoomOutColumns(HeatMapPanel heatMapPanel) {
            super("Columns");
            this.heatMapPanel = heatMapPanel;
            putValue(SHORT_DESCRIPTION, "Zoom out columns");
            putValue(ACCELERATOR_KEY, ZOOM_OUT_COLUMNS_KEY_STROKE);
            UIUtil.addKeyboardShortcut(heatMapPanel.getRootPane(), this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // False as the first argument zooms out; only columns change.
            heatMapPanel.zoom(false, false, true);
        }
    }

    /**
     * Action for zooming out rows.
     */
    public static class ZoomOutRows extends AbstractAction {
        private HeatMapPanel heatMapPanel;

        /**
         * Constructor.
         *
         * @param heatMapPanel the heat map panel to which this action is applied
         */
        public ZoomOutRows(HeatMapPanel heatMapPanel) {
            super("Rows");
            this.heatMapPanel = heatMapPanel;
            putValue(SHORT_DESCRIPTION, "Zoom out rows");
            putValue(ACCELERATOR_KEY, ZOOM_OUT_ROWS_KEY_STROKE);
            UIUtil.addKeyboardShortcut(heatMapPanel.getRootPane(), this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // False as the first argument zooms out; only rows change.
            heatMapPanel.zoom(false, true, false);
        }
    }
}
