package org.tornenex.genee.io.excel;

import java.awt.Color;

/**
 * Callback order is init once, then nextRow before each row's values, then end exactly once, even
 * after a failure. Excel rows give columns 0..columnCount-1; text rows give every column. Color
 * precedes value.
 */
public interface ExcelReaderContentHandler
{
    /**
     * Initializes this object with the specified rows and columns. This method is called only once per spreadsheet
     * per sheetName.
     * @param rowCount Row count in the sheet being parsed. If less than 0, the row count is not yet known.
     * @param columnCount Column count in the sheet being parsed.
     */
    public void init(int rowCount, int columnCount);

    /**
     * Callback for reading the next row in the spreadsheet.
     * If the contentHandler wants no more rows, it may return false.
     * @return true to continue, false otherwise.
     */
    public boolean nextRow();

    /**
     * Call back for getting a row's value at the specified columnIndex. Empty cells are passed
     * as an empty string.
     * @param columnIndex 0-based column index.
     * @param value The value at the specified column.
     */
    public void value(int columnIndex, String value);
    
    /**
     * Informs this object that no more rows need to be read. Called in finally block.
     */
    public void end();
    
    /**
     * Sets the background color of the cell at the specified column of the current row.
     */
    public void color(int columnIndex, String value, Color color);
}
