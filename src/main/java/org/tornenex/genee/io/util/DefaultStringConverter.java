package org.tornenex.genee.io.util;

/**
 * Converts values to text through Formatter.
 */
public class DefaultStringConverter implements StringConverter {

    public String toString(Object obj) {
        return Formatter.toString(obj);
    }

    public String format(float val) {
        return Formatter.format(val);
    }
}
