package org.tornenex.genee.matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for datasets that keep their own name, properties and added series. Series 0 is the float
 * matrix read through getValue and setValue; it is named after the dataset and its class is Float.
 * Each series added with addSeries is stored in a Matrix from createMatrix and gets the next index,
 * so the first added series is series 1.
 */
public abstract class AbstractDataset implements Dataset {
    protected String name;
    private Map<Object, Object> properties = new HashMap<Object, Object>();
    protected List<Matrix> matrices = new ArrayList<Matrix>();
    private List<String> seriesNames = new ArrayList<String>();
    private List<Class<?>> seriesClasses = new ArrayList<Class<?>>();

    public AbstractDataset() {
    }

    public AbstractDataset(String name) {
        this.name = name;
    }

    /**
     * Creates the storage for one added series, sized to this dataset.
     */
    protected abstract Matrix createMatrix();

    /**
     * @return the index of the new series, 1 for the first series added
     */
    public int addSeries(String seriesName, Class<?> seriesClass) {
        matrices.add(createMatrix());
        seriesNames.add(seriesName);
        seriesClasses.add(seriesClass);
        return matrices.size();
    }

    public String getName() {
        return name;
    }

    public Object getObjectValue(int rowIndex, int columnIndex, int seriesIndex) {
        return seriesIndex == 0 ? getValue(rowIndex, columnIndex) : matrices.get(seriesIndex - 1).get(rowIndex, columnIndex);
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }

    public Collection<Object> getPropertyKeys() {
        return properties.keySet();
    }

    public Class<?> getSeriesClass(int series) {
        return series == 0 ? Float.class : seriesClasses.get(series - 1);
    }

    public int getSeriesCount() {
        return matrices.size() + 1;
    }

    public String getSeriesName(int series) {
        return series == 0 ? name : seriesNames.get(series - 1);
    }

    /**
     * A series value that is not a Number reads as NaN.
     */
    public float getValue(int rowIndex, int columnIndex, int series) {
        if (series == 0) {
            return getValue(rowIndex, columnIndex);
        }
        Object value = matrices.get(series - 1).get(rowIndex, columnIndex);
        return value instanceof Number ? ((Number) value).floatValue() : Float.NaN;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Series 0 takes a Number and stores its float value.
     */
    public void setObjectValue(int rowIndex, int columnIndex, Object value, int seriesIndex) {
        if (seriesIndex == 0) {
            setValue(rowIndex, columnIndex, ((Number) value).floatValue());
        } else {
            matrices.get(seriesIndex - 1).set(rowIndex, columnIndex, value);
        }
    }

    public void setProperty(Object key, Object value) {
        properties.put(key, value);
    }
}
