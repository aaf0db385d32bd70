/*
 * Pairs a Swing component with an optional ComponentCustomizer; the single-argument constructor
 * leaves the customizer null, so callers must handle null. Both fields are set only by the
 * constructors, since the class has no setters.
 */
package org.tornenex.genee.heatmap;

import javax.swing.JComponent;

import org.tornenex.genee.application.ComponentCustomizer;

public class DisplayInfo
{
    private JComponent component;
    private ComponentCustomizer componentCustomizer;

    public DisplayInfo(JComponent component)
    {
        this.component = component;
    }
    public DisplayInfo(JComponent component, ComponentCustomizer componentCustomizer)
    {
        this.component = component;
        this.componentCustomizer = componentCustomizer;
    }

    public JComponent getComponent()
    {
        return component;
    }
    public ComponentCustomizer getComponentCustomizer()
    {
        return componentCustomizer;
    }
}
