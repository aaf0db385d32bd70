package org.tornenex.genee.gui;

import java.util.EventObject;

/**
 * Tells that a Splittable has split again.
 */
public class SplitEvent extends EventObject {
    public SplitEvent(Object source) {
        super(source);
    }
}
