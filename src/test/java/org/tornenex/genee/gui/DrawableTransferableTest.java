/*
 * Renders a 10 x 5 drawable that paints only its left 5 x 5 square red, takes it through
 * DrawableTransferable in the image flavor, and checks the image width and that the unpainted area
 * comes out white.
 */
package org.tornenex.genee.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * What Copy Image puts on the clipboard.
 */
public class DrawableTransferableTest {

	@Test
	public void offersTheDrawableAsAnImageOnWhite() throws Exception {
		Drawable d = new Drawable() {
			public void draw(Graphics g, Rectangle clip) {
				g.setColor(Color.RED);
				g.fillRect(0, 0, 5, 5);
			}

			public Dimension getDrawableSize() {
				return new Dimension(10, 5);
			}
		};
		BufferedImage image = (BufferedImage) new DrawableTransferable(d).getTransferData(DataFlavor.imageFlavor);
		assertEquals(10, image.getWidth());
		// Pixel (2, 2) lies inside the red square, while (7, 2) lies to its right, where nothing
		// is drawn.
		assertEquals(Color.RED.getRGB(), image.getRGB(2, 2));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(7, 2));
	}
}
