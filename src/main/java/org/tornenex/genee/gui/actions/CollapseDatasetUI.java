/*
 * Builds the collapse dialog's parameters and turns the submitted map back into a configured
 * CollapseDataset. The isRows flag is the shared state: the rows/columns combo box sets it, and
 * updateChoices then refills the replicate-definition list with the row or column metadata names
 * of the current project's original dataset. getCollapseDataset reads the map by the same
 * parameter names the constructor registers, so those constants must stay in step.
 */
package org.tornenex.genee.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.parameters.CheckBoxListParameter;
import org.tornenex.genee.gui.parameters.ComboBoxParameter;
import org.tornenex.genee.gui.parameters.IntegerInputParameter;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.math.stat.CollapseDataset;
import org.tornenex.genee.math.stat.CollapseMethodOption;
import org.tornenex.genee.matrix.MetadataUtil;

public class CollapseDatasetUI {
    private static final String COLLAPSE_METHOD_PARAMETER = "Collapse method";
    private static final String L_PARAMETER = "The number of largest elements to trim away (l >= 0)";
    private static final String REPLICATE_DEFINITION = "Replicate definition";
    private static final String S_PARAMETER = "The number of smallest elements to trim away (s >= 0)";
    private CheckBoxListParameter checkBoxListParameter;
    final static String COLLAPSE_ROWS_OR_COLUMNS = "Collapse";
    private boolean isRows = true;

    public CollapseDatasetUI(AbstractInputAction inputAction) {
        // Index 2 makes MEDIAN the default collapse method.
        final ComboBoxParameter c = new ComboBoxParameter(
                new Object[]{CollapseMethodOption.MAX, CollapseMethodOption.MEAN, CollapseMethodOption.MEDIAN,
                        CollapseMethodOption.MIN, CollapseMethodOption.TRIMMED_MEAN, CollapseMethodOption.MAX_AVERAGE_PROBE,
                        CollapseMethodOption.MAX_MEDIAN_PROBE, CollapseMethodOption.STANDARD_DEVIATION}, 2);

        final ComboBoxParameter collapseRowsOrColumnsComboBox = new ComboBoxParameter(
                new String[]{"Columns", "Rows"}, 1);
        collapseRowsOrColumnsComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setRows(collapseRowsOrColumnsComboBox.getSelectedIndex() == 1);
            }
        });
        inputAction.addParameter(COLLAPSE_ROWS_OR_COLUMNS, collapseRowsOrColumnsComboBox, false);

        inputAction.addParameter(COLLAPSE_METHOD_PARAMETER, c, true);

        checkBoxListParameter = new CheckBoxListParameter();
        // The list is filled before it is added to the dialog, so it already shows the row
        // metadata names when first shown.
        updateChoices();

        final IntegerInputParameter sTextParam = new IntegerInputParameter();
        inputAction.addIndentedParameter(S_PARAMETER, sTextParam, false, 1);
        sTextParam.setEnabled(false);
        final IntegerInputParameter lTextParam = new IntegerInputParameter();
        inputAction.addIndentedParameter(L_PARAMETER, lTextParam, false, 1);
        lTextParam.setEnabled(false);

        c.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the trimmed mean uses the s and l counts, so both fields are enabled for it
                // and disabled for every other method.
                boolean enabled = c.getSelectedItem() == CollapseMethodOption.TRIMMED_MEAN;
                sTextParam.setEnabled(enabled);
                lTextParam.setEnabled(enabled);
            }
        });

        inputAction.addParameter(REPLICATE_DEFINITION, checkBoxListParameter, true);
    }


    /**
     * The replicate definition must be present as an Object[] of Strings, and it is copied into a
     * String[] for setCollapseTo. The s and l counts are applied only when present; otherwise
     * CollapseDataset keeps its own values.
     */
    public static CollapseDataset getCollapseDataset(Map<String, Object> map) {

        Integer s = (Integer) map.get(S_PARAMETER);
        Integer l = (Integer) map.get(L_PARAMETER);
        CollapseMethodOption collapseMethodOption = (CollapseMethodOption) map.get(COLLAPSE_METHOD_PARAMETER);
        Object[] replicateDefinition = (Object[]) map.get(REPLICATE_DEFINITION);
        String[] tmp = new String[replicateDefinition.length];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (String) replicateDefinition[i];
        }
        CollapseDataset collapseReplicates = new CollapseDataset();
        collapseReplicates.setCollapseTo(tmp);
        collapseReplicates.setCollapseMethod(collapseMethodOption);
        if (l != null) {
            collapseReplicates.setTrimmedMeanL(l);
        }
        if (s != null) {
            collapseReplicates.setTrimmedMeanS(s);
        }
        return collapseReplicates;
    }

    public void setRows(boolean isRows) {
        this.isRows = isRows;
        updateChoices();
    }

    /**
     * With no open project the list is left as it was.
     */
    public void updateChoices() {
        Project p = Application.getProject();
        if (p != null) {
            List<String> choices = MetadataUtil.getNames(isRows ? p.getOriginalDataset().getRowMetadata() : p.getOriginalDataset().getColumnMetadata());
            checkBoxListParameter.init(choices.toArray(new String[0]));
        }
    }
}
