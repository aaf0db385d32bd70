/*
 * Draws the images of a heat map cell. setProject finds the dataset series that holds ImageElement
 * values, and draw reads that series at the cell, painting a centered "?" when the element is
 * missing or has no file groups. Files of all groups are chained into one sequence and drawn by
 * drawFiles in a two-column grid, each image fetched through the ImageSupplier at half the cell
 * width and an equal share of its height. Dashed yellow separators follow when there are two to
 * nine images.
 */
package org.tornenex.genee.compound.painter;

import com.google.common.collect.Iterables;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.tornenex.genee.heatmap.ElementPainter;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

/**
 * Paints the images of an image element into a heat map cell.
 */
public class ImageElementPainter implements ElementPainter {
    private ImageSupplier imageSupplier;
    /**
     * Stays 0 until setProject runs, so setProject must be called before draw; a negative value
     * makes draw paint nothing.
     */
    private int seriesIndex;

    public ImageElementPainter() {
        this(new DefaultImageSupplier());
    }

    public ImageElementPainter(ImageSupplier imageSupplier) {
        this.imageSupplier = imageSupplier;
    }

    @Override
    public ElementPainter copy() {
        // The copy shares this supplier instance but not seriesIndex, so setProject has to be
        // called on the copy too.
        return new ImageElementPainter(imageSupplier);
    }

    @Override
    public void draw(Graphics2D g, Dataset dataset, int row, int column, float xpix, float ypix,
                     float columnSize, float rowSize) {

        if (seriesIndex < 0) return;

        // The cast requires the series to hold ImageElement values; anything else throws
        // ClassCastException.
        ImageElement element = (ImageElement) dataset.getObjectValue(row, column, seriesIndex);

        if (element == null || element.getFiles() == null || element.getFiles().size() == 0) { // No element here.
            g.setColor(Color.BLACK);
            String s = "?";
            g.drawString(s,
                    (int) (xpix + columnSize/2 - g.getFontMetrics().stringWidth(s)/2),
                    (int) (ypix + rowSize/2));
            return;
        }

        List<Collection<File>> imageTypesList = element.getFiles();

        if (imageTypesList != null) {
            int ntypes = imageTypesList.size();
            if (ntypes == 0) return;

            float imageWidth = columnSize;
            float imageHeight = rowSize;

            int numImages = 0;
            for (int i=0; i<ntypes; i++) {
                numImages += imageTypesList.get(i).size();
            }

            // With 5 images in a 100 x 60 cell, each image gets width 50 and heightFactor 3, so
            // height 20; a single image fills the whole cell.
            if (numImages > 1) {
                imageWidth = imageWidth / 2;
                final int heightFactor = (numImages + 1) / 2;
                imageHeight = imageHeight / heightFactor;
            }

            AffineTransform t = g.getTransform();

            // Files are chained group by group in list order, and that order decides each image's
            // grid slot.
            Iterable<File> allFiles = null;
            for (int i=0; i<ntypes; i++) {
                Collection<File> files = imageTypesList.get(i);
                allFiles = allFiles == null ? files : Iterables.concat(allFiles, files);
            }

            // On IOException the trace is printed and the separators are still drawn.
            try {
                drawFiles(allFiles, g, (int) xpix, (int) ypix, false, (int) imageWidth, (int) imageHeight, numImages);
            }catch (IOException e) {
                e.printStackTrace();
            }  

            g.setTransform(t);

            // Draw the separators between the images.
            if (numImages > 1 && numImages < 10) {
                Stroke stroke = g.getStroke();
                // Dashes are 2 units long with gaps of a tenth of the image height.
                g.setStroke(new BasicStroke(0.5f,
                        BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
                        0.5f, new float[]{2, imageHeight/10}, 0));

                // Draw a vertical dashed line in the middle, separating left and right
                // images.
                Line2D.Float line = new Line2D.Float();
                g.setColor(Color.YELLOW);
                // The vertical line spans the full cell height at the boundary between the left
                // and right columns.
                line.setLine(xpix + imageWidth, ypix, xpix + imageWidth, ypix + rowSize);
                g.draw(line);

                // Draw horizontal dashed lines separating the rows of images.
                float y = ypix;

                // For 3 images nrows is 2, giving lines at ypix and ypix + imageHeight; the first
                // line sits on the cell's top edge.
                final int nrows = (int) Math.ceil (numImages / 2.0f);
                if (nrows > 1) {
                    for (int i=0; i<nrows; i++) {
                        line.setLine(xpix, y, xpix + 2*imageWidth, y);
                        g.draw(line);
                        y += imageHeight;
                    }
                }
                g.setStroke(stroke);
            }
        }

        return;
    }

    private int drawFiles(Iterable<File> files, Graphics2D g, int xpix, int ypix,
                          boolean flag, int imageWidth, int imageHeight, int numFiles) throws IOException {
        int i = 0;
        for (File file : files) {
            Image image = imageSupplier.getImage(file, imageWidth, imageHeight);
            int imageX = getImageX(i, xpix, imageWidth);
            int imageY = getImageY(i, ypix, imageHeight);

            if (image != null) {
                g.drawImage(image, imageX, imageY, null);
            }
            else {
                System.out.println("Unable to get image");
            }

            i++;
        }

        return i;
    }

    /**
     * Odd indices go to the right column: with width 50, i = 3 gives xpix + 50.
     */
    public static int getImageX(int i, int imageX, int columnSizePerImage) {
        return i%2 == 1 ? imageX + columnSizePerImage : imageX;
    }
    /**
     * Two images share each row: with height 20, i = 3 gives row 1, so ypix + 20.
     */
    public static int getImageY(int i, int imageY, int rowSizePerImage) {
        return i/2 * rowSizePerImage + imageY;
    }

    @Override
    public boolean setColorScheme(HeatMapColorScheme colorScheme) {
        return false;
    }

    @Override
    public void setProject(Project p) {
        // The series is looked up in the project's original dataset, not a possibly filtered view.
        seriesIndex = DatasetUtil.getSeriesIndex(p.getOriginalDataset(), ImageElement.class );
    }
}
