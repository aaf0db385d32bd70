/*
 * Defines the per-item visual properties a renderer queries while painting: colour, shape, size,
 * bar size and stroke, plus selection state. Each property is addressed by dataset, series and
 * item index. The setters choose what drives colour, size and shape: a highlighter, a vector, or
 * the series. init hands over the selection model together with dataset and series counts.
 */
package org.tornenex.genee.chart;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Map;

import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.category.VectorVisualMapper;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.matrix.Vector;

public interface ChartPropertiesSupplier {

    /**
     * Return a gutter size to allow room for offset bars, etc.  If zero no gutter is used.
     */
    public float getGutter();

    /**
     * BoxPlotChartRenderer calls this once per item and paints every part of that item's box plot
     * in the returned colour.
     */
    public Color getItemColor(XYChartDataset chartDataset, int datasetIndex, int seriesIndex, int itemIndex);

    /**
     * The size arrives as an argument instead of being looked up, so the caller decides it.
     */
    public Shape getItemShape(
            XYChartDataset chartDataset,
            int datasetIndex,
            int seriesIndex, int itemIndex, float size);

    public float getItemSize(XYChartDataset chartDataset,
                             int datasetIndex,
                             int seriesIndex, int itemIndex);

    public Stroke getSeriesStroke(XYChartDataset chartDataset,
                                  int datasetIndex,
                                  int seriesIndex);

    public boolean isSizeBySeries();

    public float getBarSize(XYChartDataset chartDataset,
                            int datasetIndex,
                            int seriesIndex, int itemIndex);

    public Stroke getItemStroke(XYChartDataset chartDataset,
                                  int datasetIndex,
                                  int seriesIndex, int itemIndex);

        /**
         * Hands the implementation a ChartSelectionModel along with the dataset count and
         * maxSeriesCount.
         */
        public void init(ChartSelectionModel chartSelectionModel,
                     int datasetCount,
                     int maxSeriesCount);

    /**
     * Takes the same three indices that ChartSelectionModel stores; that model treats -1 as
     * covering a whole series or dataset.
     */
    public boolean isSelected(XYChartDataset chartDataset,
                              int datasetIndex,
                              int seriesIndex, int itemIndex);

    public boolean isSelectionEmpty();


    public void setDefaultColor(Color color);


    /**
     * Colour, size and shape can each be bound to a separate Highlighter.
     */
    public void setColorByChartHighlighter(Highlighter colorByChartHighlighter);

    public void setSizeByChartHighlighter(Highlighter sizeByChartHighlighter);

    public void setShapeByChartHighlighter(Highlighter shapeByChartHighlighter);

    /**
     * Shape maps vector values through a visual mapper of Integer values, while setSizeByVector
     * takes a plain map from values to float sizes.
     */
    public void setShapeByVector(Vector vector, VectorVisualMapper<Integer> visualMapper);

    public void setSizeByVector(Vector vector, Map<Object, Float> sizeMap);

    public void setColorByVector(Vector vector);

    public void setShapeBySeries(boolean shapeBySeries);

    public void setSizeBySeries(boolean sizeBySeries);

    public void setColorModel(VectorColorModel model);

    public void setColorBySeries(boolean selected);
}
