/*
 * Builds the Swing options form for importing PRISM RNAi Luminex data, and on process() copies
 * every option into an RNAiProcessor and runs it. The constructor stacks sections onto an
 * InputPanel in this order: background subtraction, metadata fields, well-signal scaling,
 * low-signal censoring, puro-ratio censoring, per-plate custom scaling, floor, ceiling and
 * replicate collapsing. The per-plate scaling rows are rebuilt by createScaleToPanel whenever the
 * plate metadata field fires an action. Each rebuild replaces the plate-to-rows map and the
 * per-plate widget arrays that process() and the scaling listener read later.
 */
package org.tornenex.genee.luminex.ui.rnai;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import gnu.trove.list.array.TIntArrayList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.tornenex.genee.gui.DatasetAutocomplete;
import org.tornenex.genee.gui.DelimListDataIntelliHints;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.luminex.LuminexImporter;
import org.tornenex.genee.luminex.ui.input.InputPanel;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.matrix.Dataset;

public class PRISMRNAiInputGUI {

    private JTextField puroPlusDividedByPuroMinusCensorTextField;
    private JRadioButton noScaling;
    private JRadioButton customScaleTo;
    /**
     * One text field per plate, indexed in the same plate order as customPuroPlus and
     * customPuroMinus; all three arrays are replaced on every rebuild of the scale-to panel.
     */
    private JTextField[] customScaleToTextFields;

    private JRadioButton[] customPuroPlus;
    private JRadioButton[] customPuroMinus;

    private InputPanel inputPanel;

    private JTextField lowSignalTextFieldHairpinTextField;
    private Project project;
    private JTextField lowSignalCensorValueTextField;
    private JComboBox lowSignalPuroStatusComboBox;
    private JTextField floorTextField;
    private JCheckBox floorCheckBox;
    private JTextField ceilingTextField;
    private JCheckBox ceilingCheckBox;
    private Dataset dataset;
    private JPanel scaleToPanel;

    /**
     * Maps each plate metadata value to the row indices of the original dataset on that plate; it
     * is rebuilt together with the scale-to panel.
     */
    private Map<Object, TIntArrayList> plateNameToRowIndices;

    /**
     * Rebuilds the per-plate scaling rows for the plate field currently chosen: two radio buttons
     * on top, then one row per plate with a shRNA text field and a Puro +/- choice.
     */
    private void createScaleToPanel() {
        // Typing in any plate's field selects the custom scaling option, so the user need not
        // click the radio button first.
        KeyListener kl = new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                customScaleTo.setSelected(true);
            }

            public void keyReleased(KeyEvent e) {
            }
        };

        String plateNameField = inputPanel.getPlateMetadaFieldNameName();
        plateNameToRowIndices = LuminexImporter.createPlateNameToRowIndices(plateNameField, dataset);
        // Plate names are formatted as strings in key-set iteration order; that order fixes each
        // plate's array index and the order of values handed to the processor in process().
        Object[] plateNames = new Object[plateNameToRowIndices.size()];
        int plateIndex = 0;

        for (Object obj : plateNameToRowIndices.keySet())
            plateNames[plateIndex++] = Formatter.toString(obj);

        // Clearing first keeps repeated rebuilds from stacking old plate rows under new ones.
        scaleToPanel.removeAll();
        scaleToPanel.setLayout(new FormLayout("20px, pref", UIUtil.createRowStringForFormLayout(2 + plateNames.length)));

        CellConstraints cc = new CellConstraints();
        // noScaling and customScaleTo must already exist here; the constructor creates them before
        // the first call.
        scaleToPanel.add(noScaling, cc.xy(2, 1));
        scaleToPanel.add(customScaleTo, cc.xy(2, 3));

        customScaleToTextFields = new JTextField[plateNames.length];
        customPuroPlus = new JRadioButton[plateNames.length];
        customPuroMinus = new JRadioButton[plateNames.length];

        // Rows 1 and 3 hold the two radio buttons, so plate rows start at 5 and step by 2, e.g.
        // three plates occupy rows 5, 7 and 9.
        int row = 5;
        for (int i = 0; i < plateNames.length; i++) {
            customScaleToTextFields[i] = new JTextField(10);

            // Row names for this plate feed the autocomplete hints; a name not found in the map
            // yields an empty list, leaving the field without hints.
            final List<String> plates = getValuesForPlate(plateNames[i]);

            new DelimListDataIntelliHints(customScaleToTextFields[i]) {
                // Offers every name of this plate that starts with the typed text, lowercasing the
                // candidate when hints are case-insensitive, and returns the matches sorted
                // ignoring case.
                public Collection<String> getMatches(String text) {
                    List<String> matches = new ArrayList<>();

                    boolean caseSensitive = isCaseSensitive();

                    for (String id : plates) {
                        String _id = id;
                        if (!caseSensitive) _id = _id.toLowerCase();

                        if (_id.startsWith(text)) matches.add(id);
                    }

                    Collections.sort(matches, String.CASE_INSENSITIVE_ORDER);

                    return matches;
                }
            };

            customScaleToTextFields[i].addKeyListener(kl);

            customPuroPlus[i] = new JRadioButton("Puro +");
            // Puro - starts selected, and the ButtonGroup below keeps the two choices exclusive
            // for each plate.
            customPuroMinus[i] = new JRadioButton("Puro -", true);

            ButtonGroup bg = new ButtonGroup();
            bg.add(customPuroPlus[i]);
            bg.add(customPuroMinus[i]);

            JPanel p = new JPanel(new FormLayout("20px, pref, 2dlu, pref, pref, pref", "pref"));
            p.add(new JLabel(plateNames[i].toString()), cc.xy(2, 1));
            p.add(customScaleToTextFields[i], cc.xy(4, 1));
            p.add(customPuroPlus[i], cc.xy(5, 1));
            p.add(customPuroMinus[i], cc.xy(6, 1));

            scaleToPanel.add(p, cc.xy(2, row));

            row += 2;
        }

        // The panel may already be on screen, so layout and painting must be redone after its
        // children change.
        scaleToPanel.revalidate();
        scaleToPanel.repaint();
    }

    /**
     * Each section is added at the form's current last row and then nextRow() opens a new one, so
     * the order of these blocks is the order on screen.
     */
    public PRISMRNAiInputGUI(Project project) {
        this.inputPanel = new InputPanel();
        this.project = project;

        dataset = project.getOriginalDataset();

        CellConstraints cc = new CellConstraints();

        inputPanel.addBackgroundSubtraction(project.getSortedFilteredDataset());
        inputPanel.addMetadataInputFields(dataset, false);
        inputPanel.nextRow();
        inputPanel.addScaleToWellSignalFraction();
        inputPanel.nextRow();

        JPanel hairpinMinusBackgroundPanel = new JPanel(new FormLayout("pref, pref, 2dlu, pref, 2dlu, pref, pref", "pref"));

        lowSignalTextFieldHairpinTextField = new JTextField(10);

        hairpinMinusBackgroundPanel.add(new JLabel("Censor cell line on plate if "), cc.xy(1, 1));
        hairpinMinusBackgroundPanel.add(lowSignalTextFieldHairpinTextField, cc.xy(2, 1));

        lowSignalPuroStatusComboBox = UIUtil.createComboBox();
        lowSignalPuroStatusComboBox.addItem("Puro-");
        lowSignalPuroStatusComboBox.addItem("Puro+");
        // The three choices are turned into 0, 1 and -1 in process().
        lowSignalPuroStatusComboBox.addItem("-1");

        hairpinMinusBackgroundPanel.add(lowSignalPuroStatusComboBox, cc.xy(4, 1));

        hairpinMinusBackgroundPanel.add(new JLabel("minus background is less than "), cc.xy(6, 1));
        lowSignalCensorValueTextField = new JTextField(10);

        hairpinMinusBackgroundPanel.add(lowSignalCensorValueTextField, cc.xy(7, 1));

        inputPanel.getProcessingOptionsPanel().add(hairpinMinusBackgroundPanel, cc.xy(1, inputPanel.getFormLayout().getRowCount()));
        inputPanel.nextRow();

        puroPlusDividedByPuroMinusCensorTextField = new JTextField(10);

        JPanel censorPanel = new JPanel(new FormLayout("pref, pref", "pref"));
        censorPanel.add(new JLabel("Censor hairpins whose puro+ score divided by puro- score is less than "), cc.xy(1, 1));
        censorPanel.add(puroPlusDividedByPuroMinusCensorTextField, cc.xy(2, 1));

        inputPanel.getProcessingOptionsPanel().add(censorPanel, cc.xy(1, inputPanel.getFormLayout().getRowCount()));
        inputPanel.nextRow();

        JLabel rnaiScaleToLabel = new JLabel("Scale to ");
        inputPanel.nextRow();

        inputPanel.getProcessingOptionsPanel().add(rnaiScaleToLabel, cc.xy(1, inputPanel.getFormLayout().getRowCount()));
        inputPanel.nextRow();

        // Hairpin names for the low-signal field are completed from the original dataset.
        new DatasetAutocomplete(lowSignalTextFieldHairpinTextField, project.getOriginalDataset(), true);

        customScaleTo = new JRadioButton("median of custom shRNAs (separate multiple shRNAs with a comma)");
        noScaling = new JRadioButton("no scaling");

        ButtonGroup scaleBtnGroup = new ButtonGroup();
        scaleBtnGroup.add(customScaleTo);
        scaleBtnGroup.add(noScaling);

        // The arrays are read when the event fires, so the listener always acts on the latest
        // rebuilt plate rows; choosing no scaling disables every per-plate input.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enabled = !noScaling.isSelected();

                for (int i = 0; i < customScaleToTextFields.length; i++) {
                    customScaleToTextFields[i].setEnabled(enabled);
                    customPuroPlus[i].setEnabled(enabled);
                    customPuroMinus[i].setEnabled(enabled);
                }
            }
        };

        customScaleTo.addActionListener(l);
        noScaling.addActionListener(l);

        // custom scale to
        scaleToPanel = new JPanel();

        // Choosing another plate field rebuilds the per-plate rows, discarding any shRNAs already
        // entered.
        inputPanel.getPlateMetadataNameInputField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createScaleToPanel();
            }
        });
        createScaleToPanel();

        inputPanel.getProcessingOptionsPanel().add(scaleToPanel, cc.xy(1, inputPanel.getFormLayout().getRowCount()));
        inputPanel.nextRow();

        JPanel floorPanel = new JPanel(new FormLayout("pref, 2dlu, pref", "pref"));
        floorTextField = new JTextField(10);
        floorCheckBox = new JCheckBox("Apply floor", false);
        // The floor field stays disabled until the box is ticked; process() ignores its text while
        // the box is unticked.
        floorTextField.setEnabled(false);

        floorCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                floorTextField.setEnabled(floorCheckBox.isSelected());
            }
        });

        floorPanel.add(floorCheckBox, cc.xy(1, 1));
        floorPanel.add(floorTextField, cc.xy(3, 1));
        inputPanel.getProcessingOptionsPanel().add(floorPanel, cc.xy(1, inputPanel.getFormLayout().getRowCount()));
        inputPanel.nextRow();

        JPanel ceilingPanel = new JPanel(new FormLayout("pref, 2dlu, pref", "pref"));
        ceilingTextField = new JTextField(10);
        ceilingCheckBox = new JCheckBox("Apply ceiling", false);
        // Same pattern as the floor: the text only counts when the box is ticked.
        ceilingTextField.setEnabled(false);

        ceilingCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ceilingTextField.setEnabled(ceilingCheckBox.isSelected());
            }
        });

        ceilingPanel.add(ceilingCheckBox, cc.xy(1, 1));
        ceilingPanel.add(ceilingTextField, cc.xy(3, 1));
        inputPanel.getProcessingOptionsPanel().add(ceilingPanel, cc.xy(1, inputPanel.getFormLayout().getRowCount()));
        inputPanel.nextRow();

        inputPanel.addCollapseReplicates(project.getSortedFilteredDataset());
    }

    public JPanel getPanel() {
        return inputPanel.getProcessingOptionsPanel();
    }

    /**
     * Reads every widget, configures a new RNAiProcessor with the values and runs it; the
     * constructor must have built the scale-to arrays first.
     */
    public void process() {
        final RNAiProcessor processor = new RNAiProcessor();

        final String[] concOrPuroField = inputPanel.getConcentrationOrPuroMetadataFieldName();
        final String plateField = inputPanel.getPlateMetadaFieldNameName();

        processor.setProject(project);
        processor.setMetadataNames(concOrPuroField, plateField);

        boolean subtractBackgroud = inputPanel.isSubtractBackground();

        CollapseMethodOption backgroundSubtractionCollapseMethod = inputPanel.getBackgroundSubtractionCollapseMethod();

        // Trimmed-mean bounds are only read for the trimmed-mean method; otherwise -1 is passed
        // for both.
        int bgSubtractTrimmedMeanS = backgroundSubtractionCollapseMethod.equals(CollapseMethodOption.TRIMMED_MEAN) ?
                inputPanel.getSubtractBackgroundTrimmedMeanS() : -1;
        int bgSubtractTrimmedMeanL = backgroundSubtractionCollapseMethod.equals(CollapseMethodOption.TRIMMED_MEAN) ?
                inputPanel.getSubtractBackgroundTrimmedMeanL() : -1;

        processor.setBackgroundSubtract(subtractBackgroud, inputPanel.getBackgroundSubtractPanel().getCompoundMetadataFieldName(), inputPanel.getBackgroundSubtractMatchValue(), backgroundSubtractionCollapseMethod, bgSubtractTrimmedMeanS, bgSubtractTrimmedMeanL);

        // the backgroundSubtractPanel is used for computing the background and hairpins, so set the field for hairpins here
        processor.setHairpinFieldName(inputPanel.getBackgroundSubtractPanel().getCompoundMetadataFieldName());

        boolean scaleToWellSignalFraction = inputPanel.isScaleToWellSignalFraction();
        processor.scaleToWellSignalFraction = scaleToWellSignalFraction;

        CollapseMethodOption collapseReplicatesMethod = inputPanel.getCollapseReplicatesMethod();
        String[] rowMetadataReplicateNames = inputPanel.getRowMetadataReplicateNames();

        // Replicate collapsing follows the same rule: -1 bounds unless the method is trimmed mean.
        int replicatesSubtractTrimmedMeanS = collapseReplicatesMethod.equals(CollapseMethodOption.TRIMMED_MEAN) ?
                inputPanel.getCollapseReplicatesTrimmedMeanS() : -1;
        int replicatesSubtractTrimmedMeanL = collapseReplicatesMethod.equals(CollapseMethodOption.TRIMMED_MEAN) ?
                inputPanel.getCollapseReplicatesTrimmedMeanL() : -1;

        processor.setCollapseReplicatesMethod(collapseReplicatesMethod, replicatesSubtractTrimmedMeanS, replicatesSubtractTrimmedMeanL, rowMetadataReplicateNames);

        String lowSignalCensorValueString = lowSignalCensorValueTextField.getText().trim();
        // A blank censor value turns low-signal censoring off and passes NaN; otherwise the text
        // is parsed, e.g. "0.5" gives 0.5f.
        boolean doLowSignalCensoring = !lowSignalCensorValueString.equals("");
        float lowSignalCensorValue = !doLowSignalCensoring ? Float.NaN : ParserHelper.parseFloat(lowSignalCensorValueString);

        String lowSignalHairpinPuroStatusString = (String) lowSignalPuroStatusComboBox.getSelectedItem();
        int lowSignalHairpinPuroStatus;
        // Maps the combo item to a status code: Puro+ to 1, Puro- to 0, "-1" to -1; any other item
        // throws.
        if (lowSignalHairpinPuroStatusString.equals("Puro+")) {
            lowSignalHairpinPuroStatus = 1;
        } else if (lowSignalHairpinPuroStatusString.equals("Puro-")) {
            lowSignalHairpinPuroStatus = 0;
        } else if (lowSignalHairpinPuroStatusString.equals("-1")) {
            lowSignalHairpinPuroStatus = -1;
        } else {
            throw new RuntimeException();
        }

        String lowSignalHairpin = lowSignalTextFieldHairpinTextField.getText().trim();

        // A hairpin must be named whenever a censor value is given; a blank hairpin is accepted
        // only with a blank censor value.
        if (doLowSignalCensoring && lowSignalHairpin.equals("")) throw new RuntimeException("Please enter a value for the low signal hairpin field.");

        processor.setLowSignalFilterParameter(lowSignalHairpin, lowSignalCensorValue, lowSignalHairpinPuroStatus);

        String puroPlusDividedByPuroMinusCensorValue = puroPlusDividedByPuroMinusCensorTextField.getText().trim();
        // A blank ratio field passes NaN, otherwise the parsed number.
        processor.puroPlusDividedByPuroMinusCensorValue = puroPlusDividedByPuroMinusCensorValue.equals("") ? Float.NaN : ParserHelper.parseFloat(puroPlusDividedByPuroMinusCensorValue);

        processor.customScaleTo = customScaleTo.isSelected();
        List<String[]> customScaleToValues = new ArrayList<>();
        List<Integer> customScaleToPuroStatusList = new ArrayList<>();

        // The lists are handed over empty and filled in place by the loop below, one entry per
        // plate.
        processor.customScaleToValues = customScaleToValues;
        processor.customScaleToPuroStatus = customScaleToPuroStatusList;

        // Values are collected even when no scaling is chosen; processor.customScaleTo says
        // whether they are used. Each field is split on commas and trimmed, e.g. " shA , shB"
        // gives ["shA", "shB"], while a blank field gives a single empty string.
        for (int i = 0; i < customScaleToTextFields.length; i++) {
            String field = customScaleToTextFields[i].getText().trim();
            String[] customScaleToFields = field.split(",");

            for (int j = 0; j < customScaleToFields.length; j++)
                customScaleToFields[j] = customScaleToFields[j].trim();

            customScaleToValues.add(customScaleToFields);
            // Puro status is 1 when Puro + is selected and 0 otherwise.
            customScaleToPuroStatusList.add(customPuroPlus[i].isSelected() ? 1 : 0);
        }

        // Floor and ceiling are NaN while their box is unticked, otherwise the trimmed text parsed
        // as a float.
        processor.floor = !floorCheckBox.isSelected() ? Float.NaN : ParserHelper.parseFloat(floorTextField.getText().trim());
        processor.ceiling = !ceilingCheckBox.isSelected() ? Float.NaN : ParserHelper.parseFloat(ceilingTextField.getText().trim());

        processor.process();
    }

    /**
     * Returns the first row-metadata column of each row on the given plate, formatted as strings
     * in row-index order, or an empty list when the plate is not a key of the map.
     */
    private List<String> getValuesForPlate(Object plate) {
        TIntArrayList indices = plateNameToRowIndices.get(plate);
        if (indices == null) return Collections.emptyList();

        List<String> names = new ArrayList<>(indices.size());
        for (int i = 0, size = indices.size(); i < size; i++) {
            int index = indices.getQuick(i);
            names.add(Formatter.toString(dataset.getRowMetadata().getValue(index, 0)));
        }

        return names;
    }
}
