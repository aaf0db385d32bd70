/*
 * Common contract for a dialog input: its component, its typed value, setup from a context object,
 * and restoring from text.
 */
package org.tornenex.genee.gui.parameters;

import javax.swing.JComponent;

public interface InputParameter<T>
{
    Class<?> getValueClass();

    JComponent getJComponent();

    T getParameterValue();

    void init(Object project);

    public void setValueFromString(String value);
}
