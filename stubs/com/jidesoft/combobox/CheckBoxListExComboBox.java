// Stand-in for JIDE's commercial CheckBoxListExComboBox, written from what this program calls.
package com.jidesoft.combobox;

import javax.swing.DefaultComboBoxModel;

/**
 * A check box list combo box of the given items.
 */
public class CheckBoxListExComboBox extends CheckBoxListComboBox {

    public CheckBoxListExComboBox(Object[] items) {
        super(new DefaultComboBoxModel(items));
    }
}
