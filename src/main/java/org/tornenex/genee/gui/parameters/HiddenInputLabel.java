/*
 * Label that keeps only a name. getComponent returns null, so no label component is provided.
 */
package org.tornenex.genee.gui.parameters;

import java.awt.Component;

public class HiddenInputLabel implements InputLabel {
    private String name;

    public HiddenInputLabel(String name) {
        this.name = name;
    }

    @Override
    public Component getComponent() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }
}
