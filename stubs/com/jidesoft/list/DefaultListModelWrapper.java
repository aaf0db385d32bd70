// Stand-in for JIDE's commercial DefaultListModelWrapper, written from what this program calls.
package com.jidesoft.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * A view of another list model through an index array: row i shows the item at indexes[i] of
 * the actual model, so the array both filters and orders. At first it shows every item in
 * order. setIndexes fires nothing; fireEvents tells the listeners of the change.
 */
public class DefaultListModelWrapper extends AbstractListModel<Object> {
    private final ListModel actualModel;
    private int[] indexes;

    public DefaultListModelWrapper(ListModel actualModel) {
        this.actualModel = actualModel;
        indexes = new int[actualModel.getSize()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
    }

    public ListModel getActualModel() {
        return actualModel;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    /**
     * Tells the listeners that the view went from the old indexes to the new ones: the rows both
     * have changed, the rest were removed or added at the end.
     */
    public void fireEvents(int[] oldIndexes, int[] newIndexes) {
        int common = Math.min(oldIndexes.length, newIndexes.length);
        if (common > 0) {
            fireContentsChanged(this, 0, common - 1);
        }
        if (oldIndexes.length > common) {
            fireIntervalRemoved(this, common, oldIndexes.length - 1);
        }
        if (newIndexes.length > common) {
            fireIntervalAdded(this, common, newIndexes.length - 1);
        }
    }

    /**
     * Returns the index in the actual model of the given row.
     */
    public int getActualIndexAt(int index) {
        return indexes[index];
    }

    /**
     * Returns the row showing the given index of the actual model, -1 if it's hidden.
     */
    public int getIndexAt(int actualIndex) {
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == actualIndex) {
                return i;
            }
        }
        return -1;
    }

    public int getSize() {
        return indexes.length;
    }

    public Object getElementAt(int index) {
        return actualModel.getElementAt(indexes[index]);
    }
}
