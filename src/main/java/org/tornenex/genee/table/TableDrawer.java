/*
 * Paints a JTable's accepted columns onto a Graphics as text, sparkline profiles or printed
 * renderer components, without going through the table's own painting. init must run before draw
 * or getDrawableSize. It picks the view columns whose class matches an accept class, then measures
 * each column's width and the total drawable size. draw paints the header row, then each cell of
 * the rows the subclass derives from the clip, left to right, using those widths plus a fixed gap.
 * Subclasses supply row positions, row size and the visible row range, and may skip values or
 * recolor cells.
 */
package org.tornenex.genee.table;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.compound.MoleculeUtil;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.MiniProfilePlot;
import org.tornenex.genee.heatmap.SparklineTableCellRenderer;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetRowView;

public abstract class TableDrawer implements Drawable {

    /**
     * Strings, numbers, float and int primitives and Dataset are drawn by default, plus the
     * molecule class when UserUtil.isBroadUser returns true. The list is built once at class load
     * and cannot be modified.
     */
    public static final List<Class<?>> DEFAULT_ACCEPT_CLASSES = initDefaultClass();

    /**
     * A column is drawn when any entry here is assignable from its column class.
     */
    private Class<?>[] acceptClasses;
    /**
     * View indices of the accepted columns, in table order; filled by init.
     */
    private TIntArrayList viewColumns;
    /**
     * One pixel width per entry of viewColumns, index-aligned: draw and drawHeader read
     * columnWidths[j] for the j-th accepted column, so an array given to setColumnWidths needs the
     * same length.
     */
    private int[] columnWidths;

    /**
     * Bottom of the last table row, or one text line when the table is empty; set by
     * computeColumnWidths.
     */
    private int height;
    private MiniProfilePlot miniProfilePlot = new MiniProfilePlot();
    /**
     * Pixel width given to each Dataset sparkline and reserved for profile columns when measuring.
     */
    private int profileWidth = 60;
    private int spaceBetweenColumns = 10;
    protected JTable table;
    private int width;
    private int leftBorder = 4;
    public static final int MAX_FONT_SIZE = 30;
    /**
     * -1 disables trimming; any other value is passed to UIUtil.trim for cell text, formatted
     * numbers and header names.
     */
    private int maximumCharactersClip = -1;

    public TableDrawer(JTable table) {
        this(table, DEFAULT_ACCEPT_CLASSES.toArray(new Class[0]));
    }

    public TableDrawer(JTable table, Class<?>[] acceptClasses) {
        this.table = table;
        this.acceptClasses = acceptClasses;
    }

    /**
     * The caller's font and transform are restored at the end, so the translations done for the
     * header, sparklines and components do not leak out.
     */
    public void draw(Graphics g, Rectangle clip) {

        Graphics2D g2 = (Graphics2D) g;
        Font savedFont = g2.getFont();
        AffineTransform t = g2.getTransform();

        // Font size follows the row size but is capped, e.g. a row size of 42 gives a 30-point
        // font.
        float fontSize = getRowSize();
        if (fontSize > MAX_FONT_SIZE) {
            fontSize = MAX_FONT_SIZE;
        }
        // halfSize uses the uncapped row size, so a row size of 42 gives 21 here even though the
        // font is 30.
        float halfSize = getRowSize() / 2;

        FontMetrics fm;
        // Metrics are read before the table font is set below, so the descent used for baselines
        // comes from the incoming font.
        fm = g2.getFontMetrics();

        g2.setColor(Color.BLACK);
        drawHeader(g2);

        Font font = table.getFont().deriveFont(Font.PLAIN, fontSize);
        g2.setFont(font);
        // Rows from rowStart up to, but not including, rowEnd are drawn.
        int rowStart = getRowStart(clip);
        int rowEnd = getRowEnd(clip);

        if (viewColumns.size() > 0) {
            TableModel tableModel = table.getModel();
            int descent = fm.getDescent();
            for (int i = rowStart; i < rowEnd; i++) {
                // Baseline of view row i: the subclass position plus half the row size plus the
                // descent.
                float y = getPosition(i) + halfSize + descent;
                int x = leftBorder;
                // Values come from the model, so the view row and column are converted first.
                int modelRow = table.convertRowIndexToModel(i);
                int cols = viewColumns.size();
                for (int j = 0; j < cols; j++) {
                    int viewColumn = viewColumns.getQuick(j);
                    int modelColumn = table.convertColumnIndexToModel(viewColumn);
                    Object value = tableModel.getValueAt(modelRow, modelColumn);
                    // When drawValue returns false, x is not advanced, so the next column is drawn
                    // in this column's slot.
                    if (drawValue(value)) {
                        g.setColor(getColor(modelRow, modelColumn));
                        if (value != null) {
                            Class<?> columnClass = tableModel.getColumnClass(modelColumn);

                            // The branch follows the model's declared column class, not the
                            // runtime class of the value.
                            if (String.class.isAssignableFrom(columnClass)) {
                                String s = (String) value;
                                s = maximumCharactersClip == -1 ? s : UIUtil.trim(s, maximumCharactersClip);
                                g2.drawString(s, x, y);
                            } else if (Number.class.isAssignableFrom(columnClass)) {
                                String s = Formatter.format((Number) value);
                                s = maximumCharactersClip == -1 ? s : UIUtil.trim(s, maximumCharactersClip);
                                g2.drawString(s, x, y);
                            } else if (Dataset.class.isAssignableFrom(columnClass)) {
                                // The origin is moved to x and one row height above the baseline,
                                // the profile is drawn there, and the origin is moved back.
                                miniProfilePlot.setSize(profileWidth, table.getRowHeight(i));
                                float ty = y - table.getRowHeight(i);
                                g2.translate(x, ty);
                                miniProfilePlot.draw((Graphics2D) g, (Dataset)value, i, SparklineTableCellRenderer.DEFAULT_COLOR);
                                g2.translate(-x, -ty);
                            } else {
                                // try to render the column using a renderer
                                try {
                                    // Other accepted classes, such as the molecule class, are
                                    // printed through the table's own renderer component. The
                                    // component is sized to the table column's width and this
                                    // row's height, and placed 3 pixels lower than a sparkline
                                    // would be.
                                    TableCellRenderer rend = table.getCellRenderer(i, viewColumn);
                                    if (rend != null) {
                                        Component comp = rend.getTableCellRendererComponent(table, value, false, false, i, viewColumn);
                                        if (comp != null) {
                                            float ty = y - table.getRowHeight(i) + 3;
                                            comp.setSize(table.getColumnModel().getColumn(viewColumn).getWidth(), table.getRowHeight(i));
                                            g2.translate(x, ty);
                                            comp.print(g2);
                                            g2.translate(-x, -ty);
                                            // The table font is set again after the component has
                                            // printed onto g2, so the following cells keep it.
                                            g2.setFont(font);
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                        // With widths {40, 25} and a gap of 10, columns start at x = 4, 54 and 89.
                        x += columnWidths[j] + spaceBetweenColumns;
                    }
                }
            }
        }

        g2.setTransform(t);
        g2.setFont(savedFont);
    }

    public int[] getColumnWidths() {
        return columnWidths;
    }

    /**
     * The left border is added to the summed column widths; height comes from computeColumnWidths.
     */
    public Dimension getDrawableSize() {
        return new Dimension(width + leftBorder, height);
    }

    /**
     * Rebuilds the accepted column list from the table's current columns, then recomputes widths
     * and size; call again after the table's columns change.
     */
    public void init() {
        viewColumns = new TIntArrayList();
        int cols = table.getColumnCount();
        for (int j = 0; j < cols; j++) {
            if (accept(j)) {
                viewColumns.add(j);
            }
        }
        computeColumnWidths();
    }

    /**
     * Replaces the measured widths and recomputes the total width from them; height is left
     * unchanged.
     */
    public void setColumnWidths(int[] columnWidths) {
        this.columnWidths = columnWidths;
        width = 0;
        for (int cw : columnWidths) {
            width += cw + spaceBetweenColumns;
        }
    }

    public void setMaximumCharactersClip(int maximumCharactersClip) {
        this.maximumCharactersClip = maximumCharactersClip;
    }

    /**
     * Hook for subclasses: returning false skips both drawing and the x advance for this value.
     */
    protected boolean drawValue(Object v) {
        return true;
    }

    protected Color getColor(int row, int column) {
        return Color.BLACK;
    }

    /**
     * Y position of a view row; draw adds half the row size and the descent to get the baseline.
     */
    protected abstract float getPosition(int row);

    protected abstract int getRowEnd(Rectangle clip);

    protected abstract int getRowStart(Rectangle clip);

    /**
     * Drives both the capped font size and the baseline offset.
     */
    protected abstract float getRowSize();

    /**
     * The class is the one the table reports for a view index; an empty acceptClasses array
     * rejects every column.
     */
    private boolean accept(int column) {
        for (int i = 0; i < acceptClasses.length; i++) {
            if (acceptClasses[i].isAssignableFrom(table.getColumnClass(column))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each width is the widest of the header name and every non-null value across all table rows,
     * measured in the same capped font that draw uses. Text cells use the clipped, formatted
     * string. DatasetRowView columns reserve at least profileWidth, and any other class takes the
     * table column's current width.
     */
    private void computeColumnWidths() {
        width = 0;

        columnWidths = new int[viewColumns.size()];
        float fontSize = getRowSize();
        if (fontSize > MAX_FONT_SIZE) {
            fontSize = MAX_FONT_SIZE;
        }
        TableModel model = table.getModel();
        FontMetrics fm = table.getFontMetrics(table.getFont().deriveFont(Font.PLAIN, fontSize));
        int cols = viewColumns.size();
        for (int j = 0; j < cols; j++) {
            int viewColumn = viewColumns.get(j);
            int modelColumn = table.convertColumnIndexToModel(viewColumn);
            Class<?> c = model.getColumnClass(modelColumn);

            // The header name sets the minimum width, so an empty column still fits its title.
            int maxWidth = fm.stringWidth(model.getColumnName(modelColumn));

            int rows = table.getRowCount();
            for (int i = 0; i < rows; i++) {
                int modelRow = table.convertRowIndexToModel(i);
                Object value = model.getValueAt(modelRow, modelColumn);
                if (value != null) {
                    if (String.class.isAssignableFrom(c)) {
                        String s = (String) value;
                        s = maximumCharactersClip == -1 ? s : UIUtil.trim(s, maximumCharactersClip);
                        maxWidth = Math.max(maxWidth, fm.stringWidth(s));
                    } else if (Number.class.isAssignableFrom(c)
                            || float.class.isAssignableFrom(c)
                            || int.class.isAssignableFrom(c)) {
                        String s = Formatter.format((Number) value);
                        s = maximumCharactersClip == -1 ? s : UIUtil.trim(s, maximumCharactersClip);
                        maxWidth = Math.max(maxWidth, fm.stringWidth(s));
                    } else if (DatasetRowView.class.isAssignableFrom(c)) {
                        maxWidth = Math.max(maxWidth, profileWidth);
                    } else {
                        maxWidth = Math.max(maxWidth, table.getColumnModel().getColumn(viewColumn).getWidth());
                    }
                }
            }
            columnWidths[j] = maxWidth;
            width += maxWidth + spaceBetweenColumns;
        }

        // Fallback height of one line plus a descent, kept when the table has no rows or no
        // columns.
        height = 0;
        height += fm.getHeight() + fm.getDescent();

        int rowCount = table.getRowCount();
        if (rowCount > 0
                && table.getColumnCount() > 0) {
            // Otherwise height is the bottom edge of the last row's cell rectangle including
            // spacing, e.g. a last row at y=380 that is 20 high gives 400.
            Rectangle r = table.getCellRect(rowCount - 1, 0, true);
            height = r.y + r.height;
        }

    }

    /**
     * Names are drawn at y=0 after shifting up by the current font's descent plus 3 pixels, then
     * the shift is undone. They step across by the same widths and gap as the cells, so each name
     * sits over its column.
     */
    private void drawHeader(Graphics2D g2) {
        g2.translate(0, -g2.getFontMetrics().getDescent() - 3);
        int x = leftBorder;
        int cols = viewColumns.size();
        for (int j = 0; j < cols; j++) {
            int viewColumn = viewColumns.getQuick(j);
            int modelColumn = table.convertColumnIndexToModel(viewColumn);
            String s = table.getModel().getColumnName(modelColumn);
            s = maximumCharactersClip == -1 ? s : UIUtil.trim(s, maximumCharactersClip);
            g2.drawString(s, x, 0);
            x += columnWidths[j] + spaceBetweenColumns;
        }
        g2.translate(0, g2.getFontMetrics().getDescent() + 3);
    }

    private static List<Class<?>> initDefaultClass() {
        List<Class<?>> list = new ArrayList<Class<?>>();
        list.add(String.class);
        list.add(Number.class);
        list.add(float.class);
        list.add(int.class);
        list.add(Dataset.class);
        if (UserUtil.isBroadUser()) {
            list.add(MoleculeUtil.getMoleculeClass());
        }
        return Collections.unmodifiableList(list);
    }
}
