/*
 * Connects a quick-search field to a FilterableTableModel. The search parser is given the column
 * names that can be queried, and each parsed predicate is wrapped in a table-model adapter. Every
 * filter change is pushed to the model and reported as the matching row count against the total.
 */
package org.tornenex.genee.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.tornenex.genee.heatmap.AbstractIndexedQuickSearch;
import org.tornenex.genee.heatmap.LuceneSearchParser;

public abstract class TableFilterField extends
        AbstractIndexedQuickSearch {

    private String[] additionalFilterColumnNames;
    private FilterableTableModel model;

    public TableFilterField(FilterableTableModel model, String[] additionalFilterColumnNames) {
        this.model = model;
        this.additionalFilterColumnNames = additionalFilterColumnNames;
    }

    /**
     * Wraps each parsed predicate so it can be evaluated against the filterable table model.
     */
    @Override
    protected LuceneSearchParser.SearchPredicateAdapterCreator createSearchPredicateAdapterCreator() {
        return new LuceneSearchParser.SearchPredicateAdapterCreator() {
            @Override
            public LuceneSearchParser.IndexedSearchPredicate create(LuceneSearchParser.InternalSearchPredicate internalSearchPredicate) {
                return new LuceneSearchParser.FilterableTableModelSearchPredicateAdapter(
                        internalSearchPredicate);
            }
        };
    }
    /**
     * Queryable fields are the names of String and Number columns in model order, followed by any
     * extra names given to the constructor; duplicates are kept.
     */
    @Override
    protected Collection<String> getAvailableFieldNames() {
        List<String> availableFieldNames = new ArrayList<String>();
        int cols = model.getColumnCount();
        for(int j = 0; j < cols; j++) {
            if(String.class.isAssignableFrom(model.getColumnClass(j))
                    || Number.class.isAssignableFrom(model.getColumnClass(j))) {
                String name = model.getColumnName(j);
                availableFieldNames.add(name);
            }
        }
        if (additionalFilterColumnNames != null) {
            availableFieldNames.addAll(Arrays.asList(additionalFilterColumnNames));
        }
        return availableFieldNames;
    }

    /**
     * The filter is applied before the counts are read, so the label reflects the new filter; a
     * null predicate clears the filter and the label.
     */
    @Override
    protected void notifyFilterChanged() {
        model.setFilter(searchPredicate);
        if (searchPredicate == null) {
            clearLabelText();
        } else {
            int matches = model.getRowCount();
            int available = model.getOriginalRowCount();
            setLabelText(matches, available);
        }
    }
}
