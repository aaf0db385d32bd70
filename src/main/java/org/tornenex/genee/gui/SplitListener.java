/*
 * Receives a SplitEvent each time a Splittable it is registered with splits again.
 */
package org.tornenex.genee.gui;

import java.util.EventListener;

public interface SplitListener extends EventListener {
    void splitChanged(SplitEvent e);
}
