package org.tornenex.genee.gui;

import java.util.HashSet;
import java.util.Set;

/**
 * The abstract highlighter implementation that handles adding highlighted values and clearing highlighted values.
 */
public abstract class Highlighter {
    private Set<Object> activeValues = new HashSet<Object>();

    /**
     * Adds to the objects that are highlighted.
     *
     * @param value the object to highlight
     * @param clear if true then the previously highlighted objects are cleared first
     */
    public void addHighlighted(Object value, boolean clear) {
        // Clearing before adding turns this into a single selection with one notification.
        if (clear) {
            this.activeValues.clear();
        }

        this.activeValues.add(value);
        notifyChanged();
    }

    /**
     * Clears all highlighted values.
     */
    public void clearHighlighted() {
        clearHighlighted(true);
    }

    /**
     * Clears all highlighted values.
     * @param notify whether to notify listeners
     */
    public void clearHighlighted(boolean notify) {
        // With notify false, callers can clear silently before a batch of changes.
        this.activeValues.clear();

        if (notify) {
            notifyChanged();
        }
    }

    public boolean isHighlighted(Object value) {
        // An empty set means nothing is filtered, so every value counts as highlighted.
        return this.activeValues.size() == 0 ? true : this.activeValues.contains(value);
    }

    public boolean isHighlightedEmpty() {
        return this.activeValues.size() == 0;
    }

    /**
     * Removes the highlight from the value.
     *
     * @param value the value to remove highlighting from
     */
    public void removeHighlighted(Object value) {
        // Notifies listeners even when the value was not highlighted.
        this.activeValues.remove(value);
        notifyChanged();
    }

    /**
     * Called when the highlighted values change.
     */
    protected abstract void notifyChanged();
}
