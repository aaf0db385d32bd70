/*
 * Holds the listeners of a vector visual mapper and lets subclasses tell them when the mapping
 * changes, keeping them in a UniqueEventListenerList.
 */
package org.tornenex.genee.category;

import javax.swing.event.EventListenerList;

import org.tornenex.genee.application.UniqueEventListenerList;

public abstract class AbstractVectorVisualMapper<T> implements VectorVisualMapper<T> {

    private EventListenerList listenerList = new UniqueEventListenerList();

    public void addVectorVisualMapperListener(VectorVisualMapperListener l) {
        listenerList.add(VectorVisualMapperListener.class, l);
    }

    public void removeVectorVisualMapperListener(VectorVisualMapperListener l) {
        listenerList.remove(VectorVisualMapperListener.class, l);
    }

    protected void fireVectorVisualMapperListenerChanged(VectorVisualMapperEvent e) {

        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested in this event

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == VectorVisualMapperListener.class) {
                ((VectorVisualMapperListener) listeners[i + 1]).mappingChanged(e);
            }
        }
    }

}
