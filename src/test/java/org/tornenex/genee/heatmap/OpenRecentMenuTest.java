/*
 * Checks that the Open Recent menu, once selected, lists each stored path that still exists, in
 * reverse of stored order, and ends with a Clear Menu item. Index 2 holds a fourth component that
 * is not one of the checked items.
 */
package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenRecentMenuTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsTheRecentFilesThatStillExistByName() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(OpenRecentMenu.class);
		// The preference node belongs to the real user. Its value is saved here and put back in
		// the finally block, or removed if it was absent.
		String saved = prefs.get(OpenRecentMenu.OPEN_RECENT, null);
		File b = folder.newFile("b.gct");
		File a = folder.newFile("a.res");
		try {
			// Paths are joined with semicolons behind a leading one. gone.gct is never created, so
			// it must be left out of the menu.
			prefs.put(OpenRecentMenu.OPEN_RECENT, ";" + b.getPath() + ";" + new File(folder.getRoot(), "gone.gct") + ";" + a.getPath());
			OpenRecentMenu menu = new OpenRecentMenu();
			menu.menuSelected(new MenuEvent(menu));
			assertEquals(4, menu.getMenuComponentCount());
			// a.res was stored last and is listed first. Each item is labelled by file name, with
			// the full path as its tooltip.
			assertEquals("a.res", menu.getItem(0).getText());
			assertEquals("b.gct", menu.getItem(1).getText());
			assertEquals(b.getPath(), ((JMenuItem) menu.getMenuComponent(1)).getToolTipText());
			assertEquals("Clear Menu", menu.getItem(3).getText());
		} finally {
			if (saved == null) {
				prefs.remove(OpenRecentMenu.OPEN_RECENT);
			} else {
				prefs.put(OpenRecentMenu.OPEN_RECENT, saved);
			}
		}
	}
}
