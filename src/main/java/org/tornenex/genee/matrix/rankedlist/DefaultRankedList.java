/*
 * Wraps a score array and a metadata model whose items are in the same order, treating the first
 * metadata vector as element ids. Zero-crossing positions and the id-to-position map are built
 * once in the constructor, and properties live in a map of their own.
 */
package org.tornenex.genee.matrix.rankedlist;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * Basic implementation.
 */
public class DefaultRankedList implements RankedList {

    private MetadataModel metadata;
    private String name;
    private float[] scores;
    private int positiveToZeroIndex;
    private int negativeToZeroIndex;
    private Map<Object, Object> properties = new HashMap<>();
    private Map<Object, Integer> idToIndex;

    /**
     * @param metadata assumes scores and metadata elements are in 1:1 correspondence, and in same order.
     */
    public DefaultRankedList(String name, float[] scores, MetadataModel metadata) {
        this.name = name;
        // The array is kept by reference, so later changes to it alter getScore without updating
        // the zero-crossing indices.
        this.scores = scores;
        this.metadata = metadata;

        // scores and metadata must be assigned before these calls, because VectorUtil reads them
        // through this object.
        positiveToZeroIndex = VectorUtil.getPositiveToZeroIndex(this);
        negativeToZeroIndex = VectorUtil.getNegativeToZeroIndex(this);

        // Ids come from metadata vector 0; the map turns an id back into its position, and getId
        // reads the same vector.
        idToIndex = VectorUtil.createValueToIndexMap(metadata.get(0));
    }

    @Override
    public Object getId(int index) {
        return metadata.getValue(index, 0);
    }

    @Override
    public int getIndex(Object id) {
        Integer index = idToIndex.get(id);
        // An id that is not in the map gives -1.
        return index == null ? -1 : index;
    }

    @Override
    public MetadataModel getMetadata() {
        return metadata;
    }

    @Override
    public String getName() {
        return name;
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
        return properties.get(key);
    }

    @Override
    public Collection<Object> getPropertyKeys() {
        return properties.keySet();
    }

    @Override
    public float getScore(int index) {
        return scores[index];
    }

    @Override
    public void setProperty(Object key, Object value) {
        properties.put(key, value);
    }

    /**
     * Size is metatdata item count.
     */
    @Override
    public int size() {
        // The scores array is expected to have at least this many entries, since getScore indexes
        // it directly.
        return metadata.getItemCount();
    }

    @Override
    public String toString() {
        return name;
    }
}
