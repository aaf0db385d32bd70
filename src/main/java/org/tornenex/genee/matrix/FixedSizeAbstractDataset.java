package org.tornenex.genee.matrix;

/**
 * A dataset whose row and column counts are fixed at construction. Subclasses store the float
 * values; added series are kept here as full rows × columns object arrays.
 */
public abstract class FixedSizeAbstractDataset extends AbstractDataset {
    private int rows;
    private int columns;
    private MetadataModel rowMetadata;
    private MetadataModel columnMetadata;

    public FixedSizeAbstractDataset(String name, int rows, int columns) {
        super(name);
        this.rows = rows;
        this.columns = columns;
        rowMetadata = new DefaultMetadataModel(rows);
        columnMetadata = new DefaultMetadataModel(columns);
    }

    public int getColumnCount() {
        return columns;
    }

    public MetadataModel getColumnMetadata() {
        return columnMetadata;
    }

    public int getRowCount() {
        return rows;
    }

    public MetadataModel getRowMetadata() {
        return rowMetadata;
    }

    /**
     * The model should annotate getColumnCount() items.
     */
    public void setColumnMetadata(MetadataModel columnMetadata) {
        this.columnMetadata = columnMetadata;
    }

    /**
     * The model should annotate getRowCount() items.
     */
    public void setRowMetadata(MetadataModel rowMetadata) {
        this.rowMetadata = rowMetadata;
    }

    protected Matrix createMatrix() {
        return new Matrix() {
            private final Object[][] values = new Object[rows][columns];

            public Object get(int row, int column) {
                return values[row][column];
            }

            public void set(int row, int column, Object value) {
                values[row][column] = value;
            }
        };
    }
}
