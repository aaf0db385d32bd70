/*
 * Paints one row of colored cells per column-category metadata vector across the heatmap's
 * columns, with the first vector at the bottom. The project listener reloads the sorted, filtered
 * dataset and its category vectors and hides the panel when there are none. Moving the mouse
 * highlights the matching name in the linked ColumnCategoryNamesPanel and leaving clears it;
 * tooltips describe the columns under the pointer. Sizes and positions must be set before
 * painting, since each cell's x position and width come from them.
 */
package org.tornenex.genee.category;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DefaultSizesAndPositions;
import org.tornenex.genee.heatmap.HeatMapElementPanel;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class ColumnCategoryPanel extends ColorPanel {

    /**
     * The event is not inspected, so any project change reloads the dataset and metadata.
     */
    private ProjectListener projectListener = new ProjectListener() {

        public void projectChanged(ProjectEvent e) {

            dataset = project.getSortedFilteredDataset();
            metadata = MetadataUtil.getCategoryColumns(
                    dataset.getColumnMetadata());

            boolean vis = metadata.getMetadataCount() > 0;
            // Changing visibility relayouts by itself; otherwise revalidate and repaint pick up
            // the new data.
            if (isVisible() != vis) {
                setVisible(vis);
            } else {
                revalidate();
                repaint();
            }
        }

    };

    private Project project;
    private Dataset dataset;
    private MetadataModel metadata;

    public ColumnCategoryPanel(final ColumnCategoryNamesPanel columnCategoryNamesPanel) {

        addMouseMotionListener(new MouseMotionListener() {

            public void mouseMoved(MouseEvent e) {

                // Nothing to highlight until a project has been loaded.
                if (dataset == null) return;

                if (metadata.getMetadataCount() > 0) {
                    int catIdx = getMetadataIndex(e);
                    columnCategoryNamesPanel.setBoldedMetadataIndex(catIdx);
                }
            }

            public void mouseDragged(MouseEvent e) {
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                // -1 matches no label, so all names return to black.
                columnCategoryNamesPanel.setBoldedMetadataIndex(-1);
            }
        });

    }

    public void setProject(Project project) {
        if(this.project != null) {
            this.project.removeProjectListener(projectListener);
        }
        this.project = project;
        if (this.project != null) {
            this.project.addProjectListener(projectListener);
            projectListener.projectChanged(null);
        }
    }

    /**
     * Tooltips are registered only while the panel is displayable.
     */
    public void addNotify() {
        super.addNotify();
        UIUtil.registerToolTip(this);
    }

    public void removeNotify() {
        super.removeNotify();
        UIUtil.unregisterToolTip(this);
    }

    /**
     * Draws only the columns between the left and right bounds HeatMapElementPanel derives from
     * the clip.
     */
    public void draw(Graphics g, Rectangle clip) {

        if (dataset == null) return;

        int left = HeatMapElementPanel.getLeft(clip, sizesAndPositions);
        int right = HeatMapElementPanel.getRight(dataset.getColumnCount(), clip, sizesAndPositions);

        drawByColumn(g, left, right);
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Width follows the heatmap; height is categorySize per vector plus 2px, e.g. 3 vectors at
     * 10px give 32.
     */
    public Dimension getPreferredSize() {

        Dimension preferredSize = new Dimension();

        preferredSize.width = sizesAndPositions != null ?
                HeatMapPanel.getSize(sizesAndPositions) :
                0;

        // One pixel border on each edge
        preferredSize.height = metadata != null ?
                (metadata.getMetadataCount() * categorySize) + 2 :
                0;
        return preferredSize;
    }

    /**
     * Adds 4px of padding below the preferred size.
     */
    public Dimension getDrawableSize() {
        Dimension d = new Dimension(getPreferredSize());
        d.height += 4; // padding
        return d;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // One tooltip line per column index found under the pointer's x position.
        int[] columnIndices = DefaultSizesAndPositions.getIndices(sizesAndPositions, e.getPoint().x);
        StringBuilder buf = new StringBuilder();
        buf.append("<html>");

        int metadataIndex = getMetadataIndex(e);
        String columnMetadataName = metadata.get(metadataIndex).getName();

        for (int index : columnIndices) {
            buf.append(DatasetUtil.getToolTipText(dataset, -1, index, null, columnMetadataName));
            buf.append("<br>");
        }
        return buf.toString();
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Requires the metadata loaded by setProject.
        if (metadata.getMetadataCount() == 0) {
            return;
        }

        Rectangle rect = getVisibleRect();
        int left = HeatMapElementPanel.getLeft(rect, sizesAndPositions);
        int right = HeatMapElementPanel.getRight(dataset.getColumnCount(), rect, sizesAndPositions);

        drawByColumn(g, left, right);

    }

    /**
     * Rows are drawn bottom up from yStart = preferred height - 1 - categorySize, so with 3
     * vectors at 10px the rows start at y 21, 11 and 1, leaving 1px at top and bottom.
     */
    private void drawByColumn(Graphics g, int left, int right) {


        boolean alignToBottom = false;

        Rectangle2D.Float rect = new Rectangle2D.Float();
        int yStart = (alignToBottom ? getHeight() : getPreferredSize().height) - 1 - categorySize;

        int y = yStart;

        Graphics2D g2 = (Graphics2D) g;

        int categoryGroupsSize = metadata.getMetadataCount();

        for (int metadataColumnIndex = 0; metadataColumnIndex < categoryGroupsSize; metadataColumnIndex++) {

            Vector column = metadata.get(metadataColumnIndex);

            for (int col = left; col < right; col++) {
                Object value = column.getValue(col);

                float xpix = sizesAndPositions.getPosition(col);
                float pixWidth = sizesAndPositions.getSize();

                // A null value or an unmapped color leaves the cell blank.
                if (value != null) {
                    Color c = categoryColorModel.getMappedValue(column, value);
                    if (c != null) { // Can be null
                        g.setColor(c);
                        rect.setRect(xpix, y, pixWidth, categorySize);
                        g2.fill(rect);
                    }
                }

                // Outlines are drawn only when a cell is wider and taller than 3px.
                if (gridVisible && pixWidth > 3 && categorySize > 3) {
                    g.setColor(Color.GRAY);
                    rect.setRect(xpix, y, pixWidth, categorySize);
                    g2.draw(rect);
                }
            }
            y -= categorySize;
        }
    }

    /**
     * Turns the mouse y into a metadata index, reversed because index 0 is the bottom row, and
     * clamps it to the valid range; e.g. 3 vectors at 10px and y 5 give 5/10 = 0, then 3-0-1 = 2,
     * the top row.
     */
    private int getMetadataIndex(MouseEvent e) {
        int categoryGroupIndex = (int)Math.ceil(e.getPoint().y / categorySize);
        categoryGroupIndex = metadata.getMetadataCount() - categoryGroupIndex - 1;
        categoryGroupIndex = Math.max(categoryGroupIndex, 0);
        categoryGroupIndex = Math.min(categoryGroupIndex, metadata.getMetadataCount() - 1);
        return categoryGroupIndex;
    }

}
