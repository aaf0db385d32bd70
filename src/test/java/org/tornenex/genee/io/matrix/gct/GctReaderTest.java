package org.tornenex.genee.io.matrix.gct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.tornenex.genee.matrix.Dataset;

public class GctReaderTest {

	@Test
	public void readsValuesAndRowAndColumnAnnotations() throws Exception {
		String gct = "#1.3\n2\t3\t1\t1\n"
				+ "id\tDescription\tS1\tS2\tS3\n"
				+ "group\tna\tA\tB\tA\n"
				+ "g1\tfirst\t1\t2.5\t3\n"
				+ "g2\t\t-4\tNaN\t6\n";
		Dataset d = new GctReader().read("test", new ByteArrayInputStream(gct.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, d.getRowCount());
		assertEquals(3, d.getColumnCount());
		assertEquals(2.5f, d.getValue(0, 1), 0f);
		assertEquals(-4f, d.getValue(1, 0), 0f);
		assertEquals(Float.NaN, d.getValue(1, 1), 0f);
		assertEquals("g2", d.getRowMetadata().getValue(1, "Id"));
		assertEquals("first", d.getRowMetadata().getValue(0, "Description"));
		assertNull(d.getRowMetadata().getValue(1, "Description"));
		assertEquals("S3", d.getColumnMetadata().getValue(2, "Id"));
		assertEquals("B", d.getColumnMetadata().getValue(1, "group"));
	}

	@Test
	public void anEmptyRowAnnotationNameBecomesDescriptionAndTheOthersKeepTheirs() throws Exception {
		String gct = "#1.3\n1\t1\t2\t0\n"
				+ "id\t\tchrom\tS1\n"
				+ "g1\tfirst\tchr1\t1\n";
		Dataset d = new GctReader().read("test", new ByteArrayInputStream(gct.getBytes(StandardCharsets.UTF_8)));
		assertEquals("first", d.getRowMetadata().getValue(0, "Description"));
		assertEquals("chr1", d.getRowMetadata().getValue(0, "chrom"));
	}
}
