/*
 * Round-trips a class vector through a CLS file, written with IOUtil.writeCls and read back with
 * ClsReader. The test compares sizes, class counts and each sample's class by name.
 */
package org.tornenex.genee.io.matrix.cls;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.ClassVector;
import org.tornenex.genee.matrix.DefaultClassVector;

public class ClsWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writtenClsReadsBackWithTheSameAssignments() throws Exception {
		String[] assignments = {"tumor", "normal", "tumor", "normal", "normal"};
		ClassVector cv = new DefaultClassVector(assignments, new String[]{"tumor", "normal"});
		String path = IOUtil.writeCls(cv, new File(folder.getRoot(), "classes").getPath(), true);
		// The path given has no extension, and the returned path shows .cls appended.
		assertEquals(new File(folder.getRoot(), "classes.cls").getPath(), path);

		ClassVector read = new ClsReader().read(path);
		assertEquals(cv.size(), read.size());
		assertEquals(cv.getClassCount(), read.getClassCount());
		for (int i = 0; i < assignments.length; i++) {
			// Classes are compared by name, not by index, so the numbering of classes in the file
			// does not affect the check.
			assertEquals(assignments[i], read.getClassName(read.getAssignment(i)));
		}
	}
}
