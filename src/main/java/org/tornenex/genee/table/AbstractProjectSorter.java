/*
 * Stores the project sort keys that sorter subclasses read through the protected field.
 * setSortKeys turns a null argument into an empty list, and the field starts as an empty list.
 * isDendrogramValid reports whether the keys leave the project order unsorted.
 */
package org.tornenex.genee.table;

import java.util.Collections;
import java.util.List;

import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortOrder;

public abstract class AbstractProjectSorter implements ProjectSorter {
    protected List<? extends ProjectSortKey> sortKeys = Collections.emptyList();

    @Override
    public List<? extends ProjectSortKey> getSortKeys() {
        return sortKeys;
    }

    /**
     * Returns true only for an empty list or for exactly one key whose order is UNSORTED; two
     * UNSORTED keys, or any sorted key, give false.
     */
    public boolean isDendrogramValid() {
        if (sortKeys.size() == 0) {
            return true;
        }

        if (sortKeys.size() == 1 && sortKeys.get(0).getSortOrder() == SortOrder.UNSORTED) {
            return true;
        }

        return false;
    }

    @Override
    public void setSortKeys(List<? extends ProjectSortKey> sortKeys) {
        if (sortKeys == null) {
            sortKeys = Collections.emptyList();
        }

        this.sortKeys = sortKeys;
    }
}
