/*
 * Collects dialog inputs, lays each out on a FormBuilder and registers it under its label's name
 * in an insertion-ordered map. Callers add parameters, then place the panel from getFormBuilder in
 * a window. Later, getParameterValueMap reads every registered parameter back and reports missing
 * required values and ValidationException messages into a list the caller supplies. setEnabled,
 * setVisible and setParameterValue find parameters by the same name, and createHistory turns a
 * value map into a History record.
 */
package org.tornenex.genee.gui.parameters;

import com.jidesoft.swing.StyledLabel;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.tornenex.genee.application.History;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;

/**
 * A container of {@link InputParameter inputs}. Depending on the construction details,
 * input parameters will be shown or not. Once parameters are added to an instance
 * of this class, its {@link #getFormBuilder form-builder} can be used to create a panel.
 */
public class InputPanelBuilder
{
    /**
     * Keyed by InputLabel.getName(). The LinkedHashMap keeps registration order, so
     * getParameterValueMap returns values in the order they were added. Adding a second parameter
     * with the same name replaces the first entry, but its components stay on the form.
     */
    private Map<String,ParameterWrapper> parameterNameToParameterInput;
    private FormBuilder formBuilder;
    /**
     * Holds the names registered with required false. Only these may give a null value without an
     * error in getParameterValueMap.
     */
    private Set<String> optionalParameters = new HashSet<String>();

    public InputPanelBuilder()
    {
        formBuilder = new FormBuilder();

        parameterNameToParameterInput = new LinkedHashMap<String,ParameterWrapper>();

        // Opens the first row so that the first add has a row to place its label and input into.
        formBuilder.nextRow();
    }


    public void add(InputLabel inputLabel, InputParameter<?> input, boolean required)
    {
        add(inputLabel, input, null, required);
    }

    public void add(InputLabel inputLabel, InputParameter<?> input, String description, boolean required)
    {
        add(inputLabel, input, description, required, false);
    }

    /**
     * Puts the label, when it has a component, in the first column and the input after it, or
     * across all columns when spanAllColumns is true. A non-null description goes on its own row
     * just beneath, in a wrapping label two points smaller than the default font. The builder then
     * moves to a fresh row for the next parameter.
     */
    public void add(InputLabel inputLabel, InputParameter<?> input, String description, boolean required, boolean spanAllColumns)
    {
        Component inputLabelComponent = inputLabel.getComponent();
        if (inputLabelComponent != null)
        {
            formBuilder.addFirstColumn(inputLabelComponent);
        }
        
        if (spanAllColumns)
            formBuilder.addSpanned(input.getJComponent());
        else
            formBuilder.add(input.getJComponent());

        JComponent descriptionComponent = null;
        if (description != null)
        {
            StyledLabel descriptionLabel = new StyledLabel(" " + description);
            descriptionLabel.setLineWrap(true);
            descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(descriptionLabel.getFont().getSize2D() - 2f));
            descriptionComponent = descriptionLabel;
        }

        parameterNameToParameterInput.put(inputLabel.getName(), new ParameterWrapper(input, inputLabel, descriptionComponent));

        if (!required)
            optionalParameters.add(inputLabel.getName());

        if (descriptionComponent != null)
        {
            formBuilder.nextRowNoSpace();
            formBuilder.add(descriptionComponent);
        }

        formBuilder.nextRow();
    }

    /**
     * Lays the label and input out in a nested FormBuilder whose border is indented by level, then
     * adds that panel as a single cell of the main form. No description is created.
     */
    public void addIndentedParameter(InputLabel inputLabel, InputParameter<?> input, boolean required, int level)
    {
        FormBuilder builder = new FormBuilder();
        builder.setIndentedBorder(level);
        builder.nextRow();
        Component inputLabelComponent = inputLabel.getComponent();
        if (inputLabelComponent != null)
        {
            builder.addFirstColumn(inputLabelComponent);
        }

        builder.add(input.getJComponent());

        parameterNameToParameterInput.put(inputLabel.getName(), new ParameterWrapper(input, inputLabel, null));

        if (!required)
            optionalParameters.add(inputLabel.getName());

        formBuilder.add(builder.getPanel());
        formBuilder.nextRow();
    }


    /**
     * Registers the parameter for value reading, enabling and history without placing anything on
     * the form. Its component appears only if the caller lays it out elsewhere.
     */
    public void addToParameterMap(InputLabel inputLabel, InputParameter<?> inputParameter, boolean required)
    {
        parameterNameToParameterInput.put(inputLabel.getName(), new ParameterWrapper(inputParameter, inputLabel, null));

        if (!required)
            optionalParameters.add(inputLabel.getName());
    }


    public FormBuilder getFormBuilder()
    {
        return formBuilder;
    }


    /**
     * The value under "Operation" becomes the History's name. Every other entry is recorded as a
     * string via InputParameterUtils.toStringValue, unless it is skipped. For example,
     * {Operation=X, dataset=d, k=3, label=null} records only k=3.
     */
    public History createHistory(Map<String,Object> parameterNameToValue)
    {
        History history = new History((String)parameterNameToValue.get("Operation"));

        Set<String> skip = new HashSet<String>(Arrays.asList("active.node", "Operation", "dataset", "project", "project.info.group"));

        for (Iterator<String> it = parameterNameToValue.keySet().iterator(); it.hasNext();)
        {
            String name = it.next();


            if (
                skip.contains(name))
                    continue;

            Object value = parameterNameToValue.get(name);
            if (value == null)
                continue;

            // Dataset and Project objects are not recorded in the history.
            if (value instanceof Dataset || value instanceof Project)
                continue;

            String stringValue = InputParameterUtils.toStringValue(value);
            history.add(name, stringValue);
        }

        return history;
    }


    public InputParameter<?> getInputParameter(String name)
    {
        ParameterWrapper p = parameterNameToParameterInput.get(name);
        return p != null ? p.inputParameter : null;
    }

    public Collection<String> getParameterNames()
    {
        // Returns a copy, so the caller can change it without affecting this builder. Because it
        // is a HashSet, registration order is lost.
        return new HashSet<String>(parameterNameToParameterInput.keySet());
    }

    /**
     * Reads each registered parameter once and appends any problems to errors, which must be
     * non-null. A ValidationException from one parameter is kept as its message and the loop goes
     * on, so all problems are reported in one pass. Only non-null values enter the returned map,
     * so an optional parameter left empty is simply absent.
     */
    public Map<String,Object> getParameterValueMap(List<String> errors)
    {
        Map<String,Object> map = new LinkedHashMap<String, Object>();

        for (Iterator<String> it = parameterNameToParameterInput.keySet().iterator(); it.hasNext();)
        {
            String name = it.next();

            try
            {
                Object value = getParameterValue(name);

                // IntegerInputParameter and MetadataComboBoxInputParameter return null while
                // disabled, so a disabled required input of those types is reported here.
                if (value == null && !optionalParameters.contains(name))
                    errors.add("Please provide a value for " + name + ".");

                if (value != null)
                    map.put(name, value);
            }
            catch (ValidationException e)
            {
                errors.add(e.getMessage());
            }
        }

        return map;
    }


    /**
     * Unknown names are ignored. Besides the input and the description, the flag is also passed to
     * UIUtil.setChildrenEnabledRecursively for each of them.
     */
    public void setEnabled(String name, boolean enabled)
    {
        ParameterWrapper p = parameterNameToParameterInput.get(name);
        if (p != null)
        {
            if (p.inputLabel.getComponent() != null)
                p.inputLabel.getComponent().setEnabled(enabled);

            if (p.inputParameter.getJComponent() != null)
            {
                p.inputParameter.getJComponent().setEnabled(enabled);
                UIUtil.setChildrenEnabledRecursively(p.inputParameter.getJComponent(), enabled);
            }

            if (p.descriptionComponent != null)
            {
                p.descriptionComponent.setEnabled(enabled);
                UIUtil.setChildrenEnabledRecursively(p.descriptionComponent, enabled);
            }
        }
    }


    /**
     * The parameter must be registered, otherwise the lookup gives null and the call throws
     * NullPointerException. An Object[] value first replaces the items of a combo-box input with
     * those choices. In every case, the value is then passed to init.
     */
    public void setParameterValue(String parameter, Object value)
    {
        if (value instanceof Object[])
        {
            _setParameterValue(parameter, (Object[])value);
        }
        ParameterWrapper p = parameterNameToParameterInput.get(parameter);
        p.inputParameter.init(value);
    }


    /**
     * Unknown names are ignored. Unlike setEnabled, only the label, input and description
     * components themselves change visibility.
     */
    public void setVisible(String name, boolean visible)
    {
        ParameterWrapper p = parameterNameToParameterInput.get(name);
        if (p != null)
        {
            if (p.inputLabel.getComponent() != null)
                p.inputLabel.getComponent().setVisible(visible);
            if (p.inputParameter.getJComponent() != null)
                p.inputParameter.getJComponent().setVisible(visible);
            if (p.descriptionComponent != null)
                p.descriptionComponent.setVisible(visible);
        }
    }

    /**
     * Only inputs that are themselves JComboBox instances are refilled, and the first item is
     * selected. A null or empty choices array leaves the box empty with nothing selected.
     */
    private void _setParameterValue(String parameter, Object[] choices)
    {
        InputParameter<?> component = parameterNameToParameterInput.get(parameter).inputParameter;

        if (component instanceof JComboBox)
        {
            JComboBox c = (JComboBox)component;
            c.removeAllItems();

            if (choices != null)
            {
                for (Object value : choices)
                    c.addItem(value);
            }

            if (c.getItemCount() > 0)
                c.setSelectedIndex(0);
        }
    }

    private Object getParameterValue(String parameter)
    {
        final InputParameter<?> c = parameterNameToParameterInput.get(parameter).inputParameter; 
        return c.getParameterValue();
    }


    /**
     * Groups the components registered under one name so that setEnabled and setVisible can act on
     * all of them together. descriptionComponent is null when there is no description row.
     */
    private static class ParameterWrapper
    {
        private InputLabel inputLabel;
        private JComponent descriptionComponent;
        private InputParameter<?> inputParameter;

        public ParameterWrapper(InputParameter<?> inputParameter, InputLabel inputLabel, JComponent descriptionComponent)
        {
            this.inputParameter = inputParameter;
            this.inputLabel =  inputLabel;
            this.descriptionComponent = descriptionComponent;
        }
    }
}
