package org.tornenex.genee.heatmap;

import java.awt.Graphics2D;

import org.tornenex.genee.matrix.Dataset;

/**
 * Interface for drawing heat map elements, typically the drawing of colors but it also
 * allows for more general drawing.
 *
 */
public interface ElementPainter {

    ElementPainter copy();

    /**
     * Draws cell (row, col) of the dataset into the rectangle starting at x, y with the given
     * size.
     */
    void draw(Graphics2D g, Dataset dataset, int row, int col, float x, float y, float width, float height);

    boolean setColorScheme(HeatMapColorScheme colorScheme);

    void setProject(Project project);
}
