/*
 * Supplies VerticalTableDrawer with geometry and text colors for drawing the column table's cells.
 * Column positions and sizes come from a shared SizesAndPositions, values from the table's
 * HeatMapColumnTableModel, and the visible column range from HeatMapElementPanel for the clip
 * rectangle. Colors follow the same "Text Color Visible" rule as the column table's renderer.
 */
package org.tornenex.genee.table;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JTable;

import org.tornenex.genee.heatmap.CurveElementList;
import org.tornenex.genee.heatmap.HeatMapElementPanel;
import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

/**
 * Draws content into the header area.
 */
public class HeatMapColumnTableDrawer extends VerticalTableDrawer {
    private SizesAndPositions viewColumnSizesAndPositions;
    private HeatMapColumnTableModel heatMapColumnTableModel;

    public HeatMapColumnTableDrawer(JTable table, SizesAndPositions viewColumnSizesAndPositions) {
        super(table);
        this.viewColumnSizesAndPositions= viewColumnSizesAndPositions;
        heatMapColumnTableModel= (HeatMapColumnTableModel)table.getModel();
        init();
    }

    protected boolean drawValue(Object value) {
        // Curve rows are skipped as text, since their value is a CurveElementList rather than a
        // label.
        return !(value instanceof CurveElementList);
    }

    @Override
    protected Color getColor(int row, int column) {
        Vector vector = heatMapColumnTableModel.getAsVector(row);
        Color color = null;
        if (vector != null && MetadataUtil.getBoolean(vector, "Text Color Visible")) {
            // The row picks the metadata vector and the cell value is mapped through the project's
            // column color model.
            color = heatMapColumnTableModel.getProject().getColumnColorModel().getMappedValue(vector, heatMapColumnTableModel.getValueAt(row, column));
        }
        if (color == null) {
            color = Color.BLACK;
        }
        return color;
    }

    @Override
    protected int getColumnEnd(Rectangle clip) {
        // The model's column count bounds the last column drawn for the clip.
        return HeatMapElementPanel.getRight(heatMapColumnTableModel.getColumnCount(), clip, viewColumnSizesAndPositions);

    }

    @Override
    protected int getColumnStart(Rectangle clip) {
        return HeatMapElementPanel.getLeft(clip, viewColumnSizesAndPositions);
    }

    @Override
    protected float getPosition(int column) {
        return viewColumnSizesAndPositions.getPosition(column);
    }

    @Override
    protected float getSize() {
        return viewColumnSizesAndPositions.getSize();
    }
}
