/*
 * Event object carrying only its source, passed to FilterListener.filterChanged.
 */
package org.tornenex.genee.heatmap;

import java.util.EventObject;

public class FilterEvent extends EventObject {
   public FilterEvent(Object source) {
      super(source);
   }
}
