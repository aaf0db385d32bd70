/*
 * Holds a snapshot of a HeatMapPanel's look: cell sizes, grid, square aspect, category strip sizes
 * and grids, value drawing, and dendrogram line thickness. The constructor reads these from the
 * panel and its category and dendrogram sub-panels, and configure writes them back in the same
 * groups. Dendrogram thickness is the one optional part, since either dendrogram panel may be
 * absent.
 */
package org.tornenex.genee.io.persistence;

import java.awt.Color;

import org.tornenex.genee.heatmap.HeatMapPanel;

public class HeatMapDisplayPersistence {

    private float rowSize;
    private float columnSize;
    private boolean showGrid;
    private boolean synchronizeSizes;
    private Color gridColor;
    private int columnCategoriesHeight;
    private int rowCategoriesWidth;
    private boolean showColumnCategoriesGrid;
    private boolean showRowCategoriesGrid;
    private boolean showValues;
    /**
     * Stays 0 when the panel had no row dendrogram at capture time. configure treats a value of 0
     * or less as not captured.
     */
    private float rowDendrogramLineThickness;
    private float columnDendrogramLineThickness;


    public HeatMapDisplayPersistence() {
    }


    public HeatMapDisplayPersistence(HeatMapPanel panel) {
        this.rowSize = panel.getRowSize();
        this.columnSize = panel.getColumnSize();
        this.showGrid = panel.isDrawGrid();
        // synchronizeSizes mirrors the panel's square-aspect flag.
        this.synchronizeSizes = panel.isSquareAspect();
        this.gridColor = panel.getGridColor();
        this.columnCategoriesHeight = panel.getColumnCategoryPanel().getSizePerClass();
        this.rowCategoriesWidth = panel.getRowCategoryPanel().getSizePerClass();
        this.showColumnCategoriesGrid = panel.getColumnCategoryPanel().isGridVisible();
        this.showRowCategoriesGrid = panel.getRowCategoryPanel().isGridVisible();
        this.showValues = panel.isDrawValues();
        if (panel.getRowDendrogramPanel() != null) {
            this.rowDendrogramLineThickness = panel.getRowDendrogramPanel().getDendrogramLineThickness();
        }
        if (panel.getColumnDendrogramPanel() != null) {
            this.columnDendrogramLineThickness = panel.getColumnDendrogramPanel().getDendrogramLineThickness();
        }
    }


    /**
     * A null persistence is a no-op. Values are copied as stored, including a null grid color if
     * one was captured.
     */
    public static void configure(HeatMapPanel panel, HeatMapDisplayPersistence persistence) {
        if (persistence != null) {
            panel.setRowSize(persistence.rowSize);
            panel.setColumnSize(persistence.columnSize);
            panel.setDrawGrid(persistence.showGrid);
            panel.setSquareAspect(persistence.synchronizeSizes);
            panel.setGridColor(persistence.gridColor);

            panel.getColumnCategoryPanel().setSizePerClass(persistence.columnCategoriesHeight);
            panel.getRowCategoryPanel().setSizePerClass(persistence.rowCategoriesWidth);
            panel.getColumnCategoryPanel().setGridVisible(persistence.showColumnCategoriesGrid);
            panel.getRowCategoryPanel().setGridVisible(persistence.showRowCategoriesGrid);
            panel.setDrawValues(persistence.showValues);

            // Both checks must pass. A snapshot taken from a panel without a row dendrogram stores
            // 0, so restoring it onto a panel that has one keeps that dendrogram's current
            // thickness.
            if (panel.getRowDendrogramPanel() != null && persistence.rowDendrogramLineThickness > 0) {
                panel.getRowDendrogramPanel().setDendrogramLineThickness(persistence.rowDendrogramLineThickness);
            }
            if (panel.getColumnDendrogramPanel() != null && persistence.columnDendrogramLineThickness > 0) {
                panel.getColumnDendrogramPanel().setDendrogramLineThickness(persistence.columnDendrogramLineThickness);
            }
        }
    }
}
