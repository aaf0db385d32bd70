/*
 * Draws a strip of colored cells beside a heat map, one column per category column of the row
 * metadata and one cell per row. A project listener keeps the panel in step with the project: on
 * each change it fetches the sorted, filtered dataset, keeps only the category columns of its row
 * metadata, shows the panel only when there is at least one such column, and asks for layout and
 * repaint. Painting then uses the shared row sizes and positions, the category size and the
 * category color model to fill each cell. Tool tips map the mouse position back to rows and a
 * metadata column.
 */
package org.tornenex.genee.category;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DefaultSizesAndPositions;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class RowColorPanel extends ColorPanel
{
    private int leftBorder = 2;

    private MetadataModel metadata;

    private Project project;

    /**
     * Ignores its event argument, which lets setProject call it directly with null for an
     * immediate refresh.
     */
    private ProjectListener projectListener = new ProjectListener()
    {
        public void projectChanged(ProjectEvent e)
        {
            dataset = project.getSortedFilteredDataset();
            metadata = MetadataUtil.getCategoryColumns(dataset.getRowMetadata());
            // Hides the whole panel when the row metadata has no category columns, so it takes no
            // room in the layout.
            boolean vis = metadata.getMetadataCount() > 0;
            if (isVisible() != vis)
                setVisible(vis);
            revalidate();
            repaint();
        }
    };

    private Dataset dataset;


    @Override
    public void addNotify()
    {
        super.addNotify();
        UIUtil.registerToolTip(this);
        // Re-running setProject removes the listener before adding it again, so a panel removed
        // and added back gets its listener restored without registering it twice.
        setProject(project);
    }

    public void draw(Graphics g, Rectangle clip)
    {
        // Nothing is drawn until a project has supplied metadata.
        if (metadata == null)
        {
            return;
        }
        int rowIndexStart = 0;
        int rowIndexEnd = metadata.getItemCount();

        if (clip != null)
        {
            // Widens the clip by one row on each side and clamps to the row range; if the clip top
            // maps to row 10 and its bottom to row 20, rows 9 through 20 are painted.
            rowIndexStart = Math.max(sizesAndPositions.getIndex(clip.y, false) - 1, 0);
            rowIndexEnd = Math.min(sizesAndPositions.getIndex(clip.y + clip.height, false) + 1, metadata.getItemCount());
        }
        // Keeps the loop bounds in ascending order when the clipped start ends up above the end.
        if (rowIndexStart > rowIndexEnd)
        {
            int tmp = rowIndexStart;
            rowIndexStart = rowIndexEnd;
            rowIndexEnd = tmp;
        }

        int metadataCount = metadata.getMetadataCount();
        int x = leftBorder;

        Graphics2D g2 = (Graphics2D) g;
        Rectangle2D.Float rect = new Rectangle2D.Float();

        // Do not try to draw grid if cells are too small
        float pixHeight = sizesAndPositions.getSize();

        // Category columns are laid out left to right from the left border, each categorySize
        // pixels wide.
        for (int categoryGroupIdx = 0; categoryGroupIdx < metadataCount; categoryGroupIdx++)
        {
            Vector categoryGroup = metadata.get(categoryGroupIdx);
            for (int rowIndex = rowIndexStart; rowIndex < rowIndexEnd; rowIndex++)
            {
                Object value = categoryGroup.getValue(rowIndex);
                // Rows with no value in this category column are left blank.
                if (value == null) continue;

                Color c = categoryColorModel.getMappedValue(categoryGroup, value);
                float y = sizesAndPositions.getPosition(rowIndex);

                if (c != null)
                {
                    g.setColor(c);
                    rect.setRect(x, y, categorySize, pixHeight);
                    // Rows one pixel tall or less are outlined rather than filled.
                    if (pixHeight <= 1) g2.draw(rect);
                    else g2.fill(rect);
                }
                // The gray grid is drawn only when a cell exceeds 3 pixels in both width and
                // height.
                if (gridVisible && categorySize > 3 && pixHeight > 3)
                {
                    g.setColor(Color.GRAY);
                    rect.setRect(x, y, categorySize, pixHeight);
                    g2.draw(rect);
                }
            }

            x += categorySize;
        }
    }

    public Dimension getDrawableSize()
    {
        Dimension d = new Dimension(getPreferredSize());
        // Adds 4 pixels of width to the preferred size.
        d.width += 4;
        return d;
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public MetadataModel getMetadata()
    {
        return metadata;
    }

    public Dimension getMinimumSize()
    {
        return new Dimension();
    }

    public Dimension getPreferredSize()
    {

        Dimension preferredSize = new Dimension();
        // Width is the column count times categorySize plus the left border and one pixel, e.g. 3
        // columns of 10 give 33; with no columns it is 0.
        preferredSize.width = metadata.getMetadataCount() == 0 ? 0 : metadata.getMetadataCount() * categorySize + leftBorder + 1;
        preferredSize.height = HeatMapPanel.getSize(sizesAndPositions);
        return preferredSize;
    }

    public Project getProject()
    {
        return project;
    }

    public String getToolTipText(MouseEvent e)
    {
        // One tool tip line is written per row index found under the mouse, each naming the
        // metadata column picked from the mouse x position.
        int[] indices = DefaultSizesAndPositions.getIndices(sizesAndPositions, e.getPoint().y);
        StringBuffer buf = new StringBuffer();
        buf.append("<html>");
        String metadataName = metadata.getColumnName(getMetadataIndex(e));
        for (int index : indices)
        {
            buf.append(DatasetUtil.getToolTipText(dataset, index, -1, metadataName, null));
            buf.append("<br>");
        }

        return buf.toString();
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        draw(g, g.getClipBounds());
    }

    public void removeNotify()
    {
        super.removeNotify();
        UIUtil.unregisterToolTip(this);
        // The project reference is kept after detaching so addNotify can register the listener
        // again.
        if (project != null)
            project.removeProjectListener(projectListener);
    }

    public void setProject(Project project)
    {
        if (this.project != null)
            this.project.removeProjectListener(projectListener);

        this.project = project;

        if (this.project != null)
        {
            this.project.addProjectListener(projectListener);
            // Refreshes dataset, metadata and visibility at once instead of waiting for the next
            // project event.
            projectListener.projectChanged(null);
        }
    }

    private int getMetadataIndex(MouseEvent e)
    {
        int index = (int) Math.ceil(e.getPoint().x / categorySize);
        index = Math.max(index, 0);
        // Clamps the column index to the range 0 to the column count minus one.
        index = Math.min(index, metadata.getMetadataCount() - 1);
        return index;
    }

}
