/*
 * Parses one data-type section of a Luminex CSV export into a wells-by-analytes float dataset,
 * with one dataset row per well and one column per analyte. The constructor scans forward to the
 * "DataType:" row whose second cell matches the requested type, then parseDataType reads the
 * header and data rows that follow from the same reader. Well and bead metadata are built from
 * those rows. rename can later add columns from sample-info lookup tables, keyed on zero-padded
 * well names or on bead names. getMetadata is a separate static pass over the key/value rows that
 * come before the first data-type section.
 */
package org.tornenex.genee.io.luminex;

import au.com.bytecode.opencsv.CSVReader;

import gnu.trove.list.array.TIntArrayList;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.io.matrix.dchip.AbstractSampleInfoFile;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class LuminexCsvParser {

    public static final String DATA_TYPE_COUNT = "Count";
    public static final String DATA_TYPE_CV = "%CV";
    public static final String DATA_TYPE_MEAN = "Mean";
    public static final String DATA_TYPE_MEDIAN = "Median";
    public static final String DATA_TYPE_PEAK = "Peak";
    public static final String DATA_TYPE_STD_DEV = "Std Dev";
    public static final String DATA_TYPE_TRIMMED_COUNT = "Trimmed Count";
    public static final String DATA_TYPE_TRIMMED_CV_OF_MICROSPHERES = "Trimmed % CV of Microspheres";
    public static final String DATA_TYPE_TRIMMED_MEAN = "Trimmed Mean";
    public static final String DATA_TYPE_TRIMMED_PEAK = "Trimmed Peak";
    public static final String DATA_TYPE_TRIMMED_STD_DEV = "Trimmed Standard Deviation";

    /**
     * First-cell text of the row that opens each data-type section; getMetadata also stops reading
     * at the first row that carries it.
     */
    private static final String DATA_TYPE = "DataType:";

    private CSVReader csvReader;
    private RowMajorArray2DDataset dataset;
    private String file;
    /**
     * One entry per parsed well, index-aligned with plateRows and with the dataset rows;
     * parseDataType fills both lists and addWellMetadata reads them.
     */
    private TIntArrayList plateColumns;
    private ArrayList<String> plateRows;
    /**
     * Chooses between the two location-parsing branches in parseDataType; when true the well name
     * stored in the "Well" vector is rewritten, otherwise the raw location cell is kept.
     */
    private boolean stripLocationPrefix = true;
    /**
     * Only consulted when stripLocationPrefix is true; pads single-digit column numbers so well
     * names come out as letter plus two digits.
     */
    private boolean threeLetterWellNames = true;

    public static final String METADATA_DATE = "Date";
    public static final String METADATA_SCANNER_NAME = "SN";
    public static final String METADATA_BATCH = "Batch";
    public static final String METADATA_BATCH_START_TIME = "BatchStartTime";
    public static final String METADATA_BATCH_STOP_TIME = "BatchStopTime";

    /**
     * Rows before the matching section are skipped unread, and reaching end of input first throws
     * IllegalArgumentException. The reader is closed in the finally block and close failures are
     * ignored, so no stream stays open after construction, whether it succeeds or fails.
     */
    public LuminexCsvParser(String file, String dataType) throws IOException {
        this.file = file;
        try {
            csvReader = new CSVReader(new InputStreamReader(IOUtil.getInputStream(file)));
            String[] line;
            while (true) {
                line = readNext();
                if (line == null) {
                    throw new IllegalArgumentException("Data type " + dataType + " not found in " + file + ".");
                }
                String type = line[0].trim();
                // Both the marker and the requested type are compared after trimming and are
                // case-sensitive, so "mean" does not select the "Mean" section.
                if (type.equals(DATA_TYPE) && dataType.equals(line[1].trim())) {
                    break;
                }

            }
            parseDataType();

        }
        finally {
            if (csvReader != null) {
                try {
                    csvReader.close();
                }
                catch (IOException ioe) {
                }
            }
        }
    }

    public RowMajorArray2DDataset getDataset() {
        return dataset;
    }

    public String getFile() {
        return file;
    }

    public boolean isStripLocationPrefix() {
        return stripLocationPrefix;
    }

    public boolean isThreeLetterWellNames() {
        return threeLetterWellNames;
    }


    /**
     * Either table may be null to skip that side. Well lookups go into row metadata and bead
     * lookups go into column metadata, each matched through addToMetadata.
     */
    public void rename(AbstractSampleInfoFile wellLookupTable, AbstractSampleInfoFile beadLookupTable) throws MissingMappingException {
        if (wellLookupTable != null) {
            addToMetadata(dataset.getRowMetadata(), wellLookupTable, true);
        }

        if (beadLookupTable != null) {
            addToMetadata(dataset.getColumnMetadata(), beadLookupTable, false);

            // Once the bead lookup columns are added, the "Text Visible" property of the Bead
            // vector is set to null.
            Vector beads = dataset.getColumnMetadata().get("Bead");
            beads.setProperty("Text Visible", null);
        }
    }

    /**
     * Adds plate row, plate column and plate vectors to the row metadata. Row i takes entry i of
     * plateRows and plateColumns, so those lists must hold exactly one entry per dataset row in
     * dataset order. Every row's plate value is the file name without its directory.
     */
    private void addWellMetadata() {
        Vector row = MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate row", String.class);
        Vector column = MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate column", Integer.class);
        Vector plate = MetadataUtil.addRowVector(dataset.getRowMetadata(), "plate", String.class);


        String fileName = new File(getFile()).getName();
        int rows = dataset.getRowCount();
        for (int i = 0; i < rows; i++) {
            plate.setValue(i, fileName);
        }

        int rows1 = dataset.getRowCount();
        for (int i = 0; i < rows1; i++) {
            row.setValue(i, plateRows.get(i));
            column.setValue(i, plateColumns.get(i));
        }
    }

    private void parseDataType() throws IOException {
        List<float[]> data = new ArrayList<float[]>();
        List<String> wells = new ArrayList<String>();

        // The header row follows the DataType row directly. The first two cells and the last cell
        // are not analytes, so a 10-cell header gives 10 - 3 = 7 data columns.
        String[] headerLine = readNext();
        int dataColumns = headerLine.length - 3;

        plateRows = new ArrayList<String>();
        plateColumns = new TIntArrayList();

        String[] line;
        while (true) {
            line = readNext();
            if (line == null || line[0].trim().equals("")) {    // Empty lines at the end are reported as 1 length arrays containing ""
                break;
            }
            String well = line[0];
            String rowCharacter;
            int column;
            // Two-cell rows are skipped before any parsing, so they add no well, plate position or
            // data row.
            if (line.length == 2) {
                continue;
            }
            else if (stripLocationPrefix) {

                // Remove index column
                well = well.substring(well.indexOf(',') + 1, well.length() - 1);

                // For a location cell such as "1(1,A1)", the substring above keeps the text after
                // the first comma minus the final character, giving "A1". That yields row letter
                // "A" and column 1.
                rowCharacter = well.substring(0, 1);      // Row letter
                column = Integer.parseInt(well.substring(1));     // Column number

                StringBuilder sb = new StringBuilder();
                // Pads a single-digit column: "A1" becomes "A01", while "A12" has length 3 and is
                // kept. This matches the zero-padded form that getWell builds for lookups.
                if (threeLetterWellNames && (well.length() < 3)) {
                    sb.append(well.substring(0, 1));
                    sb.append("0");
                    sb.append(well.substring(1, well.length())).toString();
                }
                else {
                    sb.append(well);
                }

                well = sb.toString();
            }
            else {
                // Reads the row letter and column number straight after the comma without
                // rewriting the well, so "1(1,B7)" gives "B" and 7 and the stored well name stays
                // "1(1,B7)".
                int commaIdx = well.indexOf(',');
                rowCharacter = well.substring(commaIdx + 1, commaIdx + 2); // Row letter after the comma
                String columnString = well.substring(commaIdx + 2, well.length() - 1); // Column number without the last character
                column = Integer.parseInt(columnString);
            }


            // The three lists grow together, so index i names the same well in each of them and in
            // the dataset row built from data.
            plateRows.add(rowCharacter);
            plateColumns.add(column);
            wells.add(well);

            float[] row = new float[dataColumns];
            // Reads cells 2 through length-2 into row[j-2] and skips the last cell, the same range
            // the header uses. If a line is shorter than the header, the remaining entries stay 0.
            // The error message reports j - 1, a 1-based analyte number.
            for (int j = 2, length = line.length - 1; j < length; j++) {
                String s = line[j];
                try {
                    row[j - 2] = ParserHelper.parseFloatNaN(s);
                }
                catch (NumberFormatException nfe) {
                    throw new IOException("Unable to parse " + s + " for location " + well + " at analyte number " + (j - 1) + ".");
                }
            }
            data.add(row);
        }

        // Column count comes from the first row; every row array was allocated with dataColumns
        // entries, so all rows match. With no data rows the dataset has 0 rows and 0 columns.
        int ncols = data.size() == 0 ? 0 : data.get(0).length;
        float[][] array = new float[data.size()][ncols];
        for (int i = 0, size = data.size(); i < size; i++) {
            array[i] = data.get(i);
        }

        dataset = new RowMajorArray2DDataset(new File(file).getName(), array);

        // Header cells 2 through length-2 name the beads, so bead i labels data column i.
        Vector beads = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "Bead", String.class);
        for (int i = 2, size = headerLine.length - 1; i < size; i++) {
            String analyte = headerLine[i];
            beads.setValue(i - 2, analyte);
        }

        // Stores the well names as produced above: padded names in the strip mode, raw location
        // cells otherwise.
        Vector wellVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "Well", String.class);
        for (int i = 0, size = data.size(); i < size; i++) {
            wellVector.setValue(i, wells.get(i));
        }


        addWellMetadata();
    }

    private String[] readNext() throws IOException {
        return csvReader.readNext();
    }

    /**
     * Collects first-cell to second-cell pairs, both trimmed, from the rows before the first
     * "DataType:" row, or from the whole file if there is none. One-cell rows are ignored, and a
     * repeated key keeps its last value. The reader is closed in finally with close errors
     * ignored.
     */
    public static Map<String, String> getMetadata(String file) throws IOException {
        CSVReader csvReader = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            csvReader = new CSVReader(new InputStreamReader(IOUtil.getInputStream(file)));
            while (true) {
                String[] line = csvReader.readNext();
                if (line == null) {
                    break;
                }
                String firstColumn = line[0].trim();
                if (firstColumn.equals(DATA_TYPE)) {
                    break;
                }
                if (line.length > 1) {
                    map.put(firstColumn, line[1].trim());
                }
            }


        }
        finally {
            if (csvReader != null) {
                try {
                    csvReader.close();
                }
                catch (IOException ioe) {
                }
            }
        }
        return map;
    }

    /**
     * Adds one String vector per lookup-table column, then for each item finds its lookup row and
     * copies that row's values across. The key is a rebuilt well name for wells and the Bead
     * vector value for beads. Items with no lookup row are left without values in the new vectors.
     */
    private static void addToMetadata(MetadataModel metadata, AbstractSampleInfoFile lookupTable, boolean isWell) {
        List<String> names = lookupTable.getColumnNames();
        final Vector[] vectors = new Vector[names.size()];
        for (int i = 0, size = names.size(); i < size; i++) {
            String name = names.get(i);
            Vector v = MetadataUtil.addRowVector(metadata, name, String.class);
            vectors[i] = v;
        }

        Vector beadVector = !isWell ? metadata.get("Bead") : null;

        for (int i = 0, nitems = metadata.getItemCount(); i < nitems; i++) {

            // Well keys are rebuilt from plate row and plate column rather than read from the Well
            // vector, so they are zero-padded even when raw location cells were stored.
            String beadOrWell = (String) (isWell ? getWell(metadata, i) : beadVector.getValue(i));


            int rowIndex = lookupTable.idToRowIndex(beadOrWell);
            if (rowIndex == -1) {
                continue;
            }
            for (int metadataIndex = 0, size = names.size(); metadataIndex < size; metadataIndex++) {
                Vector v = vectors[metadataIndex];
                v.setValue(i, lookupTable.getValue(rowIndex, metadataIndex));
            }
        }

    }

    /**
     * Builds a well id as row letter plus a column zero-padded to two digits: "C" and 4 give
     * "C04", and "C" and 11 give "C11". A missing plate column throws NullPointerException naming
     * the row index.
     */
    private static String getWell(MetadataModel metadata, int index) {
        String row = (String) metadata.getValue(index, "plate row");
        Integer column = (Integer) metadata.getValue(index, "plate column");
        if (column == null) {
            throw new NullPointerException("No plate column at row index " + index + ".");
        }
        StringBuilder sb = new StringBuilder(row);
        if (column < 10) {
            sb.append("0");
        }
        sb.append(column);
        return sb.toString();
    }

    /**
     * Carries the batch name and the lists of unmatched locations and analytes. getMessage appends
     * each list only when it is non-empty.
     */
    public static class MissingMappingException extends Exception {

        private String batch;
        private List<String> missingAnalytes;
        private List<String> missingLocations;

        MissingMappingException(String batch, List<String> missingLocations, List<String> missingAnalytes) {
            this.missingLocations = missingLocations;
            this.missingAnalytes = missingAnalytes;
            this.batch = batch;
        }

        public String getMessage() {
            StringBuilder buf = new StringBuilder();
            buf.append("In file " + batch + " ");
            if (missingLocations.size() > 0) {
                buf.append("missing locations ");
                buf.append(missingLocations);
            }

            if (missingAnalytes.size() > 0) {
                buf.append("missing analytes ");
                buf.append(missingAnalytes);
            }
            return buf.toString();
        }

        public List<String> getMissingAnalytes() {
            return missingAnalytes;
        }

        public List<String> getMissingLocations() {
            return missingLocations;
        }


    }


}
