/*
 * Splits one grid cell's part of a dataset into one sub-dataset for each distinct value of a
 * color-by vector. The constructor looks up which model positions the cell covers and reads the
 * vector's value at each position. It groups the positions by value in first-seen order, then maps
 * each group through the grid row or column indices into a slice view of the model dataset.
 * getDatasets and getValues return matching results, and getVector exposes the distinct values as
 * a vector.
 */
package org.tornenex.genee.chart.grid;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.SlicedVector;
import org.tornenex.genee.matrix.Vector;

public class DatasetSplitter {

    /**
     * Sub-datasets in the same order as values; every key gets at least one index, so entry k
     * always belongs to values[k].
     */
    private List<Dataset> datasets = new ArrayList<Dataset>();
    private Object[] values;
    private OrientedVector orientedVector;

    public DatasetSplitter(final OrientedVector colorByVector, final Dataset modelDataset, int[] gridRowIndices, int[] gridColumnIndices, int rowIndex, int columnIndex,
                           ChartGrid chartGrid) {

        orientedVector = colorByVector;

        // A row vector splits the cell by rows and keeps every grid column; otherwise the cell is
        // split by columns and keeps every grid row.
        boolean isRowVector = colorByVector.isRowVector();
        int[] modelVectorIndices = isRowVector ? chartGrid.getDatasetGrid2D().getRowIndices(rowIndex, columnIndex) :
                chartGrid.getDatasetGrid2D().getColumnIndices(rowIndex, columnIndex);

        SlicedVector slicedVector = new SlicedVector(colorByVector, modelVectorIndices);

        // The linked map keeps values in the order they first appear, which fixes the order of
        // both values and datasets; for example, vector values A, B, A give A -> [0, 2] and B ->
        // [1].
        Map<Object, TIntArrayList> valueToIndices = new LinkedHashMap<Object, TIntArrayList>();

        int n = slicedVector.size();
        for (int i = 0; i < n; i++) {
            final Object value = slicedVector.getValue(i);
            TIntArrayList vectorIndices = valueToIndices.get(value);
            if (vectorIndices == null) {
                vectorIndices = new TIntArrayList();
                valueToIndices.put(value, vectorIndices);
            }
            vectorIndices.add(i); // need to map this to the gridVector
        }

        values = valueToIndices.keySet().toArray();
        for (Object value : valueToIndices.keySet()) {
            TIntArrayList vectorIndices = valueToIndices.get(value);
            int size = vectorIndices.size();
            if (size > 0) {
                if (isRowVector) {
                    int[] indices = new int[size];
                    for (int i = 0; i < size; i++) {
                        // Position i in the sliced vector indexes gridRowIndices, so that array
                        // must cover every position; with gridRowIndices [5, 7, 9], the A group
                        // above becomes model rows [5, 9].
                        indices[i] = gridRowIndices[vectorIndices.getQuick(i)];
                    }
                    datasets.add(DatasetUtil.sliceView(modelDataset, indices, gridColumnIndices));
                } else {
                    int[] indices = new int[size];
                    for (int i = 0; i < size; i++) {
                        indices[i] = gridColumnIndices[vectorIndices.getQuick(i)];
                    }
                    datasets.add(DatasetUtil.sliceView(modelDataset, gridRowIndices, indices));
                }
            }
        }
    }

    public List<Dataset> getDatasets() {
        return datasets;
    }

    public Object[] getValues() {
        return values;
    }

    /**
     * Size and values come from the distinct values, while name, class, comparator and properties
     * are read from and written to the color-by vector, so the setters change that shared vector.
     */
    public Vector getVector() {
        return new Vector() {
            public Class<?> getColumnClass() {
                return orientedVector.getColumnClass();
            }

            public Comparator<Object> getComparator() {
                return orientedVector.getComparator();
            }

            public String getName() {
                return orientedVector.getName();
            }

            public int size() {
                return values.length;
            }

            public Object getValue(int index) {
                return values[index];
            }

            public void setComparator(Comparator<Object> comparator) {
                orientedVector.setComparator(comparator);
            }

            public Object getProperty(Object key) {
                return orientedVector.getProperty(key);
            }

            public void setColumnClass(Class<?> columnClass) {
                orientedVector.setColumnClass(columnClass);
            }

            public void setProperty(Object key, Object property) {
                orientedVector.setProperty(key, property);
            }

            public void setValue(int index, Object value) {
                orientedVector.setValue(index, value);
            }

            public Collection<Object> getPropertyKeys() {
                return orientedVector.getPropertyKeys();
            }

        };
    }
}
