package org.tornenex.genee.category;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.heatmap.DefaultHeatMapColorScheme;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * A color model that maps colors to the values of metadata elements
 */
public class DefaultVectorColorModel extends AbstractVectorVisualMapper<Color> implements VectorColorModel {

    /**
     * Advances once for each discrete value given a palette color. It is never reset,
     * not even by clear, so the palette keeps cycling on from its last position.
     */
    private int colorIndex;

    /**
     * Colors of each discrete value, per vector name. The map keeps insertion order, so the reuse
     * search in getMappedValue checks earlier vectors first.
     */
    private HashMap<String, Map<Object, Color>> vectorNameToColorMap = new LinkedHashMap<String, Map<Object, Color>>();
    /**
     * Continuous scheme per vector name. It is built lazily on first use.
     */
    private HashMap<String, HeatMapColorScheme> vectorNameToColorScheme = new HashMap<String, HeatMapColorScheme>();

    // the default colors we will use to create continuous color scheme
    public final static Color[] DEFAULT_CONTINUOUS_COLORS = new Color[]{Color.BLUE, Color.WHITE, Color.RED};

    /**
     * Drops both the discrete colors and the continuous scheme, so the next lookup rebuilds them
     * from the vector's current values.
     */
    public void clear(Vector vector) {
        vectorNameToColorMap.remove(vector.getName());
        vectorNameToColorScheme.remove(vector.getName());
    }

    @Override
    public boolean containsDiscreteColor(Vector vector, Object key) {
        Map<Object, Color> metadataValueToColorMap = vectorNameToColorMap.get(vector.getName());
        if (metadataValueToColorMap == null) {
            return false;
        }
        Color color = metadataValueToColorMap.get(key);
        return color != null;
    }

    /*
     * Continuous vectors get their color from a heat map color scheme. Discrete values reuse
     * a color already assigned to the same value in any vector, otherwise get the next color
     * of the twenty color palette. "NA" values are light gray and blank or "WT" values are white.
     */
    @Override
    public Color getMappedValue(Vector vector, Object key) {
        // Vectors not marked "Discrete Key" are continuous, and the key must then be a Number.
        if (vector instanceof Vector && !MetadataUtil.getBoolean(vector, "Discrete Key")) {
            HeatMapColorScheme cs = vectorNameToColorScheme.get(vector.getName());
            if (cs == null) {
                cs = createContinuousColorMap(vector);
            }
            return cs.getColor(0, 0, ((Number) key).floatValue()); // use 0 dummy row and col
        }

        Map<Object, Color> metadataValueToColorMap = vectorNameToColorMap.get(vector.getName());
        if (metadataValueToColorMap == null) {
            metadataValueToColorMap = new HashMap<Object, Color>();
            vectorNameToColorMap.put(vector.getName(), metadataValueToColorMap);
        }

        Color color = metadataValueToColorMap.get(key);
        if (color == null) {
            if (vectorNameToColorMap.size() > 0) {
                // Reuses a color already given to the same value in any vector, so a value looks
                // the same across annotations. The color is then stored in this vector's map too.
                for (Map<Object, Color> existingMetadataValueToColorMap : vectorNameToColorMap.values()) {
                    color = existingMetadataValueToColorMap.get(key);
                    if (color != null) {
                        metadataValueToColorMap.put(key, color);
                        break;
                    }
                }
            }
            if (color == null) {
                // Reserved values get fixed colors and are not stored in the map.
                if ("NA".equals(key) || "na".equals(key)) {
                    color = Color.LIGHT_GRAY;
                } else if ("".equals(key) || "WT".equals(key) || "wt".equals(key)) {
                    color = Color.WHITE;
                } else {
                    // The palette wraps. With colorIndex 20 the value gets TWENTY_COLORS[0], the
                    // same color as the first new value.
                    color = QualitativeColorSchemes.TWENTY_COLORS[colorIndex % QualitativeColorSchemes.TWENTY_COLORS.length];
                    metadataValueToColorMap.put(key, color);
                    colorIndex++;
                }
            }
        }

        return color;
    }


    @Override
    public HeatMapColorScheme getContinuousColorScheme(Vector vector) {
        HeatMapColorScheme cs = vectorNameToColorScheme.get(vector.getName());
        if (cs == null) {
            cs = createContinuousColorMap(vector);
        }
        return cs;
    }

    /**
     * Overrides the color of one value and notifies listeners. getMappedValue never fires events.
     */
    @Override
    public void setMappedValue(Vector vector, Object key, Color t) {
        Map<Object, Color> map = vectorNameToColorMap.get(vector.getName());
        if (map == null) {
            map = new HashMap<Object, Color>();
            vectorNameToColorMap.put(vector.getName(), map);
        }
        map.put(key, t);
        fireVectorVisualMapperListenerChanged(new VectorVisualMapperEvent(this));
    }

    /**
     * The scheme is registered before it is configured. Min and max are read only once, so later
     * changes to the vector's values take effect only after clear.
     */
    private HeatMapColorScheme createContinuousColorMap(Vector vector) {
        HeatMapColorScheme cs = new DefaultHeatMapColorScheme();
        cs.setColors(DEFAULT_CONTINUOUS_COLORS);
        vectorNameToColorScheme.put(vector.getName(), cs);

        // from min to max use negative colors if min <0
        // if the min>=0 use only positive colors
        float min = VectorUtil.getMin(vector);
        float max = VectorUtil.getMax(vector);
        // When both signs are present, white is placed at zero. For example, min -2 and max 6 give
        // span 8 and zeroFraction 0.25, so -2..0 runs blue to white and 0..6 runs white to red.
        // With one sign only, the three colors stay spread evenly over min..max.
        if (min < 0 && max > 0) {
            float span = max - min;
            float zeroFraction = (0 - min) / span;
            // max - min can overflow to infinity for extreme floats, which would make zeroFraction
            // 0. A tiny positive fraction keeps white just above the low end.
            if (Float.isInfinite(span)) {
                zeroFraction = 1e-5f;
            }
            cs.setColors(DEFAULT_CONTINUOUS_COLORS, new float[]{0f, zeroFraction, 1f});
        }
        // fix the scheme's global min and max to the vector's min and max
        cs.setGlobalMinMode(2, min);
        cs.setGlobalMaxMode(2, max);
        return cs;
    }

    /**
     * Creates a deep copy of a given color model, and a reference metadata model
     *
     * @param metadata model to use for the column name and column class
     * @param categoryColorModel color model to copy
     * @return a deep copy of a given color model
     */
    public static DefaultVectorColorModel copy(MetadataModel metadata, VectorColorModel categoryColorModel) {
        // Only values currently present in each discrete vector are copied. When the source is a
        // DefaultVectorColorModel, its getMappedValue may also assign and store colors for values
        // it had not seen. Colors are keyed by column name, so columns that share a name share one
        // map.
        DefaultVectorColorModel defaultCategoryColorModel = new DefaultVectorColorModel();

        int size = metadata.getMetadataCount();
        for (int i = 0; i < size; i++) {
            String columnName = metadata.getColumnName(i);
            if (!MetadataUtil.getBoolean(metadata.get(i), "Discrete Key")) {
                HeatMapColorScheme continousColors = categoryColorModel.getContinuousColorScheme(metadata.get(i));
                // A DefaultVectorColorModel builds a scheme on demand and never returns null here.
                // The check covers other VectorColorModel implementations.
                if (continousColors != null) {
                    defaultCategoryColorModel.vectorNameToColorScheme.put(columnName, DefaultHeatMapColorScheme.copy(continousColors));
                }
            } else {
                Set<Object> possibleValues = VectorUtil.getValues(metadata.get(metadata.getColumnIndex(columnName)));
                for (Object category : possibleValues) {
                    Color color = categoryColorModel.getMappedValue(metadata.get(i), category);
                    Map<Object, Color> map = defaultCategoryColorModel.vectorNameToColorMap.get(columnName);
                    if (map == null) {
                        map = new HashMap<Object, Color>();
                        defaultCategoryColorModel.vectorNameToColorMap.put(columnName, map);
                    }
                    map.put(category, color);
                }
            }
        }
        return defaultCategoryColorModel;
    }

}
