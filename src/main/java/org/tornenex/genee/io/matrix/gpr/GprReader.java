/*
 * Reads a GPR text export into a dataset of 192 rows by 64 columns that holds the "SNR 635" value
 * of each spot. It skips lines up to the header row and maps each quoted header name to its field
 * index. It then reads 48 blocks of 256 spot lines each. Each block fills one 16 by 16 tile, and
 * the tiles sit 4 across and 12 down. For every spot it also stores a Feature with the spot's X, Y
 * and diameter in an "Image" series at the same cell, so the value and its spot position always
 * share coordinates.
 */
package org.tornenex.genee.io.matrix.gpr;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.matrix.ProjectReader;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class GprReader implements ProjectReader {

	private static final List<String> SUFFIXES = Collections.unmodifiableList(Arrays.asList("gpr"));

	@Override
	public List<String> getFileSuffixes() {
		return SUFFIXES;
	}

	@Override
	public String getFormatName() {
		return "gpr";
	}

	@Override
	public Project read(String file) throws IOException {
		InputStream is = null;
		is = IOUtil.getInputStream(file);
		try {
		BufferedReader br = new BufferedReader(new InputStreamReader(is), 1048576);
		// s first walks past the preamble until it reaches the header row whose first field is the
		// quoted "Block". That row is then split into column names.
		String s;
		while (!(s = br.readLine()).startsWith("\"Block\""));

		String[] headerLine = IOUtil.split(s);

		// The keys keep their surrounding quotes, so each lookup below must use the quoted form,
		// such as "\"Name\"".
		Map<String, Integer> headerToIndex = new HashMap<String, Integer>();
		int length = headerLine.length;
		for (int i = 0; i < length; i++) {
			headerToIndex.put(headerLine[i], i);
		}

		// Every one of these columns must appear in the header. Otherwise get returns null, and
		// unboxing it to int throws a NullPointerException before any data is read.
		int snrIndex = headerToIndex.get("\"SNR 635\"");
		int nameIndex = headerToIndex.get("\"Name\"");
		int xIndex = headerToIndex.get("\"X\"");
		int yIndex = headerToIndex.get("\"Y\"");
		int diameterIndex = headerToIndex.get("\"Dia.\"");
		int blockIndex = headerToIndex.get("\"Block\"");
		int columnIndex = headerToIndex.get("\"Column\"");
		int rowIndex = headerToIndex.get("\"Row\"");

		// The size follows from the tiling: 4 block columns of 16 give 64 columns, and 12 block
		// rows of 16 give 192 rows.
		RowMajorArray2DDataset dataset = new RowMajorArray2DDataset(
				new File(file).getName(), 192, 64);
		float[][] array = dataset.getArray();

		// Filling with NaN means any cell the file does not supply reads as missing rather than
		// zero.
		for (int i = 0; i < 192; i++) {
			Arrays.fill(array[i], Float.NaN);
		}

		int imageSeries = dataset.addSeries("Image", GprReader.Feature.class);

		// Example: the sixth block is block 5 here, so columnOffset is 1 and rowOffset is 1. A
		// spot with file Column 3 and Row 4 lands at slideColumn 2+16=18 and slideRow 3+16=19.
		for (int block = 0; block < 48; block++) {
			int columnOffset = block % 4;
			int rowOffset = block / 4;

			for (int spot = 0; spot < 256; spot++) {
				s = br.readLine();
				String[] tokens = IOUtil.split(s);

				// File block numbers start at 1, so the value is shifted down to match the loop
				// counter. Blocks must appear in order with exactly 256 lines each, and any
				// mismatch aborts the read.
				int blockRead = Integer.parseInt(tokens[blockIndex]) - 1;

				if (blockRead != block) {
					throw new IOException("Unexpected block number found.");
				}

				int column = Integer.parseInt(tokens[columnIndex]) - 1;
				int row = Integer.parseInt(tokens[rowIndex]) - 1;

				int slideColumn = column + 16 * columnOffset;
				int slideRow = row + 16 * rowOffset;

				float value = ParserHelper.parseFloat(tokens[snrIndex]);
				array[slideRow][slideColumn] = value;

				String spotName = tokens[nameIndex];
				int x = Integer.parseInt(tokens[xIndex]);
				int y = Integer.parseInt(tokens[yIndex]);
				int diameter = Integer.parseInt(tokens[diameterIndex]);

				dataset.setObjectValue(slideRow, slideColumn, new GprReader.Feature(x, y, diameter), imageSeries);
			}

		}

		return new DefaultProject(dataset);
		} finally {
			is.close();
		}
	}

	/**
	 * An immutable record of one spot's pixel position and diameter, as read from the file. It is
	 * stored in the "Image" series.
	 */
	public static class Feature {

		private int diameter;
		private int x;
		private int y;

		public Feature(int x, int y, int diameter) {
			this.x = x;
			this.y = y;
			this.diameter = diameter;
		}

		public int getDiameter() {
			return diameter;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		@Override
		public String toString() {
			return "X: " + x + ", Y: " + y + ", Dia.: " + diameter;
		}
	}
}
