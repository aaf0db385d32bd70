/*
 * Contract for mapping category names to colors and values, refreshed from maps of p-values keyed
 * by category.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.Color;
import java.util.Map;

public interface NodeColorScheme {
    public Color getColor(String category);
    public Float getValue(String category);
    public void update(Map<String, float[]> pValueMap, int num);
    public void update(Map<String, Float> pValueMap);
}
