/*
 * Text-field parameter whose value is the trimmed text parsed as a float, or null while the field
 * is disabled.
 */
package org.tornenex.genee.gui.parameters;

import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;

public class FloatInputParameter extends AbstractTextFieldInputParameter<Float> {

    public FloatInputParameter() {
    }

    /**
     * The initial text is the formatted value.
     */
    public FloatInputParameter(float value) {
        super(Formatter.format(value));
    }

    @Override
    public Float getParameterValue() {
        if (isEnabled()) {
            return ParserHelper.parseFloat(getText().trim());
        } else {
            return null;
        }
    }

    @Override
    public Class<?> getValueClass() {
        return Float.class;
    }

    /**
     * The argument must be a Float.
     */
    @Override
    public void init(Object value) {
        setText(Formatter.format((Float) value));
    }

    @Override
    public void setValueFromString(String s) {
        setText(s);
    }
}
