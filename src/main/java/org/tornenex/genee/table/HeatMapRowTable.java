package org.tornenex.genee.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.ZoomInAction;
import org.tornenex.genee.gui.ZoomOutAction;
import org.tornenex.genee.heatmap.CurveElementList;
import org.tornenex.genee.heatmap.CurveTableCellRenderer;
import org.tornenex.genee.heatmap.DefaultSizesAndPositions;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.heatmap.SizesAndPositionsEvent;
import org.tornenex.genee.heatmap.SizesAndPositionsListener;
import org.tornenex.genee.heatmap.ZoomActions;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

/**
 * Table over a HeatMapRowTableModel, one table row per heat map row. Rows are placed by the view
 * sizes and positions instead of a row height, so each row sits beside its heat map row, group
 * gaps and fractional sizes included. The selection model is the project's row view selection.
 */
public class HeatMapRowTable extends JTable
{
    private HeatMapPanel heatMapPanel;
    private MatrixElement mouseMovedElement;
    private SizesAndPositions viewSizesAndPositions;

    public HeatMapRowTable(HeatMapPanel heatMapPanel)
    {
        super(new HeatMapRowTableModel());
        this.heatMapPanel = heatMapPanel;
        Project project = heatMapPanel.getProject();
        viewSizesAndPositions = heatMapPanel.getRowSizesAndPositions();
        viewSizesAndPositions.addSizesAndPositionsListener(new SizesAndPositionsListener()
        {
            public void sizesAndPositionsChanged(SizesAndPositionsEvent e)
            {
                if (e.isSizeChanged())
                {
                    sizeColumns();
                }
                revalidate();
                repaint();
            }
        });
        setSelectionModel(project.getRowSelectionModel().getViewSelectionModel());
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setShowGrid(false);
        setIntercellSpacing(new Dimension());
        TableUtil.setRenderers(this, true);
        setDefaultRenderer(CurveElementList.class, new CurveTableCellRenderer(heatMapPanel, true));
        TableUtil.addURLMouseListener(this, URL.class);
        TableUtil.addHandCursorMouseMotionListener(this, URL.class);

        ProjectSortableHeaderRenderer headerRenderer = new ProjectSortableHeaderRenderer(getTableHeader());
        headerRenderer.setProject(project);
        getTableHeader().setDefaultRenderer(headerRenderer);
        getTableHeader().setReorderingAllowed(false);

        ((HeatMapRowTableModel) getModel()).setProject(project);
    }

    /**
     * The cell spans from the row's rounded position to the next row's, so a gap after a row is
     * part of it and the integer cells add up to the heat map's float positions.
     */
    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing)
    {
        Rectangle r = super.getCellRect(row, column, includeSpacing);
        if (viewSizesAndPositions != null && row >= 0 && row < Math.min(getRowCount(), viewSizesAndPositions.getLength()))
        {
            r.y = getRowStart(row);
            r.height = getRowEnd(row) - r.y;
            if (!includeSpacing)
            {
                r.y += getRowMargin() / 2;
                r.height = Math.max(0, r.height - getRowMargin());
            }
        }
        return r;
    }

    @Override
    public int getRowHeight(int row)
    {
        if (viewSizesAndPositions == null || row < 0 || row >= viewSizesAndPositions.getLength())
        {
            return super.getRowHeight(row);
        }
        return getRowEnd(row) - getRowStart(row);
    }

    /**
     * Each y can lie in several rows when they are smaller than a pixel; every one gets a line.
     */
    @Override
    public String getToolTipText(MouseEvent e)
    {
        HeatMapRowTableModel model = (HeatMapRowTableModel) getModel();
        int column = columnAtPoint(e.getPoint());
        if (column == -1)
        {
            return null;
        }
        int modelColumn = convertColumnIndexToModel(column);
        String metadataName = model.isVector(modelColumn) ? model.getColumnName(modelColumn) : null;
        StringBuilder buf = new StringBuilder("<html>");
        for (int index : DefaultSizesAndPositions.getIndices(viewSizesAndPositions, e.getY()))
        {
            buf.append(DatasetUtil.getToolTipText(model.getProject().getSortedFilteredDataset(), index, -1, metadataName, null));
            buf.append("<br>");
        }
        return buf.toString();
    }

    public SizesAndPositions getViewSizesAndPositions()
    {
        return viewSizesAndPositions;
    }

    /**
     * Same styling as HeatMapColumnTable.prepareRenderer, with rows and columns swapped.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component c = super.prepareRenderer(renderer, row, column);
        HeatMapRowTableModel model = (HeatMapRowTableModel) getModel();
        float fontSize = Math.max(1f, Math.min(viewSizesAndPositions.getSize() - 1, 16f));
        int fontStyle = Font.PLAIN;
        if (mouseMovedElement != null && mouseMovedElement.getColumn() != -1
                && model.getProject().convertModelRowIndexToView(mouseMovedElement.getRow()) == row)
        {
            fontStyle = Font.BOLD;
        }
        c.setFont(getFont().deriveFont(fontStyle, fontSize));
        int modelColumn = convertColumnIndexToModel(column);
        Vector vector = model.getAsVector(modelColumn);
        Color color = null;
        if (vector != null && MetadataUtil.getBoolean(vector, "Text Color Visible"))
        {
            color = model.getProject().getRowColorModel().getMappedValue(vector, model.getValueAt(convertRowIndexToModel(row), modelColumn));
        }
        c.setForeground(color != null ? color : Color.BLACK);
        JComponent jc = (JComponent) c;
        jc.setBackground(Color.WHITE);
        jc.setBorder(null);
        if (heatMapPanel.getQuickRowSearch().isHighlighted(row))
        {
            jc.setBorder(BorderFactory.createLineBorder(UIUtil.HIGHLIGHT_COLOR, 1));
        }
        if (isRowSelected(row))
        {
            jc.setBackground(UIUtil.SELECTION_COLOR);
        }
        return c;
    }

    /**
     * Zoom key strokes are left to the heat map's own bindings.
     */
    @Override
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        if (ks.equals(ZoomActions.ZOOM_IN_ROWS_KEY_STROKE) ||
                ks.equals(ZoomActions.ZOOM_IN_COLUMNS_KEY_STROKE) ||
                ks.equals(ZoomActions.ZOOM_OUT_ROWS_KEY_STROKE) ||
                ks.equals(ZoomActions.ZOOM_OUT_COLUMNS_KEY_STROKE) ||
                ks.equals(ZoomInAction.ZOOM_IN_KEY_STROKE) ||
                ks.equals(ZoomOutAction.ZOOM_OUT_KEY_STROKE))
        {
            return false;
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    @Override
    public void processMouseEvent(MouseEvent e)
    {
        if (e.isPopupTrigger() && heatMapPanel.getRowPopupMenu() != null)
        {
            heatMapPanel.getRowPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }
        else
        {
            super.processMouseEvent(e);
        }
    }

    @Override
    public int rowAtPoint(Point point)
    {
        if (viewSizesAndPositions == null)
        {
            return super.rowAtPoint(point);
        }
        int rows = Math.min(getRowCount(), viewSizesAndPositions.getLength());
        if (rows == 0 || point.y < 0 || point.y >= getRowEnd(rows - 1))
        {
            return -1;
        }
        return Math.min(viewSizesAndPositions.getIndex(point.y, false), rows - 1);
    }

    public void setMouseMovedElement(MatrixElement mouseMovedElement)
    {
        this.mouseMovedElement = mouseMovedElement;
    }

    /**
     * JTable clears its selection model whenever the model changes, and that model is the
     * project's, which has already carried the selection over to the new view. A scratch model
     * takes the clearing instead. Rebuilt columns are then sized to their contents.
     */
    @Override
    public void tableChanged(TableModelEvent e)
    {
        ListSelectionModel rowSelectionModel = getSelectionModel();
        setSelectionModel(new DefaultListSelectionModel());
        super.tableChanged(e);
        setSelectionModel(rowSelectionModel);
        // null while JTable itself is being constructed
        if (heatMapPanel != null && (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW))
        {
            sizeColumns();
        }
    }

    private int getRowEnd(int row)
    {
        int last = viewSizesAndPositions.getLength() - 1;
        return Math.round(row >= last ? viewSizesAndPositions.getPosition(last) + viewSizesAndPositions.getSize() : viewSizesAndPositions.getPosition(row + 1));
    }

    /**
     * Each column takes the widest of its header and its first 100 cells, measured as drawn at
     * the current row size and in bold, the widest style a cell is drawn in, plus a 4 pixel gap.
     */
    private void sizeColumns()
    {
        int rows = Math.min(getRowCount(), 100);
        for (int j = 0, columns = getColumnCount(); j < columns; j++)
        {
            TableColumn column = getColumnModel().getColumn(j);
            TableCellRenderer headerRenderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : getTableHeader().getDefaultRenderer();
            int width = headerRenderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, j).getPreferredSize().width;
            for (int i = 0; i < rows; i++)
            {
                Component c = prepareRenderer(getCellRenderer(i, j), i, j);
                c.setFont(c.getFont().deriveFont(Font.BOLD));
                width = Math.max(width, c.getPreferredSize().width);
            }
            column.setPreferredWidth(width + 4);
            column.setWidth(width + 4);
        }
    }

    private int getRowStart(int row)
    {
        return Math.round(viewSizesAndPositions.getPosition(row));
    }
}
