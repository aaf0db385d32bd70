/*
 * Builds a three-column selection panel: a middle checkbox list of column metadata names sits
 * between two checkbox lists, "Class A" and "Class B", whose items are value combinations derived
 * from the checked names. A selection change in the middle list calls updateCombinations, which
 * rebuilds both outer lists from the sorted, filtered dataset's column metadata and keeps their
 * checked items. getSelectedCombinations reports the two outer lists as two groups, and
 * getSelectedFields reports the middle list. setMetadataNames and the getters read all three
 * entries of lists, so init must run before them.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.QuickListFilter;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

class MultiComparisonComponent extends AbstractComparisonComponent {

	private JideSplitPane splitPane;
	private JPanel panel;
	/**
	 * Index 0 is Class A, 1 is the metadata names and 2 is Class B; addList fills each slot during
	 * init.
	 */
	private CheckBoxList[] lists;

	@Override
	public JComponent getJComponent() {
		return panel;
	}

	@Override
	protected List<Combination>[] getSelectedCombinations() {
		List<Combination> c1 = getSelectedClassCombinations(
				lists[0],
				project.getSortedFilteredDataset()
						.getColumnMetadata());
		List<Combination> c2 = getSelectedClassCombinations(
				lists[2],
				project.getSortedFilteredDataset()
						.getColumnMetadata());
		// Index 1 is skipped because it holds metadata names, not combinations; the result is a
		// raw-typed generic array with Class A first.
		return new List[]{c1, c2};
	}

	@Override
	protected void _setProject(Project project) {
		// Names come from the original dataset's column metadata, while updateCombinations builds
		// values from the sorted, filtered dataset.
		setMetadataNames(new ArrayList<String>(
				MetadataUtil.getNames(project.getOriginalDataset()
						.getColumnMetadata())));
	}

	@Override
	protected List<String> getSelectedFields() {
		Object selection[] = lists[1].getCheckBoxListSelectedValues();
		List<String> selectedMetadataNames = new ArrayList<String>();
		for (Object obj : selection) {
			// The cast holds because setMetadataNames fills the middle list with Strings only.
			selectedMetadataNames.add((String) obj);
		}
		return selectedMetadataNames;
	}

	@Override
	protected void init() {
		splitPane = new JideSplitPane();
		lists = new CheckBoxList[3];
		addList(0, "Class A");
		addList(1, "Annotations");
		// Both the checkbox model and the ordinary row selection model trigger a rebuild, so
		// checking a name and selecting its row each refresh the outer lists.
		lists[1].getCheckBoxListSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateCombinations();
					}
				});
		lists[1].getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateCombinations();
					}
				});
		// addList appends to splitPane, so this call order fixes the left-to-right column order A,
		// Annotations, B.
		addList(2, "Class B");
		panel = new JPanel(new BorderLayout());
		panel.add(splitPane);
		panel.add(groupByFormBuilder.getPanel(), BorderLayout.SOUTH);
	}

	private void addList(int index, String label) {
		FilterableListModel listModel = new FilterableListModel();
		final CheckBoxList checkBoxList = new CheckBoxList(listModel) {
			public Dimension getPreferredScrollableViewportSize() {
				Dimension d = super.getPreferredScrollableViewportSize();
				// Caps the preferred viewport width at 300 pixels; a list that would want 420
				// reports 300, and narrower lists keep their own width.
				d.width = Math.min(d.width, 300);
				return d;
			}
		};
		checkBoxList.setCellRenderer(new GENEEDefaultListCellRenderer());
		checkBoxList.setVisibleRowCount(16);

		JPanel topPanel = new JPanel(new FormLayout("left:p", "p, p, top:p"));
		topPanel.add(new JLabel(label), CC.xy(1, 1));
		topPanel.add(new QuickListFilter(
				checkBoxList.getCheckBoxListSelectionModel(), listModel) {
			@Override
			protected String getSavedSearchKey() {
				return null;
			}
		}.getComponent(), CC.xy(1, 2));
		final JCheckBox selectAllButton = new JCheckBox("(Select All)", false);
		selectAllButton
				.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selectAllButton.isSelected()) {
					checkBoxList.selectAll();
				} else {
					checkBoxList.selectNone();
				}
			}
		});
		topPanel.add(selectAllButton, CC.xy(1, 3));
		topPanel.setMinimumSize(new Dimension(0, 0));

		JScrollPane sp = UIUtil.createNoBorderScrollPane(checkBoxList);
		sp.setMinimumSize(new Dimension(0, 0));
		sp.setMaximumSize(new Dimension(400, Integer.MAX_VALUE));

		JPanel panel = new JPanel(new FormLayout("p:g", "top:p, top:p, top:p"));
		panel.setMinimumSize(new Dimension());

		panel.add(topPanel, CC.xy(1, 1));
		panel.add(sp, CC.xy(1, 2));

		// Only the two class lists get the AND/OR control; index 0 passes true so its buttons
		// write the Class A flag.
		if (index != 1) {
			final JComponent combine = createCombineCategoriesComponent(index == 0);
			// The control is shown only when two or more items are checked, and the listener below
			// re-evaluates this on every checkbox change.
			combine.setVisible(checkBoxList.getCheckBoxListSelectedIndices().length > 1);
			checkBoxList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					combine.setVisible(checkBoxList.getCheckBoxListSelectedIndices().length > 1);
					combine.invalidate();
					combine.validate();
					combine.repaint();
				}
			});
			combine.setMinimumSize(new Dimension());
			panel.add(combine, CC.xy(1, 3));

		}

		lists[index] = checkBoxList;
		splitPane.add(panel, CC.xy(index + 1, 1));
	}

	private JComponent createCombineCategoriesComponent(final boolean classA) {
		ButtonGroupHelper bg = new ButtonGroupHelper();
		final JRadioButton intersectionBtn = bg.createRadioButton("AND");
		// OR starts selected, so each flag stays false (union) until the user picks AND, which
		// sets classAIntersection or classBIntersection to true.
		final JRadioButton unionBtn = bg.createRadioButton("OR", true);
		bg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (classA) {
					classAIntersection = intersectionBtn.isSelected();
				} else {
					classBIntersection = intersectionBtn.isSelected();
				}
			}
		});
		FormBuilder formBuilder = new FormBuilder();
		formBuilder.nextRow();
		formBuilder.addLabel("Combine values:");
		formBuilder.add(intersectionBtn);
		formBuilder.nextSmallRow();
		formBuilder.add(unionBtn);

		return formBuilder.getPanel();
	}


	private void setMetadataNames(List<String> names) {
		// All three checked sets are captured before setItems replaces the middle model so they
		// can be reapplied afterwards.
		Object[] selection0 = lists[0].getCheckBoxListSelectedValues();
		Object[] selection1 = lists[1].getCheckBoxListSelectedValues();
		Object[] selection2 = lists[2].getCheckBoxListSelectedValues();
		FilterableListModel model = (FilterableListModel) lists[1]
				.getModel();
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		model.setItems(names);
		// Restoration runs only when the middle list had checked names; otherwise, on the first
		// load and only if "pert_desc" is among the names, that name is checked by default.
		if (selection1 != null && selection1.length > 0) {
			lists[1].clearCheckBoxListSelection();
			lists[1].addCheckBoxListSelectedValues(selection1);

			lists[0].clearCheckBoxListSelection();
			lists[0].addCheckBoxListSelectedValues(selection0);

			lists[2].clearCheckBoxListSelection();
			lists[2].addCheckBoxListSelectedValues(selection2);
		} else if (firstTime && names.contains("pert_desc")) {
			lists[1].addCheckBoxListSelectedValue("pert_desc", true);
		}
	}

	/**
	 * Rebuilds both class lists from the combinations of the checked metadata fields, re-checking
	 * previously checked combinations that are still present.
	 */
	private void updateCombinations() {
		List<String> selectedFields = getSelectedFields();
		Vector[] vectors = MetadataUtil.getVectors(
				project.getSortedFilteredDataset().getColumnMetadata(),
				selectedFields.toArray(new String[0]));
		List<Combination> combinations = VectorUtil.getCombinations(vectors);

		Object tmp[] = lists[0].getCheckBoxListSelectedValues();
		((FilterableListModel) lists[0].getModel()).setItems(combinations);
		lists[0].setSelectedObjects(tmp);

		tmp = lists[2].getCheckBoxListSelectedValues();
		((FilterableListModel) lists[2].getModel()).setItems(combinations);
		lists[2].setSelectedObjects(tmp);

		// Divider positions are saved before revalidation and restored afterwards, so refreshed
		// list contents do not shift the column widths.
		int[] locations = splitPane.getDividerLocations();

		lists[0].revalidate();
		lists[0].repaint();
		lists[2].revalidate();
		lists[2].repaint();

		splitPane.setDividerLocations(locations);

	}
}
