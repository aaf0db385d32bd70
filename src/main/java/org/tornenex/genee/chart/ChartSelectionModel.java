/*
 * Records which chart items are selected as a map from dataset index to a multimap of series index
 * to item indices. add creates a dataset's multimap on first use. isSelected treats -1 as a
 * wildcard: a series key of -1 selects the whole dataset, and an item of -1 selects the whole
 * series.
 */
package org.tornenex.genee.chart;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChartSelectionModel {

    /**
     * The inner HashMultimap keeps each series/item pair once, so adding the same item twice
     * stores it once.
     */
    private Map<Integer, Multimap<Integer, Integer>> datasetToSeriesToItems = new HashMap<>();

    public void add(int dataset, int series, int item) {

        Multimap<Integer, Integer> seriesToItem = datasetToSeriesToItems.get(dataset);
        if (seriesToItem == null) {
            seriesToItem = HashMultimap.create();
            datasetToSeriesToItems.put(dataset, seriesToItem);
        }
        seriesToItem.put(series, item);

    }

    /**
     * Each inner multimap is cleared before the outer map, so Guava view collections already
     * returned by getSelectedItems or getSelectedSeries also become empty.
     */
    public void clear() {
        java.util.Iterator<Integer> it = datasetToSeriesToItems.keySet().iterator();
        while (it.hasNext()) {
            Integer dataset = it.next();
            Multimap<Integer, Integer> seriesToItem = datasetToSeriesToItems.get(dataset);
            seriesToItem.clear();
        }
        datasetToSeriesToItems.clear();
    }

    /**
     * Returns a live Multimap view, not a copy, so later add and remove calls show through it; an
     * unknown dataset yields an immutable empty list.
     */
    public Collection<Integer> getSelectedItems(int dataset, int series) {
        Multimap<Integer, Integer> seriesToItem = datasetToSeriesToItems.get(dataset);
        if (seriesToItem == null) return Collections.emptyList();
        Collection<Integer> items = seriesToItem.get(series);
        if (items == null) return Collections.emptyList();
        return items;
    }

    public Collection<Integer> getSelectedSeries(int dataset) {
        Multimap<Integer, Integer> seriesToItem = datasetToSeriesToItems.get(dataset);
        if (seriesToItem == null) return Collections.emptyList();
        return seriesToItem.keySet();
    }


    public boolean isEmpty() {
        return datasetToSeriesToItems.size() == 0;
    }

    public boolean isSelected(int dataset, int series, int item)
    {
        Multimap<Integer, Integer> seriesToItem = datasetToSeriesToItems.get(dataset);
        if (seriesToItem == null) return false;
        // After add(0, -1, -1), isSelected(0, 3, 7) is true; after only add(0, 2, -1), any item of
        // series 2 is selected but series 3 is not.
        if (seriesToItem.containsKey(-1)) return true;
        Collection<Integer> items = seriesToItem.get(series);
        if (items == null) return false;
        if (items.contains(-1)) return true;
        return items.contains(item);

    }

    public boolean remove(int dataset, int series, int item) {
        Multimap<Integer, Integer> seriesToItem = datasetToSeriesToItems.get(dataset);
        boolean ret = false;
        if (seriesToItem != null) {
            ret = seriesToItem.remove(series, item);
        }
        // This clause runs only when nothing was removed; it then drops a dataset entry whose
        // multimap is already empty and reports true.
        ret = ret || (seriesToItem != null && seriesToItem.isEmpty()
                && datasetToSeriesToItems.remove(dataset) != null);

        return ret;
    }

    @Override
    public String toString() {
        return datasetToSeriesToItems.toString();
    }
}
