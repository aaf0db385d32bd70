/*
 * Paints the visible part of a heat map from a cached off-screen image, and rebuilds that image
 * only when the visible rectangle, the visible index range or a renderer setting changes. Row and
 * column SizesAndPositions give the cell geometry, and HeatMapElementRenderer draws the cells.
 * Listeners on the size objects, the project and the selection models mark the cache or the
 * selection overlay stale and then request a repaint. paintComponent draws the cached image, then
 * outlines the selected runs, then an optional thick marker around one element. Tooltips map the
 * mouse position to row and column indices, and static helpers turn a pixel rectangle into clamped
 * index bounds.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.set.hash.TIntHashSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;

/**
 * <p/>
 * Panel which draws elements of the heat map.
 */
public class HeatMapElementPanel extends JPanel implements Drawable
{
    /**
     * One provider shared by all instances; setToolTipProvider falls back to it when given null.
     */
    private static DatasetElementToolTipProvider DEFAULT_TOOLTIP_PROVIDER = new DefaultToolTipProvider();
    private final SizesAndPositions columnSizesAndPositions;
    private HeatMapElementRenderer heatMapElementRenderer;
    /**
     * Cached rendering of the visible rectangle; this 1x1 placeholder is replaced on the first
     * paint, because validImage starts false.
     */
    private Image image;
    /**
     * Index bounds last rendered into the image, or -1 before the first paint; paintComponent
     * compares them with the current bounds.
     */
    private int priorBottom = -1;
    private int priorLeft = -1;
    private int priorRight = -1;
    private int priorTop = -1;
    private ProjectListener projectListener;
    private final SizesAndPositions rowSizesAndPositions;
    private SelectionListener selectionListener;
    private SizesAndPositionsListener sizesAndPositionsListener;
    private DatasetElementToolTipProvider toolTipProvider = DEFAULT_TOOLTIP_PROVIDER;
    /**
     * While true, events from the column sizes leave the image valid, but events from the row
     * sizes still invalidate it.
     */
    private boolean ignoreColumnSizesAndPositionsEvent = false;
    private boolean validImage = false;
    /**
     * Area of the panel that the image covers; the image is drawn at this rectangle's origin.
     */
    private Rectangle visibleRect = new Rectangle();
    private MatrixElement zoomToElement;
    /**
     * When true, the next paint recomputes the selection runs; set by selection events and by
     * invalidateImage.
     */
    protected boolean updateSelection = true;
    /**
     * Each Point holds a run of consecutive view indices: x is the first index and y the last,
     * inclusive.
     */
    private List<Point> selectedRowElements;
    private List<Point> selectedColumnElements;

    public HeatMapElementPanel(SizesAndPositions rowSizesAndPositions, SizesAndPositions columnSizesAndPositions)
    {
        this.rowSizesAndPositions = rowSizesAndPositions;
        this.columnSizesAndPositions = columnSizesAndPositions;
        setDoubleBuffered(false);
        setBackground(Color.WHITE);
        //TODO provide this as an option
        setFont(new Font(UIUtil.getFontName(), Font.PLAIN, 8));
        heatMapElementRenderer = new HeatMapElementRenderer();
        // One listener serves both axes, so the event source tells the column sizes apart from the
        // row sizes.
        sizesAndPositionsListener = new SizesAndPositionsListener()
        {
            public void sizesAndPositionsChanged(SizesAndPositionsEvent e)
            {
                if (ignoreColumnSizesAndPositionsEvent && (e.getSource() == columnSizesAndPositions))
                    return;
                invalidateImage();
            }

        };
        image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        projectListener = new ProjectListener()
        {
            public void projectChanged(ProjectEvent e)
            {
                // The renderer reloads its dataset before the image is invalidated, so the next
                // paint uses the new data.
                heatMapElementRenderer.updateDataset();
                invalidateImage();
            }
        };

        selectionListener = new SelectionListener()
        {
            public void valueChanged(SelectionEvent e)
            {
                // A selection change only recomputes the overlay; the cached cell image stays
                // valid because selection is drawn over it.
                updateSelection = true;
                repaint();
            }

        };
        rowSizesAndPositions.addSizesAndPositionsListener(sizesAndPositionsListener);
        columnSizesAndPositions.addSizesAndPositionsListener(sizesAndPositionsListener);
    }



    /**
     * The tooltip is registered while the panel is displayable, and removeNotify unregisters it
     * again.
     */
    public void addNotify()
    {
        super.addNotify();
        UIUtil.registerToolTip(this);
    }

    /**
     * Adds the change to the shared column size, e.g. 10 + (-2) gives 8, then notifies listeners,
     * which invalidates this panel's image unless column events are being ignored.
     */
    public void changeColumnSizes(float change)
    {
        columnSizesAndPositions.setSize(columnSizesAndPositions.getSize() + change);
        columnSizesAndPositions.notifyListeners(SizesAndPositionsEvent.SIZE_CHANGED);
    }

    public void changeRowSizes(float change)
    {
        rowSizesAndPositions.setSize(rowSizesAndPositions.getSize() + change);
        rowSizesAndPositions.notifyListeners(SizesAndPositionsEvent.SIZE_CHANGED);
    }

    /**
     * Renders the cells for the given clip straight into g, bypassing the cached image and the
     * selection overlay.
     */
    public void draw(Graphics g, Rectangle clip)
    {
        int left = heatMapElementRenderer.getLeft(clip, columnSizesAndPositions);
        int right = heatMapElementRenderer.getRight(clip, columnSizesAndPositions);
        int top = heatMapElementRenderer.getTop(clip, rowSizesAndPositions);
        int bottom = heatMapElementRenderer.getBottom(clip, rowSizesAndPositions);

        heatMapElementRenderer.draw((Graphics2D) g, left, right, top, bottom, columnSizesAndPositions, rowSizesAndPositions);
    }

    public HeatMapColorScheme getColorScheme()
    {
        return heatMapElementRenderer.getColorScheme();
    }

    public float getColumnSize()
    {
        return columnSizesAndPositions.getSize();
    }

    public SizesAndPositions getColumnSizesAndPositions()
    {
        return columnSizesAndPositions;
    }

    public SizesAndPositions getColumnSizeSequence()
    {
        return columnSizesAndPositions;
    }

    public Dataset getDataset()
    {
        return heatMapElementRenderer.getDataset();
    }

    /**
     * Uses HeatMapPanel.getSizeNoBorder, whereas getPreferredSize uses HeatMapPanel.getSize.
     */
    public Dimension getDrawableSize()
    {
        Dimension d = new Dimension();
        d.width = HeatMapPanel.getSizeNoBorder(columnSizesAndPositions);
        d.height = HeatMapPanel.getSizeNoBorder(rowSizesAndPositions);
        return d;
    }

    public ElementPainter getElementPainter()
    {
        return heatMapElementRenderer.getElementPainter();
    }

    public Color getGridColor()
    {
        return heatMapElementRenderer.getGridColor();
    }

    public HeatMapElementRenderer getHeatMapElementRenderer()
    {
        return heatMapElementRenderer;
    }

    /**
     * A zero minimum lets a container shrink the panel to nothing.
     */
    public Dimension getMinimumSize()
    {
        return new Dimension(0, 0);
    }

    public Dimension getPreferredSize()
    {
        Dimension size = new Dimension();
        size.width = HeatMapPanel.getSize(columnSizesAndPositions);
        size.height = HeatMapPanel.getSize(rowSizesAndPositions);
        return size;
    }

    public float getRowSize()
    {
        return rowSizesAndPositions.getSize();
    }

    public SizesAndPositions getRowSizesAndPositions()
    {
        return rowSizesAndPositions;
    }

    /**
     * getIndices may return several indices for one coordinate; every row and column pair then
     * gets its own line, with rows in the outer loop, so 2 rows and 3 columns give 6 lines.
     */
    public String getToolTipText(MouseEvent e)
    {
        int[] columns = DefaultSizesAndPositions.getIndices(columnSizesAndPositions, e.getX());
        int[] rows = DefaultSizesAndPositions.getIndices(rowSizesAndPositions, e.getY());
        // If either axis has no indices, no pair is formed, so there is no tooltip.
        if ((rows.length == 0) || (columns.length == 0))
            return null;

        Dataset dataset = heatMapElementRenderer.getDataset();
        StringBuilder sb = new StringBuilder("<html>");
        for (int row : rows)
        {
            for (int col : columns)
            {
                sb.append(toolTipProvider.getToolTipText(dataset, row, col, e));
                sb.append("<br>");
            }
        }
        return sb.toString();
    }

    public boolean isDrawGrid()
    {
        return heatMapElementRenderer.isDrawGrid();
    }

    public boolean isDrawValues()
    {
        return heatMapElementRenderer.isDrawValues();
    }

    public void removeNotify()
    {
        super.removeNotify();
        UIUtil.unregisterToolTip(this);
    }

    void setColorScheme(HeatMapColorScheme cs)
    {
        heatMapElementRenderer.setColorScheme(cs);
        invalidateImage();
    }

    public void setDrawGrid(boolean drawGrid)
    {
        // The image is rebuilt only when the value actually changes.
        if (heatMapElementRenderer.isDrawGrid() != drawGrid)
        {
            heatMapElementRenderer.setDrawGrid(drawGrid);
            invalidateImage();
        }
    }

    public void setDrawValues(boolean drawValues)
    {
        if (heatMapElementRenderer.isDrawValues() != drawValues)
        {
            heatMapElementRenderer.setDrawValues(drawValues);
            invalidateImage();
        }
    }

    public void setElementPainter(ElementPainter painter)
    {
        heatMapElementRenderer.setElementPainter(painter);
        invalidateImage();
    }

    public void setGridColor(Color c)
    {
        if (!heatMapElementRenderer.getGridColor().equals(c))
        {
            heatMapElementRenderer.setGridColor(c);
            invalidateImage();
        }
    }

    public void setMaskedColumnIndices(TIntHashSet viewIndices)
    {
        // The image is rebuilt only when the renderer's call returns false.
        if (!heatMapElementRenderer.setMaskedColumnIndices(viewIndices))
        {
            invalidateImage();
        }
    }

    public void setMaskedRowIndices(TIntHashSet viewIndices)
    {
        if (!heatMapElementRenderer.setMaskedRowIndices(viewIndices))
        {
            invalidateImage();
        }
    }

    /**
     * Detaches the listeners from the previous project before attaching them to the new one, so
     * events from the old project no longer reach this panel; project must not be null, since its
     * methods are called.
     */
    public void setProject(Project project)
    {
        if (heatMapElementRenderer.getProject() != null)
        {
            heatMapElementRenderer.getProject().getRowSelectionModel().removeSelectionListener(selectionListener);
            heatMapElementRenderer.getProject().removeColumnSelectionListener(selectionListener);
            heatMapElementRenderer.getProject().removeProjectListener(projectListener);
        }
        heatMapElementRenderer.setProject(project);
        project.getRowSelectionModel().addSelectionListener(selectionListener);
        project.addColumnSelectionListener(selectionListener);
        project.addProjectListener(projectListener);
    }

    public void setToolTipProvider(DatasetElementToolTipProvider toolTipProvider)
    {
        if (toolTipProvider == null)
            toolTipProvider = DEFAULT_TOOLTIP_PROVIDER;
        this.toolTipProvider = toolTipProvider;
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Rectangle currentVisibleRect = getVisibleRect();
        // A visible rectangle that has moved or been resized makes the cache stale.
        if (validImage
                && ((currentVisibleRect.height != visibleRect.height)
                || (currentVisibleRect.y != visibleRect.y)
                || (currentVisibleRect.width != visibleRect.width)
                || (currentVisibleRect.x != visibleRect.x)))
            validImage = false;
        int left = heatMapElementRenderer.getLeft(currentVisibleRect, columnSizesAndPositions);
        int right = heatMapElementRenderer.getRight(currentVisibleRect, columnSizesAndPositions);
        int top = heatMapElementRenderer.getTop(currentVisibleRect, rowSizesAndPositions);
        int bottom = heatMapElementRenderer.getBottom(currentVisibleRect, rowSizesAndPositions);
        // Even with the same rectangle, a changed index range, such as after a size change, makes
        // the cache stale.
        if (validImage
                && ((left != priorLeft)
                || (right != priorRight)
                || (top != priorTop)
                || (bottom != priorBottom)))
            validImage = false;

        if (!validImage)
        {
            validImage = true;
            visibleRect = currentVisibleRect;
            priorLeft = left;
            priorRight = right;
            priorTop = top;
            priorBottom = bottom;
            // The image is exactly the size of the visible rectangle; translating by its origin
            // lets the renderer draw in panel coordinates.
            image = new BufferedImage(visibleRect.width, visibleRect.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D imageGraphics = (Graphics2D) image.getGraphics();
            imageGraphics.setFont(getFont());
            imageGraphics.translate(-visibleRect.x, -visibleRect.y);
            heatMapElementRenderer.draw(imageGraphics, left, right, top, bottom, columnSizesAndPositions, rowSizesAndPositions);
            imageGraphics.dispose();
        }
        g.drawImage(image, visibleRect.x, visibleRect.y, null);

        //
        // Draw selection rectangles
        //
        Graphics2D g2 = (Graphics2D) g;

        if (updateSelection)
        {
            // Runs are computed from the selected view indices of the row and column models, and
            // only when marked stale.
            selectedRowElements = getSelectedRectangles(heatMapElementRenderer.getProject().getRowSelectionModel().getSelectedViewIndices());
            selectedColumnElements = getSelectedRectangles(heatMapElementRenderer.getProject().getColumnSelectionModel().getSelectedViewIndices());
            if ((selectedRowElements.size() == 0) && (selectedColumnElements.size() > 0))
            {
                // With no row selected but some columns selected, one run spans the visible rows
                // top through bottom-1, so selected columns are outlined across the whole visible height.
                selectedRowElements.add(new Point(top, bottom-1));
            }
            // As for rows: selected rows with no selected column are outlined across the visible
            // columns left through right-1.
            if ((selectedColumnElements.size() == 0) && (selectedRowElements.size() > 0))
            {
                selectedColumnElements.add(new Point(left, right-1));
            }
            updateSelection = false;
        }
        // After the filling steps above, both lists are empty or both are non-empty, so this test
        // decides whether anything is outlined.
        boolean emptySelection = selectedRowElements.size() == 0;
        emptySelection = emptySelection && (selectedColumnElements.size() == 0);
        Color selectionColor = Color.YELLOW;


        // A yellow grid would hide yellow outlines, so gray is used in that case.
        if (heatMapElementRenderer.isDrawGrid() && heatMapElementRenderer.getGridColor().equals(selectionColor))
        {
            selectionColor = Color.GRAY;
        }

        if (!emptySelection)
        {
            g2.setColor(selectionColor);
            Rectangle rect = new Rectangle();
            float x1;
            float x2;
            float y1;
            float y2;
            // Each row run is crossed with each column run to give one rectangle; adding one cell
            // size to the last index's position reaches its far edge, e.g. rows 3..5 with
            // positions i*10 and size 10 give y1 = 30 and y2 = 60.
            for (Point r : selectedRowElements)
            {
                y1 = rowSizesAndPositions.getPosition(r.x);
                y2 = rowSizesAndPositions.getPosition(r.y) + rowSizesAndPositions.getSize();
                for (Point c : selectedColumnElements)
                {
                    x1 = columnSizesAndPositions.getPosition(c.x);
                    x2 = columnSizesAndPositions.getPosition(c.y) + columnSizesAndPositions.getSize();
                    rect.setRect(x1, y1, x2 - x1, y2 - y1);
                    g2.draw(rect);
                }
            }
        }

        //
        // if set, mark the zoomToElement
        //
        if (zoomToElement != null)
        {
            // The 4-pixel stroke set here stays on g2 for the rest of this paint.
            g2.setColor(Color.BLACK);
            g2.setStroke(new BasicStroke(4));
            Rectangle rect = new Rectangle();
            // The marker is at least 6 wide, and spans shorter than 12 grow by 8 on each side; a
            // column size of 4 becomes width 6, so the box runs from x-8 to x+14, 22 wide. Height
            // gets no minimum of 6, so a row size of 4 gives a box 20 tall.
            float width = columnSizesAndPositions.getSize();
            if (width < 6)
                width = 6;
            float x1 = columnSizesAndPositions.getPosition(zoomToElement.getColumn());
            float x2 = columnSizesAndPositions.getPosition(zoomToElement.getColumn()) + width;
            if (x2 - x1 < 12)
            {
                x2 += 8;
                x1 -= 8;
            }
            float height = rowSizesAndPositions.getSize();
            float y1 = rowSizesAndPositions.getPosition(zoomToElement.getRow());
            float y2 = rowSizesAndPositions.getPosition(zoomToElement.getRow()) + height;
            if (y2 - y1 < 12)
            {
                y2 += 8;
                y1 -= 8;
            }
            rect.setRect(x1, y1, x2 - x1, y2 - y1);
            g2.draw(rect);
        }

    }

    /**
     * Set to != null to draw a rectangle around one element.
     * @param zoomToElement the element to mark
     */
    public void setZoomToElement(MatrixElement zoomToElement)
    {
        this.zoomToElement = zoomToElement;
    }

    /**
     * Marks both the cache and the selection runs stale, and revalidates because the preferred
     * size follows the sizes.
     */
    void invalidateImage()
    {
        updateSelection = true;
        validImage = false;
        revalidate();
        repaint();
    }

    boolean isIgnoreColumnSizesAndPositionsEvent()
    {
        return ignoreColumnSizesAndPositionsEvent;
    }

    /**
     * Used to suppress image rebuilds on column size events while the flag is set.
     */
    void setIgnoreColumnSizesAndPositionsEvent(boolean b)
    {
        ignoreColumnSizesAndPositionsEvent = b;
    }

    // Groups the view indices into contiguous runs, each as a (first, last) point.
    private List<Point> getSelectedRectangles(int[] viewIndices)
    {
        // The indices are assumed to be in ascending order; a gap larger than 1 closes the current
        // run, and duplicates (diff 0) keep it open.
        List<Point> list = new ArrayList<Point>();
        if ((viewIndices != null) && (viewIndices.length > 0))
        {
            int index = 0;
            int start = index;
            for (int length = viewIndices.length; index < length; index++)
            {
                // At index 0 the prior value is the element itself, so diff is 0 and no run is
                // closed.
                int prior = (index == 0) ? viewIndices[0] : viewIndices[index-1];
                int current = viewIndices[index];
                int diff = current - prior;
                // Trace for [2,3,4,7,8,10]: index 3 gives diff 3, so (2,4) is added and start
                // becomes 3; index 5 gives diff 2, so (7,8) is added and start becomes 5.
                if (diff > 1)
                {
                    list.add(new Point(viewIndices[start], viewIndices[index-1]));
                    start = index;
                }
            }
            // With no gap found, the whole array is one run; otherwise the last run starts at
            // start and ends at the last element, since index equals length after the loop, giving
            // (10,10) in the trace above.
            if (start == 0)
                list.add(new Point(viewIndices[0], viewIndices[viewIndices.length-1]));
            else
                list.add(new Point(viewIndices[start], viewIndices[index-1]));
        }
        return list;
    }

    /**
     * Returns an exclusive row bound: the index at the rectangle's bottom edge plus one, clamped
     * to 0..rowCount; a null rect gives rowCount.
     */
    public static int getBottom(int rowCount, Rectangle rect, SizesAndPositions rowSizeSequence)
    {
        int bottom = rowCount;
        if (rect != null)
        {
            bottom = rowSizeSequence.getIndex(rect.y + rect.height, false) + 1;
            if (bottom > rowCount)
                bottom = rowCount;
            else if (bottom < 0)
                bottom = 0;
        }
        return bottom;
    }

    /**
     * Takes the column index at the rectangle's left edge minus one, with a floor of 0, which adds
     * one column of margin; a null rect gives 0.
     */
    public static int getLeft(Rectangle rect, SizesAndPositions columnSizeSequence)
    {
        int left = 0;
        if (rect != null)
            left = Math.max(columnSizeSequence.getIndex(rect.x, false) - 1, 0);
        return left;
    }

    /**
     * Returns an exclusive column bound one past the index at the right edge, capped at
     * columnCount; a null rect gives columnCount.
     */
    public static int getRight(int columnCount, Rectangle rect, SizesAndPositions columnSizeSequence)
    {
        int right = columnCount;
        if (rect != null)
            right = Math.min(columnSizeSequence.getIndex(rect.x + rect.width, false) + 1, columnCount);
        return right;
    }

    /**
     * Takes the row one before the index at the top edge, clamped between 0 and rowCount-1; a null
     * rect gives 0.
     */
    public static int getTop(int rowCount, Rectangle rect, SizesAndPositions rowSizeSequence)
    {
        int top = 0;
        if (rect != null)
        {
            top = rowSizeSequence.getIndex(rect.y, false) - 1;
            if (top < 0)
                top = 0;
            else if (top >= rowCount)
                top = rowCount - 1;
        }
        return top;
    }

}
