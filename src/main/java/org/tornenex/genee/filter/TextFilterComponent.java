/*
 * Builds the editor panel for a Filters.TextFilter and writes each user change straight into that
 * filter: the metadata column, contains or exact match, the search text and case sensitivity. The
 * column choices are the String-typed row metadata columns of the current project's original
 * dataset, and the list stays empty when there is no project. The panel applies nothing itself;
 * the caller gets the same filter back through getFilter.
 */
package org.tornenex.genee.filter;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.TextComponentListener;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.MetadataUtil;

public class TextFilterComponent extends JPanel implements FilterComponent {

    private Filters.TextFilter filter;

    public TextFilterComponent(Filters.TextFilter filter) {
        this.filter = filter;
        final JComboBox comparisonComboBox = UIUtil.createComboBox(new Object[]{"contains", "exact match"});
        // This selection happens before the listener is attached, so the filter's match mode is
        // only set once the user changes the choice.
        comparisonComboBox.setSelectedIndex(0);
        comparisonComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Index 0, contains, maps to match mode 0; any other index, exact match, maps to
                // mode 3.
                filter.setMatchMode(comparisonComboBox.getSelectedIndex() == 0 ? 0 : 3);
            }
        });

        CellConstraints cc = new CellConstraints();
        final JTextField valueTextComponent = new JTextField(14);

        // update reads the field, trims it and passes the result to the filter, which may be an
        // empty string.
        new TextComponentListener(valueTextComponent, 500) {
            @Override
            protected void update() {
                String text = valueTextComponent.getText();
                if (text != null) {
                    text = text.trim();
                }
                filter.setText(text);
            }
        };

        final JComboBox columnComboBox = UIUtil.createComboBox();

        Project project = Application.getProject();
        if (project != null) {
            List<String> columns = MetadataUtil.getColumnNames(project.getOriginalDataset().getRowMetadata(), String.class);
            for (String s : columns) {
                columnComboBox.addItem(s);
            }
        }

        columnComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filter.setMetadataColumnName((String) columnComboBox.getSelectedItem());
            }
        });
        // This runs after the listener is attached, so the first column is pushed into the filter
        // at once. It is skipped when there are no columns, because selecting index 0 of an empty
        // combo box throws IllegalArgumentException.
        if (columnComboBox.getItemCount() > 0) {
            columnComboBox.setSelectedIndex(0);
        }

        // No listener fires for the initial unchecked state, so the filter's case setting changes
        // only when the user toggles the box.
        JCheckBox caseSensitiveCheckBox = new JCheckBox("Case sensitive", false);
        caseSensitiveCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filter.setCaseSensitive(caseSensitiveCheckBox.isSelected());
            }
        });


        // Row 1 holds the column, comparison and text controls at columns 1, 3 and 5; row 3 holds
        // the checkbox, spanning every column.
        FormLayout fl = new FormLayout(UIUtil.createColumnStringForFormLayout(5), "p, 6px, p");
        setLayout(fl);

        add(columnComboBox, cc.xy(1, 1));
        add(comparisonComboBox, cc.xy(3, 1));
        add(valueTextComponent, cc.xy(5, 1));
        add(caseSensitiveCheckBox, cc.xyw(1, 3, fl.getColumnCount()));
    }

    public Component getComponent() {
        return this;
    }

    public Filter getFilter() {
        return filter;
    }

    public String toString() {
        return "Text";
    }
}
