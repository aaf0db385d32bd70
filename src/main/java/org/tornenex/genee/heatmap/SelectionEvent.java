/*
 * Selection-change event whose source is the Project whose selection changed.
 */
package org.tornenex.genee.heatmap;

import java.util.EventObject;

public class SelectionEvent extends EventObject {

    public SelectionEvent(Project source) {
        super(source);
    }
}
