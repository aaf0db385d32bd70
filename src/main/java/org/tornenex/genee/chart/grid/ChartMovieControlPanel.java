/*
 * Builds the control panel for a chart grid movie. A drop list chooses the vector to animate over,
 * a play/pause button and a draggable progress bar drive a ChartGridMovieController, a slider sets
 * the transition time, and a button saves every frame as a PNG image. Frames are generated lazily:
 * dropping a new vector only marks them stale, and setMovieFrames regenerates them before playback
 * or export. While playing, the drop list, slider and export button are disabled, and an extra
 * timing target moves the progress bar and re-enables them when the animation ends.
 * GenerateByVector turns the distinct values of the vector into frames.
 */
package org.tornenex.genee.chart.grid;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.ProgressPanel;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.grid.AttributesDragAndDropComponent;
import org.tornenex.genee.gui.grid.DropListPanel;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ImageUtil;
import org.tornenex.genee.matrix.OrientedVector;
import org.tornenex.genee.movie.MovieFrame;
import org.tornenex.genee.movie.MovieGenerator;
import org.jdesktop.animation.timing.TimingTarget;

public class ChartMovieControlPanel extends JPanel {
    private DropListPanel animateOver;
    private JButton generateAllImagesButton;
    private ChartGridMovieController movieController;
    private JButton playPauseButton;
    private ProgressPanel progressPanel;
    private JSlider animationSpeedSlider;
    private static final String ANIMATE_OVER_NAME = "Animate";
    /**
     * True when the dropped vector has changed since frames were last generated.
     */
    private boolean animateOverChanged = false;

    /**
     * Holds the single dropped vector, or null when none or several are dropped. Null disables the
     * playback and export controls.
     */
    private OrientedVector animateOverVector;

    public ChartMovieControlPanel(final ChartGrid grid) {
        super();

        movieController = new ChartGridMovieController(grid);
        progressPanel = new ProgressPanel();

        animateOver = new DropListPanel(AttributesDragAndDropComponent.ACCEPT_DROP_TYPES,
                false, false, null, ANIMATE_OVER_NAME) {
            public void notifyChanged(
                    String sourceOwnerName, String destOwnerName) {

                List<Object> droppedData = animateOver.getDroppedData();
                // Only a single dropped vector enables playback. The flag defers regenerating
                // frames until the next start or Create All Images.
                if (droppedData.size() == 1) {
                    // The cast assumes the drop list only accepts OrientedVector data.
                    animateOverVector = (OrientedVector) droppedData.get(0);
                } else {
                    animateOverVector = null;
                }
                setEnabled();
                animateOverChanged = true;
            }
        };

        // This listener is attached to every Animator the controller starts. It mirrors progress
        // on the bar and restores the controls when a run ends.
        movieController.addTimingTarget(new TimingTarget() {
            public void begin() {
                // Shows the index the controller holds when the run begins.
                progressPanel.setValue(movieController.getFrameIndex());
            }

            public void end() {
                // Runs when the animation ends, bringing back the play icon and the controls that
                // start disabled.
                playPauseButton.setIcon(IconManager.loadIcon("16x16/11062.playblue_16.png"));
                animateOver.getComponent().setEnabled(true);
                generateAllImagesButton.setEnabled(true);
                animationSpeedSlider.setEnabled(true);
            }

            public void repeat() {
            }

            public void timingEvent(float fraction) {
                // The bar position is the frame index plus the cycle fraction; for example, index
                // 2 at fraction 0.25 gives 2.25.
                float value = movieController.getFrameIndex() + fraction;
                progressPanel.setValue(value);
            }
        });
        generateAllImagesButton = new JButton("Create All Images");
        generateAllImagesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Determine image directory
                File directory = FileChooserUtil.showSelectDirectoryDialog(
                        UIUtil.getCurrentFrame(), "Choose output directory");
                // A cancelled dialog leaves everything unchanged.
                if (directory == null) {
                    return;
                }

                // Regenerates the frames first if the dropped vector has changed.
                setMovieFrames();
                // Spawn background task for saving all images
                final MovieFrame[] movieFrames = movieController.getMovieFrames() == null ? new MovieFrame[0]
                        : movieController.getMovieFrames();
                // Images are drawn from a copy of the grid rather than from the one on screen.
                final ChartGrid copy = movieController.getChartGrid().copy();
                // The copy is never shown, so its charts take the fixed chart size to be drawn.
                copy.setForcePreferredSize(true);
                // Compiled once outside the loop and reused for every frame name.
                final Pattern p = Pattern.compile(IOUtil.PROHIBITED_WINDOWS_FILE_NAME_PATTERN);
                BackgroundTask<Void> backgroundTask = new BackgroundTask<Void>(
                        "Creating Images") {
                    public Void doInBackground() throws Exception {
                        int length = movieFrames.length;
                        for (int frameIndex = 0; frameIndex < length; frameIndex++) {
                            // Each frame is loaded into the copy in turn and then saved.
                            copy.updateCharts(movieFrames[frameIndex]
                                    .getDataset(), movieFrames[frameIndex].getRowModelIndices(), movieFrames[frameIndex].getColumnModelIndices(), true, false);
                            String name = movieFrames[frameIndex].getName();
                            // Replace any characters in the name which are prohibited in windows file systems
                            Matcher m= p.matcher(name);
                            name = m.replaceAll("_");
                            
                            // The file is named after the cleaned frame name and placed in the
                            // chosen directory.
                            ImageUtil.saveImage(copy, "png", new File(directory,
                                    name), true);
                            // The message updates only on frames 0, 20, 40 and so on.
                            if (frameIndex % 20 == 0) {
                                setMessage("Saving " + movieFrames[frameIndex].getName());
                            }
                            // This is the fraction done after the current frame. With 10 frames,
                            // frame 0 gives 0.1 and frame 9 gives 1.0.
                            setPercentComplete((1f + frameIndex) / movieFrames.length);
                        }
                        return null;
                    }
                };

                backgroundTask.execute();
            }
        });

        playPauseButton = new JButton();
        playPauseButton.setIcon(IconManager
                .loadIcon("16x16/11062.playblue_16.png"));
        // Keeps the button at the size of its 16-pixel icon.
        playPauseButton.setPreferredSize(new Dimension(16, 16));
        playPauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleStopped();
            }
        });

        // Dragging on the bar seeks to the frame under the pointer through update.
        progressPanel.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                update(e);
            }

            public void mouseMoved(MouseEvent e) {
            }
        });

        // Pressing on the bar seeks the same way as dragging.
        progressPanel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                update(e);
            }
        });

        // Uses one growing column; the layout rows hold the drop list, the play controls, and the
        // slider with the export button.
        setLayout(new FormLayout("p:g", "p, 6px, p, 6px, p, p:g"));
        CellConstraints cc = new CellConstraints();
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.nextRow();
        formBuilder.addLabel("Animate over:");
        formBuilder.add(animateOver.getComponent());
        // The form with the drop list goes in the third row, leaving the first row empty.
        add(formBuilder.getPanel(), cc.xy(1, 3));
        JPanel p = new JPanel(new FormLayout(
                "2px, left:p, 2px, p", "p, 2px, p"));
        p.add(playPauseButton, cc.xy(2, 1));
        p.add(progressPanel, cc.xy(4, 1));
        add(p, cc.xy(1, 5));
        // Creates a horizontal slider from 1 to 100 that starts at 50; orientation 0 is
        // SwingConstants.HORIZONTAL.
        animationSpeedSlider = new JSlider(0, 1, 100, 50);
        animationSpeedSlider.setPaintLabels(true);
        animationSpeedSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Only the released value is applied, not each step while dragging.
                if (!animationSpeedSlider.getValueIsAdjusting()) {
                    int value = animationSpeedSlider.getValue();
                    // The mapper is set with XMin 2000 and XMax 100, the reverse of the slider's
                    // order. The mapped slider value becomes the transition time in milliseconds.
                    CoordinateMapper mapper = new WorldCoordinateMapper();
                    mapper.setLeftGutter(1f);
                    mapper.setRightGutter(0);
                    mapper.setXMax(100);
                    mapper.setXMin(2000);
                    mapper.setXPixelScale(100);
                    int transitionTime = (int) mapper.pixToX(value);
                    movieController.setTransitionTime(transitionTime);
                }
            }
        });

        // Set speed labels
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        // The Slow and Fast labels mark the slider's minimum and maximum.
        labelTable.put(animationSpeedSlider.getMinimum(), new JLabel("Slow"));
        labelTable.put(animationSpeedSlider.getMaximum(), new JLabel("Fast"));
        animationSpeedSlider.setLabelTable(labelTable);

        JPanel tmp = new JPanel(new FormLayout("p, 6px, p, 12px, p", "p:g"));
        tmp.add(animationSpeedSlider, cc.xy(3, 1));
        tmp.add(generateAllImagesButton, cc.xy(5, 1));

        add(tmp, cc.xy(1, 6));
        // Controls start disabled, since no vector has been dropped yet.
        setEnabled();
    }

    public void reset() {
        // Regenerates the frames and rewinds the controller, then resets the controls and puts the
        // bar back to 0.
        movieController.reset();
        playPauseButton.setIcon(IconManager
                .loadIcon("16x16/11062.playblue_16.png"));
        animateOver.getComponent().setEnabled(true);
        generateAllImagesButton.setEnabled(true);
        animationSpeedSlider.setEnabled(true);
        progressPanel.setValue(0);
    }

    public void start() {
        // Frames must be current before the controller starts, since start reads the frame count.
        setMovieFrames();
        animateOver.getComponent().setEnabled(false);
        generateAllImagesButton.setEnabled(false);
        animationSpeedSlider.setEnabled(false);
        movieController.start();
        playPauseButton.setIcon(IconManager
                .loadIcon("16x16/11089.breakplayingblue_16.png"));
    }

    public void stop() {
        movieController.stop();
        playPauseButton.setIcon(IconManager
                .loadIcon("16x16/11062.playblue_16.png"));
        animateOver.getComponent().setEnabled(true);
        generateAllImagesButton.setEnabled(true);
        animationSpeedSlider.setEnabled(true);
    }

    /**
     * Playback, export, the bar and the slider are usable only with a single dropped vector.
     */
    private void setEnabled() {
        boolean enabled = animateOverVector != null;
        generateAllImagesButton.setEnabled(enabled);
        playPauseButton.setEnabled(enabled);
        progressPanel.setEnabled(enabled);
        animationSpeedSlider.setEnabled(enabled);
    }

    /**
     * Regenerates only when the vector has changed. The bar's maximum is the last frame index, for
     * example 4 for 5 frames.
     */
    private void setMovieFrames() {
        if (animateOverChanged) {
            int frames = movieController
                    .setMovieGenerator(new GenerateByVector(animateOverVector));
            animateOverChanged = false;
            progressPanel.setMaxValue(frames - 1);
        }
    }

    /**
     * Acts as play/pause: it stops a running animation and otherwise starts one.
     */
    private void toggleStopped() {
        if (movieController.isRunning()) {
            stop();
        } else {
            start();
        }
    }

    private void update(MouseEvent e) {
        // A disabled bar ignores the mouse.
        if (progressPanel.isEnabled()) {
            stop();
            float frameIndex = progressPanel.getValue(e);
            // Rounds to the nearest frame, so 2.6 becomes 3, and snaps the bar to that frame.
            int intFrame = Math.round(frameIndex);
            progressPanel.setValue(intFrame);
            movieController.goToFrame(intFrame);
        }
    }

    /**
     * Makes one frame per distinct value of an oriented vector.
     */
    public static class GenerateByVector implements MovieGenerator {
        private OrientedVector vector;

        public GenerateByVector(OrientedVector v) {
            this.vector = v;
        }

        public MovieFrame[] generate(Project project) {
            // Group indices by their value in the vector
            Map<Object, TIntArrayList> map = new LinkedHashMap<Object, TIntArrayList>();
            int n = vector.size();
            for (int i = 0; i < n; i++) {
                Object value = vector.getValue(i);
                TIntArrayList list = map.get(value);
                if (list == null) {
                    list = new TIntArrayList();
                    map.put(value, list);
                }
                list.add(i);
            }

            MovieFrame[] frames = new MovieFrame[map.values().size()];
            int frameIndex = 0;
            for (Object name : map.keySet()) {
                int[] frameIndices = map.get(name).toArray();
                int[] rowIndices;
                int[] columnIndices;
                // For a row vector, the grouped indices pick rows and the current column selection
                // is kept; a column vector does the reverse.
                if (vector.isRowVector()) {
                    rowIndices = frameIndices;
                    columnIndices = project.getColumnSelectionModel()
                            .getSelectedModelIndices();
                } else {
                    columnIndices = frameIndices;
                    rowIndices = project.getRowSelectionModel()
                            .getSelectedModelIndices();
                }
                // Each frame reuses the project's original dataset and is named by the formatted
                // value.
                frames[frameIndex++] = new MovieFrame(Formatter.toString(name),
                        project.getOriginalDataset(), rowIndices, columnIndices);
            }
            return frames;
        }

        /**
         * Tells the controller which selection to sync on each frame.
         */
        public boolean isByRow() {
            return vector.isRowVector();
        }

        public String toString() {
            return vector.toString();
        }

    }

}
