/*
 * Swing panel for choosing ATC codes and a hierarchy level, which builds an ATCCodeIndexedFilter.
 * apply commits the current selection and level. cancel puts the combo box and the selection
 * component back to their state at the last apply.
 */
package org.tornenex.genee.cmap.rankedlist;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.tornenex.genee.filter.FilterSelectionComponent;
import org.tornenex.genee.filter.FilterUI;
import org.tornenex.genee.filter.IndexedFilter;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;

public class ATCRankedListFilterUI implements FilterUI {
    /**
     * Level from the last apply, from 1 to 5; it starts at 1 to match the combo's first item.
     */
    private int level;
    private JPanel panel;
    private Set selection;
    private FilterSelectionComponent selectionPanel;
    private JComboBox levelComboBox;

    public ATCRankedListFilterUI(Set<String> values) {
        selectionPanel = new FilterSelectionComponent(values) {
            // Lines typed into the text area are taken as codes just as they are.
            protected Object parseTextAreaLine(String token) {
                return token;
            }
        };
        String levels[] = {"(anatomical main group)", "(therapeutic subgroup)",
                "(pharmacological subgroup)", "(chemical subgroup)", "(chemical substance)"};
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.nextRow();
        formBuilder.addLabel("Level:");
        levelComboBox = UIUtil.createComboBox();
        formBuilder.add(levelComboBox);
        // Combo index i - 1 stands for level i, which apply and cancel both rely on.
        for (int i = 1; i < 6; i++) {
            String name = "Level " + i + " " + levels[i - 1];
            levelComboBox.addItem(name);
        }
        levelComboBox.setSelectedIndex(0);
        panel = new JPanel(new FormLayout("p:g", "p:g, p:g"));
        CellConstraints cc = new CellConstraints();

        panel.add(selectionPanel.getComponent(), cc.xy(1, 1));
        panel.add(formBuilder.getPanel(), cc.xy(1, 2));
        level = 1;
        selection = selectionPanel.getSelectedItems();
    }

    public IndexedFilter apply() {
        // Saves the state that a later cancel restores.
        selectionPanel.saveState();
        selection = selectionPanel.getSelectedItems();
        level = 1 + levelComboBox.getSelectedIndex();
        return new ATCCodeIndexedFilter(selection, level);
    }

    public void cancel() {
        // Reverts the combo to the last applied level, which is level 1 before any apply.
        levelComboBox.setSelectedIndex(level - 1);
        selectionPanel.restoreState();
    }

    public String getFilterName() {
        return "ATC Code";
    }

    public Component getUserInterfaceComponent() {
        return panel;
    }
}
