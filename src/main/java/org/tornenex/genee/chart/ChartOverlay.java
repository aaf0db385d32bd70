package org.tornenex.genee.chart;

import java.awt.Graphics2D;

import org.tornenex.genee.heatmap.CoordinateMapper;

/**
 * Paints extra content for a chart, using its data-to-pixel mapper.
 */
public interface ChartOverlay {

    /**
     * @param dataSpaceCoordinateMapper - data to pixel coordinate mapper
     */
    public void paint(Graphics2D g2, GENEEChart chart, CoordinateMapper dataSpaceCoordinateMapper);
}
