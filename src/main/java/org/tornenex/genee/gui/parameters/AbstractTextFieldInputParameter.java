/*
 * Base for parameters whose input is a 20-column text field that serves as its own component.
 * Through setDependsOn, the field's enabled state can follow a check box: one listener copies the
 * box's selection into setEnabled.
 */
package org.tornenex.genee.gui.parameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class AbstractTextFieldInputParameter<T> extends JTextField implements InputParameter<T> {
    private JCheckBox checkBox;
    private ActionListener listener;

    public AbstractTextFieldInputParameter() {
        super(20);
    }

    public AbstractTextFieldInputParameter(String text) {
        super(20);
        setText(text);
    }

    @Override
    public JComponent getJComponent() {
        return this;
    }

    /**
     * Detaches the shared listener from any earlier box, so only cb drives enablement. It then
     * matches enablement to cb's current state and returns this for chaining.
     */
    public AbstractTextFieldInputParameter<T> setDependsOn(JCheckBox cb) {
        if (checkBox != null) {
            checkBox.removeActionListener(getActionListener());
        }
        checkBox = cb;
        checkBox.addActionListener(getActionListener());
        setEnabled(checkBox.isSelected());
        return this;
    }

    /**
     * Built once and reused so that removeActionListener gets the same instance. It reads the
     * checkBox field when an event fires.
     */
    private ActionListener getActionListener() {
        if (listener == null) {
            listener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setEnabled(checkBox.isSelected());
                }
            };
        }
        return listener;
    }
}
