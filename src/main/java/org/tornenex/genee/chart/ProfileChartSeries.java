/*
 * Presents one dataset row as a chart series. Y values are read live from the row view, and x
 * values come from an optional vector of numbers or default to the item index. The x and y ranges
 * are computed once in the constructor, so they do not follow later changes to the row or the
 * vector.
 */
package org.tornenex.genee.chart;

import org.tornenex.genee.math.FloatListStatUtils;
import org.tornenex.genee.matrix.DatasetRowView;
import org.tornenex.genee.matrix.Vector;

public class ProfileChartSeries extends AbstractXYChartSeries {

    private DatasetRowView rowView;
    private Vector xValueVector;

    public ProfileChartSeries(DatasetRowView rowView, Vector xValueVector, String seriesName) {
        super(seriesName);
        this.rowView = rowView;
        this.xValueVector = xValueVector;
        if (xValueVector == null) {
            // Without an x vector, x is the item index, so the range is 0..count-1; for example, 5
            // items span 0 to 4.
            xmax = getItemCount() - 1;
            xmin = 0;
        } else {
            int size = xValueVector.size();
            for (int i = 0; i < size; i++) {
                Number n = (Number) xValueVector.getValue(i);
                // A null entry in the x vector is treated as NaN, matching what getX returns for
                // it.
                float value = n != null ? n.floatValue() : Float.NaN;
                xmin = Math.min(xmin, value);
                xmax = Math.max(xmax, value);
            }
        }
        // The y range is taken over the whole row view at construction time.
        ymin = FloatListStatUtils.min(rowView);
        ymax = FloatListStatUtils.max(rowView);
    }

    @Override
    public int getItemCount() {
        return rowView.size();
    }

    @Override
    public float getX(int index) {
        if (xValueVector != null) {
            Number n = (Number) xValueVector.getValue(index);
            return n != null ? n.floatValue() : Float.NaN;
        }
        // Falls back to the item index, which matches the 0..count-1 range set in the constructor.
        return index;
    }

    @Override
    public float getY(int index) {
        return rowView.getValue(index);
    }
}
