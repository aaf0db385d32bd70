/*
 * Draws column markers on a horizontal scroll bar for a heat-map view and makes them clickable.
 * install reads the selected and highlighted column indices and the highlighted dendrogram nodes
 * from the quick filter's project. It also registers listeners that refresh that cached state and
 * repaint. draw scales column positions to track pixels and caches scale and offset, which the
 * mouse handlers and getToolTipText use to map a pointer x back into position units and search the
 * cached markers. createScrollBarUI wraps a new helper in a look-and-feel specific UI, or the
 * basic one.
 */
package org.tornenex.genee.gui.scroll;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;

import org.tornenex.genee.clustering.hierarchical.Node;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.QuickFilter;
import org.tornenex.genee.heatmap.SelectionEvent;
import org.tornenex.genee.heatmap.SelectionListener;
import org.tornenex.genee.heatmap.SizesAndPositions;

public class HorizontalScrollBarUIHelper implements ScrollBarUIHelper {

    private List<Node> highlightedNodes;
    private Project project;
    private int[] selectedColumnIndices;
    private SelectionListener selectionListener;
    private SizesAndPositions sizesAndPositions;

    private ActionListener actionListener;
    private QuickFilter quickFilter;
    /**
     * The mouse searches find marks reliably only if these indices, like selectedColumnIndices,
     * ascend by position; null means no marks and is skipped both when drawing and when searching.
     */
    protected int[] highlightedColumnIndices;

    private MouseListener mouseListener;

    /**
     * Pixels per position unit and the track start, cached by draw; scale stays zero until the
     * first draw.
     */
    private float scale;
    private int offset;
    private int height;

    private JScrollBar scrollbar;

    private MouseMotionListener mouseMotionListener;


    public HorizontalScrollBarUIHelper(QuickFilter quickFilter, SizesAndPositions sizesAndPositions) {
        this.quickFilter = quickFilter;
        this.sizesAndPositions = sizesAndPositions;
    }


    public void draw(Graphics g, int width, int height, int offset) {
        // Marks are two pixels shorter than the track and shifted down by one, leaving a one-pixel
        // margin at top and bottom.
        height = height - 2;
        Graphics2D g2 = (Graphics2D) g;
        AffineTransform transform = g2.getTransform();
        g2.translate(0, 1);

        // Uses the last column's position as the full extent. For example, width 200 and last
        // position 1000 give 0.2, so a column at 500 is drawn at x 100 plus offset.
        scale = (float) width / sizesAndPositions.getPosition(sizesAndPositions.getLength() - 1);

        //cache sizes for later use in mouse interactions.
        this.offset = offset;
        this.height = height;

        //first the selection indices below the highlighted ones
        if (selectedColumnIndices != null) {
            draw(g2, UIUtil.SELECTION_COLOR, selectedColumnIndices);
        }

        //then the highlighted ones around the selected ones.
        if (highlightedColumnIndices != null) {
            draw(g2, UIUtil.HIGHLIGHT_COLOR, highlightedColumnIndices);
        }

        // Node marks are drawn after, and so over, the column marks; g and g2 are the same object,
        // so the translation applies here too.
        drawHighlightedNodes((Graphics2D) g, width, height, offset);

        // Restores the caller's transform so the translate does not carry into later painting.
        g2.setTransform(transform);
    }

    public void install(JScrollBar scrollbar) {
        // The quick filter must already have a project. The initial state is read here because the
        // listeners only react to later changes.
        this.project = quickFilter.getProject();
        this.scrollbar = scrollbar;
        selectedColumnIndices = project.getColumnSelectionModel().getSelectedViewIndices();
        highlightedNodes = project.getHighlightedColumnDendrogramNodes();
        highlightedColumnIndices = quickFilter.getHighlightedIndices();
        selectionListener = new SelectionListener() {
            public void valueChanged(SelectionEvent e) {
                selectedColumnIndices = project.getColumnSelectionModel().getSelectedViewIndices();
                scrollbar.repaint();
            }
        };

        actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When the quick filter fires, the selection listener moves from the old project
                // to the new one, so only the current project's selection triggers repaints. All
                // cached marker data is then reloaded.
                project.removeColumnSelectionListener(selectionListener);
                project = quickFilter.getProject();
                project.addColumnSelectionListener(selectionListener);
                selectedColumnIndices = project.getColumnSelectionModel().getSelectedViewIndices();
                highlightedNodes = project.getHighlightedColumnDendrogramNodes();
                highlightedColumnIndices = quickFilter.getHighlightedIndices();
                scrollbar.repaint();
            }
        };
        mouseListener = new MouseListener() {
            public void mouseClicked(MouseEvent e) {

                // A two-pixel window around the pointer, in position units: pos1 is the search key
                // and pos2 - pos1 the tolerance. For example, x 50, offset 10 and scale 0.5 give
                // 78 and 82, matching marks at positions 74 to 82.
                float pos1 = ScrollMouseHelper.getLowerPositionForHorizontalScroll(e, scale, offset);
                float pos2 = ScrollMouseHelper.getUpperPositionForHorizontalScroll(e, scale, offset);

                //check if click is near a highlighted position
                int index = ScrollMouseHelper.binarySearch(sizesAndPositions, highlightedColumnIndices, pos1, pos2 - pos1);
                int[] indices = highlightedColumnIndices;
                //check if click is near a selected position
                if (index < 0) {
                    index = ScrollMouseHelper.binarySearch(sizesAndPositions, selectedColumnIndices, pos1, pos2 - pos1);
                    indices = selectedColumnIndices;
                }

                // The lookup order sets priority: highlighted columns, then selected columns, then
                // dendrogram nodes. A null indices value marks a node hit.
                if (index < 0) {
                    index = ScrollMouseHelper.binarySearch(highlightedNodes, pos1, pos2 - pos1);
                    indices = null;
                }

                if (index >= 0) {
                    JScrollPane sp = UIUtil.getScrollPane(scrollbar);
                    // When no enclosing scroll pane is found, the click is ignored.
                    if (sp != null) {
                        // A node scrolls to its position minus the size value, and a column to its
                        // own position; the result is clamped at zero.
                        int position = indices == null ?
                                (int) (highlightedNodes.get(index).getPosition() - sizesAndPositions.getSize()) :
                                (int) sizesAndPositions.getPosition(indices[index]);
                        position = Math.max(0, position);
                        sp.getHorizontalScrollBar().setValue(position);
                    }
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

            // Uses the same search order as a click, but only switches between the hand and
            // default cursor to show whether a click would jump.
            public void mouseMoved(MouseEvent e) {
                float pos1 = ScrollMouseHelper.getLowerPositionForHorizontalScroll(e, scale, offset);
                float pos2 = ScrollMouseHelper.getUpperPositionForHorizontalScroll(e, scale, offset);

                int index = ScrollMouseHelper.binarySearch(sizesAndPositions,
                        highlightedColumnIndices, pos1, pos2 - pos1);

                //check if mouse is near a selected position
                if (index < 0) {
                    index = ScrollMouseHelper.binarySearch(sizesAndPositions, selectedColumnIndices, pos1, pos2 - pos1);
                }

                if (index < 0) {
                    index = ScrollMouseHelper.binarySearch(highlightedNodes, pos1, pos2 - pos1);
                }

                if (index >= 0) {
                    scrollbar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    scrollbar.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }


            }
        };
        scrollbar.addMouseListener(mouseListener);
        scrollbar.addMouseMotionListener(mouseMotionListener);
        quickFilter.addActionListener(actionListener);
        project.addColumnSelectionListener(selectionListener);
    }

    public void setHighlightCategories(boolean highlight) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a node id only when the pointer is near a highlighted dendrogram node and not near
     * any highlighted or selected column mark. A column hit, or no hit at all, gives null.
     */
    public String getToolTipText(MouseEvent e) {
        String tooltip = null;

        float pos1 = ScrollMouseHelper.getLowerPositionForHorizontalScroll(e, scale, offset);
        float pos2 = ScrollMouseHelper.getUpperPositionForHorizontalScroll(e, scale, offset);


        //check if hover is near a highlighted position
        int[] indices = highlightedColumnIndices;
        int index = ScrollMouseHelper.binarySearch(sizesAndPositions, highlightedColumnIndices, pos1, pos2 - pos1);

        //check if hover is near a selected position
        if (index < 0) {
            index = ScrollMouseHelper.binarySearch(sizesAndPositions, selectedColumnIndices, pos1, pos2 - pos1);
            indices = selectedColumnIndices;
        }

        //check if near a highlighted dendrogram node
        if (index < 0) {
            index = ScrollMouseHelper.binarySearch(highlightedNodes, pos1, pos2 - pos1);
            if (index >= 0) tooltip = highlightedNodes.get(index).getId();
        }

        return tooltip;
    }

    /**
     * Removes the selection listener from the project current at this moment. The action listener
     * keeps that field in step with the quick filter, so the latest registration is the one
     * removed.
     */
    public void uninstall() {
        scrollbar.removeMouseListener(mouseListener);
        scrollbar.removeMouseMotionListener(mouseMotionListener);

        quickFilter.removeActionListener(actionListener);
        project.removeColumnSelectionListener(selectionListener);

    }


    /**
     * Recomputes the same scale as draw and treats node positions as being in the same units as
     * column positions. Each node gets a 1.8-pixel-wide mark starting one pixel left of its scaled
     * x.
     */
    protected void drawHighlightedNodes(Graphics2D g2, int width, int height, int offset) {
        if (highlightedNodes != null) {
            float scale = (float) width / sizesAndPositions.getPosition(sizesAndPositions.getLength() - 1);

            Paint paint = g2.getPaint();
            g2.setPaint(UIUtil.HIGHLIGHT_COLOR);

            Rectangle2D.Float rect = new Rectangle2D.Float();
            rect.width = 1.8f;
            rect.height = height;

            for (Node node : highlightedNodes) {
                //draw a scaled mark near the node position

                float xpix = node.getPosition();

                xpix = scale * xpix;

                xpix = xpix + offset;


                rect.x = xpix - 1;

                g2.fill(rect);
            }
            g2.setPaint(paint);
        }
    }


    /**
     * Relies on the scale and height fields that draw sets just before calling it; the previous
     * colour is restored afterwards.
     */
    private void draw(Graphics2D g, Color color, int[] indices) {

        Color oldColor = g.getColor();
        g.setColor(color);

        Rectangle2D.Float rect = new Rectangle2D.Float();
        rect.width = 1.8f;
        rect.height = height;

        int columns = indices.length;

        for (int i = 0; i < columns; i++) {
            int columnIndex = indices[i];

            //draw a scaled mark near the column position
            float xpix = sizesAndPositions.getPosition(columnIndex);
            xpix = scale * xpix;
            xpix = xpix + offset;

            rect.x = xpix - 1;

            g.fill(rect);
        }

        g.setColor(oldColor);
    }


    /**
     * Looks up a UI class named after the current look-and-feel ID and builds it through its
     * ScrollBarUIHelper constructor; for example, ID Metal gives MetalSearchScrollBarUI in this
     * package. Any failure, such as no such class, falls back to BasicSearchScrollBarUI.
     */
    public static ScrollBarUI createScrollBarUI(QuickFilter quickFilter, SizesAndPositions sizesAndPositions) {
        String lookAndFeelName = UIManager.getLookAndFeel().getID();

        try {
            Class c = Class.forName("org.tornenex.genee.gui.scroll." + lookAndFeelName + "SearchScrollBarUI");
            return (ScrollBarUI) c.getConstructor(ScrollBarUIHelper.class).newInstance(new HorizontalScrollBarUIHelper(quickFilter, sizesAndPositions));
        }
        catch (Exception x) {
            return new BasicSearchScrollBarUI(new HorizontalScrollBarUIHelper(quickFilter, sizesAndPositions));
        }


    }

}
