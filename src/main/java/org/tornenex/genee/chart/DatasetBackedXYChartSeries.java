/*
 * Pairs two datasets row by row into one chart series: item i takes x from column 0 of row i in
 * the first dataset and y from column 0 of row i in the second, with the item count set by the
 * first dataset's rows and the axis bounds set once from DatasetUtil.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class DatasetBackedXYChartSeries extends AbstractXYChartSeries {

    private Dataset dataset1;
    private Dataset dataset2;

    public DatasetBackedXYChartSeries(Dataset dataset1, Dataset dataset2, String seriesName) {
        super(seriesName);
        this.dataset1 = dataset1;
        this.dataset2 = dataset2;
        this.xmin = DatasetUtil.min(dataset1);
        this.xmax = DatasetUtil.max(dataset1);
        this.ymin = DatasetUtil.min(dataset2);
        this.ymax = DatasetUtil.max(dataset2);
    }

    public int getItemCount() {
        return dataset1.getRowCount();
    }

    public float getX(int index) {
        return dataset1.getValue(index, 0);
    }

    public float getY(int index) {
        return dataset2.getValue(index, 0);
    }
}
