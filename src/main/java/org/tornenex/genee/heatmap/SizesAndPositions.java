/*
 * Declares a layout for a run of length items along one axis: a shared item size, per-index space
 * sizes, the position of each index, and a lookup from a position back to an index. Changes are
 * reported to registered listeners with a SizesAndPositionsEvent bitmask.
 */
package org.tornenex.genee.heatmap;

public interface SizesAndPositions {

    public abstract void addSizesAndPositionsListener(SizesAndPositionsListener listener);

    public abstract int getIndex(float position, boolean findClosest);

    public abstract int getLength();

    public abstract float getPosition(int index);

    public abstract float getSize();
    
    public abstract float getSpaceSize(int index);
    /**
     * Notify listeners registered via {@link #addSizesAndPositionsListener(SizesAndPositionsListener)}.
     * @param type Bitmask of {@link SizesAndPositionsEvent} change types.
     */
    public abstract void notifyListeners(int type);

    public abstract void removeSizesAndPositionsListener(SizesAndPositionsListener listener);

    public abstract void setLength(int length);

    public abstract void setSize(float size);

    public abstract void setSpaceSizes(float[] spaceSizes);

    public abstract float[] getSpaceSizes();

}
