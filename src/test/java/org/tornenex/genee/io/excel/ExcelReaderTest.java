/*
 * Each test turns raw cells into a string table, then hands it to ProjectIO.readProject with the
 * row and column of the first data cell. Cells above that row become column annotations, named by
 * the first column. Cells left of that column become row annotations, named by the first row.
 */
package org.tornenex.genee.io.excel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.heatmap.menu.file.StringTableModel;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;

/**
 * What the import dialog is handed for an Excel file and for clipboard text, and the dataset it
 * makes of them once the first data cell is chosen.
 */
public class ExcelReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anXlsxSheetImportsWithItsAnnotations() throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		// A sheet ahead of the data sheet checks that sheet names come back in workbook order and
		// that the data sheet is read by name.
		workbook.createSheet("notes").createRow(0).createCell(0).setCellValue("x");
		XSSFSheet sheet = workbook.createSheet("data");
		Object[][] cells = {{"id", "desc", "S1", "S2"}, {"group", "", "A", "B"}, {"g1", "one", 1.5, 2}, {"g2", "two", -3, 4.25}};
		for (int i = 0; i < cells.length; i++) {
			XSSFRow row = sheet.createRow(i);
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j] instanceof String) {
					row.createCell(j).setCellValue((String) cells[i][j]);
				} else {
					// Numbers are stored as doubles, so the reader must hand numeric cells to the
					// string table as text.
					row.createCell(j).setCellValue(((Number) cells[i][j]).doubleValue());
				}
			}
		}
		File file = new File(folder.getRoot(), "x.xlsx");
		FileOutputStream os = new FileOutputStream(file);
		workbook.write(os);
		os.close();

		assertArrayEquals(new String[]{"notes", "data"}, ExcelReader.getSheetNames(file.getPath()));
		String[][] table = ((Array2DContentHandler) new ExcelReader(file.getPath(), "data", new Array2DContentHandler()).getContentHandler()).getData();
		// The first data cell is at row 2, column 2. Rows id and group become column annotations,
		// columns id and desc become row annotations, leaving a 2x2 block.
		Dataset d = ProjectIO.readProject(new StringTableModel(table), 2, 2, "x").getOriginalDataset();
		assertEquals(2, d.getRowCount());
		// Row 1, column 1 is g2 under S2, the 4.25 written above.
		assertEquals(4.25f, d.getValue(1, 1), 0f);
		assertEquals("two", d.getRowMetadata().getValue(1, "desc"));
		assertEquals("B", d.getColumnMetadata().getValue(1, "group"));
	}

	@Test
	public void clipboardTextSplitsOnTabs() throws Exception {
		Array2DContentHandler handler = new Array2DContentHandler();
		// Clipboard text fills the same kind of handler as a sheet, split on the tab passed here.
		ExcelReader.parseAsText(new ByteArrayInputStream("id\tS1\tS2\ng1\t1\t2\n".getBytes(StandardCharsets.UTF_8)), '\t', 0, handler);
		// With the first data cell at (1, 1), the header row gives the column ids and the first
		// column gives the row ids, both under the name id.
		Dataset d = ProjectIO.readProject(new StringTableModel(handler.getData()), 1, 1, "Clipboard").getOriginalDataset();
		assertEquals(2f, d.getValue(0, 1), 0f);
		assertEquals("S2", d.getColumnMetadata().getValue(1, "id"));
		assertEquals("g1", d.getRowMetadata().getValue(0, "id"));
	}
}
