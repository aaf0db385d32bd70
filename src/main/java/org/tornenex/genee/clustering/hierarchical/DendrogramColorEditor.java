package org.tornenex.genee.clustering.hierarchical;

import java.awt.Color;

import org.tornenex.genee.gui.UIUtil;

/**
 * Lets the user recolor the branch under the dendrogram's selected node.
 */
public class DendrogramColorEditor {

	private AbstractDendrogramPanel tree;

	/**
	 * Constructor.
	 * @param tree dendrogram whose branch color is changing.
	 */
	public DendrogramColorEditor(AbstractDendrogramPanel tree) {
		this.tree = tree;
	}

	/**
	 * Shows the color dialog so the user can select a color.
	 */
	public void show() {

		//check if the user selected a node
		if(tree.getSelectedNode() == null) {
			UIUtil.showErrorDialog(UIUtil.getCurrentFrame(),
					"Please select a node first."); //$NON-NLS-1$ 
			return;
		}
		Color color = UIUtil.showColorDialog(tree,
				"Choose the color for the selected dendrogram branch rooted at " + tree.getSelectedNode().getId(), //$NON-NLS-1$ 
				tree.getSelectedNode().getColor());
		// With a null color the node keeps its color and stays selected.
		if (color != null) {
			tree.setSelectedNodeColor(color);
			tree.deselectSelectedNode();
			tree.repaint();
		}
	}
}
