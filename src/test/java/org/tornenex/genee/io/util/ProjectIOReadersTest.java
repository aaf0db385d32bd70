/*
 * Writes small files in the formats ProjectIO.readProject picks by file suffix and checks the
 * dataset each one yields. The helper write puts UTF-8 text under the temporary folder, and read
 * passes that path to readProject and takes the original dataset. The cases cover RES expression
 * files, ranked lists, GMT and GMX gene sets, gzip, zip and bzip2 wrappers around a GCT file, and
 * a suffix readProject does not handle itself.
 */
package org.tornenex.genee.io.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.bzip2.CBZip2OutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.matrix.Dataset;

/**
 * The formats File > Open reads by suffix, beyond the GCT, CDT, TXT and GCTX round trips.
 */
public class ProjectIOReadersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Dataset read(File f) throws Exception {
		// readProject chooses its reader from the path's suffix, so the file name given to write
		// decides the format.
		return ProjectIO.readProject(f.getPath()).getOriginalDataset();
	}

	@Test
	public void readsResValuesSkippingCalls() throws Exception {
		// The RES header pairs each sample name with an empty call column; after the description
		// line and the row-count line, each value is followed by a P, A or M call. The test
		// expects only two columns, so the call columns are dropped, Accession becomes the row Id,
		// and the empty description of g2 is accepted.
		Dataset d = read(write("a.res", "Description\tAccession\tS1\t\tS2\t\n\tx\tx\n2\n"
				+ "first\tg1\t1\tP\t2\tA\n\tg2\t3\tM\t-4\tP\n"));
		assertEquals(2, d.getColumnCount());
		assertEquals(-4f, d.getValue(1, 1), 0f);
		assertEquals("g2", d.getRowMetadata().getValue(1, "Id"));
		assertEquals("first", d.getRowMetadata().getValue(0, "Description"));
		assertEquals("S2", d.getColumnMetadata().getValue(1, "Id"));
	}

	@Test
	public void readsARankedListSkippingCommentsAndTheSavedHeader() throws Exception {
		// A line starting with '#' and a Name/Score header line are both skipped, so only the two
		// gene lines become rows.
		for (String header : new String[]{"# header", "Name\tScore"}) {
			Dataset d = read(write("a.rnk", header + "\ng1\t1.5\ng2\t-0.5\n"));
			assertEquals(2, d.getRowCount());
			assertEquals(1, d.getColumnCount());
			assertEquals("g2", d.getRowMetadata().getValue(1, "Id"));
			assertEquals(-0.5f, d.getValue(1, 0), 0f);
		}
	}

	@Test
	public void readsGmtAndGmxGeneSetsAsAMembershipMatrix() throws Exception {
		File gmt = write("s.gmt", "setA\tdesc a\tg1\tg2\nsetB\tdesc b\tg2\tg3\n");
		// GMT gives one set per line (name, description, members), while GMX gives one set per
		// column, so both files hold the same two sets.
		File gmx = write("s.gmx", "setA\tsetB\ndesc a\tdesc b\ng1\tg2\ng2\tg3\n");
		for (File f : new File[]{gmt, gmx}) {
			Dataset d = read(f);
			// Rows are the union of members in first-seen order (g1, g2, g3), and each cell is 1
			// when the row's gene belongs to the column's set and 0 otherwise.
			assertEquals(3, d.getRowCount());
			assertEquals(2, d.getColumnCount());
			assertEquals("setB", d.getColumnMetadata().getValue(1, 0));
			assertEquals(Boolean.TRUE, d.getProperty("isBinary"));
			// g1, g2, g3: g2 is in both sets, g3 only in setB
			assertEquals(1f, d.getValue(1, 0), 0f);
			assertEquals(0f, d.getValue(2, 0), 0f);
			assertEquals(1f, d.getValue(2, 1), 0f);
		}
	}

	@Test
	public void readsGzipZipAndBzip2CompressedFilesByTheInnerSuffix() throws Exception {
		// A GCT 1.2 file with one row and two samples; the second line holds those counts.
		byte[] gct = "#1.2\n1\t2\nName\tDescription\tS1\tS2\ng1\tfirst\t1\t2.5\n".getBytes(StandardCharsets.UTF_8);
		File gz = new File(folder.getRoot(), "a.gct.gz");
		OutputStream os = new GZIPOutputStream(new FileOutputStream(gz));
		os.write(gct);
		os.close();
		File zip = new File(folder.getRoot(), "b.gct.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		// Both the zip entry and the outer file name carry the inner .gct suffix.
		zos.putNextEntry(new ZipEntry("b.gct"));
		zos.write(gct);
		zos.close();
		File bz2 = new File(folder.getRoot(), "c.gct.bz2");
		os = new FileOutputStream(bz2);
		os.write("BZ".getBytes(StandardCharsets.US_ASCII));
		// The compressor wraps the file stream after the magic bytes are written, so closing it
		// closes the file as well.
		os = new CBZip2OutputStream(os);
		os.write(gct);
		os.close();
		for (File f : new File[]{gz, zip, bz2}) {
			Dataset d = read(f);
			assertEquals(2.5f, d.getValue(0, 1), 0f);
			assertEquals("first", d.getRowMetadata().getValue(0, "Description"));
		}
	}

	@Test
	public void anUnknownSuffixIsLeftToTheImporter() throws Exception {
		// A suffix readProject does not read by itself yields null instead of a project.
		assertNull(ProjectIO.readProject(write("t.txt", "id\tS1\ng1\t1\n").getPath()));
	}
}
