/*
 * Draws a small line chart of curve data into a table cell as an icon. For each cell it builds a
 * row or column view over the dataset passed as the cell value and finds the series that holds
 * CurveElementList objects. It scans every curve in that view to get shared x and y bounds, then
 * has the heat map panel's CurveElementPainter draw all the curves into an image the size of the
 * cell. The painter belongs to the panel, so its fill, point and error-bar settings are turned off
 * only while drawing and then restored. Any failure leaves the cell without an icon.
 */
package org.tornenex.genee.heatmap;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.AbstractDatasetView;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetColumnView;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.table.HeatMapColumnTable;
import org.tornenex.genee.table.HeatMapRowTable;

public class CurveTableCellRenderer extends DefaultTableCellRenderer {
    private HeatMapPanel heatMapPanel;
    /**
     * True when rendering for a HeatMapRowTable, where the view follows the table row; false for a
     * HeatMapColumnTable, where it follows the table column.
     */
    private boolean rows;

    public CurveTableCellRenderer(final HeatMapPanel heatMapPanel, final boolean rows) {
        setPreferredSize(new Dimension(150, 50));
        this.heatMapPanel = heatMapPanel;
        this.rows = rows;
    }

    @Override
    public Component getTableCellRendererComponent(
            final JTable table,
            final Object value,
            final boolean isSelected,
            final boolean hasFocus,
            final int row,
            final int column) {
        AbstractDatasetView view = null;
        try {
            final Dataset dataset = (Dataset) value;
            int width;
            int height;
            // In row mode the width comes from the table column and the height from the row
            // table's view size, so the image fits one heat map row; column mode swaps the two.
            if (rows) {
                final HeatMapRowTable table2 = (HeatMapRowTable) table;
                view = new DatasetRowView(dataset);
                view.setIndex(row);
                width = table.getColumnModel().getColumn(column).getWidth();
                height = (int) Math.floor(table2.getViewSizesAndPositions().getSize());
            }
            else {
                final HeatMapColumnTable table2 = (HeatMapColumnTable) table;
                view = new DatasetColumnView(dataset);
                view.setIndex(column);
                height = table.getRowHeight(row);
                width = (int) Math.floor(table2.getViewSizesAndPositions().getSize());
            }

            final ElementPainter p = heatMapPanel.getElementPainter();
            // With no dataset, or with a painter that does not draw curves, the cell is shown
            // empty.
            if ((dataset == null) || !(p instanceof CurveElementPainter)) {
                setIcon(null);
                return this;
            }
            final CurveElementPainter painter = (CurveElementPainter) p;
            // Saved so the finally block below can give the shared painter back in the state the
            // heat map uses.
            final boolean savedFilled = painter.isFilled();
            final boolean savedErrorBars = painter.isDrawErrorBars();
            final boolean savedDrawPoints = painter.isDrawPoints();

            final int curveElementDatasetSeriesIndex = DatasetUtil.getSeriesIndex(view.getDataset(), CurveElementList.class);
            // A result of -1 means no series holds curve lists, so there is nothing to draw.
            if (curveElementDatasetSeriesIndex == -1) {
                setIcon(null);
                return this;
            }
            // The bounds start inverted so the first real value replaces each of them.
            float ymin = Float.MAX_VALUE;
            float xmin = Float.MAX_VALUE;
            float ymax = -Float.MAX_VALUE;
            float xmax = -Float.MAX_VALUE;
            float pointSize = Math.min(width, height) * 0.08f;
            pointSize = Math.min(pointSize, 6.0f);
            for (int i = 0, viewSize = view.size(); i < viewSize; i++) {
                final CurveElementList elementList = (CurveElementList) view.getObjectValue(i, curveElementDatasetSeriesIndex);
                if (elementList != null) {
                    final int nelements = elementList.getSeriesCount();
                    for (int elementIndex = 0; elementIndex < nelements; elementIndex++) {
                        final CurveElement element = elementList.get(elementIndex);
                        if (element != null) {
                            // The x range uses each curve's first and last point, which relies on
                            // x values in ascending order; an empty curve asks for index -1, and
                            // that exception lands in the catch below.
                            xmax = Math.max(xmax, element.getX(element.size() - 1));
                            xmin = Math.min(xmin, element.getX(0));
                            for (int size = element.size(), k = 0; k < size; k++) {
                                final float val = element.getY(k);
                                // NaN values are skipped because Math.max and Math.min would
                                // return NaN and spoil the bounds.
                                if (!Float.isNaN(val)) {
                                    ymax = Math.max(ymax, val);
                                    ymin = Math.min(ymin, val);
                                }
                            }
                        }
                    }
                }
            }
            // This adds 10% headroom above the highest point: a ymax of 5 becomes 5.5, and a ymax
            // of -2 becomes -1.8.
            ymax += Math.abs(ymax) * 0.1f;

            // A zero width or height makes BufferedImage throw, which the catch turns into an
            // empty cell.
            final BufferedImage image = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g = (Graphics2D) image.getGraphics();
            g.setRenderingHints(UIUtil.RENDERING_HINTS);
            // The label background and the image fill get the same color, so a selected cell looks
            // uniform.
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            g.setColor(isSelected ? table.getSelectionBackground() : table.getBackground());
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            // The thumbnail shows plain lines only, whatever the heat map itself draws.
            painter.setFilled(false);
            painter.setDrawPoints(false);
            painter.setDrawErrorBars(false);
            try {
                for (int i = 0, viewSize = view.size(); i < viewSize; i++) {
                    final CurveElementList elementList = (CurveElementList) view.getObjectValue(i, curveElementDatasetSeriesIndex);
                    if (elementList != null) {
                        // Every curve is drawn over the whole cell with the same bounds, so all
                        // curves in a cell share one scale.
                        painter.draw(g, elementList, 0, 0, width, height, xmin, xmax, ymin, ymax, 4);
                    }
                }
            }
            finally {
                painter.setDrawErrorBars(savedErrorBars);
                painter.setDrawPoints(savedDrawPoints);
                painter.setFilled(savedFilled);
            }
            g.dispose();
            final ImageIcon imageIcon = new ImageIcon(image);
            setIcon(imageIcon);
            return this;
        }
        catch (final Exception e) {
            System.err.println("Renderer error");
            e.printStackTrace();
            setIcon(null);
            return this;
        }
    }
}
