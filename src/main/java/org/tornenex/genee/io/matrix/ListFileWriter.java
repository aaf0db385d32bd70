/*
 * Writes a project's sorted and filtered dataset as a long, one-cell-per-line table. Each output
 * line holds the numeric series values for one row and column pair, followed by all row metadata
 * for that row and all column metadata for that column. A header line names the numeric series,
 * then the row metadata fields, then the column metadata fields, in the same order.
 */
package org.tornenex.genee.io.matrix;

import gnu.trove.list.array.TIntArrayList;

import java.io.IOException;
import java.io.PrintWriter;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class ListFileWriter implements ProjectWriter {


    /**
     * When false the dataset is replaced by its transposed view, so rows and columns swap roles in
     * the output.
     */
    private boolean rowMajorOrder = true;

    public static final String FORMAT = "List Row";

    /**
     * Appends ".txt" only when the name has no dot anywhere, so "out" becomes "out.txt" while
     * "my.data" is kept as given.
     */
    public String checkFileExtension(String filename) {
        if (filename.indexOf('.') == -1) {
            filename += ".txt";
        }
        return filename;
    }

    public String getFormatName() {
        return FORMAT;
    }

    public void write(Project project, PrintWriter pw) throws IOException {
        Dataset dataset = project.getSortedFilteredDataset();
        if (!rowMajorOrder) {
            dataset = DatasetUtil.transposeView(dataset);
        }

        // Find the series with numeric data
        TIntArrayList seriesIndices = new TIntArrayList();
        for (int i = 0, size = dataset.getSeriesCount(); i < size; i++) {
            // Only series whose class is a Number subtype or primitive float are written; other
            // series are left out of both the header and the value cells.
            if (Number.class.isAssignableFrom(dataset.getSeriesClass(i)) || float.class.isAssignableFrom(dataset.getSeriesClass(i))) {
                seriesIndices.add(i);
            }
        }

        for (int i = 0, nseries = seriesIndices.size(); i < nseries; i++) {
            if (i > 0) {
                pw.print("\t");
            }
            pw.print(dataset.getSeriesName(seriesIndices.getQuick(i)));
        }

        for (int i = 0, metadataCount = dataset.getRowMetadata().getMetadataCount(); i < metadataCount; i++) {
            pw.print("\t");
            pw.print(dataset.getRowMetadata().getColumnName(i));
        }

        for (int i = 0, metadataCount = dataset.getColumnMetadata().getMetadataCount(); i < metadataCount; i++) {
            pw.print("\t");
            pw.print(dataset.getColumnMetadata().getColumnName(i));
        }

        pw.println();

        // Rows form the outer loop and columns the inner one, so a 3-row, 2-column dataset gives 6
        // lines after the header, ordered (0,0), (0,1), (1,0) and so on.
        for (int i = 0, nrows = dataset.getRowCount(); i < nrows; i++) {
            for (int j = 0, ncols = dataset.getColumnCount(); j < ncols; j++) {
                for (int k = 0, nseries = seriesIndices.size(); k < nseries; k++) {
                    if (k > 0) {
                        pw.print("\t");
                    }
                    pw.print(Formatter.format(dataset.getValue(i, j, seriesIndices.getQuick(k))));
                }

                for (int k = 0, metadataCount = dataset.getRowMetadata().getMetadataCount(); k < metadataCount; k++) {
                    pw.print("\t");
                    pw.print(Formatter.toString(dataset.getRowMetadata().getValue(i, k)));
                }

                for (int k = 0, metadataCount = dataset.getColumnMetadata().getMetadataCount(); k < metadataCount; k++) {
                    pw.print("\t");
                    pw.print(Formatter.toString(dataset.getColumnMetadata().getValue(j, k)));
                }

                pw.println();

            }
        }
    }
}
