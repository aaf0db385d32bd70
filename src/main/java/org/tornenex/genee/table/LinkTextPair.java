package org.tornenex.genee.table;

/**
 * A table value that links to a URL.
 */
public interface LinkTextPair {
	String getUrl();
}
