/*
 * Draws coloured marks on a vertical scroll bar beside a ranked-list table, one for each id in a
 * highlight track. Hovering a mark shows its id, and clicking it scrolls the table to its row.
 * draw maps table row y coordinates to track pixels and caches scale and offset, and getIndex
 * reverses that mapping for the mouse listeners installed on the scroll bar. Changes to the
 * highlight track trigger a revalidate and repaint.
 */
package org.tornenex.genee.gui.scroll;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;

import org.tornenex.genee.cmap.rankedlist.HighlightTrack;
import org.tornenex.genee.cmap.rankedlist.HighlightTrackEvent;
import org.tornenex.genee.cmap.rankedlist.HighlightTrackListener;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class RankedListVerticalScrollBarUIHelper implements ScrollBarUIHelper {

    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;

    private HighlightTrackListener highlightTrackListener;

    private int offset;
    private float scale;

    private HighlightTrack highlightTrack;

    private JScrollBar scrollbar;

    private JTable table;

    private RankedList rankedList;


    public RankedListVerticalScrollBarUIHelper(JTable table, HighlightTrack highlightTrack, RankedList rankedList) {
        this.table = table;
        this.highlightTrack = highlightTrack;
        // Registered at construction rather than in install, and removed in uninstall; it uses the
        // scroll bar field that install sets.
        this.highlightTrackListener = new HighlightTrackListener() {
            public void trackChanged(HighlightTrackEvent e) {
                scrollbar.revalidate();
                scrollbar.repaint();
            }
        };
        highlightTrack.addHighlightTrackListener(highlightTrackListener);
        this.rankedList = rankedList;
    }


    public void draw(Graphics g, int width, int height, int offset) {

        Graphics2D g2 = (Graphics2D) g;
        //leave space for the border
        width = width - 2;

        AffineTransform transform = g2.getTransform();
        //leave space for the border
        g2.translate(1, 0);
        // The last row's top y is the full extent. For example, a last row at y 2000 on a
        // 400-pixel track gives a scale of 0.2.
        Rectangle rect = table.getCellRect(table.getRowCount() - 1, 0, true);
        scale = (float) height / rect.y;

        //cache sizes for later use in mouse interactions.
        this.offset = offset;

        if (!highlightTrack.isEmpty()) draw(g2, width);

        g2.setTransform(transform);
    }

    public void install(JScrollBar scrollbar) {
        this.scrollbar = scrollbar;


        mouseListener = new MouseListener() {
            public void mouseClicked(MouseEvent e) {

                int index = getIndex(e);

                // The contains check means only highlighted rows scroll the table into view.
                if (index != -1 && highlightTrack.contains(rankedList.getId(index))) {
                    Rectangle rect = table.getCellRect(index, 0, true);
                    table.scrollRectToVisible(rect);
                }


            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        };


        mouseMotionListener = new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
            }

            public void mouseMoved(MouseEvent e) {
                int index = getIndex(e);

                //set cursor or tooltip
                if (index != -1 && highlightTrack.contains(rankedList.getId(index))) {
                    scrollbar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    scrollbar.setToolTipText(Formatter.toString(rankedList.getId(index)));
                } else {
                    scrollbar.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    scrollbar.setToolTipText(null);   //disable tooltip
                }
            }
        };
        scrollbar.addMouseListener(mouseListener);
        scrollbar.addMouseMotionListener(mouseMotionListener);
    }

    /**
     * Turns the pointer y, plus and minus one pixel, into a table y range and clamps it to the
     * table. For example, y 110, offset 10 and scale 0.2 give 495 to 505. Returns the first row in
     * that range whose id is highlighted, or -1, and sets the hand cursor on a hit.
     */
    private int getIndex(MouseEvent e) {

        int lowy = (int) ((e.getY() - offset - 1) / scale);
        int highy = (int) ((e.getY() - offset + 1) / scale);
        int low = table.rowAtPoint(new Point(0, Math.max(lowy, 0)));
        int high = table.rowAtPoint(new Point(0, Math.min(highy, table.getHeight() - 1)));
        // If either end of the range falls outside every row, there is no hit.
        if (low == -1 || high == -1) return -1;

        //check if mouse is near a highlighted position
        for (int i = low; i <= high; i++) {
            if (highlightTrack.contains(rankedList.getId(i))) {
                scrollbar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs install to have run first, since it revalidates and repaints the scroll bar.
     */
    public void setRankedList(RankedList rl) {
        rankedList = rl;
        scrollbar.revalidate();
        scrollbar.repaint();
    }


    public void uninstall() {
        scrollbar.removeMouseListener(mouseListener);
        scrollbar.removeMouseMotionListener(mouseMotionListener);
        highlightTrack.removeHighlightTrackListener(highlightTrackListener);
    }


    private void draw(Graphics2D g2, int width) {
        Color oldColor = g2.getColor();

        Rectangle2D.Float rect = new Rectangle2D.Float();
        Collection<Object> ids = highlightTrack.getAllInstanceIds();
        float ypix;
        for (Object id : ids) {
            int index = rankedList.getIndex(id);
            // Each mark is a two-pixel band across the full width, centred on the row's scaled top
            // y and drawn in that id's track colour.
            ypix = table.getCellRect(index, 0, true).y;
            g2.setColor(highlightTrack.getColor(id));
            ypix = scale * ypix;
            rect.setRect(0, ypix + offset - 1, width, 2);
            g2.fill(rect);
        }

        g2.setColor(oldColor);
    }


    /**
     * Uses the same look-and-feel lookup and basic fallback as the horizontal helper, but with a
     * helper the caller has already built.
     */
    public static ScrollBarUI createScrollBarUI(RankedListVerticalScrollBarUIHelper helper) {
        String lookAndFeelName = UIManager.getLookAndFeel().getID();

        try {
            Class c = Class.forName("org.tornenex.genee.gui.scroll." + lookAndFeelName + "SearchScrollBarUI");
            return (ScrollBarUI) c.getConstructor(ScrollBarUIHelper.class).newInstance(helper);
        }
        catch (Exception x) {
            return new BasicSearchScrollBarUI(helper);
        }


    }

}
