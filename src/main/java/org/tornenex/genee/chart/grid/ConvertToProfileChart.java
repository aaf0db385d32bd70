/*
 * Draws profile line charts for grid cells, with one series per row of the cell's slice, or one
 * per column when rowProfile is false, because the slice is then transposed. customize replays
 * stored Boolean flags onto a new LineAndShapeRenderer and installs the series as dataset 0. If
 * the centroid option is on, it appends a second dataset holding the mean or median of all series
 * at each position, draws it with its own renderer at index 1 and selects it. customizeXAxis
 * labels a grid column's shared x axis from the grid's label-by vector, sized to the widest cell
 * in that column. init must come before customize and the axis hooks, because both read chartGrid.
 */
package org.tornenex.genee.chart.grid;

import gnu.trove.list.array.TFloatArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.chart.Axis;
import org.tornenex.genee.chart.ChartToolTipProvider;
import org.tornenex.genee.chart.DefaultXYChartDataset;
import org.tornenex.genee.chart.DefaultXYChartSeries;
import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.chart.LineAndShapeRenderer;
import org.tornenex.genee.chart.ProfileChartSeries;
import org.tornenex.genee.chart.XYChartDataset;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.FunctionInterpreter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.SlicedVector;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.Vector;

public class ConvertToProfileChart implements ConvertToChart {

    private boolean showCentroid;
    private boolean useMeanForCentroid;
    /**
     * True plots one line per slice row; false transposes each slice and plots one line per slice
     * column.
     */
    private boolean rowProfileChart = true;
    private ChartGrid chartGrid;
    public static final String CENTROID_PROPERTY = "Centroid";
    public static final String CENTROID_MEAN_PROPERTY = "Centroid Mean";
    public static final String ADDITIONAL_SERIES_PROPERTY = "Additional Series";

    /**
     * Recomputed from additionalSeriesName at the start of each customize call; -1 when no name is
     * set.
     */
    private int additionalSeriesIndex = -1;
    private String additionalSeriesName;
    /**
     * Boolean renderer flags collected by setProperty under names the class does not handle
     * itself.
     */
    private Map<String, Boolean> properies = new HashMap<String, Boolean>();

    public ConvertToProfileChart(boolean rowProfile) {
        this.rowProfileChart = rowProfile;
    }

    public void dispose() {
    }

    /**
     * additionalSeriesIndex is not copied because customize recomputes it, and the copy still
     * needs init.
     */
    public ConvertToChart copy() {
        ConvertToProfileChart copy = new ConvertToProfileChart(rowProfileChart);
        copy.showCentroid = showCentroid;
        copy.useMeanForCentroid = useMeanForCentroid;
        copy.additionalSeriesName = additionalSeriesName;

        copy.properies = new HashMap<String, Boolean>(properies);

        return copy;
    }

    public void customize(final GENEEChart chartPanel,
                          final Dataset modelDataset,
                          final int[] gridRowIndices,
                          final int[] gridColumnIndices,
                          int rowIndex,
                          int columnIndex) {

        // Resolved against the full model dataset on every call, so changing the name takes effect
        // on the next rebuild.
        additionalSeriesIndex = additionalSeriesName != null ? DatasetUtil.getSeriesIndex(modelDataset, additionalSeriesName) : -1;

        LineAndShapeRenderer renderer = new LineAndShapeRenderer();
        for (String key : properies.keySet()) {
            renderer.setProperty(key, properies.get(key).booleanValue());
        }

        // Grid properties are applied to the renderer after the stored flags are replayed onto it.
        chartGrid.setProperties(chartPanel, renderer);

        Dataset dataset;
        dataset = DatasetUtil.sliceView(modelDataset, gridRowIndices, gridColumnIndices);

        // After transposing, dataset rows are always the lines to draw: a 3x5 slice gives 3 series
        // of 5 points as a row chart, or 5 series of 3 points as a column chart.
        if (!rowProfileChart) {
            dataset = DatasetUtil.transposeView(dataset);
        }

        DefaultXYChartDataset chartDataset = new DefaultXYChartDataset();

        OrientedVector xAxisLabelBy = chartGrid.getXLabelBy();

        boolean isXAxisNumeric = false;
        // add series
        int rows = dataset.getRowCount();
        for (int i = 0; i < rows; i++) {
            DatasetRowView rowView = new DatasetRowView(dataset);
            rowView.setIndex(i);
            ProfileChartSeries series = new ProfileChartSeries(rowView, isXAxisNumeric ? xAxisLabelBy : null, "");
            chartDataset.addSeries(series);
        }

        chartPanel.setChartRenderer(renderer);
        ChartUtil.setChartProperties(chartPanel, chartGrid, rowIndex, columnIndex, rowProfileChart, true, renderer);

        chartPanel.setChartDataset(chartDataset);

        // A final copy is needed for the anonymous class, because dataset was reassigned above.
        final Dataset _dataset = dataset;
        // Series were added in row order of the (possibly transposed) slice, so seriesIndex is the
        // row whose values the tooltip reports.
        renderer.setChartToolTipProvider(new ChartToolTipProvider() {

            public String getToolTipText(XYChartDataset chartDataset, int seriesIndex, int itemIndex) {
                return DatasetUtil.getToolTipText(_dataset, seriesIndex, itemIndex, null, null);
            }
        });


        // Clearing on each rebuild drops selections left over from the previous chart before the
        // centroid is selected again.
        chartPanel.getSelectionModel().clear();

        // addCentroidDataset reads the panel's current dataset, so it must run after
        // setChartDataset.
        if (showCentroid) {
            addCentroidDataset(chartPanel);

            // select the centroid series
            chartPanel.getSelectionModel().add(1, -1, -1);

        }

    }

    public void customizeXAxis(Axis axis, GENEEChart[][] charts, int columnIndex) {
        axis.setHorizontalLabelsRotated(true);

        OrientedVector labelByVector = chartGrid.getXLabelBy();

        Vector vector = null;
        int itemCount;
        if (labelByVector != null) {
            // True when the label vector runs along the plotted positions: column-oriented for row
            // profiles, row-oriented for column profiles. Otherwise only entry 0 is sliced, and
            // setXAxisLabels repeats it for every tick.
            boolean matches = rowProfileChart && !labelByVector.isRowVector() || !rowProfileChart && labelByVector.isRowVector();

            // grab max
            int[] maxIndicesLength = new int[0];
            int nrows = charts.length;
            for (int i = 0; i < nrows; i++) {
                int[] tmp = rowProfileChart ? chartGrid.getDatasetGrid2D().getColumnIndices(i, columnIndex) : chartGrid.getDatasetGrid2D().getRowIndices(i, columnIndex);
                if (tmp.length > maxIndicesLength.length) {
                    maxIndicesLength = tmp;
                }
            }
            // itemCount follows the longest cell even when matches is false, so the single sliced
            // value is spread across that many ticks.
            vector = new SlicedVector(labelByVector, matches ? maxIndicesLength : new int[]{0});
            itemCount = maxIndicesLength.length;
        } else {
            // Without a label vector, the position count comes from the first grid row of this
            // column, and every label is left empty.
            Dataset modelDataset = chartGrid.getDataset();
            Dataset dataset = DatasetUtil.sliceView(modelDataset,
                    chartGrid.getDatasetGrid2D().getRowIndices(0, columnIndex),
                    chartGrid.getDatasetGrid2D().getColumnIndices(0, columnIndex));


            if (!rowProfileChart) {
                dataset = DatasetUtil.transposeView(dataset);
            }
            itemCount = dataset.getColumnCount();
        }

        setXAxisLabels(axis, itemCount, vector);
    }

    public void customizeYAxis(Axis axis, GENEEChart[][] charts, int rowIndex) {
        axis.setIntegerTicks(false);
    }

    public void init(ChartGrid chartGrid) {
        this.chartGrid = chartGrid;
    }

    public boolean isXAxisVisible() {
        return true;
    }

    public void setProperty(String property, Object value) {
        if (CENTROID_PROPERTY.equals(property)) {
            showCentroid = (Boolean) value;
        } else if (CENTROID_MEAN_PROPERTY.equals(property)) {
            useMeanForCentroid = (Boolean) value;
        } else if (ADDITIONAL_SERIES_PROPERTY.equals(property)) {
            additionalSeriesName = (String) value;
        } else {
            properies.put(property, (Boolean) value);
        }

    }

    private void addCentroidDataset(GENEEChart chartPanel) {
        // Expects the panel's dataset to hold at least one series, since both the item count and
        // the x values come from series 0.
        XYChartDataset pointsChartDataset = chartPanel.getChartDataset();

        DefaultXYChartDataset chartDataset = new DefaultXYChartDataset();

        DefaultXYChartSeries series = new DefaultXYChartSeries("Centroid", pointsChartDataset.getItemCount(0));
        chartDataset.addSeries(series);
        int numItems = pointsChartDataset.getItemCount(0);
        // Gathers the y value of every series at each position and reduces them; ys 1, 2 and 9
        // give a mean of 4 and a median of 2.
        for (int itemIdx = 0; itemIdx < numItems; itemIdx++) {
            TFloatArrayList bin = new TFloatArrayList();
            for (int seriesIdx = 0; seriesIdx < pointsChartDataset.getSeriesCount(); seriesIdx++) {
                float y = pointsChartDataset.getY(seriesIdx, itemIdx);
                bin.add(y);
            }
            float x = pointsChartDataset.getX(0, itemIdx);
            series.add(x, useMeanForCentroid ? FloatListStatUtils.mean(new TroveFloatList(bin)) :
                    FloatListStatUtils.median(new TroveFloatList(bin)));
        }

        chartPanel.addChartDataset(chartDataset);

        // The centroid gets its own renderer with the "points" flag false; the flags stored on
        // this instance are not applied to it.
        LineAndShapeRenderer renderer = new LineAndShapeRenderer();
        renderer.setProperty("points", false);
        chartPanel.setChartRenderer(1, renderer);
    }


    private void addFittedPoints(GENEEChart chartPanel, Dataset dataset) {
        float xmin = chartPanel.getXMin();
        float xmax = chartPanel.getXMax();

        int steps = 20;

        float stepSize = (xmax - xmin) / (float) steps;
        steps++;


        FunctionInterpreter functionInterpreter = null;

        XYChartDataset pointsChartDataset = chartPanel.getChartDataset();

        Collection<String> variableNames = functionInterpreter.getVariableNames();

        MetadataModel md = dataset.getRowMetadata();

        Set<String> metadataNames = new HashSet<String>(MetadataUtil.getNames(md));
        List<String> foundMetadataNames = new ArrayList<String>();
        for (String id : variableNames) {
            if (metadataNames.contains(id)) {
                foundMetadataNames.add(id);
            }
        }


        DefaultXYChartDataset chartDataset = new DefaultXYChartDataset();
        int seriesCount = pointsChartDataset.getSeriesCount();
        for (int i = 0; i < seriesCount; i++) {
            float x = xmin;
            DefaultXYChartSeries series = new DefaultXYChartSeries(pointsChartDataset.getSeriesName(i), steps);
            chartDataset.addSeries(series);
            for (String id : foundMetadataNames) {
                Object val = md.getValue(i, id);
                functionInterpreter.setValue(id, val);
            }

            for (int step = 0; step < steps; step++) {
                float y = functionInterpreter.evaluate(x);
                series.add(x, y);
                x += stepSize;
            }

        }

        chartPanel.addChartDataset(chartDataset);
    }


    /**
     * If the vector is shorter than the number of columns, every label is its first value;
     * otherwise labels are its first columns values. Without a vector, all labels are empty.
     */
    private void setXAxisLabels(Axis axis, int columns, Vector xAxisLabelBy) {

        String[] columnNames = null;
        columnNames = new String[columns];
        if (xAxisLabelBy != null) {
            if (xAxisLabelBy.size() < columns) {
                String val = "";
                // If reading entry 0 throws, a message goes to stderr and every label stays empty.
                try {
                    val = Formatter.toString(xAxisLabelBy.getValue(0));
                } catch (Exception x) {
                    System.err.println("Out of bounds");
                }
                Arrays.fill(columnNames, val);
            } else {
                for (int i = 0; i < columns; i++) {
                    columnNames[i] = Formatter.toString(xAxisLabelBy.getValue(i));
                }
            }
        } else {
            Arrays.fill(columnNames, "");
        }

        float[] tickValues = new float[columns];
        boolean isXAxisNumeric = false;
        if (isXAxisNumeric) {
            for (int i = 0; i < columns; i++) {
                Number n = (Number) xAxisLabelBy.getValue(i);
                float x = n != null ? n.floatValue() : Float.NaN;
                tickValues[i] = x;
            }
        } else {
            // Ticks sit at the item indices 0 to columns-1, which are the positions the labels are
            // paired with.
            for (int i = 0; i < columns; i++) {
                tickValues[i] = i;
            }
        }
        axis.setTickLabels(columnNames, tickValues);

    }

    public boolean isSizeBySupported() {
        return true;
    }

    public boolean isShapeBySupported() {
        return true;
    }
}
