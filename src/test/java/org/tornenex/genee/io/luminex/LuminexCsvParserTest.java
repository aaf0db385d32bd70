/*
 * Tests reading a Luminex CSV export: header lines, then one block per data type, each opened by a
 * DataType: line. The parser is told which type to read and puts samples on rows and beads on
 * columns. The form-driven import in the second test puts beads on rows.
 */
package org.tornenex.genee.io.luminex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.gui.actions.InputWindowDriver;
import org.tornenex.genee.luminex.LuminexImporter;
import org.tornenex.genee.matrix.Dataset;

public class LuminexCsvParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheChosenDataTypeBlockWithWellsAndBeads() throws Exception {
		File file = new File(folder.getRoot(), "lmnx.csv");
		Files.write(file.toPath(), ("Program,xPONENT\nBatch,B1\n\n"
				+ "DataType:,Median\nLocation,Sample,Bead1,Bead2,Total Events\n"
				+ "\"1(1,A1)\",Unknown1,100,200,50\n\"2(1,B12)\",Unknown2,110,210.5,50\n\n"
				+ "DataType:,Count\nLocation,Sample,Bead1,Bead2,Total Events\n"
				+ "\"1(1,A1)\",Unknown1,30,31,50\n\"2(1,B12)\",Unknown2,32,33,50\n\n").getBytes(StandardCharsets.UTF_8));

		// Only the Count block is read, so values come from 30 to 33, not from the Median block.
		Dataset d = new LuminexCsvParser(file.getPath(), "Count").getDataset();
		assertEquals(2, d.getRowCount());
		assertEquals(2, d.getColumnCount());
		// Row 1 is the second sample and column 1 is Bead2, giving 33. Total Events is not counted
		// among the 2 columns.
		assertEquals(33f, d.getValue(1, 1), 0f);
		assertEquals("Bead2", d.getColumnMetadata().getValue(1, "Bead"));
		// Location "1(1,A1)" gives well A01, with the column padded to two digits. "2(1,B12)"
		// gives plate row B and plate column 12.
		assertEquals("A01", d.getRowMetadata().getValue(0, "Well"));
		assertEquals("B", d.getRowMetadata().getValue(1, "plate row"));
		assertEquals(12, d.getRowMetadata().getValue(1, "plate column"));
		// Header lines before the first block, such as Batch,B1, come back as name-value metadata.
		assertEquals("B1", LuminexCsvParser.getMetadata(file.getPath()).get("Batch"));
	}

	/**
	 * File > Import > Luminex CSV Files with one file and the form's defaults: beads on heat map
	 * rows, Median.
	 */
	@Test
	public void oneCsvImportsWithBeadsOnRows() throws Exception {
		final File file = new File(folder.getRoot(), "one.csv");
		Files.write(file.toPath(), ("Program,xPONENT\n\nDataType:,Median\nLocation,Sample,Bead1,Bead2,Bead3,Total Events\n"
				+ "\"1(1,A1)\",Unknown1,1,2,3,50\n\"2(1,B1)\",Unknown2,4,5,6,50\n\n").getBytes(StandardCharsets.UTF_8));
		// importWith runs a block that opens the import form and clicks its default button to
		// accept the defaults, then returns the dataset produced.
		Dataset d = InputWindowDriver.importWith(form -> {
			LuminexImporter.showLuminexImportUI(new String[]{file.getPath()});
			form.getRootPane().getDefaultButton().doClick();
		});
		assertEquals(3, d.getRowCount());
		assertEquals("Bead3", d.getRowMetadata().getValue(2, "Bead"));
		// Beads are rows here, so row 2 is Bead3 and column 1 is the second sample, whose Bead3
		// value is 6.
		assertEquals(6f, d.getValue(2, 1), 0f);
	}
}
