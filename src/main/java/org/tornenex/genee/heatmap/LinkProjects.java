/*
 * Links a dropped project's result node to an owner node so that both, plus any nodes already
 * grouped with either, share one group and see each other's data as extra series. The owner's row
 * and column metadata are turned into identifier-to-index maps, then Reorder matches each child's
 * rows and columns against those maps and builds a view in the owner's order. Only when both rows
 * and columns match are the nodes regrouped and each given a LinkedDataset wrapping its own data
 * plus every other node's. Otherwise a message dialog reports the failure.
 */
package org.tornenex.genee.heatmap;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetAdapter;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.Identifier;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.VectorUtil;

public class LinkProjects {
    public void link(ProjectGENEEResultTreeNode childNode,
                     String[] childRowFieldToMatchOn,
                     String[] childColumnFieldToMatchOn,
                     ProjectGENEEResultTreeNode ownerNode,
                     String[] ownerRowFieldToMatchOn,
                     String[] ownerColumnFieldToMatchOn) {

        Map<Identifier, Integer> ownerRowNameToIndex = null;
        Map<Identifier, Integer> ownerColumnNameToIndex = null;

        try {
            // Each map keys the identifier built from the chosen owner metadata fields to that
            // row's or column's index in the owner's original dataset.
            ownerRowNameToIndex =
                    VectorUtil.createValuesToIndexMap(
                            MetadataUtil.getVectors(
                                    ownerNode.getProject().getOriginalDataset().getRowMetadata(),
                                    ownerRowFieldToMatchOn));
            ownerColumnNameToIndex =
                    VectorUtil.createValuesToIndexMap(
                            MetadataUtil.getVectors(
                                    ownerNode.getProject().getOriginalDataset().getColumnMetadata(),
                                    ownerColumnFieldToMatchOn));
        } catch (Exception x) {
            // On failure the maps stay null, so Reorder's lookups throw, it marks the link failed,
            // and the user gets the failure dialog.
            x.printStackTrace();
        }

        Reorder childReorder = new Reorder(childNode.getProject().getOriginalDataset(),
                ownerRowNameToIndex, ownerColumnNameToIndex, childRowFieldToMatchOn, childColumnFieldToMatchOn);

        // Both axes must match; a child whose rows match but columns don't is not linked at all.
        if (childReorder.linkRows && childReorder.linkColumns) {

            // First, deal with owner.
            GENEEResultNodeGroup ownerGroup = ownerNode.getGroup();
            if (ownerGroup == null) {
                ownerGroup = new GENEEResultNodeGroup();
                ownerNode.setGroup(ownerGroup);
            }
            // The owner becomes the parent of the group even when the group already existed.
            ownerGroup.setParentNode(ownerNode);


            // Second, deal with the node that is being dropped
            GENEEResultNodeGroup childGroup = childNode.getGroup();
            if (childGroup != null) {

                // The child's former group members are copied into a set, with its parent added,
                // before any node is moved to the owner's group.
                Collection<ProjectGENEEResultTreeNode> nodes = new HashSet<ProjectGENEEResultTreeNode>(childGroup.getChildNodes());

                if (childGroup.getParentNode() != null) {
                    nodes.add(childGroup.getParentNode());
                }

                // First, for all child nodes, add them to the owner's group and set reset their data.
                for (ProjectGENEEResultTreeNode n : nodes) {
                    n.setGroup(ownerGroup);
                    Reorder reorder = new Reorder(n.getProject().getOriginalDataset(),
                            ownerRowNameToIndex, ownerColumnNameToIndex, childRowFieldToMatchOn, childColumnFieldToMatchOn);
                    // A member that doesn't match the owner still gets the owner's group set, but
                    // keeps its dataset and is not added as a child.
                    if (reorder.linkRows && reorder.linkColumns) {
                        Dataset childDataset = reorder.getReorderedDataset();
                        n.getProject().setDataset(childDataset);
                        ownerGroup.addChild(n);
                     }
                }

                // Second, get rid of the childGroup
                childGroup.dispose();
            }

            // Add the node to the owner's group and set it's data.
            childNode.setGroup(ownerGroup);
            childNode.getProject().setDataset(childReorder.getReorderedDataset());
            ownerGroup.addChild(childNode);

            // Every member of the merged group, parent included, is collected so each can be
            // rebuilt against all the others.
            Collection<ProjectGENEEResultTreeNode> nodes = new HashSet<ProjectGENEEResultTreeNode>(ownerGroup.getChildNodes());
            nodes.add(ownerGroup.getParentNode());

            // The owner is first given back its unwrapped dataset, dropping any earlier link.
            if (ownerNode.getProject().getOriginalDataset() instanceof LinkedDataset) {
                ownerNode.getProject().setDataset(((DatasetAdapter)ownerNode.getProject().getOriginalDataset()).getDataset());
            }

            for (ProjectGENEEResultTreeNode node : nodes) {
                if (node != null && node.getProject() != null) {
                    Dataset dataset = node.getProject().getOriginalDataset();
                    // Unwrapping before wrapping keeps links from nesting when a node is linked
                    // again.
                    dataset = (dataset instanceof LinkedDataset)
                            ? ((DatasetAdapter)dataset).getDataset() : dataset;
                    LinkedDataset linkedDataset = new LinkedDataset(dataset);
                    for (ProjectGENEEResultTreeNode node2 : nodes) {
                        // A node is never added to its own LinkedDataset, so each node's series
                        // are its own followed by one extra series per other member.
                        if (node2 != null && node2 != node) {

                            Dataset d2 = node2.getProject().getOriginalDataset();
                            d2 = (d2 instanceof LinkedDataset)
                                   ? ((DatasetAdapter)d2).getDataset() : d2;

                            linkedDataset.add(d2);
                        }
                    }

                    node.getProject().setDataset(linkedDataset);
                }
            }

            // Success skips the failure dialog below.
            return;
            
        }
        UIUtil.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(),
                "Unable to link to " + ownerNode.toString() + ".");
    }

    /**
     * Wraps one dataset and appends the first series of other datasets after its own series,
     * addressed by the same row and column indices.
     */
    private static class LinkedDataset extends DatasetAdapter {

        private List<Dataset> seriesDatasets = new ArrayList<Dataset>();

        public LinkedDataset(Dataset sourceDataset) {
            super(sourceDataset);
        }

        public void add(Dataset dataset) {
            seriesDatasets.add(dataset);
        }

        @Override
        public Object getObjectValue(int rowIndex, int columnIndex, int series) {
            // A series index past the wrapped count selects an added dataset; for example, with
            // one wrapped series and two added, series 2 reads seriesDatasets.get(1) at the same
            // row and column.
            return series >= super.getSeriesCount()
                        ? seriesDatasets.get(series - super.getSeriesCount()).getValue(rowIndex, columnIndex)
                        : super.getObjectValue(rowIndex, columnIndex, series);
        }

        @Override
        public float getValue(int rowIndex, int columnIndex, int series) {
            return series >= super.getSeriesCount()
                    ? seriesDatasets.get(series - super.getSeriesCount()).getValue(rowIndex, columnIndex)
                    : super.getValue(rowIndex, columnIndex, series);
        }

        @Override
        public Class<?> getSeriesClass(int series) {
            // Added series report Float because they are read through getValue, which returns a
            // float.
            return series >= super.getSeriesCount()
                    ? Float.class
                    : super.getSeriesClass(series);
        }

        @Override
        public int getSeriesCount() {
            return super.getSeriesCount() + seriesDatasets.size();
        }

        @Override
        public String getSeriesName(int series) {
            return series >= super.getSeriesCount()
                    ? seriesDatasets.get(series - super.getSeriesCount()).getName()
                    : super.getSeriesName(series);
        }
    }

    /**
     * Computes, for one child dataset, whether its rows and columns all match the owner's
     * identifiers and a view of the child in the owner's order.
     */
    private static class Reorder {

        private Dataset childDataset;
        private boolean linkRows = true;
        private boolean linkColumns = true;

        private Reorder(Dataset childDataset,
                        Map<Identifier, Integer> ownerRowNameToIndex,
                        Map<Identifier, Integer> ownerColumnNameToIndex,
                        String[] childRowFieldToMatchOn,
                        String[] childColumnFieldToMatchOn) {


            // A dataset that is already a link is unwrapped so matching uses its underlying rows
            // and columns.
            childDataset = (childDataset instanceof LinkedDataset)
                    ? ((DatasetAdapter)childDataset).getDataset() : childDataset;

            int[] rowOrder = null;
            try {
                boolean inOrder = true;
                rowOrder = new int[childDataset.getRowCount()];
                for (int i = 0, rows = childDataset.getRowCount(); i < rows; i++) {
                    Identifier id =
                            VectorUtil.createIdentifier(
                                    childDataset.getRowMetadata(), childRowFieldToMatchOn, i);

                    // rowOrder holds the child row for each owner index. The first row with no
                    // match ends the loop and marks rows as not linked.
                    Integer index = ownerRowNameToIndex.get(id);
                    if (index == null) {
                        linkRows = false;
                        rowOrder = null;
                        break;
                    } else {
                        // An owner index at or past the child's row count throws, which the catch
                        // below turns into an unlinked result.
                        rowOrder[index] = i;
                        inOrder = inOrder && index == i;
                    }
                }
                // A null order is passed on when the child already matches the owner's order.
                rowOrder = inOrder ? null : rowOrder;
            } catch (Exception x) {
                x.printStackTrace();
                linkRows = false;
                rowOrder = null;
            }

            int[] columnOrder = null;
            if (linkColumns) {
                try {
                    columnOrder = new int[childDataset.getColumnCount()];
                    boolean inOrder = true;
                    for (int i = 0, cols = childDataset.getColumnCount(); i < cols; i++) {
                        Identifier id = VectorUtil.createIdentifier(
                                childDataset.getColumnMetadata(), childColumnFieldToMatchOn, i);
                        Integer index = ownerColumnNameToIndex.get(id);
                        if (index == null) {
                            linkColumns = false;
                            columnOrder = null;
                            break;
                        } else {
                            columnOrder[index] = i;
                            inOrder = inOrder && index == i;
                        }
                    }
                    // Columns follow the same rule as rows, using the owner's column map and the
                    // child's column fields.
                    columnOrder = inOrder ? null : columnOrder;
                } catch (Exception x) {
                    x.printStackTrace();
                    linkColumns = false;
                    columnOrder = null;
                }
            }

            if (linkRows || linkColumns) {
                // The slice view is built when either axis matched; link only uses the result when
                // both did.
                childDataset = DatasetUtil.sliceView(childDataset, rowOrder, columnOrder);
            }

            this.childDataset = childDataset;
        }

        public Dataset getReorderedDataset() {
            return childDataset;
        }
    }

}
