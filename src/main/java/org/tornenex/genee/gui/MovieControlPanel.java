/*
 * Playback control for a numbered sequence of frames, made of a play/pause button, a clickable
 * progress bar, a frame combo box and a speed slider. An Animator from the timing framework runs
 * with one cycle per remaining frame. internalTimingTarget steps frameIndex through setFrame on
 * begin and on each repeat, and setFrame calls the subclass's goToFrame. Call setNumberOfFrame
 * before start, since nframes starts at 0. The panel is built disabled, so it must also be
 * enabled.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

/**
 * Panel to control playback of a linear sequence of frames.  Name is a misnomer, doesn't play movies exactly.
 */
abstract public class MovieControlPanel extends JPanel {

    private JButton playPauseButton;
    private ProgressPanel progressPanel;

    private JSlider animationSpeedSlider;

    /**
     * Adapts Animator callbacks. begin advances one frame at once, each repeat advances another,
     * and end restores the play icon.
     */
    private TimingTarget internalTimingTarget = new TimingTarget() {
        public void begin() {
            MovieControlPanel.this.begin();
            repeat();
        }

        public void end() {
            MovieControlPanel.this.end();
            playPauseButton.setIcon(IconManager.loadIcon(IconManager.PLAY));
        }

        public void repeat() {
            setFrame(MovieControlPanel.this.frameIndex + 1);
        }

        public void timingEvent(float fraction) {
            MovieControlPanel.this.timingEvent(fraction);
        }        
    };


    /**
     * -1 means no frame has been shown yet, so the first advance lands on frame 0.
     */
    private int frameIndex = -1;
    private List<TimingTarget> timingTargets = new ArrayList();
    /**
     * Milliseconds per frame. It keeps the default 1000 until the speed slider is released at a
     * new position.
     */
    private int transitionTime = 1000;
    private Animator animator;
    private JComboBox availableFramesComboBox = UIUtil.createComboBox();

    // For the "speed" slider control
    private int minTransitionTime = 100;
    private int maxTransitionTime = 2000;


    public abstract void begin();

    public abstract void end();

    /**
     * Access combo box to set available choices
     *
     * @return
     */
    public JComboBox getAvailableFramesComboBox() {
        return availableFramesComboBox;
    }


    /**
     * Disabling resets the progress bar display to 0 but leaves frameIndex unchanged.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        playPauseButton.setEnabled(enabled);
        progressPanel.setEnabled(enabled);
        animationSpeedSlider.setEnabled(enabled);
        if(!enabled) progressPanel.setValue(0);
    }


    public void addTimingTarget(TimingTarget t) {
        timingTargets.add(t);
    }


    private int nframes;

    public MovieControlPanel() {

        progressPanel = new ProgressPanel();

        playPauseButton = new JButton();
        playPauseButton.setPreferredSize(new Dimension(16, 16));
        playPauseButton.setIcon(IconManager.loadIcon(IconManager.PLAY));
        playPauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The one button toggles: a running animator is stopped, and otherwise playback
                // starts.
                if (animator != null && animator.isRunning()) {
                    stop();
                } else {
                    start();
                }
            }
        });
        progressPanel.addMouseMotionListener(new MouseMotionListener() {

            public void mouseDragged(MouseEvent e) {
                update(e);
            }

            public void mouseMoved(MouseEvent e) {
            }
        });

        progressPanel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                update(e);
            }
        });

        setLayout(new FormLayout("p:g", "p, 6px, p, 6px, p, p:g"));
        CellConstraints cc = new CellConstraints();

        JPanel p = new JPanel(new FormLayout("2px, left:p, 2px, p, 6px, p", "p, 2px, p"));
        p.add(playPauseButton, cc.xy(2, 1));
        p.add(progressPanel, cc.xy(4, 1));
        p.add(availableFramesComboBox, cc.xy(6, 1));

        add(p, cc.xy(1, 5));


        // speed slider
        animationSpeedSlider = new JSlider(JSlider.HORIZONTAL, 1, 100, 50);
        animationSpeedSlider.setPaintLabels(true);

        animationSpeedSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (!animationSpeedSlider.getValueIsAdjusting()) {
                    int value = animationSpeedSlider.getValue();

                    CoordinateMapper mapper = new WorldCoordinateMapper();
                    mapper.setLeftGutter(minTransitionTime);
                    mapper.setRightGutter(0);
                    mapper.setXMin(1);
                    mapper.setXMax(100);
                    mapper.setXPixelScale(maxTransitionTime + 1);

                    // The slider is inverted with max + min - value = 101 - value, so the Fast end
                    // (100) maps x=1 and the Slow end (1) maps x=100. The mapper then turns that
                    // into a time using minTransitionTime as its left gutter and maxTransitionTime
                    // + 1 as its scale.
                    transitionTime = (int) mapper.xToPix(animationSpeedSlider.getMaximum() + animationSpeedSlider.getMinimum() - value);
                    // set animation transition time

                    if (animator != null) {
                        // Playback halts on a speed change, and the new duration takes effect on
                        // the next start.
                        stop();
                        animator.setDuration(transitionTime);
                    }
                }
            }
        });

        // Trick: slider labels can be any components (e.g. Icons).
        // Create a Hashtable with the key:label componentpairs defining the labels

        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(animationSpeedSlider.getMinimum(), new JLabel("Slow"));
        labelTable.put(animationSpeedSlider.getMaximum(), new JLabel("Fast"));
        animationSpeedSlider.setLabelTable(labelTable);

        JPanel tmp = new JPanel(new FormLayout("p, 6px, p, 12px, p", "p:g"));

        tmp.add(animationSpeedSlider, cc.xy(3, 1));


        add(tmp, cc.xy(1, 6));


        // Requires the components created above. Callers must enable the panel before it responds
        // to clicks.
        setEnabled(false);
    }


    protected abstract void goToFrame(int frameIndex);


    /**
     * Timing event, fraction is a float from [0 - 1 ] representing the current progress through the animation cycle
     *
     * @param fraction
     */
    public abstract void timingEvent(float fraction);


    public void start() {
        stop();

        // Playback that ended on the last frame restarts from the beginning.
        if (frameIndex == nframes - 1) {
            frameIndex = -1;
        }

        // Calculate the remaining number of repeats.  We are using the animator here to control
        // the timing of frame changes.
        int repeats = Math.max(1, nframes - (frameIndex+1));

        // Animators are not reused; each start builds a new one with the current transitionTime
        // and every added timing target.
        animator = new Animator(transitionTime, repeats, Animator.RepeatBehavior.LOOP, internalTimingTarget);

        for (TimingTarget t : timingTargets) {
            animator.addTarget(t);
        }
        playPauseButton.setIcon(IconManager.loadIcon(IconManager.PAUSE));
        animator.start();
    }

    public void stop() {
        playPauseButton.setIcon(IconManager.loadIcon(IconManager.PLAY));
        if (animator != null && animator.isRunning()) {
            animator.stop();
        }
    }


    public void setFrame(int frameIndex) {
        // Indexes at or past nframes are ignored, which keeps repeat callbacks from stepping
        // beyond the last frame.
        if (frameIndex < nframes) {
            this.frameIndex = frameIndex;
            progressPanel.setValue(frameIndex);
            goToFrame(frameIndex);
        }
    }

    
    /**
     * Stops playback and resets the progress bar range to 0..frames-1. frameIndex is set to -1 so
     * the next start shows frame 0.
     */
    public void setNumberOfFrame(int frames) {
        stop();
        this.nframes = frames;
        playPauseButton.setIcon(IconManager.loadIcon(IconManager.PLAY));
        progressPanel.setMaxValue(frames - 1);
        progressPanel.setValue(0);
        this.frameIndex = -1;
    }


    /**
     * Rounds the position the panel reports for the mouse event, so 3.6 gives frame 4. Playback is
     * stopped first so the animator does not override the chosen frame.
     */
    private void update(MouseEvent e) {
        if(progressPanel.isEnabled()) {
            float frameIndex = progressPanel.getValue(e);
            int intFrame = Math.round(frameIndex);                
            stop();
            setFrame(intFrame);
        }
    }
}
