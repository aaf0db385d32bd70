package org.tornenex.genee.table;

/**
 * A table value shown as text that links to a URL.
 */
public class LinkTextPair {
	private final String text;
	private final String url;

	public LinkTextPair(String text, String url) {
		this.text = text;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return text;
	}
}
