package org.tornenex.genee.heatmap;

/**
 * Interface for interactive components that can supply tooltips.
 */
public interface ToolTipSupplier {
    /**
     * Tooltip text for the component that implements this interface.
     */
    String getToolTipText();
}
