package org.tornenex.genee.io.excel;

import java.awt.Color;

/**
 * A content handler that retrieves column headers.
 */
public class HeaderContentHandler implements ExcelReaderContentHandler
{
    private int rowIndex;
    private String[] columnNames;
    
    @Override
    public void color(int columnIndex, String value, Color color)
    {
        // nothing.
    }

    @Override
    public void end()
    {
    }
    
    public String[] getColumnNames()
    {
        return columnNames;
    }

    /**
     * A columnCount of 0 makes the array size negative and throws.
     */
    @Override
    public void init(int rowCount, int columnCount)
    {
        // The first column should not be used.
        columnNames = new String[columnCount-1];
        rowIndex = -1;
    }

    @Override
    public boolean nextRow()
    {
        rowIndex++;
        // Only the first row, the header, is accepted; returning false stops the parse after it.
        if (rowIndex > 0) return false;
        return true;
    }

    @Override
    public void value(int columnIndex, String s)
    {
        // The first column should not be used.
        if (columnIndex > 0)
        {
            // Column 1 is stored at index 0, and so on.
            columnNames[columnIndex-1] = s;
        }
    }
}
