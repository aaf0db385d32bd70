package org.tornenex.genee.gui;

/**
 * A header label and the number of cells it spans; a span below 1 means the label is covered by
 * an earlier one.
 */
public class TextSpanPair {
    private String text;
    private int span;

    public TextSpanPair(String text, int span) {
        this.text = text;
        this.span = span;
    }

    public int getSpan() {
        return span;
    }

    public String getText() {
        return text;
    }

    public void setSpan(int span) {
        this.span = span;
    }
}
