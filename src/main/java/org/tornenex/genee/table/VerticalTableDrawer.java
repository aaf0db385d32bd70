/*
 * Paints a JTable's cell values as rotated text, turning each table row into a vertical band
 * stacked top to bottom, with the columns laid out horizontally. init measures the formatted
 * values to fill the per-row band sizes and the overall size, so it must run before draw and
 * before the size getters return anything but zero. Subclasses supply the column range for a clip,
 * the cell size that also sets the font size, and each column's horizontal position.
 */
package org.tornenex.genee.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.io.util.Formatter;

public abstract class VerticalTableDrawer implements Drawable {

    private TableModel model;
    protected JTable table;
    private int height;
    private int width;
    /**
     * Indexed by view row: the widest formatted value in that row, in pixels, plus 8 of padding;
     * draw uses these as the vertical extent of each row's band.
     */
    private int[] stringWidth;

    public VerticalTableDrawer(JTable table) {
        model = table.getModel();
        this.table = table;
    }

    public void draw(Graphics g, Rectangle clip) {
        Graphics2D g2 = (Graphics2D) g;
        g.setColor(Color.BLACK);
        // After this rotation, user-space x runs up the screen and user-space y runs to the right,
        // so decreasing y below moves the text origin down the page.
        g2.rotate(-Math.PI / 2);
        Font font = table.getFont();
        float size = getSize();
        float fontSize = size;
        // Same cap as init, so the text drawn matches the widths that were measured.
        if (fontSize > 30) fontSize = 30;
        g2.setFont(font.deriveFont(Font.PLAIN, fontSize));
        int descent = g2.getFontMetrics().getDescent();
        int y = 2;
        int colStart = getColumnStart(clip);
        int colEnd = getColumnEnd(clip);
        int rows = table.getRowCount();
        for (int i = 0; i < rows; i++) {
            // With y starting at 2 and a band of 50, the text origin sits 48 px down and the
            // string runs upward at most 42 px.
            y -= stringWidth[i];
            int modelRow = table.convertRowIndexToModel(i);
            for (int j = colStart; j < colEnd; j++) {
                // The baseline goes past the column's midpoint because the glyph bodies extend
                // toward smaller x once rotated, which pulls the text back toward the centre.
                float x = getPosition(j) + size / 2 + descent;
                int modelColumn = table.convertColumnIndexToModel(j);
                Object val = model.getValueAt(modelRow, modelColumn);
                if (val != null) {
                    g2.setColor(getColor(modelRow, modelColumn));
                    g2.drawString(Formatter.toString(val), y, x);
                }
            }
        }
        // Undoes the rotation so the caller's Graphics leaves in the state it arrived in.
        g2.rotate(Math.PI / 2);
    }

    public Dimension getDrawableSize() {
        return getPreferredSize();
    }

    protected abstract int getColumnStart(Rectangle clip);

    protected abstract int getColumnEnd(Rectangle clip);

    protected abstract float getSize();

    protected abstract float getPosition(int j);

    public Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    /**
     * Call again after the table's rows, columns or values change, since the sizes are cached.
     */
    public void init() {
        Font font = table.getFont();
        float fontSize = getSize();
        if (fontSize > 30) fontSize = 30;
        font = font.deriveFont(Font.PLAIN, fontSize);

        FontMetrics fm = table.getFontMetrics(font);
        // If the table supplies no metrics, the text is measured with the graphics of a small
        // offscreen image instead.
        if (fm == null) {
            BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = image.getGraphics();
            g.setFont(font);
            fm = g.getFontMetrics();
            g.dispose();
        }

        int rowCount = table.getRowCount();
        width = 0;
        if (rowCount > 0 && table.getColumnCount() > 0) {
            // The right edge of the last cell gives the total width spanned by all columns.
            Rectangle r = table.getCellRect(rowCount - 1, table.getColumnCount() - 1, true);
            width = r.x + r.width;
        }
        stringWidth = new int[model.getRowCount()];

        height = 2;
        if (model.getRowCount() > 0) {
            int rows = table.getRowCount();
            for (int i = 0; i < rows; i++) {
                int modelRow = table.convertRowIndexToModel(i);
                int cols = table.getColumnCount();
                for (int j = 0; j < cols; j++) {
                    int modelColumn = table.convertColumnIndexToModel(j);
                    Object s = model.getValueAt(modelRow, modelColumn);
                    if (s != null) {
                        stringWidth[i] = Math.max(stringWidth[i], fm.stringWidth(Formatter.toString(s)));
                    }
                }
                // Rows whose values are all null still get this padding, so every band is at least
                // 8 px tall.
                stringWidth[i] += 8;
                height += stringWidth[i];
            }
        }
    }

    protected Color getColor(int row, int column) {
        return Color.BLACK;
    }
}
