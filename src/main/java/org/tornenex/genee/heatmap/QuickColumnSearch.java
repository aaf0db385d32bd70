/*
 * Quick search over the project's columns. Field names come from the column metadata. Matching
 * runs on a transposed view of the dataset, so the row-oriented predicate treats columns as rows,
 * and saved searches are stored under a column-specific key.
 */
package org.tornenex.genee.heatmap;

import java.util.Collection;

import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataUtil;

public class QuickColumnSearch extends AbstractProjectQuickSearch {

    public QuickColumnSearch(Project project) {
        super(project);
    }

    protected Collection<String> getAvailableFieldNames() {
        return MetadataUtil.getNames(dataset.getColumnMetadata());
    }

    protected int getCurrentSize() {
        return project.getSortedFilteredDataset().getColumnCount();
    }

    protected int[] updateHighlightedIndices() {
        // After transposing, the predicate's rows are the dataset's columns, so the match count is
        // bounded by the column count.
        searchPredicate.setData(DatasetUtil.transposeView(dataset));
        return getMatches(searchPredicate, dataset.getColumnCount());
    }

    protected String getSavedSearchKey() {
        return "heat.map.columns.saved.search";
    }
}
