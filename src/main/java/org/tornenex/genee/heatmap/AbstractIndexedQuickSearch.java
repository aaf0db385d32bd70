package org.tornenex.genee.heatmap;

abstract public class AbstractIndexedQuickSearch extends AbstractQuickFilterPanel {
    protected LuceneSearchParser.IndexedSearchPredicate searchPredicate;

    /**
     * Constructs a quick search panel that displays the number of search results on the right of the search field.
     */
    public AbstractIndexedQuickSearch() {
        this(true);
    }

    /**
     * Constructs a quick search panel with the number of search results shown beside or below the search field.
     *
     * @param searchResultsRightOfTextField if true, then search results will be displayed next to the search field
     */
    public AbstractIndexedQuickSearch(boolean searchResultsRightOfTextField) {
        super(searchResultsRightOfTextField);
    }


    /**
     * Called when the search input string must be processed and the search results panel updated.
     *
     * @param text input string
     */
    @Override
    public final void applyFilter(String text) {
        if (text == null) {
            text = "";
        }

        // Because of the trim, whitespace-only input clears the search instead of being parsed.
        text = text.trim();

        // A null predicate means no search is active; isEmpty and subclasses test for that, not
        // for an empty result.
        searchPredicate = text.equals("") ? null : LuceneSearchParser.parse(createSearchPredicateAdapterCreator(),
                text, isCaseSensitive(), isOrQuery(), searchMode, defaultFilterColumnName);

        // searchPredicate is assigned before this call, so listeners see the new predicate.
        notifyFilterChanged();
    }

    public LuceneSearchParser.IndexedSearchPredicate getSearchPredicate() {
        return searchPredicate;
    }

    public final boolean isEmpty() {
        return searchPredicate == null;
    }

    protected abstract LuceneSearchParser.SearchPredicateAdapterCreator createSearchPredicateAdapterCreator();

    protected abstract void notifyFilterChanged();
}
