/*
 * Change notice from a SizesAndPositions whose type is a bitmask of the three flags, each a
 * separate bit, so one event can report several changes. Example: type 12 is LENGTH_CHANGED |
 * SIZE_CHANGED, so isLengthChanged and isSizeChanged return true and isSpacesChanged returns
 * false.
 */
package org.tornenex.genee.heatmap;

import java.util.EventObject;

public class SizesAndPositionsEvent extends EventObject {

    public static final int LENGTH_CHANGED = 8;

    public static final int SIZE_CHANGED = 4;

    public static final int SPACES_CHANGED = 2;

    private final int type;

    public SizesAndPositionsEvent(SizesAndPositions source, int type) {
        super(source);

        this.type = type;
    }

    public boolean isLengthChanged() {
        return (type & LENGTH_CHANGED) != 0;
    }

    public boolean isSizeChanged() {
        return (type & SIZE_CHANGED) != 0;
    }

    public boolean isSpacesChanged() {
        return (type & SPACES_CHANGED) != 0;
    }
    
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SizesAndPositionsEvent [type=" + type + "]";
    }
}
