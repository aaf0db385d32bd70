package org.tornenex.genee.heatmap;

import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;

/**
 * Abstract class for creating and running sort dialogs.
 */
public abstract class AbstractSortDialog {

	/**
	 * Main panel for this sort dialog.
	 */
	private JPanel panel;

	/**
	 * Dialog this class controls.
	 */
	private GENEEWindow dialog;

	/**
	 * List of combo box selectors used in this sort dialog.
	 */
	protected List<SortLevelComponent> sortComponents = new ArrayList<SortLevelComponent>();

	/**
	 * Whether this sort dialog is sorting rows or columns.
	 */
	private boolean sortRows;

	/**
	 * Heat map panel.
	 */
	protected HeatMapPanel heatMapPanel;

	/**
	 * The group by list box.
	 */
	private CheckBoxList groupByList;

	/**
	 * Creates a new sort dialog.
	 *
	 * @param heatMapPanel Parent heat map panel.
	 * @param sortRows     Indicates if rows are being sorted, if false the columns.
	 */
	public AbstractSortDialog(HeatMapPanel heatMapPanel, boolean sortRows) {
		this.heatMapPanel = heatMapPanel;
		this.sortRows = sortRows;
		// buildUI runs inside the constructor, before any subclass fields are set, so it must not
		// rely on subclass state. sortComponents already exists because field initializers run
		// first.
		this.panel = buildUI();
	}

	/**
	 * Shows the dialog.
	 */
	public void show() {
		List<ProjectSortKey> items = createComboBoxItems();
		// With no keys, the error is shown and the method returns, so the dialog never opens.
		if (items.size() == 0) {
			UIUtil.showErrorDialog(UIUtil.getCurrentFrame(), "No sortable columns found.");
			return;
		}

		// update sort options
		for (SortLevelComponent sortLevelComponent : this.sortComponents) {
			// Keys are recomputed on every show, so each level offers the current set.
			sortLevelComponent.setSortKeys(items);
		}

		// update group by list
		List<ProjectSortKey> groupByItems = new ArrayList<ProjectSortKey>();
		for (ProjectSortKey item : items) {
			// "(none)" has no values to group on, so it is left out of the group-by list.
			if (item instanceof EmptySortKey) {
				continue;
			}

			groupByItems.add(item);
		}

		this.groupByList.setModel(new AbstractListModel() {
			public int getSize() {
				return groupByItems.size();
			}

			public Object getElementAt(int index) {
				return groupByItems.get(index);
			}
		});


		// configure
		Project project = Application.getProject();
		List<? extends ProjectSortKey> priorSortKeys;
		ProjectSortKey[] groupBy;

		// check if there's any prior sorting/grouping going on that we should indicate
		if (sortRows) {
			priorSortKeys = project.getRowSortKeys();
			groupBy = project.getRowGroupBy();
		} else {
			priorSortKeys = project.getColumnSortKeys();
			groupBy = project.getColumnGroupBy();
		}
		// Clears the previous opening's choices first, so only the project's current group-by ends
		// up checked.
		this.groupByList.clearCheckBoxListSelection();
		this.groupByList.addCheckBoxListSelectedValues(groupBy);

		// Prior keys fill the levels in order. Any remaining levels are reset with null, and prior
		// keys beyond the nine levels are ignored.
		for (int i = 0; i < this.sortComponents.size(); i++) {
			if (i < priorSortKeys.size()) {
				ProjectSortKey sortKey = priorSortKeys.get(i);
				this.sortComponents.get(i).setPropertiesFrom(sortKey);
			} else {
				this.sortComponents.get(i).setPropertiesFrom(null);
			}
		}
		// The window is built once, on the first show. Later shows only refresh the keys and
		// selections above.
		if (this.dialog == null) {
			this.dialog = Application.createDialog("Sort " + (this.sortRows ? "Rows" : "Columns"));
			JPanel p = new JPanel(new BorderLayout());

			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AbstractSortDialog.this.dialog.setVisible(false);

					// If the primary level is unsorted, the whole sort is cleared, even when later
					// levels have keys set.
					boolean sorted = AbstractSortDialog.this.sortComponents.get(0).isSorted();
					if (!sorted) {
						setSortOrder(null);
					} else {
						List<ProjectSortKey> sortKeys = getSortKeys();
						setSortOrder(sortKeys);
					}

					// Group-by is applied after the sort order on every confirm. The copy turns
					// the Object[] selection into ProjectSortKey[].
					Object[] groupBy = AbstractSortDialog.this.groupByList.getCheckBoxListSelectedValues();
					ProjectSortKey[] keys = new ProjectSortKey[groupBy.length];
					for (int i = 0; i < keys.length; i++) {
						keys[i] = (ProjectSortKey) groupBy[i];
					}
					setGroupBy(keys);
				}
			};
			JPanel okCancelPanel = UIUtil.buildOKCancelBar(this.dialog, actionListener);

			p.add(this.panel);
			p.add(okCancelPanel, BorderLayout.SOUTH);
			this.dialog.getContentPane().add(p);
			this.dialog.pack();
			// Adds 50 pixels to the packed width.
			this.dialog.setSize(this.dialog.getWidth() + 50, this.dialog.getHeight());
		}
		this.dialog.setVisible(true);
	}

	/**
	 * Constructs the Swing UI.
	 *
	 * @return The main panel.
	 */
	protected final JPanel buildUI() {
		FormBuilder sortByBuilder = new FormBuilder();
		sortComponents.add(createSortLevel(sortByBuilder, true /*primary*/));
		// One primary level plus 8 "Then by" levels gives 9 sort levels in total.
		for (int i = 0; i < 8; i++) {
			sortByBuilder.addSeparator();
			sortComponents.add(createSortLevel(sortByBuilder, false /*primary*/));
		}
		sortByBuilder.nextRow();
		sortByBuilder.addSeparator();
		FormBuilder groupByBuilder = new FormBuilder();
		groupByBuilder.nextRow();
		groupByBuilder.addFirstColumn(groupByBuilder.addLabel("Group by:"));
		this.groupByList = new CheckBoxList();
		this.groupByList.setVisibleRowCount(10);
		groupByBuilder.add(new JScrollPane(this.groupByList));
		groupByBuilder.nextRow();

		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane sp = new JScrollPane(sortByBuilder.getPanel());
		sp.setBorder(null);
		panel.add(sp);

		FormBuilder.setToMaxWidth(groupByBuilder, sortByBuilder);
		panel.add(groupByBuilder.getPanel(), BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Returns the items in the dropdown options.
	 *
	 * @return The list of sort keys.
	 */
	protected abstract List<ProjectSortKey> createComboBoxItems();

	/**
	 * Keeps only the sorted levels, in order, and skips gaps. For example, if levels 1 and 3 are
	 * sorted and level 2 is not, two keys are returned. The list has a fixed size.
	 */
	protected List<ProjectSortKey> getSortKeys() {
		int sortLevelCount = 0;
		for (int j = 0; j < sortComponents.size(); j++) {
			if (this.sortComponents.get(j).isSorted()) {
				sortLevelCount++;
			}
		}

		ProjectSortKey[] sortKeys = new ProjectSortKey[sortLevelCount];
		int sortLevelIndex = 0;
		for (int j = 0; j < sortComponents.size(); j++) {
			if (this.sortComponents.get(j).isSorted()) {
				SortOrder sortOrder = this.sortComponents.get(j).getSortOrder();

				ProjectSortKey sortKey = this.sortComponents.get(j).getSortKey();
				// The order is written onto the key object returned by getSortKey, not onto a
				// separate copy made here.
				sortKey.setSortOrder(sortOrder);

				sortKeys[sortLevelIndex] = sortKey;
				sortLevelIndex++;
			}
		}
		return Arrays.asList(sortKeys);
	}

	/**
	 * Sets the "group by" option.
	 *
	 * @param groupBy The keys to group by.
	 */
	protected abstract void setGroupBy(ProjectSortKey[] groupBy);

	/**
	 * Sets the project sort order accordingly.
	 *
	 * @param sortKeys List of columns and sort orders.
	 */
	protected abstract void setSortOrder(List<ProjectSortKey> sortKeys);

	/**
	 * Creates and adds the UI for an entry in this sort dialog.
	 * @param builder Builder.
	 * @param primary Indicates if this is the primary sort.
	 * @return Component holding the sort key and sort order combo boxes.
	 */
	private SortLevelComponent createSortLevel(FormBuilder builder, boolean primary) {
		// Create UI for a sort entry
		// Sort by:	(combo box)
		// Order:	(combo box)
		final JComboBox sortKeyComboBox = UIUtil.createComboBox();

		builder.nextRow();
		JLabel sortKeyLabel = builder.addLabel(primary ? "Sort by:" : "Then by:");
		builder.addFirstColumn(sortKeyLabel);
		builder.add(sortKeyComboBox);

		builder.nextSmallRow();
		final JComboBox sortOrderComboBox = UIUtil.createComboBox(new SortOrder[] { SortOrder.ASCENDING, SortOrder.DESCENDING });
		SortLevelComponent sortLevelComponent = new SortLevelComponent(sortKeyComboBox, sortOrderComboBox);
		builder.addLabel("Order:");
		builder.add(sortOrderComboBox);

		return sortLevelComponent;
	}

	/**
	 * Placeholder sort key shown as "(none)".
	 */
	protected static class EmptySortKey extends AbstractProjectSortKey {
		/**
		 * Single shared instance; the constructor is private.
		 */
		public static final EmptySortKey INSTANCE = new EmptySortKey();

		private EmptySortKey() {
			super(SortOrder.UNSORTED);
		}

		public Comparable<?> getValue(int viewIndex) {
			// Has no value for any index.
			return null;
		}

		/**
		 * Returns the string that is rendered in the combo box.
		 *
		 * @return The combo box string.
		 */
		public String toString() {
			return "(none)";
		}
	}
}
