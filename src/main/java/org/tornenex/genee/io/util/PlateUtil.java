package org.tornenex.genee.io.util;

import com.google.common.base.Objects;

import gnu.trove.list.array.TFloatArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.heatmap.FilePlateWellValue;
import org.tornenex.genee.heatmap.FilePlateWellValueList;
import org.tornenex.genee.io.excel.Array2DContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.matrix.dchip.AbstractSampleInfoFile;
import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.Vector;

/**
 * General utility methods for plate assay data.
 */
public class PlateUtil {

    /**
     * References a well's row by an integer and returns the uppercase ASCII character representing the row, such that
     * 0 == 'A', 1 == 'B', 2 == 'C', etc.  The rows wrap at 16.
     */
    private static final Map<Integer, Character> ROW_INDEX_TO_CHAR;

    static {
        // Keys 0 to 15 give the map a size of 16, and convertRowIndexToChar uses that size as the
        // wrap modulus.
        ROW_INDEX_TO_CHAR = new LinkedHashMap<Integer, Character>();
        ROW_INDEX_TO_CHAR.put(0, 'A');
        ROW_INDEX_TO_CHAR.put(1, 'B');
        ROW_INDEX_TO_CHAR.put(2, 'C');
        ROW_INDEX_TO_CHAR.put(3, 'D');
        ROW_INDEX_TO_CHAR.put(4, 'E');
        ROW_INDEX_TO_CHAR.put(5, 'F');
        ROW_INDEX_TO_CHAR.put(6, 'G');
        ROW_INDEX_TO_CHAR.put(7, 'H');
        ROW_INDEX_TO_CHAR.put(8, 'I');
        ROW_INDEX_TO_CHAR.put(9, 'J');
        ROW_INDEX_TO_CHAR.put(10, 'K');
        ROW_INDEX_TO_CHAR.put(11, 'L');
        ROW_INDEX_TO_CHAR.put(12, 'M');
        ROW_INDEX_TO_CHAR.put(13, 'N');
        ROW_INDEX_TO_CHAR.put(14, 'O');
        ROW_INDEX_TO_CHAR.put(15, 'P');
    }

    /**
     * Upper-cases the row letter of a well name and pads a single-digit column, e.g. a1 becomes A01.
     */
    public static String checkWellFormat(String well) {
        //Make sure the first letter is upper case if the that is possible.
        if (Character.isLowerCase(well.charAt(0)))
            well = Character.toUpperCase(well.charAt(0)) + well.substring(1);
        //Pad names shorter than three characters with a 0 after the row letter, e.g. A1 -> A01.
        if (well.length() < 3) {
            // Inserts a 0 after the first character, so "c7" becomes "C07". Names of three or more
            // characters, such as "B12", are left unchanged. The well must not be empty, because
            // charAt(0) above would throw.
            well = well.substring(0, 1) + "0" + well.substring(1, well.length());
        }
        return well;
    }

    /**
     * Returns the uppercase ASCII character representing the row, such that 0 == 'A', 1 == 'B', 2 == 'C', etc.  The
     * rows wrap at 16, i.e. a {@code rowIndex} of 16 or more is taken modulo 16.
     *
     * @param rowIndex The row index in the range 0 to 15 inclusive.
     * @return The uppercase letter in the range [A..P];
     */
    public static char convertRowIndexToChar(int rowIndex) {
        // Only indices of 16 or more wrap, e.g. 17 % 16 = 1 gives 'B'. A negative index has no
        // entry, so rowIndex must not be negative.
        if (rowIndex >= ROW_INDEX_TO_CHAR.size())
            rowIndex %= ROW_INDEX_TO_CHAR.size();
        return ROW_INDEX_TO_CHAR.get(rowIndex);
    }

    /**
     * Returns the uppercase ASCII character representing the row as a string same as {@link #convertRowIndexToChar(int)}
     *
     * @param rowIndex The row index in the range 0 to 15 inclusive.
     * @return The uppercase ASCII character representing the row as a string, such that 0 == "A", 1 == "B", 2 == "C",
     *         etc.
     */
    public static String convertRowIndexToString(int rowIndex) {
        return String.valueOf(convertRowIndexToChar(rowIndex));
    }

    /**
     * Converts values such as A == 0, B == 1, etc.
     *
     * @param letter The well row as a uppercase ASCII character.
     * @return The well row as an int. 'A' == 0.
     */
    public static int convertWellRowToInt(char letter) {
        return convertWellRowToInt(String.valueOf(letter));
    }

    /**
     * Converts values such as A == 0, B == 1, etc.
     *
     * @param letter The well row as a uppercase alphabet letter.
     * @return The well row as an int. 'A' == 0.
     */
    public static int convertWellRowToInt(String letter) {
        // Upper-casing lets "b" match. Only single letters A to P are keys, so anything else, such
        // as "Q" or "AB", throws IllegalArgumentException.
        Integer map = CHAR_TO_ROW_INDEX.get(letter.toUpperCase());
        if (map == null)
            throw new IllegalArgumentException("No value for " + letter);
        return map;
    }

    /**
     * References a well's row by an integer and returns the uppercase ASCII character representing the row, such that
     * row 0 == 'A', row 1 == 'B', row 2 == 'C', etc.  The rows wrap at 16.
     */
    public static final char[] ROWS = {
        'A', 'B', 'C', 'D',
        'E', 'F', 'G', 'H',
        'I', 'J', 'K', 'L',
        'M', 'N', 'O', 'P'
    };

    public static final Map<String, Integer> CHAR_TO_ROW_INDEX = new LinkedHashMap<String, Integer>();

    static {
        // Static initializers run in textual order, so this block must stay below the declarations
        // of ROWS and CHAR_TO_ROW_INDEX.
        for (int i = 0; i < ROWS.length; i++) {
            char row = ROWS[i];
            CHAR_TO_ROW_INDEX.put(String.valueOf(row), i);
        }
    }

    /**
     * Create a "plate map file" from a raw sheet in Excel.
     * <br>
     * Example<br/>
     * <pre>
     *     plate   well    compound
     *     1       A01     compound1
     *     ...
     *     5       P024    compound2
     * </pre>
     */
    public static AbstractSampleInfoFile createPlateAndWellSampleInfoFile(final ProgressNotifier progressMonitor,
                                                                          String file, String worksheet)
            throws IOException {
        ExcelReader reader = new ExcelReader(file, worksheet, new Array2DContentHandler());
        String[][] matrix = ((Array2DContentHandler) reader.getContentHandler()).getData();
        //Map the lower-cased header names to their column indices.
        final Map<String, Integer> headerMap = new LinkedHashMap<String, Integer>();
        // The first sheet row is the header; every later row is a data line.
        String[] header = matrix[0];
        for (int i = 0; i < header.length; i++) {
            // Lower-casing makes header matching case-insensitive. If a name repeats, the later
            // column's index wins.
            headerMap.put(header[i].toLowerCase(), i);
        }
        //Make sure there is a plate header. Otherwise, we cannot map a file.
        final Integer plateColumnIndex = headerMap.remove("plate");
        if (plateColumnIndex == null) {
            throw new RuntimeException("Plate map file must include a 'plate' header.");
        }
        // Removing the key columns from headerMap keeps them out of attributeColumns below.
        final Integer wellColumnIndex = headerMap.remove("well");
        final Integer rowColumnIndex = headerMap.remove("row");
        final Integer columnColumnIndex = headerMap.remove("column");
        // A 'well' column takes precedence. Without it, both 'row' and 'column' are required.
        if (wellColumnIndex == null && (rowColumnIndex == null || columnColumnIndex == null)) {
            throw new RuntimeException(
                    "Plate map file must include a 'well' header or 'row' and 'column' headers.");
        }

        //Indices of the remaining value columns, i.e. all columns except plate, well, row and column.
        int[] attributeColumns = new int[headerMap.size()];
        int i = 0;
        // The attribute columns follow the order in which header names first appear.
        for (Integer index : headerMap.values()) {
            attributeColumns[i++] = index;
        }

        AbstractSampleInfoFile sampleInfo = new AbstractSampleInfoFile(matrix, attributeColumns) {
            @Override
            @SuppressWarnings("unchecked")
            protected Object createKey(String[] line) {
                final String well;
                if (wellColumnIndex == null) {
                    // The row and column cells are joined, e.g. "b" + "3" gives "b3", which
                    // checkWellFormat turns into "B03".
                    well = new StringBuilder(line[rowColumnIndex].trim()).append(line[columnColumnIndex].trim()).toString();
                }
                else {
                    well = line[wellColumnIndex].trim();
                }
                final String finalWell = checkWellFormat(well);
                // The key must match the Identifier(plate, well) that scaleTo and toWellContents
                // build from getWell. This is why the well is normalized to the zero-padded form.
                // The plate and the 'well' cell are both trimmed.
                return new Identifier(line[plateColumnIndex].trim(), finalWell);
            }
        };
        return sampleInfo;
    }

    /**
     * Convert 0-based row and column indices, such as row 0 and column 0, into a single well string, such as A01.
     */
    public static String getWell(int rowIndex, int columnIndex)  {
        // Converts to the 1-based column number. For example, (0, 0) gives "A01" and (7, 11) gives
        // "H12". Only numbers below 10 are padded.
        columnIndex++;
        StringBuilder sb = new StringBuilder(convertRowIndexToString(rowIndex));
        if (columnIndex < 10) {
            sb.append("0");
        }
        return sb.append(columnIndex).toString();
    }

    /**
     * Normalize each plate value to the median of its plate for all wells that are associated with each desired
     * value.
     *
     * @param datasets              The datasets, each of which represents a single plate.
     * @param fileToSampleInfoFile  A maps of file locations/names to the well related sample information.
     * @param fields                The header names, specifically those headers that should be matched.
     * @param values                The allowed values for each named column accordingly. (The first
     *                              value is for the first header, etc.)
     */
    public static void scaleTo(List<Dataset> datasets, Map<String, AbstractSampleInfoFile> fileToSampleInfoFile,
                               String[] fields, String[] values){
        //Set up the number of iterations
        final int nfields = fields.length;
        //Set up objects
        TFloatArrayList list = new TFloatArrayList();
        String file;
        AbstractSampleInfoFile sampleInfo;
        for (Dataset dataset : datasets) {
            // The list is reused across plates, so it must be cleared for each median to cover
            // only this plate's wells.
            list.clear();
            final String plate = dataset.getName();
            // Each dataset's "File" property must be a key of fileToSampleInfoFile, because
            // sampleInfo is used without a null check.
            file = (String) dataset.getProperty("File");
            sampleInfo = fileToSampleInfoFile.get(file);
            final int[] keyColumnIndices = new int[nfields];
            for (int k = 0; k < nfields; k++) {
                keyColumnIndices[k] = sampleInfo.getColumnIndex(fields[k]);
            }
            //Get median of many wells
            for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
                for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
                    String well = PlateUtil.getWell(i, j);
                    // Sample info rows are keyed by (plate name, well). A result of -1 means the
                    // well has no row.
                    int rowIndex = sampleInfo.idToRowIndex(new Identifier(plate, well));
                    // If this well in the plate does not exist in the repository, skip it.
                    if (rowIndex == -1)
                        continue;
                    boolean equals = true;
                    for (int k = 0; k < nfields; k++) {
                        final String value = sampleInfo.getValue(rowIndex, keyColumnIndices[k]);
                        // A well counts only if every field matches its value. Objects.equal also
                        // treats two nulls as equal.
                        if (!Objects.equal(value, values[k])) {
                            equals = false;
                            break;
                        }
                    }
                    //If it is not correct, skip well
                    if (equals) {
                        float f = dataset.getValue(i, j);
                        // NaN readings are left out so they do not enter the median.
                        if (!Float.isNaN(f))
                            list.add(f);
                    }
                }
            }
            // The median comes from the matching wells only, but every well of the plate is
            // divided by it below.
            float median = FloatListStatUtils.median(new TroveFloatList(list));
            //Normalize each plate based on above median
            for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
                for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
                        // A zero median sets every value to 0 instead of dividing by zero.
                        // Otherwise, a median of 50 turns 75 into 1.5. The datasets are changed in
                        // place.
                        dataset.setValue(i, j, median == 0 ? 0 : dataset.getValue(i, j) / median);
                }
            }
        }
    }

    /**
     * @param datasets The datasets, each of which represents a single plate.
     * @return A new plate column oriented dataset, with one row per well (walking each plate column by column) and
     *         one column per plate. The new dataset contains all of the datasets in datasets. (The column order is
     *         guaranteed to be the same order as datasets, so the order matters (it is not based on a compare method
     *         for the datasets). The rows also carry plate column and plate row metadata. Because the new datasets is
     *         float only, string properties are added as columns.
     */
    public static Dataset toPlateColumn(List<Dataset> datasets, String name) {
        // The size comes from the first plate, so all plates must share its dimensions and the
        // list must not be empty. For example, 16 x 24 gives 384 rows.
        final int rows = datasets.get(0).getColumnCount() * datasets.get(0).getRowCount();
        final int cols = datasets.size();
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(name, rows, cols);
        MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate column", Integer.class);
        MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate row", String.class);
        // Indices 0 and 1 depend on the order of the two addRowVector calls above.
        Vector plateColumn = dataset.getRowMetadata().get(0);
        Vector plateRow = dataset.getRowMetadata().get(1);
        Vector idVector = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "Id", String.class);
        //Add any properties (that are strings)
        List<String> props = addStringProperties(datasets.get(0), dataset);
        for (int k = 0, datasetsSeen = datasets.size(); k < datasetsSeen; k++) {
            Dataset d = datasets.get(k);
            //Set property values.
            for (String key : props) {
                dataset.getColumnMetadata().setValue(k, key, d.getProperty(key));
            }
            idVector.setValue(k, d.getName());
            // i restarts for every plate so that all plates fill the same rows. The walk is column
            // by column, giving i = col * nrows + row; for example, with 16 rows, A02 lands at 16.
            int i = 0; //Plates indexed by incrementing by 1
            for (int col = 0, ncols = d.getColumnCount(); col < ncols; col++) {
                for (int row = 0, nrows = d.getRowCount(); row < nrows; row++) {
                    float f = d.getValue(row, col);
                    dataset.setValue(i, k, f); //Plates on columns
                    plateColumn.setValue(i, col + 1); //1-based plate column
                    // Row letters wrap after P for plates with more than 16 rows.
                    plateRow.setValue(i, PlateUtil.convertRowIndexToString(row));
                    i++;
                }
            }
        }
        return dataset;
    }

    /**
     * @param datasets The datasets, each of which represents a single plate.
     * @return A new plate row oriented dataset, with one row per well (walking each plate row by row) and one column
     *         per plate. The new dataset contains all of the datasets in datasets. (The column order is guaranteed to
     *         be the same order as datasets, so the order matters (it is not based on a compare method for the
     *         datasets). The rows also carry plate column and plate row metadata to ease further calculations based
     *         on the plate factors. Because the new datasets is float only, string properties are added as columns.
     */
    public static Dataset toPlateRow(List<Dataset> datasets, String name) {
        final int rows = datasets.get(0).getColumnCount() * datasets.get(0).getRowCount();
        final int nSamples = datasets.size();
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(name, rows, nSamples);
        MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate column", Integer.class);
        MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate row", String.class);
        Vector plateColumn = dataset.getRowMetadata().get(0);
        Vector plateRow = dataset.getRowMetadata().get(1);
        Vector idVector = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "Id", String.class);
        //Add any properties (that are strings)
        List<String> props = addStringProperties(datasets.get(0), dataset);
        for (int k = 0; k < nSamples; k++) {
            Dataset d = datasets.get(k);
            //Set property values.
            for (String key : props) {
                dataset.getColumnMetadata().setValue(k, key, d.getProperty(key));
            }
            idVector.setValue(k, d.getName());
            // The walk is row by row, giving i = row * ncols + col, which is the index
            // toRowMajorIndex computes. For example, with 24 columns, B01 lands at 24.
            int i = 0;
            for (int row = 0, nrows = d.getRowCount(); row < nrows; row++) {
                for (int col = 0, ncols = d.getColumnCount(); col < ncols; col++) {
                    float f = d.getValue(row, col);
                    dataset.setValue(i, k, f); //Plates on columns
                    plateColumn.setValue(i, col + 1); //1-based plate column
                    plateRow.setValue(i, PlateUtil.convertRowIndexToString(row));
                    i++;
                }
            }
        }
        return dataset;
    }


    /**
     * @param datasets The datasets, each of which represents a single plate.
     * @return A new plate layout dataset in which the plates are stacked vertically: each row holds one plate row
     *         and each column one plate column. The plates appear in the same order as datasets. Row metadata
     *         records the plate row letter and the plate name; column metadata records the 1-based plate column.
     */
    public static Dataset toPlateLayout(List<Dataset> datasets, String name) {
        // Plates are stacked vertically, so plate k occupies rows k * nrows through (k + 1) *
        // nrows - 1.
        int rows = datasets.get(0).getRowCount() * datasets.size();
        int cols = datasets.get(0).getColumnCount();
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(name, rows, cols);
        MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate row", String.class);
        MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate", String.class);
        Vector plateCols = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "plate column", Integer.class);
        for (int j = 0, ncols = dataset.getColumnCount(); j < ncols; j++) {
            plateCols.setValue(j, j + 1); //Store 1-based values to simulate spreadsheet thinking.
        }
        Vector plateRow = dataset.getRowMetadata().get(0);
        Vector plate = dataset.getRowMetadata().get(1);
        // i is not reset per plate. It advances once per plate row, not once per well.
        int i = 0;
        for (int k = 0, dss = datasets.size(); k < dss; k++) {
            Dataset d = datasets.get(k);
            for (int row = 0, nrows = d.getRowCount(); row < nrows; row++) {
                for (int col = 0, ncols = d.getColumnCount(); col < ncols; col++) {
                    float f = d.getValue(row, col);
                    dataset.setValue(i, col, f);
                    plateRow.setValue(i, PlateUtil.convertRowIndexToString(row));
                    plate.setValue(i, d.getName());
                }
                i++;
            }
        }
        return dataset;
    }

    /**
     * Convert to an row major index from a string of an A01 or A1 format.
     *
     * @param well      Identify as A01 or A1 (1-based) for A1.
     * @param ncolumns  The total number of columns in the plate.
     * @return          a calculated number
     */
    public static int toRowMajorIndex(String well, int ncolumns) {
        String finalWell = checkWellFormat(well);
        final int row = convertWellRowToInt(String.valueOf(finalWell.charAt(0)));
        // The column part is 1-based. For example, "b3" with 24 columns becomes "B03", giving row
        // 1 and column 2, so 1 * 24 + 2 = 26. A non-numeric column throws NumberFormatException.
        final int col = ParserHelper.parseInt(finalWell.substring(1)) - 1;
        return row * ncolumns + col;
    }

    /**
     * @param datasets                  The datasets, each of which represents a single plate.
     * @param fileToSampleInfoFile      The sample info files, keyed by file, describing what substance/detail is in
     *                                  which well.
     * @param headersToPlaceOnColumn    The headers in each sample info file that describe the columns of the matrix.
     * @param headersToPlaceOnRow       The headers in each sample info file that describe the rows of the matrix.
     * @param name                      The name of the new {@link Dataset}.
     * @return                          A new {@link Dataset} that contains the median of the non-NaN plate well values
     *                                  at each location. Any left over locations are assigned Float.NaN.
     */
    public static Dataset toWellContents(List<Dataset> datasets, Map<String, AbstractSampleInfoFile> fileToSampleInfoFile,
                                              String[] headersToPlaceOnColumn, String[] headersToPlaceOnRow, String name) throws IOException {
        // A sample info file shared by several plate files is scanned only once.
        Set<AbstractSampleInfoFile> infos = new HashSet<AbstractSampleInfoFile>(fileToSampleInfoFile.values());
        Map<Identifier<String>, Integer> columnIndex = getAllValues(infos, headersToPlaceOnColumn);
        Map<Identifier<String>, Integer> rowIndex = getAllValues(infos, headersToPlaceOnRow);
        // There is one row for each distinct combination of row-header values and one column for
        // each distinct combination of column-header values.
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(name, rowIndex.size(), columnIndex.size());
        int sourceSeries = dataset.addSeries("Source", FilePlateWellValueList.class);
        // NaN is the value for cells that no well maps to, because only cells with a list are
        // overwritten below.
        DatasetUtil.fill(dataset, Float.NaN);
        for (String s : headersToPlaceOnColumn) {
            MetadataUtil.addRowVector(dataset.getColumnMetadata(), s, String.class);
        }
        for (String s : headersToPlaceOnRow) {
            MetadataUtil.addRowVector(dataset.getRowMetadata(), s, String.class);
        }
        for (Identifier<String> id : columnIndex.keySet()) {
            Object[] ids = id.getArray();
            int index = columnIndex.get(id);
            for (int i = 0; i < ids.length; i++) {
                // Position i refers to the i-th metadata vector. This matches because the vectors
                // were added in header order on a fresh dataset.
                dataset.getColumnMetadata().setValue(index, i, ids[i]);
            }
        }
        for (Identifier<String> id : rowIndex.keySet()) {
            Object[] ids = id.getArray();
            int index = rowIndex.get(id);
            for (int i = 0; i < ids.length; i++) {
                dataset.getRowMetadata().setValue(index, i, ids[i]);
            }
        }
        for (Dataset d : datasets) {
            String plate = d.getName();
            String file = (String) d.getProperty("File");
            AbstractSampleInfoFile infoFile = fileToSampleInfoFile.get(file);
            /*
             * Determine the well from the well's position on the ( rowPos, col ) in the Dataset grid. Find the ( rowPos,
             * col ) in the datasets grid identifying the columnIndex and rowPos to update. The collected values are
             * later replaced by their median.
             */
            String[] rowValues = new String[headersToPlaceOnRow.length];
            String[] columnValues = new String[headersToPlaceOnColumn.length];
            for (int rowPos = 0, rows = d.getRowCount(); rowPos < rows; rowPos++) {
                for (int col = 0, cols = d.getColumnCount(); col < cols; col++) {
                    //Determine the well from the (rowPos,col) in the Dataset.
                    //getWell(int nRow, int nCol) uses 0-based indecies.
                    String well = getWell(rowPos, col);
                    well = PlateUtil.checkWellFormat(well);
                    //Find the well, from which this value came, in the info file.
                    int infoRow = infoFile.idToRowIndex(new Identifier<String>(plate, well));
                    if (infoRow == -1) {
                        System.err.println("No info found for plate " + plate + " and well " + well + ".");
                        continue;
                    }
                    //The well was found, so get the values to find the datasets column and rowPos indices.
                    for (int i = 0, len = rowValues.length; i < len; i++) {
                        rowValues[i] = infoFile.getValue(infoRow, headersToPlaceOnRow[i]);
                    }
                    for (int i = 0, len = columnValues.length; i < len; i++) {
                        columnValues[i] = infoFile.getValue(infoRow, headersToPlaceOnColumn[i]);
                    }
                    // getAllValues registered every row of every sample info file, so a well found
                    // here has its combination in both maps.
                    int rowIndexPos = rowIndex.get(new Identifier<String>(rowValues));
                    int columnIndexPos = columnIndex.get(new Identifier<String>(columnValues));
                    //Go to the list at the proper (rowPos,col) in the datasets grid.
                    FilePlateWellValueList list = (FilePlateWellValueList) dataset.getObjectValue(rowIndexPos,
                            columnIndexPos, sourceSeries);
                    // Cell lists are created lazily in the "Source" series added above.
                    if (list == null) {
                        //Does not exist, so create one and replace it.
                        list = new FilePlateWellValueList();
                        dataset.setObjectValue(rowIndexPos, columnIndexPos, list, sourceSeries);
                    }
                    //Add the current value.
                    float f = d.getValue(rowPos, col);
                    // Every value is kept with its file, plate and well, NaN included. NaN values
                    // are dropped only when the median is taken.
                    list.add(new FilePlateWellValue(file, plate, well, f));
                }
            }
        }
        //Calculate all medians of each well selected.
        for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
            for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
                FilePlateWellValueList list = (FilePlateWellValueList) dataset.getObjectValue(i, j, sourceSeries);
                //Locations without any well keep their NaN value.
                if (list != null) {
                    TFloatArrayList nonNaNs = new TFloatArrayList();
                    for (int k = 0, size = list.size(); k < size; k++) {
                        float val = list.getValue(k);
                        if (!Float.isNaN(val))
                            nonNaNs.add(val);
                    }
                    float median = FloatListStatUtils.median(new TroveFloatList(nonNaNs));
                    dataset.setValue(i, j, median);
                }
            }
        }
        return dataset;
    }

    //Adds a column metadata vector for each String-valued property of source and returns their keys.
    private static List<String> addStringProperties(Dataset source, Dataset added) {
        // Only properties with a String key and a String value become columns; others are skipped.
        Collection<Object> propKeys = source.getPropertyKeys();
        List<String> attr = new ArrayList<String>();
        for (Object key : propKeys) {
            if (key instanceof String) {
                Object prop = source.getProperty(key);
                if (prop instanceof String) {
                    MetadataUtil.addRowVector(added.getColumnMetadata(), (String) key, String.class);
                    attr.add((String) key);
                }
            }
        }
        return attr;
    }

    private static Map<Identifier<String>, Integer> getAllValues(Collection<AbstractSampleInfoFile> infos, String[] headers) {
        if (headers == null) {
            throw new NullPointerException("Header are null.");
        }
        Map<Identifier<String>, Integer> map = new HashMap<Identifier<String>, Integer>();
        for (AbstractSampleInfoFile info : infos) {
            final int[] headerIndices = new int[headers.length];
            for (int i = 0; i < headerIndices.length; i++) {
                headerIndices[i] = info.getColumnIndex(headers[i]);
                if (headerIndices[i] == -1) {
                    System.err.println(headers[i] + " not found in sample info file.");
                }
            }
            for (int i = 0, rows = info.getRowCount(); i < rows; i++) {
                String[] values = new String[headers.length];
                for (int j = 0, len = values.length; j < len; j++) {
                    values[j] = info.getValue(i, headerIndices[j]);
                }
                // Null is a placeholder. Combinations that are equal as Identifiers collapse to
                // one key.
                map.put(new Identifier<String>(values), null);
            }
        }
        // Indices are assigned after all files are scanned, so they run densely from 0 to size - 1
        // in HashMap iteration order, not in input order. Replacing the value of an existing key
        // is not a structural change, so it is allowed while iterating.
        int i = 0;
        for (Identifier<String> val : map.keySet()) {
            map.put(val, i++);
        }
        return map;
    }


}
