/*
 * Drives an animated walk through movie frames shown in a chart grid. A MovieGenerator supplies
 * the frames, and a Timing Framework Animator runs one cycle per frame transition. The internal
 * timing target advances to the next frame on begin and on repeat, feeds the cycle fraction to
 * every chart's interpolated datasets on each tick, and installs the plain destination datasets at
 * the end. setMovieGenerator must run before start, goToFrame or getNumberOfFrames, since those
 * read the frame array. Chart panels and their datasets are shared state that is refreshed from
 * the grid each time a frame is set.
 */
package org.tornenex.genee.chart.grid;

import java.util.ArrayList;
import java.util.List;

import org.tornenex.genee.chart.GENEEChart;
import org.tornenex.genee.chart.XYChartDataset;
import org.tornenex.genee.chart.XYInterpolatedChartDataset;
import org.tornenex.genee.chart.XYInterpolatedChartDatasetSupplier;
import org.tornenex.genee.movie.MovieFrame;
import org.tornenex.genee.movie.MovieGenerator;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

public class ChartGridMovieController {
    private GENEEChart[][] chartPanels;
    /**
     * Holds the plain datasets of the frame last set, per grid cell. They are installed at the end
     * of a run and become the interpolation sources for the next frame.
     */
    private List<XYChartDataset>[][] destinationChartDatasets;
    private ChartGrid chartGrid;
    private Animator animator;
    /**
     * Index of the frame last set. A value of -1 means no frame yet, so the next advance lands on
     * frame 0.
     */
    private int frameIndex = -1;
    private MovieFrame[] movieFrames;
    private TimingTarget internalTimingTarget;
    private MovieGenerator movieGenerator;
    /**
     * External targets that are attached to every new Animator built by start.
     */
    private List<TimingTarget> timingTargets = new ArrayList<TimingTarget>();
    /**
     * Length of one frame transition in milliseconds, used as the Animator duration.
     */
    private int transitionTime = 1000;

    public ChartGridMovieController(final ChartGrid chartGrid) {
        super();

        this.chartGrid = chartGrid;

        internalTimingTarget = new TimingTarget() {
            public void begin() {
                // Notify the chart grid
                chartGrid.setAnimationRunning(true);
                // Begin also advances, so the first cycle interpolates toward the frame after the
                // current one.
                repeat();
            }

            public void end() {
                // Replaces the interpolated wrappers with the plain datasets and clears the frame
                // name, so the grid rests on the last frame reached.
                int nrows = chartPanels.length;
                for (int i = 0; i < nrows; i++) {
                    int ncols = chartPanels[0].length;
                    for (int j = 0; j < ncols; j++) {
                        chartPanels[i][j]
                                .setChartDatasets(destinationChartDatasets[i][j]);
                        chartPanels[i][j].setBackgroundText(null);
                    }
                }
                chartGrid.setXAxisScale();
                chartGrid.setYAxisScale();
                chartGrid.repaintCharts();

                // Notify the chart grid
                chartGrid.setAnimationRunning(false);
            }

            public void repeat() {
                // Puts the plain datasets back before setFrame rebuilds the charts, so no
                // interpolated wrappers stay on the panels. The null check covers a begin before
                // any frame has been set.
                if (chartPanels != null) {
                    int nrows = chartPanels.length;
                    for (int i = 0; i < nrows; i++) {
                        int ncols = chartPanels[0].length;
                        for (int j = 0; j < ncols; j++) {
                            chartPanels[i][j].setChartDatasets(destinationChartDatasets[i][j]);
                        }
                    }
                }
                setFrame(frameIndex + 1, true);
            }

            public void timingEvent(float fraction) {
                int nrows = chartPanels.length;
                for (int i = 0; i < nrows; i++) {
                    int ncols = chartPanels[0].length;
                    for (int j = 0; j < ncols; j++) {
                        List<XYChartDataset> chartDatasets = chartPanels[i][j].getChartDatasets();
                        // The cast holds only because setFrame with interpolation installed
                        // XYInterpolatedChartDataset lists on every panel before the ticks start.
                        for (XYChartDataset chartDataset : chartDatasets) {
                            ((XYInterpolatedChartDataset) chartDataset).setFraction(fraction);
                        }
                    }
                }
                // Axes are rescaled on every tick because the interpolated data change with the
                // fraction.
                chartGrid.setXAxisScale();
                chartGrid.setYAxisScale();
                chartGrid.repaintCharts();
            }
        };
    }

    public void addTimingTarget(TimingTarget t) {
        timingTargets.add(t);
    }

    public ChartGrid getChartGrid() {
        return chartGrid;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public MovieFrame[] getMovieFrames() {
        // Returns an empty array, not null, before any generator has been set.
        return movieFrames == null ? new MovieFrame[0] : movieFrames;
    }

    public int getNumberOfFrames() {
        return movieFrames.length;
    }

    /**
     * Stops playback and jumps straight to the requested frame without interpolation.
     */
    public void goToFrame(int frameIndex) {
        stop();
        setFrame(frameIndex, false);
    }

    public boolean isRunning() {
        return animator != null ? animator.isRunning() : false;
    }

    public void reset() {
        stop();
        // Regenerates the frames from the same generator, which also puts the index back to -1.
        setMovieGenerator(movieGenerator);
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int setMovieGenerator(MovieGenerator movieGenerator) {
        this.movieGenerator = movieGenerator;
        // Frames are computed once here from the grid's project, and the array is reused until the
        // next call.
        movieFrames = movieGenerator.generate(chartGrid.getProject());
        frameIndex = -1;
        return movieFrames.length;
    }


    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
        if (animator != null && !animator.isRunning()) {
            // A running animation keeps its duration; the new time applies from the next start.
            animator.setDuration(transitionTime);
        }

    }

    public void start() {

        stop();

        // If at end, then start at the beginning of the movie.
        if (frameIndex == movieFrames.length - 1) {
            frameIndex = -1;
        }


        // Runs one looping cycle per remaining frame, so repeat fires between cycles. For example,
        // with 5 frames from index -1 the count is 5: begin goes to frame 0 and the four repeats
        // go to frames 1 to 4. Math.max keeps the count at least 1.
        animator = new Animator(transitionTime,
                Math.max(1, movieFrames.length - frameIndex - 1), Animator.RepeatBehavior.LOOP, internalTimingTarget);

        // Add any externally registered targets
        for (TimingTarget t : timingTargets) {
            animator.addTarget(t);
        }

        animator.start();
    }

    public void stop() {

        // Nothing happens when no animator exists or it has already finished.
        if (animator != null && animator.isRunning()) {
            animator.stop();
        }
    }

    private void setFrame(int frameIndex, boolean interpolateTo) {
        // Bound frame index
        if (frameIndex >= getNumberOfFrames()) {
            frameIndex = getNumberOfFrames() - 1;
        } else if (frameIndex < 0) {
            frameIndex = 0;
        }
        this.frameIndex = frameIndex;

        int[] modelRowIndices = movieFrames[frameIndex].getRowModelIndices();
        int[] modelColumnIndices = movieFrames[frameIndex].getColumnModelIndices();
        // Keeps the previous frame's plain datasets as interpolation sources before they are
        // replaced below.
        List<XYChartDataset>[][] sourceChartDatasets = destinationChartDatasets;
        chartGrid.updateCharts(movieFrames[frameIndex].getDataset(), modelRowIndices, modelColumnIndices, !interpolateTo, false);
        // Panels are read again after updateCharts, so the arrays match the grid's current cells.
        chartPanels = chartGrid.getChartPanels();
        // The row length is taken from the first row, so the grid is treated as rectangular here
        // and in the loops.
        destinationChartDatasets = new List[chartPanels.length][chartPanels[0].length];
        int nrows = chartPanels.length;
        for (int i = 0; i < nrows; i++) {
            int ncols = chartPanels[0].length;
            for (int j = 0; j < ncols; j++) {
                destinationChartDatasets[i][j] = chartPanels[i][j].getChartDatasets();
            }
        }

        if (interpolateTo) {
            int nrows1 = chartPanels.length;
            for (int i = 0; i < nrows1; i++) {
                int ncols = chartPanels[0].length;
                for (int j = 0; j < ncols; j++) {
                    List<XYChartDataset> originalChartDatasetsList = destinationChartDatasets[i][j];
                    List<XYInterpolatedChartDataset> interpolatedList = new ArrayList<XYInterpolatedChartDataset>();
                    int ndatasets = originalChartDatasetsList.size();
                    for (int k = 0; k < ndatasets; k++) {
                        XYChartDataset dest = originalChartDatasetsList.get(k);
                        // Without a matching dataset from the previous frame, the destination also
                        // serves as its own source.
                        XYChartDataset source = dest;

                        // Interpolate from the previous frame's dataset at the same position, if there is one
                        if (sourceChartDatasets != null && i < sourceChartDatasets.length
                                && j < sourceChartDatasets[0].length
                                && k < sourceChartDatasets[i][j].size()) {
                            source = sourceChartDatasets[i][j].get(k);
                        }
                        // The source must implement XYInterpolatedChartDatasetSupplier. It builds
                        // the wrapper that timingEvent later drives through setFraction.
                        XYInterpolatedChartDataset interpolatedChartDataset =
                                ((XYInterpolatedChartDatasetSupplier) source).
                                        createXYInterpolatedChartDataset(dest);

                        interpolatedChartDataset.setSource(source);
                        interpolatedChartDataset.setDestination(dest);
                        interpolatedList.add(interpolatedChartDataset);
                    }
                    // The frame name is shown behind the chart while the transition runs, and end
                    // clears it.
                    chartPanels[i][j].setBackgroundText(movieFrames[frameIndex].getName());
                    chartPanels[i][j].setChartDatasets(interpolatedList);
                }
            }
        }

        // Synchronize selection holders with current animation frame
        if (movieGenerator.isByRow()) {
            chartGrid.getProject().setSelectedModelRowIndices(modelRowIndices);
        } else {
            chartGrid.getProject().setSelectedModelColumnIndices(modelColumnIndices);
        }
    }
}
