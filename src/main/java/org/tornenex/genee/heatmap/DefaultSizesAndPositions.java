/*
 * Maps between element indices and float positions along one axis where every element has the same
 * size and each element carries its own spacing. A position is the shared size times the index
 * plus the accumulated spacing kept in a FloatSizeSequence, and position lookups binary-search
 * over those positions. Exact lookups need the position to fall inside an element's own extent,
 * while inexact lookups also count the gap up to the next element. setLength replaces the spacings
 * with a new all-zero array of that length.
 */
package org.tornenex.genee.heatmap;

import gnu.trove.list.array.TIntArrayList;

/**
 * Sizes and positions of uniformly sized elements, with a spacing that can be set for each individual element.
 * 
 * This class supports looking up elements by position and positions by element index.
 */
public class DefaultSizesAndPositions extends AbstractSizesAndPositions
{
    private int length;
    /**
     * Element size used until setSize is called.
     */
    private float size = 12;

    private FloatSizeSequence spaceSizeSequence;

    public DefaultSizesAndPositions()
    {
        spaceSizeSequence = new FloatSizeSequence();
    }

    public DefaultSizesAndPositions(int length)
    {
        this();
        setLength(length);
    }

    @Override
    public int getIndex(float position, boolean exact)
    {
        if (exact) return binaryExactSearch(position);
        return binaryInExactSearch(position);
    }
    @Override
    public int getLength()
    {
        return length;
    }
    @Override
    public float getPosition(int index)
    {
        return size*index + spaceSizeSequence.getPosition(index); // all elements share one size, so only the spacings are accumulated
    }
    @Override
    public float getSize()
    {
        return size;
    }
    @Override
    public float getSpaceSize(int index)
    {
        return spaceSizeSequence.getSize(index);
    }
    @Override
    public float[] getSpaceSizes()
    {
        return spaceSizeSequence.getSizes();
    }
    @Override
    public void setLength(int length)
    {
        this.length = length;
        // Spacings set earlier are discarded, so call this before setSpaceSize or setSpaceSizes.
        spaceSizeSequence.setSizes(new float[length]);
    }
    @Override
    public void setSize(float size)
    {
        this.size = size;
    }
    public void setSpaceSize(int index, float spaceSize)
    {
        spaceSizeSequence.setSize(index, spaceSize);
    }
    @Override
    public void setSpaceSizes(float[] sizes)
    {
        spaceSizeSequence.setSizes(sizes);
    }

    /**
     * Returns the index whose extent [position, position+size) holds the value, or -1 if it lies
     * in a spacing gap or outside all elements; for example, with size 12 and an element at 24,
     * position 30 returns that element.
     */
    private int binaryExactSearch(float position)
    {
        int low = 0;
        int high = length-1;

        float size = getSize();

        while (low <= high)
        {
            final int mid = (low + high) >> 1;
            final float midVal = getPosition(mid);

            if (midVal <= position && position < midVal+size)
                return mid; // key found

            // The element starts before the position, so the match can only lie to the right.
            final int cmp = Float.compare(midVal, position);

            if (cmp < 0) low = mid + 1;
            else if (cmp > 0) high = mid - 1;
            else return mid; // key found
        }
        return -1;
    }

    private int binaryInExactSearch(float position)
    {
        int low = 0;
        int high = length-1;

        float maxIndex = getLength() - 1;
        float size = getSize();

        while (low <= high)
        {
            final int mid = (low + high) >> 1;
            final float midVal = getPosition(mid);
            // The last element has no successor, so its range ends at its own size instead of at
            // the next start.
            final float nextStart = maxIndex == mid ? midVal+size : getPosition(mid +1);

            if (midVal <= position && position < nextStart)
                return mid; // key found

            final int cmp = Float.compare(midVal, position);

            if (cmp < 0) low = mid + 1;
            else if (cmp > 0) high = mid - 1;
            else return mid; // key found
        }
        // key not found: the index of the element preceding the position, or -1 if the position is before the first element
        return low - 1;
    }

    /**
     * Collects every index whose closed extent [start, start+size] contains pos, so a position
     * exactly on the border of two touching elements yields both. Exact lookups at pos-size and
     * pos+size bound the scan; when either misses, the scan widens to the first or last element.
     */
    public static int[] getIndices(SizesAndPositions sp, float pos)
    {
        final float size = sp.getSize();
        int i2 = sp.getIndex(pos + size, true);
        if (i2<0) i2 = sp.getLength() - 1; 
        int i1 = sp.getIndex(pos - size, true);
        if (i1<0) i1 = 0;

        TIntArrayList indices = new TIntArrayList();
        for (int i=i1; i<=i2; i++)
        {
            final float v1 = sp.getPosition(i);
            final float v2 = v1 + size;

            boolean inside = v2 >= pos && v1 <= pos;

            if (inside)
            {
                indices.add(i);
            }
        }
        return indices.toArray();
    }
}
