/*
 * Maps a vector's values to point shapes for a chart, keeping a legend and a highlighter in step.
 * The constructor creates an anonymous Highlighter whose changes call notifyHighlighterChanged,
 * and hands it to a ShapeByChartLegend. setVector stores the vector, passes its selected-indices
 * view to the shape model and clears highlights. updateLegend later gives the legend that same
 * view and model.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.category.VectorShapeModel;
import org.tornenex.genee.category.VectorVisualMapper;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.Vector;

public abstract class ShapeBy extends ColorSizeShapeAttribute {

    private Highlighter highlighter;
    private VectorShapeModel vectorShapeModel = new VectorShapeModel();
    
    public ShapeBy() {
        highlighter = new Highlighter() {
            protected void notifyChanged() {
                ShapeBy.this.notifyHighlighterChanged();
            }
        };
        legend = new ShapeByChartLegend(highlighter);
    }
    
    public Highlighter getHighlighter() {
        return highlighter;
    }

    public VectorVisualMapper getVectorShapeModel() {
        return vectorShapeModel;
    }

    @Override
    public void setVector(OrientedVector v) {
        vector = v;
        Vector vectorInSelectedIndicesSpace = getVectorInSelectedIndicesSpace(vector);
        vectorShapeModel.setVector(vectorInSelectedIndicesSpace);
        // Highlights chosen for the previous vector are dropped so they are not carried over to
        // the new values.
        highlighter.clearHighlighted(false);
    }

    @Override
    public void updateLegend() {
        Vector vectorInSelectedIndicesSpace = getVectorInSelectedIndicesSpace(vector);
        if (vectorInSelectedIndicesSpace != null) {
            legend.setVectorVisualMapper(vectorShapeModel);
            legend.setVector(vectorInSelectedIndicesSpace);
        } else {
            // With no vector view the legend is emptied rather than left showing the old values.
            legend.setVector(null);
        }
    }
}
