/*
 * Builds a "Link to" submenu that lists every other result node in the navigator tree whose
 * original dataset has the same row and column counts as the current source node. Choosing an
 * entry links that node to the source. The source node comes from setParentNode or, for a dynamic
 * menu, from the window manager's current node each time the menu opens. It is held weakly, and
 * the menu items are rebuilt from scratch each time the source is set. A chosen entry shows a
 * dialog for picking annotation names on both sides, unless every side has at most one name, in
 * which case it links on all names directly.
 */
package org.tornenex.genee.heatmap;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.CheckBoxListExComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.TreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.BreadthFirstEnumeration;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.matrix.MetadataUtil;

public class LinkToMenu extends JMenu implements MenuListener {

	/**
	 * Held weakly so the menu does not keep a node alive; a null field and a cleared reference
	 * both give an empty menu.
	 */
	private WeakReference<ProjectGENEEResultTreeNode> sourceNodeWeakRef;

	public LinkToMenu(boolean dynamic) {
		super("Link to");
		// Only a dynamic menu follows the current selection; otherwise the caller must supply the
		// node through setParentNode.
		if (dynamic) addMenuListener(this);
	}

	public void menuCanceled(MenuEvent e) {
	}
	public void menuDeselected(MenuEvent e) {
	}
	public void menuSelected(MenuEvent e) {
		final TreeNode node = Application.getWindowManager().getNode();
		// Any other kind of selected node yields null, which leaves the rebuilt menu with no
		// items.
		final ProjectGENEEResultTreeNode tnode = (ProjectGENEEResultTreeNode)((node instanceof ProjectGENEEResultTreeNode) ? node : null);
		sourceNodeWeakRef = (tnode == null ? null : new WeakReference<ProjectGENEEResultTreeNode>(tnode));
		rebuildMenu();
	}

	public void setParentNode(final ProjectGENEEResultTreeNode node) {
		sourceNodeWeakRef = (node == null ? null : new WeakReference<ProjectGENEEResultTreeNode>(node));
		rebuildMenu();
	}

	private ProjectGENEEResultTreeNode getSourceNode() {
		return sourceNodeWeakRef == null ? null : sourceNodeWeakRef.get();
	}

	private void rebuildMenu() {
		// Drops the items from the previous build so that targets from an earlier source never
		// remain.
		removeAll();

		ProjectGENEEResultTreeNode sourceNode = getSourceNode();
		if (sourceNode != null) {

			final TreeNode root = Application.getNavigator().getRoot();
			// The breadth-first walk visits every node under the navigator root, and only result
			// nodes are considered.
			final BreadthFirstEnumeration e = new BreadthFirstEnumeration(root);

			final int rows    = sourceNode.getProject().getOriginalDataset().getRowCount();
			final int cols = sourceNode.getProject().getOriginalDataset().getColumnCount();

			while (e.hasMoreElements()) {
				Object next = e.nextElement();
				if (!(next instanceof ProjectGENEEResultTreeNode)) {
					continue;
				}
				final ProjectGENEEResultTreeNode childDocument = (ProjectGENEEResultTreeNode)next;

				final int childRowCount    = childDocument.getProject().getOriginalDataset().getRowCount();
				final int childColumnCount = childDocument.getProject().getOriginalDataset().getColumnCount();

				// The identity check excludes the source itself, and the dimensions must match
				// exactly: a 100×20 source pairs only with other 100×20 datasets.
				if ((childDocument != sourceNode) && (rows == childRowCount) && (cols == childColumnCount)) {
					JMenuItem menuItem = new JMenuItem(childDocument.toString());
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							TrackerUtil.trackPageView("Link To");
							ProjectGENEEResultTreeNode sourceNode = getSourceNode();
							CheckBoxListExComboBox rowSource    = new CheckBoxListExComboBox(MetadataUtil.getNames(sourceNode.getProject().getOriginalDataset().getRowMetadata()).toArray());
							CheckBoxListExComboBox columnSource = new CheckBoxListExComboBox(MetadataUtil.getNames(sourceNode.getProject().getOriginalDataset().getColumnMetadata()).toArray());
							CheckBoxListExComboBox rowDest      = new CheckBoxListExComboBox(MetadataUtil.getNames(childDocument.getProject().getOriginalDataset().getRowMetadata()).toArray());
							CheckBoxListExComboBox columnDest   = new CheckBoxListExComboBox(MetadataUtil.getNames(childDocument.getProject().getOriginalDataset().getColumnMetadata()).toArray());

							// The dialog is shown only if at least one side offers a choice; for
							// example, one source row name but two source column names still shows
							// it.
							if ((rowSource.getItemCount() > 1) || (columnSource.getItemCount() > 1) || (rowDest.getItemCount() > 1) || (columnDest.getItemCount() > 1)) {
								JPanel panel = new JPanel(new FormLayout("p, 6px, p, 6px, p", "p, 8px, p, 8px, p"));
								CellConstraints cc = new CellConstraints();
								panel.add(new JLabel(sourceNode.toString()), cc.xy(3, 1));
								panel.add(new JLabel(childDocument.toString()), cc.xy(5, 1));
								panel.add(new JLabel("Match row annotations on:"), cc.xy(1, 3));
								panel.add(rowSource, cc.xy(3, 3));
								panel.add(rowDest, cc.xy(5, 3));
								panel.add(new JLabel("Match column annotations on:"), cc.xy(1, 5));
								panel.add(columnSource, cc.xy(3, 5));
								panel.add(columnDest, cc.xy(5, 5));
								// Cancelling returns without linking anything.
								if (!UIUtil.showOkCancelDialog(UIUtil.getCurrentFrame(), panel, "Link")) {
									return;
								}
								final String[] rowSourceSelection    = IOUtil.toStringArray(rowSource.getSelectedObjects());
								final String[] columnSourceSelection = IOUtil.toStringArray(columnSource.getSelectedObjects());
								final String[] rowDestSelection      = IOUtil.toStringArray(rowDest.getSelectedObjects());
								final String[] columnDestSelection   = IOUtil.toStringArray(columnDest.getSelectedObjects());

								// The target node comes first and the source second, each followed
								// by its row and then its column selections.
								new LinkProjects().link(childDocument, rowDestSelection, columnDestSelection, sourceNode, rowSourceSelection, columnSourceSelection);
							} else {
								// With at most one name per side there is nothing to choose, so
								// every name is passed on, which may be none.
								new LinkProjects().link(childDocument,
										IOUtil.toStringArray(MetadataUtil.getNames(childDocument.getProject().getOriginalDataset().getRowMetadata()).toArray()),
										IOUtil.toStringArray(MetadataUtil.getNames(childDocument.getProject().getOriginalDataset().getColumnMetadata()).toArray()),
										sourceNode,
										IOUtil.toStringArray(MetadataUtil.getNames(sourceNode.getProject().getOriginalDataset().getRowMetadata()).toArray()),
										IOUtil.toStringArray(MetadataUtil.getNames(sourceNode.getProject().getOriginalDataset().getColumnMetadata()).toArray()));
							}
						}
					});
					add(menuItem);
				}				
			}
		}
		// Relays out the menu after its items change, including when it ends up empty.
		revalidate();
	}
}
