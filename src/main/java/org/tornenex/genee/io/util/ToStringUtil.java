/*
 * Turns stack traces, the metadata labels of rows or columns, and arrays or collections into
 * single strings. The whole-model metadata method calls the single-item one for each item. Floats,
 * doubles and objects go through Formatter, while ints and chars are appended as they are. Each
 * joiner puts the separator only between elements, so empty input gives "".
 */
package org.tornenex.genee.io.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;

import org.tornenex.genee.matrix.MetadataModel;

/**
 * Text for stack traces, metadata items and arrays.
 */
public class ToStringUtil {

    private ToStringUtil() {
    }

    /**
     * The stack trace as printStackTrace prints it.
     */
    public static String toString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * The label of one item (a row or column): the values of its metadata fields in field order,
     * joined by ", ". Null values are skipped.
     */
    public static String toString(MetadataModel metadata, int item) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, count = metadata.getMetadataCount(); i < count; i++) {
            Object value = metadata.getValue(item, i);
            if (value != null) {
                // The separator is added only after something has been written, so skipped nulls
                // leave no leading or doubled ", ". For example, values a, null, b give "a, b".
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(Formatter.toString(value));
            }
        }
        return sb.toString();
    }

    /**
     * The labels of all items, joined by ", ". With more than one item each label is bracketed,
     * e.g. "[a, 1], [b, 2]".
     */
    public static String toString(MetadataModel metadata) {
        StringBuilder sb = new StringBuilder();
        int items = metadata.getItemCount();
        for (int i = 0; i < items; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Brackets appear only with two or more items, so a single item with values a and 1
            // gives "a, 1", and no items give "".
            if (items > 1) sb.append("[");
            sb.append(toString(metadata, i));
            if (items > 1) sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Ints use StringBuilder's decimal form rather than Formatter, so {1, 2, 3} with "-" gives
     * "1-2-3".
     */
    public static String toString(int[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(array[i]);
        }
        return sb.toString();
    }

    public static String toString(float[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) sb.append(separator);
            // Each float goes through Formatter.format, so float and double arrays share the same
            // number style.
            sb.append(Formatter.format(array[i]));
        }
        return sb.toString();
    }

    public static String toString(double[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(Formatter.format(array[i]));
        }
        return sb.toString();
    }

    public static String toString(char[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(array[i]);
        }
        return sb.toString();
    }

    public static String toString(Object[] array, String separator) {
        // Arrays.asList wraps the array as a list view, so the joining and formatting happen in
        // the Collection overload.
        return toString(Arrays.asList(array), separator);
    }

    public static String toString(Collection<?> collection, String separator) {
        StringBuilder sb = new StringBuilder();
        // The iterator gives no index, so this flag tells the first element apart and keeps the
        // separator off the front.
        boolean first = true;
        for (Object o : collection) {
            if (!first) sb.append(separator);
            sb.append(Formatter.toString(o));
            first = false;
        }
        return sb.toString();
    }
}
