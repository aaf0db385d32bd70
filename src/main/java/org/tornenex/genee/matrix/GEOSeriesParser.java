/*
 * Reads a GEO series text file into a dataset with one row per platform table line and one column
 * per sample. The constructor scans the header for the platform row count and sample ids, then
 * reads the platform table to fix the row ids. Unless headerOnly is set, it then reads each sample
 * block to fill that sample's column and collect its characteristic values, and it closes the
 * reader whatever happens. createProject wraps the dataset and turns each characteristic category
 * into a string column-metadata vector. Cells that no sample fills stay NaN.
 */
package org.tornenex.genee.matrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;

/**
 * Parser for the GEO series format.
 *
 */
public class GEOSeriesParser {

    private BufferedReader br;
    /**
     * Maps each characteristic category to one value per sample column; entries stay null for
     * samples that omit the category.
     */
    private Map<String, String[]> categoryToValues = new HashMap<>();
    private Dataset dataset;
    private String[] platformHeaders;
    private String[] rowIds;
    /**
     * Maps a row id to its dataset row and places each sample table line; with duplicate ids, the
     * last row wins.
     */
    private Map<String, Integer> rowIdToIndex;
    private String[] sampleIds;
    /**
     * Maps a sample id to its column, taken from the !Series_sample_id lines in file order.
     */
    private HashMap<String, Integer> sampleIdToIndex;

    public GEOSeriesParser(String file, boolean headerOnly) throws IOException {

        try {

            // The reader field must be set before the parse methods run, because both read from
            // it.
            br = new BufferedReader(new InputStreamReader(IOUtil.getInputStream(file)));
            parsePlatformTable(IOUtil.getName(file));
            if (!headerOnly) {
                // Each call consumes one sample block; false means no further ^SAMPLE line exists.
                while (parseSamples()) {
                }
            }
        }
        finally {
            close();
        }
    }


    public Project createProject() {
        Project p = new DefaultProject(dataset);
        // One vector per category is added to the column metadata of getOriginalDataset, in
        // HashMap iteration order.
        for (String category : categoryToValues.keySet()) {
            Vector v = MetadataUtil.addColumnVector(p.getOriginalDataset().getColumnMetadata(), category, String.class);
            String[] values = categoryToValues.get(category);
            int cols = dataset.getColumnCount();
            for (int j = 0; j < cols; j++) {
                // Samples without this category get a null value.
                String value = values[j];
                v.setValue(j, value);
            }
        }
        return p;
    }

    public String[] getSampleIds() {
        return sampleIds;
    }

    private void close() {
        // An IOException on close is swallowed, so the constructor reports only errors from
        // parsing.
        if (br != null) {
            try {
                br.close();
            }
            catch (IOException e) {
            }
        }
    }

    private void parsePlatformTable(String name) throws IOException {

        List<String> sampleIdList = new ArrayList<>();
        int rows = 0;

        String s;
        // The header scan stops at !platform_table_begin; each value is the trimmed text after the
        // first '=', e.g. "!Platform_data_row_count = 3" gives 3.
        while ((s = br.readLine()) != null) {

            if (s.startsWith("!Platform_data_row_count")) {
                // parseInt throws NumberFormatException if the count is not numeric.
                rows = Integer.parseInt(s.substring(s.indexOf('=') + 1).trim());
            }
            else if (s.startsWith("!Series_sample_id")) {
                String sampleId = s.substring(s.indexOf('=') + 1).trim();
                sampleIdList.add(sampleId);
            }
            else if (s.startsWith("!platform_table_begin")) {
                break;
            }
        }

        sampleIds = new String[sampleIdList.size()];
        sampleIdToIndex = new HashMap();
        // Column order follows the order of the sample id lines; a repeated id keeps its last
        // column in the map.
        int cols = sampleIdList.size();
        for (int j = 0; j < cols; j++) {
            String id = sampleIdList.get(j);
            sampleIds[j] = id;
            sampleIdToIndex.put(id, j);
        }


        // Header line
        String header = br.readLine();
        // The line after the begin marker is the platform column header, and its token count sizes
        // the buffer used for each row.
        platformHeaders = IOUtil.split(header);

        String[] tokens = new String[platformHeaders.length];
        // If no row-count line appears, rows stays 0 and no platform rows are read here.
        if (rows < 0) {
            throw new IOException("Invalid platform data row count: " + rows);
        }
        List<String> rowIdList = new ArrayList<>();
        for (int i = 0; i < rows; i++) {

            // Exactly rows lines are read, and only the first tab field of each is kept as the row
            // id.
            s = br.readLine();
            if (s == null) {
                throw new IOException("Expected " + rows + " platform rows but found " + i + ".");
            }
            IOUtil.split(s, tokens, '\t');
            rowIdList.add(tokens[0]);
        }
        rowIds = rowIdList.toArray(new String[0]);

        rowIdToIndex = new HashMap();
        int size = rowIds.length;
        for (int i = 0; i < size; i++) {
            rowIdToIndex.put(rowIds[i], i);
        }

        // The dataset is sized from the id counts, and every cell starts as NaN so values no
        // sample reports stay missing.
        dataset = new RowMajorArray2DDataset(name, rowIds.length, sampleIds.length);
        DatasetUtil.fill(dataset, Float.NaN);
        Vector v = MetadataUtil.addRowVector(dataset.getRowMetadata(), DatasetConstants.ID, String.class);
        int nrows = dataset.getRowCount();
        for(int i=0;i< nrows;i++){
            v.setValue(i, rowIds[i]);
        }
        // Column ids use the sample ids in header order.
        v = MetadataUtil.addRowVector(dataset.getColumnMetadata(), DatasetConstants.ID, String.class);

        int ncols = dataset.getColumnCount();
        for(int i=0;i< ncols;i++){
            v.setValue(i, sampleIds[i]);
        }

    }


    private boolean parseSamples() throws IOException {

        String s;
        boolean sampleFound = false;

        while ((s = br.readLine()) != null) {

            // Lines before ^SAMPLE are skipped, including any platform rows left unread.
            if (s.startsWith("^SAMPLE")) {
                sampleFound = true;
                break;
            }
        }

        // We are done
        if (!sampleFound) {
            return false;
        }

        String sampleId = s.substring(s.indexOf('=') + 1).trim();
        // The id must be one listed in the header; otherwise get returns null and unboxing throws
        // NullPointerException.
        int sampleColumnIndex = sampleIdToIndex.get(sampleId);

        // Lines are read up to !sample_table_begin; end of file here leaves s null and startsWith
        // throws.
        while (true) {

            s = br.readLine();
            if (s.startsWith("!sample_table_begin")) {
                break;
            }

            // "!Sample_characteristics_ch1 = age: 5" stores "5" under category "age" for this
            // sample; text without a colon is ignored.
            if (s.startsWith("!Sample_characteristics")) {
                String text = s.substring(s.indexOf('=') + 1);
                int cIndex = text.indexOf(':');
                if (cIndex != -1) {
                    String category = text.substring(0, cIndex).trim();
                    String[] array = categoryToValues.get(category);
                    if (array == null) {
                        array = new String[dataset.getColumnCount()];
                        categoryToValues.put(category, array);
                    }
                    String value = text.substring(cIndex + 1).trim();
                    array[sampleColumnIndex] = value;
                }
            }
        }

        // The sample table header is read only to size the token buffer.
        String sampleTableHeader = br.readLine();
        String[] header = IOUtil.split(sampleTableHeader);

        String[] tokens = new String[header.length];
        int rows = dataset.getRowCount();
        // At most one line per dataset row is read, and the end marker can stop the loop earlier.
        // Rows a sample omits keep NaN, and an end marker left unread is skipped by the next
        // ^SAMPLE search.
        for (int i = 0; i < rows; i++) {

            s = br.readLine();
            IOUtil.split(s, tokens, '\t');
            String rowId = tokens[0];
            // The end-marker line is looked up too, which is why the marker test comes before the
            // null check that would reject it.
            Integer rowIndex = rowIdToIndex.get(rowId);

            if(rowId.equals("!sample_table_end")){
                break;
            }
                
            if (rowIndex == null) {
                throw new IOException("Identifier " + rowId + " not found.");
            }
            // The second tab field is the value, e.g. "P1\t2.5" sets row P1 to 2.5 in this
            // sample's column.
            dataset.setValue(rowIndex, sampleColumnIndex, ParserHelper.parseFloatNaN(tokens[1]));

        }

        return true;

    }
}
