package org.tornenex.genee.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.tornenex.genee.heatmap.SizesAndPositions;
import org.tornenex.genee.heatmap.SizesAndPositionsEvent;
import org.tornenex.genee.heatmap.SizesAndPositionsListener;

/**
 * Table whose columns are the heat map columns. Column widths follow the view sizes and positions,
 * so each column sits above its heat map column; values are drawn vertically.
 */
public class BasicHeatMapColumnTable extends JTable
{
    protected SizesAndPositions viewSizesAndPositions;

    private SizesAndPositionsListener sizesAndPositionsListener = new SizesAndPositionsListener()
    {
        public void sizesAndPositionsChanged(SizesAndPositionsEvent e)
        {
            sizeColumns();
        }
    };

    public BasicHeatMapColumnTable(HeatMapColumnTableModel model)
    {
        super(model);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(false);
        setShowGrid(false);
        setIntercellSpacing(new Dimension());
        TableUtil.setRenderers(this, false);
    }

    public SizesAndPositions getViewSizesAndPositions()
    {
        return viewSizesAndPositions;
    }

    /**
     * The column selection model is usually the project's view selection model. JTable clears it
     * and removes its indices whenever the columns are rebuilt, so a scratch model takes those
     * changes and the project's selection survives re-sorts.
     */
    @Override
    public void tableChanged(TableModelEvent e)
    {
        TableColumnModel columnModel = getColumnModel();
        ListSelectionModel columnSelectionModel = columnModel.getSelectionModel();
        columnModel.setSelectionModel(new DefaultListSelectionModel());
        super.tableChanged(e);
        columnModel.setSelectionModel(columnSelectionModel);
        // null while JTable itself is being constructed
        if (viewSizesAndPositions != null)
        {
            sizeColumns();
        }
    }

    public void setViewSizesAndPositions(SizesAndPositions viewSizesAndPositions)
    {
        if (this.viewSizesAndPositions != null)
        {
            this.viewSizesAndPositions.removeSizesAndPositionsListener(sizesAndPositionsListener);
        }
        this.viewSizesAndPositions = viewSizesAndPositions;
        viewSizesAndPositions.addSizesAndPositionsListener(sizesAndPositionsListener);
        sizeColumns();
    }

    /**
     * Column j spans the rounded positions of column j and j + 1, so the table's integer widths
     * add up to the heat map's float positions: sizes of 2.5 give widths 3, 2, 3, 2.
     */
    private void sizeColumns()
    {
        TableColumnModel columnModel = getColumnModel();
        int columns = Math.min(columnModel.getColumnCount(), viewSizesAndPositions.getLength());
        int x = 0;
        for (int j = 0; j < columns; j++)
        {
            float end = j == viewSizesAndPositions.getLength() - 1 ? viewSizesAndPositions.getPosition(j) + viewSizesAndPositions.getSize() : viewSizesAndPositions.getPosition(j + 1);
            int width = Math.round(end) - x;
            x += width;
            TableColumn column = columnModel.getColumn(j);
            column.setMinWidth(0);
            column.setMaxWidth(width);
            column.setPreferredWidth(width);
            column.setWidth(width);
        }
        sizeTableRowHeight(this);
        revalidate();
        repaint();
    }

    /**
     * Sets each row to the tallest rendered cell in it, which for vertical text is the longest
     * value. Cells are measured in bold, the widest style they are drawn in.
     */
    public static void sizeTableRowHeight(JTable table)
    {
        int columns = table.getColumnCount();
        for (int i = 0, rows = table.getRowCount(); i < rows; i++)
        {
            int height = 1;
            for (int j = 0; j < columns; j++)
            {
                Component c = table.prepareRenderer(table.getCellRenderer(i, j), i, j);
                if (c != null)
                {
                    c.setFont(c.getFont().deriveFont(Font.BOLD));
                    height = Math.max(height, c.getPreferredSize().height);
                }
            }
            table.setRowHeight(i, height);
        }
    }
}
