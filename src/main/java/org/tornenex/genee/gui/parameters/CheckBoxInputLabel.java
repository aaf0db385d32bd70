/*
 * Input label whose visible component is a check box captioned with the name. getCheckBox exposes
 * the box, for example to pass to setDependsOn.
 */
package org.tornenex.genee.gui.parameters;

import java.awt.Component;

import javax.swing.JCheckBox;

public class CheckBoxInputLabel implements InputLabel {
    private String name;
    private JCheckBox checkBox;

    public CheckBoxInputLabel(String name) {
        this.name = name;
        checkBox = new JCheckBox(name);
    }

    @Override
    public Component getComponent() {
        return checkBox;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the same box shown by getComponent.
     */
    public JCheckBox getCheckBox() {
        return checkBox;
    }
}
