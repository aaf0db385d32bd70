/*
 * Combo-box parameter whose value is the selected item, or null while disabled. Items come from a
 * constructor array or from init. setValueFromString selects the first item whose formatted text
 * equals the string exactly.
 */
package org.tornenex.genee.gui.parameters;

import com.jidesoft.combobox.ListExComboBox;

import javax.swing.JComponent;

import org.tornenex.genee.io.util.Formatter;

public class ComboBoxParameter extends ListExComboBox implements InputParameter {
    /**
     * Only the Class constructor sets this field. The two choice constructors leave it null, so
     * getValueClass returns null for them.
     */
    private Class<?> c;

    public ComboBoxParameter(Class<?> c) {
        this.c = c;
    }

    @Override
    public Class<?> getValueClass() {
        return c;
    }

    /**
     * A negative index selects the first item when there is at least one item.
     */
    public ComboBoxParameter(Object[] choices, int selectedIndex) {
        if (choices != null) {
            for (Object choice : choices) {
                addItem(choice);
            }
        }
        if (selectedIndex >= 0) {
            setSelectedIndex(selectedIndex);
        } else if (getItemCount() > 0) {
            setSelectedIndex(0);
        }
    }

    public ComboBoxParameter(Object[] choices, Object defaultValue) {
        if (choices != null) {
            for (Object choice : choices) {
                addItem(choice);
            }
        }
        if (defaultValue != null) {
            setSelectedItem(defaultValue);
        }
    }

    @Override
    public JComponent getJComponent() {
        return this;
    }

    @Override
    public Object getParameterValue() {
        return !isEnabled() ? null : getSelectedItem();
    }

    /**
     * Clears all items first. A null argument leaves the box empty. Otherwise the argument must be
     * an Object array.
     */
    @Override
    public void init(Object obj) {
        removeAllItems();
        if (obj != null) {
            Object[] value = (Object[]) obj;
            for (int i = 0; i < value.length; i++) {
                addItem(value[i]);
            }
        }
    }

    @Override
    public void setValueFromString(String s) {
        int index = -1;
        int cc = getItemCount();
        for (int i = 0; i < cc; i++) {
            String itemText = Formatter.toString(getItemAt(i));
            if (s.equals(itemText)) {
                index = i;
                break;
            }
        }
        // When no item matches, the current selection stays as it was and a message is printed to
        // standard output.
        if (index != -1) {
            setSelectedIndex(index);
        } else {
            System.out.println("Unable to find value for " + s);
        }
    }
}
