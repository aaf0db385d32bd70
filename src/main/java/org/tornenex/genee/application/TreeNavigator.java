package org.tornenex.genee.application;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.tornenex.genee.gui.UIUtil;

/**
 * The tree of results in a tool window. The children of the root are GENEEFolderNodes, one for
 * each operation; selecting a viewable node opens its view.
 */
public class TreeNavigator {

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Results");

	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);

	private final JTree tree = new JTree(treeModel);

	private final DockableFrameWindow window;

	/** Set while a node is selected without opening it. */
	private boolean openOnSelection = true;

	public TreeNavigator() {
		// the first frame created, key "0", as "Show In Navigator" expects
		window = (DockableFrameWindow) Application.getWindowManager().createToolWindow("Navigator", 8, 4);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				Object node = tree.getLastSelectedPathComponent();
				if (openOnSelection && node instanceof ViewableGENEETreeNode) {
					Application.getWindowManager().open((ViewableGENEETreeNode) node);
				}
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		window.getContentPane().add(UIUtil.createNoBorderScrollPane(tree));
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null) {
			return;
		}
		if (!tree.isPathSelected(path)) {
			tree.setSelectionPath(path);
		}
		final TreePath[] paths = tree.getSelectionPaths();
		final GENEETreeNode node = (GENEETreeNode) path.getLastPathComponent();
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction("Rename") {
			public void actionPerformed(ActionEvent event) {
				String name = UIUtil.showInputDialog(tree, "Enter new name", node.toString());
				if (name != null && name.length() > 0) {
					Application.getWindowManager().setName(node, name);
				}
			}
		});
		menu.add(new AbstractAction("Delete") {
			public void actionPerformed(ActionEvent event) {
				TreeNode[] nodes = new TreeNode[paths.length];
				for (int i = 0; i < paths.length; i++) {
					nodes[i] = (TreeNode) paths[i].getLastPathComponent();
				}
				DefaultWindowManager.promptToDelete(nodes);
			}
		});
		menu.show(tree, e.getX(), e.getY());
	}

	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	public DockableFrameWindow getWindow() {
		return window;
	}

	/** Call after nodes were added to or removed from the tree; shows every node. */
	public void nodeStructureChanged() {
		treeModel.nodeStructureChanged(root);
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	public void delete(GENEETreeNode node) {
		if (node.getParent() != null) {
			treeModel.removeNodeFromParent(node);
		}
	}

	public void setNodeName(GENEETreeNode node, String name) {
		node.setNodeName(name);
		treeModel.nodeChanged(node);
	}

	/**
	 * Selects the node and scrolls to it.
	 * @param open whether selecting the node opens its view
	 */
	public void setSelectedNode(ViewableGENEETreeNode node, boolean open) {
		if (node == null) {
			return;
		}
		TreePath path = new TreePath(treeModel.getPathToRoot(node));
		openOnSelection = open;
		try {
			tree.setSelectionPath(path);
		} finally {
			openOnSelection = true;
		}
		tree.scrollPathToVisible(path);
	}
}
