/*
 * Builds a Swing panel for choosing values from one collection, either by ticking them in a
 * searchable check-box list or by typing them one per line. An exclude flag inverts the choice. A
 * dropdown swaps which of the two inputs fills the panel's center, and a label reports the tick
 * count. saveState copies the controls into saved fields and turns the ticks into the set of kept
 * items, and restoreState writes those fields back. getSelectedItems reads that saved set in list
 * mode, but parses the text area on each call in text mode through the subclass's
 * parseTextAreaLine.
 */
package org.tornenex.genee.filter;

import com.google.common.collect.Sets;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.tornenex.genee.gui.DelimListDataIntelliHints;
import org.tornenex.genee.gui.FilterableListModel;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.GENEEDefaultListCellRenderer;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.QuickListFilter;

/**
 * Subclasses supply only parseTextAreaLine, which turns one trimmed, non-blank line into the value
 * that is compared with the items.
 */
abstract public class FilterSelectionComponent {
    private CheckBoxList checkBoxList;
    private JScrollPane enterValuesScrollPane;
    private JTextArea enterValuesTextArea;
    private boolean exclude = false;
    private JCheckBox excludeCheckBox;
    /**
     * The saved fields, including this one, are written only by saveState and read only by
     * restoreState; before the first saveState they hold their initial values.
     */
    private boolean excludeSavedState;
    private FilterableListModel filterableListModel;
    private JPanel mainPanel;
    /**
     * Taken once at construction, so the label counts against the full collection even while the
     * quick filter hides some entries.
     */
    private int numberOfItems;
    private QuickListFilter quickFilter;
    private String savedFilterText = "";
    private JPanel selectFromListPanel;
    private JLabel selectionLabel;
    private JComponent visibleComponent;
    private JComboBox inputMethodDropdown;
    private Collection items;
    private boolean  savedInputMethodIsCheckBoxList;
    private String savedEnterValuesText;
    /**
     * Items the filter keeps in list mode as of the last saveState: the ticked values, or the
     * unticked ones under exclude. Starts empty.
     */
    private Set selectedItems = new HashSet();

    public FilterSelectionComponent(Collection values) {
        items = values;
        numberOfItems = items.size();
        filterableListModel = new FilterableListModel();
        if (items != null) {
            filterableListModel.setItems(items);
        }
        checkBoxList = new CheckBoxList(filterableListModel);
        checkBoxList.setCellRenderer(new GENEEDefaultListCellRenderer());
        checkBoxList.selectNone();
        selectionLabel = new JLabel(" ");

        // Only lists longer than 20 items get a visible row count, capped at 20 rows; shorter
        // lists keep the component's default height.
        if (items.size() > 20) {
            checkBoxList.setVisibleRowCount(Math.min(20, items.size()));
        }
        JButton selectAllButton = new JButton("All");
        selectAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkBoxList.selectAll();
            }
        });

        JButton selectNoneButton = new JButton("None");
        selectNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkBoxList.selectNone();
            }
        });
        JPanel buttonPanel = ButtonBarFactory.buildLeftAlignedBar(new JButton[] {selectAllButton, selectNoneButton});

        quickFilter = new QuickListFilter(checkBoxList.getCheckBoxListSelectionModel(), filterableListModel) {
            @Override
            protected String getSavedSearchKey() {
                return null;
            }
        };
        // Completion hints for the quick-filter field. Each item's string is lowercased unless
        // case-sensitive, kept when it starts with the typed text, and added in its original
        // casing; the matches are sorted alphabetically.
        new DelimListDataIntelliHints(quickFilter.getTextField()) {
            @Override
            public Collection<String> getMatches(String text) {
                boolean caseSensitive = isCaseSensitive();
                List<String> matches = new ArrayList<String>();
                for (Object val : items) {
                    String s = val.toString();
                    String _val = s;
                    if (! caseSensitive) {
                        _val = _val.toLowerCase();
                    }
                    if (_val.startsWith(text)) {
                        matches.add(s);
                    }
                }
                Collections.sort(matches);
                return matches;
            }
        };
        selectFromListPanel = new JPanel(new BorderLayout());
        CellConstraints cc = new CellConstraints();
        checkBoxList.setBackground(selectFromListPanel.getBackground());
        selectFromListPanel.add(quickFilter.getComponent(), BorderLayout.NORTH);
        selectFromListPanel.add(UIUtil.createNoBorderScrollPane(checkBoxList), BorderLayout.CENTER);
        JPanel lowerPanel = new JPanel(new FormLayout("p", "p, 4px, p, 4px, p"));
        lowerPanel.add(buttonPanel, cc.xy(1, 1));
        lowerPanel.add(selectionLabel, cc.xy(1, 3));
        excludeCheckBox = new JCheckBox("Exclude selection", false);
        lowerPanel.add(excludeCheckBox, cc.xy(1, 5));
        // The exclude flag only changes how the ticks are read and how the label words them; the
        // ticks themselves stay as they are.
        excludeCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setExclude(excludeCheckBox.isSelected());
            }
        });
        // Keeps the count label in step with every selection change, including those made by the
        // All and None buttons.
        checkBoxList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateSelectionLabel();
            }
        });

        inputMethodDropdown = UIUtil.createComboBox(new String[] {"Select From List", "Enter Values"});
        inputMethodDropdown.setSelectedIndex(0);
        // Swaps the center of mainPanel between the list panel and the text area and relabels the
        // exclude box to match. Swing does not lay out again after add or remove, so the
        // revalidate and repaint calls are needed for the swap to show.
        inputMethodDropdown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                mainPanel.remove(visibleComponent);
                if (inputMethodDropdown.getSelectedIndex() == 0) {
                    mainPanel.add(selectFromListPanel, BorderLayout.CENTER);
                    visibleComponent = selectFromListPanel;
                    excludeCheckBox.setText("Exclude selection");
                } else {
                    mainPanel.add(enterValuesScrollPane, BorderLayout.CENTER);
                    visibleComponent = enterValuesScrollPane;
                    excludeCheckBox.setText("Exclude entered values");
                }
                mainPanel.revalidate();
                mainPanel.repaint();
                visibleComponent.revalidate();
                visibleComponent.repaint();
                updateSelectionLabel();
            }
        });
        // Prefers 20 rows by 80 columns of text.
        enterValuesTextArea = new JTextArea(20, 80);
        enterValuesScrollPane = UIUtil.createNoBorderScrollPane(enterValuesTextArea);

        FormBuilder formBuilder = new FormBuilder();
        formBuilder.nextRow();
        formBuilder.addLabel("Values:");
        formBuilder.add(inputMethodDropdown);
        formBuilder.getPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(formBuilder.getPanel(), BorderLayout.NORTH);
        mainPanel.add(selectFromListPanel, BorderLayout.CENTER);
        // visibleComponent has to name whatever currently fills the center, because the dropdown
        // listener removes it before adding the other input.
        visibleComponent = selectFromListPanel;
        lowerPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        mainPanel.add(lowerPanel, BorderLayout.SOUTH);
        updateSelectionLabel();
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    /**
     * In list mode this returns the set saved by the last saveState, not the current ticks. In
     * text mode it parses the text area now. Under exclude it returns every item not entered:
     * items {A, B, C} with the line B entered give {A, C}. Sets.difference returns a view rather
     * than a copy.
     */
    public Set getSelectedItems() {
        if (inputMethodDropdown.getSelectedIndex() == 0) {
            return selectedItems;
        } else {
            return exclude
                    ? Sets.difference(items instanceof Set ? (Set) items : new HashSet(items), getSelectionFromTextArea())
                    : getSelectionFromTextArea();
        }
    }

    /**
     * Ticks are rebuilt from selectedItems, which holds the kept items. Under exclude the ticked
     * set is all items minus the kept ones: items {A, B, C} with kept {A} tick B and C. The
     * quick-filter text is restored before the ticks are set.
     */
    public void restoreState() {
        System.out.println("restoreState");
        exclude = excludeSavedState;
        excludeCheckBox.setSelected(exclude);
        inputMethodDropdown.setSelectedIndex(savedInputMethodIsCheckBoxList ? 0 : 1);
        quickFilter.setSearchText(savedFilterText);
        checkBoxList.setSelectedObjects(exclude
                ? Sets.difference(new HashSet(items), selectedItems).toArray()
                : selectedItems.toArray());
        enterValuesTextArea.setText(savedEnterValuesText);
    }

    /**
     * selectedItems receives the kept items: the ticked values normally, or the unticked values
     * under exclude. Because of this, getSelectedItems needs no further inversion in list mode.
     */
    public void saveState() {
        selectedItems = exclude
                ? UIUtil.getUnselectedValues(checkBoxList.getCheckBoxListSelectionModel(), filterableListModel)
                : UIUtil.getSelectedValues(checkBoxList.getCheckBoxListSelectionModel(), filterableListModel);
        excludeSavedState = exclude;
        savedFilterText = quickFilter.getTextField().getText();
        savedEnterValuesText = enterValuesTextArea.getText();
        savedInputMethodIsCheckBoxList = inputMethodDropdown.getSelectedIndex() == 0;
    }

    /**
     * Changes only the flag and the label; callers such as setSelectedItems and restoreState set
     * the checkbox themselves.
     */
    public void setExclude(boolean exclude) {
        this.exclude = exclude;
        updateSelectionLabel();
    }

    /**
     * Switches to list mode, clears exclude and the quick-filter text, then ticks each given item
     * found in the model. Items not in the model are skipped, and ticks already present are not
     * cleared. A value-to-index map gives one lookup per item; if the model holds duplicate
     * values, the last index wins.
     */
    public void setSelectedItems(Collection items) {
        inputMethodDropdown.setSelectedIndex(0);
        excludeCheckBox.setSelected(false);
        setExclude(false);
        // Marks the batch of additions as one adjusting sequence for the selection model's
        // listeners.
        checkBoxList.getCheckBoxListSelectionModel().setValueIsAdjusting(true);
        quickFilter.setSearchText("");
        Map<Object, Integer> valueToIndex = new HashMap<Object, Integer>();
        int cc = filterableListModel.getSize();
        for (int i = 0; i < cc; i++) {
            valueToIndex.put(filterableListModel.getElementAt(i), i);
        }
        for (Object item : items) {
            Integer index = valueToIndex.get(item);
            if (index != null) {
                checkBoxList.getCheckBoxListSelectionModel().addSelectionInterval(index, index);
            }
        }
        checkBoxList.getCheckBoxListSelectionModel().setValueIsAdjusting(false);
    }

    abstract protected Object parseTextAreaLine(String line);

    /**
     * Splits on newlines, trims each line and skips blank ones, so "a\n\n b \n" yields only the
     * parsed values of a and b. Equal parsed values collapse into one set entry.
     */
    private Set getSelectionFromTextArea() {
        Set set = new HashSet();
        String text = enterValuesTextArea.getText();
        String[] tokens = text.split("\n");
        for (String token : tokens) {
            token = token.trim();
            if (token.length() > 0) {
                Object obj = parseTextAreaLine(token);
                set.add(obj);
            }

        }
        return set;
    }

    /**
     * List mode shows, for example, "Selected 3 out of 50 values", or "Excluded 3 out of 50
     * values" under exclude. Text mode clears the label because there is no tick count to show.
     */
    private void updateSelectionLabel() {
        if (inputMethodDropdown.getSelectedIndex() == 0) {
            selectionLabel.setText((exclude ? "Excluded " : "Selected ")+checkBoxList.getCheckBoxListSelectedIndices().length+" out of "+ numberOfItems +" values");
        } else {
            selectionLabel.setText("");
        }
    }


}
