/*
 * Holds one key and one value, both strings, fixed by the constructor since no setter exists;
 * Serializable with a fixed serialVersionUID so instances can be written out.
 */
package org.tornenex.genee.application;

import java.io.Serializable;

/**
 * One name/value parameter of a {@link History}.
 */
public class HistoryParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public HistoryParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
