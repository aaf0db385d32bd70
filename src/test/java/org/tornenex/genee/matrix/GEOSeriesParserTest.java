/*
 * Writes a minimal GEO series SOFT file with one platform and two samples and checks that
 * GEOSeriesParser builds one column per sample and turns sample characteristics into column
 * annotations.
 */
package org.tornenex.genee.matrix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GEOSeriesParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aGseSoftFileImportsOneColumnPerSampleWithItsCharacteristics() throws Exception {
		File file = new File(folder.getRoot(), "GSE1.soft");
		// The series lists GSM1 before GSM2, while the sample sections come in the reverse order.
		// GSM2 lists p2 before p1 and is matched to rows by ID_REF, and GSM1 has no value for p2.
		Files.write(file.toPath(), ("^SERIES = GSE1\n!Series_sample_id = GSM1\n!Series_sample_id = GSM2\n"
				+ "^PLATFORM = GPL1\n!Platform_data_row_count = 2\n!platform_table_begin\nID\tGENE\np1\tA\np2\tB\n!platform_table_end\n"
				+ "^SAMPLE = GSM2\n!Sample_characteristics_ch1 = tissue: lung\n!sample_table_begin\nID_REF\tVALUE\np2\t4\np1\t3\n!sample_table_end\n"
				+ "^SAMPLE = GSM1\n!Sample_characteristics_ch1 = tissue: liver\n!sample_table_begin\nID_REF\tVALUE\np1\t1.5\n!sample_table_end\n")
				.getBytes(StandardCharsets.UTF_8));
		Dataset d = new GEOSeriesParser(file.getPath(), false).createProject().getOriginalDataset();
		assertEquals("GSM2", d.getColumnMetadata().getValue(1, DatasetConstants.ID));
		// Columns follow the series order, so GSM2 is column 1, and rows follow the platform
		// table, so p2 is row 1.
		assertEquals(4f, d.getValue(1, 1), 0f);
		assertEquals(1.5f, d.getValue(0, 0), 0f);
		// p2 in GSM1 reads as NaN, which JUnit counts as equal to NaN.
		assertEquals(Float.NaN, d.getValue(1, 0), 0f);
		// The characteristic "tissue: liver" becomes a tissue field holding "liver".
		assertEquals("liver", d.getColumnMetadata().getValue(0, "tissue"));
	}
}
