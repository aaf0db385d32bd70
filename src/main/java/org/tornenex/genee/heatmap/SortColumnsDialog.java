/*
 * Supplies the column sort dialog with its choices and sends the user's picks to the current
 * project's column settings. The list of choices begins with the empty key. It continues with one
 * key per column metadata field and then one key per default statistic. Chosen group-by keys and
 * sort keys go straight to the project.
 */
package org.tornenex.genee.heatmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.math.stat.function.FloatListFunction;
import org.tornenex.genee.matrix.MetadataModel;

public class SortColumnsDialog extends AbstractSortDialog {

    public SortColumnsDialog(HeatMapPanel heatMapPanel) {
        super(heatMapPanel, false);
    }

    @Override
    protected List<ProjectSortKey> createComboBoxItems() {

        Project project = Application.getProject();

        MetadataModel metadata = project.getOriginalDataset().getColumnMetadata();
        List<ProjectSortKey> sortColumns = new ArrayList<ProjectSortKey>(metadata.getMetadataCount());

        // The empty key takes index 0, which SortLevelComponent.isSorted treats as no sort. For
        // example, 3 metadata fields and 2 default functions give 6 items: indices 1 to 3 are
        // fields and indices 4 and 5 are functions.
        sortColumns.add(AbstractSortDialog.EmptySortKey.INSTANCE);
        final int size = metadata.getMetadataCount();
        for (int j = 0; j < size; j++) {
            // Passing false makes the key look its name up in column metadata, which is the same
            // source these names come from.
            sortColumns.add(new SortKeys.VectorSortKey(
                    metadata.getColumnName(j),
                    SortOrder.UNSORTED,
                    false));
        }

        Collection<FloatListFunction> stats = HeatMapEditorKit.getDefaultFunctions();

        for (FloatListFunction f:  stats) {

            sortColumns.add(new SortKeys.FunctionColumn(f, SortOrder.UNSORTED));
        }


        return sortColumns;
    }

    @Override
    protected void setGroupBy(ProjectSortKey[] sortKey) {
        Application.getProject().setColumnGroupBy(sortKey);
    }



    @Override
    protected void setSortOrder (List<ProjectSortKey> sortKeys) {
        Application.getProject().setColumnSortOrder(sortKeys);

    }



}
