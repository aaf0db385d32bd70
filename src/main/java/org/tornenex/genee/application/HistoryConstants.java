/*
 * Holds two public string constants for other code to share.
 */
package org.tornenex.genee.application;

public class HistoryConstants {

    public final static String FILES = "Files";
    public final static String OPERATION = "Operation";
}
