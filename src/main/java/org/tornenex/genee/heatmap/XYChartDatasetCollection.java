package org.tornenex.genee.heatmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.tornenex.genee.chart.XYChartDataset;

/**
 * A collection of XYChartDataset objects.
 */
public class XYChartDatasetCollection {
    /**
     * The list constructor keeps the caller's list itself, while the single and array constructors
     * build a new ArrayList.
     */
    private List<XYChartDataset> chartDatasets;
    /**
     * Null until setText is called.
     */
    private String text;

    /**
     * Constructs an XYChartDatasetCollection from the given List of XYChartDataset
     * objects.
     * @param chartDatasets the datasets
     */
    public XYChartDatasetCollection(List<XYChartDataset> chartDatasets) {
        // Changes to this list by the caller show up here, and vice versa. A null list makes
        // size() throw.
        this.chartDatasets = chartDatasets;
    }

    /**
     * Constructs an XYChartDatasetCollection from the given XYChartDataset.
     * @param chartDataset the dataset
     */
    public XYChartDatasetCollection(XYChartDataset chartDataset) {
        chartDatasets = new ArrayList<XYChartDataset>();
        chartDatasets.add(chartDataset);
    }

    /**
     * Constructs an XYChartDatasetCollection from the given array of XYChartDataset
     * objects.
     * @param chartDatasets the datasets
     */
    public XYChartDatasetCollection(XYChartDataset[] chartDatasets) {
        this.chartDatasets = new ArrayList<XYChartDataset>();
        // The array's contents are copied, so later writes to the array are not seen. A null array
        // throws.
        this.chartDatasets.addAll(Arrays.asList(chartDatasets));
    }

    /**
     * Returns the dataset at the given index.
     *
     * @param index the index
     * @return the dataset at the given index
     */
    public XYChartDataset getChartDataset(int index) {
        return chartDatasets.get(index);
    }

    /**
     * Returns the list of datasets in this collection.
     *
     * @return the list of datasets in this collection
     */
    public List<XYChartDataset> getChartDatasets() {
        // The internal list is returned, so edits to it change this collection.
        return chartDatasets;
    }

    /**
     * Returns the text associated with this collection.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the dataset at the given index.
     *
     * @param index the index
     * @param d the dataset
     */
    public void setChartDataset(int index, XYChartDataset d) {
        // Replaces an element only. The index must be within the current size; adding needs
        // getChartDatasets().
        chartDatasets.set(index, d);
    }

    /**
     * Assigns the given text to this collection.
     *
     * @param text the text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the number of XYChartDataset objects in this collection.
     *
     * @return the number of XYChartDataset objects in this collection
     */
    public int size() {
        return chartDatasets.size();
    }
}
