/*
 * Maps heat-map cell values to colors, either against one global min/max or against per-row
 * statistics, and passes the resulting value to a replaceable ColorSupplier. Setting a project,
 * dataset name, log scale or metadata field goes through updateDataset. That method builds a
 * dataset view with getDataset, makes RowStats objects for column groups and recomputes the global
 * bounds through updateGlobalMin and updateGlobalMax. During painting, getColor reads the cached
 * row statistics, sets the supplier bounds and normalizes the value. Every public setter ends by
 * notifying the registered ChangeListeners. The static copy, load and save methods copy settings
 * between schemes or a Preferences node.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.io.util.ImageUtil;
import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.math.adjust.LogScaleUnivariateFunction;
import org.tornenex.genee.math.stat.function.MedianAbsoluteDeviation;
import org.tornenex.genee.math.stat.function.StandardDeviation;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetAdapter;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetSeriesAdapter;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * <p><b>Title:</b> DefaultHeatMapColorScheme</p>
 * <p><b>Description:</b> default implementation of a color scheme for a heat map</p>
 *
 */
public class DefaultHeatMapColorScheme implements HeatMapColorScheme {



    /**
     * Holds the color stops and the current min/max bounds. setDiscrete replaces it, and getColor,
     * setRowNormalizedMin/Max and updateGlobalMin/Max all write its bounds.
     */
    private ColorSupplier colorSupplier;
    /**
     * A LinkedHashSet calls listeners in the order they were added and ignores a listener added
     * twice.
     */
    private Set<ChangeListener> listeners = new LinkedHashSet<ChangeListener>();
    /**
     * Global scaling modes: 0 uses the dataset extreme, 1 a percentile (10th for min, 90th for
     * max), and 2 the custom value. Any other value throws in updateGlobalMin/Max once a project
     * is set.
     */
    private int minGlobalScalingMode = 0;
    private int maxGlobalScalingMode = 0;
    private boolean relative;
    private float customGlobalMin;
    private float customGlobalMax;
    /**
     * These are the supplier bounds in relative mode whenever rowScalingMode is not 2. With the
     * defaults -3 and 3, in mode 3 a value three standard deviations below the row mean maps to
     * the lowest color.
     */
    private float rowNormalizedMin = -3;
    private float rowNormalizedMax = 3;
    /**
     * Row scaling modes handled here: 2 spans each row's own min..max, 3 subtracts the mean and
     * divides by the standard deviation, 4 subtracts the median and divides by the MAD.
     */
    private int rowScalingMode = 2;
    private transient HeatMapColorSchemeLegend legend;
    private transient ProjectListener projectListener;
    private transient String datasetName;
    private transient Dataset dataset;
    /**
     * Keyed by column metadata value, with one entry per distinct value. When columns are not
     * split, it has a single entry under the null key.
     */
    private HashMap<Object, RowStats> valueToRowStats;
    private String separateColorSchemesForColumnMetadataField;
    /**
     * The column metadata vector for the chosen field; updateDataset sets it to null when no such
     * vector exists.
     */
    private Vector vector;
    private RowStats rowStats;
    private transient Project project;
    private Color missingColor = Color.LIGHT_GRAY;
    private String customName;
    private boolean discrete;
    private boolean logScale;
    /**
     * Wraps a dataset so that every value read is passed through log2. getDataset creates it only
     * when logScale is set, so bounds and row statistics come out in the same scale that getColor
     * applies.
     */
    private static class Log2Dataset extends DatasetAdapter {
        public Log2Dataset(Dataset dataset) {
            super(dataset);
        }

        @Override
        public float getValue(int rowIndex, int columnIndex) {
            float val = dataset.getValue(rowIndex, columnIndex);
            return LogScaleUnivariateFunction.log2(val);
        }
    }

    /**
     * Inner, non-static class, so maybeUpdate reads the enclosing scheme's rowScalingMode. It
     * caches the statistics of one row over its column subset.
     */
    private class RowStats {
        /**
         * Starts at -1 so the first request, even for row 0, computes statistics.
         */
        private transient float cachedRow = -1;
        private transient DatasetRowView datasetRowView;
        private transient float rowScalingCachedStdev;
        private transient float rowScalingCachedMAD;
        /**
         * getColor later reads the mean from this same instance after maybeUpdate has evaluated
         * it; the MAD object below is used the same way for the median.
         */
        private transient StandardDeviation standardDeviation = new StandardDeviation();
        private transient MedianAbsoluteDeviation medianAbsoluteDeviation = new MedianAbsoluteDeviation();
        private transient float rowCachedMax;
        private transient float rowCachedMin;

        private RowStats(Dataset dataset, int[] columnIndices) {
            datasetRowView = new DatasetRowView(dataset, columnIndices);
        }

        /**
         * Used to prevent this value from updating over and over again. In particular, it's quite possible
         * that a heat map will try to paint more than one row. So when a new row is requested, we want
         * to make sure this only gets updated once.
         *
         * @param row the row whose statistics are needed
         */
        public void maybeUpdate(int row) {
            if(cachedRow != row) {
                cachedRow = row;
                datasetRowView.setIndex(row);
                // Only the statistic the current mode needs is computed. Modes 3 and 4 skip the
                // min/max scan.
                if(rowScalingMode == 3) {
                    rowScalingCachedStdev = standardDeviation.evaluate(datasetRowView);
                } else if(rowScalingMode == 4) {
                    rowScalingCachedMAD = medianAbsoluteDeviation.evaluate(datasetRowView);
                } else {
                    // The extreme starting values let the first non-NaN value replace both.
                    // Example: row [2, NaN, 5] ends with min 2 and max 5; NaN values are skipped.
                    rowCachedMax = -Float.MAX_VALUE;
                    rowCachedMin = Float.MAX_VALUE;
                    int ncols = datasetRowView.size();
                    for (int j = 0; j < ncols; j++) {
                        float d = datasetRowView.getValue(j);
                        if (!Float.isNaN(d)) {
                            rowCachedMax = (d > rowCachedMax) ? d : rowCachedMax;
                            rowCachedMin = (d < rowCachedMin) ? d : rowCachedMin;
                        }
                    }
                }
            }
        }
    }

    /**
     * Default constructor (absolute: {@link #isRelative()} returns false). The color scheme is created
     * using a default {@link MultiGradientColorSupplier}.
     */
    public DefaultHeatMapColorScheme() {
        // Delegates to the boolean constructor, so the default scheme is global.
        this(false);
    }

    /**
     * Constructor setting the "relative" flag (see {@link #isRelative()}). The color scheme is created
     * using a default {@link MultiGradientColorSupplier}.
     *
     * @param relative
     *            <code>true</code> if the color scheme applies to the scale of a given row, otherwise
     *            <code>false</code>
     */
    public DefaultHeatMapColorScheme(boolean relative) {
        this.relative = relative;
        colorSupplier = new MultiGradientColorSupplier();
        // Re-runs updateDataset on every project event, so row statistics and global bounds follow
        // sorting and filtering.
        projectListener = new ProjectListener() {
            @Override
            public void projectChanged(ProjectEvent e) {
                updateDataset();
            }
        };
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    @Override
    public void dispose() {
        // Detaches from the project so it no longer calls updateDataset.
        if(project != null) {
            project.removeProjectListener(projectListener);
        }
    }

    @Override
    public ChangeListener[] getChangeListeners() {
        return listeners.toArray(new ChangeListener[0]);
    }

    /**
     * Derives a color from a value in several steps: missing values, log scale, then in relative
     * mode per-row bounds and normalization.
     */
    @Override
    public Color getColor(int row, int column, float value) {
        // NaN is checked before the log transform and returns missingColor directly.
        if(Float.isNaN(value)) {
            return missingColor;
        }
        // Raw values arrive unlogged, so log2 is applied here to match the Log2Dataset view used
        // for the statistics.
        if(logScale) {
            value = LogScaleUnivariateFunction.log2(value);
        }
        if(relative) {
            // When columns are split by a metadata field, the RowStats for this column's metadata
            // value is used; otherwise the shared one.
            RowStats rowStats = (separateColorSchemesForColumnMetadataField != null && vector != null) ?
                valueToRowStats.get(vector.getValue(column)) : this.rowStats;
            rowStats.maybeUpdate(row);
            // In mode 2 the supplier spans the row's own range. Example: a row with min 1 and max
            // 9 gets bounds 1..9, so 9 takes the top color. Other modes use the fixed normalized
            // bounds.
            if (rowScalingMode != 2) {
                colorSupplier.setMin(rowNormalizedMin);
                colorSupplier.setMax(rowNormalizedMax);
            } else if(rowScalingMode == 2) {
                colorSupplier.setMin(rowStats.rowCachedMin);
                colorSupplier.setMax(rowStats.rowCachedMax);
            }
            // Example for mode 3: mean 4 and standard deviation 2 turn a value of 8 into 2, which
            // lies inside the default -3..3.
            if(rowScalingMode == 3) {
                value -= rowStats.standardDeviation.getMean();
                value /= rowStats.rowScalingCachedStdev;
            } else if(rowScalingMode == 4) {
                value -= rowStats.medianAbsoluteDeviation.getMedian();
                value /= rowStats.rowScalingCachedMAD;
            }
        }
        // The value passed on may be log-transformed or normalized; the supplier maps it within
        // its current bounds.
        return colorSupplier.getColor(row, column, value);
    }

    @Override
    public Color[] getColors() {
        return colorSupplier.getColors();
    }

    @Override
    public float getCustomGlobalMax() {
        return customGlobalMax;
    }

    @Override
    public float getCustomGlobalMin() {
        return customGlobalMin;
    }

    @Override
    public String getDatasetName() {
        return datasetName;
    }

    @Override
    public float[] getFractions() {
        return colorSupplier.getFractions();
    }

    /**
     * Implementation strategy: If {@link #legend} is null, create a new legend.
     * Then return it.
     *
     * @return the legend for this color scheme
     */
    @Override
    public HeatMapColorSchemeLegend getLegend() {
        // Created lazily; until then repaintLegend does nothing.
        if(legend == null) {
            legend = new HeatMapColorSchemeLegend(this);
        }
        return legend;
    }

    @Override
    public float getMax() {
        // In relative mode 2 this returns a fixed 1 rather than a row's max, and other relative
        // modes return rowNormalizedMax. In global mode it returns the bound last set by
        // updateGlobalMax.
        if(isRelative()) {
            if(getRowScalingMode() == 2) {
                return 1;
            } else {
                return getRowNormalizedMax();
            }
        } else {
            return colorSupplier.getMax();
        }
    }

    @Override
    public int getMaxGlobalScalingMode() {
        return maxGlobalScalingMode;
    }

    @Override
    public float getMin() {
        // Mirrors getMax: -1 for relative mode 2, rowNormalizedMin for other relative modes,
        // otherwise the supplier's bound.
        if(isRelative()) {
            if(getRowScalingMode() == 2) {
                return -1;
            } else {
                return getRowNormalizedMin();
            }
        } else {
            return colorSupplier.getMin();
        }
    }

    @Override
    public int getMinGlobalScalingMode() {
        return minGlobalScalingMode;
    }

    @Override
    public Color getMissingColor() {
        return missingColor;
    }

    @Override
    public String getName() {
        // A name set through setName or load takes precedence over the mode-based default.
        if(customName != null) return customName;
        return isRelative() ? "relative" : "global";
    }

    @Override
    public float getRowNormalizedMax() {
        return rowNormalizedMax;
    }

    @Override
    public float getRowNormalizedMin() {
        return rowNormalizedMin;
    }

    @Override
    public int getRowScalingMode() {
        return rowScalingMode;
    }

    @Override
    public String getSeparateColorSchemesForColumnMetadataField() {
        return separateColorSchemesForColumnMetadataField;
    }


    @Override
    public boolean isDiscrete() {
        return discrete;
    }

    @Override
    public boolean isLogScale() {
        return logScale;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    @Override
    public void setColors(Color[] colors) {
        // Spaces the stops evenly from 0. Example: three colors give step 0.5 and fractions 0,
        // 0.5, 1.0. A single color gets fraction 0.
        float[] fractions = new float[colors.length];
        float step = 1.0f / (colors.length - 1);
        float f = 0;
        for (int i = 0; i < colors.length; i++) {
            fractions[i] = f;
            f += step;
        }
        setColors(colors, fractions);
        notifyListeners();
    }

    @Override
    public void setColors(Color[] colors, float[] fractions) {
        // Changes the stops and colors only; the bounds stay as they were.
        colorSupplier.setPaint(fractions, colors);
        repaintLegend();
        notifyListeners();
    }

    @Override
    public void setDatasetName(String datasetName) {
        // The name selects a series in getDataset, so the views and bounds are rebuilt.
        this.datasetName = datasetName;
        updateDataset();
        notifyListeners();
    }

    @Override
    public void setDiscrete(boolean discrete) {
        // Does nothing when the flag is unchanged, so the current supplier and its settings are
        // kept.
        if(this.discrete != discrete) {
            this.discrete = discrete;
            // save source, so that we can set colors after creating target
            ColorSupplier oldColorSupplier = this.colorSupplier;
            // create target
            ColorSupplier newColorSupplier = (discrete) ? new DiscreteColorSupplier() : new MultiGradientColorSupplier();
            // configure target
            newColorSupplier.setMin(oldColorSupplier.getMin());
            // The new supplier takes the old bounds and paint, so switching type keeps both colors
            // and range.
            newColorSupplier.setMax(oldColorSupplier.getMax());
            newColorSupplier.setPaint(oldColorSupplier.getFractions(), oldColorSupplier.getColors());
            // associate new target with parent
            this.colorSupplier = newColorSupplier;
            // Recomputes the global bounds on the new supplier when a project is set.
            updateDataset();
            repaintLegend();
            notifyListeners();
        }
    }

    @Override
    public void setGlobalMaxMode(int mode) {
        // absolute max must set relative to false
        this.relative = false;
        this.maxGlobalScalingMode = mode;
        updateGlobalMax();
        notifyListeners();
    }

    @Override
    public void setGlobalMaxMode(int mode, float customValue) {
        // absolute max must set relative to false
        this.relative = false;
        this.maxGlobalScalingMode = mode;
        // The custom value is stored before updateGlobalMax so that mode 2 applies it at once.
        this.customGlobalMax = customValue;
        updateGlobalMax();
        notifyListeners();
    }

    @Override
    public void setGlobalMinMode(int mode) {
        // absolute min must set relative to false
        this.relative = false;
        this.minGlobalScalingMode = mode;
        updateGlobalMin();
        notifyListeners();
    }

    @Override
    public void setGlobalMinMode(int mode, float customValue) {
        // absolute min must set relative to false
        this.relative = false;
        this.minGlobalScalingMode = mode;
        // Stored first for the same reason as customGlobalMax.
        this.customGlobalMin = customValue;
        updateGlobalMin();
        notifyListeners();
    }

    @Override
    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
        updateDataset();
        notifyListeners();
    }

    @Override
    public void setMissingColor(Color missingColor) {
        this.missingColor = missingColor;
        notifyListeners();
    }

    @Override
    public void setName(String name) {
        this.customName = name;
        notifyListeners();
    }

    @Override
    public void setProject(Project p) {
        // Moves the listener from the old project to the new one, so only the current project
        // triggers updates.
        if(project != null) {
            project.removeProjectListener(projectListener);
        }
        project = p;
        if(project != null) {
            project.addProjectListener(projectListener);
        } else {
            System.out.println("Project is null.");
        }
        // Without a project, updateDataset leaves the dataset and statistics as they were.
        updateDataset();
        notifyListeners();
    }

    @Override
    public void setRelative(boolean relative) {
        // updateGlobalMin/Max return early when relative, so only a switch to global recomputes
        // bounds. In relative mode getColor sets them per call.
        this.relative = relative;
        updateGlobalMin();
        updateGlobalMax();
        notifyListeners();
    }

    @Override
    public void setRowNormalizedMax(float rowNormalizedMax) {
        this.rowNormalizedMax = rowNormalizedMax;
        // Pushed to the supplier at once so the legend shows the new bound before the next
        // getColor.
        colorSupplier.setMax(rowNormalizedMax);
        repaintLegend();
        notifyListeners();
    }

    @Override
    public void setRowNormalizedMin(float rowNormalizedMin) {
        this.rowNormalizedMin = rowNormalizedMin;
        colorSupplier.setMin(rowNormalizedMin);
        repaintLegend();
        notifyListeners();
    }

    @Override
    public void setRowScalingMode(int mode) {
        // Resets the supplier to the normalized bounds. In mode 2, getColor replaces them with row
        // values on the next call.
        this.rowScalingMode = mode;
        colorSupplier.setMin(rowNormalizedMin);
        colorSupplier.setMax(rowNormalizedMax);
        repaintLegend();
        notifyListeners();
    }

    @Override
    public void setSeparateColorSchemesForColumnMetadataField(String separateColorSchemesForColumnMetadataField) {
        // A new field regroups the columns, so updateDataset rebuilds the RowStats map.
        this.separateColorSchemesForColumnMetadataField = separateColorSchemesForColumnMetadataField;
        updateDataset();
        notifyListeners();
    }

    protected void repaintLegend() {
        if(legend != null) {
            legend.revalidate();
            legend.repaint();
        }
    }

    /**
     * Returns before repainting when relative. Mode 2 needs no project; modes 0 and 1 read the
     * full original dataset view, with series and log2 applied, not the filtered one. If no
     * dataset is available the bound stays unchanged.
     */
    protected void updateGlobalMax() {
        if(relative) return;
        if(maxGlobalScalingMode == 2) {
            colorSupplier.setMax(customGlobalMax);
        } else if(project != null) {
            Dataset fullDataset = getDataset(true);
            if(fullDataset != null) {
                float max;
                if (maxGlobalScalingMode == 0) {
                    max = DatasetUtil.max(fullDataset);
                } else if (maxGlobalScalingMode == 1) {
                    // The 90th percentile keeps a few extreme values from compressing the color
                    // range of everything else.
                    max = FloatListStatUtils.percentile(DatasetUtil.floatListView(fullDataset), 90);
                } else {
                    throw new IllegalArgumentException("Scaling mode: " + maxGlobalScalingMode);
                }
                colorSupplier.setMax(max);
            }
        }
        repaintLegend();
    }

    protected void updateGlobalMin() {
        if(relative) return;
        if(minGlobalScalingMode == 2) {
            colorSupplier.setMin(customGlobalMin);
        } else if(project != null) {
            Dataset fullDataset = getDataset(true);
            if(fullDataset != null) {
                // Every branch overwrites this value or throws.
                float min = 0;
                if (minGlobalScalingMode == 0) {
                        min = DatasetUtil.min(fullDataset);
                } else if (minGlobalScalingMode == 1) {
                        // The 10th percentile mirrors the 90th used for the max.
                        min = FloatListStatUtils.percentile(DatasetUtil.floatListView(fullDataset), 10);
                } else throw new RuntimeException();
                colorSupplier.setMin(min);
            }
        }
        repaintLegend();
    }

    /**
     * Get the underlying dataset. If no project is set, returns null
     *
     * @param full
     *            <code>true</code> for the project's original dataset; otherwise <code>false</code>
     *            to get the sorted and filtered dataset
     * @return the dataset, or null if no project is set
     */
    private Dataset getDataset(boolean full) {
        // Builds the view in layers: original or sorted/filtered dataset, then the named series,
        // then log2.
        Dataset dataset = null;
        if(project != null) {
            dataset = full ? project.getOriginalDataset() : project.getSortedFilteredDataset();
            if(datasetName != null) {
                dataset = new DatasetSeriesAdapter(dataset, DatasetUtil.getSeriesIndex(dataset, datasetName));
            }
            if(logScale) {
                dataset = new Log2Dataset(dataset);
            }
        }
        return dataset;
    }

    /**
     * One event object, with this scheme as source, is shared by all listeners in registration
     * order.
     */
    private void notifyListeners() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners) {
            l.stateChanged(e);
        }
    }

    /**
     * Row statistics use the sorted and filtered dataset, while the global bounds come from the
     * original. A fresh map discards the earlier RowStats and their cached rows.
     */
    private void updateDataset() {
        if(project != null) {
            dataset = getDataset(false);
            valueToRowStats = new HashMap<Object, RowStats>();
            vector = dataset.getColumnMetadata().get(separateColorSchemesForColumnMetadataField);
            // Without a metadata vector, a single RowStats covers all columns and becomes the
            // shared rowStats.
            if(vector == null) {
                // handle all columns
                rowStats = new RowStats(dataset, null);
                valueToRowStats.put(null, rowStats);
            } else {
                // Groups column indices by metadata value. Example: values A, B, A give A:[0,2]
                // and B:[1], and each group is scaled only by its own columns.
                Map<Object, TIntArrayList> valueToIndices = VectorUtil.createValueToIndicesMap(vector);
                for(Object value : valueToIndices.keySet()) {
                    valueToRowStats.put(value,
                        new RowStats(dataset, valueToIndices.get(value).toArray()));
                }   
            }
            // Runs after the dataset is rebuilt so that modes 0 and 1 use the current view and log
            // setting.
            updateGlobalMin();
            updateGlobalMax();
        }
    }

    /**
     * Create a copy of the color scheme
     *
     * @param source
     *            color scheme to be copied
     * @return the copy - a new, independent object
     */
    public static HeatMapColorScheme copy(HeatMapColorScheme source) {
        // Copies settings field by field without a project. The updateGlobal calls therefore set
        // bounds only in custom mode 2 and otherwise leave them unchanged.
        DefaultHeatMapColorScheme colorScheme = new DefaultHeatMapColorScheme();
        colorScheme.colorSupplier = (!source.isDiscrete()) ?
            new MultiGradientColorSupplier() : new DiscreteColorSupplier();
        colorScheme.discrete = source.isDiscrete();
        colorScheme.relative = source.isRelative();
        colorScheme.separateColorSchemesForColumnMetadataField = source.getSeparateColorSchemesForColumnMetadataField();
        colorScheme.rowScalingMode = source.getRowScalingMode();
        colorScheme.missingColor = source.getMissingColor();
        colorScheme.minGlobalScalingMode = source.getMinGlobalScalingMode();
        colorScheme.maxGlobalScalingMode = source.getMaxGlobalScalingMode();
        colorScheme.customGlobalMin = source.getCustomGlobalMin();
        colorScheme.customGlobalMax = source.getCustomGlobalMax();
        colorScheme.rowNormalizedMin = source.getRowNormalizedMin();
        colorScheme.rowNormalizedMax = source.getRowNormalizedMax();
        colorScheme.logScale = source.isLogScale();
        colorScheme.datasetName = source.getDatasetName();
        colorScheme.updateGlobalMin();
        colorScheme.updateGlobalMax();
        // Colors are set last, on the supplier type chosen above.
        colorScheme.setColors(source.getColors(), source.getFractions());
        return colorScheme;
    }

    /**
     * Load the preference called "name" and return a color scheme built from it, using defaults
     * for values that are not stored
     *
     * @param name the name of the stored color scheme
     * @return the stored color scheme
     */
    public static HeatMapColorScheme load(String name) {
        // Settings live under the node color.scheme/<name> beneath the package node of
        // HeatMapColorScheme.
        Preferences prefs = Preferences.userNodeForPackage(HeatMapColorScheme.class);
        Preferences p = prefs.node("color.scheme");
        p = p.node(name);
        DefaultHeatMapColorScheme cs = new DefaultHeatMapColorScheme();
        // A missing entry defaults to relative, unlike the constructor's global default.
        cs.relative = p.getBoolean("relative", true);
        cs.rowScalingMode = p.getInt("rowScalingMode", 2);
        try {
            // A stored value that fails to parse keeps the default LIGHT_GRAY.
            cs.missingColor = ImageUtil.decodeColor(p.get("missingColor", ""));
        } catch(NumberFormatException nfe) {            // if can't parse missing color, use default
        }
        cs.minGlobalScalingMode = p.getInt("minGlobalScalingMode", cs.minGlobalScalingMode);
        cs.maxGlobalScalingMode = p.getInt("maxGlobalScalingMode", cs.maxGlobalScalingMode);
        cs.customGlobalMin = p.getFloat("customGlobalMin", cs.customGlobalMin);
        cs.customGlobalMax = p.getFloat("customGlobalMax", cs.customGlobalMax);
        // The keys rowStdevMin/rowStdevMax hold the normalized bounds; save writes the same keys.
        cs.rowNormalizedMin = p.getFloat("rowStdevMin", cs.rowNormalizedMin);
        cs.rowNormalizedMax = p.getFloat("rowStdevMax", cs.rowNormalizedMax);
        boolean discrete = p.getBoolean("discrete", false);

        // The stored counts size the arrays. With no count both arrays are empty, and a single
        // missing fraction reads as 0.
        int fractionsLength = p.getInt("n.fractions", 0);
        float[] fractions = new float[fractionsLength];
        for (int i = 0; i < fractions.length; i++) {
            fractions[i] = p.getFloat("fraction" + i, fractions[i]);
        }
        int colorsLength = p.getInt("n.colors", 0);
        Color[] colors = new Color[colorsLength];
        for (int i = 0; i < colors.length; i++) {
            try {
                // An entry that fails to parse becomes RED, so the colors array keeps the stored
                // length.
                colors[i] = ImageUtil.decodeColor(p.get("color" + i, ""));
            } catch(NumberFormatException nfe) {
                colors[i] = Color.RED;      // if can't parse color, use default
            }
        }

        // Runs before setPaint so the colors go to the final supplier. The swap happens only when
        // discrete is true, since new schemes start non-discrete.
        cs.setDiscrete(discrete);
        // Sets the paint on the supplier directly, so the stored fractions are kept rather than
        // respaced.
        cs.colorSupplier.setPaint(fractions, colors);
        cs.updateGlobalMin();
        cs.updateGlobalMax();
        
        return cs;
    }
    
    /**
     * Writes the keys load reads, including the counts load uses to size its arrays. Entries
     * beyond a smaller count stay in the node, but load does not read them.
     */
    public static void save(HeatMapColorScheme colorScheme, String name) {
        Preferences prefs = Preferences.userNodeForPackage(HeatMapColorScheme.class);
        Preferences p = prefs.node("color.scheme");
        p = p.node(name);
        p.putBoolean("relative", colorScheme.isRelative());
        p.putInt("rowScalingMode", colorScheme.getRowScalingMode());
        p.put("missingColor", ImageUtil.toString(colorScheme.getMissingColor()));
        p.putInt("minGlobalScalingMode", colorScheme.getMinGlobalScalingMode());
        p.putInt("maxGlobalScalingMode", colorScheme.getMaxGlobalScalingMode());
        p.putFloat("customGlobalMin", colorScheme.getCustomGlobalMin());
        p.putFloat("customGlobalMax", colorScheme.getCustomGlobalMax());
        p.putFloat("rowStdevMin", colorScheme.getRowNormalizedMin());
        p.putFloat("rowStdevMax", colorScheme.getRowNormalizedMax());
        p.putBoolean("discrete", colorScheme.isDiscrete());
        
        float[] fractions = colorScheme.getFractions();
        p.putInt("n.fractions", fractions.length);
        for(int i = 0; i < fractions.length; i++) {
            p.putFloat("fraction" + i, fractions[i]);
        }
        Color[] colors = colorScheme.getColors();
        p.putInt("n.colors", colors.length);
        for(int i = 0; i < colors.length; i++) {
            p.put("color" + i, ImageUtil.toString(colors[i]));
        }
    }
}
