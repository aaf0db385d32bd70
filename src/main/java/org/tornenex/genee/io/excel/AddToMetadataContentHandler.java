/*
 * Takes row-by-row callbacks from an Excel reader and copies sheet columns into a metadata model
 * as String vectors. Column 0 of each row is the key. The first row gives the names of the new
 * metadata columns. Each later cell is written to every index that keyToIndices maps the row's key
 * to. The reader is expected to call init, then nextRow before each row's value and color calls,
 * then end, which may convert the class of each new column.
 */
package org.tornenex.genee.io.excel;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;

public class AddToMetadataContentHandler implements ExcelReaderContentHandler {

    private VectorColorModel colorModel;
    private int[] metadataColumnIndices;
    private String[] metadataColumnNames;
    /**
     * Maps a sheet column index to its position in headerColumnIndices and metadataColumnNames.
     * Sheet columns with no entry are ignored.
     */
    private Map<Integer, Integer> includedHeaderIndices;
    private Map<String, TIntArrayList> keyToIndices;
    private String key;
    private MetadataModel metadata;
    /**
     * -1 before the first nextRow call. It is 0 while the header row's cells arrive.
     */
    private int rowIndex = -1;
    private int[] headerColumnIndices;
    private boolean rows;
    private boolean convertClass;

    /**
     * Same as the full constructor, with class conversion turned on.
     */
    public AddToMetadataContentHandler(MetadataModel metadata, VectorColorModel colorModel, int[] headerColumnIndices, Map<String, TIntArrayList> keyToIndices, boolean rows) {
        this(metadata, colorModel, headerColumnIndices, keyToIndices, rows, true);
    }

    public AddToMetadataContentHandler(MetadataModel metadata, VectorColorModel colorModel, int[] headerColumnIndices, Map<String, TIntArrayList> keyToIndices, boolean rows, boolean convertClass) {
        this.headerColumnIndices = headerColumnIndices;
        this.metadata = metadata;
        this.colorModel = colorModel;
        this.keyToIndices = keyToIndices;
        this.rows = rows;
        this.convertClass = convertClass;
    }

    public void color(int columnIndex, String value, Color color) {
        // Colors are kept only for included columns whose header name already exists in the
        // metadata, and only when a color model was given.
        Integer tmp = includedHeaderIndices.get(columnIndex);
        if (tmp == null) {
            return;
        }
        columnIndex = tmp;
        String columnName = metadataColumnNames[columnIndex];
        int metadataColumnIndex = metadata.getColumnIndex(columnName);
        if (metadataColumnIndex != -1 && colorModel != null) {
            Vector v = metadata.get(metadataColumnIndex);
            colorModel.setMappedValue(v, value, color);
        }
    }

    @Override
    public void end() {
        // metadataColumnIndices is set only in the nextRow call that follows the header row. If
        // that call never happens, nothing is converted.
        if (convertClass && metadataColumnIndices != null) {
            for (int columnIndex : metadataColumnIndices) {
                MetadataUtil.maybeConvertMetadataClass(metadata, colorModel, true, columnIndex, rows);
            }
        }
    }

    public void init(int rows, int columns) {
        // When no header columns are given, every sheet column except the key column is used. For
        // example, columns=4 gives {1,2,3}.
        if (headerColumnIndices == null) {
            headerColumnIndices = new int[columns - 1];
            int length = headerColumnIndices.length;
            for (int i = 0; i < length; i++) {
                headerColumnIndices[i] = i + 1;
            }
        }
        // For example, headerColumnIndices {1,3} gives the map {1→0, 3→1}.
        includedHeaderIndices = new HashMap<Integer, Integer>();
        int length = headerColumnIndices.length;
        for (int i = 0; i < length; i++) {
            includedHeaderIndices.put(headerColumnIndices[i], i);
        }
        metadataColumnNames = new String[headerColumnIndices.length];
    }

    public boolean nextRow() {
        // A rowIndex of 0 here means the header row is complete, so the vectors are created before
        // any data cell arrives.
        if (rowIndex == 0) {
            // header row has been read
            metadataColumnIndices = new int[metadataColumnNames.length];
            // add a String vector for each header name
            for (int j = 0; j < metadataColumnNames.length; j++) {
                if (rows) {
                    MetadataUtil.addRowVector(metadata, metadataColumnNames[j], String.class);
                } else {
                    MetadataUtil.addColumnVector(metadata, metadataColumnNames[j], String.class);
                }
            }

            // populate columnIndices using new metadata headers
            for (int j = 0; j < metadataColumnNames.length; j++) {
                metadataColumnIndices[j] = metadata.getColumnIndex(metadataColumnNames[j]);
            }
        }
        rowIndex++;
        return true;
    }

    public void value(int columnIndex, String s) {
        // The key is taken from column 0 before the inclusion check, so it is set even when column
        // 0 is not an included column. This needs column 0 to arrive before the row's other cells.
        if (columnIndex == 0) {
            key = s;
        }
        Integer tmp = includedHeaderIndices.get(columnIndex);
        if (tmp == null) {
            return;
        }
        columnIndex = tmp;

        if (rowIndex == 0) {
            metadataColumnNames[columnIndex] = s;
        } else {
            // TODO what if there are no matching rows from heatmap???
            TIntArrayList indices = keyToIndices.get(key);
            if (indices != null) {
                int nIndices = indices.size();
                for (int i = 0; i < nIndices; i++) {
                    metadata.setValue(indices.getQuick(i), metadataColumnIndices[columnIndex], s);
                }
            }
        }
    }
}
