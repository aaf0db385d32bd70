/*
 * Checks that CurveElementPainter.draw finishes without throwing on a one-cell dataset whose curve
 * element has x values but only NaN y values.
 */
package org.tornenex.genee.heatmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class CurveElementPainterTest {

    @Test
    public void aFilledCellWhoseValuesAreAllMissingIsPainted() {
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset("d", 1, 1);
        // addSeries returns the series index, which is then used to store the element in cell (0,
        // 0).
        int series = dataset.addSeries("Curve", CurveElementList.class);
        DefaultCurveElement element = new DefaultCurveElement();
        element.setX(new float[] { 1, 2, 3 });
        element.setY(new float[] { Float.NaN, Float.NaN, Float.NaN }, null);
        dataset.setObjectValue(0, 0, element, series);
        CurveElementPainter painter = new CurveElementPainter();
        // IC50 drawing is turned off, so the draw call exercises only the curve of missing values.
        painter.setDrawIC50(false);
        painter.setProject(new DefaultProject(dataset));
        Graphics2D g = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB).createGraphics();
        painter.draw(g, dataset, 0, 0, 0, 0, 50, 50);
        g.dispose();
    }
}
