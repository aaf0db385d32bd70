/*
 * Draws each cell of a HeatMapRowTable as a small profile plot. For every cell it paints a fresh
 * image the size of the cell, fills it with the selection or table background, and lets one shared
 * MiniProfilePlot draw the cell's row from the Dataset value. The image is then shown as the
 * label's icon. The filled flag is passed through to that plot.
 */
package org.tornenex.genee.heatmap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.tornenex.genee.category.QualitativeColorSchemes;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.table.HeatMapRowTable;

public class SparklineTableCellRenderer extends DefaultTableCellRenderer {

    private MiniProfilePlot miniProfilePlot = new MiniProfilePlot();



    public static final Color DEFAULT_COLOR = QualitativeColorSchemes.getTenColor(0);

    public SparklineTableCellRenderer() {

        setPreferredSize(new Dimension(20, 10));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        Dataset dataset = (Dataset) value;
        int width = table.getColumnModel().getColumn(column).getWidth();
        // The height is the table's view size rounded down; for example, 12.7 gives 12. Width and
        // height must both be at least 1, because BufferedImage rejects zero sizes.
        int height = (int) Math.floor(((HeatMapRowTable) table).getViewSizesAndPositions().getSize());

        // The plot is shared by all cells, so it is resized on every call before drawing.
        miniProfilePlot.setSize(width, height);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) image.getGraphics();

        // The label and the image get the same background so the area around the plot matches the
        // cell.
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        g.setColor(isSelected ? table.getSelectionBackground() : table.getBackground());
        g.fillRect(0, 0, image.getWidth(), image.getHeight());

        miniProfilePlot.draw(g, dataset, row, DEFAULT_COLOR);
        g.dispose();

        ImageIcon imageIcon = new ImageIcon(image);
        setIcon(imageIcon);
        return this;
    }

    public void setFilled(boolean sparkLinesFilled) {
        miniProfilePlot.setFilled(sparkLinesFilled);
    }

    public boolean isFilled() {
        return miniProfilePlot.isFilled();
    }
}
