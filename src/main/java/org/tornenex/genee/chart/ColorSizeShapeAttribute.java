package org.tornenex.genee.chart;

import javax.swing.JComponent;

import org.tornenex.genee.gui.AbstractLegend;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.Vector;

/**
 * Holds the vector and legend for one colour, size or shape attribute applied to chart items.
 */
public abstract class ColorSizeShapeAttribute {

    /**
     * Holds the vector we are applying colorSizeShape to
     */
    protected OrientedVector vector;

    /**
     * Legend for the object
     */
    protected AbstractLegend legend;

    public JComponent getLegend() { return legend; }

    protected abstract void notifyHighlighterChanged();

    protected abstract Vector getVectorInSelectedIndicesSpace(OrientedVector oriented);

    /**
     * Set the vector to apply the attribute to
     */
    public abstract void setVector(OrientedVector vector);

    /**
     * Update the legend with a new scheme
     */
    public abstract void updateLegend();

    /**
     * Get an OrientedVector of the model indices
     */
    public OrientedVector getModelVector() {
        // Returns the stored vector itself, or null if none is set.
        return vector;
    }
}
