/*
 * Table model that shows the dataset's text row-metadata columns first, then one column per
 * dataset column holding the formatted value. Each column index below the metadata count maps to a
 * metadata column; higher indices are shifted down by that count to reach a dataset column.
 * textRowMetadata is filled only in setDataset, and every column and value method reads it when a
 * dataset is present.
 */
package org.tornenex.genee.table;

import com.jidesoft.grid.AbstractMultiTableModel;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;

public class DatasetValuesTableModel extends AbstractMultiTableModel {
    private Dataset dataset;
    /**
     * Text-only views of the row and column metadata, rebuilt on each setDataset.
     */
    MetadataModel textRowMetadata;
    MetadataModel textColumnMetadata;

    public DatasetValuesTableModel(Dataset dataset) {
        this.dataset = dataset;
    }

    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public int getColumnCount() {
        // Example: 2 text metadata columns and 10 data columns give 12 table columns.
        return dataset == null ? 0 : (dataset.getColumnCount() + textRowMetadata.getMetadataCount());
    }

    /**
     * With 2 metadata columns, index 1 is metadata column 1 and index 5 is the name of dataset
     * column 3.
     */
    public String getColumnName(int columnIndex) {
        return (columnIndex < textRowMetadata.getMetadataCount()) ?
                textRowMetadata.getColumnName(columnIndex) :
                ToStringUtil.toString(dataset.getColumnMetadata(), (columnIndex - textRowMetadata.getMetadataCount()));
    }

    /**
     * Metadata columns report type 1 and value columns type 0, split at the same boundary as the
     * column names.
     */
    public int getColumnType(int column) {
        if (column < textRowMetadata.getMetadataCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    public int getRowCount() {
        return dataset == null ? 0 : dataset.getRowCount();
    }

    public int getTableIndex(int index) {
        return 0;
    }

    /**
     * Values in data columns are returned as Formatter.format results of the dataset value, and
     * the column index is shifted by the metadata count in the same way as for names.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex < textRowMetadata.getMetadataCount()) {
            return textRowMetadata.getValue(rowIndex, columnIndex);
        } else {
            return Formatter.format(dataset.getValue(rowIndex, columnIndex - textRowMetadata.getMetadataCount()));
        }
    }

    /**
     * The metadata views are recomputed from the new dataset, and the structure change is fired
     * because both the column count and the column names can change.
     */
    public void setDataset(Dataset dataset) {
        this.dataset = dataset;
        textRowMetadata = MetadataUtil.getTextColumns(dataset.getRowMetadata());
        textColumnMetadata = MetadataUtil.getTextColumns(dataset.getColumnMetadata());
        fireTableStructureChanged();
    }
}
