/*
 * Callback that receives an ElementEvent when matrix element selection changes.
 */
package org.tornenex.genee.heatmap;

import java.util.EventListener;

public interface ElementSelectionListener extends EventListener {

    void elementSelectionChanged(ElementEvent event);

}
