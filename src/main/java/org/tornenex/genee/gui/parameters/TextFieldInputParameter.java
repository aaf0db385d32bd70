/*
 * Free-text input backed by a text field that returns the trimmed text.
 */
package org.tornenex.genee.gui.parameters;

public class TextFieldInputParameter extends AbstractTextFieldInputParameter<String>
{

    public TextFieldInputParameter()
    {
    }

    public TextFieldInputParameter(int ncols)
    {
        setColumns(ncols);
    }


    public TextFieldInputParameter(String text)
    {
        super(text);
    }

    @Override
    public String getParameterValue()
    {
        // A disabled field gives an empty string rather than null, so it never counts as a missing
        // value in getParameterValueMap.
        return isEnabled() ? getText().trim() : "";

    }


    @Override
    public Class<?> getValueClass()
    {
        return String.class;
    }


    @Override
    public void init(Object value)
    {
        setText((String)value);
    }

    public void setValueFromString(String s)
    {
        setText(s);
    }
}
