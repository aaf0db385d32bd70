/*
 * Numeric filter editor with two tabs, Range and Top. Apply builds the filter from whichever tab
 * is in front, while cancel resets both editors.
 */
package org.tornenex.genee.filter;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.JTabbedPane;

import org.tornenex.genee.gui.UIUtil;

public class NumberFilterUI<T> implements FilterUI {

    private String filterName;
    private RangeFilterUI rangeFilterUI;
    private JTabbedPane tabbedPane;
    private TopFilterUI topFilterUI;

    public NumberFilterUI(String filterName, float min, float max) {
        this.filterName = filterName;
        tabbedPane = UIUtil.createTabbedPane();

        rangeFilterUI = new RangeFilterUI(filterName, min, max);
        // Orders nulls before every number, then compares by float value with Float.compare, so
        // NaN sorts after all other values and -0.0 sorts before 0.0.
        topFilterUI = new TopFilterUI(filterName, new Comparator<Number>() {
            public int compare(Number o1, Number o2) {
                if (o1 == null) return o2 == null ? 0 : -1;
                if (o2 == null) return 1;
                return Float.compare(o1.floatValue(), o2.floatValue());
            }
        });

        tabbedPane.addTab("Range", rangeFilterUI.getUserInterfaceComponent());
        tabbedPane.addTab("Top", topFilterUI.getUserInterfaceComponent());
    }

    public IndexedFilter apply() {
        // Index 0 is the Range tab because it is added first; any other index falls through to
        // Top.
        return tabbedPane.getSelectedIndex() == 0 ? rangeFilterUI.apply() : topFilterUI.apply();
    }

    public void cancel() {
        rangeFilterUI.cancel();
        topFilterUI.cancel();
    }

    public String getFilterName() {
        return filterName;
    }

    public Component getUserInterfaceComponent() {
        return tabbedPane;
    }
}
