/*
 * Check-box list of metadata names that hands display, selection and value reading to an inner
 * CheckBoxListParameter. init fills that list from the row or column metadata of a Project's
 * original dataset, optionally narrowed to columns of one class.
 */
package org.tornenex.genee.gui.parameters;

import javax.swing.JComponent;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;

public class MetadataCheckBoxListParameter implements InputParameter<Object[]>
{
    private boolean rows;
    private CheckBoxListParameter parameter = new CheckBoxListParameter();
    private Class<?> classFilter;
    
    public MetadataCheckBoxListParameter(boolean rows, Class<?> classFilter)
    {
        this.rows = rows;
        this.classFilter = classFilter;
    }

    public void setSelection(Object[] values)
    {
        parameter.setSelection(values);
    }

    public JComponent getJComponent()
    {
        return parameter.getJComponent();
    }

    public Object[] getParameterValue()
    {
        return parameter.getParameterValue();
    }

    public Class<?> getValueClass()
    {
        return parameter.getValueClass();
    }

    /**
     * The context object must be a Project. A null project is reported on standard error and
     * leaves the list as it was.
     */
    public void init(Object value)
    {
        Project p = (Project)value;

        if (p == null)
        {
            System.err.println("Project is null.");
            return;
        }

        MetadataModel m = rows ? p.getOriginalDataset().getRowMetadata() : p.getOriginalDataset().getColumnMetadata();
        // A null classFilter keeps every metadata column.
        m = classFilter == null ? m : MetadataUtil.getColumns(m, classFilter);

        parameter.init(MetadataUtil.getNames(m).toArray());
    }


    public void setValueFromString(String string)
    {
        parameter.setValueFromString(string);
    }
}
