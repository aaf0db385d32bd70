/*
 * Checks that the number filter, after its second tab is selected and applied, accepts every index
 * of a three-value score vector, since the tab asks for more values than there are.
 */
package org.tornenex.genee.filter;

import static org.junit.Assert.assertTrue;

import javax.swing.JTabbedPane;

import org.junit.Test;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class NumberFilterUITest {

    /**
     * The Top tab starts at "top 50"; on a list of three scores it keeps all three.
     */
    @Test
    public void topFiftyOfThreeValuesKeepsThemAll() {
        // The score vector sits in the row metadata of a one-column, three-row dataset, and holds
        // values 2, 5 and 1 at indexes 0 to 2.
        Vector scores = new RowMajorArray2DDataset("d", new float[3][1]).getRowMetadata().add("score", Float.class);
        scores.setValue(0, 2f);
        scores.setValue(1, 5f);
        scores.setValue(2, 1f);
        NumberFilterUI ui = new NumberFilterUI("score", 1, 5);
        ((JTabbedPane) ui.getUserInterfaceComponent()).setSelectedIndex(1);

        // The filter reads scores only through the value provider attached next, so the provider
        // is set before any accept call.
        IndexedFilter filter = ui.apply();
        filter.setValueProvider(scores);
        assertTrue(filter.accept(0) && filter.accept(1) && filter.accept(2));
    }
}
