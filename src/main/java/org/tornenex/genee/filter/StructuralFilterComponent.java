/*
 * Editor panel for a structural filter, with a SMILE text field and a Tanimoto distance
 * comparison. Each edit writes straight into the given filter, so getFilter returns that same live
 * object and no apply step is needed.
 */
package org.tornenex.genee.filter;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.ParserHelper;

public class StructuralFilterComponent extends JPanel implements FilterComponent {

    /**
     * These values are the combo box item indexes, so they must stay in the same order as the
     * labels passed to createComboBox.
     */
    protected static final int GREATER_THAN = 0;
    protected static final int LESS_THAN = 1;
    protected static final int GREATER_THAN_OR_EQUAL = 2;
    protected static final int LESS_THAN_OR_EQUAL = 3;

    private Filters.StructuralFilter filter;

    public StructuralFilterComponent(Filters.StructuralFilter filter) {
        this.filter = filter;

        final JComboBox comparisonComboBox = UIUtil.createComboBox(new Object[]{">", "<", ">=", "<="});
        // This item is selected before the listener is attached, so the starting choice does not
        // reach setComparison.
        comparisonComboBox.setSelectedIndex(LESS_THAN);
        comparisonComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setComparison(comparisonComboBox.getSelectedIndex());
            }
        });

        CellConstraints cc = new CellConstraints();

        TimerTextField valueTextField = new TimerTextField("") {
            public void update() {
                try {
                    String text = getText();
                    if (text != null) {
                        // Only NumberFormatException is caught; a null text or an unparseable
                        // number sets NaN as the value.
                        StructuralFilterComponent.this.setValue(ParserHelper.parseFloat(text.trim()));
                    } else {
                        StructuralFilterComponent.this.setValue(Float.NaN);
                    }
                } catch (NumberFormatException nfe) {
                    StructuralFilterComponent.this.setValue(Float.NaN);
                }
            }
        };

        setLayout(new FormLayout(UIUtil.createColumnStringForFormLayout(3), "p, 6px, p"));

        TimerTextField smileTextField = new TimerTextField("") {
            public void update() {
                String text = getText();
                // The raw text is passed on untrimmed, empty strings included.
                filter.setSmileString(text);
            }
        };

        // Rows 1 and 3 hold the controls, with the 6 px row between them as spacing; the SMILE
        // field spans columns 3 to 5.
        add(new JLabel("SMILE"), cc.xy(1, 1));
        add(smileTextField, cc.xyw(3, 1, 3));
        
        add(new JLabel("Tanimoto Distance"), cc.xy(1, 3));
        add(comparisonComboBox, cc.xy(3, 3));
        add(valueTextField, cc.xy(5, 3));

    }

    public Component getComponent() {
        return this;
    }

    public Filter getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        return filter.toString();
    }

    protected void setComparison(int comparison) {
        // An index outside 0 to 3, such as -1 when nothing is selected, leaves the current float
        // filter unchanged.
        if (comparison == GREATER_THAN) {
            filter.setFloatFilter(new GT());
        } else if (comparison == LESS_THAN) {
            filter.setFloatFilter(new LT());
        } else if (comparison == GREATER_THAN_OR_EQUAL) {
            filter.setFloatFilter(new GTE());
        } else if (comparison == LESS_THAN_OR_EQUAL) {
            filter.setFloatFilter(new LTE());
        }
    }

    protected void setValue(float d) {
        filter.setValue(d);
    }
}
