/*
 * Event carrying the mapper whose value-to-visual mapping has changed.
 */
package org.tornenex.genee.category;

import java.util.EventObject;

public class VectorVisualMapperEvent extends EventObject
{
    public VectorVisualMapperEvent(VectorVisualMapper source)
    {
        super(source);
    }
}
