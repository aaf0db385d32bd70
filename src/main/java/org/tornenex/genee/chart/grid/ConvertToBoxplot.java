/*
 * Builds a box plot for one grid cell, optionally overlaid with a dot plot of every value.
 * customize slices the model dataset down to the cell, puts all of its values into dataset 0 for a
 * BoxPlotChartRenderer, and in "All points" mode adds one series per slice row as dataset 1, drawn
 * by a DotPlotRenderer with random horizontal offsets. Boolean renderer flags collected by
 * setProperty are replayed onto a fresh renderer on each customize call. init must supply the
 * ChartGrid before customize runs, because colors and panel settings are read from it.
 */
package org.tornenex.genee.chart.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.tornenex.genee.chart.Axis;
import org.tornenex.genee.chart.BoxPlotChartRenderer;
import org.tornenex.genee.chart.ChartToolTipProvider;
import org.tornenex.genee.chart.DefaultBoxPlotChartDataset;
import org.tornenex.genee.chart.DefaultBoxPlotChartSeries;
import org.tornenex.genee.chart.DefaultXYChartDataset;
import org.tornenex.genee.chart.DotPlotRenderer;
import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.chart.ProfileChartSeries;
import org.tornenex.genee.chart.XYChartDataset;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;

public class ConvertToBoxplot implements ConvertToChart {

    public static final String ALL_POINTS = "All points";
    public static final String NONE = "None";
    public static final String OUTLIERS_ONLY = "Outliers only";
    public static final String POINTS = "points";
    private ChartGrid chartGrid;
    /**
     * Only setProperty with POINTS writes the "outliers" flag, so until then the renderer receives
     * no outliers entry at all.
     */
    private String points = OUTLIERS_ONLY;
    /**
     * Boolean renderer flags keyed by property name, copied by copy and applied to each new
     * BoxPlotChartRenderer in customize.
     */
    private Map<String, Boolean> properies = new HashMap<String, Boolean>();

    /**
     * NaN until setXMax is called; nothing in this class reads these bounds except the getters.
     */
    private float xmax = Float.NaN;
    private float xmin = Float.NaN;

    /**
     * Only the renderer flags and the points mode are carried over. The copy has no chartGrid until init is called on
     * it.
     */
    public ConvertToChart copy() {
        ConvertToBoxplot copy = new ConvertToBoxplot();
        copy.properies = new HashMap<String, Boolean>(properies);
        copy.points = points;
        return copy;
    }

    public void customize(final GENEEChart chartPanel,
                          final Dataset modelDataset,
                          final int[] gridRowIndices,
                          final int[] gridColumnIndices,
                          int rowIndex,
                          int columnIndex) {

        BoxPlotChartRenderer boxPlotRenderer = new BoxPlotChartRenderer();
        // Flags are applied in the map's iteration order, which HashMap leaves unspecified.
        for (String key : properies.keySet()) {
            boxPlotRenderer.setProperty(key, properies.get(key).booleanValue());
        }

        DotPlotRenderer dotPlotRenderer = new DotPlotRenderer();

        Dataset dataset = DatasetUtil.sliceView(modelDataset, gridRowIndices, gridColumnIndices);

        DefaultBoxPlotChartDataset boxPlotDataset = new DefaultBoxPlotChartDataset();
        DefaultBoxPlotChartSeries boxPlotSeries = new DefaultBoxPlotChartSeries("Boxplot", 1);
        boxPlotDataset.addSeries(boxPlotSeries);
        // Every value of the slice goes into a single item with a null key, so the box summarises
        // the whole cell regardless of its rows and columns.
        boxPlotSeries.addItem(null, DatasetUtil.asFloatList(dataset));

        List<XYChartDataset> chartDatasets = new ArrayList<XYChartDataset>();
        chartDatasets.add(boxPlotDataset);

        // Only "All points" adds the overlay; "None" and "Outliers only" differ only through the
        // outliers flag written in setProperty.
        if (ALL_POINTS.equals(points)) {
            DefaultXYChartDataset chartDataset = new DefaultXYChartDataset();
            // A fixed seed yields the same offsets each time customize runs, so the points keep
            // their horizontal positions across rebuilds.
            Random random = new Random(123123);
            boolean jitter = true;
            int rows = dataset.getRowCount();
            for (int i = 0; i < rows; i++) {
                final DatasetRowView rowView = new DatasetRowView(dataset);
                rowView.setIndex(i);
                // One offset per column, drawn in row order, so item j of series i reads x[j]
                // through the overridden getX below.
                final float[] x = new float[dataset.getColumnCount()];
                int ncols = dataset.getColumnCount();
                for (int j = 0; j < ncols; j++) {
                    x[j] = WorldCoordinateMapper.linearScale(random.nextFloat(), 0, 1, -0.45f, 0.45f);
                }
                // getX returns the random offsets, and getXMax is pinned at 0.5, just outside the
                // ±0.45 bounds given to linearScale.
                ProfileChartSeries series = new ProfileChartSeries(rowView, null, "") {
                    public float getX(int index) {
                        return x[index];
                    }

                    public float getXMax() {
                        return 0.5f;
                    }
                };
                chartDataset.addSeries(series);
            }
            chartDatasets.add(chartDataset);
            // Series were added in row order, so seriesIndex is the row of the sliced dataset the
            // tooltip is built from.
            dotPlotRenderer.setChartToolTipProvider(new ChartToolTipProvider() {
                public String getToolTipText(XYChartDataset chartDataset, int seriesIndex, int itemIndex) {
                    return DatasetUtil.getToolTipText(dataset, seriesIndex, itemIndex, null, null);
                }
            });
        }

        // chartGrid is dereferenced here, which is why init has to come before customize.
        boxPlotRenderer.getChartPropertiesSupplier().setDefaultColor(chartGrid.getDefaultChartColor());
        boxPlotRenderer.getChartPropertiesSupplier().init(chartPanel.getSelectionModel(),
                (int) chartPanel.getCoordinateMapper().getWidth(),
                (int) chartPanel.getCoordinateMapper().getHeight());
        // Grid properties go to the dot renderer only; the box renderer is set up solely through
        // its properties supplier above.
        chartGrid.setProperties(chartPanel, dotPlotRenderer);

        ChartUtil.setChartProperties(chartPanel, chartGrid, rowIndex, columnIndex, true, true, dotPlotRenderer);

        // Renderer 0 draws the box dataset and renderer 1 the points dataset, matching the order
        // of chartDatasets; in other modes renderer 1 is still set but only one dataset exists.
        chartPanel.setChartRenderer(boxPlotRenderer);
        chartPanel.setChartRenderer(1, dotPlotRenderer);
        chartPanel.setChartDatasets(chartDatasets);
    }

    public void customizeXAxis(Axis axis, GENEEChart[][] chartPanelMatrix, int columnIndex) {
    }

    public void customizeYAxis(Axis axis, GENEEChart[][] chartPanelMatrix, int rowIndex) {
        axis.setIntegerTicks(false);
    }

    public void dispose() {
    }

    public float getXMax() {
        return xmax;
    }

    public float getXMin() {
        return xmin;
    }

    public void init(ChartGrid chartGrid) {
        this.chartGrid = chartGrid;
    }


    public boolean isShapeBySupported() {
        return false;
    }

    public boolean isSizeBySupported() {
        return false;
    }

    public boolean isXAxisVisible() {
        return false;
    }


    /**
     * POINTS takes a non-null String and also derives the "outliers" flag, which is true only for
     * OUTLIERS_ONLY; every other property must carry a Boolean.
     */
    public void setProperty(String property, Object value) {
        if (POINTS.equals(property)) {
            points = (String) value;
            properies.put("outliers", points.equals(OUTLIERS_ONLY));
        } else {
            properies.put(property, (Boolean) value);
        }
    }

    public void setXMax(float xmax) {
        this.xmax = xmax;
    }

    public void setXMin(float xmin) {
        this.xmin = xmin;
    }
}
