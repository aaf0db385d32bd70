/*
 * Maps vector values to colors, reporting whether a value has a discrete color or which continuous
 * heat map scheme applies.
 */
package org.tornenex.genee.category;

import java.awt.Color;

import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.matrix.Vector;

public interface VectorColorModel extends VectorVisualMapper<Color>
{
    public boolean containsDiscreteColor(Vector vector, Object value);

    public HeatMapColorScheme getContinuousColorScheme(Vector vector);
}
