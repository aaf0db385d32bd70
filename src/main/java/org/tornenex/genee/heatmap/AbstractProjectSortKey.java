/*
 * Base for sort keys that keep the project and its original dataset (not the sorted, filtered one)
 * for subclasses; both fields stay null until init is called.
 */
package org.tornenex.genee.heatmap;

import org.tornenex.genee.matrix.Dataset;

public abstract class AbstractProjectSortKey extends AbstractSortKey implements ProjectSortKey {
    protected Project project;

    protected Dataset dataset;

    public AbstractProjectSortKey(SortOrder sortOrder) {
        super(sortOrder);
    }

    public void init(Project project) {
        this.project = project;
        this.dataset = project.getOriginalDataset();
    }
}
