/*
 * Contract for a parameter's label: a display name plus a component, which may be null when
 * nothing is shown.
 */
package org.tornenex.genee.gui.parameters;

import java.awt.Component;

public interface InputLabel {
    public Component getComponent();

    public String getName();
}
