/*
 * Parses a tab-delimited SpectraMax export completely when constructed and keeps each plate's
 * values in memory. The reader is a field only so that readPlate and readToPlateStart can share it
 * during the constructor, which closes it afterwards. A plate starts at a line whose second field
 * is not blank. The next line is a header record, and data rows follow until a blank line. The
 * reported rows and columns come from the first plate.
 */
package org.tornenex.genee.io.matrix.plate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;

public class SpectraMaxFileInfo implements PlateFileInfo {

	/**
	 * The first two fields of each data row are not values, so values start at index 2.
	 */
	private static final int DATA_COLUMN_START = 2;

	private BufferedReader br;
	private String file;
	private List<Plate> plates = new ArrayList<Plate>();

	public SpectraMaxFileInfo(String file) throws IOException {
		this.file = file;
		try {
			br = IOUtil.getBufferedReader(file);
			Plate plate = null;
			while ((plate = readPlate()) != null) {
				plates.add(plate);
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	@Override
	public int getColumns() {
		// Both dimensions come from plate 0, so this throws when the file contains no plates.
		return plates.get(0).matrix[0].length;
	}

	@Override
	public String getFile() {
		return file;
	}

	public float[][] getMatrix(int index) {
		return plates.get(index).matrix;
	}

	@Override
	public int getNumberOfPlates() {
		return plates.size();
	}

	@Override
	public String getPlateName(int index) {
		return plates.get(index).plateName;
	}

	@Override
	public int getRows() {
		return plates.get(0).matrix.length;
	}

	private Plate readPlate() throws IOException {

		String[] plateStart = readToPlateStart();
		if (plateStart != null) {

			// Parse plate name
			String plateName = plateStart[1];
			// Example: "Plate#3" becomes "3". Names without the prefix are kept as they are.
			if (plateName.startsWith("Plate#")) {
				plateName = plateName.substring("Plate#".length());
			}

			// Read Time record
			String[] header = IOUtil.split(br.readLine(), -1);
			boolean hasTime = false;
			if (header[0].indexOf("Time") != -1) {
				hasTime = true;
			}
			
			// First data row determines the number of columns
			String[] dataHeader = IOUtil.split(br.readLine(), 0);
			// The column count is the first data row's field count minus the two leading fields.
			// For example, 14 fields give 12 columns.
			int dataColumns = dataHeader.length - 2 ;
			float[] array = new float[dataColumns];
			for (int j = 0; j < dataColumns; j++) {
				String token = dataHeader[j + DATA_COLUMN_START];
				if ("#Low".equals(token)) {
					array[j] = Float.NaN;
				} else {
					array[j] = ParserHelper.parseFloatNaN(token);
				}
			}
			List<float[]> list = new ArrayList<float[]>();
			list.add(array);
			String s;
			// The buffer is sized from the first row and refilled for each later row. "#Low"
			// readings become NaN.
			String[] tokens = new String[dataColumns + 2];
			while ((s = br.readLine()) != null && !s.trim().equals("")) {
				IOUtil.split(s, tokens, '\t');
				array = new float[dataColumns];
				for (int j = 0; j < dataColumns; j++) {
					String token = tokens[j + 2];
					if ("#Low".equals(token)) {
						array[j] = Float.NaN;
					} else {
						try {
							array[j] = ParserHelper.parseFloatNaN(token);
						} catch (Exception x) {
							x.printStackTrace();
							// A parse failure becomes an unchecked exception that names the plate
							// and the file.
							throw new RuntimeException("Unable to parse plate " + plateName + " in file " + new File(file).getName());
						}
					}
				}
				list.add(array);
			}
			float[][] matrix = new float[list.size()][];
			int length = matrix.length;
			for (int i = 0; i < length; i++) {
				matrix[i] = list.get(i);
			}
			return new Plate(matrix, plateName);
		}
		else {
			return null;
		}
	}

	/**
	 * Lines are consumed until one has a non-blank second field, and that line's fields are
	 * returned. At the end of the file it returns null, which ends the constructor's loop.
	 */
	private String[] readToPlateStart() throws IOException {
		String s;
		while ((s = br.readLine()) != null) {
			String[] tokens = IOUtil.split(s, -1);
			if (tokens.length >= 2 && !tokens[1].trim().equals("")) {
				return tokens;
			}
		}
		return null;
	}

	/**
	 * Parses one file at a fixed local path and discards the result.
	 */
	public static void main(String[] args) throws IOException {
		new SpectraMaxFileInfo("C:\\Documents and Settings\\exampleuser\\Desktop\\datafilesandplatemap\\20100803 GFP Reading.txt");
	}

	/**
	 * One plate's values, stored row by row, with the name taken from its start line.
	 */
	private static class Plate {

		private float[][] matrix;
		private String plateName;

		public Plate(float[][] matrix, String plateName) {
			this.matrix = matrix;
			this.plateName = plateName;
		}

		@Override
		public String toString() {
			return "plateName=" + plateName;
		}
	}

}
