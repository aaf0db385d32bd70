package org.tornenex.genee.gui;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.TableModel;

import org.tornenex.genee.table.TableFilterField;

/**
 * Suggests values of a table's String columns that start with the typed word: the table
 * counterpart of DatasetAutocomplete. Only the filter field's column is searched unless it is
 * "All".
 */
public class TableAutoComplete extends DelimListDataIntelliHints {
    private TableFilterField filterField;
    private TableModel model;

    public TableAutoComplete(TableFilterField filterField, TableModel model) {
        super(filterField.getTextField());
        this.filterField = filterField;
        this.model = model;
    }

    @Override
    public Collection<String> getMatches(String text) {
        String filterColumnName = filterField.getDefaultFilterColumnName();
        boolean all = filterField.isSearchAllFields();
        boolean caseSensitive = isCaseSensitive();
        // Case-insensitive ordering also merges values that differ only in case.
        Set<String> matches = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (int j = 0, cols = model.getColumnCount(); j < cols; j++) {
            if (!String.class.isAssignableFrom(model.getColumnClass(j))
                    || (!all && !filterColumnName.equals(model.getColumnName(j)))) {
                continue;
            }
            for (int i = 0, rows = model.getRowCount(); i < rows; i++) {
                Object value = model.getValueAt(i, j);
                if (value != null) {
                    String s = value.toString();
                    // For case-insensitive matching, text is already lowercase (see updateHints).
                    if ((caseSensitive ? s : s.toLowerCase()).startsWith(text)) {
                        matches.add(s);
                    }
                }
            }
        }
        return matches;
    }
}
