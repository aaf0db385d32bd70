/*
 * Holds a snapshot of a heat map color scheme's scaling modes, bounds, log and relative flags,
 * missing-value color, and color stops. The constructor copies each value from the scheme's
 * getters, and configure writes them back through the matching setters. The field defaults (NaN
 * custom bounds, -3 to 3 row normalization, light gray missing color) only hold for an instance
 * built with the no-arg constructor.
 */
package org.tornenex.genee.io.persistence;

import java.awt.Color;

import org.tornenex.genee.heatmap.HeatMapColorScheme;

public class HeatMapColorSchemePersistence {

    private float customGlobalMax = Float.NaN;
    private float customGlobalMin = Float.NaN;
    private int maxGlobalScalingMode;
    private int minGlobalScalingMode;
    private boolean relative;
    private float rowNormalizedMax = 3f;
    private float rowNormalizedMin = -3f;
    private int rowScalingMode;
    private Color missingColor = Color.LIGHT_GRAY;
    private boolean logScale;
    private Color[] colors;
    private float[] fractions;


    public HeatMapColorSchemePersistence() {
    }


    public HeatMapColorSchemePersistence(HeatMapColorScheme colorScheme) {
        this.customGlobalMax = colorScheme.getCustomGlobalMax();
        this.customGlobalMin = colorScheme.getCustomGlobalMin();
        this.maxGlobalScalingMode = colorScheme.getMaxGlobalScalingMode();
        this.minGlobalScalingMode = colorScheme.getMinGlobalScalingMode();
        this.relative = colorScheme.isRelative();
        this.rowNormalizedMax = colorScheme.getRowNormalizedMax();
        this.rowNormalizedMin = colorScheme.getRowNormalizedMin();
        this.rowScalingMode = colorScheme.getRowScalingMode();
        this.missingColor = colorScheme.getMissingColor();
        this.logScale = colorScheme.isLogScale();
        // colors and fractions are captured together and handed back together to setColors, so the
        // two arrays keep their pairing.
        this.colors = colorScheme.getColors();
        this.fractions = colorScheme.getFractions();
    }


    /**
     * A null persistence is a no-op. Each global end sets its scaling mode and custom bound in one
     * call, so a NaN bound always travels with its mode. The color stops are applied last, after
     * all scaling settings.
     */
    public static void configure(HeatMapColorScheme colorScheme, HeatMapColorSchemePersistence persistence) {
        if (persistence != null) {
            colorScheme.setGlobalMaxMode(persistence.maxGlobalScalingMode, persistence.customGlobalMax);
            colorScheme.setGlobalMinMode(persistence.minGlobalScalingMode, persistence.customGlobalMin);
            colorScheme.setRelative(persistence.relative);
            colorScheme.setRowNormalizedMax(persistence.rowNormalizedMax);
            colorScheme.setRowNormalizedMin(persistence.rowNormalizedMin);
            colorScheme.setRowScalingMode(persistence.rowScalingMode);
            colorScheme.setMissingColor(persistence.missingColor);
            colorScheme.setLogScale(persistence.logScale);
            colorScheme.setColors(persistence.colors, persistence.fractions);
        }
    }
}
