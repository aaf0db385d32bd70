/*
 * Saves a session tree holding one folder with one project, then opens it from its directory under
 * the sessions root. It checks that the folder name, session name, dataset values and ids come
 * back. The session directory sits under the application's sessions root, not a temporary folder,
 * so it is named uniquely and removed in the finally block.
 */
package org.tornenex.genee.io.persistence;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class SessionSaverTest {

	@Test
	public void aSavedSessionOpensAgainWithItsFoldersAndData() throws Exception {
		Dataset d = new RowMajorArray2DDataset("a.gct", new float[][]{{1, 2}, {3, 4.5f}});
		// Only row 1 and column 1 get ids, and the checks read index 1 alone.
		MetadataUtil.addRowVector(d.getRowMetadata(), "Id", String.class).setValue(1, "g2");
		MetadataUtil.addRowVector(d.getColumnMetadata(), "Id", String.class).setValue(1, "S2");
		History history = new History("Open File");
		GENEEFolderNode folder = new GENEEFolderNode("Open File", history, new ProjectGENEEResultTreeNode(new DefaultProject(d), history));
		// An unnamed root wraps the folder, because save takes a whole tree plus a map from folder
		// to session name.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		root.add(folder);

		// nanoTime keeps the name from colliding with another session in the shared directory.
		String name = "test-session-" + System.nanoTime();
		File sessionDir = new File(SessionSaver.getRootSessionsDir(), name);
		try {
			SessionSaver.save(root, Collections.singletonMap(folder, name));
			// Saving also records the session name on the folder node itself.
			assertEquals(name, folder.getSessionName());
			GENEEFolderNode session = SessionSaver.open(sessionDir);
			assertEquals(name, session.getSessionName());
			// The opened session is a new folder whose first child is the saved Open File folder.
			GENEEFolderNode openFile = (GENEEFolderNode) session.getChildAt(0);
			assertEquals("Open File", openFile.toString());
			Dataset read = ((ProjectGENEEResultTreeNode) openFile.getChildAt(0)).getProject().getOriginalDataset();
			assertEquals(4.5f, read.getValue(1, 1), 0f);
			assertEquals("g2", read.getRowMetadata().getValue(1, "Id"));
			assertEquals("S2", read.getColumnMetadata().getValue(1, "Id"));
		} finally {
			FileUtils.deleteDirectory(sessionDir);
		}
	}
}
