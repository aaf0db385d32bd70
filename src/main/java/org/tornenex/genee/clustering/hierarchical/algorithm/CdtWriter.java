package org.tornenex.genee.clustering.hierarchical.algorithm;

import java.io.IOException;
import java.io.PrintWriter;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectWriter;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Vector;

/**
 * CDT file writer.
 */
public class CdtWriter implements ProjectWriter {
  
  
  /**
   * Format identifier.
   */
  static final String FORMAT_NAME = "cdt";

  /**
   * Checks if a given filename is valid for this writer. If not, returns a
   * fixed (potentially corrected) filename.
   *
   * @param filename the filename to check
   * @return the fixed filename
   */
  public String checkFileExtension(final String filename) {
    // The check ignores case, so "A.CDT" is kept; any other name gets ".cdt" appended, even one
    // with another extension.
    String s = filename;
    if (!s.toLowerCase().endsWith(".cdt")) {
      s = s + ".cdt";
    }
    return s;
  }

  /**
   * Returns the format name.
   *
   * @return the format name
   */
  public String getFormatName() {
    return FORMAT_NAME;
  }

  /**
   * Writes the sorted and filtered dataset of the given project.
   *
   * @param project the project to write
   * @param pw      the writer to write to
   * @throws IOException if an IO error occurs
   */
  public void write(final Project project, final PrintWriter pw)
      throws IOException {
    Dataset dataset = project.getSortedFilteredDataset();

    // An index of -1 marks absent metadata, and every use below is guarded by that test.
    int arrayIdIndex = dataset.getColumnMetadata().getColumnIndex("array id");
    int geneIdIndex  = dataset.getRowMetadata().getColumnIndex("gene id");

    // The GID column appears only when rows carry a gene id, and the AID row adds one empty cell
    // to stay aligned with it.
    if (geneIdIndex != -1) {
      pw.print("GID\t");
    }
    pw.print("ID\tNAME");
    for (int j = 0, columns = dataset.getColumnCount(); j < columns; j++) {
      pw.print("\t");
      pw.print(Formatter.toString(dataset.getColumnMetadata().get(0).getValue(j)));
    }
    pw.println();

    // Two empty cells put array ids under the data columns, past ID and NAME. This row is written
    // even when there are no array ids.
    pw.print("AID\t\t");
    if (geneIdIndex != -1) {
      pw.print("\t");
    }
    if (arrayIdIndex != -1) {
      for (int j = 0, columns = dataset.getColumnCount(); j < columns; j++) {
        if (j > 0) {
          pw.print("\t");
        }
        pw.print(Formatter.toString(dataset.getColumnMetadata().get(arrayIdIndex).getValue(j)));
      }
    }
    pw.println();

    Vector descriptionVector = dataset.getRowMetadata().get("Description");

    // NAME falls back to the second row metadata vector when there is no Description vector; with
    // a single vector no description is used.
    if ((descriptionVector == null) && (dataset.getRowMetadata().getMetadataCount() > 1)) {
      descriptionVector = dataset.getRowMetadata().get(1);
    }
    
    for (int i = 0, rows = dataset.getRowCount(); i < rows; i++) {
      if (geneIdIndex != -1) {
        pw.print(dataset.getRowMetadata().getValue(i, geneIdIndex));
        pw.print("\t");
      }
      pw.print(Formatter.toString(dataset.getRowMetadata().get(0).getValue(i)));
      pw.print("\t");

      Object desc = null;
      if (descriptionVector != null) {
        desc = descriptionVector.getValue(i);
      }
      pw.print(Formatter.toString(desc));

      for (int j = 0, columns = dataset.getColumnCount(); j < columns; j++) {
        pw.print("\t");
        float value = dataset.getValue(i, j);

        // Missing values (NaN) are written as empty cells.
        pw.print(Float.isNaN(value) ? "" : (Formatter.format(value)));
      }

      pw.println();
    }
  }
}
