package org.tornenex.genee.gui;

import java.util.EventListener;

/** Interface for a listener that will be notified when the selected items in any of the MultiListLists have
    changed. */
public interface MultiListListener extends EventListener {

    /** Called in response to the selection of the MultiList components changing. */
    public void valueChanged(MultiListEvent e);
}
