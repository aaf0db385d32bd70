package org.tornenex.genee.heatmap;

import java.awt.event.MouseEvent;

import org.tornenex.genee.matrix.Dataset;

/**
 * Interface to customize a tool tip for a dataset.
 */
public interface DatasetElementToolTipProvider {
    /**
     * Returns the tool tip text for the element at row and column of the dataset.
     */
    String getToolTipText(final Dataset dataset, final int row, final int column, final MouseEvent event);
}
