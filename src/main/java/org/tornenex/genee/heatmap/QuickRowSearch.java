/*
 * Quick search over the project's rows. Field names come from the row metadata, and the predicate
 * runs directly on the dataset, with matches bounded by its row count. Saved searches are stored
 * under a public key that other code can reference.
 */
package org.tornenex.genee.heatmap;

import java.util.Collection;

import org.tornenex.genee.matrix.MetadataUtil;

public class QuickRowSearch extends AbstractProjectQuickSearch {

    public final static String HEAT_MAP_ROWS_SAVED_SEARCH = "heat.map.rows.saved.search";

    public QuickRowSearch(Project project) {
        super(project);
    }

    protected Collection<String> getAvailableFieldNames() {
        return MetadataUtil.getNames(dataset.getRowMetadata());
    }

    protected int getCurrentSize() {
        return project.getSortedFilteredDataset().getRowCount();
    }

    protected int[] updateHighlightedIndices() {
        // Unlike the column search, no transposition is needed, because the predicate already
        // evaluates rows.
        searchPredicate.setData(dataset);
        return getMatches(searchPredicate, dataset.getRowCount());
    }

    protected String getSavedSearchKey() {
        return HEAT_MAP_ROWS_SAVED_SEARCH;
    }
}
