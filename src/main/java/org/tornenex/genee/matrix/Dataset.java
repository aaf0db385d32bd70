package org.tornenex.genee.matrix;

import java.util.Collection;

/**
 *
 * The interface used for accessing a 2 dimensional dataset
 *
 */
public interface Dataset {
    /**
     * Gets the number of columns in the dataset
     * @return the number of columns
     */
    int getColumnCount();

    /**
     * Gets the column metadata for the dataset
     *
     * @return the column metadata
     */
    MetadataModel getColumnMetadata();

    /**
     * Gets the name of the dataset
     * @return the name
     */
    String getName();

    /**
     * Get a object value from the dataset
     * 
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @param seriesIndex the series index
     * @return the object value
     */
    Object getObjectValue(final int rowIndex, final int columnIndex, final int seriesIndex);

    /**
     * Get the property value of a dataset property.
     * 
     * @param key the name of the property
     * @return the property value
     */
    Object getProperty(Object key);

    /**
     * Get a collection of the property keys
     * 
     * @return a list of property names
     */
    Collection<Object> getPropertyKeys();

    /**
     * Gets the number of rows in the dataset
     * @return the number of rows
     */
    int getRowCount();

    /**
     * Gets the row metadata for the dataset
     *
     * @return the metadata collection
     */
    MetadataModel getRowMetadata();

    /**
     * Gets the series class for a given index
     * @param series the index of the series
     * @return the class of the series data object
     */
    Class<?> getSeriesClass(final int series);

    /**
     * Gets the number of series represented in the dataset
     * @return the number of series
     */
    int getSeriesCount();

    /**
     * Gets the name of a specific series
     * @param series the index of the series
     * @return the name of the series
     */
    String getSeriesName(final int series);

    /**
     * Gets the value for a specific location in series-0
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @return the value - as a float
     */
    float getValue(final int rowIndex, final int columnIndex);

    /**
     * Gets the value of a series at a given location
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @param series the series index
     * @return the value - as a float
     */
    float getValue(final int rowIndex, final int columnIndex, final int series);

    /**
     * Sets the name of the dataset
     */
    void setName(final String name);

    /**
     * Sets the property value of a dataset property.
     *
     * @param key the name of the property
     * @param value the object that holds the desired value
     */
    void setProperty(Object key, Object value);

    /**
     * Sets the value for a specific location in series-0
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @param value the value - as a float
     */
    void setValue(final int rowIndex, final int columnIndex, final float value);

}
