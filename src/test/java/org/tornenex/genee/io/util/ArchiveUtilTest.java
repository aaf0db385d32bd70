/*
 * Builds a small tar archive with one entry inside a subfolder, compresses it with bzip2 into a
 * temporary folder, and checks that ArchiveUtil.extract recreates that subfolder and the entry's
 * bytes under the target directory.
 */
package org.tornenex.genee.io.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.bzip2.CBZip2OutputStream;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void extractsTarBz2IntoItsFolders() throws Exception {
		File archive = new File(folder.getRoot(), "example.tar.bz2");
		byte[] content = "#1.2\n".getBytes(StandardCharsets.UTF_8);
		// The two leading magic bytes go straight onto the file stream before it is wrapped,
		// because the bzip2 stream used here writes only the data after them.
		OutputStream os = new FileOutputStream(archive);
		os.write('B');
		os.write('Z');
		TarOutputStream tos = new TarOutputStream(new CBZip2OutputStream(os));
		TarEntry entry = new TarEntry("sub/data.gct");
		// The entry size in the tar header must equal the number of bytes written before
		// closeEntry.
		entry.setSize(content.length);
		tos.putNextEntry(entry);
		tos.write(content);
		tos.closeEntry();
		// Closing the tar stream also closes the compressor and the file, which flushes the last
		// compressed block.
		tos.close();

		File dir = folder.newFolder("out");
		ArchiveUtil.extract(archive, dir);
		assertEquals("#1.2\n", new String(Files.readAllBytes(new File(dir, "sub/data.gct").toPath()), StandardCharsets.UTF_8));
	}
}
