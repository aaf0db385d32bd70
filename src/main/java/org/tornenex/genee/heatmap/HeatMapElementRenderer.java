/*
 * Paints a visible block of heat map cells onto a Graphics2D. Each cell is drawn by the current
 * element painter and can be overlaid with its formatted value and a grid outline; masked rows and
 * columns are then dimmed with a translucent dark fill. The renderer holds the project, the sorted
 * and filtered dataset taken from it, a color scheme and the painter. setProject must run before
 * draw or the index helpers, because they read the dataset and color scheme it sets. The boolean
 * returned by the painter's setColorScheme decides whether the scheme's legend is shown, and
 * getLeft, getRight, getTop and getBottom turn a rectangle into the index range that draw expects.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.set.hash.TIntHashSet;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.event.ChangeListener;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetSeriesAdapter;

public class HeatMapElementRenderer {
    private HeatMapColorScheme colorScheme;
    private Dataset dataset;
    private boolean drawGrid = true;
    private boolean drawValues = false;
    private ElementPainter elementPainter = new DefaultElementPainter();
    private Color gridColor = Color.GRAY;

    /**
     * Row and column indices to dim after the cells are drawn, starting empty; the setters replace
     * these sets by reference rather than filling them.
     */
    private TIntHashSet maskedColumnIndices = new TIntHashSet(1);
    private TIntHashSet maskedRowIndices = new TIntHashSet(1);
    private Project project;

    /**
     * A default color scheme is chosen only while none is set. A single-column dataset gets
     * DefaultHeatMapColorScheme(false), a dataset whose isBinary property is Boolean.TRUE gets the
     * predefined binary scheme, and anything else, including a null dataset, gets
     * DefaultHeatMapColorScheme(true). Later calls keep the existing scheme and only rebind it and
     * the painter to the new project.
     */
    public void setProject(Project project) {
        this.project = project;
        dataset = project.getSortedFilteredDataset();
        if(colorScheme == null) {
            if(dataset != null && dataset.getColumnCount() == 1) {
                colorScheme = new DefaultHeatMapColorScheme(false);
            } else if(dataset != null && Boolean.TRUE.equals(dataset.getProperty("isBinary"))) {
                colorScheme = new DefaultHeatMapColorScheme(true);
                HeatMapColorSchemeOptionsPanel.loadPredefinedColorScheme(colorScheme, "binary");
            } else {
                colorScheme = new DefaultHeatMapColorScheme(true);
            }
        }
        elementPainter.setProject(project);
        colorScheme.setProject(project);
        colorScheme.getLegend().setVisible(elementPainter.setColorScheme(colorScheme));
    }

    /**
     * Covers rows top to bottom-1 and columns left to right-1, each placed at its own position
     * with the uniform sizes from the two SizesAndPositions.
     */
    public void draw(Graphics2D g2, int left, int right, int top, int bottom,
                     SizesAndPositions columnSizesAndPositions, SizesAndPositions rowSizesAndPositions) {
        g2.addRenderingHints(UIUtil.RENDERING_HINTS);

        float rowSize = rowSizesAndPositions.getSize();
        float columnSize = columnSizesAndPositions.getSize();

        int minSize = 7;
        // This local shadows the field: values are drawn only when both sizes exceed 7, so a 7 px
        // row hides them even if the option is on.
        boolean drawValues = this.drawValues && columnSize > minSize && rowSize > minSize;
        FontMetrics fm = null;
        if(drawValues) {
            // scale the font so that a typical value fits into the element
            float fontSize = rowSize - 1;
            Font font = g2.getFont().deriveFont(fontSize);
            int width = g2.getFontMetrics(font).stringWidth("-999.999");
            // The font is shrunk, if needed, so the sample "-999.999" fits the column size less 3.
            // For example, with rowSize 12 and columnSize 30, if the sample measures 44 px at size
            // 11, the new size is 27/44*11 = 6.75. A wider column keeps size 11.
            fontSize = Math.min(fontSize, (columnSize - 3)/width*fontSize);
            g2.setFont(g2.getFont().deriveFont(fontSize));
            fm = g2.getFontMetrics();
        }

        boolean drawGrid = this.drawGrid && columnSize > minSize && rowSize > minSize;
        Rectangle2D.Float rect = new Rectangle2D.Float();

        if(drawGrid && elementPainter instanceof DefaultElementPainter) {
            // no grid when elements are drawn as shapes
            drawGrid = !((DefaultElementPainter)elementPainter).isUseShape();
        }

        // Kept so the caller's stroke is put back after each grid outline and the painter's next
        // cell is not drawn with the thin grid stroke.
        Stroke stroke = g2.getStroke();

        // When the color scheme names a series, cells and their text read values through a
        // DatasetSeriesAdapter over that series; otherwise the renderer's own dataset is used.
        Dataset dataset = colorScheme.getDatasetName() == null ? this.dataset :
                new DatasetSeriesAdapter(this.dataset, colorScheme.getDatasetName());

        float gridStrokeWidth = 0.5f;
        Stroke gridStroke = new BasicStroke(gridStrokeWidth);
        for(int row = top; row < bottom; row++) {
            float py = rowSizesAndPositions.getPosition(row);
            for(int column = left; column < right; column++) {
                float px = columnSizesAndPositions.getPosition(column);
                elementPainter.draw(g2, dataset, row, column, px, py, columnSize, rowSize);

                if(drawValues) {
                    g2.setColor(Color.BLACK);

                    float d = dataset.getValue(row, column);
                    String val = Formatter.format(d);

                    // fm is non-null here because the same drawValues flag set it above; text is
                    // centred horizontally, with its baseline one pixel below the cell's vertical
                    // centre.
                    g2.drawString(val, px + columnSize/2 - fm.stringWidth(val)/2, py + rowSize/2 + 1);
                }

                // The outline is drawn after the painter so it sits on top of the cell fill.
                if(drawGrid) {
                    rect.x = px;
                    rect.y = py;
                    rect.width = columnSize;
                    rect.height = rowSize;
                    g2.setStroke(gridStroke);
                    g2.setColor(gridColor);
                    g2.draw(rect);
                    g2.setStroke(stroke);
                }
            }
        }

        // draw the masked rows if necessary
        if(maskedRowIndices != null && maskedRowIndices.size() > 0) {
            // The dimming is 80% opaque dark gray; the old composite is restored afterwards so
            // later drawing on g2 is not translucent.
            Composite oldComposite = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
            g2.setColor(Color.DARK_GRAY);
            float leftx = columnSizesAndPositions.getPosition(left);
            // The band runs from the left edge of column left to the position of column right, the
            // first column past the range.
            float rightx = columnSizesAndPositions.getPosition(right);
            for(int row = top; row < bottom; row++) {
                boolean mask = maskedRowIndices.contains(row);
                if(mask) {
                    float y = rowSizesAndPositions.getPosition(row);
                    rect.setRect(leftx, y, rightx - leftx, rowSizesAndPositions.getSize());
                    g2.fill(rect);
                }
            }
            g2.setComposite(oldComposite);
        }
        // draw the masked columns if necessary
        if(maskedColumnIndices != null && maskedColumnIndices.size() > 0) {
            Composite oldComposite = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
            g2.setColor(Color.DARK_GRAY);
            float topy = rowSizesAndPositions.getPosition(top);
            float bottomy = rowSizesAndPositions.getPosition(bottom);
            for(int column = left; column < right; column++) {
                boolean mask = maskedColumnIndices.contains(column);
                if(mask) {
                    float x = columnSizesAndPositions.getPosition(column);
                    rect.setRect(x, topy, columnSizesAndPositions.getSize(), bottomy - topy);
                    g2.fill(rect);
                }
            }
            g2.setComposite(oldComposite);
        }
    }

    public int getBottom(Rectangle rect, SizesAndPositions sizesAndPositions) {
        return HeatMapElementPanel.getBottom(dataset.getRowCount(), rect, sizesAndPositions);
    }

    public HeatMapColorScheme getColorScheme() {
        return colorScheme;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public Color getGridColor() {
        return gridColor;
    }

    /**
     * The start column is capped at the column count, so a rectangle past the last column yields
     * an empty range, e.g. with 10 columns a value of 12 becomes 10.
     */
    public int getLeft(Rectangle rect, SizesAndPositions sizesAndPositions) {
        int left = HeatMapElementPanel.getLeft(rect, sizesAndPositions);
        if(left >= dataset.getColumnCount()) {
            left = dataset.getColumnCount();
        }
        return left;
    }

    public Project getProject() {
        return project;
    }

    public int getRight(Rectangle rect, SizesAndPositions sizesAndPositions) {
        return HeatMapElementPanel.getRight(dataset.getColumnCount(), rect, sizesAndPositions);
    }

    public int getTop(Rectangle rect, SizesAndPositions sizesAndPositions) {
        return HeatMapElementPanel.getTop(dataset.getRowCount(), rect, sizesAndPositions);
    }

    public boolean isDrawGrid() {
        return drawGrid;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public void setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setGridColor(Color c) {
        this.gridColor = c;
    }

    ElementPainter getElementPainter() {
        return elementPainter;
    }

    /**
     * The current scheme is disposed first. Only when a different scheme is passed are the old
     * scheme's change listeners copied onto the new one. The new scheme is then bound to the
     * project, the painter's answer sets legend visibility, and the legend is laid out and
     * repainted.
     */
    void setColorScheme(HeatMapColorScheme colorScheme) {
        this.colorScheme.dispose();
        ChangeListener[] savedListeners = new ChangeListener[0];
        if(this.colorScheme != colorScheme) {
            savedListeners = this.colorScheme.getChangeListeners();
        }
        this.colorScheme = colorScheme;
        for(ChangeListener l : savedListeners) {
            this.colorScheme.addChangeListener(l);
        }
        this.colorScheme.setProject(project);
        this.colorScheme.getLegend().setVisible(elementPainter.setColorScheme(colorScheme));
        this.colorScheme.getLegend().revalidate();
        this.colorScheme.getLegend().repaint();
    }

    /**
     * The painter is bound to the project and scheme only once a project exists; before that,
     * setProject does this binding.
     */
    void setElementPainter(ElementPainter elementPainter) {
        this.elementPainter = elementPainter;
        if(project != null) {
            elementPainter.setProject(project);
            colorScheme.getLegend().setVisible(elementPainter.setColorScheme(colorScheme));
        }
    }

    /**
     * Returns true only when both the old and new masks are empty, e.g. replacing an empty set
     * with another empty one; any real change returns false. The argument must be non-null, since
     * its size is read.
     */
    boolean setMaskedColumnIndices(TIntHashSet maskedColumnIndices) {
        boolean ret = this.maskedColumnIndices.size() == 0 && maskedColumnIndices.size() == 0;
        this.maskedColumnIndices = maskedColumnIndices;
        return ret;
    }

    boolean setMaskedRowIndices(TIntHashSet maskedRowIndices) {
        boolean ret = this.maskedRowIndices.size() == 0 && maskedRowIndices.size() == 0;
        this.maskedRowIndices = maskedRowIndices;
        return ret;
    }

    /**
     * Refreshes the dataset from the project and rebinds the painter; the color scheme is neither
     * reselected nor rebound here.
     */
    void updateDataset() {
        dataset = project.getSortedFilteredDataset();
        elementPainter.setProject(project);
    }
}
