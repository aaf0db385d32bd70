/*
 * Form with a top or bottom choice and a count. Each apply builds a new TopIndexedFilter with the
 * comparator given at construction. apply saves the choices, and cancel writes them back into the
 * controls; the defaults are top and 50.
 */
package org.tornenex.genee.filter;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.ParserHelper;

public class TopFilterUI implements FilterUI {

    private String filterName;
    private JPanel panel;
    private JComboBox topOrBottomComboBox;
    private JTextField nTextField;
    private boolean savedTop;
    private int savedN;
    private Comparator c;

    public TopFilterUI(String filterName, Comparator c) {
        this.filterName = filterName;
        this.c = c;
        topOrBottomComboBox = UIUtil.createComboBox(new Object[]{"bottom", "top"});
        topOrBottomComboBox.setSelectedIndex(1);
        nTextField = new JTextField("50", 14);
        savedN = 50;
        savedTop = true;

        FormBuilder formBuilder = new FormBuilder();
        formBuilder.nextRow();
        formBuilder.addFirstColumn(topOrBottomComboBox);
        formBuilder.add(nTextField);
        panel = formBuilder.getPanel();
    }

    public IndexedFilter apply() {
        // Index 1 of the combo box is top.
        savedTop = topOrBottomComboBox.getSelectedIndex() == 1;
        try {
            // For example, typing abc after a saved 50 still builds a filter for 50, and a later
            // cancel shows 50 again.
            savedN = ParserHelper.parseInt(nTextField.getText().trim());
        } catch (Exception e) {
            // keep the previous value on unparsable input
        }
        // A fresh filter is returned on every call; no earlier filter is reused.
        return new TopIndexedFilter(savedTop, savedN, c);
    }

    public Component getUserInterfaceComponent() {
        return panel;
    }

    public String getFilterName() {
        return filterName;
    }

    public void cancel() {
        topOrBottomComboBox.setSelectedIndex(savedTop ? 1 : 0);
        nTextField.setText(String.valueOf(savedN));
    }

}
