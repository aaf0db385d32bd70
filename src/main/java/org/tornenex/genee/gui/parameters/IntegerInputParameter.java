/*
 * Integer input backed by a text field. The constructor formats the start value with Formatter,
 * and the value is read by parsing the trimmed text with ParserHelper.
 */
package org.tornenex.genee.gui.parameters;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;

public class IntegerInputParameter extends AbstractTextFieldInputParameter<Integer>
{
    public IntegerInputParameter()
    {
    }

    public IntegerInputParameter(int value)
    {
        super(Formatter.format(value));
    }

    @Override
    public Integer getParameterValue()
    {
        // A disabled field gives null, which getParameterValueMap reports as missing only when the
        // parameter is required.
        if (isEnabled())
        {
            return ParserHelper.parseInt(getText().trim());
        }
        return null;
    }


    @Override
    public Class<?> getValueClass()
    {
        return Integer.class;
    }


    @Override
    public void init(Object value)
    {
        setText(String.valueOf((Integer)value));
    }

    public void setValueFromString(String s)
    {
        setText(s);
    }
}
