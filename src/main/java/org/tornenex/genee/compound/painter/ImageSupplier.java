package org.tornenex.genee.compound.painter;

import java.awt.Image;
import java.io.File;

/**
 * Provide a way for images to be obtained and scaled. This class is responsible for sizing and
 * caching images for a HeatMap.
 */
public interface ImageSupplier {
    /**
     * May return null. ImageElementPainter treats null as an image that could not be obtained.
     */
    Image getImage(File imageFile, int width, int height);
}
