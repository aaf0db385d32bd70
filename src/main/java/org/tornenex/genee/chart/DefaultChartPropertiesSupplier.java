/*
 * Supplies the colour, shape, point or bar size and stroke of each XY chart item by combining a
 * selection model with three optional value vectors (colour, size, shape), each paired with a
 * highlighter. A vector is read at the series index or the item index, depending on its matching
 * BySeries flag. Its value then goes to colorModel for a colour, to vectorShapeModel for a shape
 * index, or to the valueToPercent map for a size fraction. An item fades when a selection exists
 * without it, or when any active vector's highlighter does not highlight its value. Call init with
 * the chart size first, since updateSize derives every size limit from it. Whenever a vector is
 * set, its highlighter must be set as well, because the getters use it without a null check.
 */
package org.tornenex.genee.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Map;

import org.tornenex.genee.category.QualitativeColorSchemes;
import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.category.VectorShapeModel;
import org.tornenex.genee.category.VectorVisualMapper;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.matrix.Vector;

public class DefaultChartPropertiesSupplier implements ChartPropertiesSupplier {
    /**
     * Alpha out of 255 given to faded items, so they stay visible but recede behind selected and
     * highlighted ones.
     */
    private final static int FADED_ALPHA = 60;  // Setting Alpha of color

    /**
     * Width 2 stroke for selected items when no size vector is set; unselected items get the width
     * 1 DEFAULT_STROKE.
     */
    public static final Stroke DEFAULT_SELECTED_STROKE = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public static final Stroke DEFAULT_STROKE = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    private ChartSelectionModel chartSelectionModel;

    private Highlighter sizeByChartHighlighter;
    private Highlighter shapeByChartHighlighter;
    private Highlighter colorByChartHighlighter;

    private boolean colorBySeries = true;
    private boolean sizeBySeries = true;
    private boolean shapeBySeries = true;

    /**
     * Colour of selected items, and of every item when no colour vector is set.
     */
    private Color defaultColor = QualitativeColorSchemes.getTenColor(0);
    private VectorColorModel colorModel;
    private Vector colorByVector;
    private float maxBarWidth;

    private float minBarWidth;
    private float maxPointSize;
    /**
     * Overwritten by updateSize, which init and setSizeByVector both run.
     */
    private float minPointSize = 2;

    /**
     * Stroke width range used with a size vector: width = percent * 9 + 1, scaled by 1.2 when the
     * item is selected.
     */
    private int maxStrokeSize = 9;
    private int minStrokeSize = 1;
    /**
     * Smaller of the chart's width and height as passed to init; updateSize scales every size
     * limit from it.
     */
    private int minWidthHeight;
    private int itemShape = 0;

    private VectorVisualMapper<Integer> vectorShapeModel;
    private Vector shapeByVector;
    private Vector sizeByVector;

    /**
     * Fraction for each size-vector value; its entry count also divides the maximum sizes to give
     * the minimum sizes in updateSize.
     */
    private Map<Object,Float> valueToPercent;

    @Override
    public float getBarSize(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return getSize(chartDataset, datasetIndex, seriesIndex, itemIndex, minBarWidth, maxBarWidth);
    }

    public Highlighter getColorByChartHighlighter() {
        return this.colorByChartHighlighter;
    }

    public Color getDefaultColor() {
        return this.defaultColor;
    }

    @Override
    public float getGutter() {
        // Leaves room for half the largest point plus 3, e.g. maxPointSize 10 gives 8.
        return maxPointSize / 2 + 3;
    }

    @Override
    public Color getItemColor(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        boolean faded = false;
        if (chartSelectionModel != null && !chartSelectionModel.isEmpty()) {
            // Selected items keep the plain default colour and skip the colour vector and all
            // highlighters.
            if (chartSelectionModel.isSelected(datasetIndex, seriesIndex, itemIndex)) return defaultColor;
            // A non-empty selection fades every unselected item; the highlighter checks below can
            // only add fading, never remove it.
            faded = true;
        }
        // colorModel must be set whenever colorByVector is, because it maps this value to the base
        // colour without a null check.
        final Object colorByValue = colorByVector != null ? colorByVector.getValue(getColorByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex)) : null;
        final Color color = colorByVector != null ? colorModel.getMappedValue(colorByVector, colorByValue) : defaultColor;

        // Each active vector is checked on its own, and one highlighter rejecting the item's value
        // is enough to fade it.
        if (colorByVector != null && !colorByChartHighlighter.isHighlighted(colorByValue)) faded = true;
        if (sizeByVector != null && !sizeByChartHighlighter.isHighlighted(sizeByVector.getValue(getSizeByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex)))) {
            faded = true;
        }
        if (shapeByVector != null && !shapeByChartHighlighter.isHighlighted(shapeByVector.getValue(getShapeByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex)))) {
            faded = true;
        }

        // Fading keeps red, green and blue and only replaces the alpha with FADED_ALPHA.
        return faded ? new Color(color.getRed(), color.getGreen(), color.getBlue(),FADED_ALPHA) : color;
    }

    @Override
    public Shape getItemShape(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex, float pointSize) {
        if (shapeByVector != null) {
            final Object value = shapeByVector != null?shapeByVector.getValue(getShapeByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex)):null;
            // The shape model turns the vector value into a ShapeUtil index, so it must be passed
            // together with the vector.
            final int index = vectorShapeModel.getMappedValue(shapeByVector, value);        // shapeModel is set when shapeByVector is present
            return ShapeUtil.getShape(index, pointSize);
        }
        else {
            // Without a shape vector, every item uses the fixed itemShape index.
            return ShapeUtil.getShape(itemShape, pointSize);
        }
    }

    @Override
    public float getItemSize(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return getSize(chartDataset, datasetIndex, seriesIndex, itemIndex, minPointSize, maxPointSize);
    }

    @Override
    public Stroke getItemStroke(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return getStroke(chartDataset,datasetIndex,seriesIndex,itemIndex);
    }

    @Override
    public Stroke getSeriesStroke(XYChartDataset chartDataset, int datasetIndex, int seriesIndex) {
        // A series stroke takes the size value and selected state of its item 0.
        return getStroke(chartDataset,datasetIndex,seriesIndex,0);
    }

    public Highlighter getShapeByChartHighlighter() {
        return this.shapeByChartHighlighter;
    }

    public Highlighter getSizeByChartHighlighter() {
        return this.sizeByChartHighlighter;
    }

    @Override
    public void init(ChartSelectionModel chartSelectionModel, int width, int height) {
        this.chartSelectionModel = chartSelectionModel;
        // Only the smaller dimension is kept, and updateSize rescales points and bars from it.
        this.minWidthHeight = Math.min(width, height);
        updateSize();
    }

    public boolean isColorBySeries() {
        return this.colorBySeries;
    }

    @Override
    public boolean isSelected(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        // The checks are combined with OR: membership in the selection model, or a highlighter
        // that has something highlighted and highlights this item's value, is enough.
        if (chartSelectionModel != null && !chartSelectionModel.isEmpty() && chartSelectionModel.isSelected(datasetIndex,seriesIndex,itemIndex)) return true;
        if (colorByVector != null && !colorByChartHighlighter.isHighlightedEmpty() && colorByChartHighlighter.isHighlighted(colorByVector.getValue(getColorByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex)))) return true;
        if (sizeByVector != null && !sizeByChartHighlighter.isHighlightedEmpty() && sizeByChartHighlighter.isHighlighted(sizeByVector.getValue(getSizeByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex)))) return true;
        if (shapeByVector != null && !shapeByChartHighlighter.isHighlightedEmpty() && shapeByChartHighlighter.isHighlighted(shapeByVector.getValue(getShapeByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex)))) return true;
        return false;
    }

    @Override
    public boolean isSelectionEmpty() {
        // The result is true only when the selection is empty and no active vector's highlighter
        // holds any highlighted value.
        if (chartSelectionModel != null && !chartSelectionModel.isEmpty()) return false;
        if (colorByVector != null && !this.colorByChartHighlighter.isHighlightedEmpty()) return false;
        if (sizeByVector != null && !this.sizeByChartHighlighter.isHighlightedEmpty()) return false;
        if (shapeByVector != null && !this.shapeByChartHighlighter.isHighlightedEmpty()) return false;
        return true;
    }

    public boolean isShapeBySeries() {
        return this.shapeBySeries;
    }

    @Override
    public boolean isSizeBySeries() {
        return sizeBySeries;
    }

    @Override
    public void setColorByChartHighlighter(Highlighter highlighter) {
        this.colorByChartHighlighter = highlighter;
    }

    @Override
    public void setColorBySeries(boolean colorBySeries) {
        this.colorBySeries = colorBySeries;
    }

    @Override
    public void setColorByVector(Vector colorByVector) {
        // Clears what was highlighted for the old vector, so its values do not carry over to the
        // new one.
        if (colorByChartHighlighter != null) colorByChartHighlighter.clearHighlighted(false);
        this.colorByVector = colorByVector;
    }

    @Override
    public void setColorModel(VectorColorModel colorModel) {
        this.colorModel=colorModel;
    }

    @Override
    public void setDefaultColor(Color defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setItemShape(int shape) {
        this.itemShape = shape;
    }

    @Override
    public void setShapeByChartHighlighter(Highlighter shapeByChartHighlighter) {
        this.shapeByChartHighlighter = shapeByChartHighlighter;
    }

    @Override
    public void setShapeBySeries(boolean seriesMode) {
        this.shapeBySeries = seriesMode;
    }

    @Override
    public void setShapeByVector(Vector vector, VectorVisualMapper<Integer> model) {
        this.shapeByVector = vector;
        if (shapeByChartHighlighter != null) shapeByChartHighlighter.clearHighlighted(false);
        this.vectorShapeModel = model;
    }

    @Override
    public void setSizeByChartHighlighter(Highlighter sizeByChartHighlighter) {
        this.sizeByChartHighlighter = sizeByChartHighlighter;
    }

    @Override
    public void setSizeBySeries(boolean sizeBySeries) {
        this.sizeBySeries = sizeBySeries;
    }

    @Override
    public void setSizeByVector(Vector vector, Map<Object,Float> valueToSize) {
        this.sizeByVector = vector;

        this.valueToPercent = valueToSize;

        // Size limits differ depending on whether a size map exists, so they are recomputed here.
        updateSize();
    }

    public void setVectorShapeModel(VectorShapeModel model) {
        this.vectorShapeModel = model;
    }

    protected int getColorByItemIndex(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        // Chooses which index a vector is read at: series index when colouring by series, else
        // item index; the shape and size versions below follow the same rule.
        return colorBySeries ? seriesIndex : itemIndex;
    }

    protected int getShapeByItemIndex(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return shapeBySeries ? seriesIndex : itemIndex;
    }
    protected int getSizeByItemIndex(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {
        return sizeBySeries ? seriesIndex : itemIndex;
    }

    private float getSize(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex, float minSize, float maxSize) {
        if (sizeByVector != null) {
            final Object value = sizeByVector.getValue(getSizeByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex));

            // Every value the vector can return needs an entry here, because a missing one gives
            // null, and unboxing null throws.
            final Float percent=valueToPercent.get(value);
            // The size is the fraction of the maximum plus the minimum, e.g. max 10, percent 0.5,
            // min 2 gives 7. Without a size vector every item gets the maximum.
            return maxSize * percent + minSize;
        }
        else {
            return maxSize;
        }
    }

    private Stroke getStroke(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex) {

        boolean selected=isSelected(chartDataset, datasetIndex, seriesIndex, itemIndex);

        if (sizeByVector != null) {
            final Object value = sizeByVector.getValue(getSizeByItemIndex(chartDataset, datasetIndex, seriesIndex, itemIndex));
            final Float percent = valueToPercent.get(value);
            // E.g. percent 0.5 gives 0.5 * 9 + 1 = 5.5, or 6.6 when the item is selected.
            return new BasicStroke((selected?1.2f:1f)*(percent * maxStrokeSize + minStrokeSize), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        }
        else {
            return selected?DEFAULT_SELECTED_STROKE:DEFAULT_STROKE;
        }
    }
    private void updateSize() {
        // E.g. a 300x200 chart has minWidthHeight 200, so maxPointSize starts at 20 and
        // maxBarWidth at 160.
        maxPointSize = 0.1f * minWidthHeight;
        maxBarWidth = 0.8f * minWidthHeight;
        if (valueToPercent != null) {
            // With a size map, points are clamped to 8..22; without one, to 4..10.
            if (maxPointSize < 8) maxPointSize = 8;
            else if (maxPointSize > 22) maxPointSize = 22;
        }
        else {
            maxPointSize = Math.min(maxPointSize,10);
            if (maxPointSize < 4) maxPointSize = 4;
        }
        if (valueToPercent != null) {
            int nvalues = valueToPercent.size();
            // Minimums are the maximums divided by the number of distinct size values, e.g. 20 / 4
            // = 5 for points and 160 / 4 = 40 for bars, with points floored at 2.
            minPointSize = maxPointSize / nvalues;
            if (minPointSize < 2) minPointSize = 2;
            minBarWidth = maxBarWidth / nvalues;
        }
        else {
            // Without a size map getSize returns the maximum, so these minimums go unused.
            minPointSize = 0;
            minBarWidth = 0;
        }
    }
}
