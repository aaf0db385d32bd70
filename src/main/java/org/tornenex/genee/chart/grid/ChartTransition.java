/*
 * Animates every panel of a chart grid from its earlier datasets to its current ones. A caller
 * first runs saveTransitionFrom to snapshot each panel's dataset lists, gives the panels their new
 * datasets, then calls transition. transition wraps each current dataset in an interpolated
 * dataset paired with the snapshot entry at the same row, column and dataset index. An Animator
 * then pushes its running fraction into every interpolated dataset and repaints, and at the end
 * unwraps the destinations back into the panels and rescales the axes. The snapshot array is the
 * only state carried between the two calls.
 */
package org.tornenex.genee.chart.grid;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.chart.DefaultXYInterpolatedChartDataset;
import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.chart.XYChartDataset;
import org.tornenex.genee.chart.XYInterpolatedChartDataset;
import org.tornenex.genee.chart.XYInterpolatedChartDatasetSupplier;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

public class ChartTransition {

    /**
     * Snapshot indexed [row][column]; it stays null until saveTransitionFrom runs, and in that
     * case transition animates each dataset from itself.
     */
    private List<XYChartDataset>[][] chartDatasetsBeforeTransition;

    /**
     * Animation length handed to the Animator, which measures it in milliseconds.
     */
    private int duration = 1000;

    private ChartGrid chartGrid;

    /**
     * Kept so that a later transition can cancel an animation still in progress.
     */
    private Animator animator;

    public ChartTransition( ChartGrid chartGrid )
    {
        this.chartGrid = chartGrid;
    }

    public void saveTransitionFrom( ) {
        GENEEChart[][] chartPanels = chartGrid.getChartPanels();
        // Sized from the first row's column count, so the grid is treated as rectangular and must
        // have at least one row.
        chartDatasetsBeforeTransition = new List[chartPanels.length][chartPanels[0].length];
        for ( int i = 0, nrows = chartPanels.length; i < nrows; ++i ) {
            for ( int j = 0, ncols = chartPanels[0].length; j < ncols; ++j ) {
                chartDatasetsBeforeTransition[i][j] = chartPanels[i][j].getChartDatasets();
            }
        }
    }

    public void transition() {
        GENEEChart[][] chartPanels = chartGrid.getChartPanels();
        for ( int i = 0, nrows = chartPanels.length; i < nrows; ++i ) {
            for ( int j = 0, ncols = chartPanels[0].length; j < ncols; ++j ) {
                List<XYChartDataset> destinationDatasetsList = chartPanels[i][j].getChartDatasets();
                List<XYInterpolatedChartDataset> interpolatedDatasets = new ArrayList<XYInterpolatedChartDataset>();
                for ( int datasetIndex=0, ndatasets=destinationDatasetsList.size(); datasetIndex < ndatasets; datasetIndex++ ) {
                    XYChartDataset destinationDataset = destinationDatasetsList.get( datasetIndex );
                    XYChartDataset source = destinationDataset;
                    // The snapshot entry is used only when it exists at this row, column and
                    // dataset index; otherwise the destination is its own source. For example, if
                    // panel [0][0] had 2 datasets when saved and now has 3, the third one is
                    // paired with itself.
                    if ( chartDatasetsBeforeTransition != null &&
                            i < chartDatasetsBeforeTransition.length &&
                            j < chartDatasetsBeforeTransition[0].length &&
                            datasetIndex < chartDatasetsBeforeTransition[i][j].size() ) {
                        source = chartDatasetsBeforeTransition[i][j].get( datasetIndex );
                    }
                    // The source picks the interpolator, so a supplier source can build one
                    // tailored to the destination, and any other source gets the default.
                    XYInterpolatedChartDataset interpolatedChartDataset = source instanceof XYInterpolatedChartDatasetSupplier ?
                            ((XYInterpolatedChartDatasetSupplier)source).createXYInterpolatedChartDataset( destinationDataset ) :
                            new DefaultXYInterpolatedChartDataset();
                    interpolatedChartDataset.setSource( source );
                    interpolatedChartDataset.setDestination( destinationDataset );
                    interpolatedDatasets.add( interpolatedChartDataset );
                }
                // From here until end() the panels hold only interpolated datasets, which is what
                // timingEvent and end() expect to find.
                chartPanels[i][j].setChartDatasets( interpolatedDatasets );
            }
        }
        run();
    }

    private void run() {
        // Cancelling first keeps two animators from driving the same panels at once.
        if ( animator != null ) {
            animator.cancel();
        }
        animator = new Animator( duration, new TimingTarget() {

            public void begin() {
                chartGrid.setAnimationRunning( true );
            }

            // Unwraps each interpolated dataset back to its destination; a dataset that is not
            // interpolated is reported and kept as it is.
            public void end() {
                chartGrid.setAnimationRunning( false );
                GENEEChart[][] chartPanels = chartGrid.getChartPanels();
                for ( int i = 0, rows = chartPanels.length; i < rows; ++i ) {
                    for ( int j = 0, rows2 = chartPanels[0].length; j < rows2; ++j ) {
                        List<XYChartDataset> destinationDatasetsList = new ArrayList<XYChartDataset>();
                        List<XYChartDataset> interpolatedDatasets = chartPanels[i][j].getChartDatasets();
                        for ( int k=0, size=interpolatedDatasets.size(); k < size; k++ ) {
                            XYChartDataset interpolatedDataset = interpolatedDatasets.get( k );
                            if ( !( interpolatedDataset  instanceof XYInterpolatedChartDataset ) ) {
                                System.err.println( "Chart transition end error" );
                            }
                            XYChartDataset destinationDataset = interpolatedDataset;
                            if ( interpolatedDataset instanceof XYInterpolatedChartDataset ) {
                                destinationDataset = ( ( XYInterpolatedChartDataset ) interpolatedDataset ).getDestination();
                                if ( destinationDataset instanceof XYInterpolatedChartDataset ) {
                                    System.err.println( "Chart transition end error-end dataset is interpolated." );
                                }
                            }
                            destinationDatasetsList.add( destinationDataset );
                        }
                        chartPanels[i][j].setChartDatasets( destinationDatasetsList );
                    }
                }
                // Rescaling comes only after every panel holds its destination datasets again.
                chartGrid.setXAxisScale();
                chartGrid.setYAxisScale();
                for ( int i = 0, rows = chartPanels.length; i < rows; ++i ) {
                    for ( int j = 0, rows2 = chartPanels[0].length; j < rows2; ++j ) {
                        chartPanels[i][j].invalidateImage();
                    }
                }
            }

            public void repeat() {
            }

            // Receives the Animator's elapsed fraction, from 0 at the start to 1 at the end, and
            // applies it to every interpolated dataset before the repaint.
            public void timingEvent( float fraction ) {
                GENEEChart[][] chartPanels = chartGrid.getChartPanels();
                for ( int i = 0, nrows = chartPanels.length; i < nrows; ++i ) {
                    for ( int j = 0, ncols = chartPanels[0].length; j < ncols; ++j ) {
                        List<XYChartDataset> chartDatasets = chartPanels[i][j].getChartDatasets();
                        for ( XYChartDataset chartDataset : chartDatasets ) {
                            if ( !( chartDataset instanceof XYInterpolatedChartDataset ) ) {
                                System.err.println( "Chart transition timingEvent error" );
                            }
                            if ( chartDataset instanceof XYInterpolatedChartDataset ) {
                                ( ( XYInterpolatedChartDataset ) chartDataset ).setFraction( fraction );
                            }
                        }
                    }
                }
                // Set before the panels are invalidated, on every frame.
                chartGrid.setUpdateDividerLocation( true );
                for ( int i = 0, rows = chartPanels.length; i < rows; ++i ) {
                    for ( int j = 0, rows2 = chartPanels[0].length; j < rows2; ++j ) {
                        chartPanels[i][j].invalidateImage();
                    }
                }
            }
        } );
        animator.start();
    }
}
