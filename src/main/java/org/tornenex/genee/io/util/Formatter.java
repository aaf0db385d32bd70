package org.tornenex.genee.io.util;

import java.text.DateFormat;
import java.util.Date;

import org.tornenex.genee.compound.MolarConcentration;

/**
 * Turns numbers and other values into text, the same way for display and for saved files. The
 * text does not depend on the locale: no grouping, '.' as the decimal separator. Whole numbers are
 * written without a fraction ("3"), other values with as many digits as it takes for
 * ParserHelper.parseFloatNaN (or Double.parseDouble) to give the same value back ("0.1",
 * "1.0E-5"). NaN is written "NaN" and infinities "Infinity" and "-Infinity".
 */
public class Formatter {

    /**
     * Whole numbers smaller than this in magnitude are written as integers.
     */
    private static final double MAX_WHOLE = 1e15;

    private Formatter() {
    }

    public static String format(float value) {
        if (value == (long) value && Math.abs(value) < MAX_WHOLE) {
            return Long.toString((long) value);
        }
        return Float.toString(value);
    }

    public static String format(double value) {
        if (value == (long) value && Math.abs(value) < MAX_WHOLE) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    public static String format(int value) {
        return Integer.toString(value);
    }

    /**
     * Float and Double go through the matching format; other numbers (Integer, Long, ...) are
     * written as they print themselves. Null gives "".
     */
    public static String format(Number value) {
        if (value == null) {
            return "";
        } else if (value instanceof Float) {
            return format(value.floatValue());
        } else if (value instanceof Double) {
            return format(value.doubleValue());
        }
        return value.toString();
    }

    /**
     * Uses DateFormat.getInstance(), the format MetadataUtil parses text columns back into dates
     * with.
     */
    public static String format(Date date) {
        return DateFormat.getInstance().format(date);
    }

    /**
     * Null gives "", numbers and dates go through format, a molar concentration gives its text, and
     * anything else String.valueOf.
     */
    public static String toString(Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof Number) {
            return format((Number) value);
        } else if (value instanceof Date) {
            return format((Date) value);
        } else if (value instanceof MolarConcentration) {
            return ((MolarConcentration) value).getText();
        }
        return String.valueOf(value);
    }
}
