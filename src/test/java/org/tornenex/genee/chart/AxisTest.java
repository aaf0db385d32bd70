/*
 * Checks that a vertical axis drawn into an image wider than itself keeps all its dark pixels
 * inside its own preferred width. It maps y from 0 to 10 at 200 by 200 pixels and lays out the
 * axis. It then draws the axis from a 400 by 200 drawable, saves that as a PNG and counts the dark
 * pixels on each side of that width.
 */
package org.tornenex.genee.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.io.util.ImageUtil;

public class AxisTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A chart grid saves its y-axis at the left of a wider image, as ChartGrid.draw does: the
     * labels stay within the axis' own width.
     */
    @Test
    public void savedYAxisKeepsItsLabelsWithinItsOwnWidth() throws Exception {
        WorldCoordinateMapper mapper = new WorldCoordinateMapper();
        mapper.setYMin(0);
        mapper.setYMax(10);
        mapper.setXYPixelScale(200, 200);
        final Axis axis = new Axis(false, mapper);
        axis.refresh();
        int axisWidth = axis.getPreferredSize().width;
        Drawable grid = new Drawable() {
            public void draw(Graphics g, Rectangle clip) {
                axis.draw(g, null);
            }

            public Dimension getDrawableSize() {
                return new Dimension(400, 200);
            }
        };
        File file = new File(folder.getRoot(), "grid.png");
        ImageUtil.saveImage(grid, "png", file, false);
        BufferedImage image = ImageUtil.readImage(file);
        int inside = 0;
        int outside = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Only the low byte, the blue channel, is compared; a value under 128 counts as a
                // dark pixel.
                if ((image.getRGB(x, y) & 0xff) < 128) {
                    // Column axisWidth itself still counts as inside, so a one-pixel overlap is
                    // allowed.
                    if (x <= axisWidth) {
                        inside++;
                    } else {
                        outside++;
                    }
                }
            }
        }
        // A test that drew nothing would otherwise pass on the zero outside count alone.
        assertTrue(inside > 0);
        assertEquals(0, outside);
    }
}
