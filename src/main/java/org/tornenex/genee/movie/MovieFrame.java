package org.tornenex.genee.movie;

import org.tornenex.genee.matrix.Dataset;

/**
 * A frame in a GENE-E "movie".
 * <p/>
 * The name must not be null.
 * <p/>
 * Empty row or column index arrays are stored as null.
 */
public class MovieFrame {
  private Dataset dataset;
  private int[] rowModelIndices;
  private int[] columnModelIndices;
  private String name;
  
  public MovieFrame(String name, Dataset fullDataset, int[] rowModelIndices,
      int[] columnModelIndices)
  {
    if (name == null) throw new NullPointerException("name is null");
    this.name = name;
    this.dataset = fullDataset;
    if (rowModelIndices != null && rowModelIndices.length == 0) {
      rowModelIndices = null;
    }
    this.rowModelIndices = rowModelIndices;
    if (columnModelIndices != null && columnModelIndices.length == 0) {
      columnModelIndices = null;
    }
    this.columnModelIndices = columnModelIndices;
  }
  
  public Dataset getDataset() {return dataset;}
  public String getName() {return name;}
  public int[] getRowModelIndices() {return rowModelIndices;}
  public int[] getColumnModelIndices() {return columnModelIndices;}
}
