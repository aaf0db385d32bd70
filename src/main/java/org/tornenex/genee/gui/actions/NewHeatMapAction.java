/*
 * Action that creates a new heat map project from the dataset and project passed in the input map,
 * and returns it wrapped in a folder tree node. The constructor sets the N shortcut with the
 * platform menu modifier, the tooltip and the icon, and calls setRunInBackground(false).
 */
package org.tornenex.genee.gui.actions;

import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.KeyStroke;
import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class NewHeatMapAction extends AbstractInputAction 
{	
	public NewHeatMapAction()
	{
		super("New Heat Map");
		
		this.setShowSelectedAndMasked(true);

		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, UIUtil.getMenuShortcutKeyMask()));
		putValue(SHORT_DESCRIPTION, "Create a new heat map");
		putValue(SMALL_ICON, IconManager.loadIcon("16x16/16172.newdoc.png"));
		
		setRunInBackground(false);
	}
	
	/**
	 * Reads the "dataset", "project" and "Operation" keys. The new DefaultProject receives
	 * DatasetUtil.shallowCopy of the dataset, not the dataset object itself, and the old project
	 * is passed alongside it.
	 */
	protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status) throws Exception
	{
		Dataset dataset = (Dataset) map.get("dataset");
		Project project = (Project) map.get("project");		
		History history = getHistory(map);
		
		Project newProject = new DefaultProject(DatasetUtil.shallowCopy(dataset), project);
		
		ProjectGENEEResultTreeNode resultNode = new ProjectGENEEResultTreeNode(newProject, history);
		// The "Operation" string becomes the folder node's label argument, and the project result
		// node is nested inside that folder.
		return new GENEEFolderNode((String) map.get("Operation"), history, resultNode);
	}
}
