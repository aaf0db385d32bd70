/*
 * Builds the compound processing options form and turns its settings into one processing run. The
 * constructor adds controls to a shared InputPanel in a fixed top-to-bottom order. Later, process
 * reads every control back and fills a new PRISMCompoundProcessor with the project, metadata
 * names, collapse, background, censor, scale, floor and ceiling settings before calling execute.
 * getPanel exposes the form the constructor built, so process reflects only what the user set
 * there.
 */
package org.tornenex.genee.luminex.ui.compound.method2;

import com.jgoodies.forms.layout.CellConstraints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.luminex.PRISMCompoundProcessor;
import org.tornenex.genee.luminex.ui.input.CensorPanel;
import org.tornenex.genee.luminex.ui.input.InputPanel;
import org.tornenex.genee.math.stat.CollapseMethodOption;

public class PRISMCompoundInputGUI {

	private CensorPanel censorPanel;
	private InputPanel inputPanel = new InputPanel();
	/**
	 * Checked by default, so untreated scaling is on unless the user clears it.
	 */
	private JCheckBox scaleToUntreatedCheckBox = new JCheckBox("Scale to untreated (concentration=0)", true);
	private Project project;
	
	public PRISMCompoundInputGUI(Project p) {
		this.project = p;
		CellConstraints cc = new CellConstraints();

		// subtract background
		inputPanel.addBackgroundSubtraction(project.getSortedFilteredDataset());

		// metadata selections
		inputPanel.addMetadataInputFields(project.getOriginalDataset(), true);
		inputPanel.nextRow();

		// censor
		censorPanel = new CensorPanel();
		// The row index comes from the layout's current row count, so the order of add and nextRow
		// calls decides which row each control takes.
		inputPanel.getProcessingOptionsPanel().add(censorPanel, cc.xy(1, inputPanel.getFormLayout().getRowCount()));
		inputPanel.nextRow();

		// scale to untreated
		inputPanel.getProcessingOptionsPanel().add(scaleToUntreatedCheckBox, cc.xy(1, inputPanel.getFormLayout().getRowCount()));
		inputPanel.nextRow();

		// floor
		inputPanel.addThresholdTreated();

		// ceiling
		inputPanel.addCeilingTreated();
		inputPanel.nextRow();

		// collapse replicates
		inputPanel.addCollapseReplicates(project.getSortedFilteredDataset());
		inputPanel.nextRow();
	}
	
	public JPanel getPanel() {
		return inputPanel.getProcessingOptionsPanel();
	}


	public void process() {
		boolean thresholdTreated = inputPanel.isThresholdValues();
		// Disabled floor, ceiling and censor settings pass 0 as their value, paired with a false
		// flag.
		float thresholdValue = inputPanel.isThresholdValues() ? inputPanel.getThresholdValue() : 0;

		boolean ceilingTreated = inputPanel.isCeilingValues();
		float ceilingValue = ceilingTreated ? inputPanel.getCeilingValue() : 0;

		boolean scaleToUntreated = scaleToUntreatedCheckBox.isSelected();

		boolean doCensoring = censorPanel.isSelected();
		float censorValue = !doCensoring ? 0 : censorPanel.getValue();

		CollapseMethodOption collapseReplicatesMethod = inputPanel.getCollapseReplicatesMethod();
		String plateField = inputPanel.getPlateMetadaFieldNameName();
		String[] concOrPuroField = inputPanel.getConcentrationOrPuroMetadataFieldName();
		// The trimmed-mean counts are read only when that method is chosen; otherwise -1 is
		// passed, and the s and l fields are never parsed for mean or median.
		int replicatesSubtractTrimmedMeanS = collapseReplicatesMethod.equals(CollapseMethodOption.TRIMMED_MEAN) ? inputPanel.getCollapseReplicatesTrimmedMeanS() : -1;
		int replicatesSubtractTrimmedMeanL = collapseReplicatesMethod.equals(CollapseMethodOption.TRIMMED_MEAN) ? inputPanel.getCollapseReplicatesTrimmedMeanL() : -1;
		String[] rowMetadataReplicates = inputPanel.getRowMetadataReplicateNames();

		
		// A new processor is created on every call, so no settings carry over between runs.
		PRISMCompoundProcessor prismProcessor = new PRISMCompoundProcessor();
		prismProcessor.setProject(this.project);
		prismProcessor.setMetadataNames(concOrPuroField, plateField);
		prismProcessor.setCollapseReplicatesMethod(collapseReplicatesMethod, replicatesSubtractTrimmedMeanS, replicatesSubtractTrimmedMeanL, rowMetadataReplicates);
		boolean subtractBackgroud = inputPanel.getBackgroundSubtractPanel().isSubtractBackground();
		CollapseMethodOption backgroundSubtractionCollapseMethod = inputPanel.getBackgroundSubtractionCollapseMethod();
		// The replicate rule applies here too: the background s and l counts are read only for a
		// trimmed mean and are -1 otherwise.
		int bgSubtractTrimmedMeanS = backgroundSubtractionCollapseMethod.equals(CollapseMethodOption.TRIMMED_MEAN) ? inputPanel.getSubtractBackgroundTrimmedMeanS() : -1;
		int bgSubtractTrimmedMeanL = backgroundSubtractionCollapseMethod.equals(CollapseMethodOption.TRIMMED_MEAN) ? inputPanel.getSubtractBackgroundTrimmedMeanL() : -1;
		prismProcessor.setBackgroundSubtract(subtractBackgroud,
												inputPanel.getBackgroundSubtractPanel().getCompoundMetadataFieldName(),
												inputPanel.getBackgroundSubtractPanel().getMatchValue(),
												backgroundSubtractionCollapseMethod,
												bgSubtractTrimmedMeanS,
												bgSubtractTrimmedMeanL);
		prismProcessor.setCensor(doCensoring, censorValue);
		prismProcessor.setScaleToUntreated(scaleToUntreated);
		prismProcessor.setThreshold(thresholdTreated, thresholdValue);
		prismProcessor.setCeiling(ceilingTreated, ceilingValue);
		// All setters run before execute, so it receives the complete configuration.
		prismProcessor.execute();
	
	}
	
}
