/*
 * Links row filters to their editor components and defines the filter types. Static factories
 * either map an existing filter to its editor by class, or return creators. A creator's toString
 * labels a menu choice, and its createFilterComponent builds a new filter with its editor on each
 * call. Each nested filter decides row by row through accept(rowIndex), reports through isEmpty
 * whether it has a usable condition, and fires a change notification from every setter. TextFilter
 * and TopFilter do their preparation in init, which has to run before accept; the other filters
 * read the dataset field inherited from their base class.
 */
package org.tornenex.genee.filter;

import chemaxon.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.heatmap.LuceneSearchParser;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.AbstractVector;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.stats.Sorting;

public class Filters {
    /**
     * The checks run in this order and the first match wins. FunctionFilter and
     * RowMetadataNumberFilter share the comparison editor, and any other filter type yields null.
     */
    public static FilterComponent createFilterComponent(Filter filter) {
        if (filter instanceof TextFilter) {
            return new TextFilterComponent((TextFilter) filter);
        } else if (filter instanceof TopFilter) {
            return new TopFilterComponent((TopFilter)filter);
        } else if (filter instanceof FunctionFilter) {
            return new ComparisonFilterComponent((FunctionFilter)filter);
        } else if (filter instanceof RowMetadataNumberFilter) {
            return new ComparisonFilterComponent((RowMetadataNumberFilter)filter);
        } else if (filter instanceof StructuralFilter) {
            return new StructuralFilterComponent((StructuralFilter)filter);
        }
        return null;
    }

    /**
     * Returns an empty list when no project is open. Otherwise it returns one creator per
     * row-metadata column of type Number, each labelled with its column name.
     */
    public static List<FilterComponentCreator> createNumberMetadataFilters() {
        Project project = Application.getProject();
        List<FilterComponentCreator> list = new ArrayList<FilterComponentCreator>();
        if (project != null) {
            List<String> columns = MetadataUtil
                .getColumnNames(project.getOriginalDataset().getRowMetadata(), Number.class);
            // name is final so that each anonymous creator captures its own column.
            for (final String name : columns) {
                FilterComponentCreator c = new FilterComponentCreator() {
                    @Override
                    public FilterComponent createFilterComponent() {
                        return new ComparisonFilterComponent(new RowMetadataNumberFilter(name));
                    }
                    public String toString() {
                        return name;
                    }
                };
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Each component the creator makes gets a new StructuralFilter on the given column, listed
     * under the label Tanimoto.
     */
    public static FilterComponentCreator createStructuralFilterComponent(
            final String metadataColumnName) {
        return new FilterComponentCreator() {
            @Override
            public FilterComponent createFilterComponent() {
                return new StructuralFilterComponent(new StructuralFilter(metadataColumnName));
            }
            @Override
            public String toString() {
                return "Tanimoto";
            }
        };
    }

    /**
     * Each call to the creator's createFilterComponent makes a new TextFilter, so editors never
     * share filter state.
     */
    public static FilterComponentCreator createTextFilterComponent() {
        return new FilterComponentCreator() {
            @Override
            public FilterComponent createFilterComponent() {
                return new TextFilterComponent(new TextFilter());
            }
            @Override
            public String toString() {
                return "Text";
            }
        };
    }

    /**
     * Likewise, each call makes a new TopFilter, listed under the label Top Or Bottom.
     */
    public static FilterComponentCreator createTopFilterComponent() {
        return new FilterComponentCreator() {
            @Override
            public FilterComponent createFilterComponent() {
                return new TopFilterComponent(new TopFilter());
            }
            @Override
            public String toString() {
                return "Top Or Bottom";
            }
        };
    }

    /**
     * Base for filters that compare one float per row against the threshold held by floatFilter,
     * which starts as a greater-than comparison.
     */
    public static abstract class FloatFilterAdapter extends AbstractDatasetFilter {
        protected AbstractFloatFilter floatFilter= new GT();

        public AbstractFloatFilter getFloatFilter() {
            return floatFilter;
        }

        /**
         * Carries the old threshold over to the new comparison, so switching from > 5 to the
         * less-than comparison keeps 5. With no previous filter, the new one keeps its own value.
         */
        public void setFloatFilter(AbstractFloatFilter floatFilter) {
            AbstractFloatFilter oldFilter = this.floatFilter;
            this.floatFilter = floatFilter;
            if (oldFilter != null) {
                this.floatFilter.setValue(oldFilter.value);
            }
            fireFilterChanged();
        }

        public void setValue(float d) {
            floatFilter.setValue(d);
            fireFilterChanged();
        }
    }

    /**
     * Keeps rows whose function result, computed over the row's values, passes floatFilter.
     */
    public static class FunctionFilter extends FloatFilterAdapter {
        protected DatasetRowView rowView = new DatasetRowView(null);
        private FloatListFunction function;

        public FunctionFilter(FloatListFunction function) {
            this.function = function;
        }

        @Override
        public boolean accept(int rowIndex) {
            // One row view is reused: it is pointed at the current dataset and row on each call,
            // so no object is created per row.
            rowView.setDataset(dataset);
            rowView.setIndex(rowIndex);
            return floatFilter.apply(function.evaluate(rowView));
        }

        @Override
        public boolean isEmpty() {
            // A NaN threshold means no value has been set yet, so the filter reports itself empty.
            return floatFilter == null || Float.isNaN(floatFilter.value);
        }

        @Override
        public String toString() {
            return function.toString();
        }
    }


    public static class RowMetadataNumberFilter extends FloatFilterAdapter {
        private String metadataColumnName;

        public RowMetadataNumberFilter(String metadataColumnName) {
            this.metadataColumnName = metadataColumnName;
        }

        @Override
        public boolean accept(int rowIndex) {
            Number number = (Number) dataset.getRowMetadata().getValue(rowIndex, metadataColumnName);
            // Rows with no value in the column are rejected rather than compared.
            if (number == null) {
                return false;
            }
            return floatFilter.apply(number.floatValue());
        }

        @Override
        public boolean isEmpty() {
            return floatFilter == null || Float.isNaN(floatFilter.value);
        }

        @Override
        public String toString() {
            return metadataColumnName;
        }
    }

    /**
     * Keeps rows whose molecule in the given metadata column has a Tanimoto score, against the
     * query molecule, that passes floatFilter; floatFilter starts as a less-than comparison.
     */
    public static class StructuralFilter extends AbstractDatasetFilter {
        private String column;
        private AbstractFloatFilter floatFilter = new LT();
        private Molecule molecule;

        public StructuralFilter(String column) {
            // The threshold starts as NaN, so isEmpty stays true until both a value and a molecule
            // are set.
            floatFilter.setValue(Float.NaN);
            this.column = column;
        }

        @Override
        public boolean accept(int rowIndex) {
            Molecule m = (Molecule)dataset.getRowMetadata().getValue(rowIndex, column);
            // Rows without a molecule in the column are rejected.
            if (m == null) {
                return false;
            }
            float dist = MoleculeUtil.getTanimoto(molecule,m);
            return floatFilter.apply(dist);
        }

        @Override
        public boolean isEmpty() {
            return molecule == null || Float.isNaN(floatFilter.value);
        }


        /**
         * Carries the current threshold over to the new comparison, then notifies listeners.
         */
        public void setFloatFilter(AbstractFloatFilter floatFilter) {
            float oldValue = this.floatFilter.value;
            this.floatFilter = floatFilter;
            this.floatFilter.setValue(oldValue);
            fireFilterChanged();
        }

        /**
         * The text is parsed into the query molecule by MoleculeUtil.read.
         */
        public void setSmileString(String text) {
            molecule = MoleculeUtil.read(text);
            fireFilterChanged();
        }

        public void setValue(float d) {
            floatFilter.setValue(d);
            fireFilterChanged();
        }

        @Override
        public String toString() {
            return "Tanimoto";
        }
    }


    /**
     * Wraps a search predicate parsed from the search text. Each setter rebuilds the predicate
     * from the current text, case flag, match mode and column, so the setters can be called in any
     * order.
     */
    public static class TextFilter extends AbstractFilter {
        private boolean caseSensitive = false;
        protected String metadataColumnName;
        private String originalSearchText;
        private int matchMode = 0;
        private LuceneSearchParser.IndexedSearchPredicate predicate;

        @Override
        public boolean accept(int rowIndex) {
            // Delegates to the predicate, so init must first have handed it the data.
            return predicate.accept(rowIndex);
        }

        @Override
        public void init(Object object) {
            predicate.setData(object);
        }

        @Override
        public boolean isEmpty() {
            // Empty while the search text is null, because no predicate is built then.
            return predicate == null;
        }

        public void setCaseSensitive(boolean caseSensitive) {
            this.caseSensitive = caseSensitive;
            createPredicate();
        }

        public void setMatchMode(int mode) {
            this.matchMode = mode;
            createPredicate();
        }

        public void setMetadataColumnName(String column) {
            metadataColumnName = column;
            createPredicate();
        }

        public void setText(String text) {
            originalSearchText = text;
            createPredicate();
        }

        @Override
        public String toString() {
            return "Text";
        }

        /**
         * With null text the predicate is dropped. Otherwise the creator wraps each parsed
         * internal predicate in an adapter for dataset rows. Listeners are notified either way.
         */
        private void createPredicate() {
            if (originalSearchText != null) {
                LuceneSearchParser.SearchPredicateAdapterCreator creator =
                        new LuceneSearchParser.SearchPredicateAdapterCreator() {
                    @Override
                    public LuceneSearchParser.IndexedSearchPredicate create(
                            LuceneSearchParser.InternalSearchPredicate
                                    internalSearchPredicate) {
                        return new LuceneSearchParser.DatasetSearchPredicateAdapter
                                (internalSearchPredicate);
                    }
                };
                predicate = LuceneSearchParser.parse(creator, originalSearchText, caseSensitive,
                    true, matchMode, metadataColumnName);
            } else {
                predicate = null;
            }
            fireFilterChanged();
        }

    }

    /**
     * Keeps the top or bottom n rows, ranked by a metadata column or by a function. init ranks the
     * rows and turns the rank into a threshold, and accept compares each row against that
     * threshold. Because of this, setN, setTop and setFilterBy take effect only at the next init.
     */
    public static class TopFilter extends AbstractFilter {
        private AbstractFloatFilter greaterOrLessThanFilter = new GT();
        private boolean top = true;
        /**
         * -1 means not set; isEmpty is true for any n of zero or less.
         */
        private int n = -1;
        private DatasetRowView rowView = new DatasetRowView(null);
        private FloatListFunction function;
        private String metadataName;
        private Vector vector;

        @Override
        public boolean accept(int index) {
            // Reads the vector built by init; rows with no value are rejected.
            Number n = (Number) vector.getValue(index);
            return n == null ? false : greaterOrLessThanFilter.apply(n.floatValue());
        }

        public FloatListFunction getFunction() {
            return function;
        }

        public String getMetadataName() {
            return metadataName;
        }

        public int getN() {
            return n;
        }

        @Override
        public void init(Object object) {
            if (n > 0) {
                Dataset dataset = ((Dataset)object);
                vector = createVector(dataset);
                // Only rows with a finite value are ranked, so NaN, infinite and null values never
                // influence the threshold.
                List<Sorting.FloatIntPair> pairs = new ArrayList<Sorting.FloatIntPair>();
                int rows = dataset.getRowCount();
                for (int i=0; i<rows; i++) {
                    Number n = (Number) vector.getValue(i);
                    if (n != null) {
                        float val = n.floatValue();
                        if (! (Float.isNaN(val) || Float.isInfinite(val))) {
                            pairs.add(new Sorting.FloatIntPair(val, i));
                        }
                    }
                }
                int[] sortedIndices = Sorting.index(pairs.toArray(new Sorting.FloatIntPair[0]), !top);
                if (sortedIndices.length == 0) {
                    // no finite values to rank
                    greaterOrLessThanFilter.setValue(Float.NaN);
                    return;
                }
                // The local copy is clamped into 0 to length-1 so the array index stays in bounds.
                // The field is still used below to detect an n at or beyond the ranked count.
                int n = this.n;
                if (n >= sortedIndices.length) {
                    n = sortedIndices.length -1;
                } else if (n < 0) {
                    n = 0;
                }
                // When n covers every ranked row, the threshold lies beyond all finite values.
                float value = this.n >= sortedIndices.length
                        ? (top ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY)
                        : ((Number)vector.getValue(sortedIndices[n])).floatValue();
                // A new comparison object replaces the old one on every init. GT is strict: with
                // values sorted 9, 7, 5, 3 and n = 2, the threshold is 5 and GT keeps 9 and 7.
                // Rows tied with the value at position n are dropped too, so with 9, 9, 9, 3 and n
                // = 2 no row passes.
                if (top) {
                    greaterOrLessThanFilter = new GT();
                    greaterOrLessThanFilter.setValue(value);
                } else {
                    greaterOrLessThanFilter = new LT();
                    greaterOrLessThanFilter.setValue(value);
                }
            } else {
                // With n not set, the threshold becomes NaN, which leaves the filter without a
                // usable value.
                greaterOrLessThanFilter.setValue(Float.NaN);
            }
        }

        @Override
        public boolean isEmpty() {
            // Groups as (no column and no function) or n <= 0.
            return metadataName == null && function == null || n <= 0;
        }

        public boolean isTop() {
            return top;
        }

        /**
         * Clears both sources, then takes either a FloatListFunction or a String column name. Any
         * other object leaves both null, so the filter becomes empty.
         */
        public void setFilterBy(Object object) {
            function = null;
            metadataName = null;
            if (object instanceof FloatListFunction) {
                function = (FloatListFunction)object;
            } else if (object instanceof String) {
                metadataName = (String) object;
            }
            fireFilterChanged();
        }

        public void setN(int val) {
            n = val;
            fireFilterChanged();
        }

        public void setTop(boolean top) {
            this.top = top;
            fireFilterChanged();
        }

        @Override
        public String toString() {
            return "Top";
        }

        /**
         * A named column comes straight from the row metadata. Otherwise a read-only vector
         * computes the function for a row whenever that row is read, through the shared row view,
         * and its size follows the dataset's row count.
         */
        protected Vector createVector(Dataset dataset) {
            if (metadataName != null) {
                return dataset.getRowMetadata().get(dataset.getRowMetadata().getColumnIndex(metadataName));
            } else {
                rowView.setDataset(dataset);
                return new AbstractVector(function.toString(), Number.class) {
                    @Override
                    public Object getValue(int index) {
                        rowView.setIndex(index);
                        return function.evaluate(rowView);
                    }

                    @Override
                    public void setValue(int index, Object value) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public int size() {
                        return dataset.getRowCount();
                    }
                };
            }
        }

    }
}
