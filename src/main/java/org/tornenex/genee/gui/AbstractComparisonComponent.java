package org.tornenex.genee.gui;

import com.google.common.collect.Sets;
import com.jidesoft.combobox.CheckBoxListComboBox;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.StyledLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * This class represents a component for building two class comparisons. The main panel is a
 * UI component that does two things:
 * <ol>
 * <li>It selects vectors (or sets of experiments) that will be used to create comparison classes, e.g. case and controls
 * <ul>
 * <li>This functionality is implemented in subclasses</li>
 * </ul>
 * <li>It allows specification of grouping fields. When this field is specified, new comparisons are auto-created for
 * each combination of observed values in the grouping fields. E.g. if group by is performed with cell annotation field
 * then for each unique observed value of cell annotation a new comparison will be automatically created, and the result
 * is a list of comparisons to be performed. <b>This list is returned from the getTwoClassComparisons() method</b></li>
 * </ol>
 */
abstract class AbstractComparisonComponent {

	protected CheckBoxListComboBox groupComparisonsByCheckBoxList;
	protected Project project;
	protected boolean firstTime = true;
	protected boolean classAIntersection = false;
	protected boolean classBIntersection = false;
	protected FormBuilder groupByFormBuilder = new FormBuilder();

	AbstractComparisonComponent() {
		groupByFormBuilder.nextRow();
		groupByFormBuilder.addLabel("Split comparisons by:");
		groupComparisonsByCheckBoxList = new CheckBoxListComboBox();
		// make it look like a combobox
		groupComparisonsByCheckBoxList.setBackground(UIManager.getColor("ComboBox.background"));
		groupComparisonsByCheckBoxList.setEditable(false);
		groupComparisonsByCheckBoxList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Start with no split fields selected, which means no splitting.
		groupComparisonsByCheckBoxList.setSelectedIndex(-1);
		groupByFormBuilder.add(groupComparisonsByCheckBoxList);
		StyledLabel descriptionLabel = new StyledLabel(" Create a separate comparison for each unique value (e.g. " +
				"split by cell annotation and auto-create separate comparisons for MCF7 and PC3");
		descriptionLabel.setLineWrap(true);
		// Draws the hint 2 points smaller than the default label font.
		descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(descriptionLabel.getFont().getSize2D() - 2.0f));
		groupByFormBuilder.nextRowNoSpace();
		groupByFormBuilder.add(descriptionLabel);
		// This runs from the base constructor, before subclass field initializers run, so subclass
		// overrides must not rely on them.
		init();
	}

	public abstract JComponent getJComponent();

	/**
	 * Return a list of strings designating fields to group comparisons by, such as cell annotation.
	 * When this list is non-empty, for each combination of values of these fields,
	 * a separate comparison will be auto-created (see above for details).
	 *
	 * @return List of fields to group comparisons by
	 */
	public List<String> getSplitOnFields() {
		// Returns an empty list when nothing is checked.
		Object[] selection = groupComparisonsByCheckBoxList.getSelectedObjects();
		List<String> list = new ArrayList<String>();
		for (Object obj : selection) {
			// The model holds only metadata column names, added in setProject.
			list.add((String) obj);
		}
		return list;
	}

	/**
	 * Gets two class comparisons for this component. Two class comparisons will be dervied from two combinations
	 * (i.e. combination of values of metadata columns) that are collected from the subcomponents.
	 * For example, if one combination is "Platform=GPL571" and platform is the only metadata table for that
	 * project, and the other combination is "Platform=GPL570", then the two class comparison will be
	 * "GPL571 vs. GPL570"
	 *
	 * @return Array of two class comparisons
	 */
	public TwoClassComparison[] getTwoClassComparisons() {

		// setProject must have been called first, because project is read here.
		Dataset dataset = project.getSortedFilteredDataset();
		MetadataModel metadata = dataset.getColumnMetadata();

		// gather metadata items from metadata combo boxes
		List<String> selectedMetadataNames = getSelectedFields();

		// Each class's selections are merged into one Combination below, so the class loops
		// further down each see a single element.
		List<Combination>[] selection = getSelectedCombinations();

		// get selected class A items
		List<Combination> classOneCombinations = selection[0];

		// add class A combination
		classOneCombinations = new ArrayList<>(Arrays.asList(createCombination(
				classOneCombinations, selectedMetadataNames, classAIntersection)));

		// get selected class B items
		List<Combination> classTwoCombinations = selection[1];

		// add class B combination
		classTwoCombinations = new ArrayList<>(Arrays.asList(createCombination(
				classTwoCombinations, selectedMetadataNames, classBIntersection)));

		// handle "split on" fields
		int[] matchMetadataColumnIndices = null;
		List<String> matchOnField = getSplitOnFields();
		Set<List<Object>> product = null;
		if ((matchOnField != null) && (matchOnField.size() > 0)) {

			List<Set<Object>> matchValues = new ArrayList<>();
			matchMetadataColumnIndices = new int[matchOnField.size()];
			for (int i = 0; i < matchOnField.size(); i++) {
				// look up the metadata column of the field
				matchMetadataColumnIndices[i] = metadata.getColumnIndex(matchOnField.get(i));
			}

			for (int matchMetadataIndex : matchMetadataColumnIndices) {
				matchValues.add(VectorUtil.getValues(metadata.get(matchMetadataIndex)));
			}

			// One list per combination of observed values, one value per split field in field
			// order. For example, 2 cell annotations and 3 doses give 6 lists. Combinations that
			// no item actually has end up with no indices and produce no comparison.
			product = Sets.cartesianProduct(matchValues);
		} else {
			// With no split fields, a single null entry makes the loop below run exactly once, and
			// null means "do not filter by split values".
			product = new HashSet<>();
			product.add(null);
		}

		List<TwoClassComparison> comparisons = new ArrayList<>();
		for (List<Object> matchValues : product) {

			Set<Integer> columnsWithSameValuesForMatchOn = new LinkedHashSet<>();
			if (matchValues != null) {
				// problem here is that selected indices combined together make up a column index
				// union but within each combination, this is an intersection of indices
				int nitems = metadata.getItemCount();
				// Item indices here are the same dataset column indices held by the combinations.
				for (int itemIndex = 0; itemIndex < nitems; itemIndex++) {
					boolean isMatch = true;
					for (int i = 0; i < matchMetadataColumnIndices.length && isMatch; i++) {
						int metadataIndex = matchMetadataColumnIndices[i];
						Object matchValue = matchValues.get(i);
						// Every split field must equal its value in this split for the item to
						// count.
						if (!matchValue.equals(metadata.getValue(itemIndex, metadataIndex))) {
							isMatch = false;
						}
					}
					if (isMatch) {
						columnsWithSameValuesForMatchOn.add(itemIndex);
					}
				}
			}

			// loop over class combinations
			for (int i = 0; i < classOneCombinations.size(); i++) {
				Combination c1 = classOneCombinations.get(i);
				Set<Integer> indices = c1.getIndices();
				if (matchValues != null) {
					// Sets.intersection returns a view whose iteration order follows the split's
					// item order.
					indices = Sets.intersection(columnsWithSameValuesForMatchOn, indices);
				}
				// Skip this split when class A has no items in it, so no comparison is built with
				// an empty class.
				if (indices.size() == 0) continue;
				for (int j = 0; j < classTwoCombinations.size(); j++) {
					Combination c2 = classTwoCombinations.get(j);
					Set<Integer> indices1 = c2.getIndices();
					if (matchValues != null) {
						indices1 = Sets.intersection(columnsWithSameValuesForMatchOn, indices1);
					}

					if (indices1.size() == 0) continue;

					// class name = names of the two tables separated by " vs. " plus the values of the column if any
					StringBuilder comparisonName = new StringBuilder();
					// The name is built as class A values, each followed by a space, then "vs.",
					// then class B values, each preceded by a space. Split values are appended in
					// parentheses, e.g. "A vs. B (MCF7 10)".
					for (Object obj : c1.getValues()) {
						comparisonName.append(Formatter.toString(obj)).append(" ");
					}
					comparisonName.append("vs.");
					for (Object obj : c2.getValues()) {
						comparisonName.append(" ").append(Formatter.toString(obj));
					}

					// get values for match on
					if (matchValues != null) {
						comparisonName.append(" (");
						for (int k = 0; k < matchValues.size(); k++) {
							Object obj = matchValues.get(k);
							if (k > 0) {
								comparisonName.append(" ");
							}
							comparisonName.append(Formatter.toString(obj));
						}
						comparisonName.append(")");
					}

					if ((indices.size() > 0) && (indices1.size() > 0)) {
						TwoClassComparison c = new TwoClassComparison(comparisonName.toString(), indices, indices1);
						comparisons.add(c);
					}
				}
			}
		}

		// Returns an empty array when no split or class pairing has items on both sides.
		return comparisons.toArray(new TwoClassComparison[0]);
	}

	/**
	 * Upon setting a Project, this method populates the controls
	 *
	 * @param project Project whose column metadata populates the controls
	 */
	public void setProject(final Project project) {
		this.project = project;
		Dataset dataset = project.getSortedFilteredDataset();
		MetadataModel metadata = dataset.getColumnMetadata();

		// split comparison by...
		Object[] savedGroupBySelection = groupComparisonsByCheckBoxList.getSelectedObjects();
		DefaultComboBoxModel groupByFieldModel = new DefaultComboBoxModel();
		int metadataSize = metadata.getMetadataCount();
		for (int i = 0; i < metadataSize; i++) {
			Vector vector = metadata.get(i);
			groupByFieldModel.addElement(vector.getName());
		}
		groupComparisonsByCheckBoxList.setModel(groupByFieldModel);
		groupComparisonsByCheckBoxList.setSelectedObjects(savedGroupBySelection);

		_setProject(project);
		// Set only after _setProject, so subclasses see true during their first setup.
		firstTime = false;
	}

	protected abstract void _setProject(final Project project);

	/**
	 * Gets a pair of lists. The first list is the selected combinations for class A and the second list
	 * is the selected combinations for class B.
	 *
	 * @return Array of two lists - the selected combination for class A and B
	 */
	protected abstract List<Combination>[] getSelectedCombinations();

	/**
	 * Return a list of fields for which the user has selected field values to define classes.
	 *
	 * @return List of selected field names
	 */
	protected abstract List<String> getSelectedFields();

	/**
	 * Initialization method for specific subclasses to perform initialization tasks
	 */
	protected void init() {
	}

	/**
	 * Merges combinations into one. Without intersection it takes the union of indices. With
	 * intersection the first combination seeds the set and later ones narrow it. An empty list
	 * gives no indices. For each selected field, the values hold a set of the distinct values seen
	 * among the resulting indices, in first-seen order.
	 */
	private Combination createCombination(List<Combination> combinations,
	                                      List<String> selectedMetadataNames,
	                                      boolean intersection) {
		Set<Integer> resultIndices = new LinkedHashSet<>();
		int size = combinations.size();
		for (int i = 0; i < size; i++) {
			Combination c = combinations.get(i);
			Set<Integer> indices = c.getIndices();
			if (!intersection) {
				resultIndices.addAll(indices);
			} else if (i == 0) {
				resultIndices.addAll(indices);
			} else {
				resultIndices.retainAll(indices);
			}
		}

		// now we have the indices, we build a combination based on the indices
		// we must collect values on the basis of metadata selected

		Dataset dataset = project.getSortedFilteredDataset();
		int[] metadataIndices = MetadataUtil.getIndices(dataset.getColumnMetadata(),
				selectedMetadataNames, true);

		Set<Object>[] valuesForEachField = new Set[metadataIndices.length];
		for (int i = 0, nfields = valuesForEachField.length; i < nfields; i++) {
			valuesForEachField[i] = new LinkedHashSet<>();
		}
		for (int datasetColumnIndex : resultIndices) {
			for (int i = 0, nfields = valuesForEachField.length; i < nfields; i++) {
				valuesForEachField[i].add(dataset.getColumnMetadata().get(metadataIndices[i]).getValue(datasetColumnIndex));
			}
		}
		List<Object> values = new ArrayList<>();
		for (int i = 0, nfields = valuesForEachField.length; i < nfields; i++) {
			values.add(valuesForEachField[i]);
		}
		return new Combination(values, resultIndices);
	}

	/**
	 * Return a list of combinations selected in the list
	 *
	 * @param list     Check box list control
	 * @param metadata Column metadata model
	 * @return List of selected combinations
	 */
	protected static List<Combination> getSelectedClassCombinations(CheckBoxList list,
	                                                                MetadataModel metadata) {
		Object[] selectedClassOneItems = list.getCheckBoxListSelectedValues();
		List<Combination> classOneCombinations = new ArrayList<>();
		for (Object combination : selectedClassOneItems) {
			// The list's items are Combination objects, so checked values cast directly.
			classOneCombinations.add((Combination) combination);
		}
		return classOneCombinations;
	}
}
