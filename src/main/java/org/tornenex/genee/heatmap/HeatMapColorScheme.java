package org.tornenex.genee.heatmap;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * Color scheme, or color function, for a genomic dataset.
 * <p/>
 * This color function maps floating-point values (taken from dataset matrix values) to Color objects,
 * by doing a piecewise linear interpolation across a few colors K1, K2, ..., Kn.
 * <p/>
 * An equivalent way of thinking about this is the following:
 * Each input value maps to a number between MIN and MAX. This we do by a linear mapping.
 * That number then is a float between 0 and 1. We use a series of floats between 0 and 1 for the anchor colors, e.g.
 * C1, C2, C3, C4, C5. The interpolation just linearly interpolates between these anchor colors.
 */
public interface HeatMapColorScheme {

    /**
     * Global scaling modes, used with setGlobalMinMode, setGlobalMaxMode and the matching getters.
     */
    public final static int GLOBAL_AUTO_SCALE = 0;
    public final static int GLOBAL_USE_PERCENTILE = 1;
    public final static int GLOBAL_CUSTOM = 2;

    /**
     * Row scaling modes, used with setRowScalingMode and getRowScalingMode. ROW_MIN_MAX has the
     * same value, 2, as GLOBAL_CUSTOM, so a mode number only means something together with the
     * getter that returned it.
     */
    public final static int ROW_MIN_MAX = 2;
    public final static int ROW_Z_SCORE = 3;
    public final static int ROW_Z_MAD = 4;

    public void addChangeListener(ChangeListener listener);

    /**
     * Should be called when the color scheme is no longer used.
     */
    public void dispose();

    /**
     * Fetches the colour for the specified x,y coordinate in the heat map.
     *
     * @param x Column index
     * @param y Row index
     * @param v Value to map
     * @return Color
     */
    public Color getColor(int x, int y, float v);

    /**
     * @return the array of colors that represent the one-dimensional color
     *         scheme from min to max.
     */
    public Color[] getColors();

    public float getCustomGlobalMax();

    public float getCustomGlobalMin();

    public String getDatasetName();

    /**
     * @return the normalized position of each color in the scheme,
     *         i.e. the position between [0,1] in the range from min to max.
     */
    public float[] getFractions();

    public JComponent getLegend();

    public int getMaxGlobalScalingMode();

    public int getMinGlobalScalingMode();

    /**
     * @return the min value in the range corresponding to the defined color scheme.
     */
    public float getMin();

    /**
     * @return the max value in the range corresponding to the defined color scheme.
     */
    public float getMax();

    /**
     * Get the color for missing or invalid values, e.g. NaN.
     */
    public Color getMissingColor();

    public java.lang.String getName();

    public float getRowNormalizedMax();

    public float getRowNormalizedMin();

    public int getRowScalingMode();

    public String getSeparateColorSchemesForColumnMetadataField();

    public boolean isDiscrete();

    public boolean isLogScale();

    /**
     * @return a boolean indicating if this color scheme is a relative scheme (one of row-min-max, row-z-score, row-z-mad).
     */
    public boolean isRelative();

    public void removeChangeListener(ChangeListener listener);

    /**
     * Changes the colors defined in the scheme.
     */
    public void setColors(Color[] colors);

    /**
     * colors and fractions are parallel arrays: fractions[i] is the position of colors[i] within
     * [0,1], in ascending order. The legend passes both to LinearGradientPaint, which rejects
     * arrays of unequal length and fractions that do not strictly increase. For example, with min
     * 0, max 10 and fractions {0, 0.5, 1}, the value 5 maps to 0.5 and gets the middle color.
     */
    public void setColors(Color[] colors, float[] fractions);

    public void setDatasetName(java.lang.String datasetName);

    public void setDiscrete(boolean discrete);

    public void setGlobalMaxMode(int globalMaxMode);

    /**
     * The globalMax argument belongs with GLOBAL_CUSTOM and can be read back through
     * getCustomGlobalMax.
     */
    public void setGlobalMaxMode(int globalMaxMode, float globalMax);

    public void setGlobalMinMode(int globalMinMode);

    public void setGlobalMinMode(int globalMinMode, float globalMin);

    public void setLogScale(boolean b);

    public void setMissingColor(Color c);

    /**
     * Sets the name of the color scheme.
     */
    public void setName(String name);


    public void setProject(Project project);

    /**
     * Relative means scaling per row in one of the ROW_* modes, as isRelative describes.
     */
    public void setRelative(boolean relative);

    /**
     * Sets the custom row normalized max value when using ROW_MIN_MAX mode.
     */
    public void setRowNormalizedMax(float normalizedMax);

    /**
     * Sets the custom row normalized min value when using ROW_MIN_MAX mode.
     */
    public void setRowNormalizedMin(float normalizedMin);

    public void setRowScalingMode(int rowScalingMode);

    public void setSeparateColorSchemesForColumnMetadataField(String fieldName);

    public ChangeListener[] getChangeListeners();

}
