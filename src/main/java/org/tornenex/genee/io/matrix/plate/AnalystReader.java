/*
 * Splits a tab-delimited export holding several plates into one dataset per plate. After one file
 * header line, each plate is preceded by five lines that are skipped. Its grid is read as floats
 * until a blank line, the end of the file, or a row whose field count differs from the plate's
 * first row. Plates are named "1", "2" and so on in file order and tagged with the file path.
 * Columns get integer ids from 1, and rows get labels from PlateUtil.
 */
package org.tornenex.genee.io.matrix.plate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class AnalystReader {

	public List<Dataset> read(String file) throws IOException {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			Dataset dataset = null;
			List<Dataset> datasets = new ArrayList<Dataset>();
			int plateNumber = 1;
			// The single file header is consumed once here, and the five-line skip below repeats
			// for every plate.
			br.readLine();
			do {

				for (int i = 0; i < 5; i++) {
					br.readLine();
				}
				// The loop stops at the first plate that readPlate returns null for, which happens
				// on an empty line or at the end of the file.
				dataset = readPlate(br);
				if (dataset != null) {
					dataset.setName(String.valueOf(plateNumber++));
					dataset.setProperty("File", file);
					datasets.add(dataset);
				}
			} while (dataset != null);
			return datasets;
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	private Dataset readPlate(BufferedReader br) throws IOException {
		String line = br.readLine();
		if (line == null || "".equals(line)) {
			return null;
		}

		String[] tokens = IOUtil.split(line);
		// The first row fixes the column count. Its tokens array is then reused as the buffer for
		// later rows, and split reports how many fields it filled.
		int columns = tokens.length;
		List<float[]> floatList = new ArrayList<float[]>();
		floatList.add(toFloat(tokens));

		while (true) {

			line = br.readLine();
			if (line == null || "".equals(line)) {
				break;
			}
			else {
				// A row with a different field count ends the plate. That line has already been
				// read by this point.
				int numTokens = IOUtil.split(line, tokens, '\t');
				if (numTokens != columns) {
					break;
				}
				else {
					floatList.add(toFloat(tokens));
				}
			}
		}

		float[][] array = new float[floatList.size()][];
		int length = array.length;
		for (int i = 0; i < length; i++) {
			array[i] = floatList.get(i);
		}

		RowMajorArray2DDataset dataset = new RowMajorArray2DDataset("", array);
		// Column ids run from 1, so 12 columns are labelled 1 through 12.
		Vector columnIds = dataset.getColumnMetadata().add("Id", Integer.class);
		for (int i = 0; i < columns; i++) {
			columnIds.setValue(i, i + 1);
		}
		Vector rowIds = dataset.getRowMetadata().add("Id", String.class);
		int nrows = array.length;
		for (int i = 0; i < nrows; i++) {
			rowIds.setValue(i, PlateUtil.convertRowIndexToString(i));
		}

		return dataset;
	}

	public static void main(String[] args) throws IOException {
		AnalystReader reader = new AnalystReader();
		reader.read("/Users/exampleuser/Downloads/rawfilesfromanalyst/022811 MLPCN stauro.txt");
	}

	/**
	 * Converts one row of text fields to floats with parseFloatNaN, one value per field.
	 */
	private static float[] toFloat(String[] tokens) {
		int columns = tokens.length;
		float[] array = new float[columns];
		for (int i = 0; i < columns; i++) {
			array[i] = ParserHelper.parseFloatNaN(tokens[i]);
		}
		return array;
	}

}
