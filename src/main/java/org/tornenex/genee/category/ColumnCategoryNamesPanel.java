/*
 * Header of names for the "Color Visible" column metadata in which every row has the same height,
 * sizePerClass, initially 10.
 */
package org.tornenex.genee.category;

import java.awt.Color;

import org.tornenex.genee.heatmap.HeatMapPanel;

public class ColumnCategoryNamesPanel extends AbstractColumnHeaderPanel {

    private int sizePerClass;

    public ColumnCategoryNamesPanel(HeatMapPanel heatMapPanel) {

        super(heatMapPanel, "Color Visible");

        setSizePerClass(10);
        setBackground(Color.WHITE);
        revalidate();

    }

    public int getSize(int index) {
        return sizePerClass;
    }

    /**
     * Rebuilds the labels so row heights and fonts follow the new size.
     */
    public void setSizePerClass(int sizePerClass) {
        this.sizePerClass = sizePerClass;
        layoutLabels();
    }
}
