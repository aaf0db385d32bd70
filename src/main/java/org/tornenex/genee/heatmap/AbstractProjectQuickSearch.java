/*
 * Connects a quick search field to a Project and keeps its results current. A project listener
 * fetches a fresh sorted, filtered dataset and reruns the filter whenever the project changes.
 * After the inherited applyFilter parses the text into searchPredicate, notifyFilterChanged asks
 * the subclass for the matching indices, updates the "n in m" label and fires an ActionEvent to
 * registered listeners. nextMatch and previousMatch step through the highlighted indices in a
 * cycle using matchIndex, and every recompute resets matchIndex to -1.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.list.array.TIntArrayList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import org.tornenex.genee.gui.ActionListenerHelper;
import org.tornenex.genee.matrix.Dataset;

public abstract class AbstractProjectQuickSearch extends AbstractIndexedQuickSearch implements QuickFilter {
    protected Dataset dataset;
    protected int[] highlightedIndices;
    /**
     * -1 means no match has been visited yet, so the first nextMatch lands on index 0 and the
     * first previousMatch wraps to the last match.
     */
    protected int matchIndex = -1;
    protected Project project;
    protected ProjectListener projectListener;

    public AbstractProjectQuickSearch(Project project) {
        this.project = project;

        projectListener = new ProjectListener() {
            public void projectChanged(ProjectEvent e) {
                update();
            }
        };
        project.addProjectListener(projectListener);

        // This is only a cached copy; update replaces it each time the project fires an event.
        dataset = project.getSortedFilteredDataset();
    }

    @Override
    public final void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public Dataset getDataset() {
        return dataset;
    }

    @Override
    public final int[] getHighlightedIndices() {
        return highlightedIndices;
    }

    public int getNumberOfMatches() {
        return highlightedIndices == null ? 0 : highlightedIndices.length;
    }

    @Override
    public final Project getProject() {
        return project;
    }

    public final boolean isHighlighted(int index) {
        // Binary search needs highlightedIndices in ascending order, which getMatches produces;
        // null means no search is active, so nothing is highlighted.
        return highlightedIndices != null ? Arrays.binarySearch(highlightedIndices, index) >= 0 : false;
    }

    public final int nextMatch() {
        matchIndex++;
        return match();
    }

    public final int previousMatch() {
        matchIndex--;
        return match();
    }

    @Override
    public final void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    @Override
    protected LuceneSearchParser.SearchPredicateAdapterCreator createSearchPredicateAdapterCreator() {
        return new LuceneSearchParser.SearchPredicateAdapterCreator() {
            @Override
            public LuceneSearchParser.IndexedSearchPredicate create(LuceneSearchParser.InternalSearchPredicate internalSearchPredicate) {
                return new LuceneSearchParser.DatasetSearchPredicateAdapter(internalSearchPredicate);
            }
        };
    }

    /**
     * Called to determine the total size of the number of items availble for matching.
     *
     * @return number of items
     */
    protected abstract int getCurrentSize();

    @Override
    protected final void notifyFilterChanged() {
        // Resetting here makes navigation after a new result set start from the first or last
        // match again.
        matchIndex = -1;

        if (searchPredicate == null) {
            highlightedIndices = null;
            clearLabelText();
        } else {
            highlightedIndices = updateHighlightedIndices();

            // For example, 3 matches among 120 available items shows "3 in 120".
            setLabelText(highlightedIndices.length, getCurrentSize());
        }

        // Listeners are notified both when the search is cleared and when new results arrive.
        ActionListenerHelper.fireActionPerformed(listenerList, new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    /**
     * @return the indices matching the current search predicate as an int[] array
     */
    protected abstract int[] updateHighlightedIndices();

    /**
     * Wraps in both directions: with 4 matches, a matchIndex of 4 becomes 0 and -1 becomes 3.
     */
    private int match() {
        if (matchIndex >= highlightedIndices.length) {
            matchIndex = 0;
        }

        if (matchIndex < 0) {
            matchIndex = highlightedIndices.length - 1;
        }

        return highlightedIndices[matchIndex];
    }

    private void update() {
        matchIndex = -1;
        dataset = project.getSortedFilteredDataset();
        notifyFilterChanged();
    }

    /**
     * Tests every index from 0 to count-1 in turn, so the result is ascending; a count of 0 yields
     * an empty array.
     */
    public static int[] getMatches(LuceneSearchParser.IndexedSearchPredicate filter, int count) {
        TIntArrayList highlightIndices = new TIntArrayList();

        for (int i = 0; i < count; i++) {
            if (filter.accept(i)) {
                highlightIndices.add(i);
            }
        }

        return highlightIndices.toArray();
    }
}
