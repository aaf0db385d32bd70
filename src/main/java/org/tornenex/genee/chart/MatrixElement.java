package org.tornenex.genee.chart;

/**
 * A cell of a matrix, given by its row and column; usable as a map key.
 */
public class MatrixElement {
	private final int row;
	private final int column;

	public MatrixElement(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MatrixElement)) {
			return false;
		}
		MatrixElement other = (MatrixElement) obj;
		return row == other.row && column == other.column;
	}

	@Override
	public int hashCode() {
		return 31 * row + column;
	}
}
