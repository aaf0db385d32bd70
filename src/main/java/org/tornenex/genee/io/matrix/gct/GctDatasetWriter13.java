/*
 * Writes a dataset as GCT 1.3 text in this order: a version line, a line of counts, a header row,
 * one line per extra column-metadata field, then one line per data row. idFirst first reorders the
 * row and column metadata so that the ID field is at position 0. The annotation counts on the
 * second line leave out those ID fields. The StringConverter turns metadata values into text with
 * toString and data values with format.
 */
package org.tornenex.genee.io.matrix.gct;

import java.io.PrintWriter;

import org.tornenex.genee.io.util.StringConverter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataModelColumnView;

public class GctDatasetWriter13 {

    private StringConverter formatter;

    public GctDatasetWriter13(StringConverter formatter)
    {
        this.formatter = formatter;
    }

    public void write(Dataset dataset, PrintWriter pw)
    {
        int rows    = dataset.getRowCount();
        int ncols   = dataset.getColumnCount();
        MetadataModel rowMetadata = idFirst(dataset.getRowMetadata());
        MetadataModel columnMetadata = idFirst(dataset.getColumnMetadata());

        String version = "#1.3";
        pw.print(version);
        pw.println();

        int rowMetadataCount = rowMetadata.getMetadataCount();
        
        // For example, 3 rows and 4 columns, with row fields id and Description and column fields
        // id and group, give "3\t4\t1\t1".
        pw.print(rows + "\t" + ncols + "\t"  + (rowMetadataCount-1) +
                "\t" + (columnMetadata.getMetadataCount()-1) );
        pw.println();

        for (int i=0; i < rowMetadataCount; i++)
        {
            if (i > 0) pw.print("\t");
            String name = rowMetadata.getColumnName(i);
            // GctReader splits this combined first cell at its last '/' to get back both ID field
            // names.
            if (i == 0 && !name.equals(columnMetadata.getColumnName(0))) {
                // combine the ID fiends with a "/"
                name = name + "/"
                        + columnMetadata.getColumnName(0);   
            }
            pw.print(name);
        }

        for (int j=0; j < ncols; j++)
        {
            pw.print("\t");
            pw.print(formatter.toString(
                    columnMetadata.get(0).getValue(j)));
        }
        pw.println();

        int metadataSize = columnMetadata.getMetadataCount();
        for (int columnMetadataIndex = 1; columnMetadataIndex < metadataSize; columnMetadataIndex++)
        {
            pw.print(columnMetadata.getColumnName(columnMetadataIndex));
            // Each column-annotation line carries one "na" per row annotation, so its values line
            // up under the data columns; null values leave their cells empty.
            for (int i = 1; i < rowMetadataCount; i++)   // fill the row annotation columns with "na"
            {
                pw.print("\t");
                pw.print("na");
            }
            for (int j = 0; j < ncols; j++)
            {
                pw.print("\t");
                Object value = columnMetadata.getValue(j, columnMetadataIndex);
                if (value != null)
                {
                    pw.print(formatter.toString(value));
                }
            }
            pw.println();
        }


        for (int i=0; i < rows; i++)
        {
            for (int rowMetadataIndex = 0; rowMetadataIndex < rowMetadataCount; rowMetadataIndex++)
            {
                if (rowMetadataIndex > 0) pw.print("\t");

                Object value = rowMetadata.getValue(i, rowMetadataIndex);
                if (value != null)
                {
                    pw.print(formatter.toString(value));
                }
            }
            for (int j=0; j < ncols; j++)
            {
                pw.print("\t");
                pw.print(formatter.format(dataset.getValue(i, j)));
            }
            pw.println();
        }
    }

    /**
     * Gives a view with the "id" field moved to position 0 and the other fields after it in their
     * original order; fields [name, id, desc] give order [1, 0, 2]. If "id" is already first or is
     * not found (-1), the model is returned unchanged. GctWriter12 also calls this.
     */
    public static MetadataModel idFirst(MetadataModel model)
    {
        int idIndex = model.getColumnIndex("id");
        if (idIndex > 0) {
            int[] order = new int[model.getMetadataCount()];
            order[0] = idIndex;
            int j = 1;
            for (int i=0, count=model.getMetadataCount(); i < count; i++) {
                if (i != idIndex) order[j++] = i;
            }
            return new MetadataModelColumnView(model, order);
        } else {
            return model;
        }
    }
}
