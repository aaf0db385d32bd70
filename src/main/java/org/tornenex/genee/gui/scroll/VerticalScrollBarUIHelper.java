/*
 * Paints row markers onto a vertical scroll bar track and makes them clickable, acting as the
 * helper that a look-and-feel-specific scroll bar UI delegates to. install caches the current
 * project's search hits, selected rows and highlighted dendrogram nodes, and registers listeners
 * that refresh those caches and repaint. draw maps each row or node position onto the track and
 * records the scale and offset. The mouse handlers and getToolTipText reuse that scale and offset
 * to turn a pointer position back into a position in the data. Matches are looked up in the same
 * order everywhere: search hits first, then the selection, then the nodes.
 */
package org.tornenex.genee.gui.scroll;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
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
import org.tornenex.genee.matrix.DatasetUtil;

public class VerticalScrollBarUIHelper implements ScrollBarUIHelper {

    private Project project;
    private JScrollBar scrollbar;
    private QuickFilter quickRowSearch;
    private SizesAndPositions sizesAndPositions;

    // cache
    private int[] selectedRowIndices;
    /**
     * Search hits from the quick filter; they are drawn after the selection, so they paint over
     * it, and hit testing tries them first.
     */
    private int[] highlightedRowIndices;
    /**
     * Dendrogram nodes to mark; each node's own position is used rather than a row index.
     */
    private List<Node> highlightedNodes;

    public VerticalScrollBarUIHelper(QuickFilter quickFilter, SizesAndPositions sizesAndPositions) {
        this.quickRowSearch = quickFilter;
        this.sizesAndPositions = sizesAndPositions;
    }

    /**
     * Data units to pixels, set on each draw and reused by the mouse handlers, so hit testing is
     * only correct after at least one paint.
     */
    private float scale;
    private int offset;

    @Override
    public void draw(Graphics g, int width, int height, int offset) {

        Graphics2D g2 = (Graphics2D) g;
        width -= 2;

        AffineTransform transform = g2.getTransform();

        g2.translate(1, 0);

        // Scale is the track height divided by the position of the last row, so the full data
        // length fits the track; for example, a height of 400 and a last position of 2000 give
        // 0.2.
        scale = (float) height / sizesAndPositions.getPosition(sizesAndPositions.getLength() - 1);
        this.offset = offset;

        //  Draw search result or selection.
        if (selectedRowIndices != null) {
            draw(g2, UIUtil.SELECTION_COLOR, selectedRowIndices, width);
        }

        if (highlightedRowIndices != null) {
            draw(g2, UIUtil.HIGHLIGHT_COLOR, highlightedRowIndices, width);
        }

        // This passes the same Graphics object, so the one-pixel translation applied above still
        // holds for the node marks.
        drawHighlightedNodes((Graphics2D) g, width);

        // Restoring the saved transform undoes the translation, so the caller's later painting is
        // not shifted.
        g2.setTransform(transform);
    }

    public String getToolTipText(MouseEvent e) {

        float pos1 = ScrollMouseHelper.getLowerPositionForVerticalScroll(e, scale, offset);
        float pos2 = ScrollMouseHelper.getUpperPositionForVerticalScroll(e, scale, offset);

        // Search result or selection.
        int[] indices = highlightedRowIndices;
        String tooltip = null;

        // A negative index means nothing matched between pos1 and pos2, and the next source is
        // tried instead.
        int index = ScrollMouseHelper.binarySearch(sizesAndPositions, highlightedRowIndices, pos1, pos2 - pos1);
        if (index < 0) {
            index = ScrollMouseHelper.binarySearch(sizesAndPositions, selectedRowIndices, pos1, pos2 - pos1);
            indices = selectedRowIndices;
        }

        // Cluster
        if (index < 0) {
            // Only nodes supply their own id as the tooltip; row hits get the dataset's tooltip
            // for that row.
            index = ScrollMouseHelper.binarySearch(highlightedNodes, pos1, pos2 - pos1);
            if (index >= 0) {
                tooltip = highlightedNodes.get(index).getId();
            }
        } else {
            tooltip = DatasetUtil.getToolTipText(project.getSortedFilteredDataset(), indices[index], -1, null, null);
        }

        return tooltip;
    }


    @Override
    public void install(final JScrollBar scrollbar) {

        // The project comes from the quick filter and is replaced whenever the filter fires, so
        // the fields below always describe the filter's current project.
        this.project = quickRowSearch.getProject();
        this.scrollbar = scrollbar;
        highlightedRowIndices = quickRowSearch.getHighlightedIndices();
        highlightedNodes = project.getHighlightedRowDendrogramNodes();
        selectedRowIndices = project.getRowSelectionModel().getSelectedViewIndices();

        actionListener =
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        // Replace listener.
                        project.getRowSelectionModel().removeSelectionListener(selectionListener);

                        // Get new highlights.
                        project = quickRowSearch.getProject();
                        project.getRowSelectionModel().addSelectionListener(selectionListener);
                        highlightedRowIndices = quickRowSearch.getHighlightedIndices();
                        highlightedNodes = project.getHighlightedRowDendrogramNodes();
                        selectedRowIndices = project.getRowSelectionModel().getSelectedViewIndices();

                        scrollbar.repaint();
                    }
                };

        quickRowSearch.addActionListener(actionListener);
        mouseListener = new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                float pos1 = ScrollMouseHelper.getLowerPositionForVerticalScroll(e, scale, offset);
                float pos2 = ScrollMouseHelper.getUpperPositionForVerticalScroll(e, scale, offset);

                int index = ScrollMouseHelper.binarySearch(sizesAndPositions, highlightedRowIndices, pos1, pos2 - pos1);
                int[] indices = highlightedRowIndices;
                if (index < 0) {
                    index = ScrollMouseHelper.binarySearch(sizesAndPositions, selectedRowIndices, pos1, pos2 - pos1);
                    indices = selectedRowIndices;
                }
                if (index < 0) {
                    index = ScrollMouseHelper.binarySearch(highlightedNodes, pos1, pos2 - pos1);
                    // A null indices array marks a node hit, so the branch below reads the node's
                    // position instead of a row index.
                    indices = null;
                }
                if (index >= 0) {
                    JScrollPane sp = UIUtil.getScrollPane(scrollbar);
                    if (sp != null) {
                        // For a node, the view scrolls to the node position minus
                        // sizesAndPositions.getSize(). The max call below keeps the result from
                        // going negative: a position of 30 with a size of 50 gives -20, which
                        // becomes 0.
                        int position = indices == null ? (int) (highlightedNodes.get(index).getPosition() - sizesAndPositions.getSize()) : (int) sizesAndPositions.getPosition(indices[index]);
                        position = Math.max(0, position);
                        sp.getViewport().setViewPosition(new Point(0, position));
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        };

        mouseMotionListener = new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                float pos1 = ScrollMouseHelper.getLowerPositionForVerticalScroll(e, scale, offset);
                float pos2 = ScrollMouseHelper.getUpperPositionForVerticalScroll(e, scale, offset);

                int index = ScrollMouseHelper.binarySearch(sizesAndPositions, highlightedRowIndices, pos1, pos2 - pos1);
                if (index < 0) {
                    index = ScrollMouseHelper.binarySearch(sizesAndPositions, selectedRowIndices, pos1, pos2 - pos1);
                }
                if (index < 0) {
                    index = ScrollMouseHelper.binarySearch(highlightedNodes, pos1, pos2 - pos1);
                }
                if (index >= 0) {
                    // The hand cursor appears over any mark that a click would jump to, using the
                    // same three-step lookup as mouseClicked.
                    scrollbar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    scrollbar.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        };

        scrollbar.addMouseListener(mouseListener);
        scrollbar.addMouseMotionListener(mouseMotionListener);

        selectionListener = new SelectionListener() {

            @Override
            public void valueChanged(SelectionEvent e) {
                selectedRowIndices = project.getRowSelectionModel().getSelectedViewIndices();
                scrollbar.repaint();
            }
        };
        project.getRowSelectionModel().addSelectionListener(selectionListener);
    }

    private ActionListener actionListener;
    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;
    private SelectionListener selectionListener;


    @Override
    public void uninstall() {
        quickRowSearch.removeActionListener(actionListener);
        // The project field is the one that actionListener last attached selectionListener to, so
        // it is removed from the right model.
        project.getRowSelectionModel().removeSelectionListener(selectionListener);
        scrollbar.removeMouseListener(mouseListener);
        scrollbar.removeMouseMotionListener(mouseMotionListener);
    }


    /**
     * Draw nodes ranges in highlighted color.
     */
    protected void drawHighlightedNodes(Graphics2D g2, int width) {

        if (highlightedNodes != null) {

            Paint paint = g2.getPaint();
            Rectangle2D.Float rect = new Rectangle2D.Float();
            rect.width = width;
            // Marks are 1.8 pixels tall and start one pixel above the mapped position, so each one
            // is roughly centred on its row.
            rect.height = 1.8f;

            g2.setPaint(UIUtil.HIGHLIGHT_COLOR);

            for (Node node : highlightedNodes) {
                float ypix = node.getPosition();
                ypix *= scale;
                // Node positions are scaled like row positions but need no lookup in
                // sizesAndPositions.
                rect.y = ypix + offset - 1;
                g2.fill(rect);
            }

            g2.setPaint(paint);
        }
    }


    private void draw(Graphics2D g2, Color color, int[] indices, int width) {
        Color oldColor = g2.getColor();

        g2.setColor(color);
        Rectangle2D.Float rect = new Rectangle2D.Float();
        rect.width = width;
        rect.height = 1.8f;

        int rows = indices.length;
        for (int i = 0; i < rows; i++) {
            int rowIdx = indices[i];
            // Each row index is turned into a data position through sizesAndPositions and then
            // into pixels; with a scale of 0.2 and an offset of 16, position 500 fills from y 115.
            float ypix = sizesAndPositions.getPosition(rowIdx);
            ypix *= scale;
            rect.y = ypix + offset - 1;
            g2.fill(rect);
        }
        g2.setColor(oldColor);
    }

    public static ScrollBarUI createScrollBarUI(QuickFilter quickFilter, SizesAndPositions sizesAndPositions) {

        String lookAndFeelName = UIManager.getLookAndFeel().getID();
        try {
            // The UI class is found by name from the active look-and-feel ID; an ID of Metal looks
            // for MetalSearchScrollBarUI in this package. That class needs a public constructor
            // that takes a ScrollBarUIHelper.
            Class c = Class.forName("org.tornenex.genee.gui.scroll." + lookAndFeelName + "SearchScrollBarUI");
            return (ScrollBarUI) c.getConstructor(ScrollBarUIHelper.class).newInstance(new VerticalScrollBarUIHelper(quickFilter, sizesAndPositions));
        } catch (Exception x) {
        }

        // Any failure in the reflective lookup or construction falls back to the basic UI with a
        // new helper.
        return new BasicSearchScrollBarUI(new VerticalScrollBarUIHelper(quickFilter, sizesAndPositions));
    }
}
