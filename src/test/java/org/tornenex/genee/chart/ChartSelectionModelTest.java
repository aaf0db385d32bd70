package org.tornenex.genee.chart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChartSelectionModelTest {

    /**
     * Shift-click on a line that is not selected first tries to remove it, as GENEEChart does: that
     * removes nothing, so the line is then added, and the line selected before stays selected.
     */
    @Test
    public void shiftClickOnAnUnselectedLineKeepsTheOtherSelectedLines() {
        ChartSelectionModel model = new ChartSelectionModel();
        model.add(0, 1, -1);
        assertFalse(model.remove(0, 2, -1));
        assertTrue(model.isSelected(0, 1, 0));
    }
}
