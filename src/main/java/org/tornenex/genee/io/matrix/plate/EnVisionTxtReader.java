/*
 * Builds plate datasets from the layout that EnvisionFileInfo records. There are two layouts. In
 * the single-table layout, one comma table lists every well with PlateNumber, Well and Signal, and
 * rows are filtered by plate name. In the block layout, each plate is a grid that starts at its
 * own recorded line. Every plate read reopens the file and skips forward to its start, so a file
 * with n plates is read n times after the initial scan.
 */
package org.tornenex.genee.io.matrix.plate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

/**
 * Reads an EnVision export into one dataset per plate, named from the file info and carrying a
 * "barcode" property that may be null and the path as its "File" property.
 */
public class EnVisionTxtReader {

	/**
	 * The file is scanned once for its layout, and then each plate is read by its index.
	 */
	public List<Dataset> read(String file) throws IOException {
		EnvisionFileInfo envisionFileInfo = new EnvisionFileInfo(file);
		List<Dataset> list = new ArrayList<Dataset>();
		int nplates = envisionFileInfo.getNumberOfPlates();
		for (int i = 0; i < nplates; i++) {
			list.add(read(envisionFileInfo, i));
		}
		return list;
	}

	public Dataset read(PlateFileInfo fileInfo, int plateIndex) throws IOException {
		BufferedReader br = null;
		EnvisionFileInfo envisionFileInfo = ((EnvisionFileInfo)fileInfo);
		// A row count of -1 means no "Number of rows" line was found. The grid size is then
		// measured from the first data block before the dataset is sized.
		if (envisionFileInfo.getRows() <= 0) {
			envisionFileInfo.setDimensionsFromDataBlock();
		}
		Dataset dataset = new RowMajorArray2DDataset(fileInfo.getPlateName(plateIndex), fileInfo.getRows(), fileInfo.getColumns());
                dataset.setProperty("barcode", ((EnvisionFileInfo)fileInfo).getBarcode(plateIndex));
		dataset.setProperty("File", fileInfo.getFile());
		try {
			br = IOUtil.getBufferedReader(fileInfo.getFile());
			
			int lineNumber = 0;
			
			if (envisionFileInfo.isSingleTable()) {
				// In the single-table layout, the single start entry is the line number of the
				// "PlateNumber,PlateRepeat" header. Skipping one line fewer makes the next
				// readLine return that header.
				int dataStartLineNumber = envisionFileInfo.getDataLineStarts().getQuick(0) - 1;
				String plateName = fileInfo.getPlateName(plateIndex);
				
				while (lineNumber < dataStartLineNumber) {
					br.readLine();
					lineNumber++;
				}
				
				// Header names are matched after trimming, so spaces around the commas do not
				// matter.
				String[] headerTokens = br.readLine().split(",");
								
				int signalDataColumn = -1;
				int plateDataColumn = -1;
				int wellDataColumn = -1;
				
				int numTokens = headerTokens.length;
				for (int j = 0; j < numTokens; j++) {
					String token = headerTokens[j].trim();
					if (token.equals("Signal")) {
						signalDataColumn = j;
					} else if (token.equals("PlateNumber")) {
						plateDataColumn = j;
					} else if (token.equals("Well")) {
						wellDataColumn = j;
					}
				}
				
				// PlateNumber is required, because rows can only be assigned to this plate through
				// it.
				if (plateDataColumn == -1) {
					throw new IOException("'PlateNumber' not found in file " + new File(fileInfo.getFile()).getName());
				}
				
				String s;			
				String[] tokens = new String[numTokens];

				// The table ends at a blank line or at the end of the file. Only rows whose plate
				// field equals this plate's name are used, and "N/A" signals leave their cell
				// unset.
				while ((s = br.readLine()) != null && !(s = s.trim()).equals("")) {
					
					IOUtil.split(s, tokens, ',');
					String plate = tokens[plateDataColumn];
					if (plate.equals(plateName)) {
						String signalValue = tokens[signalDataColumn];
						if (!"N/A".equals(signalValue)) {

							String well = tokens[wellDataColumn];
							// Example: well "B7" takes its row from the letter "B" through
							// PlateUtil, and its column is 7-1=6.
							String letter = String.valueOf(well.charAt(0));											
							int row = PlateUtil.convertWellRowToInt(letter);										
							int column = Integer.parseInt(well.substring(1)) - 1;
							
							dataset.setValue(row, column, ParserHelper.parseFloat(signalValue));							
						}
					}
				}
				
			} else {
			
				int dataStartLineNumber = envisionFileInfo.getDataLineStarts().getQuick(plateIndex);
			
			
				while (lineNumber < dataStartLineNumber) {
					br.readLine();
					lineNumber++;
				}
				
				char delim = envisionFileInfo.isTabDelimitted() ? '\t' : ',';
	
				int plateRows = fileInfo.getRows();
				int plateColumns = fileInfo.getColumns();
				
				// There is one extra slot because field 0 of each grid row is a row label. The
				// values sit at j+1.
				String[] tokens = new String[plateColumns + 1];
				
				for (int i = 0; i < plateRows; i++) {
					String s = br.readLine();
					IOUtil.split(s, tokens, delim);
					for (int j = 0; j < plateColumns; j++) {
						String token = tokens[j + 1];
						dataset.setValue(i, j, ParserHelper.parseFloat(token));
					}
				}
			}
		} finally {
			if (br != null) {
				// A failure while closing is ignored, so it cannot replace the returned dataset or
				// an exception already thrown.
				try {
					br.close();
				} catch (IOException x) {
				}
			}
		}
		return dataset;
	}
}
