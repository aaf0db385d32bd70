/*
 * Sort key that must be bound to a Project through init before use.
 */
package org.tornenex.genee.heatmap;

import org.tornenex.genee.table.SortKey;

public interface ProjectSortKey extends SortKey {

    void init(Project project);
}
