/*
 * Colours chart items by a vector and keeps the colour legend in step with it. An inner
 * Highlighter forwards its change notifications to notifyHighlighterChanged. The constructor hands
 * that same highlighter to the ColorByChartLegend it builds. Setting a different vector clears the
 * highlighting, and updateLegend pushes the subclass's visual mapper and the re-indexed vector to
 * the legend.
 */
package org.tornenex.genee.chart;

import java.awt.Color;

import org.tornenex.genee.category.VectorVisualMapper;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.Vector;

public abstract class ColorBy extends ColorSizeShapeAttribute {

    private Highlighter highlighter = new Highlighter() {
        /**
         * Notify all observers that selection has changed
         */
        @Override
        protected void notifyChanged() {
            ColorBy.this.notifyHighlighterChanged();
        }
    };

    public ColorBy() {
        legend = new ColorByChartLegend(highlighter);
    }

    public Highlighter getHighlighter() {
        return highlighter;
    }

    /**
     * Set the vector to color by
     */
    @Override
    public void setVector(OrientedVector v)
    {
        // Compares by reference, so passing the current vector again keeps the highlighting.
        if (v != vector) {
            vector = v;
            highlighter.clearHighlighted(false);
        }
    }

    /**
     * Update the legend with a new color scheme
     */
    @Override
    public void updateLegend() {

        Vector vectorInSelectedIndicesSpace = getVectorInSelectedIndicesSpace(vector);
        if (vectorInSelectedIndicesSpace != null) {
            VectorVisualMapper<Color> visualMapper = getVisualMapper(vector.isRowVector());
            legend.setVectorVisualMapper(visualMapper);
            legend.setVector(vectorInSelectedIndicesSpace);
        }
        else {
            legend.setVector(null);
        }

    }


    protected abstract VectorVisualMapper<Color> getVisualMapper(boolean rowVector);
}
