package org.tornenex.genee.io.matrix.plate;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.io.util.PlateUtil;
import org.tornenex.genee.matrix.Dataset;

/**
 * The plate files of File > Import, read plate by plate and laid out one column per plate.
 */
public class PlateReadersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void envisionPlatesKeepTheirBarcodesAndLayOutByPlateColumn() throws Exception {
		String file = write("env.txt", "EnVision export\nPlate\tRepeat\tBarcode\n"
				+ "Plate information\nPlate\tRepeat\tBarcode\n1\t1\tBC001\nResults for Plate 1\n\t01\t02\t03\nA\t1\t2\t3\nB\t4\t5\t6\n\n"
				+ "Plate information\nPlate\tRepeat\tBarcode\n2\t1\tBC002\nResults for Plate 2\n\t01\t02\t03\nA\t7\t8\t9\nB\t10\t11\t12\n\n");
		List<Dataset> plates = new EnVisionTxtReader().read(file);
		assertEquals(2, plates.size());
		assertEquals("BC002", plates.get(1).getProperty("barcode"));

		Dataset d = PlateUtil.toPlateColumn(plates, "env.txt");
		assertEquals(6, d.getRowCount());
		// row 3 is plate column 2, row B
		assertEquals(2, d.getRowMetadata().getValue(3, "plate column"));
		assertEquals("B", d.getRowMetadata().getValue(3, "plate row"));
		assertEquals(11f, d.getValue(3, 1), 0f);
		assertEquals("BC002", d.getColumnMetadata().getValue(1, "barcode"));
	}

	@Test
	public void analystPlatesFollowEachOtherAfterFiveHeaderLines() throws Exception {
		String file = write("analyst.txt", "Analyst export\nh1\nh2\nh3\nh4\nh5\n1\t2\t3\n4\t5\t6\n\n"
				+ "h1\nh2\nh3\nh4\nh5\n7\t8\t9\n10\t11\t12\n\n");
		List<Dataset> plates = new AnalystReader().read(file);
		assertEquals(2, plates.size());
		assertEquals("2", plates.get(1).getName());
		assertEquals(12f, plates.get(1).getValue(1, 2), 0f);
		assertEquals("B", plates.get(1).getRowMetadata().getValue(1, "Id"));
	}
}
