/*
 * Combo box of metadata column names from a Project's original dataset, taken from row metadata
 * when rows is true and from column metadata otherwise, optionally filtered by value class. init
 * rebuilds the items and tries to keep the earlier selection. setValueFromString selects an item
 * by exact text, or else by text contained in the given string.
 */
package org.tornenex.genee.gui.parameters;

import com.jidesoft.combobox.ListExComboBox;

import javax.swing.JComponent;

import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;

public class MetadataComboBoxInputParameter extends ListExComboBox implements InputParameter<String>
{
    protected boolean rows;
    private Class<?> classFilter = null;

    public MetadataComboBoxInputParameter(boolean rows)
    {
        this.rows = rows;
    }

    public MetadataComboBoxInputParameter(boolean rows, Class<?> classFilter)
    {
        this.rows = rows;
        this.classFilter = classFilter;
    }

    @Override
    public JComponent getJComponent()
    {
        return this;
    }

    @Override
    public String getParameterValue()
    {
        // A disabled box gives null, so a required parameter of this type is reported as missing
        // while it is disabled.
        return isEnabled() ? (String)getSelectedItem() : null;
    }

    public void setSelection(Object[] values)
    {
        if (values != null && values.length == 1)
            setSelectedItem(values[0]);
    }

    @Override
    public Class<?> getValueClass()
    {
        return String.class;
    }

    @Override
    public void init(Object value)
    {
        Project p = (Project)value;

        if (p == null)
        {
            System.err.println("Project is null.");
            return;
        }

        // The selection is saved before removeAllItems clears it, then applied again once the new
        // items are added.
        Object selected = getSelectedItem();

        removeAllItems();

        addMetadata(rows ? p.getOriginalDataset().getRowMetadata() : p.getOriginalDataset().getColumnMetadata());

        if (selected != null)
            setSelectedItem(selected);
    }

    /**
     * Like setRows, this only changes which items the next init loads; the current items stay.
     */
    public void setClassFilter(Class<?> classFilter)
    {
        this.classFilter = classFilter;
    }

    public void setRows(boolean rows)
    {
        this.rows = rows;
    }

    public void setValueFromString(String s)
    {
        setValueFromString(s, true);
    }

    /**
     * Selects the first item whose text equals the given string; if there is none,
     * the first item whose text is contained in the given string.
     */
    public void setValueFromString(String s, boolean matchCase)
    {
        boolean found = false;

        // With matchCase false, both s and each item's text are lowercased before comparing. s
        // must be non-null.
        if (!matchCase)
            s = s.toLowerCase();

        for (int i = 0, cc = getItemCount(); i < cc; i++)
        {
            String itemText = Formatter.toString(getItemAt(i));
            if (!matchCase)
                itemText = itemText.toLowerCase();

            if (s.equals(itemText))
            {
                setSelectedIndex(i);
                found = true;
                break;
            }
        }

        // When neither pass finds a match, the current selection is left unchanged.
        if (!found)
        {
            for (int i = 0, cc = getItemCount(); i < cc; i++)
            {
                String itemText = Formatter.toString(getItemAt(i));
                if (!matchCase)
                    itemText = itemText.toLowerCase();
                // The first item whose text occurs inside s wins. With items "Group" and then
                // "Group A", s = "Group A extra" has no exact match and selects "Group" at index
                // 0.
                if (s.contains(itemText))
                {
                    setSelectedIndex(i);
                    return;
                }
            }
        }
    }


    private void addMetadata(MetadataModel m)
    {
        if (m != null)
        {
            m = classFilter == null ? m : MetadataUtil.getColumns(m, classFilter);

            for (int i = 0, cols = m.getMetadataCount(); i < cols; i++)
            {
                addItem(m.getColumnName(i));
            }
        }
    }
}
