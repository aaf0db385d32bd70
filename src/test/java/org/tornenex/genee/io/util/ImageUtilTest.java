/*
 * Checks ImageUtil in three ways: colour text written by toString reads back through decodeColor,
 * a drawing saved in each offered raster format reads back with the right width and colours, and a
 * tiled PDF export splits a wide drawing across pages.
 */
package org.tornenex.genee.io.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.gui.Drawable;

public class ImageUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void decodeColorReadsWhatToStringWrites() {
		// The colours include partial and zero alpha, so the text form must carry alpha as well as
		// red, green and blue.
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
	public void savesEveryFormatTheSaveImageDialogOffers() throws Exception {
		Drawable d = new Drawable() {
			public void draw(Graphics g, Rectangle clip) {
				g.setColor(Color.BLUE);
				// The fill starts at x = 16, so pixel (5, 5) keeps the white background and pixel
				// (20, 5) falls inside the blue band.
				g.fillRect(16, 0, 684, 10);
			}

			public Dimension getDrawableSize() {
				return new Dimension(700, 10);
			}
		};
		for (String format : new String[]{"bmp", "jpeg", "png", "tiff"}) {
			ImageUtil.saveImage(d, format, new File(folder.getRoot(), "image"), true);
			// saveImage is given a name without a suffix, so the test reads the file back under
			// the first extension ImageUtil lists for the format.
			BufferedImage image = ImageUtil.readImage(new File(folder.getRoot(), "image" + ImageUtil.getExtensions(format)[0]));
			assertEquals(format, 700, image.getWidth());
			// jpeg is lossy, so only near white and near blue
			Color background = new Color(image.getRGB(5, 5));
			assertTrue(format, background.getRed() > 200 && background.getBlue() > 200);
			Color c = new Color(image.getRGB(20, 5));
			assertTrue(format, c.getBlue() > 200 && c.getRed() < 50);
		}
		File pdf = new File(folder.getRoot(), "image.pdf");
		ImageUtil.saveTiledPdf(d, pdf, true, true);
		String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		// The file is read as ISO-8859-1 so that every byte maps to one character and the PDF
		// header and page count can be searched as text.
		assertTrue(text.startsWith("%PDF-"));
		// 700 points wide is two pages of 612 across, one page down
		assertTrue(text.contains("/Count 2"));
	}
}
