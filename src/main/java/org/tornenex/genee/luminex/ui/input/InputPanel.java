/*
 * Builds a vertically stacked panel of data-processing options for a dataset and reads the user's
 * choices back from it. Callers choose which sections appear, and in what order, by calling the
 * add methods. Each add method appends a spacer row and a content row through nextRow, then places
 * its component in the last row of the shared single-column FormLayout. The sub-panels and input
 * fields it creates are kept in fields, and the getters read from them, so each getter works only
 * after its matching add method has run.
 */
package org.tornenex.genee.luminex.ui.input;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.InputParameter;
import org.tornenex.genee.gui.parameters.MetadataCheckBoxListParameter;
import org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;

public class InputPanel {
	private BackgroundSubstractionPanel backgroundSubtractPanel;
	private FloorCeilingPanel ceilingPanel;
	private CollapseReplicatesPanel collapseReplicatesPanel;
	private CellConstraints cc;
	private JPanel processingOptionsPanel;
	private InputParameter concentrationOrPuroMetadataInputField;
	private FormLayout formLayout;
	private MetadataComboBoxInputParameter plateMetadataNameInputField;
	private JCheckBox scaleToWellSignalFraction;
	private FloorCeilingPanel thresholdPanel;

	public InputPanel() {
		cc = new CellConstraints();
		// Starts with one preferred-width column and no rows; rows are added only by nextRow.
		formLayout = new FormLayout("p", "");
		// Invisible components give up their row space, so hidden sections leave no gap.
		formLayout.setHonorsVisibility(true);
		processingOptionsPanel = new JPanel();
		processingOptionsPanel.setLayout(formLayout);
		UIUtil.setDialogBorder(processingOptionsPanel);
	}

	public void addBackgroundSubtraction(final Dataset dataset) {
		nextRow();
		backgroundSubtractPanel = new BackgroundSubstractionPanel(dataset);

		// Right after nextRow, getRowCount() is the new content row: the first section goes to row
		// 2, below the 8px spacer in row 1.
		processingOptionsPanel.add(backgroundSubtractPanel, cc.xy(1, formLayout.getRowCount()));
	}

	public void addCeilingTreated() {
		nextRow();
		// The same panel type built with true serves the threshold section in addThresholdTreated.
		ceilingPanel = new FloorCeilingPanel(false);

		processingOptionsPanel.add(ceilingPanel, cc.xy(1, formLayout.getRowCount()));
	}

	public void addCollapseReplicates(Dataset dataset) {
		nextRow();
		collapseReplicatesPanel = new CollapseReplicatesPanel(dataset);

		processingOptionsPanel.add(collapseReplicatesPanel, cc.xy(1, formLayout.getRowCount()));
	}

	/**
	 * Adds two labelled fields laid out by a nested FormBuilder and preselects columns whose
	 * row-metadata names look like plate or concentration columns.
	 */
	public void addMetadataInputFields(final Dataset dataset, final boolean isCompound) {
		nextRow();
		FormBuilder fb = new FormBuilder();
		fb.nextRow();
		fb.addFirstColumn(new JLabel((isCompound ? "Concentration" : "Puro") + " annotation:"));
		// Both branches allow only numeric metadata; compound data gets a multi-select checkbox
		// list and puro data a single combo box.
		if (!isCompound) {
			concentrationOrPuroMetadataInputField = new MetadataComboBoxInputParameter(true, Number.class);
			concentrationOrPuroMetadataInputField.init(new DefaultProject(dataset));
		}
		else {
			concentrationOrPuroMetadataInputField = new MetadataCheckBoxListParameter(true, Number.class);
			concentrationOrPuroMetadataInputField.init(new DefaultProject(dataset));
		}

		fb.add(concentrationOrPuroMetadataInputField.getJComponent());

		fb.nextRow();
		fb.addLabel("Plate annotation:");
		plateMetadataNameInputField = new MetadataComboBoxInputParameter(true);
		plateMetadataNameInputField.init(new DefaultProject(dataset));

		MetadataModel model = dataset.getRowMetadata();
		List<String> concentrationFields = new ArrayList<String>();
		int count = model.getMetadataCount();
		// Column names are matched ignoring case. If several names contain "plate", the last one
		// stays selected. A name containing both "plate" and "conc" counts only as a plate column.
		for (int i = 0; i < count; i++) {
			String name = model.getColumnName(i);
			if (name.toLowerCase().contains("plate")) {
				plateMetadataNameInputField.setSelectedItem(name);
			}
			else if (name.toLowerCase().contains("conc")) {
				concentrationFields.add(name);
			}
		}
		// The names collected in the loop are passed to whichever field type was built, so a
		// checkbox list can start with several concentration columns checked.
		if (concentrationOrPuroMetadataInputField instanceof MetadataCheckBoxListParameter) {
			((MetadataCheckBoxListParameter)concentrationOrPuroMetadataInputField).setSelection(concentrationFields.toArray());
		}
		else {
			((MetadataComboBoxInputParameter)concentrationOrPuroMetadataInputField).setSelection(concentrationFields.toArray());
		}

		fb.add(plateMetadataNameInputField.getJComponent());
		// The whole nested form fills a single content row of the outer layout.
		processingOptionsPanel.add(fb.getPanel(), cc.xy(1, formLayout.getRowCount()));
	}

	public void addScaleToWellSignalFraction() {
		nextRow();
		// The option starts unchecked.
		scaleToWellSignalFraction = new JCheckBox("Scale to well signal fraction (total = 1)", false);
		// The checkbox is wrapped in its own small panel before it goes into the outer layout.
		JPanel panel = new JPanel(new FormLayout("pref", "pref"));
		panel.add(scaleToWellSignalFraction, cc.xy(1, 1));
		processingOptionsPanel.add(panel, cc.xy(1, formLayout.getRowCount()));
	}

	public void addThresholdTreated() {
		nextRow();
		thresholdPanel = new FloorCeilingPanel(true);

		processingOptionsPanel.add(thresholdPanel, cc.xy(1, formLayout.getRowCount()));
	}

	/**
	 * This getter and the other background-subtraction getters fail unless
	 * addBackgroundSubtraction was called first.
	 */
	public String getBackgroundSubtractMatchValue() {
		return backgroundSubtractPanel.getMatchValue();
	}

	public CollapseMethodOption getBackgroundSubtractionCollapseMethod() {
		return backgroundSubtractPanel.getMethod();
	}
	
	public BackgroundSubstractionPanel getBackgroundSubtractPanel() {
		return backgroundSubtractPanel;
	}

	/**
	 * Requires addCeilingTreated to have run; the value is returned whether or not the ceiling
	 * option is selected.
	 */
	public float getCeilingValue() {
		return ceilingPanel.getValue();
	}

	public CollapseMethodOption getCollapseReplicatesMethod() {
		return collapseReplicatesPanel.getCollapseMethod();
	}

	public int getCollapseReplicatesTrimmedMeanL() {
		return collapseReplicatesPanel.getTrimmedMeanL();
	}

	public int getCollapseReplicatesTrimmedMeanS() {
		return collapseReplicatesPanel.getTrimmedMeanS();
	}

	/**
	 * A checkbox list yields an Object[], which is copied element by element into a String[]. A
	 * combo box yields one value, which is wrapped in a one-element array, so callers always get
	 * an array.
	 */
	public String[] getConcentrationOrPuroMetadataFieldName() {
		Object val = concentrationOrPuroMetadataInputField.getParameterValue();
		if (val instanceof Object[]) {
			Object[] tmp = (Object[])val;
			String[] array = new String[tmp.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = (String)tmp[i];
			}
			return array;
		}
		else {
			return new String[] { (String)val };
		}
	}

	public FormLayout getFormLayout() {
		return formLayout;
	}

	public String getPlateMetadaFieldNameName() {
		return plateMetadataNameInputField.getParameterValue();
	}

	public MetadataComboBoxInputParameter getPlateMetadataNameInputField() {
		return plateMetadataNameInputField;
	}

	public JPanel getProcessingOptionsPanel() {
		return processingOptionsPanel;
	}

	/**
	 * Requires addCollapseReplicates to have run, as do the other collapse-replicates getters.
	 */
	public String[] getRowMetadataReplicateNames() {
		return collapseReplicatesPanel.getRowMetadataReplicateNames();
	}

	public int getSubtractBackgroundTrimmedMeanL() {
		return backgroundSubtractPanel.getTrimmedMeanL();
	}

	public int getSubtractBackgroundTrimmedMeanS() {
		return backgroundSubtractPanel.getTrimmedMeanS();
	}

	/**
	 * Requires addThresholdTreated to have run; isThresholdValues tells whether the value should
	 * be applied.
	 */
	public float getThresholdValue() {
		return thresholdPanel.getValue();
	}

	public boolean isCeilingValues() {
		return ceilingPanel.isSelected();
	}

	/**
	 * Requires addScaleToWellSignalFraction to have run.
	 */
	public boolean isScaleToWellSignalFraction() {
		return scaleToWellSignalFraction.isSelected();
	}

	public boolean isSubtractBackground() {
		return backgroundSubtractPanel.isSubtractBackground();
	}

	public boolean isThresholdValues() {
		return thresholdPanel.isSelected();
	}

	/**
	 * Adds two rows per call: an 8px gap, then a preferred-height row for the content. After three
	 * sections the layout has six rows, and content sits in rows 2, 4 and 6.
	 */
	public void nextRow() {
		formLayout.appendRow(UIUtil.decodeRowSpec("8px"));
		formLayout.appendRow(UIUtil.decodeRowSpec("pref"));
	}
}
