package org.tornenex.genee.gui.parameters;

import java.io.File;

import org.tornenex.genee.io.util.Formatter;

/**
 * Turns parameter values into the strings the parameters' setValueFromString read back.
 */
public class InputParameterUtils {

    private InputParameterUtils() {
    }

    /**
     * Arrays (file lists, check box lists) give their elements joined by ", "; a file its path; a
     * two class comparison "[0, 1] vs [2, 3]"; anything else (numbers, booleans, text, combo box
     * and radio button items) the text Formatter writes, which text fields parse back exactly and
     * which ComboBoxParameter and CheckBoxListParameter match items against. Null gives "".
     */
    public static String toStringValue(Object value) {
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(toStringValue(array[i]));
            }
            return sb.toString();
        }
        if (value instanceof File) {
            return ((File) value).getPath();
        }
        if (value instanceof TwoClassComparison) {
            TwoClassComparison comparison = (TwoClassComparison) value;
            return comparison.getClassOneIndices() + " vs " + comparison.getClassTwoIndices();
        }
        return Formatter.toString(value);
    }
}
