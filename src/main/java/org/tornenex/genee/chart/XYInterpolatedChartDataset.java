package org.tornenex.genee.chart;

/**
 * Sub-interface of XYChartDataset which defines source and destination
 * chart datasets and interpolates x and y values between the two.
 */
public interface XYInterpolatedChartDataset extends XYChartDataset {

    XYChartDataset getDestination();

    void setDestination(XYChartDataset destination);

    /**
     * The fraction picks the point between source and destination values that the getters report.
     */
    void setFraction(float fraction);

    void setSource(XYChartDataset source);

}
