/*
 * Ranks the rows of one dataset column by their values and exposes them as a ranked list. The
 * constructor pairs each row's value with its row index, lets Sorting.index decide the rank order,
 * and keeps a one-column slice view whose rows follow that order. An element's id is its source
 * row index as an Integer, and idToIndex maps that id back to its rank position. Names come from
 * the column metadata entry chosen by labelBy.
 */
package org.tornenex.genee.matrix.rankedlist;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.stats.Sorting;

public class DatasetRankedList implements RankedList {

    private Dataset dataset;
    private int positiveToZeroIndex;
    private int negativeToZeroIndex;
    private int columnIndex;
    private Map<Object, Object> properties = new HashMap<>();
    private int[] rowIndices;
    private Map<Object, Integer> idToIndex;
    private String labelBy;

    public DatasetRankedList(Dataset d, int columnIndex, String labelBy) {
        this.labelBy = labelBy;
        Sorting.FloatIntPair[] pairs = new Sorting.FloatIntPair[d.getRowCount()];
        for (int i = 0, length = pairs.length; i < length; i++) {
            // Each pair keeps the source row index with its value, so that the order Sorting.index
            // returns can be traced back to the source rows.
            pairs[i] = new Sorting.FloatIntPair(d.getValue(i, columnIndex), i);
        }

        this.columnIndex = columnIndex;

        rowIndices = Sorting.index(pairs, false);
        // The view holds only the chosen column, which is why getScore reads column 0; view row i
        // is source row rowIndices[i].
        dataset = DatasetUtil.sliceView(d, rowIndices, new int[]{columnIndex});
        idToIndex = new HashMap<>();

        for (int i = 0, length = rowIndices.length; i < length; i++) {
            // Keys are boxed Integer row indices, so getIndex finds only Integer ids; a Long 7
            // does not match the key 7.
            idToIndex.put(rowIndices[i], i);
        }

        // These are computed after dataset is set because VectorUtil reads the scores through this
        // object.
        positiveToZeroIndex = VectorUtil.getPositiveToZeroIndex(this);
        negativeToZeroIndex = VectorUtil.getNegativeToZeroIndex(this);
    }

    @Override
	public boolean equals(Object obj) {
    	if (obj instanceof DatasetRankedList) {
    		DatasetRankedList rl = (DatasetRankedList) obj;
    		// The datasets are compared by reference, not by content, together with the column
    		// index.
    		return rl.dataset == dataset && rl.columnIndex == columnIndex;
    	}
    	return false;
    }

    public Dataset getDataset() {
        return dataset;
    }

    /**
     * Index in source dataset row identifiers of this ranked list's elements
     * (since there is a 1:1 mapping of row identifiers to instances).
     */
    @Override
    public Object getId(int index) {
        // Returns the source row index for the given rank position.
        return rowIndices[index];
    }

    @Override
    public int getIndex(Object id) {
        Integer index = idToIndex.get(id);
        return index != null ? index : -1;
    }

    public String getLabelBy() {
        return labelBy;
    }

    /**
     * Metatdata corresponds to source dataset row metadata.
     */
    @Override
    public MetadataModel getMetadata() {
        return dataset.getRowMetadata();
    }

    /**
     * Name is typically a column metadata name-value pair.
     */
    @Override
    public String getName() {
        // If no column metadata vector is stored under labelBy, the name falls back to the string
        // form of the whole column metadata.
        Vector v = dataset.getColumnMetadata().get(labelBy);
        return v == null ? ToStringUtil.toString(dataset.getColumnMetadata(), 0) : Formatter.toString(v.getValue(0));
    }

    @Override
    public int getNegativeToZeroIndex() {
        return negativeToZeroIndex;
    }

    @Override
    public int getPositiveToZeroIndex() {
        return positiveToZeroIndex;
    }

    @Override
    public Object getProperty(Object key) {
        return properties.get(key);
    }

    @Override
    public Collection<Object> getPropertyKeys() {
        return properties.keySet();
    }

    @Override
    public float getScore(int index) {
        // The index is a rank position; with rowIndices {4, 0, 2}, getScore(0) reads source row 4.
        return dataset.getValue(index, 0);
    }

    @Override
	public int hashCode() {
    	// Only columnIndex is hashed, which agrees with equals because equal objects always share
    	// columnIndex.
    	return columnIndex;
    }

    /**
     * Key by which to access the value in the source dataset's column metadata
     * in order to obtain a name for this ranked list.
     */
    public void setLabelBy(String labelBy) {
        this.labelBy = labelBy;
    }

    @Override
    public void setProperty(Object key, Object value) {
        properties.put(key, value);
    }

    /**
     * Size is dataset row count (one element per row).
     */
    @Override
    public int size() {
        return dataset.getRowCount();
    }

    @Override
    public String toString() {
        return getName();
    }
}
