/*
 * A list model that shows a filtered view of a DefaultListModel held by the Jide
 * DefaultListModelWrapper. Every change goes to the underlying model, then setFilter reapplies the
 * stored predicate, rebuilds the index array mapping view rows to underlying rows, and fires
 * events from the old and new index arrays. Indexes passed to or returned by these methods refer
 * to the underlying model, not the filtered view.
 */
package org.tornenex.genee.gui;

import com.jidesoft.list.DefaultListModelWrapper;

import gnu.trove.list.array.TIntArrayList;

import java.util.Collection;

import javax.swing.DefaultListModel;

import org.tornenex.genee.heatmap.LuceneSearchParser;
import org.tornenex.genee.io.util.IOUtil;

/**
 * A wrapper around a DefaultListModel
 *
 */
public class FilterableListModel extends DefaultListModelWrapper {

	private LuceneSearchParser.IndexedSearchPredicate IndexedSearchPredicate;
	
	public FilterableListModel(){
		super(new DefaultListModel<Object>());
	}

	/**
	 * originalIndex is a position in the underlying model; the element may not be visible after
	 * refiltering.
	 */
	public void addElement(int originalIndex, Object obj){
		((DefaultListModel<Object>)getActualModel()).add(originalIndex, obj);
		setFilter(IndexedSearchPredicate);
	}
	
	public void addElement(Object object) {
		((DefaultListModel<Object>)getActualModel()).addElement(object);
		//call again to reset filtering.
		setFilter(IndexedSearchPredicate);
	}

	public int indexOf(Object item) {
		return ((DefaultListModel<Object>)getActualModel()).indexOf(item);
	}

	/**
	 * True whenever a predicate is stored, whatever it matches.
	 */
	public boolean isSorted(){
		return IndexedSearchPredicate != null;
	}

	public Object remove(int idx) {
		Object value = ((DefaultListModel<Object>)getActualModel()).remove(idx);
		//call again to reset filtering.
		setFilter(IndexedSearchPredicate);
		return value;
	}

	public void removeAllElements() {
		((DefaultListModel<Object>)getActualModel()).clear();
		//call again to reset filtering.
		setFilter(IndexedSearchPredicate);
	}

	public void removeElement(Object item) {
		((DefaultListModel<Object>)getActualModel()).removeElement(item);
		//call again to reset filtering.
		setFilter(IndexedSearchPredicate);
	}


	/**
	 *
	 * @param predicate may be null.
	 */
	public void setFilter(LuceneSearchParser.IndexedSearchPredicate predicate){
		this.IndexedSearchPredicate = predicate;
		
		//reapply the filter:
		if(predicate!=null){
			// The predicate gets the underlying model before accept(i) is called, and i is an
			// underlying index; if it accepts rows 0 and 2 of [a, b, c], the indexes become [0, 2]
			// and the view shows a and c.
			predicate.setData(getActualModel());
			
			TIntArrayList indices = new TIntArrayList();
			int size = getActualModel().getSize();
			for(int i=0; i<size; i++){
				if(predicate.accept(i)){
					indices.add(i);
				}
			}
			
			int[] oldIndices = getIndexes();
			setIndexes(indices.toArray());
			fireEvents(oldIndices, getIndexes());
		}
		else{
			//don't filter
			int[]indices = IOUtil.seqInt(0,getActualModel().getSize(), 1);
			int[] oldIndices = getIndexes();
			setIndexes(indices);
			fireEvents(oldIndices, getIndexes());
		}
	}

	/**
	 * 
	 * @param items may not be null.
	 */
	public void setItems(Collection<?> items) {
		DefaultListModel<Object> model = (DefaultListModel<Object>)getActualModel();
		if(model.getSize()>0){
			model.clear();
		}
		// Items go straight into the underlying model, so filtering and events happen once after
		// the loop rather than per item.
		for(Object item : items){
			model.addElement(item);
		}
		setFilter(IndexedSearchPredicate);
	}
}
