/*
 * Contract for a replaceable group of ranked lists with their list metadata and color models for
 * lists and instances; setRankedLists swaps the contents, and registered ChangeListeners are told
 * when notifyListeners runs.
 */
package org.tornenex.genee.matrix.rankedlist;

import javax.swing.event.ChangeListener;

import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.matrix.MetadataModel;

public interface RankedListCollection {

    public void addChangeListener(ChangeListener listener);

    public VectorColorModel getInstanceColorModel();

    public VectorColorModel getListColorModel();

    public MetadataModel getListMetadata();

    public RankedList getRankedList(int index);

    public int size();

    public void removeChangeListener(ChangeListener listener);

    public void setRankedLists(RankedList[] rankedLists, MetadataModel listMetadata);

    void notifyListeners();
}
