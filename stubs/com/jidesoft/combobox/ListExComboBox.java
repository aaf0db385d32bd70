// Stand-in for JIDE's commercial ListExComboBox, written from what this program calls.
package com.jidesoft.combobox;

import javax.swing.JComboBox;

/**
 * A combo box whose popup is a list of its items.
 */
public class ListExComboBox extends JComboBox {

    public ListExComboBox() {
    }
}
