package org.tornenex.genee.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.EventListenerList;

/**
 * Fires action events to the ActionListeners of an EventListenerList, last added first, as Swing
 * components do.
 */
public class ActionListenerHelper {

    private ActionListenerHelper() {
    }

    public static void fireActionPerformed(EventListenerList listenerList, ActionEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    /**
     * Fires a copy of e with the given source.
     */
    public static void fireActionPerformed(EventListenerList listenerList, Object source, ActionEvent e) {
        fireActionPerformed(listenerList, new ActionEvent(source, e.getID(), e.getActionCommand(), e.getWhen(),
                e.getModifiers()));
    }
}
