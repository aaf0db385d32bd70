/*
 * Scans an EnVision export once, when constructed, to learn its delimiter, layout, plate count,
 * plate names, barcodes, data start lines and grid size. EnVisionTxtReader then uses these to seek
 * straight to each plate. Tab files and comma files are scanned by separate loops. In tab files,
 * "Results for" lines start plate blocks. In comma files, plates come either as such blocks or as
 * one table led by "PlateNumber,PlateRepeat". Row and column counts come from "Number of rows" and
 * "Number of columns" lines, or else stay -1 until setDimensionsFromDataBlock measures the first
 * block.
 */
package org.tornenex.genee.io.matrix.plate;

import gnu.trove.list.array.TIntArrayList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;

public class EnvisionFileInfo implements PlateFileInfo {

	/**
	 * -1 means the count is not known yet. rows below follows the same rule.
	 */
	private int columns = -1;
	/**
	 * Line numbers come from LineNumberReader after it has read a line. For blocks this is the
	 * "Results for" line plus one, and for a single table it is the header line itself.
	 */
	private TIntArrayList dataLineStarts;
	private String file;
	private List<String> plateNames;
	private int rows = -1;
        /**
         * This is true only for a comma file that contains the "PlateNumber,PlateRepeat" table.
         */
        private boolean singleTable = false;
	private boolean tabDelimitted;
        private String barcode;
        private String plateName;
        /**
         * The list runs parallel to plateNames, and its entries may be null.
         */
        private List<String> barcodes;
        

	public EnvisionFileInfo(String file) throws IOException {

		this.file = file;
                this.barcodes = new ArrayList<String>();
		LineNumberReader reader = null;
		try {
			reader = IOUtil.getLineNumberReader(file);
			dataLineStarts = new TIntArrayList();
			plateNames = new ArrayList<String>();

                        // Skip the first line
                        reader.readLine();

			String s = reader.readLine();

			// The delimiter is taken from the first line with a tab or a comma. Lines with neither
			// are passed over, and a line with both counts as tab. If no such line exists,
			// tabDelimitted stays false.
			while (s != null) {
				if (s.indexOf('\t') != -1) {
					tabDelimitted = true;
					break;
				}
				else if (s.indexOf(',') != -1){
					tabDelimitted = false;
					break;
				}
				else {
					s = reader.readLine();
				}
			}


			if (tabDelimitted) {
				while ((s = reader.readLine()) != null) {
                                    // The line after "Plate information" is skipped. The line
                                    // after that carries the values: field 0 holds the plate name
                                    // and field 2 the barcode.
                                    if (s.startsWith("Plate information")) {
                                        reader.readLine();
					s = reader.readLine();
                                        String[] tokens = IOUtil.split(s);
                                        if (tokens.length > 2) {
                                            barcode = tokens[2];
                                        }
                                        if (tokens.length > 0) {
                                            this.plateName = tokens[0];
                                        }
                                    } else if (s.startsWith("Results for")) {
						// Names stored for tab files are always sequence numbers such as "1" and
						// "2". The pending barcode is attached to this plate and then cleared, so
						// a block with no "Plate information" line of its own gets a null barcode.
						dataLineStarts.add(reader.getLineNumber() + 1);
                                                if (this.plateName == null) {
                                                    this.plateName = String.valueOf(plateNames.size() + 1);
                                                }
                                                plateNames.add(String.valueOf((plateNames.size() + 1)));
                                                this.barcodes.add(this.barcode);
                                                this.plateName = null;
                                                this.barcode = null;                                             
					}
					else if (s.startsWith("Number of rows")) {
						String[] tokens = IOUtil.split(s);
						// The count is read from the last field after removing the label text and
						// every period. Example: a last field of "16." becomes "16".
						String tmp = tokens[tokens.length - 1];
						tmp = tmp.replace("Number of rows", "");
						tmp = tmp.replaceAll("\\.", "");
						tmp = tmp.trim();
						rows = ParserHelper.parseInt(tmp);
					}
					else if (s.startsWith("Number of columns")) {
						String[] tokens = IOUtil.split(s);
						String tmp = tokens[tokens.length - 1];
						tmp = tmp.replace("Number of columns", "");
						tmp = tmp.replaceAll("\\.", "");
						tmp = tmp.trim();
						columns = ParserHelper.parseInt(tmp);
					}

				}
			} else {
				while ((s = reader.readLine()) != null) {

					// Blocks in comma files are named "Plate1", "Plate2" and so on by position.
					if (s.startsWith("Results for")) {
						dataLineStarts.add(reader.getLineNumber() + 1);
                                                singleTable = false;
                                                String plateName = "Plate" + String.valueOf(plateNames.size() + 1);
						this.barcodes.add(this.barcode);
                                                this.barcode = null;
						plateNames.add(plateName);
					}
					else if (s.startsWith("PlateNumber,PlateRepeat")) {
						// Each line after the header, up to a blank line, describes one plate. Its
						// field 0 is the name that EnVisionTxtReader matches against PlateNumber,
						// and its field 2 is the barcode.
						singleTable = true;
						dataLineStarts.add(reader.getLineNumber());
						// read plate rows until a blank line
                                                String dataLine;
                                                while ((dataLine = reader.readLine()) != null && !(dataLine = dataLine.trim()).equals("")) {
                                                    String[] tokens = IOUtil.splitComma(dataLine);
                                                    plateNames.add(tokens[0]);
                                                    barcodes.add(tokens[2]);
                                                }
					}
					else if (s.startsWith("Number of rows")) {
						String[] tokens = IOUtil.splitComma(s);
                        // The count is the last comma field, trimmed.
                        rows = ParserHelper.parseInt(tokens[tokens.length - 1].trim());
					}
					else if (s.startsWith("Number of columns")) {
						String[] tokens = IOUtil.splitComma(s);
                        columns = ParserHelper.parseInt(tokens[tokens.length - 1].trim());
					}

				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	@Override
	public int getColumns() {
		return columns;
	}

	public TIntArrayList getDataLineStarts() {
		return dataLineStarts;
	}

	@Override
	public String getFile() {
		return file;
	}

	@Override
	public int getNumberOfPlates() {
		return plateNames.size();
	}

	@Override
	public String getPlateName(int index) {
		return plateNames.get(index);
	}

        public String getBarcode(int index) {
            // An index past the stored barcodes yields null instead of an exception.
            return index < this.barcodes.size() ? barcodes.get(index) : null;
        }

	@Override
	public int getRows() {
		return rows;
	}

	public boolean isSingleTable() {
		return singleTable;
	}

        public boolean isTabDelimitted() {
		return tabDelimitted;
	}

	/**
	 * Skips the same number of lines as the block-layout reader does, so the first line read is
	 * the first grid row. Columns are its fields minus the leading row label. Rows are counted
	 * until the end of the file, an empty line, or a line made only of delimiters.
	 */
	public void setDimensionsFromDataBlock() throws IOException {
		// Scan the first data block to count its rows and columns
		int dataStartLineNumber = getDataLineStarts().getQuick(0);

		int lineNumber = 0;
		BufferedReader br = null;
		try {

			br = IOUtil.getBufferedReader(file);

			while (lineNumber < dataStartLineNumber) {
				br.readLine();
				lineNumber++;
			}

			String line = br.readLine();
			String[] tokens = isTabDelimitted() ? IOUtil.split(line)
					: IOUtil.splitComma(line);

			columns = tokens.length - 1;
			StringBuilder sb = new StringBuilder();
			char delim = isTabDelimitted() ? '\t' : ',';
			for (int j = 0; j < columns; j++) {
				sb.append(delim);
			}
			// For 24 columns in a tab file, the delimiter-only line is 24 tabs. Such a line marks
			// an empty row that ends the block.
			String empty = sb.toString();
			// The count starts at 1 to include the row already read.
			rows = 1;
			while ((line = br.readLine()) != null && !line.equals("") && !line.equals(empty)) {
				rows++;
			}

		} finally {
			if (br != null) {
				br.close();
			}
		}
	}

	@Override
	public String toString() {
		return "FileInfo [rows=" + rows + ", columns=" + columns
				+ ", dataLineStarts=" + dataLineStarts
				+ ", plateNames=" + plateNames
				+ ", tabDelimitted=" + tabDelimitted + "]";
	}
}
