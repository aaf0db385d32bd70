/*
 * Checks row annotation naming when reading GCT 1.3. In that format the second line gives the
 * counts of rows, data columns, row annotation columns and column annotation columns.
 */
package org.tornenex.genee.io.matrix.gct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.tornenex.genee.matrix.Dataset;

public class GctReaderTest {

	@Test
	public void anEmptyRowAnnotationNameBecomesDescriptionAndTheOthersKeepTheirs() throws Exception {
		// Counts 2 1 2 0 mean two rows, one sample, two annotation columns after id and no column
		// annotations. The first annotation header is left empty.
		String gct = "#1.3\n2\t1\t2\t0\n"
				+ "id\t\tchrom\tS1\n"
				+ "g1\tfirst\tchr1\t1\n"
				+ "g2\t\tchr2\t2\n";
		Dataset d = new GctReader().read("test", new ByteArrayInputStream(gct.getBytes(StandardCharsets.UTF_8)));
		assertEquals("first", d.getRowMetadata().getValue(0, "Description"));
		assertEquals("chr1", d.getRowMetadata().getValue(0, "chrom"));
		// an empty cell leaves the annotation unset
		assertNull(d.getRowMetadata().getValue(1, "Description"));
	}
}
