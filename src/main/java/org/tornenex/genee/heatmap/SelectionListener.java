/*
 * Callback notified with a SelectionEvent when a selection changes.
 */
package org.tornenex.genee.heatmap;

import java.util.EventListener;

public interface SelectionListener extends EventListener {

    public abstract void valueChanged(SelectionEvent e);
    
}
