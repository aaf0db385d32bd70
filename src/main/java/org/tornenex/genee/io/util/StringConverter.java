/*
 * Contract for turning arbitrary objects and float values into strings.
 */
package org.tornenex.genee.io.util;

public interface StringConverter {

    String toString(Object obj);

    String format(float val);

}
