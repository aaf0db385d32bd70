/*
 * Multi-choice parameter backed by a scrollable check-box list. Its value is the array of checked
 * items. init rebuilds the items while carrying the previous checks over, and setValueFromString
 * checks the items whose formatted text matches a comma-and-space separated list.
 */
package org.tornenex.genee.gui.parameters;

import com.jidesoft.swing.CheckBoxList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.Formatter;

public class CheckBoxListParameter implements InputParameter<Object[]> {
    private CheckBoxList checkBoxList;
    private JScrollPane sp;

    public CheckBoxListParameter() {
        checkBoxList = new CheckBoxList();
        // The prototype value sizes list cells from a fixed string rather than from each item.
        checkBoxList.setPrototypeCellValue("AAAAAAAAAAAA");
        sp = UIUtil.createNoBorderScrollPane(checkBoxList);
    }

    public CheckBoxListParameter(Object[] values) {
        this();
        init(values);
    }

    @Override
    public JComponent getJComponent() {
        return sp;
    }

    @Override
    public Object[] getParameterValue() {
        return checkBoxList.getCheckBoxListSelectedValues();
    }

    @Override
    public Class<?> getValueClass() {
        return Object[].class;
    }

    /**
     * The checked values are read before the model is replaced. They are then reapplied to the new
     * items. If the list reports no previous selection (null), every new item is checked instead.
     */
    @Override
    public void init(Object value) {
        Object[] selectedValues = checkBoxList.getCheckBoxListSelectedValues();
        Object[] array = (Object[]) value;
        DefaultListModel<Object> model = new DefaultListModel<Object>();
        for (Object s : array) {
            model.addElement(s);
        }
        checkBoxList.setModel(model);
        if (selectedValues != null) {
            checkBoxList.setSelectedObjects(selectedValues);
        } else {
            checkBoxList.selectAll();
        }
    }

    public void setSelection(Object[] values) {
        checkBoxList.setSelectedObjects(values);
    }

    public boolean isSelectionEmpty() {
        return checkBoxList.getCheckBoxListSelectedValues().length == 0;
    }

    @Override
    public void setValueFromString(String string) {
        setValueFromString(string, true);
    }

    /**
     * Tokens are split on ", " exactly. For example, "a, b" yields "a" and "b", while "a,b" stays
     * one token. Matching items are added to the existing checks, and nothing is unchecked. With
     * matchCase false, both tokens and item text are lowercased before comparison.
     */
    public void setValueFromString(String string, boolean matchCase) {
        String[] tokenArray = string.split(", ");
        if (!matchCase) {
            for (int i = 0; i < tokenArray.length; i++) {
                tokenArray[i] = tokenArray[i].toLowerCase();
            }
        }
        Set<String> tokens = new HashSet(Arrays.asList(tokenArray));
        // Marking the selection as adjusting groups the additions into one change for selection
        // listeners.
        checkBoxList.getSelectionModel().setValueIsAdjusting(true);
        int cc = checkBoxList.getModel().getSize();
        for (int i = 0; i < cc; i++) {
            String itemText = Formatter.toString(checkBoxList.getModel().getElementAt(i));
            if (!matchCase) {
                itemText = itemText.toLowerCase();
            }
            if (tokens.contains(itemText)) {
                checkBoxList.getCheckBoxListSelectionModel().addSelectionInterval(i, i);
            }
        }
        checkBoxList.getSelectionModel().setValueIsAdjusting(false);
    }
}
