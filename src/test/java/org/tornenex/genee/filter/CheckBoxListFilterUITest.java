/*
 * Checks that cancelling the checkbox list filter's editor after an apply keeps the applied
 * exclusion: the filter from a second apply still rejects the row valued a and accepts b and c.
 */
package org.tornenex.genee.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Functions;

import java.util.Arrays;

import org.junit.Test;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.Vector;

public class CheckBoxListFilterUITest {

    /**
     * "a" ticked with "Exclude selection" keeps b and c; after Cancel, applying again keeps the
     * same rows.
     */
    @Test
    public void cancelAfterApplyingAnExclusionKeepsTheAppliedRows() {
        // Only the Description vector is used; the three-by-one dataset just gives it three rows.
        Vector descriptions = new RowMajorArray2DDataset("d", new float[3][1]).getRowMetadata().add("Description", String.class);
        descriptions.setValue(0, "a");
        descriptions.setValue(1, "b");
        descriptions.setValue(2, "c");
        CheckBoxListFilterUI ui = new CheckBoxListFilterUI("Description", Arrays.asList("a", "b", "c"), Functions.identity());
        ui.getFilterSelectionComponent().setSelectedItems(Arrays.asList("a"));
        ui.getFilterSelectionComponent().setExclude(true);
        ui.apply();
        // Cancel must go back to the state of the last apply, not to the state before it.
        ui.cancel();

        IndexedFilter filter = ui.apply();
        filter.setValueProvider(descriptions);
        assertFalse(filter.accept(0));
        assertTrue(filter.accept(1) && filter.accept(2));
    }
}
