/*
 * Turns the plates that a SpectraMaxFileInfo has already parsed into datasets, one per plate. Each
 * in-memory matrix is copied cell by cell into a dataset named after its plate and tagged with the
 * file path. No file reading happens here beyond the single parse done by the file info.
 */
package org.tornenex.genee.io.matrix.plate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class SpectraMaxReader {

	public List<Dataset> read(String file) throws IOException {
		PlateFileInfo fileInfo = new SpectraMaxFileInfo(file);
		List<Dataset> list = new ArrayList<Dataset>();
		int nplates = fileInfo.getNumberOfPlates();
		for (int i = 0; i < nplates; i++) {
			list.add(read(fileInfo, i));
		}
		return list;
	}

	/**
	 * fileInfo must be a SpectraMaxFileInfo for the cast below. Every plate gets the first plate's
	 * row and column counts.
	 */
	public Dataset read(PlateFileInfo fileInfo, int plateIndex) throws IOException {
		Dataset dataset = new RowMajorArray2DDataset(fileInfo.getPlateName(plateIndex), fileInfo.getRows(), fileInfo.getColumns());
		dataset.setProperty("File", fileInfo.getFile());
		SpectraMaxFileInfo spectraMaxFileInfo = (SpectraMaxFileInfo)fileInfo;
		float[][] matrix = spectraMaxFileInfo.getMatrix(plateIndex);
		int rows = spectraMaxFileInfo.getRows();
		for (int i = 0; i < rows; i++) {
			int cols = spectraMaxFileInfo.getColumns();
			for (int j = 0; j < cols; j++) {
				dataset.setValue(i, j, matrix[i][j]);
			}
		}
		return dataset;
	}
}
