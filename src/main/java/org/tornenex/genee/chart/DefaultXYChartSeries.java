/*
 * Stores x,y points in two parallel float lists and widens the inherited x and y bounds as each
 * point is added, so the bounds are current after every add. getYStart and getYEnd both return y,
 * so each item is a single point rather than a bar.
 */
package org.tornenex.genee.chart;

import gnu.trove.list.array.TFloatArrayList;

public class DefaultXYChartSeries extends AbstractXYChartSeries {

    protected TFloatArrayList xpoints;
    protected TFloatArrayList ypoints;

    public DefaultXYChartSeries(String seriesName, int size) {
        super(seriesName);
        xpoints = new TFloatArrayList(size);
        ypoints = new TFloatArrayList(size);
    }

    public void add(float x, float y) {
        // Update statistics
        if (!Float.isNaN(y)) {
            ymin = Math.min(ymin, y);
            ymax = Math.max(ymax, y);
        }
        if (!Float.isNaN(x)) {
            xmax = Math.max(xmax, x);
            xmin = Math.min(xmin, x);
        }

        xpoints.add(x);
        ypoints.add(y);
    }

    @Override
    public int getItemCount() {
        return ypoints.size();
    }

    public float getModelX(int index) {
        // The index must be below getItemCount.
        return xpoints.getQuick(index);
    }

    public float getModelY(int index) {
        return ypoints.getQuick(index);
    }

    @Override
    public float getX(int index) {
        return xpoints.getQuick(index);
    }

    @Override
    public float getY(int index) {
        return ypoints.getQuick(index);
    }

    @Override
    public float getYEnd(int index) {
        return getY(index);
    }

    @Override
    public float getYStart(int index) {
        return getY(index);
    }
}
