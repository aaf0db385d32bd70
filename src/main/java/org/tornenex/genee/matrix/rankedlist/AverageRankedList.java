/*
 * Builds a ranked list whose score for each id is the mean of that id's scores across several
 * ranked lists, then reorders the ids by those means. The first list fixes which ids take part,
 * their metadata and size, and it stores the properties. All arrays and maps are filled once in
 * the constructor, and each getter only reads them.
 */
package org.tornenex.genee.matrix.rankedlist;

import gnu.trove.list.array.TFloatArrayList;

import java.util.Collection;
import java.util.HashMap;

import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataModelItemView;
import org.tornenex.genee.matrix.TroveFloatList;
import org.tornenex.genee.matrix.VectorUtil;
import org.tornenex.genee.stats.Sorting;

public class AverageRankedList implements RankedList {

    private RankedList rankedList;
    private HashMap<Object, Integer> idToIndex;
    private int positiveToZeroIndex;
    private int negativeToZeroIndex;
    private Object[] ids;
    private float[] scores;
    private MetadataModelItemView metadata;

    public AverageRankedList(RankedList... rankedLists) {
        // The first list fixes the ids, their order before ranking, the size, the metadata, and
        // where properties are read and written.
        this.rankedList = rankedLists[0];
        int size = rankedList.size();
        TFloatArrayList values = new TFloatArrayList();
        int nlists = rankedLists.length;
        for (int i = 0; i < size; i++) {
            Object id = rankedList.getId(i);
            TFloatArrayList floatList = new TFloatArrayList();
            // The first list is part of this loop too, so its own score counts toward every mean.
            for (int j = 0; j < nlists; j++) {
                RankedList rl = rankedLists[j];
                int index = rl.getIndex(id);
                float score = rl.getScore(index);
                floatList.add(score);
            }
            // values holds one mean per position of the first list, in that list's order.
            float mean = FloatListStatUtils.mean(new TroveFloatList(floatList));
            values.add(mean);
        }

        // indices[i] is the position, in the first list and in values, of the element that is
        // placed at rank i.
        int[] indices = Sorting.index(values, false);
        System.out.println(ToStringUtil.toString(indices, ", "));
        // The metadata view reorders the first list's metadata rows by the same indices, so its
        // row i describes ids[i].
        metadata = new MetadataModelItemView(rankedList.getMetadata(), indices);

        ids = new Object[size];
        idToIndex = new HashMap<>();
        scores = new float[size];
        for (int i = 0; i < size; i++) {
            int index = indices[i];
            Object id = rankedList.getId(index);
            ids[i] = id;
            idToIndex.put(id, i);
            // With indices {1, 2, 0}, rank 0 takes the first list's id at position 1 and the mean
            // values[1].
            scores[i] = values.getQuick(index);
        }

        // These are computed last because VectorUtil reads the scores through this object, so ids
        // and scores must already be filled.
        positiveToZeroIndex = VectorUtil.getPositiveToZeroIndex(this);
        negativeToZeroIndex = VectorUtil.getNegativeToZeroIndex(this);
    }

    @Override
    public Object getId(int index) {
        return ids[index];
    }

    @Override
    public int getIndex(Object id) {
        Integer index = idToIndex.get(id);
        return index != null ? index : -1;
    }

    @Override
    public MetadataModel getMetadata() {
        return metadata;
    }

    @Override
    public String getName() {
        return "Mean";
    }

    @Override
    public int getNegativeToZeroIndex() {
        return negativeToZeroIndex;
    }

    @Override
    public int getPositiveToZeroIndex() {
        return positiveToZeroIndex;
    }

    /**
     * Properties are delegated, so setProperty here also changes the first list.
     */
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
        return scores[index];
    }

    @Override
    public void setProperty(Object key, Object value) {
        rankedList.setProperty(key, value);
    }

    @Override
    public int size() {
        // Matches the length of ids and scores, since both arrays were sized from this same list.
        return rankedList.size();
    }

}
