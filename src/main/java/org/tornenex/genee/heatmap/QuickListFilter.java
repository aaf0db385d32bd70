/*
 * Quick search that filters a FilterableListModel shown through a ListSelectionModel. On every
 * filter change it keeps the user's selection by converting it to actual-model indices before
 * filtering and back to view indices afterward. It also updates the match-count label. Search
 * predicates are wrapped in an adapter suited to list models.
 */
package org.tornenex.genee.heatmap;

import java.util.Collection;

import javax.swing.ListSelectionModel;

import org.tornenex.genee.gui.FilterableListModel;
import org.tornenex.genee.gui.UIUtil;

public abstract class QuickListFilter extends AbstractIndexedQuickSearch {

    private FilterableListModel filterableListModel;
    private ListSelectionModel selectionModel;
    /**
     * Last saved selection in actual-model indices. It is overwritten only when the view selection
     * is non-empty, so an empty selection causes the previously saved indices to be restored.
     */
    private int[] modelSelection;

    public QuickListFilter(ListSelectionModel list, FilterableListModel listModel) {
        this(list, listModel, false);
    }

    public QuickListFilter(ListSelectionModel list, FilterableListModel listModel,
                           boolean searchResultsRightOfTextField)
    {
        super(searchResultsRightOfTextField);
        this.filterableListModel = listModel;
        this.selectionModel = list;
    }

    /**
     * Wraps each internal predicate in ListModelSearchPredicateAdapter so that it is evaluated
     * against list model items.
     */
    protected LuceneSearchParser.SearchPredicateAdapterCreator createSearchPredicateAdapterCreator() {
        return new LuceneSearchParser.SearchPredicateAdapterCreator() {
            @Override
            public LuceneSearchParser.IndexedSearchPredicate create(LuceneSearchParser.InternalSearchPredicate internalSearchPredicate) {
                return new LuceneSearchParser.ListModelSearchPredicateAdapter(internalSearchPredicate);
            }
        };
    }

    protected void notifyFilterChanged() {
        // Save the selection in model coordinates.
        int[] viewSelection = UIUtil.getSelectedIndices(selectionModel);
        if (viewSelection.length > 0) {
            modelSelection = new int[viewSelection.length];
            int length = viewSelection.length;
            for (int i = 0; i < length; i++) {
                modelSelection[i] = filterableListModel.getActualIndexAt(viewSelection[i]);
            }
        }

        // Filter the list model.
        filterableListModel.setFilter(searchPredicate);

        // Update the total number of matches.
        if (searchPredicate != null) {
            // Shows the filtered count against the unfiltered count, for example 12 of 200 items.
            setLabelText(filterableListModel.getSize(), filterableListModel.getActualModel().getSize());
        } else {
            clearLabelText();
        }

        // Restore the selection (if it still exists).
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();
        if (modelSelection != null) {
            int length = modelSelection.length;
            for (int i = 0; i < length; i++) {
                int viewIndex = filterableListModel.getIndexAt(modelSelection[i]);
                selectionModel.addSelectionInterval(viewIndex, viewIndex);
            }
        }
        selectionModel.setValueIsAdjusting(false);
    }

    protected Collection<String> getAvailableFieldNames() {
        // A null result means list filters offer no field names.
        return null;
    }
}
