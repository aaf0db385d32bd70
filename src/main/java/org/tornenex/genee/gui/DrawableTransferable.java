/*
 * Offers a Drawable for copy or drag as an image: getTransferData accepts only imageFlavor, then
 * renders the Drawable at its own size into a new RGB image on each request.
 */
package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * Offers a Drawable as an image, drawn on a white background when the data is asked for.
 */
public class DrawableTransferable implements Transferable {
    private Drawable drawable;

    public DrawableTransferable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        Dimension size = drawable.getDrawableSize();
        // Each side is at least 1 because BufferedImage rejects a zero width or height; a 0 x 5
        // Drawable gives a 1 x 5 image, though it still draws into a 0 x 5 rectangle.
        BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // TYPE_INT_RGB has no alpha, so this fill gives white wherever the Drawable paints
        // nothing.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        drawable.draw(g, new Rectangle(0, 0, size.width, size.height));
        g.dispose();
        return image;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DataFlavor.imageFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }
}
