/*
 * Reads a spreadsheet or delimited text file and feeds its cells row by row to an
 * ExcelReaderContentHandler through the init, nextRow, value, color and end callbacks. Each
 * constructor stores the handler and parses at once. Names ending in .txt or .chip go straight to
 * the text parser; other files are opened as a workbook, and if that throws they are reparsed as
 * text. For workbooks, parseSheet trims trailing empty columns, then walks rows from
 * skipHeaderLines, converting each cell with getStringCellValue and reporting fill colors. Text
 * parsing picks the separator from the header line, and static helpers count sheets, list sheet
 * names, test for a workbook and copy chosen columns into a tab-delimited file.
 */
package org.tornenex.genee.io.excel;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;

/**
 * Facilitates reading Excel files by invoking method callbacks upon encountering rows, columns, and values.
 * This class reads both .xls and .xlsx files, as well as tab delimited files (t[s])v or comma delimited (csv) files.
 */
public class ExcelReader
{
    public static final Set<String> FILE_EXTENSIONS = new HashSet<String>();
    private ExcelReaderContentHandler contentHandler;
    /**
     * Set by parseAsExcelOrText: true when the text parser ran, either because of the extension or
     * after the workbook attempt failed.
     */
    private boolean isText;
    /**
     * No code here assigns it after initialisation, so both parseSheet's starting row and the
     * number of lines the text parsers skip are 0.
     */
    private int skipHeaderLines = 0; // Index of the header row (number of lines skipped before it).
    
    static
    {
        FILE_EXTENSIONS.add("xls");
        FILE_EXTENSIONS.add("gin");
        FILE_EXTENSIONS.add("sin");
    }
    
    /**
     * Reads an Excel workbook. By default, this method reads the first sheet of the workbook.
     * If not an Excel file, it parses it as text (tab - or comma delimited).
     * @param file
     * @param contentHandler
     * @throws IOException
     */
    public ExcelReader(String file, ExcelReaderContentHandler contentHandler) throws IOException
    {
        // The handler must be stored before parsing, because parsing calls back into it while the
        // constructor is still running.
        this.contentHandler = contentHandler;
        // Passing Integer 0 makes parseAsExcel select the sheet by index, which here is the first
        // sheet.
        parseAsExcelOrText(file, 0);
    }
    
    /**
     * Reads an Excel workbook. Row and column indexing is 0-based.
     * @param file
     * @param sheetIndex Sheet to read.
     * @param contentHandler interface for handling Excel rows.
     * @throws IOException
     */
    public ExcelReader(String file, int sheetIndex, ExcelReaderContentHandler contentHandler) throws IOException
    {
        this.contentHandler = contentHandler;
        parseAsExcelOrText(file, sheetIndex);
    }
    
    /**
     * Reads an Excel workbook. 
     * Row and column indexing is 0-based.
     * @param file
     * @param sheetName Sheet to read.
     * @param contentHandler 
     * @throws IOException
     */
    public ExcelReader(String file, String sheetName, ExcelReaderContentHandler contentHandler) throws IOException
    {
        this.contentHandler = contentHandler;
        // A String makes parseAsExcel look the sheet up by name; POI's getSheet gives null for an
        // unknown name, parseSheet then throws, and parseAsExcelOrText answers by reparsing the
        // file as text.
        parseAsExcelOrText(file, sheetName);
    }
    
    public ExcelReaderContentHandler getContentHandler()
    {
        return contentHandler;
    }
    
    public boolean isText()
    {
        return isText;
    }
    
    /**
     * Returns the cell's fill foreground color as an AWT color, or null for a null cell, a missing
     * style, a style of another type, an automatic color, or any exception, which is printed and
     * swallowed.
     */
    private java.awt.Color getColor(Cell cell)
    {
        try
        {
            if (cell == null || cell.getCellStyle() == null) return null;
            CellStyle style = cell.getCellStyle();
            java.awt.Color color;
            // XLSX styles carry the color object directly, while HSSF styles only carry a palette
            // index that must be resolved against the workbook's palette.
            if (style instanceof XSSFCellStyle)
            {
                XSSFCellStyle xCellStyle = (XSSFCellStyle) style;
                color = toAwtColor(xCellStyle.getFillForegroundXSSFColor());
                return color;
            }
            else if (style instanceof HSSFCellStyle)
            {
                short index = style.getFillForegroundColor();
                color = toAwtColor(cell, index);
                return color;
            }
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
        return null;
    }
    
    /**
     * An Integer selects the sheet by index, a String selects it by name, and any other object
     * falls back to the first sheet.
     */
    private void parseAsExcel(InputStream is, Object sheetIndexOrName, String file) throws IOException, InvalidFormatException
    {
        Workbook wb = createWorkbook(file, is);
        Sheet sheet;
        if (sheetIndexOrName instanceof Integer)
        {
            sheet = wb.getSheetAt((Integer)sheetIndexOrName);
        }
        else if (sheetIndexOrName instanceof String)
        {
            sheet = wb.getSheet((String)sheetIndexOrName);
        }
        else
        {
            sheet = wb.getSheetAt(0);
        }
        parseSheet(sheet);
    }
    
    private void parseAsExcelOrText(String file, Object sheetIndexOrName) throws IOException
    {
        // The extension check ignores case, and files matching it never go through the workbook
        // attempt.
        if (file.toLowerCase().endsWith(".txt") || file.toLowerCase().endsWith(".chip"))
        {
            isText = true;
            try
            {
                _parseAsText(file, skipHeaderLines, contentHandler);
            }
            finally
            {
                // end runs in a finally block, so the handler receives it even when text parsing
                // throws.
                contentHandler.end();
            }
        }
        else
        {
            InputStream is = null;
            try
            {
                is = new BufferedInputStream(IOUtil.getInputStream(file), 1048576);
                // isText is cleared only after the whole sheet has been walked without throwing.
                parseAsExcel(is, sheetIndexOrName, file);
                isText = false;
            }
            catch(Exception e)
            {
                // Not readable as a workbook: fall back to delimited text.
                if (file.endsWith(".xlsx")) e.printStackTrace();
                // Any exception from opening or walking the workbook lands here; the text parser
                // reopens the file by name instead of reusing the buffered stream.
                isText = true;
                _parseAsText(file, skipHeaderLines, contentHandler);
            }
            finally
            {
                // Called once on either path, including when the text fallback itself throws.
                contentHandler.end();
                if (is != null) is.close();
            }
        }
    }
    
    private void parseSheet(Sheet sheet)
    {
        // The column count is taken from the row at skipHeaderLines; POI's getLastCellNum is
        // already one past the last cell, so the added 1 gives one extra probe column that the
        // loop below drops if it is empty.
        Row row = sheet.getRow(skipHeaderLines);
        int columns = row.getLastCellNum() + 1;
        // Drop trailing columns that are empty in every row.
        for (int c = columns-1; c >= 0; c--)
        {
            boolean nonNull = false;
            for (int r = 0, rows = sheet.getLastRowNum(); r <= rows; r++)
            {
                Row current = sheet.getRow(r);
                Cell cell = current != null ? current.getCell(c) : null;
                String txt = getStringCellValue(cell);
                if (txt != null && !"".equals(txt))
                {
                    nonNull = true;
                    break;
                }
            }
            if (nonNull) break;
            columns--;
        }
        // The row count excludes skipped lines; for example, a last row index of 9 with no skipped
        // lines reports 10 rows.
        contentHandler.init(sheet.getLastRowNum() + 1 - skipHeaderLines, columns);
        for (int r = skipHeaderLines, rows = sheet.getLastRowNum(); r <= rows; r++)
        {
            row = sheet.getRow(r);
            // The handler gets nextRow before the row's values, and returning false stops the
            // sheet immediately.
            if (!contentHandler.nextRow()) return;
            boolean allColumnsAreNull = true;
            if (row != null)
            {
                // Missing cells still produce a value call with an empty string, so each present
                // row delivers exactly `columns` values.
                for (int c = 0; c < columns; c++)
                {
                    Cell cell = row.getCell(c);
                    String txt = getStringCellValue(cell);
                    java.awt.Color bg = getColor(cell);
                    if (bg != null)
                    {
                        // For a column, color is reported before value, and only cells with a
                        // resolvable non-automatic fill reach it.
                        contentHandler.color(c, txt, bg);
                    }
                    if (allColumnsAreNull && txt != null && !txt.equals(""))
                    {
                        allColumnsAreNull = false;
                    }
                    contentHandler.value(c, txt != null ? new String(txt) : "");
                }
            }
            // The first row that is absent or has only empty kept columns ends the sheet, after
            // nextRow was already called for it; rows below it are never read.
            if (allColumnsAreNull) return;
        }
    }
    
    /**
     * Its index marks the palette's automatic color, which toAwtColor treats as having no fill.
     */
    private static final HSSFColor HSSF_AUTO = new HSSFColor.AUTOMATIC();
    /**
     * Filled from the workbook of the first HSSF cell that needs a color and reused afterwards, so
     * one reader works with one workbook's palette.
     */
    private HSSFPalette customPalette;
    
    /**
     * Resolves the index through the palette and returns null for the automatic index or for an
     * index with no palette entry.
     */
    private java.awt.Color toAwtColor(Cell cell, short index)
    {
        if (customPalette == null)
        {
            customPalette = ((HSSFWorkbook) cell.getSheet().getWorkbook()).getCustomPalette();
        }
        HSSFColor color = customPalette.getColor(index);
        if (index != HSSF_AUTO.getIndex() && color != null)
        {
            short[] rgbArray = color.getTriplet();
            if (rgbArray == null) return null;
            int[] rgb = new int[3];
            for (int i = 0, length = rgbArray.length; i < length; i++)
            {
                int c = rgbArray[i];
                // Negative components are shifted into the 0..255 range by adding 256, so -1
                // becomes 255.
                if (c < 0)
                {
                    c += 256;
                }
                rgb[i] = c;
            }
            return new java.awt.Color(rgb[0], rgb[1], rgb[2]);
        }
        return null;
    }
    
    private java.awt.Color toAwtColor(XSSFColor color)
    {
        if (color != null && !color.isAuto())
        {
            // getRgb yields signed bytes, so a stored 0xFF reads as -1 and the loop below turns it
            // into 255.
            byte[] rgbArray = color.getRgb();
            if (rgbArray == null) return null;
            int[] rgb = new int[3];
            for (int i = 0, length = rgbArray.length; i < length; i++)
            {
                int c = rgbArray[i];
                if (c < 0)
                {
                    c += 256;
                }
                rgb[i] = c;
            }
            return new java.awt.Color(rgb[0], rgb[1], rgb[2]);
        }
        return null;
    }

    /**
     * Extracts columns (specified by column indices) from the specified Excel or tab/comma - delimited file into
     * a text file. Note: column indices are 0-based.
     * @param columnIndices
     * @param columnNames
     * @param file
     * @param outputFile
     * @throws IOException
     */
    public static void extract(int[] columnIndices, String[] columnNames, String file, String outputFile) throws IOException
    {
        // All parsing runs inside the constructor, so the handler's data is complete once it
        // returns; the file's first sheet, or its text, is read.
        Array2DContentHandler handler = new Array2DContentHandler();
        new ExcelReader(file, handler);
        String[][] data = handler.getData();
        PrintWriter pw = null;
        try
        {
            pw = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
            // The header line is optional and is written independently of columnIndices.
            if (columnNames != null)
            {
                for (int i = 0, length = columnNames.length; i < length; i++)
                {
                    if (i > 0) pw.print("\t");
                    pw.print(columnNames[i]);
                }
                pw.println();
            }
            // Each output line holds the selected columns in the order of columnIndices, separated
            // by tabs; for example, indices {2, 0} write column 2 and then column 0. Every
            // delivered row is written, including the file's own first row.
            for (int i = 0, ncols = columnIndices.length, length = data.length; i < length; i++)
            {
                String[] array = data[i];
                for (int j = 0; j < ncols; j++)
                {
                    if (j > 0) pw.print("\t");
                    pw.print(array[columnIndices[j]]);
                }
                pw.println();
            }
        }
        finally
        {
            // Closing the PrintWriter also closes the buffered writer and the FileWriter it wraps.
            if (pw != null) pw.close();
        }
    }
    
    /**
     * Any failure to open the file as a workbook, text files included, yields 0 rather than an
     * exception.
     */
    public static int getSheetCount(String file)
    {
        InputStream is = null;
        try
        {
            // Excel.
            is = new BufferedInputStream(IOUtil.getInputStream(file), 1048576);
            Workbook wb = createWorkbook(file, is);
            return wb.getNumberOfSheets();
        }
        catch(Exception e)
        {
            return 0;
        }
        finally
        {
            if (is != null) try { is.close(); }
            catch(IOException e) {}
        }
    }
    
    /**
     * Returns the names in sheet order, or an empty array when the file cannot be opened as a
     * workbook.
     */
    public static String[] getSheetNames(String file)
    {
        InputStream is = null;
        try
        {
            // Excel.
            is = new BufferedInputStream(IOUtil.getInputStream(file), 1048576);
            Workbook wb = createWorkbook(file, is);
            String[] sheetNames = new String[wb.getNumberOfSheets()];
            for (int i = 0, length = sheetNames.length; i < length; i++)
            {
                sheetNames[i] = wb.getSheetName(i);
            }
            return sheetNames;
        }
        catch(Exception e)
        {
        }
        finally
        {
            if (is != null) try { is.close(); }
            catch(IOException e) {}
        }
        return new String[0];
    }
    
    /**
     * Strings are returned as is, dates and XLS numbers go through Formatter, XLSX numbers are
     * returned as their raw stored text, and booleans become "true" or "false". Formula cells
     * print a warning and give null, as does a null cell, and any other type falls through to
     * getStringCellValue.
     */
    public static String getStringCellValue(Cell cell)
    {
    	if (cell == null)
    	{
    	    return null;
    	}
        if (cell.getCellType() == Cell.CELL_TYPE_STRING)
        {
            return cell.getStringCellValue();
        }
        else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
        {
            // Date-formatted numbers are checked first so they are not shown as serial day
            // numbers.
            if (DateUtil.isCellDateFormatted(cell))
            {
                Date date = DateUtil.getJavaDate(cell.getNumericCellValue());
                if (date != null)
                {
                    return Formatter.format(date);
                }
            }
            if (cell instanceof XSSFCell)
            {
                return ((XSSFCell) cell).getRawValue();
            }
            else
            {
                double value = cell.getNumericCellValue();
                return Formatter.format(value);
            }
        }
        else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN)
        {
            return String.valueOf(cell.getBooleanCellValue());
        }
        else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA)
        {
            System.err.println("Formulas are not supported.");
            return null;
        }
        return cell.getStringCellValue();
    }
    
    /**
     * Leaves format detection to WorkbookFactory based on content rather than the extension, and
     * any failure counts as false.
     */
    public static boolean isExcelFile(String file)
    {
        InputStream is = null;
        try
        {
            is = new BufferedInputStream(IOUtil.getInputStream(file));
            WorkbookFactory.create(is);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
        finally
        {
            if (is != null) try { is.close(); }
            catch(IOException e) {}
        }
    }

    /**
     * Entry point for a caller-supplied stream and separator; unlike the file-based path it does
     * not choose the separator itself, and end still runs if parsing throws.
     */
    public static void parseAsText(InputStream is, char sep, int skip, ExcelReaderContentHandler contentHandler) throws IOException
    {
        try
        {
            _parseAsText(is, sep, skip, contentHandler);
        }
        finally
        {
            contentHandler.end();
        }
    }
    
    private static void _parseAsText(InputStream is, char sep, int skip, ExcelReaderContentHandler contentHandler) throws IOException
    {
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(is), 1048576);
            for (int i = 0; i < skip; i++) br.readLine();
            // The first line after the skipped ones is the header, and its field count fixes the
            // column count for every later row; a stream without that line throws
            // NullPointerException here.
            String[] header = br.readLine().split(String.valueOf(sep));
            int columns = header.length;
            // A row count of -1 tells the handler that the number of rows is unknown.
            contentHandler.init(-1, columns); // Row count unknown.
            if (!contentHandler.nextRow())
            {
                return;
            }
            for (int j = 0; j < columns; j++)
            {
                // Header fields are delivered as the first row without trimming, unlike data
                // values.
                contentHandler.value(j, header[j]);
            }
            String s;
            // Sized from the header and shared by every data line.
            String[] tokens = new String[columns]; // Reused for every line.
            while ((s = br.readLine()) != null)
            {
                // An empty line ends parsing, so lines after the first blank one are ignored.
                if (s.equals("")) return;
                if (!contentHandler.nextRow()) return;
                IOUtil.split(s, tokens, sep);
                for (int j = 0; j < columns; j++)
                {
                    contentHandler.value(j, new String(tokens[j].trim()));
                }
            }
        }
        finally
        {
            if (br != null) try { br.close(); } catch(IOException ioe) {}
        }
    }

    /**
     * The file is opened twice: once to read the header and choose the separator, then again for
     * the real parse. Example: "a\tb" splits into 2 fields and selects tab, while "a,b" gives 1
     * field and selects comma.
     */
    private static void _parseAsText(String file, int skipHeaderLines, ExcelReaderContentHandler contentHandler) throws IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(IOUtil.getInputStream(file)), 1048576);
        char sep;
        try
        {
        for (int i = 0; i < skipHeaderLines; i++)
        {
            br.readLine();
        }
        String headerLine = br.readLine();
        // Raised explicitly when the file runs out before the header line.
        if (headerLine == null) throw new NullPointerException("Header line is null.");
        String[] headerTokens = headerLine.split("\t");
        if (headerTokens.length > 1)
        {
            sep = '\t';
        }
        else
        {
            sep = ',';
        }
        }
        finally
        {
            br.close();
        }
        _parseAsText(IOUtil.getInputStream(file), sep, skipHeaderLines, contentHandler);
    }
    
    /**
     * Creates an instance of a Workbook representing both xlsx and xls type Excel files.
     * @throws InvalidFormatException If not one of these types.
     * @throws IOException
     */
    private static Workbook createWorkbook(String file, InputStream is) throws IOException, InvalidFormatException
    {
        Workbook o = null;
        if (file != null)
        {
            if (file.toLowerCase().endsWith(".xlsx"))
            {
                OPCPackage pkg = OPCPackage.open(is);
                o = new XSSFWorkbook(pkg);
            }
            else if (file.toLowerCase().endsWith(".xls"))
            {
                o = new HSSFWorkbook(is);
            }
        }
        if (o == null)
        {
            o = WorkbookFactory.create(is);
        }
        return o;
    }
}
