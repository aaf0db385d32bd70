/*
 * Fills an "Open Recent" menu from a stored preference each time the menu is selected. The
 * preference holds file paths joined by semicolons. Entries that are empty or name missing files
 * are dropped, and the rest are sorted by name ignoring case. A path appears in the item title
 * only when several listed files share the same name. Choosing an item passes the file to every
 * registered open-file listener, and "Clear Menu" deletes the preference.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.OpenFileListener;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.TrackerUtil;

public class OpenRecentMenu extends JMenu implements MenuListener
{
	public static final String OPEN_RECENT = "open.recent";

	/**
	 * One preferences node per package, shared by every menu instance.
	 */
	private static Preferences prefs = Preferences.userNodeForPackage(OpenRecentMenu.class);

	public OpenRecentMenu()
	{
		super ("Open Recent");
		addMenuListener(this);
	}

	public void menuSelected(MenuEvent event)
	{
		rebuild();
	}

	private void rebuild()
	{
		// Items are removed first, because rebuild runs on every selection and after clearing.
		removeAll();

		String recentFiles = prefs.get(OPEN_RECENT, null);
		String[] files = null;

		if (recentFiles != null)
		{
			files = recentFiles.split(";");

			List<File> sortedFiles = new ArrayList<File>();
			Map<String, Integer> fileNames = new HashMap<String, Integer>();

			for (String file: files)
			{
				if (!file.equals(""))
				{
					final File f = new File(file);
					if (f.exists())
					{
						sortedFiles.add(f);

						// Counts how often each name occurs, so two existing files both called
						// data.txt both get a full-path title, while a unique name shows the bare
						// name with the path as its tooltip.
						Integer occurences = fileNames.get(f.getName());
						if (occurences == null)
							occurences = 0;

						fileNames.put(f.getName(), occurences+1);
					}
				}
			}

			Collections.sort(sortedFiles, new Comparator<File>()
			{
				public int compare(File o1, File o2)
				{
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});

			for (final File file: sortedFiles)
			{
				final String title = fileNames.get(file.getName()) > 1 ?
				IOUtil.getPath(file):file.getName();
				AbstractAction openRecentAction = new AbstractAction(title)
				{
					public void actionPerformed(ActionEvent e)
					{
						TrackerUtil.trackPageView("Open Recent");
						try
						{
							// The canonical path is passed to each listener; an IOException while
							// resolving it is only printed.
							OpenFileListener[] listeners = Application.getOpenFileActionListeners();
							for (OpenFileListener l: listeners)
								l.open(new String[]{file.getCanonicalPath()}, null);
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				};
				if (fileNames.get(file.getName()) == 1)
					openRecentAction.putValue(Action.SHORT_DESCRIPTION,
					IOUtil.getPath(file));

				add(openRecentAction);
			}
		}

		// The separator is added only when at least one file item was added.
		if (getItemCount() > 0)
			add(new JSeparator());

		AbstractAction clearMenuItem = new AbstractAction("Clear Menu")
		{
			public void actionPerformed(ActionEvent e)
			{
				// After the key is removed and the change synced, the menu is rebuilt right away
				// so it shows the empty state.
				prefs.remove(OPEN_RECENT);

				try
				{
					prefs.sync();
				}
				catch (BackingStoreException e1)
				{
					e1.printStackTrace();
				}

				rebuild();
			}
		};
		// Enabled whenever the stored string splits into any entry, even if none of those files
		// still exist; for example ";" splits into no entries, but "" gives one.
		clearMenuItem.setEnabled(files != null && files.length > 0);
		add(clearMenuItem);
	}

	public void menuDeselected(MenuEvent e) { }
	public void menuCanceled(MenuEvent e) { }
}
