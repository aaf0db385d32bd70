package org.tornenex.genee.gui.parameters;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A disabled box always reports false, whatever its checked state.
 */
public class CheckBoxParameter extends JCheckBox implements InputParameter<Boolean> {

    public CheckBoxParameter() {
    }

    public CheckBoxParameter(String text) {
        super(text);
    }

    public CheckBoxParameter(String text, boolean selected) {
        super(text, selected);
    }

    @Override
    public JComponent getJComponent() {
        return this;
    }

    @Override
    public Boolean getParameterValue() {
        return isSelected() && isEnabled();
    }

    @Override
    public Class<?> getValueClass() {
        return Boolean.class;
    }

    /**
     * value must be a non-null Boolean, since it is unboxed.
     */
    @Override
    public void init(Object value) {
        setSelected((Boolean) value);
    }

    @Override
    public void setValueFromString(String s) {
        // this is somewhat clumsy to implement
        // we must do it in this roundabout way to ensure that we also fire ActionEvents
        boolean prior = isSelected();
        // Only the exact string "true" selects. Null or any other text deselects.
        boolean selected = "true".equals(s);

        // if prior == selected, first simulate non-selected, then fire again
        int cycles = prior == selected ? 2 : 1;

        for (int i = 0; i < cycles; i++) {
            // Each arm/press/release pass acts like one click, toggling the box and firing its
            // ActionEvent.
            model.setArmed(true);
            model.setPressed(true);
            model.setPressed(false);
            model.setArmed(false);
        }
    }

}
