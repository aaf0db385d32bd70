/*
 * Callback that receives a FilterEvent when a filter changes.
 */
package org.tornenex.genee.heatmap;

import java.util.EventListener;

public interface FilterListener extends EventListener {
   void filterChanged(FilterEvent event);
}
