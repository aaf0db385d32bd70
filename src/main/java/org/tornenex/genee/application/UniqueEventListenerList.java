package org.tornenex.genee.application;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * An EventListenerList that ignores a listener already added for the same listener class.
 */
public class UniqueEventListenerList extends EventListenerList {

    private static final long serialVersionUID = 1L;

    @Override
    public synchronized <T extends EventListener> void add(Class<T> t, T l) {
        Object[] listeners = getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == t && listeners[i + 1] == l) {
                return;
            }
        }
        super.add(t, l);
    }
}
