/*
 * Writes a project's sorted and filtered dataset as a tab-separated grid. First comes one line per
 * column metadata field, carrying its values across the data columns. Then comes a line of row
 * metadata field names, and then one line per data row with its row metadata values followed by
 * its data values. The leading tabs on the column metadata lines put the field names in the last
 * row metadata column, so their values line up over the data columns below.
 */
package org.tornenex.genee.io.matrix;

import java.io.IOException;
import java.io.PrintWriter;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;

public class TxtProjectWriter implements ProjectWriter {
    /**
     * Accepted endings, compared against the lowercased name so ".TXT" also passes.
     */
    private static final String[] EXTENSIONS = {".txt", ".tab", ".xls", ".xlsx"};

    /**
     * Any name not ending in an accepted extension gets ".txt" appended, so "out.csv" becomes
     * "out.csv.txt".
     */
    public String checkFileExtension(String filename) {
        String name = filename.toLowerCase();
        boolean ok = false;
        for (String ext : EXTENSIONS) {
            if (name.endsWith(ext)) {
                ok = true;
                break;
            }
        }
        if (!ok) {
            filename += ".txt";
        }
        return filename;
    }

    public String getFormatName() {
        return "txt";
    }

    public void write(Project project, PrintWriter pw) throws IOException {
        Dataset dataset = project.getSortedFilteredDataset();
        MetadataModel columnMetadata = dataset.getColumnMetadata();
        MetadataModel rowMetadata = dataset.getRowMetadata();
        // Writes one line per column metadata field, padded with one tab fewer than the number of
        // row metadata fields. With 2 row fields and field "Id" over samples S1 and S2, the line
        // is a tab, "Id", then tab S1 and tab S2. Null values leave empty cells.
        for (int metadataIndex = 0, metadataCount = columnMetadata.getMetadataCount(); metadataIndex < metadataCount; metadataIndex++) {
            for (int rowMetadataIndex = 0, rowMetadataCount = rowMetadata.getMetadataCount() - 1; rowMetadataIndex < rowMetadataCount; rowMetadataIndex++) {
                pw.print("\t");
            }
            pw.print(columnMetadata.getColumnName(metadataIndex));
            for (int j = 0, cols = dataset.getColumnCount(); j < cols; j++) {
                Object obj = columnMetadata.getValue(j, metadataIndex);
                pw.print("\t");
                if (obj != null) {
                    pw.print(Formatter.toString(obj));
                }
            }
            pw.println();
        }

        // Only the row metadata names appear on this header line; the data columns are labelled by
        // the column metadata lines above.
        for (int metadataIndex = 0, metadataCount = rowMetadata.getMetadataCount(); metadataIndex < metadataCount; metadataIndex++) {
            if (metadataIndex > 0) {
                pw.print("\t");
            }
            pw.print(rowMetadata.getColumnName(metadataIndex));
        }
        pw.println();

        // Each row starts with its row metadata, printing null as an empty cell, then prints every
        // data value formatted and tab-separated.
        for (int i = 0, nrows = dataset.getRowCount(); i < nrows; i++) {
            for (int metadataIndex = 0, metadataCount = rowMetadata.getMetadataCount(); metadataIndex < metadataCount; metadataIndex++) {
                if (metadataIndex > 0) {
                    pw.print("\t");
                }
                Object obj = rowMetadata.getValue(i, metadataIndex);
                if (obj != null) {
                    pw.print(Formatter.toString(obj));
                }
            }
            for (int j = 0, ncols = dataset.getColumnCount(); j < ncols; j++) {
                pw.print("\t");
                pw.print(Formatter.format(dataset.getValue(i, j)));
            }
            pw.println();

        }
    }
}
