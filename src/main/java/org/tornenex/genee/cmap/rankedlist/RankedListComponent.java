/*
 * Paints a ranked list as a grid of cells, one per row and column of a HighlightTrack. Each cell
 * has a colored score bar, and each tracked id gets a short line drawn at its rank, optionally
 * bent, marked or lengthened by its rank in a reference list. getPreferredSize computes every
 * padding, the column and row sizes and the pixel-to-index mapper. Drawing, hit testing and
 * tooltips all read those fields, so layout must run before any of them. Mouse positions are
 * turned back into a cell and a window of list indices to find the ids shown in tooltips.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import org.tornenex.genee.filter.AbstractFloatFilter;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class RankedListComponent extends JPanel implements Drawable, CartesianProductDisplay {

    /**
     * Horizontal gap in pixels between a cell's bar and the start of its id lines;
     * getPreferredSize and columnToLineXPixStart both add it.
     */
    static final int SPACE_BETWEEN_LIST_AND_GROUP = 2;

    // parameters for the ranked list
    private int barHeight = 300;
    private int barWidth = 30;
    /**
     * The four paddings are rebuilt on each getPreferredSize call from the insets, at least 1
     * pixel each, and left and right may be widened to fit group labels.
     */
    private int bottomPadding; // in pixels
    /**
     * Full cell width: bar, widest line, gap and both side paddings; set only in getPreferredSize.
     */
    private int columnWidth; // in pixels
    private HighlightTrack highlightTrack;
    private int leftPadding; // in pixels
    private Color negativeColor = Color.BLUE;
    private Color nullColor = Color.LIGHT_GRAY;
    private Color positiveColor = Color.RED;
    private RankedList rankedList;
    /**
     * Extra width reserved once for the rank labels, or 0 when ranks are not drawn.
     */
    private int rankedListSizeStringWidth;
    private int rightPadding; // in pixels
    /**
     * Bar height plus top and bottom padding; rows are stacked at multiples of this value.
     */
    private int rowHeight; // in pixels
    private int topPadding; // in pixels
    /**
     * Maps a pixel offset inside one bar to a list index and back; it stays null until
     * getPreferredSize has run.
     */
    private CoordinateMapper yCoordinateMapper;

    // drawing properties
    private boolean drawGrid;
    private boolean drawGradient = false;
    private float lineThickness = 1.0f;
    private boolean drawRanks = false;

    /**
     * When set, it is tested against each id's rank difference from the reference list, and
     * matching lines are drawn with maskAlpha.
     */
    private AbstractFloatFilter maskFilter;
    /**
     * Alpha component for masked lines; it is passed to the Color constructor, which rejects
     * values outside 0..255.
     */
    private int maskAlpha = 60;


    // reference display modes: angled lines, reference marks, line length
    public static final int DRAW_REFERENCE_ANGLE = 0;
    public static final int DRAW_REFERENCE_BARPLOT = 1;
    public static final int DRAW_REFERENCE_LINE = 2;

    private int drawReferenceMode = DRAW_REFERENCE_ANGLE;

    public RankedListComponent(RankedList rankedList, HighlightTrack highlightTrack) {
        this.rankedList = rankedList;
        this.highlightTrack = highlightTrack;
        setBackground(Color.WHITE);
        setMinimumSize(new Dimension());
        revalidate();
        repaint();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        UIUtil.registerToolTip(this);
    }

    @Override
    public int columnAtPix(int x) {
        int result = x / columnWidth;
        if (result < 0) {
            return 0;
        }
        if (result >= highlightTrack.getColumnCount()) {
            return highlightTrack.getColumnCount() - 1;
        }
        return result;
    }

    @Override
    public void draw(Graphics g, Rectangle clip) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHints(UIUtil.RENDERING_HINTS);

        Stroke stroke = g2.getStroke();
        int rows = highlightTrack.getRowCount();
        for (int i = 0; i < rows; i++) {
            int cols = highlightTrack.getColumnCount();
            for (int j = 0; j < cols; j++) {
                drawBar(g2, i, j);
                drawLines(g2, highlightTrack, i, j);
            }
        }
        if (drawGrid && (highlightTrack.getColumnCount() > 1 || highlightTrack.getRowCount() > 1)) {
            g2.setColor(Color.LIGHT_GRAY);
            Rectangle clipBounds = g.getClipBounds();
            // With a clip, grid lines stop at the clip edge instead of running the full grid
            // height.
            int maxYPix = rowToPix(highlightTrack.getRowCount());
            if (clipBounds != null) {
                maxYPix = Math.min(maxYPix, clipBounds.y + clipBounds.height);
            }
            // One more line than there are columns, so the right edge of the last column is closed
            // as well.
            int cols = 1 + highlightTrack.getColumnCount();
            for (int j = 0; j < cols; j++) { // draw vertical lines
                int gridX = columnToPix(j);
                g2.drawLine(gridX, clipBounds != null ? clipBounds.y : 0, gridX, maxYPix);
            }
            int maxXPix = columnToPix(highlightTrack.getColumnCount());
            if (clipBounds != null) {
                maxXPix = Math.min(maxXPix, clipBounds.x + clipBounds.width);
            }
            int gridRowCount = 1 + highlightTrack.getRowCount();
            for (int i = 0; i < gridRowCount; i++) { // draw horizontal lines
                int gridY = rowToPix(i);
                g2.drawLine(clipBounds != null ? clipBounds.x : 0, gridY, maxXPix, gridY);
            }
        }
        // drawLines leaves its thickness stroke set, so the stroke saved on entry is put back
        // here.
        g2.setStroke(stroke);
    }

    public int getBarHeight() {
        return barHeight;
    }

    public int getBarWidth() {
        return barWidth;
    }

    @Override
    public int getColumnPixEnd(int columnIndex) {
        return getColumnPixStart(columnIndex) + columnWidth;
    }

    @Override
    public int getColumnPixStart(int columnIndex) {
        return columnToPix(columnIndex) + leftPadding;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    @Override
    public Dimension getDrawableSize() {
        // Calling getPreferredSize also refreshes all layout fields; 20 pixels of extra height are
        // added on top.
        Dimension size = getPreferredSize();
        size.height += 20;
        return size;
    }

    public int getDrawReferenceMode() {
        return drawReferenceMode;
    }

    /**
     * Finds the ids under the mouse. The row and column come from the pointer, and the column is
     * dropped unless x lies within the line span after the bar. Indices one pixel above and below
     * y are then collected and kept only if the track holds them for that cell.
     */
    public Set<Object> getHighligtedInstances(MouseEvent e) {
        int rowIndex = rowAtPix(e.getPoint().y);
        int columnIndex = columnAtPix(e.getPoint().x);
        int lineXPixStart = columnToLineXPixStart(columnIndex);
        // The span uses the track's maximum line size, which is the widest any line in a column
        // can be.
        float lineXPixEnd = lineXPixStart + highlightTrack.getMaxSize();
        if (e.getX() < lineXPixStart || e.getX() > lineXPixEnd) {
            columnIndex = -1;
        }
        // rowAtPix and columnAtPix give -1 only when the track has no rows or columns, and
        // columnIndex is also set to -1 above for a miss.
        if (rowIndex != -1 && columnIndex != -1) {
            Set<Object> ids = new HashSet<Object>();
            // A window of ±1 pixel catches neighbouring indices when many share a pixel; for
            // example, 3000 items on a 300-pixel bar put about 10 indices on each pixel, so
            // roughly 20 ids are checked.
            int lowerIndex = (int) Math.floor(pixToRankedListIndex(rowIndex, e.getY() - 1.0f));
            lowerIndex = Math.max(lowerIndex, 0);
            int upperIndex = (int) Math.floor(pixToRankedListIndex(rowIndex, e.getY() + 1.0f));
            upperIndex = Math.min(upperIndex, rankedList.size() - 1);
            for (int index = lowerIndex; index <= upperIndex; index++) {
                Object id = rankedList.getId(index);
                if (highlightTrack.contains(rowIndex, columnIndex, id)) {
                    ids.add(id);
                }
            }
            return ids.size() > 0 ? ids : Collections.emptySet();
        } else {
            return Collections.emptySet();
        }
    }

    public float getLineThickness() {
        return lineThickness;
    }

    /**
     * How opaque should masked lines be.
     * @return the mask alpha value, 0..255
     */
    public int getMaskAlpha() {
        return maskAlpha;
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension();
    }

    public Color getNegativeColor() {
        return negativeColor;
    }

    public Color getNullColor() {
        return nullColor;
    }

    public Color getPositiveColor() {
        return positiveColor;
    }

    @Override
    public Dimension getPreferredSize() {
        // Recomputes the layout fields as well as returning the size. Paddings start from the
        // insets, and columnWidth is computed, then recomputed after any widening for group
        // labels. The y mapper is rebuilt for the current bar height and list size.
        Font font = getFont();
        font = font.deriveFont(Font.BOLD);
        FontMetrics fm = getFontMetrics(font);
        if (drawRanks) {
            // The bold width of the largest rank string, plus 4 pixels, reserves room for rank
            // labels.
            rankedListSizeStringWidth = 4 + fm.stringWidth("" + rankedList.size()); // 4 give it a bit extra space at the end
        } else {
            rankedListSizeStringWidth = 0;
        }
        Insets insets = getInsets();
        bottomPadding = Math.max(1, insets.bottom);
        leftPadding = Math.max(1, insets.left);
        rightPadding = Math.max(1, insets.right);
        topPadding = Math.max(1, insets.top);
        // Without a size-by setting, and outside line-length mode, every line uses the default
        // width; otherwise lines can reach the track's maximum size.
        int maxLineWidth = (int) (highlightTrack.getSizeBy() == null && drawReferenceMode != DRAW_REFERENCE_LINE
                ? highlightTrack.getDefaultLineWidth() : highlightTrack.getMaxSize());
        columnWidth = barWidth + maxLineWidth + SPACE_BETWEEN_LIST_AND_GROUP + leftPadding + rightPadding;
        int totalFontHeight = 0;
        if (highlightTrack.getGroupColumnsBy() != null) {
            totalFontHeight += fm.getHeight() * highlightTrack.getGroupColumnsBy().length;
        }
        if (highlightTrack.getGroupRowsBy() != null) {
            totalFontHeight += fm.getHeight() * highlightTrack.getGroupRowsBy().length;
        }
        if (totalFontHeight > columnWidth) {
            // Both sides grow by the label height minus half the column width; for example, with
            // columnWidth 40 and labels 60 pixels tall, each side grows by 40, so the column
            // becomes 120.
            int increase = (int) Math.ceil(totalFontHeight - (columnWidth / 2f));
            leftPadding += increase;
            rightPadding += increase;
        }
        columnWidth = barWidth + maxLineWidth + SPACE_BETWEEN_LIST_AND_GROUP + leftPadding + rightPadding;
        rowHeight = barHeight + bottomPadding + topPadding;

        // set up coordinate mapper from pixel to ranked list index
        yCoordinateMapper = new WorldCoordinateMapper();
        yCoordinateMapper.setBottomGutter(0);
        yCoordinateMapper.setTopGutter(0);
        yCoordinateMapper.setYMin(rankedList.size() - 1);
        yCoordinateMapper.setYMax(0);
        yCoordinateMapper.setYPixelScale(barHeight + yCoordinateMapper.getBottomGutter() + yCoordinateMapper.getTopGutter());
        // The rank label width is added once for the whole component, not once per column.
        return new Dimension(rankedListSizeStringWidth + columnWidth * highlightTrack.getColumnCount(), rowHeight * highlightTrack.getRowCount());
    }

    public RankedList getRankedList() {
        return rankedList;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    @Override
    public float getRowPixEnd(int rowIndex) {
        // The bottom of a row's bar, which lies barHeight below its start; the row's bottom
        // padding follows it.
        return topPadding + barHeight + rowHeight * rowIndex;
    }

    @Override
    public float getRowPixStart(int rowIndex) {
        return topPadding + rowHeight * rowIndex;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        Collection<Object> ids = getHighligtedInstances(e);
        if (ids.size() == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        buf.append("<html>");
        buf.append("<table>");
        for (Object id : ids) {
            int rank = rankedList.getIndex(id);
            buf.append("<tr><td>Rank:<td>");
            buf.append(rank + 1);
            buf.append("<tr><td>Score:<td>");
            buf.append(Formatter.format(rankedList.getScore(rank)));
            int count = rankedList.getMetadata().getMetadataCount();
            for (int j = 0; j < count; j++) {
                buf.append("<tr><td>");
                buf.append(rankedList.getMetadata().get(j).getName());
                buf.append(":");
                buf.append("<td>");
                Object value = rankedList.getMetadata().getValue(rank, j);
                buf.append(Formatter.toString(value));
            }
        }
        buf.append("</table>");
        return buf.toString();
    }

    public boolean isDrawGradient() {
        return drawGradient;
    }

    public boolean isDrawRanks() {
        return drawRanks;
    }

    public int pixToRankedListIndex(int rowIndex, float pix) {
        // Removes the row offset and top padding from an absolute y, maps it through the y mapper,
        // rounds, and clamps to 0..size-1; any y above or below the bar therefore gives the first
        // or last index.
        pix -= rowIndex * rowHeight;
        pix -= topPadding;
        int index = Math.round(yCoordinateMapper.pixToY(pix));
        if (index < 0) {
            index = 0;
        }
        if (index >= rankedList.size()) {
            index = rankedList.size() - 1;
        }
        return index;
    }

    public float rankedListIndexToPix(int rowIndex, int y) {
        // The inverse of pixToRankedListIndex without clamping: it maps the index to a pixel
        // inside the bar, then adds the top padding and the row offset.
        float pix = yCoordinateMapper.yToPix(y);
        pix += topPadding;
        pix += rowIndex * rowHeight;
        return pix;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        UIUtil.unregisterToolTip(this);
    }

    @Override
    public int rowAtPix(int y) {
        // Same clamping as columnAtPix, using rowHeight; with rowHeight 302, y = 650 gives row 2.
        int result = y / rowHeight;
        if (result < 0) {
            return 0;
        }
        if (result >= highlightTrack.getRowCount()) {
            return highlightTrack.getRowCount() - 1;
        }
        return result;
    }

    /**
     * Setters that change the layout call revalidate so getPreferredSize runs again; colour-only
     * setters just repaint.
     */
    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        revalidate();
        repaint();
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        revalidate();
        repaint();
    }

    public void setDrawGradient(boolean drawGradient) {
        this.drawGradient = drawGradient;
        repaint();
    }

    public void setDrawRanks(boolean drawRanks) {
        this.drawRanks = drawRanks;
        revalidate();
        repaint();
    }

    /**
     * Only the field is stored; it shapes the next layout and paint.
     */
    public void setDrawReferenceMode(int drawReferenceMode) {
        this.drawReferenceMode = drawReferenceMode;
    }

    public void setLineThickness(float lineThickness) {
        this.lineThickness = lineThickness;
        repaint();
    }

    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
    }

    public void setMaskFilter(AbstractFloatFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    public void setNegativeColor(Color negativeColor) {
        this.negativeColor = negativeColor;
        repaint();
    }

    public void setNullColor(Color nullColor) {
        this.nullColor = nullColor;
        repaint();
    }

    public void setPositiveColor(Color positiveColor) {
        this.positiveColor = positiveColor;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        draw(g, null);
    }

    /**
     * The x where a column's lines begin: the column's left edge, then the left padding, the bar
     * and the fixed gap.
     */
    private int columnToLineXPixStart(int columnIndex) {
        return columnToPix(columnIndex) + leftPadding + barWidth + SPACE_BETWEEN_LIST_AND_GROUP;
    }

    private int columnToPix(int columnIndex) {
        return columnIndex * columnWidth;
    }

    /**
     * Chooses the bar's colours by two list indices. If the positive index is -1, the whole bar is
     * positive-coloured. If only the negative index is -1, it is all negative-coloured. When both
     * are set, the part below the positive index is filled with the null colour, then a positive
     * strip is laid over the top and a negative strip over the bottom.
     */
    private void drawBar(Graphics2D g2, int rowIndex, int columnIndex) {
        float ypixBarStart = getRowPixStart(rowIndex);
        float ypixBarEnd = getRowPixEnd(rowIndex);
        int xpixBarStart = getColumnPixStart(columnIndex);
        float barHeight;
        int posToZeroIndex = rankedList.getPositiveToZeroIndex();
        int negToZeroIndex = rankedList.getNegativeToZeroIndex();
        float posToZeroYPix = ypixBarStart;
        float negToZeroYPix = ypixBarEnd;
        if (posToZeroIndex != -1) {
            posToZeroYPix = rankedListIndexToPix(rowIndex, posToZeroIndex);
            if (negToZeroIndex != -1) {
                negToZeroYPix = rankedListIndexToPix(rowIndex, negToZeroIndex);
                // fill the rest of the bar with the null color
                g2.setPaint(nullColor);
                g2.fill(new Rectangle2D.Float(xpixBarStart, posToZeroYPix, barWidth, ypixBarEnd - posToZeroYPix));
                // draw strip of positive color
                barHeight = posToZeroYPix - ypixBarStart;
                // With gradients on, the positive strip fades from the positive colour at the
                // bar's top to the null colour at the positive index.
                g2.setPaint(
                        drawGradient ?
                                new LinearGradientPaint(0f, ypixBarStart, 0f, posToZeroYPix,
                                        new float[]{0f, 1f},
                                        new Color[]{positiveColor, nullColor}) : positiveColor);
                g2.fill(new Rectangle2D.Float(xpixBarStart, ypixBarStart, barWidth, barHeight));
                // draw strip of negative color
                barHeight = ypixBarEnd - negToZeroYPix;
                g2.setPaint(
                        drawGradient ?
                                new LinearGradientPaint(0f, negToZeroYPix, 0f, ypixBarEnd,
                                        new float[]{0f, 1f},
                                        new Color[]{nullColor, negativeColor}) : negativeColor);
                g2.fill(new Rectangle2D.Float(xpixBarStart, negToZeroYPix, barWidth, barHeight));
            } else {
                g2.setPaint(negativeColor);
                g2.fill(new Rectangle2D.Float(xpixBarStart, ypixBarStart, barWidth, this.barHeight));
            }
        } else {
            g2.setPaint(positiveColor);
            g2.fill(new Rectangle2D.Float(xpixBarStart, ypixBarStart, barWidth, this.barHeight));
        }
    }

    /**
     * Fills two profiles inside the bar, each scaled by the larger of the first score and the
     * absolute last score, with 0 as the baseline. Indices before the positive index extend right
     * by barWidth times score over that maximum; for example, with a maximum of 4, a score of 2
     * reaches half the bar. Indices after the negative index do the same using absolute scores.
     */
    private void drawCurve(Graphics2D g2, int rowIndex, int columnIndex) {
        int xpixBarStart = getColumnPixStart(columnIndex);
        Path2D.Float path = new Path2D.Float();
        // calculate a min and max and range first
        float max = rankedList.getScore(0);
        float min = rankedList.getScore(rankedList.size() - 1);
        max = Math.max(max, Math.abs(min));
        min = 0f;
        float range = max - min;

        float ypix, score, percent, xpix;
        int posToZeroIndex = rankedList.getPositiveToZeroIndex();
        int negToZeroIndex = rankedList.getNegativeToZeroIndex();
        path.moveTo(xpixBarStart, rankedListIndexToPix(rowIndex, 0));
        for (int i = 0; i < posToZeroIndex; i++) {
            ypix = rankedListIndexToPix(rowIndex, i);
            score = rankedList.getScore(i);
            percent = (score - min) / range;
            xpix = xpixBarStart + barWidth * percent;
            path.lineTo(xpix, ypix);
        }
        path.moveTo(xpixBarStart, rankedListIndexToPix(rowIndex, posToZeroIndex-1));
        path.closePath();
        // now paint the positive portion
        g2.setColor(positiveColor);
        g2.fill(path);
        // now draw the negative score part
        path.reset();
        path.moveTo(xpixBarStart, rankedListIndexToPix(rowIndex, rankedList.size() - 1));
        for (int i = rankedList.size() - 1; i > negToZeroIndex; i--) {
            ypix = rankedListIndexToPix(rowIndex, i);
            score = Math.abs(rankedList.getScore(i));
            percent = (score - min) / range;
            xpix = xpixBarStart + barWidth * percent;
            path.lineTo(xpix, ypix);
        }
        path.moveTo(xpixBarStart, rankedListIndexToPix(rowIndex, negToZeroIndex + 1));
        path.closePath();
        g2.setColor(negativeColor);
        g2.fill(path);
    }

    /**
     * Draws one line per tracked id in the cell. Ids not in this list are reported on stderr and
     * skipped. When a distinct reference list exists, the rank difference can mask the colour,
     * bend or lengthen the line, or add a tick. Highlighted ids get a 3-pixel stroke, and ranks
     * may be labelled at the line end.
     */
    private void drawLines(Graphics2D g2, HighlightTrack highlightTrack, int rowIndex, int columnIndex) {
        Line2D.Float line = new Line2D.Float();
        Font font = g2.getFont();
        Font smallFont = font.deriveFont(8f);
        Font boldFont = g2.getFont().deriveFont(9f).deriveFont(Font.BOLD);
        g2.setFont(smallFont);
        boolean doHighlight = !highlightTrack.isHighlightedColorsEmpty()
                || !highlightTrack.isHighlightedSizesEmpty()
                || !highlightTrack.isHighlightedIdsEmpty();

        int descent = g2.getFontMetrics().getDescent();
        RankedList referenceRankedList = highlightTrack.getReferenceRankedList();
        // A reference that is this same list is ignored, since every difference would be zero.
        boolean hasReference = referenceRankedList != null && referenceRankedList != getRankedList();
        Stroke stroke = new BasicStroke(lineThickness);
        g2.setStroke(stroke);
        // Read after the thickness stroke is set, so it holds that stroke, not the caller's; draw
        // restores the caller's stroke afterwards.
        Stroke oldStroke = g2.getStroke();

        Point2D.Float start = new Point2D.Float();
        Point2D.Float end = new Point2D.Float();

        // draw the lines
        for (Object id : highlightTrack.getInstanceIds(rowIndex, columnIndex)) {
            int index = rankedList.getIndex(id);
            if (index == -1) {
                System.err.println(id + " not found.");
                continue;
            }
            Color color = highlightTrack.getColor(id);
            int refIndex = -1, diff = -1;
            if (hasReference) {
                refIndex = referenceRankedList.getIndex(id);
                // Positive when the id sits further down this list than in the reference; for
                // example, index 10 here and 4 there gives 6.
                diff = index - refIndex;
                if (maskFilter != null && maskFilter.apply(diff)) {
                    // Keeps the RGB of the track colour and replaces only its alpha.
                    color = new Color(color.getRed(), color.getGreen(), color.getBlue(), maskAlpha);
                }
            }
            // get the line's pixel coordinates
            getCoordinates(rowIndex, columnIndex, id, index, hasReference, diff, start, end);
            g2.setColor(color);
            line.setLine(start.x, start.y, end.x, end.y);
            // do the highlighting
            boolean isHighlighted = false;
            if (doHighlight && highlightTrack.isHighlighted(id)) {
                isHighlighted = true;
                g2.setStroke(new BasicStroke(3f));
            }
            // draw the line
            g2.draw(line);
            // draw the second, reference-mark line if needed
            if (hasReference && drawReferenceMode == DRAW_REFERENCE_BARPLOT) {
                // Places the reference rank proportionally along the line; for example, index 50
                // in a 101-item reference lands halfway between start and end. A 4-pixel tick is
                // then drawn upward from there.
                float xRefPix = WorldCoordinateMapper.linearScale(refIndex, 0, referenceRankedList.size() - 1, start.x, end.x);
                line.x1 = xRefPix;
                line.x2 = line.x1;
                line.y2 = line.y1 - 4f;
                g2.draw(line);
            }
            // Only a highlighted id changed the stroke, so only then is the thickness stroke put
            // back before the next id.
            if (isHighlighted) {
                g2.setStroke(stroke);
            }
            // draw ranks if needed
            if (drawRanks) {
                g2.setColor(Color.BLACK);
                String rank = String.valueOf(rankedList.getIndex(id) + 1);
                if (isHighlighted) {
                    g2.setFont(boldFont);
                }
                g2.setStroke(oldStroke);
                // The label starts 1.5 pixels right of the line end, and its baseline is lowered
                // by the small font's descent to sit beside the line.
                g2.drawString(rank, end.x + 1.5f, end.y + descent);
                g2.setFont(smallFont);
            }
        }
        g2.setStroke(oldStroke);
        g2.setFont(font);
    }

    /**
     * Writes the start and end pixels of one id's line into start and end. The line begins after
     * the bar at the id's rank height and is level by default. In angle mode a non-zero diff
     * rotates it, keeping its length. In line-length mode |diff| sets the length instead.
     */
    private void getCoordinates(int rowIndex, int columnIndex, Object id, int index, boolean hasReference,
            int diff,
            Point2D.Float start, Point2D.Float end) {
        float xstart = columnToLineXPixStart(columnIndex);
        float lineLength = highlightTrack.getLineWidth(id);
        float xend = xstart + lineLength;
        float ypix1 = rankedListIndexToPix(rowIndex, index);
        float ypix2 = ypix1;
        if (hasReference && drawReferenceMode == DRAW_REFERENCE_ANGLE) {
            float theta;
            if (diff > 0) {
                // diff is scaled onto 0..89 degrees over the list size, and the sine is
                // subtracted, so the end rises; for example, diff 50 of 101 items gives 44.5°, and
                // a 40-pixel line ends about 28 pixels higher and 28.5 to the right.
                theta = WorldCoordinateMapper.linearScale(diff, 0, rankedList.size() - 1, 0, 89);
                double radians = Math.toRadians(theta);
                ypix2 = ypix1 - (float) (Math.sin(radians) * lineLength);
                xend = xstart + (float) (Math.cos(radians) * lineLength);
            } else if (diff < 0) {
                // Negative differences use a separate 360..271 scale, and the sine term is added
                // rather than subtracted.
                theta = WorldCoordinateMapper.linearScale(diff, 0, rankedList.size() - 1, 360, 271);
                double radians = Math.toRadians(theta);
                ypix2 = ypix1 + (float) (Math.sin(radians) * lineLength);
                xend = xstart + (float) (Math.cos(radians) * lineLength);
            }
        }
        if (hasReference && drawReferenceMode == DRAW_REFERENCE_LINE) {
            // Length grows from the track's minimum size at diff 0 to its maximum at a difference
            // of the whole list.
            float length = WorldCoordinateMapper.linearScale(Math.abs(diff), 0, rankedList.size() - 1, highlightTrack.getMinSize(), highlightTrack.getMaxSize());
            xend = xstart + length;
        }
        start.x = xstart;
        start.y = ypix1;
        end.x = xend;
        end.y = ypix2;
    }

    /**
     * Row edges without padding; the grid is drawn on these boundaries.
     */
    private int rowToPix(int rowIndex) {
        return rowIndex * rowHeight;
    }

}
