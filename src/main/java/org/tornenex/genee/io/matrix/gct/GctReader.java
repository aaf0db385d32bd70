/*
 * Parses GCT text into a RowMajorArray2DDataset, and wraps it in a DefaultProject when reading
 * from a file path. Parsing is one pass. The first three lines give the version, the dimensions
 * and the header. #1.3 files then have column-annotation lines, and every remaining line is a data
 * row: its ID, its row annotations, then numeric values. In #1.2 there is one description column,
 * and ID or description cells may hold pipe-separated name=value pairs, which pipeSplit stores as
 * metadata fields. The dimensions and the compiled patterns are instance fields, set again on each
 * read.
 */
package org.tornenex.genee.io.matrix.gct;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class GctReader implements ProjectReader
{
    private int rows;
    private int ncols;
    private List<String> suffixes = Collections.unmodifiableList(Arrays.asList("gct"));
    private Pattern pipePatten;
    private Pattern equalsPattern;


    @Override
    public java.util.List<String> getFileSuffixes() {
        return suffixes;
    }

    @Override
    public java.lang.String getFormatName() {
        return "gct";
    }

    /**
     * The stream is closed in finally even when parsing fails; the dataset is named by
     * IOUtil.getName of the path.
     */
    @Override
    public Project read(String file) throws IOException {
        InputStream is = null;
        try {
            is = IOUtil.getInputStream(file);
            return new DefaultProject(read(IOUtil.getName(file), is));
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public Dataset read(String datasetName, InputStream is) throws IOException {

        LineNumberReader reader = new LineNumberReader(new InputStreamReader(is),
                1024*1024);
        String versionLine = reader.readLine();
        String dimensionsLine = reader.readLine();
        String columnNamesLine = reader.readLine();
        if (versionLine == null || dimensionsLine == null || columnNamesLine == null) {
            throw new IOException("Expected a version line, a dimensions line, and a column names line.");
        }
        versionLine = versionLine.trim();
        dimensionsLine = dimensionsLine.trim();

        // Any version line other than "#1.3" is parsed as #1.2.
        int version = 2;
        if ("#1.2".equals(versionLine)) {
            version = 2;
        } else if ("#1.3".equals(versionLine)) {
            version = 3;
        }

        String[] dimensions = IOUtil.split(dimensionsLine);
        int numRowAnnotations = 1;
        int numColumnAnnotations = 0;
        Dataset dataset;

        // The dataset is created from the first two numbers before the annotation counts are
        // checked. A #1.3 line with fewer than four numbers is turned into a NumberFormatException
        // so it takes the same error path as a non-numeric value.
        try {
            rows = Integer.parseInt(dimensions[0]);
            ncols = Integer.parseInt(dimensions[1]);
            dataset = new RowMajorArray2DDataset(datasetName, rows, ncols);
            if (version == 3) {
                if (dimensions.length < 4) {
                    throw new NumberFormatException();
                }
                numRowAnnotations = Integer.parseInt(dimensions[2]);
                numColumnAnnotations = Integer.parseInt(dimensions[3]);
            }
        } catch (NumberFormatException nfe) {
            if (version == 2) {
                throw new IOException("Line number " + (reader.getLineNumber() - 1) + " should contain the number of " +
                    "rows and the number of columns separated by a tab.");
            } else {
                throw new IOException("Line number " + (reader.getLineNumber() - 1) + " should contain the number of " +
                        "rows, the number of columns, the number of row annotations, and the number of column annotations " +
                        "separated by a tab.");
            }
        }

        if (rows <= 0 || ncols <= 0) {
            throw new IOException("Number of rows and columns must be greater than 0.");
        }

        String[] columnNamesArray = IOUtil.split(columnNamesLine);

        // #1.2 needs ncols plus two header cells, for name and description; numRowAnnotations
        // stays 1 there, so the general check below expects the same count.
        if (version == 2) {
            int expectedColumns = ncols + 2;
            if (columnNamesArray.length != expectedColumns) {
                throw new IOException("Expected " + (expectedColumns -2) + " column names, but read "
                        + (columnNamesArray.length -2) + " column names on line " + reader.getLineNumber() + ".");
            }
        }

        if (columnNamesArray.length != ncols + numRowAnnotations + 1) {
            throw new IOException("Expected " + ncols + " columns.");
        }

        String name = columnNamesArray[0];
        // For example, "gene/sample" gives row ID field "gene" and column ID field "sample"; a
        // cell with no '/', or one that ends with '/', leaves both fields as "Id".
        int slashIndex = name.lastIndexOf('/');
        String columnIdFieldName = "Id";
        String rowIdFieldName = "Id";
        if (slashIndex != -1 && slashIndex < name.length()-1) {
            rowIdFieldName = name.substring(0, slashIndex).trim();
            columnIdFieldName = name.substring(slashIndex+1).trim();
        }
        Vector columnIds = MetadataUtil.addRowVector(dataset.getColumnMetadata(), columnIdFieldName, String.class);

        for (int j = 0; j < ncols; j++) {
            String columnName = columnNamesArray[j+numRowAnnotations+1];
            columnIds.setValue(j, columnName);
        }
        MetadataUtil.addRowVector(dataset.getRowMetadata(), rowIdFieldName, String.class);
        // Row field 0 is the ID, and in #1.3 the annotation fields follow in header order, so
        // annotation k is field k+1, which is the index the data loop writes to; an empty header
        // cell is named "Description".
        if (version == 3) {
            for (int j=0; j < numRowAnnotations; j++) {
                String desc = "".equals(columnNamesArray[j+1]) ? "Description" : columnNamesArray[j+1];
                MetadataUtil.addRowVector(dataset.getRowMetadata(), desc, String.class);
            }
        }

        int dataColumnStart = numRowAnnotations + 1;
        int ntokens = ncols + numRowAnnotations + 1;
        // One token buffer, sized for a full line, is reused for every annotation line and data
        // line.
        String[] tokens = new String[ntokens];

        if (numColumnAnnotations > 0) {
            // Each annotation line starts with the field name, then its row-annotation cells,
            // which are skipped; the values start at dataColumnStart.
            for (int columnAnnotationIndex =0; columnAnnotationIndex < numColumnAnnotations; columnAnnotationIndex++) {
                String line = reader.readLine();
                IOUtil.split(line, tokens, '\t');
                Vector v = MetadataUtil.addRowVector(dataset.getColumnMetadata(), tokens[0], String.class);
                for (int j=0; j < ncols; j++) {
                    v.setValue(j, tokens[j+dataColumnStart]);
                }
            }
        }

        int rowIndex = 0;
        pipePatten = Pattern.compile("\\|");
        equalsPattern = Pattern.compile("=");

        // In #1.2 each column ID is scanned for name=value pairs after its first pipe segment, so
        // "S1|age=5" adds column field age with value 5. The ID is written back unchanged because
        // pipeSplit returns its input.
        if (version == 2) {
            for (int j=0; j < ncols; j++) {
                columnIds.setValue(j,
                        pipeSplit(dataset.getColumnMetadata(), 1, j, 0, (String) columnIds.getValue(j), false));
            }
        }



        for (String s = reader.readLine(); s != null; s = reader.readLine()) {

            // Once all expected rows are read, blank lines are skipped but any other line is an
            // error; rowsRead counts the rejected line.
            if (rowIndex >= rows) {
                if (!s.trim().equals("")) {
                    int rowsRead = rowIndex+1;
                    throw new IOException("More data rows than expected on line " + reader.getLineNumber() + ". Read " + rowsRead +", expected " + rows + ".");
                } else {
                    // skip trailing blank lines without counting them
                    continue;
                }
            }

            IOUtil.split(s, tokens, '\t');

            if (version == 2) {
                dataset.getRowMetadata().setValue(rowIndex, 0, new String(tokens[0]));

                // Here every pipe segment, including the first, must be a name=value pair for
                // fields to be added, as in "sym=ABC|chr=1". The full text is then stored in
                // Description, which is created the first time a non-empty description appears.
                String rowMetadataValue = pipeSplit(dataset.getRowMetadata(), 0, rowIndex, -1, tokens[1], true);

                if (rowMetadataValue != null && !rowMetadataValue.equals("")) {
                    int descVectorIndex = dataset.getRowMetadata().getColumnIndex("Description");
                    if (descVectorIndex == -1) {
                        MetadataUtil.addRowVector(dataset.getRowMetadata(), "Description", String.class);
                        descVectorIndex = dataset.getRowMetadata().getColumnIndex("Description");
                    }
                    dataset.getRowMetadata().setValue(rowIndex, descVectorIndex, new String(rowMetadataValue));
                }
            } else {   // #1.3: id followed by the row annotation columns
                for (int rowAnnotationIndex =0,
                         length=numRowAnnotations+1;
                     rowAnnotationIndex < length; rowAnnotationIndex++) {
                    String rowMetadataValue = tokens[rowAnnotationIndex];
                    if (rowMetadataValue != null && !rowMetadataValue.equals("")) {
                        dataset.getRowMetadata().setValue(rowIndex, rowAnnotationIndex, new String(rowMetadataValue));
                    }
                }
            }

            // columnIndex advances only after a successful parse; a bad token ends the read and
            // reports its line number and zero-based data column.
            for (int columnIndex =0; columnIndex < ncols; ) {
                String token = tokens[columnIndex+dataColumnStart];
                try {
                    dataset.setValue(rowIndex, columnIndex, ParserHelper.parseFloatNaN(token));
                    columnIndex++;
                } catch (NumberFormatException nfe) {
                    throw new IOException(token + " at line number " + reader.getLineNumber() + " and column " + columnIndex + " is not a number.");
                }
            }
            rowIndex++;
        }

        if (rowIndex != rows) {
            throw new IOException("Missing data rows. Read " + rowIndex + " " + getRowString(rowIndex) +", expected " + rows);
        }
        return dataset;
    }

    protected String getColumnString(int cols) {
        return cols == 1 ? "column" : "columns";
    }

    protected String getRowString(int rows) {
        return rows == 1 ? "row" : "rows";
    }

    /**
     * If text has at least two '|' segments, each segment from startPipeTokenIndex on is stored as
     * a metadata field at metadataRowIndex. A missing field is created through addRowVector when
     * isRows is true and through addColumnVector otherwise. Scanning stops at the first segment
     * that does not split into exactly two parts on '=', and fields stored before it are kept. The
     * text is returned as given in every case.
     */
    private String pipeSplit(MetadataModel metadata, int startPipeTokenIndex, int metadataRowIndex, int pipeTokenValueIndex, String text, boolean isRows)
    {
        String[] pipeTokens = pipePatten.split(text);

        if (pipeTokens.length > 1) {
            for (int k=startPipeTokenIndex, length=pipeTokens.length; k < length; k++) {

                String token = pipeTokens[k];
                String[] equalsTokens = equalsPattern.split(token);

                if (equalsTokens.length != 2) {
                    return text;
                } else {
                    String metadataName = equalsTokens[0];
                    String metadataValue = equalsTokens[1];
                    int metadataColumnIndex = metadata.getColumnIndex(metadataName);

                    if (metadataColumnIndex == -1) {
                        if (isRows) {
                            MetadataUtil.addRowVector(metadata, metadataName, String.class);
                        } else {
                            MetadataUtil.addColumnVector(metadata, metadataName, String.class);
                        }
                        metadataColumnIndex = metadata.getColumnIndex(metadataName);
                    }
                    metadata.setValue(metadataRowIndex, metadataColumnIndex, metadataValue);
                }
            }
        }
        return text;
    }

}
