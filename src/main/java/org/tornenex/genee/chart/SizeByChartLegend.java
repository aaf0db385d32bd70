/*
 * Legend that draws a size icon for each value, scaling each icon by the fraction map that SizeBy
 * supplies.
 */
package org.tornenex.genee.chart;

import java.util.Map;

import javax.swing.Icon;

import org.tornenex.genee.gui.AbstractLegend;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.gui.SizeByIcon;

/**
 * A legend that displays "size by" information.
 */
public class SizeByChartLegend extends AbstractLegend {

    private Map<Object, Float> valueToPercent;
    private float maxSize = 16;
    private float minSize = 2;

    public SizeByChartLegend(Highlighter chartHighlighter) {
        super(chartHighlighter);
    }

    public void setMaxSize(float maxSize) {
        this.maxSize = maxSize;
    }

    public void setValueToPercent(Map<Object, Float> valueToPercent) {
        this.valueToPercent = valueToPercent;
    }

    protected Icon createIcon(Object value) {
        Float percentMaxSize = valueToPercent.get(value);
        // setValueToPercent must have been called with a map holding this value. For a fraction of
        // 0.5 the size is 2 + 16 × 0.5 = 10.
        return new SizeByIcon(minSize + maxSize * percentMaxSize, maxSize);
    }

    /**
     * Left empty, so sizes cannot be edited from the legend.
     */
    protected void showEditDialog(Object value) {

    }

}
