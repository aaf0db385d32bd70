/*
 * Input for two-class comparisons. Normally the value comes from a ClassInputPanel that init binds
 * to a Project, but setValueFromString can parse a comparison from text, and that parsed value
 * then takes precedence.
 */
package org.tornenex.genee.gui.parameters;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;

import org.tornenex.genee.gui.ClassInputPanel;
import org.tornenex.genee.heatmap.Project;

public class TwoClassComparisonInputParameter implements InputParameter<TwoClassComparison[]>
{
    public Class<?> getValueClass()
    {
        return TwoClassComparison[].class;
    }

    private ClassInputPanel classInputPanel = new ClassInputPanel();
    private TwoClassComparison[] comparisonForCommandLineUsage;

    public JComponent getJComponent()
    {
        return classInputPanel.getJComponent();
    }

    public TwoClassComparison[] getParameterValue()
    {
        // Nothing here resets the parsed comparison, so once it exists the panel's selection is
        // never read again.
        return comparisonForCommandLineUsage != null ? comparisonForCommandLineUsage : classInputPanel.getTwoClassComparison();
    }

    public void init(Object value)
    {
        if (value instanceof Project)
        {
            Project project = (Project)value;
            classInputPanel.setProject(project);
        }
    }

    private static Set<Integer> toSet(String text)
    {
        // Blank tokens are skipped, so "" gives an empty set, while a non-integer token throws
        // NumberFormatException. Duplicates collapse and first-seen order is kept.
        String[] tokens = text.split(",");
        Set<Integer> indices = new LinkedHashSet<Integer>();

        for (String idx : tokens)
        {
            idx = idx.trim();
            if (!idx.equals(""))
                indices.add(Integer.parseInt(idx));
        }

        return indices;
    }


    @Override
    public void setValueFromString(String text)
    {
        // Takes the first bracketed list and the next one after its closing bracket. "[0, 1] vs
        // [2,3]" gives class one {0, 1} and class two {2, 3} with an empty name. If either list is
        // missing, the method returns and any earlier value stays.
        int left = text.indexOf('[');
        int right = text.indexOf(']');

        if (left == -1 || right == -1)
            return;

        int left1 = text.indexOf('[', right + 1);
        int right1 = text.indexOf(']', right + 1);

        if (left1 == -1 || right1 == -1)
            return;

        comparisonForCommandLineUsage = new TwoClassComparison[]
                {
                    new TwoClassComparison(
                        "",
                        toSet(text.substring(left + 1, right)),
                        toSet(text.substring(left1 + 1, right1)))
                };
    }


}
