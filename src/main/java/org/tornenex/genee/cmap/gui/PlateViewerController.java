/*
 * Loads a spreadsheet into per-column string lists and lays its rows out on a plate grid for a
 * PlateViewer. The constructor reads the file and indexes each column by its first cell, the
 * header. setWell must then be called with a header name: it maps each data row to one or more
 * wells, builds a new dataset of nrows by ncolumns, and copies every column into it as a series
 * placed at those wells. The display setters pass through to the viewer, except the well property,
 * which rebuilds the dataset and then re-applies the viewer's current grid color, color, shape and
 * text series.
 */
package org.tornenex.genee.cmap.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.io.excel.ColumnMajorContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class PlateViewerController {
    public static final String WELL_PROPERTY = "Well";

    /**
     * Spreadsheet cells by column: element 0 of each list is the header and elements 1 onwards are
     * the data rows, so data row r sits at index r.
     */
    private List<String>[] columns;
    /**
     * Header to column index; columns with no cells are left out, and a repeated header keeps the
     * later column.
     */
    private HashMap<String, Integer> nameToIndex;

    private PlateViewer plateViewer;

    /**
     * Wells for each data row: coordinates[r - 1] lists the wells of data row r and may be empty.
     */
    private List<MatrixElement>[] coordinates;

    private static String DEFAULT_COLOR = "pert_type";
    private static String DEFAULT_SHAPE = "pert_type";
    private static String DEFAULT_WELL = "det_well";

    private int nrows = 16;
    private int ncolumns = 24;

    private String wellSeriesName = DEFAULT_WELL;

    public PlateViewerController(String file) throws IOException {
        this(file, 16, 24);
    }

    public PlateViewerController(String file, int nrows, int ncolumns) throws IOException {
        this.nrows = nrows;
        this.ncolumns = ncolumns;
        ColumnMajorContentHandler handler = new ColumnMajorContentHandler();
        // The reader is built only for its effect on the handler, from which the columns are read
        // next.
        new ExcelReader(file, handler);
        columns = handler.getColumns();

        nameToIndex = new HashMap<>();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].size() > 0) {
                nameToIndex.put(columns[i].get(0), i);
            }
        }

        plateViewer = new PlateViewer();
    }

    public String getDisplay(String property) {
        // The well series is held by this controller, while every other property is asked of the
        // viewer.
        if (property.equals(WELL_PROPERTY)) return wellSeriesName;
        else return plateViewer.getDisplay(property);
    }

    public PlateViewer getPlateViewer() {
        return plateViewer;
    }

    public void reset() {
        // The well goes first because it replaces the viewer's dataset, so the setters after it
        // act on the new one.
        setWell(DEFAULT_WELL);
        setColor(DEFAULT_COLOR);
        setShape(DEFAULT_SHAPE);
        setText(null);
        setGridColor(null);
        plateViewer.getHeatMapPanel().invalidateImage();
    }

    public void setColor(String name) {
        plateViewer.setColor(name, null);
    }

    public void setGridColor(String name) {
        plateViewer.setGridColor(name, null);
    }

    public void setDisplay(String property, String series) {
        if (WELL_PROPERTY.equals(property)) {
            // Rebuilding the wells swaps the dataset, so the viewer's current series choices are
            // set again to apply them to the new data.
            setWell(series);
            plateViewer.setGridColor(plateViewer.getGridColorSeriesName(),null);
            plateViewer.setColor(plateViewer.getColorSeriesName(), null);
            plateViewer.setShape(plateViewer.getShapeSeriesName(), null);
            plateViewer.setText(plateViewer.getTextSeriesName());
        } else {
            plateViewer.setDisplay(property, series);
        }
    }


    public void setShape(String name) {
        plateViewer.setShape(name, null);
    }

    public void setText(String name) {
        plateViewer.setText(name);
    }

    /**
     * @param wellColumnName column name indicating the well location for the compound
     */
    public void setWell(String wellColumnName) {

        // A name that is not a header makes get return null, and unboxing it throws
        // NullPointerException.
        List<String> wellColumn = columns[nameToIndex.get(wellColumnName)];

        // One slot per data row, with the header excluded; a header-only column gives an empty
        // array.
        coordinates = new List[wellColumn.size() - 1];

        int length = wellColumn.size();

        for (int i = 1; i < length; i++) {
            String wellString = wellColumn.get(i);
            coordinates[i - 1] = new ArrayList<>();
            if (wellString != null) {

                // A cell may name several wells, e.g. "A1, B3" gives two wells for this row;
                // pieces that are blank after trimming are skipped.
                String[] wells = wellString.split(",");
                for (String well : wells) {
                    well = well.trim();
                    if (!well.equals("")) {
                        well = PlateUtil.checkWellFormat(well);
                        int row = PlateUtil.convertWellRowToInt(String.valueOf(well.charAt(0)));
                        // The digits after the row letter, minus one, give a zero-based column, so
                        // "B12" lands in column 11.
                        int column = ParserHelper.parseInt(well.substring(1)) - 1;
                        coordinates[i - 1].add(new MatrixElement(row, column));
                    }
                }
            }
        }
        // convert columns to dataset
        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(
                "", this.nrows, ncolumns);

        // Row labels come from PlateUtil for each plate row, and columns are numbered from 1 so
        // they match the well names.
        Vector plateRowVector = MetadataUtil.addRowVector(dataset.getRowMetadata(), "", String.class);
        // This local shadows the field and holds the dataset's row count.
        int nrows = dataset.getRowCount();
        for (int i = 0; i < nrows; i++) {
            plateRowVector.setValue(i, PlateUtil.convertRowIndexToString(i));
        }

        Vector plateColumnVector = MetadataUtil.addRowVector(dataset.getColumnMetadata(), "plate column", Integer.class);
        int ncols = dataset.getColumnCount();
        for (int j = 0; j < ncols; j++) {
            plateColumnVector.setValue(j, j + 1);
        }

        addSeries(dataset, columns, coordinates);

        plateViewer.setDataset(dataset);
    }

    /**
     * Turns each spreadsheet column into a String series named by its header and writes each data
     * cell at every well of its row, so a row naming two wells fills both; where several rows name
     * the same well, the later row's value stays.
     */
    private static void addSeries(RowMajorArray2DDataset dataset,
                                  List<String>[] columns,
                                  List<MatrixElement>[] coordinates) {
        for (List<String> values : columns) {
            String label = values.get(0);
            int series = dataset.addSeries(label, String.class);
            int length = values.size();
            for (int i = 1; i < length; i++) {
                Object val = values.get(i);
                List<MatrixElement> c = coordinates[i - 1];
                for (MatrixElement p : c) {
                    int row = p.getRow();
                    int column = p.getColumn();

                    dataset.setObjectValue(row, column, val, series);
                }
            }
        }
    }
}
