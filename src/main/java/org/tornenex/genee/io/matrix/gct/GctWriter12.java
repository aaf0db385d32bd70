/*
 * Writes the project's sorted and filtered dataset as GCT #1.2 text. The output is a version line,
 * the row and column counts, a header of name, Description and column IDs, then one line per row
 * with its ID, one description and its values. Only the ID fields and one row description are
 * written; all other row and column metadata are left out.
 */
package org.tornenex.genee.io.matrix.gct;

import java.io.IOException;
import java.io.PrintWriter;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectWriter;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;

public class GctWriter12 implements ProjectWriter
{
    public static final String FORMAT_NAME = "gct#1.2";

    @Override
    public String checkFileExtension(String filename)
    {
        // The check ignores case, so "data.GCT" is kept as is and "data" becomes "data.gct".
        if (!filename.toLowerCase().endsWith(".gct"))
        {
            filename += ".gct";
        }
        return filename;
    }

    @Override
    public String getFormatName()
    {
        return FORMAT_NAME;
    }

    @Override
    public void write(Project project, PrintWriter pw) throws IOException
    {
        Dataset dataset = project.getSortedFilteredDataset();

        int rows = dataset.getRowCount();
        int columns = dataset.getColumnCount();

        String version = "#1.2";
        pw.print(version);
        pw.print("\n");

        pw.print(rows + "\t" + columns);
        pw.print("\n");

        MetadataModel rowMetadata = GctDatasetWriter13.idFirst(dataset.getRowMetadata());
        MetadataModel columnMetadata = GctDatasetWriter13.idFirst(dataset.getColumnMetadata());
        String name;
        // Matching ID field names give the plain header "Name", which GctReader reads back as "Id"
        // on both sides; different names are joined as "row/column" so that both survive a read.
        if (rowMetadata.getColumnName(0).equals(columnMetadata.getColumnName(0))) {
            name = "Name";
        } else {
            // combine the ID fiends with a "/"
            name = rowMetadata.getColumnName(0) + "/"
                    + columnMetadata.getColumnName(0);
        }
        pw.print(name);
        pw.print("\t");
        pw.print("Description");

        Vector columnIds = columnMetadata.get(0);
        for (int j = 0; j < columns; j++)
        {
            pw.print("\t");
            pw.print(Formatter.toString(columnIds.getValue(j)));
        }

        // When no field is named "Description", the second row field is used, which after idFirst
        // is the first non-ID field; with only an ID field, the description cells stay empty.
        Vector rowDescriptions = rowMetadata.get("Description");
        if (rowDescriptions == null && rowMetadata.getMetadataCount() > 1) {
            rowDescriptions = rowMetadata.get(1);
        }

        Vector rowIds = rowMetadata.get(0);
        for (int i = 0; i < rows; i++)
        {
            // Each row line begins with its own newline, so the single newline after the loop ends
            // the last line.
            pw.print("\n");
            pw.print(Formatter.toString(rowIds.getValue(i)));
            pw.print("\t");

            Object rowDescription = rowDescriptions != null ? rowDescriptions.getValue(i) : null;
            if (rowDescription != null)
            {
                pw.print(Formatter.toString(rowDescription));
            }
            for (int j = 0; j < columns; j++)
            {
                pw.print("\t");
                pw.print(Formatter.format(dataset.getValue(i, j)));
            }
        }
        pw.print("\n");
    }
}
