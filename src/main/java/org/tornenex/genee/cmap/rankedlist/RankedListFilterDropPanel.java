/*
 * Swing drop panel where filterable attributes are dropped to become filter buttons, each backed
 * by a dialog and a RankedListFilter in one shared RankedListFilterCollection. Dropping an
 * attribute builds a button through the static factory, or reopens the dialog if that attribute
 * already has one; removing a button removes its filter and disposes its dialog. Enable toggles
 * arrive through notifyChanged, which copies each button's state to its filter and recomputes. A
 * collection listener keeps filterLabel showing how many ids pass compared with the list's size.
 */
package org.tornenex.genee.cmap.rankedlist;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.tornenex.genee.filter.CheckBoxListFilterUI;
import org.tornenex.genee.filter.FilterDialog;
import org.tornenex.genee.filter.FilterSelectionComponent;
import org.tornenex.genee.filter.FilterUI;
import org.tornenex.genee.filter.RankedListFilterableAttribute;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.grid.DragDropButton;
import org.tornenex.genee.gui.grid.DragDropComponent;
import org.tornenex.genee.gui.grid.DragOwner;
import org.tornenex.genee.gui.grid.DropListPanel;
import org.tornenex.genee.matrix.rankedlist.RankedList;

public class RankedListFilterDropPanel extends DropListPanel
{
    private RankedListFilterCollection rankedListFilterCollection;
    private RankedList rankedList;

    /**
     * Set to a single space rather than empty text when there are no filters.
     */
    private JLabel filterLabel;

    public RankedListFilterDropPanel(RankedList rankedList) {
        // Accepts raw attributes, existing filter bundles and components as drop data.
        super(new Class[]{RankedListFilterableAttribute.class, RankedListFilterData.class, DragDropComponent.class}, true, true, null, "Filters");
        this.rankedList=rankedList;
        filterLabel=new JLabel(" ");
        rankedListFilterCollection=new RankedListFilterCollection();
        // Example: 40 of 500 ids passing shows "40 out of 500".
        rankedListFilterCollection.addRankedListFilterListener(new RankedListFilterCollectionListener()
        {
            public void filterChanged(RankedListFilterCollectionEvent e)
            {
                if (rankedListFilterCollection.getFilterCount()==0) {
                    filterLabel.setText(" ");
                } else {
                    filterLabel.setText(rankedListFilterCollection.size()+" out of "+rankedList.size());
                }
            }
        });
    }

    public JLabel getFilterLabel()
    {
        return filterLabel;
    }

    public RankedListFilterCollection getRankedListFilterCollection() {
        return rankedListFilterCollection;
    }

    /**
     * Every button on this panel carries RankedListFilterData, so the cast below holds; the dialog
     * is disposed because the filter is gone.
     */
    public void removeDragDropComponent(DragDropComponent dragDropButton, boolean notify) {
        super.removeDragDropComponent(dragDropButton, notify);
        RankedListFilterData filterData=(RankedListFilterData)dragDropButton.getData();
        rankedListFilterCollection.removeFilter(filterData.getRankedListFilter());
        filterData.getFilterDialog().dispose();
    }

    /**
     * Adds a filter for the attribute without showing its dialog, preselects items and applies it
     * as if the user had pressed apply.
     */
    public void programatticDrop(RankedListFilterableAttribute attribute, Collection items) {
        DragDropComponent dragDropComponent=drop(attribute, false);
        RankedListFilterData filterData=(RankedListFilterData)dragDropComponent.getData();
        // Only works for attributes whose filter UI is a CheckBoxListFilterUI; any other type
        // throws ClassCastException.
        CheckBoxListFilterUI filterUI=(CheckBoxListFilterUI)filterData.getFilterDialog().getFilterUI();
        FilterSelectionComponent filterSelectionComponent=filterUI.getFilterSelectionComponent();
        filterSelectionComponent.setSelectedItems(items);
        filterData.getFilterDialog().apply();
    }

    /**
     * A button arriving with filter data is taken over as is: its filter joins this collection and
     * its dialog reopens.
     */
    public void setOwner(DragDropComponent dragDropComponent, DragOwner owner) {
        if (dragDropComponent.getData() instanceof RankedListFilterData) {
            RankedListFilterData filterData=(RankedListFilterData)dragDropComponent.getData();
            dragDropComponent.setOwner(dragDropComponent.getData(), owner, filterData.getPopupMenuCustomizer());
            rankedListFilterCollection.addFilter(filterData.getRankedListFilter());
            filterData.getFilterDialog().show();
        } else {
            // Otherwise the data is a bare attribute: a new button is built and its data, owner
            // and menu customizer are copied onto the dropped component.
            DragDropComponent btn=createDragDropComponent(UIUtil.getWindowForComponent(getComponent()),
                    (RankedListFilterableAttribute)dragDropComponent.getData(), rankedListFilterCollection, rankedList, owner, true);
            dragDropComponent.setOwner(btn.getData(), btn.getOwner(), btn.getMenuCustomizer());
        }
    }

    /**
     * Reuses the button already holding the same attribute object, reopening its dialog, so one
     * attribute never gets two filters.
     */
    protected DragDropComponent createDragDropComponent(Object transferData, DragOwner dragOwner, boolean interactive) {
        if (transferData instanceof RankedListFilterableAttribute) {

            DragDropComponent dragDropComponent=getDragDropComponent((RankedListFilterableAttribute)transferData);
            if (dragDropComponent!=null) {
                RankedListFilterData filterData=(RankedListFilterData)dragDropComponent.getData();
                filterData.getFilterDialog().show();
                return dragDropComponent;
            }

            return createDragDropComponent(UIUtil.getWindowForComponent(getComponent()),
                    (RankedListFilterableAttribute)transferData, rankedListFilterCollection, rankedList, dragOwner, interactive);
        }
        // Only attribute drops are supported here.
        throw new RuntimeException();
    }

    /**
     * Copies each button's enabled state to its filter and recomputes only if at least one filter
     * flipped, e.g. disabling one of two enabled buttons makes previous true differ from false.
     */
    public void notifyChanged(String sourceOwnerName, String destOwnerName) {
        java.util.List<DragDropComponent> dragDropComponents=getDragDropComponents(true);
        boolean changed=false;
        for (DragDropComponent c : dragDropComponents) {
            RankedListFilterData data=(RankedListFilterData)c.getData();
            boolean previous=data.getRankedListFilter().isEnabled();
            // Once one difference is seen, later ones need not be checked, but every filter is
            // still updated.
            if (!changed) {
                changed=(previous!=c.isEnabled());
            }
            data.getRankedListFilter().setEnabled(c.isEnabled());
        }
        if (changed) {
            rankedListFilterCollection.update();
        }
    }

    /**
     * Matches by reference, not equals(); returns null when no button holds this attribute.
     */
    private DragDropComponent getDragDropComponent(RankedListFilterableAttribute attribute) {
        java.util.List<DragDropComponent> dragDropComponents=getDragDropComponents();
        for (DragDropComponent dragDropComponent : dragDropComponents) {
            if (((RankedListFilterData)dragDropComponent.getData()).getFilterableAttribute()==attribute) {
                return dragDropComponent;
            }
        }
        return null;
    }

    /**
     * Builds the filter, its dialog and its button for one attribute; the filter is named by the
     * attribute's filter UI and linked to the shared collection.
     */
    private static DragDropComponent createDragDropComponent(Container parent,
                                                             final RankedListFilterableAttribute attribute,
                                                             final RankedListFilterCollection rankedListFilterCollection,
                                                             final RankedList rankedList, DragOwner dragOwner,
                                                             boolean interactive) {
        FilterUI rankedListFilterUI=attribute.createFilterUI();
        final RankedListFilter rankedListFilter=new RankedListFilter(rankedListFilterUI.getFilterName());
        rankedListFilter.setRankedListFilterCollection(rankedListFilterCollection);
        // The results collector maps the dialog's matching row indices to ids of rankedList.
        final FilterDialog filterDialog=new FilterDialog(parent, rankedListFilterUI, attribute.getFilterValuesSupplier(),
                new RankedListFilterResultsCollector(rankedList)) {
            // Hands the collector's set to the filter whenever the dialog reports a change.
            protected void notifyChanged() {
                rankedListFilter.setInstanceIds(filterResultsCollector.getResults());
            }
        };

        DragDropButton.PopupMenuCustomizer popupMenuCustomizer=new RankedListFilterPopupMenuCustomizer(filterDialog);

        // Programmatic drops pass false so the dialog stays hidden.
        if (interactive) {
            filterDialog.show();
        }

        return new DragDropButton(new RankedListFilterData(attribute, filterDialog, rankedListFilter, attribute.getFilterValuesSupplier(), popupMenuCustomizer), dragOwner, popupMenuCustomizer);
    }

    /**
     * Adds a "Filter" menu entry that reopens this button's dialog.
     */
    private static class RankedListFilterPopupMenuCustomizer implements DragDropButton.PopupMenuCustomizer {

        private AbstractAction filterAction;

        private RankedListFilterPopupMenuCustomizer(final FilterDialog filterDialog) {
            filterAction=new AbstractAction("Filter") {
                public void actionPerformed(ActionEvent e) {
                    filterDialog.show();
                }
            };
        }

        /**
         * The same action instance is added on each call; the data argument is not used.
         */
        public void customize(JMenu menu, Object data) {
            menu.add(filterAction);
        }
    }
}
