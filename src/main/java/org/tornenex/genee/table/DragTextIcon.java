/*
 * Builds a half-transparent image of a list of values, with one label per value, for display while
 * dragging. A single reusable label formats and measures each value to find the widest text,
 * capped at 300 pixels. The labels are then painted either stacked top to bottom or, when rotated,
 * side by side as vertical text. isRotated reports which layout was used.
 */
package org.tornenex.genee.table;

import com.jidesoft.swing.JideLabel;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;

import org.tornenex.genee.io.util.Formatter;

public class DragTextIcon extends ImageIcon {
    private boolean rotated;

    public DragTextIcon(List<?> values, boolean rotated) {
        JideLabel label = new JideLabel(" ");
        this.rotated = rotated;

        // Widest preferred label width over all the values.
        int maxLabelWidth = 0;
        final int length = values.size();

        for (int i = 0; i < length; i++) {
            label.setText(Formatter.toString(values.get(i)));
            maxLabelWidth = Math.max(maxLabelWidth, label.getPreferredSize().width);
        }

        // impose a max label width to avoid displaying really long labels
        maxLabelWidth = Math.min(300, maxLabelWidth);

        if (!rotated) {
            int height = label.getPreferredSize().height;
            // Example: 4 values with a 16-pixel label height give a 64-pixel-tall image whose
            // width is at most 300.
            int totalHeight = height * values.size();
            BufferedImage image = new BufferedImage(maxLabelWidth, totalHeight,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = image.createGraphics();
            // SRC with 0.5 alpha replaces each painted pixel with a half-transparent version, so
            // the drag image lets the content underneath show through.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));

            for (int i = 0, valueCount = values.size(); i < valueCount; i++) {
                Object value = values.get(i);
                label.setText(Formatter.toString(value));
                // The label is never laid out in a container, so it must be given a size before
                // paint; otherwise it would have zero size.
                label.setSize(maxLabelWidth, height);
                label.paint(g2);
                // Shifts the origin down by one label height so the next value is painted below
                // the previous one.
                g2.translate(0, height);
            }

            g2.dispose();

            setImage(image);
        } else {
            // Vertical text turned counter-clockwise, so the capped text width becomes the image
            // height.
            label.setOrientation(JideLabel.VERTICAL);
            label.setClockwise(false);

            // The preferred width is read once, after the orientation change and with the last
            // value's text still set, and is used for every column.
            int labelWidth = label.getPreferredSize().width;
            int totalWidth = labelWidth * values.size();
            BufferedImage image = new BufferedImage(totalWidth, maxLabelWidth,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = image.createGraphics();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));

            for (int i = 0, valueCount = values.size(); i < valueCount; i++) {
                label.setText(Formatter.toString(values.get(i)));
                label.setSize(labelWidth, maxLabelWidth);
                label.paint(g2);
                // Shifts the origin right by one label width so the next value is painted beside
                // the previous one.
                g2.translate(labelWidth, 0);
            }

            g2.dispose();

            setImage(image);
        }
    }

    public boolean isRotated() {
        return rotated;
    }
}
