/*
 * Tests opening a CDT file together with its GTR and ATR tree files, and the rebuilding of a data
 * URL before it is read. The write helper puts text into a per-test temporary folder and returns
 * its path. createNode takes these paths in the order data, array tree, gene tree.
 */
package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.clustering.hierarchical.Node;

public class OpenDatasetFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void aCdtOpensWithItsGtrAndAtrTreesMatchedByGeneAndArrayIds() throws Exception {
		String cdt = write("c.cdt", "GID\tYORF\tNAME\tGWEIGHT\tS1\tS2\tS3\n"
				+ "AID\t\t\t\tARRY0X\tARRY1X\tARRY2X\n"
				+ "GENE0X\tg1\tone\t1\t1\t2\t3\n"
				+ "GENE1X\tg2\ttwo\t1\t4\t5\t6\n"
				+ "GENE2X\tg3\tthree\t1\t7\t8\t9\n");
		// NODE1X joins GENE1X and GENE2X, then NODE2X joins GENE0X with NODE1X. So the root's left
		// leaf is GENE0X, and the left leaf under its right child is GENE1X, index 1.
		String gtr = write("c.gtr", "NODE1X\tGENE1X\tGENE2X\t0.9\nNODE2X\tGENE0X\tNODE1X\t0.2\n");
		// NODE1X joins ARRY0X and ARRY2X, and NODE2X joins that pair with ARRY1X. So the root's
		// left child has index 2 as its right leaf, and the root's right leaf is index 1.
		String atr = write("c.atr", "NODE1X\tARRY0X\tARRY2X\t0.8\nNODE2X\tNODE1X\tARRY1X\t0.1\n");

		Project p = OpenDatasetFile.createNode(cdt, atr, gtr).getProject();
		// Row 1, column 1 is GENE1X under S2, the 5 in the data block. The AID row and the four
		// leading annotation columns are not counted as data.
		assertEquals(5f, p.getOriginalDataset().getValue(1, 1), 0f);
		Node rowRoot = p.getRowDendrogram().getRootNodes()[0];
		assertEquals("GENE0X", rowRoot.getLeft().getId());
		assertEquals(1, (int) rowRoot.getRight().getLeft().getIndex());
		Node columnRoot = p.getColumnDendrogram().getRootNodes()[0];
		assertEquals(2, (int) columnRoot.getLeft().getRight().getIndex());
		assertEquals(1, (int) columnRoot.getRight().getIndex());
		// the view places the tree's nodes at their rows before it is first drawn
		assertEquals(18f, rowRoot.getRight().getLeft().getPosition(), 0f);

		// trees beside other formats are not attached
		String gct = write("c.gct", "#1.2\n1\t1\nName\tDescription\tS1\ng1\t\t1\n");
		assertNull(OpenDatasetFile.createNode(gct, atr, gtr).getProject().getRowDendrogram());
	}

	/**
	 * A data URL given to the program is rebuilt with its query re-encoded before it is read.
	 */
	@Test
	public void aDataUrlKeepsItsHostAndPortWhenItsQueryIsReencoded() throws Exception {
		// decodeUrl is private and static, so it is reached by reflection and invoked with a null
		// receiver.
		Method decodeUrl = OpenFile.class.getDeclaredMethod("decodeUrl", String.class);
		decodeUrl.setAccessible(true);
		// The space in the query comes back as +, the form encoding of a space, while scheme, host
		// and path are kept.
		assertEquals("http://data.example/a.gct?up=x+y",
				decodeUrl.invoke(null, "http://data.example/a.gct?up=x y"));
		// An explicit port must survive the rebuild, and a query with nothing to encode comes back
		// unchanged.
		assertEquals("http://data.example:8080/a.gct?up=x",
				decodeUrl.invoke(null, "http://data.example:8080/a.gct?up=x"));
	}
}
