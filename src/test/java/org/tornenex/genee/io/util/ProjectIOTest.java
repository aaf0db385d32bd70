/*
 * Round-trips a small dataset through ProjectIO.writeProject and readProject for GCT 1.3, GCT 1.2
 * and CDT, and through the Excel reader and the table import for TXT. createDataset fills a 3 by 2
 * matrix from VALUES and adds string annotation fields built by fill, and assertSameData then
 * requires every value, field name and annotation to read back exactly. A final case reads a table
 * that has no header line.
 */
package org.tornenex.genee.io.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.menu.file.StringTableModel;
import org.tornenex.genee.io.excel.Array2DContentHandler;
import org.tornenex.genee.io.excel.ExcelReader;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class ProjectIOTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Values whose text must read back exactly: fractions, tiny, huge, missing and infinite. */
	private static final float[][] VALUES = {
			{0.1f, Float.NaN},
			{-1234.5678f, 1e-8f},
			{3e9f, Float.POSITIVE_INFINITY}};

	/**
	 * Every dataset built here has the same values; only the row and column annotation fields
	 * differ between cases.
	 */
	private static Dataset createDataset(String[] rowFields, String[] columnFields) {
		Dataset d = new RowMajorArray2DDataset("test", VALUES.length, VALUES[0].length);
		for (int i = 0; i < VALUES.length; i++) {
			for (int j = 0; j < VALUES[0].length; j++) {
				d.setValue(i, j, VALUES[i][j]);
			}
		}
		fill(d.getRowMetadata(), rowFields);
		fill(d.getColumnMetadata(), columnFields);
		return d;
	}

	/**
	 * Each field is filled with its first letter, a dash and the item index, so Id on row 2
	 * becomes "I-2" and group on column 0 becomes "g-0".
	 */
	private static void fill(MetadataModel metadata, String[] fields) {
		for (String field : fields) {
			Vector v = MetadataUtil.addRowVector(metadata, field, String.class);
			for (int i = 0; i < metadata.getItemCount(); i++) {
				v.setValue(i, field.charAt(0) + "-" + i);
			}
		}
	}

	private static void assertSameData(Dataset expected, Dataset actual) {
		assertEquals(expected.getRowCount(), actual.getRowCount());
		assertEquals(expected.getColumnCount(), actual.getColumnCount());
		for (int i = 0; i < expected.getRowCount(); i++) {
			for (int j = 0; j < expected.getColumnCount(); j++) {
				// A delta of 0 requires exact text round trips; JUnit counts NaN as equal to NaN
				// and an infinity as equal to itself, so missing and infinite cells pass only when
				// they read back the same.
				assertEquals(expected.getValue(i, j), actual.getValue(i, j), 0f);
			}
		}
		assertSameMetadata(expected.getRowMetadata(), actual.getRowMetadata());
		assertSameMetadata(expected.getColumnMetadata(), actual.getColumnMetadata());
	}

	private static void assertSameMetadata(MetadataModel expected, MetadataModel actual) {
		// Field names must match in the same order, so a writer that drops, renames or reorders a
		// field fails here.
		assertEquals(MetadataUtil.getNames(expected), MetadataUtil.getNames(actual));
		for (int k = 0; k < expected.getMetadataCount(); k++) {
			for (int i = 0; i < expected.getItemCount(); i++) {
				assertEquals(expected.getValue(i, k), actual.getValue(i, k));
			}
		}
	}

	private Dataset writeAndRead(Dataset d, String format) throws Exception {
		// writeProject returns the path it actually wrote, which is the one read back, so the base
		// name "data" need not carry a suffix.
		String path = ProjectIO.writeProject(new DefaultProject(d), format, new File(folder.getRoot(), "data").getPath());
		return ProjectIO.readProject(path).getOriginalDataset();
	}

	@Test
	public void gct13KeepsValuesAndAnnotations() throws Exception {
		Dataset d = createDataset(new String[]{"Id", "Description"}, new String[]{"Id", "group"});
		assertSameData(d, writeAndRead(d, "gct"));
	}

	@Test
	public void gct12KeepsValuesIdsAndDescriptions() throws Exception {
		Dataset d = createDataset(new String[]{"Id", "Description"}, new String[]{"Id"});
		// The format text after '#' selects version 1.2, which holds only row Ids, Descriptions
		// and column Ids, so the dataset carries no other fields.
		assertSameData(d, writeAndRead(d, "gct#1.2"));
	}

	@Test
	public void cdtKeepsValuesAndTheGeneAndArrayIdsTreesAreMatchedBy() throws Exception {
		// The extra "gene id" and "array id" fields must survive the CDT round trip as well.
		Dataset d = createDataset(new String[]{"Id", "Description", "gene id"}, new String[]{"Id", "array id"});
		assertSameData(d, writeAndRead(d, "cdt"));
	}

	@Test
	public void txtReadsBackThroughTheImporter() throws Exception {
		Dataset d = createDataset(new String[]{"Id"}, new String[]{"Id", "group"});
		String path = ProjectIO.writeProject(new DefaultProject(d), "txt", new File(folder.getRoot(), "data").getPath());
		// The written TXT is read as a plain string table, the same way a spreadsheet import reads
		// it.
		String[][] table = ((Array2DContentHandler) new ExcelReader(path, new Array2DContentHandler()).getContentHandler()).getData();
		// The column annotations come first, then the line of row field names.
		int dataRowStart = d.getColumnMetadata().getMetadataCount() + 1;
		// With two column fields, dataRowStart is 2 + 1 = 3; the 1 marks the first value column,
		// after the row Id column.
		Dataset read = ProjectIO.readProject(new StringTableModel(table), 1, dataRowStart, "data").getOriginalDataset();
		assertSameData(d, read);
	}

	@Test
	public void aTableWithoutAHeaderLineTakesItsRowIdsFromTheFirstColumn() throws Exception {
		String[][] table = {{"g1", "1", "2"}, {"g2", "3", "4"}};
		// A data row start of 0 means no header line, so column 0 supplies the row ids and row 1
		// column 1 holds the text "4".
		Dataset read = ProjectIO.readProject(new StringTableModel(table), 1, 0, "data").getOriginalDataset();
		assertEquals("g2", read.getRowMetadata().getValue(1, 0));
		assertEquals(4f, read.getValue(1, 1), 0f);
	}
}
