/*
 * Defines the sort keys that order heat map rows or columns. Each key maps an index to a
 * Comparable through getValue and carries the sort order given at construction. Six of the eight
 * keys resolve their data in init(project), either by building a row or column view over the
 * inherited dataset or by looking up a metadata vector, so init must run before getValue.
 * CustomSortKey and SelectedIndicesFirstSortKey instead answer from data passed to their
 * constructors. Several keys base equals and hashCode on a metadata name, a function's text or an
 * index array, so separately built keys for the same source compare equal.
 */
package org.tornenex.genee.heatmap;

import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.marker.permutation.PermutationGenerator;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.bivariate.PearsonCorrelation;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetColumnView;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.FloatList;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.TransformedDataset;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class SortKeys {

    private SortKeys() {
    }

    /**
     * Orders rows by the Pearson correlation between each dataset row and one column metadata
     * field, read as floats, which supplies one value per column.
     */
    public static class CorrelationSortKey extends AbstractProjectSortKey {

        private PearsonCorrelation correlation = new PearsonCorrelation();

        private DatasetRowView datasetRowView;


        private FloatList floatList;
        private String metadataColumnName;
        private Vector vector;

        public CorrelationSortKey(String metadataColumnName, SortOrder sortOrder) {
            super(sortOrder);
            this.metadataColumnName = metadataColumnName;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CorrelationSortKey) {
                CorrelationSortKey sortKey = (CorrelationSortKey) obj;
                // Equality and hashCode use only the field name, so keys for the same field match
                // whatever their sort order.
                return metadataColumnName.equals(sortKey.metadataColumnName);
            }
            return false;
        }

        @Override
        public Comparable<?> getValue(int index) {

            // One row view is reused: setIndex moves it to the requested row, and then that row is
            // correlated with floatList.
            datasetRowView.setIndex(index);
             return correlation.evaluate(floatList, datasetRowView)  ;
        }

        public String getVectorName() {
            return metadataColumnName;
        }

        @Override
        public int hashCode() {
            return metadataColumnName.hashCode();
        }

        @Override
        public void init(Project project) {
            super.init(project);

            MetadataModel metadata = project.getOriginalDataset().getColumnMetadata();
            // This runs after super.init because the view is built on the inherited dataset field.
            datasetRowView = new DatasetRowView(  dataset);

            int index = metadata.getColumnIndex(metadataColumnName);
            // A missing name fails here and lists the names that exist, rather than leaving vector
            // null.
            if (index == -1) {
                throw new IllegalArgumentException(metadataColumnName + " not found in  column metadata. Names are: " + MetadataUtil.getNames(metadata) + ".");
            }

            vector = metadata.get(index);
            floatList = VectorUtil.asFloatList( vector);

        }


        @Override
        public String toString() {
            return "Correlation with "  + metadataColumnName;
        }
    }


    /**
     * Sorts indices by their position in the given order array.
     */
    public static class CustomSortKey extends AbstractProjectSortKey {

        /**
         * Maps each index to its position in the order array. A repeated index keeps its last
         * position, and an index absent from the array makes getValue return null. For example,
         * order {2,0,1} gives 2→0, 0→1 and 1→2, so index 2 sorts first when ascending.
         */
        private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

        public CustomSortKey(int[] order) {
            this(order, SortOrder.CUSTOM);
        }

        public CustomSortKey(int[] order, SortOrder sortOrder) {
            super(sortOrder);
            int length = order.length;
            for (int i=0; i<length; i++) {
                map.put(order[i], i);
            }
        }

        @Override
        public Comparable<?> getValue(int index) {
            return map.get(index);
        }

        @Override
        public String toString() {
            return "Custom";
        }
    }

    /**
     * Orders columns by a summary statistic computed over each column's values.
     */
    public static class FunctionColumn extends AbstractProjectSortKey {
        private FloatListFunction function;
        private DatasetColumnView view;

        public FunctionColumn(FloatListFunction function, SortOrder sortOrder) {
            super(sortOrder);
            this.function = function;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FunctionColumn) {
                FunctionColumn sortKey = (FunctionColumn) obj;
                // Equality and hash use the function's toString text, so distinct function
                // instances with the same text compare equal.
                return function.toString().equals(sortKey.function.toString());
            }
            return false;
        }

        @Override
        public Comparable<?> getValue(int index) {
            view.setIndex(index);
            return function.evaluate(view);
        }

        @Override
        public int hashCode() {
            return function.toString().hashCode();
        }

        @Override
        public void init(Project project) {
            super.init(project);
            // The view is built after super.init so that it covers the project's dataset.
            view = new DatasetColumnView(dataset);
        }

        @Override
        public String toString() {
            return function.toString();
        }
    }

    /**
     * Orders rows by a summary statistic of each row's values; it is the row-wise counterpart of
     * FunctionColumn.
     */
    public static class FunctionRow extends AbstractProjectSortKey {
        private FloatListFunction function;
        private DatasetRowView view;

        public FunctionRow(FloatListFunction function, SortOrder sortOrder) {
            super(sortOrder);
            this.function = function;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FunctionRow) {
                FunctionRow sortKey = (FunctionRow) obj;
                return Objects.equal(function.toString(), sortKey.function.toString());
            }
            return false;
        }

        @Override
        public Comparable<?> getValue(int index) {
            view.setIndex(index);
            return function.evaluate(view);
        }

        @Override
        public int hashCode() {
            return function.toString().hashCode();
        }

        @Override
        public void init(Project project) {
            super.init(project);
            view = new DatasetRowView(dataset);
        }

        @Override
        public String toString() {
            return function != null ? function.toString() : "";
        }
    }


    public static class SelectedIndicesFirstSortKey  extends AbstractProjectSortKey {

        private Set<Integer> indices;

        public SelectedIndicesFirstSortKey(Set<Integer> indices) {
            this(indices, SortOrder.CUSTOM);
        }

        public SelectedIndicesFirstSortKey(Set<Integer> indices, SortOrder sortOrder) {
            super(sortOrder);
            this.indices = indices;
        }

        @Override
        public Comparable<?> getValue(int index) {
            // Selected indices all map to -1 and every other index maps to itself, so ascending
            // order puts the selected block first and the rest follow in index order. For example,
            // indices {3} over 0..3 give 0, 1, 2, -1.
            return  indices.contains(index) ? -1  : index;
        }

        @Override
        public String toString() {
            return "Specified indices 1st";
        }
    }



    /**
     * Groups rows by which permutation of the levels 1..numberOfLevels their column values spell
     * out, taking permutations in the generator's order. For example, with 2 levels, rows reading
     * 1,2 are listed before rows reading 2,1, or the reverse, depending on the generator.
     * getValue(i) gives the position at which row i is listed.
     */
    public static class SortByInvariantLevelFlips extends AbstractProjectSortKey{

        /**
         * Holds the listing position of each row, indexed by row number, and is filled in init.
         */
        private int[] order;

        private int numberOfLevels;




        public SortByInvariantLevelFlips(int numberOfLevels) {
            super(SortOrder.CUSTOM);
            this.numberOfLevels = numberOfLevels;
        }

        @Override
        public Comparable<?> getValue(int index) {
            // Returns the position computed earlier, so init must have filled order first.
            return order[index];
        }

        @Override
        public void init(Project project) {
            super.init(project);


            // The generator's indices are looked up in levels, so they must lie in
            // 0..numberOfLevels-1; each permutation becomes values drawn from 1..numberOfLevels.
            PermutationGenerator permutationGenerator = new PermutationGenerator(numberOfLevels);


            int[] levels = new int[numberOfLevels];
            for (int i=0; i<levels.length; i++) levels[i] = i+1;


            // Rows that match no permutation keep the default position 0.
            order = new int[dataset.getRowCount()];
            int rowSortOrderIndex = 0;

            while (permutationGenerator.hasMore()) {
                int[] indices = permutationGenerator.getNext();
                int[] values = new int[indices.length];
                for (int i=0; i<indices.length; i++) {
                    values[i] = levels[indices[i]];

                }

                final int rows = dataset.getRowCount();
                for (int i=0; i<rows; i++) {
                    boolean eq = true;
                    final int cols = dataset.getColumnCount();
                    for (int j=0; j<cols; j++) {
                        // The first value of every cell must be an Integer. values[j] is read for
                        // every column, so the column count must not exceed numberOfLevels.
                        int rank = (Integer) dataset.getObjectValue(i, j, 0);
                        if (rank != values[j]) {
                            eq = false;
                            break;
                        }
                    }

                    if (eq) {
                        // Positions are handed out in permutation order and then row order. For
                        // example, with 2 levels and permutations 1,2 then 2,1, rows (2,1), (1,2),
                        // (1,2) end up with order {2,0,1}.
                        order[i] = rowSortOrderIndex++;
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "Invariant Levels";
        }
    }


    /**
     * Orders rows by a summary of their values at chosen indices, or orders columns by a summary
     * at chosen rows, depending on sortRows.
     */
    public static class SortByValues extends AbstractProjectSortKey {

        private int[] originalRowOrColumnIndices;
        private DatasetRowView rowView;
        private boolean sortRows;
        private FloatListFunction summaryFunction;
        private float threshold;


        public SortByValues(Project project, int originalRowOrColumnIndex, SortOrder sortOrder, boolean sortRows) {
            // The single-index form uses Mean with a NaN threshold, and a NaN threshold makes init
            // skip the threshold transform.
            this(project, new int[]{originalRowOrColumnIndex}, sortOrder, new Mean(), Float.NaN, sortRows);

        }

        public SortByValues(Project project, int[] originalRowOrColumnIndices, SortOrder sortOrder, FloatListFunction summaryFunction, float threshold, boolean sortRows) {
            super(sortOrder);
            this.sortRows = sortRows;
            this.originalRowOrColumnIndices = originalRowOrColumnIndices;
            this.summaryFunction = summaryFunction;
            this.threshold = threshold;

            // Calls init itself, so the key is ready right after construction.
            init(project);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SortByValues) {
                SortByValues sortKey = (SortByValues) obj;
                // Equality and hash depend only on the contents of the index array, not on
                // sortRows, the function or the threshold.
                return Arrays.equals(originalRowOrColumnIndices, sortKey.originalRowOrColumnIndices);
            }
            return false;
        }

        @Override
        public Comparable<?> getValue(int index) {
            rowView.setIndex(index);
            return summaryFunction.evaluate(rowView);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(originalRowOrColumnIndices);
        }

        @Override
        public void init(Project project) {
            super.init(project);

            // Always a row view, so flip axes in order to sort columns.
            Dataset d = sortRows ? dataset : DatasetUtil.transposeView(dataset);
            rowView = new DatasetRowView(
                    Float.isNaN(threshold) ? d : new TransformedDataset(d, false, false, false, threshold, threshold, false));
            // Narrows each row view to the given indices, so the summary covers only those
            // positions. When sorting rows, toString labels these indices from column metadata.
            rowView.setIndices(originalRowOrColumnIndices);
        }

        @Override
        public String toString() {
            // Returns empty text while the inherited dataset is null.
            if (dataset == null) return "";

            StringBuilder sb = new StringBuilder();
            int nindices = originalRowOrColumnIndices.length;
            final int length = originalRowOrColumnIndices.length;
            for (int i = 0; i < length; i++) {
                if (i > 0) sb.append(", ");
                int index = originalRowOrColumnIndices[i];
                // Brackets appear only when there are several indices. For example, indices
                // labelled A and B give "[A], [B]", while a single index gives "A".
                if (nindices > 1) sb.append("[");
                sb.append(ToStringUtil.toString(sortRows ? dataset.getColumnMetadata() : dataset.getRowMetadata(), index));
                if (nindices > 1) sb.append("]");
            }

            return sb.toString();

        }

    }


    /**
     * Orders rows or columns by the values of one metadata field; the rows flag chooses row or
     * column metadata.
     */
    public static class VectorSortKey extends AbstractProjectSortKey {

        private boolean rows;
        private String metadataColumnName;
        private Vector vector;

        public VectorSortKey(String metadataColumnName, SortOrder sortOrder, boolean rows) {
            super(sortOrder);
            this.metadataColumnName = metadataColumnName;
            this.rows = rows;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof VectorSortKey) {
                VectorSortKey sortKey = (VectorSortKey) obj;
                // Equality also requires the same rows flag, while hashCode uses only the name, so
                // equal keys still share a hash.
                return metadataColumnName.equals(sortKey.metadataColumnName) && (rows == sortKey.rows);
            }
            return false;
        }

        @Override
        public Comparable<?> getValue(int index) {
            // The cast throws ClassCastException here if a value is non-null and not Comparable.
            return (Comparable) vector.getValue(index);
        }

        public Vector getVector() {
            return vector;
        }

        public String getVectorName() {
            return metadataColumnName;
        }

        @Override
        public int hashCode() {
            return metadataColumnName.hashCode();
        }

        @Override
        public void init(Project project) {
             super.init(project);

            MetadataModel metadata = this.rows ? project.getOriginalDataset().getRowMetadata() : project.getOriginalDataset().getColumnMetadata();

            int index = metadata.getColumnIndex(metadataColumnName);
            if (index == -1) {
                // The message names which metadata side was searched and lists the names it
                // contains.
                throw new IllegalArgumentException(metadataColumnName + " not found in " + (this.rows ? "row" : "column") + " metadata. Names are: " + MetadataUtil.getNames(metadata) + ".");
            }

            vector = metadata.get(index);
        }

        @Override
        public String toString() {
            return metadataColumnName;
        }
    }
}
