/*
 * Runs a drug-combination synergy analysis on the current dataset and adds the results to the
 * tree. The input panel collects the two compound fields, the two numeric concentration fields,
 * extra fields that identify a treatment, the scale of the input values and whether to use the
 * Bliss model. execute turns the chosen scale into a conversion function and runs
 * SynergyCalculator. It then builds a synergy project, a viability project and a mean synergy
 * score matrix, and returns the three as nodes in one folder. The synergy heat map is given a
 * customizer whose toolbar button draws heat maps for each combination, using the rows and columns
 * currently shown.
 */
package org.tornenex.genee.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.ComponentCustomizer;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.ViewableGENEETreeNode;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.ProgressNotifier;
import org.tornenex.genee.gui.parameters.CheckBoxParameter;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.HiddenInputLabel;
import org.tornenex.genee.gui.parameters.MetadataCheckBoxListParameter;
import org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.GENEEResultNodeGroup;
import org.tornenex.genee.heatmap.HeatMapColorSchemeOptionsPanel;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.HeatMapToolBar;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.math.stat.function.Mean;
import org.tornenex.genee.math.stat.function.UnivariateFloatFunction;
import org.tornenex.genee.matrix.Dataset;

public class SynergyAction extends AbstractInputAction {
    private static final String COMPOUND1_FIELD = "Compound one field";
    private static final String COMPOUND2_FIELD = "Compound two field";
    private static final String CONC1_FIELD = "Concentration one field";
    private static final String CONC2_FIELD = "Concentration two field";

    private static final String COMPUTE_SYNERGY = "Additional fields that identify a treament";
    private static final String COMPUTE_SYNERGY_DESC = "In addition to the compound and concentration fields, "
            + "additional fields that uniquely identify a treatment combination.";
    /**
     * The positions of these options matter: execute picks the value conversion by index, and the
     * constructor selects index 2 as the default.
     */
    private static final String[] INPUT_VALUE_OPTIONS = new String[] {"Inhibition (0-100)", "% Inhibition (0-1)", "Viability (0-100)", "% Viability (0-1)"};
	private static final String BLISS_MODEL = "Bliss independence model";
    private static final String INPUT_VALUES = "Input values are";

    public SynergyAction() {
        super("Synergy");
        addParameter(INPUT_VALUES, new ComboBoxParameter(INPUT_VALUE_OPTIONS, 2), true);
        addParameter(COMPOUND1_FIELD, new MetadataComboBoxInputParameter(true), true);
        addParameter(COMPOUND2_FIELD, new MetadataComboBoxInputParameter(true), true);
        // The concentration pickers are also given Number.class, unlike the compound pickers.
        addParameter(CONC1_FIELD, new MetadataComboBoxInputParameter(true, Number.class), true);
        addParameter(CONC2_FIELD, new MetadataComboBoxInputParameter(true, Number.class), true);
        addParameter(COMPUTE_SYNERGY, new MetadataCheckBoxListParameter(true, null), COMPUTE_SYNERGY_DESC, true);
        // The key is wrapped in HiddenInputLabel, and the checkbox itself carries the same text.
        addParameter(new HiddenInputLabel(BLISS_MODEL), new CheckBoxParameter(BLISS_MODEL), true);
    }

    @Override
    public boolean beforeWindowShown() {
        Project p = Application.getProject();
        if (p != null) {
            getInputPanelBuilder().getInputParameter(COMPOUND1_FIELD).init(p);
            getInputPanelBuilder().getInputParameter(COMPOUND2_FIELD).init(p);
            getInputPanelBuilder().getInputParameter(CONC1_FIELD).init(p);
            getInputPanelBuilder().getInputParameter(CONC2_FIELD).init(p);
            getInputPanelBuilder().getInputParameter(COMPUTE_SYNERGY).init(p);
        }
        
        return true;
    }

    @Override
    protected MutableTreeNode execute(Map<String, Object> map, ProgressNotifier status) throws Exception {
        History history = getHistory(map);
        Dataset filteredSortedDataset = (Dataset) map.get("dataset");
        
        String concentration1Field = (String) map.get(CONC1_FIELD);
        String concentration2Field = (String) map.get(CONC2_FIELD);

        String compound1Field = (String) map.get(COMPOUND1_FIELD);
        String compound2Field = (String) map.get(COMPOUND2_FIELD);
        boolean bliss = (Boolean) map.get(BLISS_MODEL);

        // The four main fields are removed so they are not also counted as extra identifiers.
        // Because a HashSet is used, the order of additionalFields follows set iteration, not the
        // order the user picked, and that order becomes the leading sort-key order below.
        Set<String> additionalFieldsSet = new HashSet(Arrays.asList((Object[])map.get(COMPUTE_SYNERGY)));
        additionalFieldsSet.remove(concentration1Field);
        additionalFieldsSet.remove(concentration2Field);
        additionalFieldsSet.remove(compound1Field);
        additionalFieldsSet.remove(compound2Field);
        String[] additionalFields = additionalFieldsSet.toArray(new String[0]);

        String inputValue = (String)map.get(INPUT_VALUES);
        
        UnivariateFloatFunction tranformation;
        // Each branch maps its input onto a 0–1 inhibition fraction. Viability 80 on a 0–100 scale
        // gives (100−80)/100 = 0.2. Viability 0.8 gives 1−0.8 = 0.2. Inhibition 20 gives 20/100 =
        // 0.2. The last branch handles "% Inhibition (0-1)" and passes values through unchanged.
        if (inputValue.equals(INPUT_VALUE_OPTIONS[2])) {
            tranformation = new UnivariateFloatFunction() {
                public float evaluate(float x) {
                    return (100 - x) / 100;
                }
            };
        } else if (inputValue.equals(INPUT_VALUE_OPTIONS[3])) {
            tranformation = new UnivariateFloatFunction() {
                public float evaluate(float x) {
                    return 1 - x;
                }
            };
        } else if (inputValue.equals(INPUT_VALUE_OPTIONS[0])) {
            tranformation = new UnivariateFloatFunction() {
                public float evaluate(float x) {
                    return x / 100;
                }
            };
        } else {
            tranformation = new UnivariateFloatFunction() {
                public float evaluate(float x) {
                    return x;
                }
            };
        }
        
        // execute() must run before getSynergy, getViability or createSynergyScoreMatrix are read.
        SynergyCalculator calc = new SynergyCalculator(filteredSortedDataset, concentration1Field, concentration2Field,
                compound1Field, compound2Field, bliss, additionalFields, tranformation);
        calc.execute();

        // Only the synergy project is given the source project as a second argument; the viability
        // project is built from the calculator output alone.
        Project newSynergyProject = new DefaultProject(calc.getSynergy(), (Project) map.get("project"));
        Project viabilityProject = new DefaultProject(calc.getViability());

        ViewableGENEETreeNode activeNode = (ViewableGENEETreeNode) map.get("active.node");

        SynergyCompoundHeatMaps syn = new SynergyCompoundHeatMaps(concentration1Field, concentration2Field, compound1Field, compound2Field, additionalFields, newSynergyProject, viabilityProject);
        final SynergyCustomizer synergyCustomizer = new SynergyCustomizer(syn);
        ProjectGENEEResultTreeNode synergyNode = new ProjectGENEEResultTreeNode(newSynergyProject, history, synergyCustomizer);
        ProjectGENEEResultTreeNode viabilityNode = new ProjectGENEEResultTreeNode(viabilityProject, history);

        HeatMapPanel synergyHeatMapPanel = (HeatMapPanel)synergyNode.getDisplayInfo().getComponent();
        // The viability panel handed to the customizer belongs to the active node's heat map, not
        // to viabilityNode.
        HeatMapPanel viabilityHeatMapPanel = (HeatMapPanel)activeNode.getDisplayInfo().getComponent();

        // These fields are set after the customizer is passed to synergyNode. That works because
        // the button listener reads them only when clicked, which is after execute has returned.
        synergyCustomizer.synergyHeatMapPanel = synergyHeatMapPanel;
        synergyCustomizer.viabilityHeatMapPanel = viabilityHeatMapPanel;
        
        GENEEResultNodeGroup group = new GENEEResultNodeGroup();

        // synergyNode is the group's parent and viabilityNode its child, so both share one
        // GENEEResultNodeGroup.
        synergyNode.setGroup(group);
        group.setParentNode(synergyNode);

        viabilityNode.setGroup(group);
        group.addChild(viabilityNode);

        // Sort the rows of the synergy dataset.
        List<ProjectSortKey> sortOrder = new ArrayList<ProjectSortKey>();
        // Rows are ordered by each extra field ascending, then by concentration one and
        // concentration two, both descending.
        for (String field : additionalFields) {
            sortOrder.add(new SortKeys.VectorSortKey(field, SortOrder.ASCENDING, true));
        }
        sortOrder.add(new SortKeys.VectorSortKey(concentration1Field, SortOrder.DESCENDING, true));
        sortOrder.add(new SortKeys.VectorSortKey(concentration2Field, SortOrder.DESCENDING, true));
        newSynergyProject.setRowSortOrder(sortOrder);

        // The score matrix reduces synergy values with Mean. Its heat map uses a non-relative
        // color scheme and does not take settings from a parent.
        ProjectGENEEResultTreeNode scoreNode = new ProjectGENEEResultTreeNode(new DefaultProject(calc.createSynergyScoreMatrix(new Mean())), history, new ComponentCustomizer() {
            public boolean inherits() {return false;}
            public void customize(Component c) {
                HeatMapPanel p = (HeatMapPanel)c;
                p.getColorScheme().setRelative(false);
                p.getColorScheme().setGlobalMinMode(2, 0);
            }
        });

        // The folder takes its name from the "Operation" entry and holds the synergy, viability
        // and score nodes in that order.
        GENEEFolderNode folder = new GENEEFolderNode((String)map.get("Operation"), history, synergyNode, viabilityNode, scoreNode);

        return folder;
    }


    /**
     * Adds the synergy color scheme and a C²D² button to the synergy heat map. Both panel fields
     * are public and must be assigned by the creator before the button is used.
     */
    private static class SynergyCustomizer implements ComponentCustomizer {

        public HeatMapPanel viabilityHeatMapPanel;

        public HeatMapPanel synergyHeatMapPanel;
        private SynergyCompoundHeatMaps syn;

        public SynergyCustomizer(SynergyCompoundHeatMaps syn) {
            this.syn = syn;
        }

        public boolean inherits() {
            return false;
        }

        /**
         * Each call adds a new button to the toolbar of the panel passed in.
         */
        public void customize(Component c) {
            final HeatMapPanel p = (HeatMapPanel) c;
            HeatMapColorSchemeOptionsPanel.loadPredefinedColorScheme(p.getColorScheme(), "synergy");

            HeatMapToolBar toolBar = p.getToolBar();

            JButton synergyButtton = new JButton("C²D²");

            synergyButtton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Project project = p.getProject();
                    // The row and column indices are read from the project at click time, so the
                    // result follows the current filtering and sorting. Each returned pair holds
                    // the synergy dataset at index 0 and the viability dataset at index 1.
                    List<Dataset[]> datasets = syn.createSynergyAndViabilityDatasets(
                            project.getModelRowIndices(true, false),
                            project.getModelColumnIndices(true, false));
                    for (Dataset[] pair : datasets) {
                        Dataset s = pair[0];
                        Dataset v = pair[1];
                        syn.createHeatMap(synergyHeatMapPanel, viabilityHeatMapPanel, s, v);
                    }
                }
            });
            HeatMapToolBar.configure(synergyButtton);
            // The button is placed just before the toolbar's search component.
            toolBar.add(synergyButtton, toolBar.getSearchComponentIndex() - 1);
        }
    }
}
