/*
 * Contract for turning one grid cell's slice of a dataset into a chart: init supplies the
 * ChartGrid, setProperty configures it, customize builds each cell's chart, and the axis hooks
 * adjust each grid row or column's shared axis.
 */
package org.tornenex.genee.chart.grid;

import org.tornenex.genee.chart.Axis;
import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.matrix.Dataset;

public interface ConvertToChart {

    void dispose();

    ConvertToChart copy();

    void customize(GENEEChart chartPanel,
                   Dataset modelDataset,
                   int[] gridRowIndices,
                   int[] gridColumnIndices,
                   int rowIndex,
                   int columnIndex);


    void customizeXAxis(Axis axis, GENEEChart[][] charts, int columnIndex);


    void customizeYAxis(Axis axis, GENEEChart[][] charts, int rowIndex);

    boolean isXAxisVisible();

    void init(ChartGrid grid);

    void setProperty(String property, Object value);

    boolean isSizeBySupported();

    boolean isShapeBySupported();

}
