/*
 * Parses a tab-separated RES expression file into a row-major float dataset wrapped in a project.
 * read opens the file, readHeader takes the first three lines (column names, an ignored line, the
 * row count) and builds the dataset with its metadata vectors, then readData fills one dataset row
 * per remaining line. The open reader and the row and column counts are kept in fields, so
 * readData depends on readHeader having run first on the same reader. Optional A/P/M calls go into
 * an extra object series when setKeepCalls(true) is called before read.
 */
package org.tornenex.genee.io.matrix.res;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

/**
 * Reader for RES files.
 */
public class ResReader implements ProjectReader {

    /**
     * Fixed and unmodifiable, so callers cannot change the suffixes this reader claims.
     */
    private List<String> fileSuffixes = Collections.unmodifiableList(Arrays.asList("res"));
    private BufferedReader reader;
    private int rows;
    private int columns;
    /**
     * Read only inside readData, so it must be set before read to take effect; false skips the
     * call tokens entirely.
     */
    private boolean keepCalls = false;

    /**
     * Each parsed call reuses one of these three instances instead of creating a new Character per
     * cell.
     */
    private static final Character A = Character.valueOf('A');
    private static final Character M = Character.valueOf('M');
    private static final Character P = Character.valueOf('P');

    public List<String> getFileSuffixes() {
        return fileSuffixes;
    }

    public String getFormatName() {
        return "res";
    }

    public Project read(String file) throws IOException {
        try {
            // Uses a 1 MiB buffer; the finally block closes this reader on every exit path,
            // including a failed header.
            reader = new BufferedReader(new InputStreamReader(IOUtil.getInputStream(file)), 1024 * 1024);
            RowMajorArray2DDataset dataset = readHeader(file);
            readData(dataset);
            return new DefaultProject(dataset);
        } catch (OutOfMemoryError t) {
            // The counts are zeroed before the error is rethrown; the reader is still closed by
            // the finally block.
            rows = 0;
            columns = 0;
            throw t;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public void setKeepCalls(boolean keepCalls) {
        this.keepCalls = keepCalls;
    }

    private String getRowString(int rows) {
        // Only exactly one row reads as singular; it is used in the missing-rows message.
        if (rows == 1) return "row";
        else return "rows";
    }

    private void readData(RowMajorArray2DDataset dataset) throws IOException, IOException {

        // Each data line holds a description, an id, then a value token and a call token per
        // column, so 3 columns gives 2*3+2 = 8 tokens.
        int expectedColumns = 2 * this.columns + 2;
        int rowIndex = 0;
        String s;
        String[] tokens = new String[expectedColumns];
        boolean nonNullRowDesc = false; // true if at least one row description is not null
        // Index 1 is the Description vector because readHeader adds Id first and Description
        // second.
        Vector rowDescVector = dataset.getRowMetadata().get(1);

        int callSeriesIndex = -1;
        if (keepCalls) {
            // The series index stays -1 when calls are not kept and is only used under the same
            // keepCalls check.
            callSeriesIndex = dataset.addSeries("A-P calls", Character.class);
        }

        s = reader.readLine();

        while (s != null) {

            // If the number of data rows exceeds the number we've been told to expect, throw an exception. The only
            // exception to this is if the excess rows are all whitespace. In that case just ignore them.

            if (rowIndex >= rows) {
                if (s.trim().equals("")) { // Blank rows at the end are okay. Exclude from count.
                    // This decrement cancels the increment at the end of the loop, so trailing
                    // blank lines leave rowIndex at rows and pass the final count check.
                    rowIndex--;
                } else {
                    // For example, with rows = 3 and a non-blank fourth data line, rowIndex is 3
                    // and the message reads "Read 4, expected 3".
                    int rowsRead = rowIndex + 1;
                    throw new IOException("More data rows than expected. Read " + rowsRead + ", expected " + rows + ".");
                }
            } else {
                IOUtil.split(s, tokens, '\t');

                // Get/store description
                String desc = "".equals(tokens[0]) ? null : new String(tokens[0]);
                // An empty first token is not stored, leaving that row's description unset.
                if (desc != null) {
                    rowDescVector.setValue(rowIndex, desc);
                    nonNullRowDesc = true;
                }

                // Get/store ID
                String rowName = new String(tokens[1]);
                // Column 0 of the row metadata is the Id vector created in readHeader.
                dataset.getRowMetadata().setValue(rowIndex, 0, rowName);

                // Get/store data and calls
                int columnIndex = 0;
                int tokenIndex = 2;
                while (columnIndex < columns) {
                    try {
                        // The message counts data rows from 1 without the three header lines, and
                        // gives the column as a zero-based index.
                        float data = ParserHelper.parseFloatNaN(tokens[tokenIndex]);
                        dataset.setValue(rowIndex, columnIndex, data);
                    } catch (NumberFormatException nfe) {
                        throw new IOException("Data at line number " + (rowIndex + 1) + " and column " + columnIndex +
                                " is not a number.");
                    }

                    if (keepCalls) {
                        // The call token sits right after its value token, at tokenIndex + 1.
                        String callString = tokens[tokenIndex + 1];
                        // Any string other than exactly "P", "A" or "M", including lower case or
                        // empty, is stored as null.
                        Character call = null;
                        if ("P".equals(callString)) {
                            call = P;
                        } else if ("A".equals(callString)) {
                            call = A;
                        } else if ("M".equals(callString)) {
                            call = M;
                        }
                        dataset.setObjectValue(rowIndex, columnIndex, call, callSeriesIndex);
                    }

                    columnIndex++;
                    tokenIndex = tokenIndex + 2;
                }
            }

            s = reader.readLine();
            rowIndex++;
        }

        // Catches files with fewer lines than the header promised, for example 3 lines against a
        // count of 5 gives "Read 3 rows, expected 5".
        if (rowIndex != rows) {
            throw new IOException("Missing data rows. Read " + rowIndex + " " + getRowString(rowIndex) +
                    ", expected " + rows);
        }

        // Special case: if no row had a non-null description, remove the row description vector

        if (!nonNullRowDesc) {
            // When every description was empty, only the Id vector is left in the row metadata.
            dataset.getRowMetadata().remove(1);
        }
    }

    /**
     * Consumes exactly three lines, leaving the reader at the first data row, and sets the rows
     * and columns fields that readData relies on.
     */
    private RowMajorArray2DDataset readHeader(String file) throws IOException {

        // Read the first line, which holds the column names
        String sampleIdLine = reader.readLine();
        // Read the second line and discard it
        reader.readLine();
        // Read the third line (which contains the number of rows)
        String numberOfRowsLine = reader.readLine();

        ResHeader header = readResHeader(sampleIdLine, numberOfRowsLine);

        columns = header.columns.size();
        rows = header.rows;

        // The order of the addRowVector calls below fixes Id at index 0 and Description at index
        // 1, which readData depends on.
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(IOUtil.getName(file), rows, columns);

        // Add default row vectors
        MetadataUtil.addRowVector(dataset.getRowMetadata(), "Id", String.class);
        MetadataUtil.addRowVector(dataset.getRowMetadata(), "Description", String.class);
        Vector columnNames = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "Id", String.class);

        for (int j = 0; j < columns; j++) {
            columnNames.setValue(j, header.columns.get(j));
        }

        return dataset;
    }

    /**
     * Static and given only the two header lines, so it validates a header without an open reader
     * or dataset.
     */
    public static ResHeader readResHeader(String sampleIdLine, String numberOfRowsLine) throws IOException {

        List<String> sampleNamesList = new ArrayList<String>();

        // Get the column names
        if (sampleIdLine == null || sampleIdLine.length() <= 0) {
            throw new IOException("Missing column names.");
        } else {
            String[] tokens = IOUtil.split(sampleIdLine);

            // if there are fewer than two tokens, this is not a valid .res file
            if (tokens == null || tokens.length == 0 || tokens.length == 1) {
                // A valid line needs at least the description and accession tokens.
                throw new IOException("Unable to parse line 1");
            }

            // first token is description and second token is accession
            String desc = tokens[0];
            String acc = tokens[1];

            int i = 1;
            int j = 1;
            int len = tokens.length;

            // sample names start at token[2], every other token
            for (i = 2; i < len; i = i + 2, j++) {
                String sampleName = tokens[i].trim();
                sampleNamesList.add(sampleName);
            }

            // The loop ends with i as the first even index at or past the token count, so this
            // passes only for an odd count: 5 tokens gives names at 2 and 4 and i = 6; 4 tokens
            // gives i = 4 and 3 differs from 4.
            if (i - 1 != tokens.length) {
                //found more labels
                for (int k = i - 2; k < tokens.length; k++) {
                    // The tokens from index i-2 on are appended so the message shows the labels
                    // around the mismatch.
                    sampleNamesList.add(tokens[k]);
                }
                throw new IOException("Line 1 does not contain the correct number of tabs. Column names: " + sampleNamesList);
            }
        }

        int columns = sampleNamesList.size();

        // At least one column is required
        if (columns == 0) {
            throw new IOException("Number of columns must be greater than 0.");
        }

        int rows = 0;

        // Get the number of rows.
        if (numberOfRowsLine == null || numberOfRowsLine.trim().length() <= 0) {
            throw new IOException("Number of rows missing.");
        } else {
            try {
                // The line is trimmed first; a non-integer value is reported the same way as a
                // missing one.
                rows = Integer.parseInt(numberOfRowsLine.trim());
            } catch (NumberFormatException e) {
                throw new IOException("Number of rows missing.");
            }

            if (rows <= 0) {
                throw new IOException("Number of rows must be greater than 0.");
            }

            return new ResHeader(rows, sampleNamesList);
        }
    }

    /**
     * A plain holder whose list is the one built by readResHeader, with the number of columns
     * taken from its size.
     */
    public static class ResHeader {

        public List<String> columns;
        public int rows;

        public ResHeader(int rows, List<String> columns) {
            this.rows = rows;
            this.columns = columns;
        }
    }
}
