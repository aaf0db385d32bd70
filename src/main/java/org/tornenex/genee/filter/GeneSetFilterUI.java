/*
 * Check-box filter over gene sets. Apply saves the check-box state, snapshots the ticked sets and
 * returns a filter that keeps rows whose gene name lies in any of them.
 */
package org.tornenex.genee.filter;

import com.google.common.base.Function;

import java.util.Collection;

import org.tornenex.genee.io.matrix.geneset.GeneSet;
import org.tornenex.genee.matrix.Vector;

public class GeneSetFilterUI extends CheckBoxListFilterUI {

    public GeneSetFilterUI(String filterName, Collection<GeneSet> geneSets, Function stringToValueConverter) {
        super(filterName, geneSets, stringToValueConverter);
    }

    @Override
    public IndexedFilter apply() {
        filterSelectionComponent.saveState();
        selectedValuesSet = filterSelectionComponent.getSelectedItems();

        // The inner filter reads selectedValuesSet from this object on every accept, so a later
        // apply also changes how filters returned earlier behave.
        return new GeneSetIndexedFilter();
    }

    private class GeneSetIndexedFilter implements IndexedFilter {

        private Vector filterValueProvider;

        @Override
        public void setValueProvider(Vector filterValueProvider) {
            this.filterValueProvider = filterValueProvider;
        }

        @Override
        public boolean accept(int index) {
            // Values are cast to String; with no set ticked the loop never runs and every row is
            // rejected.
            String gene = (String) filterValueProvider.getValue(index);
            for (Object geneSet : selectedValuesSet) {
                GeneSet set = (GeneSet) geneSet;
                if (set.contains(gene)) return true;
            }
            return false;
        }
    }
}
