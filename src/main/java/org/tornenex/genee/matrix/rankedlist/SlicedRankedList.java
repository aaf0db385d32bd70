/*
 * A view of a chosen subset of another ranked list's elements, reordered by score with the highest
 * first. The public constructor turns the ids into source indices through getSortedIndices, and
 * the private constructor stores those indices, computes the zero-crossing positions and maps each
 * id to its new position. Scores, ids and properties are read through the source list by way of
 * indices, and the metadata is a view of the source metadata over the same indices.
 */
package org.tornenex.genee.matrix.rankedlist;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataModelItemView;
import org.tornenex.genee.matrix.VectorUtil;

public class SlicedRankedList implements RankedList {

    /**
     * indices[i] is the source list position of element i in this slice.
     */
    private int[] indices;
    private int negativeToZeroIndex;
    private int positiveToZeroIndex;
    private RankedList rankedList;
    private MetadataModel metadata;
    private Map<Object, Integer> valueToIndex;

    /**
     * Constructor.
     *
     * @param rankedList
     * @param ids        Unique identifiers of rankedList elements on which to slice.
     */
    public SlicedRankedList(RankedList rankedList, Collection<Object> ids) {
        // A this(...) call has to be the first statement, so the metadata view is built
        // afterwards, once indices has been assigned.
        this(rankedList, getSortedIndices(rankedList, ids));
        metadata = new MetadataModelItemView(rankedList.getMetadata(), indices);
    }

    /**
     * Constructor.
     *
     * @param rankedList
     * @param indices    Element indices on which to slice. Must be sorted in decreasing order relative
     *                   to the corresponding scores.
     */
    private SlicedRankedList(RankedList rankedList, int[] indices) {
        this.rankedList = rankedList;
        this.indices = indices;

        // These calls need rankedList and indices to be set already, because VectorUtil reads
        // scores through this object.
        positiveToZeroIndex = VectorUtil.getPositiveToZeroIndex(this);
        negativeToZeroIndex = VectorUtil.getNegativeToZeroIndex(this);

        valueToIndex = new HashMap<>();
        int size = size();
        for (int i = 0; i < size; i++) {
            // Ids come from the source list through getId, so each key is the source id and each
            // value is its position in the slice.
            valueToIndex.put(getId(i), i);
        }
    }

    @Override
    public MetadataModel getMetadata() {
        return metadata;
    }

    @Override
    public String getName() {
        return rankedList.getName();
    }

    @Override
    public int getNegativeToZeroIndex() {
        return negativeToZeroIndex;
    }

    @Override
    public int getPositiveToZeroIndex() {
        return positiveToZeroIndex;
    }

    @Override
    public Object getProperty(Object key) {
        return rankedList.getProperty(key);
    }

    @Override
    public Collection<Object> getPropertyKeys() {
        return rankedList.getPropertyKeys();
    }

    @Override
    public float getScore(int index) {
        // With indices {5, 2, 9}, getScore(1) returns the source score at position 2.
        return rankedList.getScore(indices[index]);
    }

    @Override
    public void setProperty(Object key, Object value) {
        rankedList.setProperty(key, value);
    }

    @Override
    public int size() {
        return indices.length;
    }

    /**
     * @param rankedList Source ranked list.
     * @param ids        Identifiers of elements to extract (unique identifiers in rankedList).
     * @return An array of indices in rankedList on which to slice.
     * @see #indices
     */
    private static int[] getSortedIndices(RankedList rankedList, Collection<Object> ids) {
        // There is one slot per id, so an id that appears twice in the collection appears twice in
        // the slice.
        IndexScorePair[] indices = new IndexScorePair[ids.size()];
        int arrayIdx = 0;
        for (Object id : ids) {
            int index = rankedList.getIndex(id);
            indices[arrayIdx++] = new IndexScorePair(rankedList.getScore(index), index);
        }

        // This sorts in ascending score order; Arrays.sort on objects is stable, so ids with equal
        // scores keep the collection's iteration order.
        Arrays.sort(indices);

        int[] result = new int[indices.length];
        // Reading the sorted array from the end puts the highest score first: scores 0.1, 0.7 and
        // -0.3 at source indices 4, 8 and 1 give {8, 4, 1}.
        for (int i = 0, n = result.length, j = result.length - 1; i < n; i++, j--) {
            result[i] = indices[j].index;
        }

        return result;
    }

    /**
     * Pairs a source index with its score so that indices can be sorted by score.
     */
    private static class IndexScorePair implements Comparable<IndexScorePair> {
        private float score;
        private int index;

        public IndexScorePair(float score, int index) {
            this.score = score;
            this.index = index;
        }

        @Override
        public int compareTo(IndexScorePair o) {
            // Float.compare places NaN above every other value and -0.0 below 0.0, so NaN scores
            // end up first after the reversal.
            return Float.compare(score, o.score);
        }
    }

    /**
     * rankedList is expected to be 'genuine'.
     */
    @Override
    public Object getId(int index) {
        // The slice position is turned into a source position before the lookup.
        return rankedList.getId(indices[index]);
    }

    @Override
    public int getIndex(Object id) {
        Integer index = valueToIndex.get(id);
        // Ids that are not in the slice give -1, even when the source list contains them.
        return index != null ? index : -1;
    }

}
