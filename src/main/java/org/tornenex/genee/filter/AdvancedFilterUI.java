/*
 * Filter UI built around a quick-search text field over a ranked list. Each time the search
 * predicate changes, the search is run against every list position and the matching positions are
 * stored. apply turns the most recent stored positions into an IndexedFilter that accepts exactly
 * those indices. Autocomplete hints and searchable field names both come from the ranked list's
 * metadata columns.
 */
package org.tornenex.genee.filter;

import gnu.trove.set.hash.TIntHashSet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.tornenex.genee.gui.ActionListenerHelper;
import org.tornenex.genee.gui.DatasetAutocomplete;
import org.tornenex.genee.gui.DelimListDataIntelliHints;
import org.tornenex.genee.heatmap.AbstractIndexedQuickSearch;
import org.tornenex.genee.heatmap.LuceneSearchParser;
import org.tornenex.genee.heatmap.QuickRowSearch;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class AdvancedFilterUI<T> implements FilterUI {

  private String filterName;
  private RankedListQuickSearch rankedListQuickSearch;

  public AdvancedFilterUI(String filterName, RankedList rankedList) {
    this.filterName = filterName;
    rankedListQuickSearch = new RankedListQuickSearch(rankedList);
  }

  public IndexedFilter apply() {
    // If no search has produced matches yet, matches is null and the returned filter accepts no
    // index.
    int[] matches = rankedListQuickSearch.matches;
    // Copying into a hash set gives constant-time membership checks in accept.
    return new AdvancedIndexedFilter(matches == null ? new TIntHashSet() : new TIntHashSet(matches));
  }

  public void cancel() {
    // do nothing
  }

  public String getFilterName() {
    return filterName;
  }

  public Component getUserInterfaceComponent() {
    return rankedListQuickSearch.getComponent();
  }

  /**
   * Filter using a quick search.
   */
  private static class AdvancedIndexedFilter implements IndexedFilter {

    /**
     * Holds the accepted indices; accept ignores any value provider, so setValueProvider has
     * nothing to store.
     */
    private TIntHashSet set;

    public AdvancedIndexedFilter(TIntHashSet set) {
      this.set = set;
    }

    public boolean accept(int index) {
      return set.contains(index);
    }

    public void setValueProvider(Vector filterValueProvider) {
      // not needed
    }
  }

  private static class RankedListQuickSearch extends AbstractIndexedQuickSearch {

    private RankedList rankedList;
    private int[] matches;

    public RankedListQuickSearch(final RankedList rankedList) {
      super(false);
      this.rankedList = rankedList;
      // The hints instance is not kept in a field; it is built on the search field and offers
      // completions from the ranked list's metadata, using the current case-sensitivity setting
      // and default filter column.
      new DelimListDataIntelliHints(getTextField()) {
        @Override
        public Collection<String> getMatches(String text) {
          boolean caseSensitive = isCaseSensitive();
          String filterColumnName = RankedListQuickSearch.this.getDefaultFilterColumnName();
          MetadataModel metadata = rankedList.getMetadata();
          return DatasetAutocomplete.getMatches(text, metadata, caseSensitive, filterColumnName);
        }
      };
    }

    @Override
    protected String getSavedSearchKey() {
      return "heat.map.rows.saved.search";
    }

    @Override
    protected LuceneSearchParser.SearchPredicateAdapterCreator createSearchPredicateAdapterCreator() {
      // The search parser uses this factory to wrap each internal predicate in a ranked-list
      // adapter.
      return new LuceneSearchParser.SearchPredicateAdapterCreator() {
        public LuceneSearchParser.IndexedSearchPredicate create(LuceneSearchParser.InternalSearchPredicate internalSearchPredicate) {
          return new LuceneSearchParser.RankedListSearchPredicateAdapter(internalSearchPredicate);
        }
      };
    }

    /**
     * Field names offered to the search are the metadata column names, in metadata order.
     */
    protected Collection<String> getAvailableFieldNames() {
      List<String> filterColumnNames = new ArrayList<String>();
      int count = rankedList.getMetadata().getMetadataCount();
      for (int i = 0; i < count; i++) {
        filterColumnNames.add(rankedList.getMetadata().get(i).getName());
      }
      return filterColumnNames;
    }

    @Override
    final protected void notifyFilterChanged() {
      if (searchPredicate == null) {
        clearLabelText();
      } else {
        // The predicate must be bound to this ranked list before matching, so that it evaluates
        // this list's entries.
        searchPredicate.setData(rankedList);
        // For a list of 5 entries where the predicate accepts positions 1 and 3, matches becomes
        // {1, 3} and the label reports 2 of 5.
        matches = QuickRowSearch.getMatches(searchPredicate, rankedList.size());
        setLabelText(matches.length, rankedList.size());
      }
      // Listeners are notified on every predicate change, including when the search is cleared.
      ActionListenerHelper.fireActionPerformed(listenerList, new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }
  }

}
