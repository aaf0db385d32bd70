/*
 * Static helpers for chart grid panels. It builds a dose-response chart dataset from a matrix
 * dataset's curve series and hit-tests pixel positions against series lines, bars and point items.
 * It also orders series for painting, pushes the grid's shape, size and color vectors into a
 * renderer's properties, copies data bounds into a coordinate mapper, and formats series values as
 * comma-separated text. Hit tests move between pixel and data space through CoordinateMapper.
 * getSeriesIndex drives the private findSeriesLineAtPix, which binary-searches a series by x and
 * lets the chart judge whether the pixel lies on the line.
 */
package org.tornenex.genee.chart.grid;

import java.util.Collection;

import org.tornenex.genee.category.VectorColorModel;
import org.tornenex.genee.chart.ChartPropertiesSupplier;
import org.tornenex.genee.chart.ChartRenderer;
import org.tornenex.genee.chart.ChartSelectionModel;
import org.tornenex.genee.chart.DefaultXYChartDataset;
import org.tornenex.genee.chart.DefaultXYChartSeries;
import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.chart.XYChartDataset;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.CurveElement;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ToStringUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.matrix.SlicedVector;
import org.tornenex.genee.stats.Sorting;

public class ChartUtil {

    /**
     * Only static members; never instantiated.
     */
    private ChartUtil() {
    }

    /**
     * Builds one series for each cell holding a non-empty CurveElement, visiting cells row by row,
     * so series order follows row-major cell order. Null or empty curves are skipped, so there can
     * be fewer series than cells. Each series is named "rowLabel, columnLabel".
     */
    public static DefaultXYChartDataset createDoseResponseChartDataset( final Dataset dataset ) {
        int doseResponseSeriesIndex = DatasetUtil.getSeriesIndex(dataset, CurveElement.class);
        DefaultXYChartDataset chartDataset = new DefaultXYChartDataset();
        for ( int i = 0, rows=dataset.getRowCount(); i < rows; ++i ) {
            for ( int j = 0, cols=dataset.getColumnCount(); j < cols; ++j ) {
                // The cast relies on the series index found above holding CurveElement values.
                CurveElement element = (CurveElement) dataset.getObjectValue( i, j, doseResponseSeriesIndex );
                if ( element != null &&  element.size() > 0 ) {
                    String name = ToStringUtil.toString( dataset.getRowMetadata(), i ) + ", " + ToStringUtil.toString( dataset.getColumnMetadata(), j );
                    DefaultXYChartSeries series = new DefaultXYChartSeries(name, element.size());
                    for ( int k = 0, numPoints = element.size(); k < numPoints; ++k ) {
                        series.add( element.getX( k ), element.getY( k ) );
                    }
                    chartDataset.addSeries( series );
                }
            }
        }
        return chartDataset;
    }

    /**
     * Returns the index of the series whose line passes under the pixel, or -1 when none does or
     * the dataset is null.
     */
    public static int getSeriesIndex( GENEEChart chart, CoordinateMapper coordinateMapper, XYChartDataset chartDataset, int xpix, int ypix ) {
        if ( chartDataset == null ) {
            return -1;
        }
        // existing selected series gets first dibs...
        ChartSelectionModel chartSelectionModel = chart.getSelectionModel();
        if ( !chartSelectionModel.isEmpty() ) {
            // Only the first element of the collection returned for index 0 is tried, so
            // overlapping lines resolve to that series.
            Collection<Integer> series = chartSelectionModel.getSelectedSeries( 0 );
            if ( series.size() > 0 ) {
                int seriesIndex = series.iterator().next();
                int result = findSeriesLineAtPix( chart, coordinateMapper, chartDataset, seriesIndex, xpix, ypix );
                if ( result >= 0 ) {
                    return seriesIndex;
                }
            }
        }
        // otherwise search in order
        for ( int seriesIndex = 0, n = chartDataset.getSeriesCount(); seriesIndex < n; seriesIndex++ ) {
            int result = findSeriesLineAtPix(chart, coordinateMapper, chartDataset, seriesIndex, xpix, ypix);
            if ( result >= 0 ) {
                return seriesIndex;
            }
        }
        return -1;
    }

    /**
     * Binary search that assumes bars are ordered left to right in pixel x. It returns the index
     * of the bar whose box contains the pixel, otherwise -(insertion point + 1) in the style of
     * Arrays.binarySearch.
     */
    public static int findSortedBarItemIndex(
            final ChartPropertiesSupplier chartPropertiesSupplier,
            final CoordinateMapper chartCoordinateMapper,
            final XYChartDataset chartDataset,
            final int datasetIndex,
            final int seriesIndex,
            final int xpix, final int ypix ) {
        int low = 0;
        int high = chartDataset.getItemCount( seriesIndex ) - 1;
        while ( low <= high ) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows int.
            int mid = ( low + high ) >>> 1;
            float lx = chartCoordinateMapper.xToPix( chartDataset.getXStart( seriesIndex, mid ) );
            float ux = chartCoordinateMapper.xToPix( chartDataset.getXEnd( seriesIndex, mid ) );
            float midXPix = ( lx + ux ) / 2;
            float ly = chartCoordinateMapper.yToPix(chartDataset.getYStart(seriesIndex, mid));
            float uy = chartCoordinateMapper.yToPix(chartDataset.getYEnd(seriesIndex, mid));
            // The pixel y of a bar's start can exceed that of its end, for example when the mapper
            // flips y for screen coordinates, so the pair is swapped to keep ly <= uy.
            if ( ly > uy ) {
                float tmp = uy;
                uy = ly;
                ly = tmp;
            }
            int cmp;
            // A hit inside the box ends the search; otherwise the search moves toward the pixel.
            // For example, a bar spanning 10 to 20 px has its midpoint at 15, so a click at xpix
            // 30 gives cmp -1 and the search moves right.
            if ( xpix >= lx && xpix <= ux && ypix >= ly && ypix <= uy ) {
                cmp = 0;
            } else if ( midXPix < xpix ) {
                cmp = -1;
            } else {
                cmp = 1;
            }
            if ( cmp < 0 ) {
                low = mid + 1;
            } else if ( cmp > 0 ) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -( low + 1 );
    }

    /**
     * Linear scan that treats each item as a square of its item size centred on its point,
     * returning the first item hit or -1. For example, a point at pixel (100, 50) with size 8
     * covers x 96..104 and y 46..54.
     */
    public static int findItemIndex(
            final ChartPropertiesSupplier chartPropertiesSupplier,
            final CoordinateMapper chartCoordinateMapper,
            final XYChartDataset chartDataset,
            final int datasetIndex,
            final int seriesIndex,
            final int xpix, final int ypix ) {
        int itemCount = chartDataset.getItemCount( seriesIndex );
        for ( int itemIndex = 0; itemIndex < itemCount; itemIndex++ ) {
            float midXPix = chartCoordinateMapper.xToPix( chartDataset.getX( seriesIndex, itemIndex) );
            float halfItemSize = chartPropertiesSupplier.getItemSize( chartDataset, datasetIndex, seriesIndex, itemIndex ) / 2;
            float midYPix = chartCoordinateMapper.yToPix( chartDataset.getY( seriesIndex, itemIndex) );
            float lx = midXPix - halfItemSize;
            float ux = midXPix + halfItemSize;
            float ly = midYPix - halfItemSize;
            float uy = midYPix + halfItemSize;
            if ( xpix >= lx && xpix <= ux && ypix >= ly && ypix <= uy ) {
                return itemIndex;
            }
        }
        return -1;
    }

    /**
     * Overwrites values with each series' y at itemIndex, so values must hold at least as many
     * slots as there are series. Returns the index order Sorting.index gives for those values,
     * with the direction set by ascending.
     */
    public static int[] getSeriesPaintOrder( XYChartDataset chartDataset, int itemIndex, float[] values, boolean ascending ) {
        for ( int seriesIndex = 0, nseries = chartDataset.getSeriesCount(); seriesIndex < nseries; ++seriesIndex ) {
            float occurences = chartDataset.getY( seriesIndex, itemIndex );
            values[ seriesIndex  ] = occurences;
        }
        return Sorting.index( values, ascending );
    }

    /**
     * For each of shape, size and color, a non-null grid vector is sliced to this cell's row or
     * column indices, chosen by the vector's orientation, and handed to the renderer's properties;
     * a null vector clears the mapping.
     */
    public static void setChartProperties(
            final GENEEChart chartPanel, final ChartGrid chartGrid,
            final int rowIndex, final int columnIndex,
            final boolean rowMajorOrder, final boolean containsSeries,
            final ChartRenderer renderer ) {
        ChartPropertiesSupplier chartPropertiesSupplier = renderer.getChartPropertiesSupplier();
        OrientedVector shapeByVector = chartGrid.getShapeByVector();
        if ( shapeByVector != null ) {
            int[] indices = shapeByVector.isRowVector()  ? chartGrid.getDatasetGrid2D().getRowIndices( rowIndex, columnIndex ) : chartGrid.getDatasetGrid2D().getColumnIndices( rowIndex, columnIndex );
            SlicedVector slicedShapeVector = new SlicedVector( shapeByVector, indices );
            chartPropertiesSupplier.setShapeByVector(slicedShapeVector, chartGrid.getShapeBy().getVectorShapeModel() );
            boolean isRowVector = shapeByVector.isRowVector();
            // The orientation is flipped when the grid is not row-major. For example, a column
            // vector in column-major order counts as a row vector, so it applies per series when
            // containsSeries is true.
            if ( !rowMajorOrder ) {
                isRowVector = !isRowVector;
            }
            chartPropertiesSupplier.setShapeBySeries( containsSeries && isRowVector );
        }
        else {
            // Clears any shape mapping left from an earlier call.
            chartPropertiesSupplier.setShapeByVector( null, null );
        }
        OrientedVector sizeByVector = chartGrid.getSizeByVector();
        if ( sizeByVector != null ) {
            int[] indices = sizeByVector.isRowVector() ?  chartGrid.getDatasetGrid2D().getRowIndices( rowIndex, columnIndex ) : chartGrid.getDatasetGrid2D().getColumnIndices( rowIndex, columnIndex );
            SlicedVector slicedSizeVector = new SlicedVector( sizeByVector, indices );
            chartPropertiesSupplier.setSizeByVector( slicedSizeVector, chartGrid.getValueToSize() );
            boolean isRowVector = sizeByVector.isRowVector();
            if ( !rowMajorOrder ) {
                isRowVector = !isRowVector;
            }
            chartPropertiesSupplier.setSizeBySeries( containsSeries && isRowVector);
        }
        else {
            chartPropertiesSupplier.setSizeByVector( null, null );
        }
        OrientedVector colorByVector = chartGrid.getColorByVector();
        if ( colorByVector != null ) {
            int[] indices = colorByVector.isRowVector() ? chartGrid.getDatasetGrid2D().getRowIndices( rowIndex, columnIndex ) : chartGrid.getDatasetGrid2D().getColumnIndices( rowIndex, columnIndex );
            SlicedVector slicedVector = new SlicedVector( colorByVector, indices );
            chartPropertiesSupplier.setColorByVector( slicedVector );
            // The color model is chosen by the color vector's own orientation, before any
            // row-major flip.
            VectorColorModel colorModel = chartGrid.getColorModel( colorByVector.isRowVector() );
            chartPropertiesSupplier.setColorModel( colorModel );
            boolean isRowVector = colorByVector.isRowVector();
            if ( !rowMajorOrder ) {
                isRowVector = !isRowVector;
            }
            chartPropertiesSupplier.setColorBySeries( containsSeries && isRowVector );
        }
        else {
            // Only the vector is cleared; the color model and the colorBySeries flag keep their
            // earlier values.
            chartPropertiesSupplier.setColorByVector(null);
        }
    }

    /**
     * Copies the dataset's extents into the mapper so its range spans the data.
     */
    public static void setMinMax( CoordinateMapper coordinateMapper, XYChartDataset chartDataset) {
        coordinateMapper.setXMax(chartDataset.getXMax());
        coordinateMapper.setYMax(chartDataset.getYMax());
        coordinateMapper.setXMin(chartDataset.getXMin());
        coordinateMapper.setYMin(chartDataset.getYMin());
    }

    /**
     * Comma-separated formatted x values; a series with no items gives an empty string.
     */
    public static String xValuesToString( XYChartDataset chartDataset, int seriesIndex ) {
        StringBuilder buf = new StringBuilder();
        for ( int i = 0, items=chartDataset.getItemCount(seriesIndex); i < items; ++i ) {
            if ( i > 0 ) {
                buf.append(",");
            }
            buf.append(Formatter.format(chartDataset.getX(seriesIndex, i)));
        }
        return buf.toString();
    }

    /**
     * Pairs in the form [x,y],[x,y], one pair per item.
     */
    public static String xyValuesToString( XYChartDataset chartDataset, int seriesIndex ) {
        StringBuilder buf = new StringBuilder();
        for ( int i = 0, items=chartDataset.getItemCount(seriesIndex); i < items; ++i ) {
            if ( i > 0 ) {
                buf.append(",");
            }
            buf.append("[");
            buf.append(Formatter.format(chartDataset.getX(seriesIndex, i)));
            buf.append(",");
            buf.append(Formatter.format(chartDataset.getY(seriesIndex, i)));
            buf.append("]");
        }
        return buf.toString();
    }

    public static String yValuesToString( XYChartDataset chartDataset, int seriesIndex ) {
        StringBuilder buf = new StringBuilder();
        for ( int i = 0, items=chartDataset.getItemCount(seriesIndex); i < items; ++i ) {
            if ( i > 0 ) {
                buf.append(",");
            }
            buf.append(Formatter.format(chartDataset.getY(seriesIndex, i)));
        }
        return buf.toString();
    }

    /**
     * Assumes x values ascend within the series. It converts the pixel x to a data x,
     * binary-searches for the neighbouring items that bracket it, and returns chart.interpolate's
     * result for that pair. A result >= 0 counts as a hit in getSeriesIndex. A negative series
     * index, an empty series, or NaN in any probed x gives -1.
     */
    private static int findSeriesLineAtPix(
            final GENEEChart chart,
            final CoordinateMapper coordinateMapper,
            final XYChartDataset chartDataset, final int seriesIndex, final int xpix, final int ypix ) {
        if ( seriesIndex < 0 ) {
            return -1;
        }
        int low = 0;
        int high = chartDataset.getItemCount( seriesIndex ) - 1;
        if ( high == -1 ) {
            return -1;
        }
        float xValue  = coordinateMapper.pixToX( xpix );
        while ( low <= high ) {
            int mid = ( low + high ) >>> 1;
            float midVal = chartDataset.getX( seriesIndex, mid );
            // Neighbours are clamped to [low, high], so at either end of the range mid can be
            // paired with itself.
            int upperIndex = Math.min( high, mid + 1 );
            float upperValue = chartDataset.getX( seriesIndex, upperIndex);
            int lowerIndex = Math.max( low, mid - 1 );
            float lowerValue = chartDataset.getX( seriesIndex, lowerIndex );
            if ( Float.isNaN( lowerValue ) || Float.isNaN( upperValue ) || Float.isNaN( midVal ) ) {
                return -1;
            }
            else if ( xValue <= midVal && xValue >= lowerValue ) {
                return chart.interpolate( coordinateMapper, chartDataset, seriesIndex, lowerIndex, mid, xValue, ypix );
            }
            else if ( xValue >= midVal && xValue <= upperValue ) {
                return chart.interpolate(coordinateMapper, chartDataset, seriesIndex, mid, upperIndex, xValue, ypix);
            }
            else if ( midVal < xValue) {
                low = mid + 1;
            } else if (midVal > xValue ) {
                high = mid - 1;
            }
        }
        return -1;
    }

}
