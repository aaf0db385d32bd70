/*
 * Callback that listeners implement to hear when a mapper's mapping changes.
 */
package org.tornenex.genee.category;

import java.util.EventListener;

public interface VectorVisualMapperListener extends EventListener
{
    public void mappingChanged(VectorVisualMapperEvent e);
}
