/*
 * Supplies TableDrawer with row geometry and text colors for the row table. Positions and sizes
 * come from a shared SizesAndPositions, the visible row range from HeatMapElementPanel for the
 * clip, and colors from the project's row color model. Here each table column is one metadata
 * field, so the color lookup takes its vector by column.
 */
package org.tornenex.genee.table;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JTable;

import org.tornenex.genee.heatmap.HeatMapElementPanel;
import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class HeatMapRowTableDrawer extends TableDrawer {
    private HeatMapRowTableModel model;
    private SizesAndPositions sizesAndPositions;

    public HeatMapRowTableDrawer(JTable table, SizesAndPositions sizesAndPositions, int maximumCharactersClip) {
        super(table);
        model= (HeatMapRowTableModel)table.getModel();
        this.sizesAndPositions= sizesAndPositions;
        // The character clip is set before init so it applies from the start.
        setMaximumCharactersClip(maximumCharactersClip);
        init();
    }

    @Override
    protected Color getColor(int row, int column) {
        // The metadata vector is chosen by column, the opposite of the column drawer, which
        // chooses by row.
        Vector vector = model.getAsVector(column);
        Color color = null;
        if (vector != null && MetadataUtil.getBoolean(vector, "Text Color Visible")) {
            // The cell value is mapped only when the field is flagged "Text Color Visible";
            // otherwise, or when unmapped, text is black.
            color = model.getProject().getRowColorModel().getMappedValue(vector, model.getValueAt(row, column));
        }
        if (color == null) {
            color = Color.BLACK;
        }
        return color;
    }

    @Override
    protected float getPosition(int row) {
        return sizesAndPositions.getPosition(row);
    }

    @Override
    protected float getRowSize() {
        return sizesAndPositions.getSize();
    }

    @Override
    protected int getRowEnd(Rectangle clip) {
        // Both bounds use the SizesAndPositions length as the row count.
        return HeatMapElementPanel.getBottom(sizesAndPositions.getLength(), clip, sizesAndPositions);
    }

    @Override
    protected int getRowStart(Rectangle clip) {
        return HeatMapElementPanel.getTop(sizesAndPositions.getLength(), clip, sizesAndPositions);
    }
}
