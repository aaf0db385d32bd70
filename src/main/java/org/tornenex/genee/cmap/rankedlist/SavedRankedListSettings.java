/*
 * Captures a ranked list view's grouping, size-by, color-by and check-box filter selections as
 * plain name-based objects and round-trips them through XStream XML. The constructor reads the
 * live highlight track and instances panel, and toXML and fromXML convert to and from text. load
 * then re-drops into the given panels each attribute whose saved name matches one in the supplied
 * attributes array, skipping names it cannot find. Only names, flags and values are stored, never
 * references to live vectors.
 */
package org.tornenex.genee.cmap.rankedlist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.tornenex.genee.filter.CheckBoxListFilterUI;
import org.tornenex.genee.filter.FilterSelectionComponent;
import org.tornenex.genee.filter.RankedListFilterableAttribute;
import org.tornenex.genee.gui.grid.DropListPanel;
import org.tornenex.genee.matrix.Comparators;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class SavedRankedListSettings {

    //Parameters
    private GroupBy[] groupRowsBy;
    private GroupBy[] groupColumnsBy;
    private SizeBy sizeBy;
    private ColorBy colorBy;
    /**
     * Filter selections keyed by the filter's toString name; this stays null when no instances
     * were dropped, and load then skips it.
     */
    private CheckBoxListSelection[] instances;
    private String name;

    public SavedRankedListSettings(String name, DropListPanel instancesPanel, HighlightTrack ht) {
        this.name = name;
        //Get Instances
        List<Object> instancesData = instancesPanel.getDroppedData();

        List<CheckBoxListSelection> checkBoxListSelectionList = new ArrayList<CheckBoxListSelection>();
        for (Object obj : instancesData) {
            RankedListFilterData filterData = (RankedListFilterData) obj;

            // Only check-box list filters are saved; a dropped filter with any other UI is left
            // out.
            if (filterData.getFilterDialog().getFilterUI() instanceof CheckBoxListFilterUI) {
                CheckBoxListFilterUI filterUI = (CheckBoxListFilterUI) filterData.getFilterDialog().getFilterUI();

                //get Selected Items
                FilterSelectionComponent filterSelectionComponent = filterUI.getFilterSelectionComponent();
                CheckBoxListSelection checkBoxListSelection = new CheckBoxListSelection();
                // load later passes this name to getFilterAttributeByName, so this text decides
                // which attribute the selection is restored to.
                checkBoxListSelection.name = filterData.toString();
                checkBoxListSelection.selection = filterSelectionComponent.getSelectedItems();
                checkBoxListSelectionList.add(checkBoxListSelection);
            }
            instances = checkBoxListSelectionList.toArray(new CheckBoxListSelection[0]);
        }

        if (ht.getGroupColumnsBy() != null) {
            groupColumnsBy = new GroupBy[ht.getGroupColumnsBy().length];
            setGroupBy(groupColumnsBy, ht.getGroupColumnsBy());
        }
        if (ht.getGroupRowsBy() != null) {
            groupRowsBy = new GroupBy[ht.getGroupRowsBy().length];
            setGroupBy(groupRowsBy, ht.getGroupRowsBy());
        }
        //get Size and Color
        if (ht.getSizeBy() != null) {
            sizeBy = new SizeBy();
            sizeBy.name = ht.getSizeBy().getName();
            sizeBy.continuous = ht.isSizeByContinuous();
        }
        if (ht.getColorBy() != null) {
            colorBy = new ColorBy();
            colorBy.name = ht.getColorBy().getName();
            // Colour scale continuity is stored as the opposite of the vector's Discrete Key
            // metadata flag, so a vector marked discrete saves continuous = false.
            colorBy.continuous = !MetadataUtil.getBoolean(ht.getColorBy(), "Discrete Key");
        }
    }

    /**
     * Drop order is group rows, group columns, size, colour, then instances; each saved name is
     * looked up in attributes, and a null result is skipped rather than failing.
     */
    public void load(DropListPanel groupRowsByPanel, DropListPanel groupColumnsByPanel, DropListPanel sizeByPanel, DropListPanel colorByPanel, DropListPanel instancesPanel, RankedListFilterableAttribute[] attributes) {
        if (groupRowsBy != null)
            loadGroupBy(groupRowsByPanel, groupRowsBy, attributes);
        if (groupColumnsBy != null)
            loadGroupBy(groupColumnsByPanel, groupColumnsBy, attributes);
        if (sizeBy != null) {
            RankedListFilterableAttribute attr = RankedListDropComponent.getFilterAttributeByName(attributes, sizeBy.name);
            if (attr != null)
                sizeByPanel.drop(attr, false);
        }
        if (colorBy != null) {
            RankedListFilterableAttribute attr = RankedListDropComponent.getFilterAttributeByName(attributes, colorBy.name);
            if (attr != null)
                colorByPanel.drop(attr, false);
        }
        if (instances != null) {
            for (CheckBoxListSelection selection : instances) {
                RankedListFilterableAttribute attr = RankedListDropComponent.getFilterAttributeByName(attributes, selection.name);
                if (attr != null)
                    ((RankedListFilterDropPanel) instancesPanel).programatticDrop(attr, selection.selection);
            }
        }
    }

    public String toXML() {
        return getXStream().toXML(this);
    }

    public static SavedRankedListSettings fromXML(String xml) {
        return (SavedRankedListSettings) getXStream().fromXML(xml);
    }

    /**
     * The aliases set the XML element names, so renaming an alias or a nested class field changes
     * the format and stops older saved XML from reading back.
     */
    private static XStream getXStream() {
        XStream xstream = new XStream(new DomDriver());
        xstream.alias("setting", SavedRankedListSettings.class);
        xstream.alias("filter-selection", CheckBoxListSelection.class);
        xstream.alias("groupBy", GroupBy.class);
        xstream.alias("colorBy", ColorBy.class);
        xstream.alias("sizeBy", SizeBy.class);

        return xstream;
    }

    /**
     * The fields of these nested holders are read and written directly by the outer class and by
     * XStream's reflection, which writes each field as an element of the same name.
     */
    private static class CheckBoxListSelection {
        private Collection<Object> selection;
        private String name;
    }

    private static class GroupBy {
        private String name;
        private Object[] sortOrder;
        private SORT_ORDER sortOrderFlag;

        private enum SORT_ORDER {ASCENDING, DESCENDING, CUSTOM}
    }

    private static class SizeBy {
        private String name;
        private boolean continuous;
    }

    private static class ColorBy {
        private String name;
        private boolean continuous;
    }

    private static void loadGroupBy(DropListPanel dropListPanel, GroupBy[] groupByArray, RankedListFilterableAttribute[] attributes) {
        if (groupByArray != null) {
            for (GroupBy groupBy : groupByArray) {
                RankedListFilterableAttribute attribute = RankedListDropComponent.getFilterAttributeByName(attributes, groupBy.name);
                if (attribute != null)
                    dropListPanel.drop(attribute, false);
            }
        }
    }

    /**
     * Fills each slot from the matching vector: a null comparator saves ASCENDING, a
     * Comparators.DescendingComparator saves DESCENDING, and any other comparator saves only the
     * vector's values, sorted by that comparator, as sortOrder.
     */
    private static void setGroupBy(GroupBy[] groupBy, Vector[] groupByVectors) {
        for (int i = 0; i < groupBy.length; i++) {
            groupBy[i] = new GroupBy();
            groupBy[i].name = groupByVectors[i].getName();
            Comparator<Object> comparator = groupByVectors[i].getComparator();
            if (comparator == null) {
                groupBy[i].sortOrderFlag = GroupBy.SORT_ORDER.ASCENDING;
            } else if (comparator instanceof Comparators.DescendingComparator) {
                groupBy[i].sortOrderFlag = GroupBy.SORT_ORDER.DESCENDING;
            } else {
                //must be custom order
                Object[] values = VectorUtil.getValues(groupByVectors[i]).toArray();
                // For values {b, a, c} and a comparator ordering c before a before b, sortOrder
                // becomes [c, a, b].
                Arrays.sort(values, groupByVectors[i].getComparator());
                groupBy[i].sortOrder = values;
            }
        }
    }
}
