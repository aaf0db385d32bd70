/*
 * Plain text label. The shown text gets a trailing colon, while getName returns the bare name.
 */
package org.tornenex.genee.gui.parameters;

import java.awt.Component;

import javax.swing.JLabel;

public class DefaultInputLabel implements InputLabel {
    private JLabel label;
    private String name;
    private boolean componentVisible = true;

    public DefaultInputLabel(String name) {
        label = new JLabel(name + ":");
        this.name = name;
    }

    /**
     * When componentVisible is false, this returns null rather than a hidden label.
     * setLabelVisible instead keeps the label but hides it.
     */
    @Override
    public Component getComponent() {
        return componentVisible ? label : null;
    }

    public void setLabelVisible(boolean visible) {
        label.setVisible(visible);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setEnabled(boolean b) {
        label.setEnabled(b);
    }

    public DefaultInputLabel setComponentVisible(boolean componentVisible) {
        this.componentVisible = componentVisible;
        return this;
    }
}
