package org.tornenex.genee.heatmap;

import java.awt.event.ActionListener;

/**
 * Search or category filter over a project's rows or columns. Results are view indices, so they
 * lose meaning once the view order changes.
 */
public interface QuickFilter {

    /**
     * Return the element view indices sorted in ascending order.
     * <p>
     * Identifies elements that match some filter criteria; for example, that
     * match a particular search query or enumerated category. <b>The return
     * array must be in <i>view</i> coordinate space, and sorted in ascending
     * order</b>. The semantics of empty newly returned array is that there are
     * no indices to highlight / match.
     */
    int[] getHighlightedIndices();

    /** Return the project this quick filter is applied to. */
    Project getProject();

    /**
     * Register action listeners with the quick filter. Listeners may be notified when
     * this quick filter changes its value, for example due to the user typing in a
     * search query, changing filter criteria, or selecting different categories.
     */
    void addActionListener(ActionListener listener);

    /**
     * Counterpart of addActionListener.
     */
    void removeActionListener(ActionListener listener);
}
