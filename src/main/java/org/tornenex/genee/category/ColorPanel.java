/*
 * Base for panels that paint category colors: it holds the color model mapping a category vector
 * and value to a color, the heatmap sizes and positions, the pixel height per category and whether
 * grid lines are drawn.
 */
package org.tornenex.genee.category;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.matrix.Vector;

public abstract class ColorPanel extends JPanel implements Drawable {

    protected VectorColorModel categoryColorModel;
    protected SizesAndPositions sizesAndPositions;

    /**
     * Pixel height of one category row, 10 by default.
     */
    protected int categorySize = 10;
    protected boolean gridVisible = true;

    public ColorPanel() {

        setMinimumSize(new Dimension());
        setBackground(Color.WHITE);

        setSizePerClass(categorySize);

    }

    public VectorColorModel getCategoryColorModel() {
        return categoryColorModel;
    }

    /**
     * Delegates to the color model, so a model must be set first.
     */
    public Color getColor(Vector categoryGroup, String category) {
        return categoryColorModel.getMappedValue(categoryGroup, category);
    }

    public int getSizePerClass() {
        return categorySize;
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setCategoryColorModel(VectorColorModel categoryColorModel) {
        this.categoryColorModel = categoryColorModel;
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
    }

    /**
     * Revalidates so the preferred size is recomputed, then fires a "sizePerClass" property change
     * with the old and new values.
     */
    public void setSizePerClass(int size) {
        int oldValue = categorySize;
        categorySize = size;
        revalidate();
        firePropertyChange("sizePerClass", oldValue, categorySize);
    }

    public void setSizesAndPositions(SizesAndPositions sizesAndPositions) {
        this.sizesAndPositions = sizesAndPositions;
    }

}
