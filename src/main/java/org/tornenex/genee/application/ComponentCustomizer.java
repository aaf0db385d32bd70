package org.tornenex.genee.application;

import java.awt.Component;

/** Interface defining components that know how to customize a {@link Component} reference. */
public interface ComponentCustomizer {
    /**
     * Called on a component to customize it.
     * 
     * @param component the component to be customized.
     */
    public void customize( Component component );
    
    /**
     * Returns true if components contained in the hierarchy of the {@link Component} being 
     * customized should also be customized, or false if only the given {@link Component}
     * should be customized.
     * @return true to inherit customization, false otherwise.
     */
    public boolean inherits();
    
}
