package org.tornenex.genee.io.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.gui.Drawable;

public class ImageUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void decodeColorReadsWhatToStringWrites() {
		for (Color c : new Color[]{Color.RED, new Color(1, 2, 3), new Color(255, 128, 0, 100), new Color(0, 0, 0, 0)}) {
			Color decoded = ImageUtil.decodeColor(ImageUtil.toString(c));
			assertEquals(c, decoded);
			assertEquals(c.getAlpha(), decoded.getAlpha());
		}
	}

	@Test(expected = NumberFormatException.class)
	public void decodeColorRejectsEmptyText() {
		ImageUtil.decodeColor("");
	}

	@Test
	public void saveImageWritesTheDrawableWithTheFormatsExtension() throws Exception {
		Drawable d = new Drawable() {
			public void draw(Graphics g, Rectangle clip) {
				g.setColor(Color.BLUE);
				g.fillRect(10, 0, 10, 5);
			}

			public Dimension getDrawableSize() {
				return new Dimension(20, 5);
			}
		};
		ImageUtil.saveImage(d, "png", new File(folder.getRoot(), "image"), true);
		BufferedImage image = ImageUtil.readImage(new File(folder.getRoot(), "image.png"));
		assertEquals(20, image.getWidth());
		assertEquals(Color.WHITE.getRGB(), image.getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(15, 2));
	}
}
