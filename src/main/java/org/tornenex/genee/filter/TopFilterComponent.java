/*
 * Builds the editor panel for a Filters.TopFilter, which keeps the N rows with the highest or
 * lowest values of a numeric metadata column or a row function. When the filter is not empty, the
 * controls start from its current settings. Each control writes changes back into the filter: the
 * count goes through setValue, the direction through setTop, and the ranking source through
 * setFilterBy. getFilter returns the same filter instance.
 */
package org.tornenex.genee.filter;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapEditorKit;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.MetadataUtil;

public class TopFilterComponent extends JPanel implements FilterComponent {

    private Filters.TopFilter filter;

    public TopFilterComponent(Filters.TopFilter filter) {
        this.filter = filter;

        CellConstraints cc = new CellConstraints();
        // An empty filter starts with a blank count; otherwise its current N is shown.
        TimerTextField valueTextField = new TimerTextField(filter.isEmpty() ? "" : "" + filter.getN()) {
            public void update() {
                try {
                    String text = getText();
                    if (text != null) {
                        // Null text, or text that does not parse as an int, sets N to -1.
                        TopFilterComponent.this.setValue(ParserHelper.parseInt(text.trim()));
                    } else {
                        TopFilterComponent.this.setValue(-1);
                    }
                } catch (NumberFormatException nfe) {
                    TopFilterComponent.this.setValue(-1);
                }
            }
        };


        // Items mix String names of numeric row metadata columns with FloatListFunction objects;
        // setFilterBy receives whichever kind is selected.
        final JComboBox functionOrMetadataChooser = UIUtil.createComboBox();
        Project project = Application.getProject();
        if (project != null) {
            List<String> columns = MetadataUtil.getColumnNames(project.getOriginalDataset().getRowMetadata(), Number.class);
            for (String s : columns) {
                functionOrMetadataChooser.addItem(s);
            }
        }
        Collection<FloatListFunction> functions = HeatMapEditorKit.getDefaultFunctions();
        for (FloatListFunction f : functions) {
            functionOrMetadataChooser.addItem(f);
        }
        // The selection is cleared first so an empty filter shows no choice. A non-empty filter
        // then selects its metadata column if it has one, and otherwise its function.
        functionOrMetadataChooser.setSelectedIndex(-1);
        if (!filter.isEmpty()) {
            functionOrMetadataChooser.setSelectedItem(filter.getMetadataName() != null ? filter.getMetadataName() : filter.getFunction());
        }

        // The listener is added after the preselection, so restoring the stored choice does not
        // call setFilterBy again.
        functionOrMetadataChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object item = functionOrMetadataChooser.getSelectedItem();
                filter.setFilterBy(item);
            }
        });


        FormLayout fl = new FormLayout(UIUtil.createColumnStringForFormLayout(7), "p, 6px, p");
        setLayout(fl);

        add(new JLabel("Top"), cc.xy(1, 1));
        add(valueTextField, cc.xy(3, 1));

        final JComboBox topOrBottomComboBox = UIUtil.createComboBox(new Object[]{"lowest", "highest"});

        // Index 1, highest, means top, and an empty filter defaults to it. The listener is
        // attached afterwards, so this initial choice is not pushed into the filter.
        topOrBottomComboBox.setSelectedIndex(filter.isEmpty() ? 1 : (filter.isTop() ? 1 : 0));
        topOrBottomComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setTop(topOrBottomComboBox.getSelectedIndex() == 1);
            }
        });
        add(topOrBottomComboBox, cc.xy(5, 1));
        add(new JLabel("by"), cc.xy(7, 1));
        add(functionOrMetadataChooser, cc.xyw(1, 3, fl.getColumnCount()));
    }

    public Component getComponent() {
        return this;
    }

    public Filter getFilter() {
        return filter;
    }

    public String toString() {
        return "Top";
    }

    /**
     * The count field and the direction box both route through setValue and setTop, so a subclass
     * can override these two hooks.
     */
    protected void setTop(boolean top) {
        filter.setTop(top);
    }

    protected void setValue(int value) {
        filter.setN(value);
    }
}
