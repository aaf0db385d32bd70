/*
 * Tests parsing a GDS SOFT file into a dataset. The table between the begin and end markers gives
 * the values, and its IDENTIFIER column gives a row annotation. Each subset gives its samples a
 * column annotation, named by the subset type and valued by its description.
 */
package org.tornenex.genee.io.matrix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.matrix.Dataset;

public class GEODatasetParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aGdsSoftFileImportsWithItsSubsetsAsColumnAnnotations() throws Exception {
		File file = new File(folder.getRoot(), "GDS1.soft");
		Files.write(file.toPath(), ("^DATASET = GDS1\n!dataset_feature_count = 2\n"
				+ "^SUBSET = GDS1_1\n!subset_description = control\n!subset_sample_id = GSM1\n!subset_type = agent\n"
				+ "^SUBSET = GDS1_2\n!subset_description = drug\n!subset_sample_id = GSM2\n!subset_type = agent\n"
				+ "!dataset_table_begin\nID_REF\tIDENTIFIER\tGSM1\tGSM2\np1\tA\t1\t2\np2\tB\t3\tnull\n!dataset_table_end\n")
				.getBytes(StandardCharsets.UTF_8));
		Dataset d = new GEODatasetParser(file.getPath(), false).createProject().getOriginalDataset();
		assertEquals(3f, d.getValue(1, 0), 0f);
		// The literal null cell for p2 under GSM2 reads as a missing value, NaN.
		assertEquals(Float.NaN, d.getValue(1, 1), 0f);
		assertEquals("B", d.getRowMetadata().getValue(1, "IDENTIFIER"));
		// GSM2 is in subset GDS1_2 of type agent, so column 1's agent annotation is drug.
		assertEquals("drug", d.getColumnMetadata().getValue(1, "agent"));
	}
}
