/*
 * Sort key that reads its values straight from a TableModel column, found by header name, and
 * starts in ascending order. The column index is looked up once and then cached.
 */
package org.tornenex.genee.table;

import javax.swing.table.TableModel;

import org.tornenex.genee.heatmap.AbstractSortKey;
import org.tornenex.genee.heatmap.SortOrder;

/**
 * A SortKey for arbitrary TableModels.
 */
public class TableColumnSortKey extends AbstractSortKey
{

    private int columnIndex;
    private TableModel tableModel;
    private String columnName;

    public TableColumnSortKey(String columnName, TableModel tableModel)
    {
        super( SortOrder.ASCENDING);
        this.columnName = columnName;
        this.tableModel = tableModel;
        setColumnIndex();
    }

    /**
     * The first column whose name matches wins; if none matches, columnIndex keeps its old value,
     * which is 0 after construction. Call again after the model's columns change, since the index
     * is cached.
     */
    public void setColumnIndex()
    {
        final int cols = tableModel.getColumnCount();
        for (int i = 0; i < cols; i++)
        {
            if ( columnName.equals(tableModel.getColumnName(i) ) )
            {
                this.columnIndex = i;
                break;
            }
        }
    }

    /**
     * Two keys are equal when they have the same name and equal models; hashCode uses only the
     * name, which stays consistent with this.
     */
    public boolean equals(Object obj)
    {
        if ( obj instanceof TableColumnSortKey )
        {
            TableColumnSortKey t = (TableColumnSortKey)obj;
            return columnName.equals(t.columnName) && tableModel.equals( t.tableModel);
        }

        return false;
    }

    public Comparable<?> getValue(int index)
    {
        // Cell values must be Comparable or null, or the cast throws ClassCastException.
        return (Comparable)tableModel.getValueAt(index, columnIndex);
    }

    @Override
    public int hashCode()
    {
        return columnName.hashCode();
    }


    public String toString()
    {
        return columnName;
    }
}
