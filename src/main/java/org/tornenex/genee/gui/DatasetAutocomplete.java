/*
 * Supplies autocomplete hints for a text field from a dataset's string row metadata, or from its
 * column metadata when autocompleteRows is false. The dataset is either fixed at construction or
 * read from a project on each lookup. When a quick filter panel is given, matching is limited to
 * that panel's default filter column.
 */
package org.tornenex.genee.gui;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.JTextComponent;

import org.tornenex.genee.heatmap.AbstractQuickFilterPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorMetadataModelView;

public class DatasetAutocomplete extends DelimListDataIntelliHints {
    private Project p;
    private AbstractQuickFilterPanel qs;
    private boolean autocompleteRows;
    private Dataset dataset;

    public DatasetAutocomplete(AbstractQuickFilterPanel qs, Dataset dataset, boolean autocompleteRows) {
        super(qs.getTextField());
        this.dataset = dataset;
        this.qs = qs;
        this.autocompleteRows = autocompleteRows;
    }

    public DatasetAutocomplete(AbstractQuickFilterPanel qs, Project p, boolean autocompleteRows) {
        super(qs.getTextField());
        this.p = p;
        this.qs = qs;
        this.autocompleteRows = autocompleteRows;
    }

    public DatasetAutocomplete(JTextComponent tc, Dataset dataset, boolean autocompleteRows) {
        super(tc);
        this.dataset = dataset;
        this.autocompleteRows = autocompleteRows;
    }

    @Override
    public Collection<String> getMatches(String text) {
        // Without a quick filter panel, every metadata column is searched.
        String filterColumnName = qs != null ? qs.getDefaultFilterColumnName() : "All";
        // With a project, the project's original dataset is read again at each call.
        Dataset dataset = p != null ? p.getOriginalDataset() : this.dataset;
        boolean caseSensitive = isCaseSensitive();
        if (!autocompleteRows) {
            // The transposed view turns column metadata into row metadata, so one search path
            // serves both cases.
            dataset = DatasetUtil.transposeView(dataset);
        }

        MetadataModel metadata = dataset.getRowMetadata();
        return getMatches(text, metadata, caseSensitive, filterColumnName);
    }

    /**
     * The text is compared as given and only the values are lower-cased, so case-insensitive
     * callers must pass lower-case text. Example: "tp" matches "TP53", which is added unchanged.
     */
    public static Set<String> getMatches(String text, MetadataModel metadata, boolean caseSensitive, String
            filterColumnName) {
        boolean all = filterColumnName.equals("All");
        if (!all) metadata = new VectorMetadataModelView(metadata.get(metadata.getColumnIndex(filterColumnName)));
        // The set is sorted ignoring case, and among values that differ only in case it keeps the
        // first one found.
        Set<String> matches = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

        int rows = metadata.getItemCount();
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            int cols = metadata.getMetadataCount();
            for (int j = 0; j < cols; j++) {
                // Only String-typed columns are searched, and null values are skipped.
                if (String.class.isAssignableFrom(metadata.get(j).getColumnClass())) {
                    Vector vector = metadata.get(j);
                    String value = (String) vector.getValue(rowIndex);
                    if (value != null) {
                        String _value = value;
                        if (!caseSensitive) _value = _value.toLowerCase();
                        if (_value.startsWith(text)) {
                            matches.add(value);
                        }
                    }
                }
            }
        }
        return matches;
    }
}
