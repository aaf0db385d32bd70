/*
 * Handles mouse presses on column-metadata header labels: a popup trigger opens a MetadataPopup
 * for the label's entry, and a left click sorts the project's columns by it. The entry comes from
 * the METADATA_INDEX client property and the sorted, filtered column metadata filtered by
 * metadataKey, the same list the header panel builds its labels from. The popup trigger is checked
 * on both press and release, since Swing platforms report it on either event.
 */
package org.tornenex.genee.category;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.table.SortingHelper;

public class ColumnHeaderMouseListener extends MouseAdapter{

    /**
     * Client property key under which each header label stores its metadata index.
     */
    public static final String METADATA_INDEX = "metadataIndex";

    private HeatMapPanel heatMapPanel;
    private Object metadataKey;

    public ColumnHeaderMouseListener(HeatMapPanel heatMapPanel, Object metadataKey) {
        this.heatMapPanel = heatMapPanel;
        this.metadataKey = metadataKey;
    }

    public void mousePressed(MouseEvent e) {

        JComponent c = (JComponent) e.getSource();
        Integer metadataIndex = (Integer) c.getClientProperty(METADATA_INDEX);
        // A source without the property, such as the panel itself, gets -1: it can still open a
        // popup but never sorts.
        if (metadataIndex == null) {
            metadataIndex = -1;
        }

        Project project = heatMapPanel.getProject();

        MetadataModel metadataModel = project.getSortedFilteredDataset().getColumnMetadata();
        metadataModel = MetadataUtil.filter(metadataModel, metadataKey);

        if (e.isPopupTrigger()) {
            final JPopupMenu popupMenu = new JPopupMenu();
            new MetadataPopup(
                    heatMapPanel,
                    project,
                    metadataModel, metadataIndex, popupMenu,
                    false);

            popupMenu.show(e.getComponent(), e.getX(), e.getY());

        } else if (metadataIndex != -1 && SwingUtilities.isLeftMouseButton(e)) {

            boolean additionalSort = e.isShiftDown();
            boolean isAltDown = e.isAltDown();

            List<? extends ProjectSortKey> sortKeys = project.getColumnSortKeys();
            ProjectSortKey[] groupByKeys = project.getColumnGroupBy();

            // A new key starts ascending; if the project already has a key for this column, that
            // key is reused with its order toggled.
            ProjectSortKey sortKey =
                    new SortKeys.VectorSortKey(
                            metadataModel.get(metadataIndex).getName(),
                            SortOrder.ASCENDING,
                            false);

            int sortKeyIndex = sortKeys.indexOf(sortKey);

            if (sortKeyIndex != -1) {
                sortKey = sortKeys.get(sortKeyIndex);
                SortOrder sortOrder = SortingHelper.toggleSortOrder(sortKey);
                sortKey.setSortOrder(sortOrder);
            }

            // Alt replaces the column grouping with this single key; otherwise the current
            // group-by keys are passed on unchanged.
            if (isAltDown) {
                groupByKeys = new ProjectSortKey[]{ sortKey };
            }

            // Shift adds this key to the existing sort instead of replacing it.
            SortingHelper.setSortOrder(
                    project,
                    sortKey,
                    additionalSort,
                    false,
                    groupByKeys);


        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Builds the same popup as mousePressed, for platforms that report the trigger on release.
        if (e.isPopupTrigger()) {

            final JPopupMenu popupMenu = new JPopupMenu();


            JComponent c = (JComponent) e.getSource();
            Integer metadataIndex = (Integer) c.getClientProperty(METADATA_INDEX);
            if (metadataIndex == null) {
                metadataIndex = -1;
            }

            Project project = heatMapPanel.getProject();

            MetadataModel metadataModel = project.getSortedFilteredDataset().getColumnMetadata();
            metadataModel = MetadataUtil.filter(metadataModel, metadataKey);

            new MetadataPopup(
                    heatMapPanel,
                    project,
                    metadataModel, metadataIndex, popupMenu,
                    false);

            popupMenu.show(e.getComponent(), e.getX(), e.getY());

        }

    }

}
