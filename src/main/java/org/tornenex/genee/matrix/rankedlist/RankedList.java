package org.tornenex.genee.matrix.rankedlist;

import java.util.Collection;

import org.tornenex.genee.matrix.MetadataModel;

/**
 * Scored elements in rank order, each with an id that getIndex maps back to its position.
 */
public interface RankedList {

    public MetadataModel getMetadata();

    public String getName();

    /**
     * Sliced and averaged lists pass properties through to their source list.
     */
    public Object getProperty(Object key);

    public Collection<Object> getPropertyKeys();

    public void setProperty(Object key, Object value);

    public int getNegativeToZeroIndex();

    public int getPositiveToZeroIndex();

    /**
     * index is a rank position from 0 to size() - 1, not an id.
     */
    public float getScore(int index);

    public int size();

    /**
     * A genuine ranked list is guaranteed to have an index-to-id mapping: each element of the list is associated to some identifier somehow
     * @return The unique identifier associated to the element located at the specified index in this ranked list, if such mapping exists.
     * Null otherwise.
     */
    Object getId(int index);

    /**
     * A genuine ranked list contains development-time known identifiers of its elements (think gene symbols). Where some element is associated
     * to such an identifier, return its index in the list.
     *
     * @param id The identifier whose index in this list we need to know.
     * @return -1 if some element of this list is not associated to id. Associated element's index in this list otherwise.
     */
    int getIndex(Object id);
}
