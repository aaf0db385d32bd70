/*
 * Installs the given image painter on a heat map panel and, on the first call only, opens an image
 * zoom window for it.
 */
package org.tornenex.genee.compound.painter;

import java.awt.Component;

import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.heatmap.HeatMapPanel;

public class ImageImportCustomizer implements ComponentCustomizer {

    /**
     * Per instance, so a customizer used for several panels gives only the first one a zoom
     * window.
     */
    private boolean customized = false;
    private ImageElementPainter imageElementPainter;

    public ImageImportCustomizer(ImageElementPainter painter) {
        this.imageElementPainter = painter;
    }

    @Override
    public void customize(Component c) {
        System.out.println("customized");

        // The component must be a HeatMapPanel, or the cast throws.
        HeatMapPanel heatMapPanel = (HeatMapPanel) c;

        heatMapPanel.setElementPainter(imageElementPainter);

        if (!customized) new ImageZoomWindow(heatMapPanel);

        customized = true;
    }

    @Override
    public boolean inherits() {
        return true;
    }
}
