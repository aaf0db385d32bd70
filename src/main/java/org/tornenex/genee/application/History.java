/*
 * Records one operation as a name, a creation timestamp and an ordered list of name/value
 * parameters. Parameters are appended with add and kept in insertion order. toString turns them
 * into an HTML fragment with one "key value" line per parameter.
 */
package org.tornenex.genee.application;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class History implements Serializable {


    private static final long serialVersionUID = -801371265473146017L;

    private String operationName;
    private List<HistoryParameter> parameters = new ArrayList<HistoryParameter>();
    private String date;

    public History() {
    }

    /**
     * Copies into a new list, so adding parameters to the copy leaves the source unchanged, but
     * both lists hold the same HistoryParameter objects.
     */
    public History(History history) {
        this.date = history.date;
        this.operationName = history.operationName;
        this.parameters = new ArrayList(history.parameters);
    }

    public History(String operationName) {
        // Drops one trailing ellipsis character, so "Filter…" is stored as "Filter"; a null name
        // passes through unchanged.
        if (operationName != null && operationName.endsWith("\u2026"))
            operationName = operationName.substring(0, operationName.length() - "\u2026".length());
        this.operationName = operationName;
        // The timestamp is fixed at construction using the default DateFormat instance; the
        // no-argument constructor leaves date null.
        this.date = DateFormat.getInstance().format(new java.util.Date());
    }

    public void add(String name, String value) {
        this.parameters.add(new HistoryParameter(name, value));
    }

    public String getDate() {
        return date;
    }

    public String getOperationName() {
        return operationName;
    }

    public List<HistoryParameter> getParameters() {
        return parameters;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setParameters(List<HistoryParameter> parameters) {
        this.parameters = parameters;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Each parameter becomes "key value" with <br> between entries, so parameters a=1 and b=2
        // give "<html>a 1<br>b 2"; a null value appends the text "null".
        buf.append("<html>");
        int n = parameters.size();
        for (int i = 0; i < n; i++) {
            if (i > 0)
                buf.append("<br>");
            HistoryParameter p = parameters.get(i);
            buf.append(p.getKey());
            buf.append(" ");
            buf.append(p.getValue());
        }
        return buf.toString();
    }

}
