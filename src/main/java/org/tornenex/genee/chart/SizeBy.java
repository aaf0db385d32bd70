/*
 * Maps a vector's values to size fractions and keeps a legend and a highlighter in step. setVector
 * rebuilds valueToPercent from the vector's selected-indices view and clears highlights.
 * updateLegend hands that map and its keys to the SizeByChartLegend. Discrete values get evenly
 * spaced fractions in sorted order. Numeric values can instead be scaled between the vector's
 * minimum and maximum.
 */
package org.tornenex.genee.chart;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public abstract class SizeBy extends ColorSizeShapeAttribute {

    private boolean continuous;
    /**
     * Replaced wholesale by setVector, so callers of getValueToPercent holding the old map do not
     * see later updates.
     */
    private Map<Object, Float> valueToPercent = new TreeMap<Object, Float>();
    private Highlighter highlighter;

    public SizeBy() {
        this.highlighter = new Highlighter() {
            protected void notifyChanged() {
                SizeBy.this.notifyHighlighterChanged();
            }
        };
        this.legend = new SizeByChartLegend(this.highlighter);
    }
    
    public Highlighter getHighlighter() {
        return highlighter;
    }

    public Map<Object, Float> getValueToPercent() {
        return valueToPercent;
    }

    @Override
    public void setVector(OrientedVector v) {
        this.vector = v;
        // The map is cleared first, so when the vector view is null the legend ends up with no
        // values.
        this.valueToPercent.clear();
        Vector vectorInSelectedIndicesSpace = getVectorInSelectedIndicesSpace(vector);
        if (vectorInSelectedIndicesSpace != null) {
            this.valueToPercent = createValueToSizeMap(vectorInSelectedIndicesSpace, continuous);
        }
        this.highlighter.clearHighlighted(false);
    }

    @Override
    public void updateLegend() {
        ((SizeByChartLegend)this.legend).setValueToPercent(this.valueToPercent);
        // An empty map is passed on as null rather than as an empty key set.
        this.legend.setValues(this.valueToPercent.size() > 0 ? this.valueToPercent.keySet() : null);
    }

    /**
     * Sorts null before any value and equal to another null; other values compare by natural
     * ordering.
     */
    private static final Comparator<Object> NULLS_FIRST_NATURAL = new Comparator<Object>() {
        @SuppressWarnings("unchecked")
        public int compare(Object a, Object b) {
            if (a == null) {
                return b == null ? 0 : -1;
            }
            if (b == null) {
                return 1;
            }
            return ((Comparable<Object>) a).compareTo(b);
        }
    };

    private static Map<Object, Float> createValueToSizeMap(Vector vector, boolean continuous) {

        // Keys are ordered by the vector's comparator when it has one, and by natural ordering
        // (missing values first) otherwise. That order sets the discrete sizes.
        Map<Object, Float> valueToPercentMaxSize = (vector != null) && (vector.getComparator() != null) ?
                new TreeMap<Object, Float>(vector.getComparator()) :
                new TreeMap<Object, Float>(NULLS_FIRST_NATURAL);

        if (vector != null) {
            if (continuous) {
                // The continuous request is honoured only when the column holds numbers; otherwise
                // values are treated as discrete.
                continuous = Number.class.isAssignableFrom(vector.getColumnClass());
            }
            Set<Object> values = VectorUtil.getValues(vector);
            if (!continuous) {
                // Putting placeholders first lets the TreeMap remove duplicates and sort the keys
                // before any fractions are handed out.
                for (Object value : values) {
                    valueToPercentMaxSize.put(value, 0f);
                }
                // With 4 distinct values the step is 0.25 and the fractions are 0, 0.25, 0.5 and
                // 0.75, so the largest never reaches 1. A single value gets 0.
                float step = valueToPercentMaxSize.size() == 1 ? 0 : 1f / valueToPercentMaxSize.size();
                float percent = 0;
                for (Object value : valueToPercentMaxSize.keySet()) {
                    valueToPercentMaxSize.put(value, percent);
                    percent += step;
                }
            } else {
                float min = VectorUtil.getMin(vector);
                float max = VectorUtil.getMax(vector);
                for (Object value : values) {
                    Number n = (Number)value;
                    // Null and NaN values map to fraction 0, the same as the smallest size.
                    float percent = 0f;
                    if (n != null) {
                        float f = n.floatValue();
                        if (!Float.isNaN(f)) {
                            // Scales f from the vector's min to max range onto 0 to 1.
                            percent = WorldCoordinateMapper.linearScale(f, min, max, 0, 1);
                        }
                    }
                    valueToPercentMaxSize.put(value, percent);
                }
            }
        }
        return valueToPercentMaxSize;
    }

}
