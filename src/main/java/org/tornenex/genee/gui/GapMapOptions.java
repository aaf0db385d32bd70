/*
 * Edits the dendrogram gap settings of a Splittable and shows a small histogram of its gap
 * distances. Each control writes one setting into the splittable and then calls split(). A
 * SplitListener redraws the histogram whenever the splittable reports a split; the listener is
 * attached in setSplittable and reattached or detached as the panel is shown or hidden, with
 * splitListenerAdded preventing double registration. Rendering runs on a background thread into a
 * cached image that the distribution panel paints. The control handlers use the splittable
 * directly, so setSplittable must be called before the user can interact with the panel.
 */
package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.tornenex.genee.chart.BarRenderer;
import org.tornenex.genee.chart.ChartRenderer;
import org.tornenex.genee.chart.DefaultHistogramChartSeries;
import org.tornenex.genee.chart.DefaultXYChartDataset;
import org.tornenex.genee.clustering.hierarchical.algorithm.LinkageMethod;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.CityBlock;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Correlation;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.DistanceFunction;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Euclidean;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Kendall;
import org.tornenex.genee.clustering.hierarchical.algorithm.metrics.Spearman;
import org.tornenex.genee.heatmap.CoordinateMapper;
import org.tornenex.genee.heatmap.WorldCoordinateMapper;
import org.tornenex.genee.math.adjust.LogScale;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

/**
 * A panel that displays the dendrogram gap map settings of a Splittable and a histogram
 * of its gap distances.
 */
public class GapMapOptions extends JPanel {
    private Splittable splittable;
    private JComboBox distanceMetricComboBox;
    /**
     * True while a worker thread is rendering; it is checked and set under imageLock, and it is
     * volatile so paintComponent on the event thread sees the current value.
     */
    private volatile boolean drawingImage;
    /**
     * Latest rendered histogram, written by the worker and read by paintComponent; null until the
     * first render or when there are no distances.
     */
    private volatile Image distributionImage;
    /**
     * Set when updateImage is called during a render, so the running worker makes one more pass
     * instead of a second thread starting.
     */
    private boolean redrawRequested;
    private final Object imageLock = new Object();
    private JPanel distributionPanel;
    private JComboBox linkageComboBox;
    private JRadioButton log2Button;
    private JRadioButton noneButton;
    private JSlider totalSplitPixelsSlider;
    private SplitListener splitListener;
    private boolean splitListenerAdded = false;
    private JCheckBox scaleSplitsToDistanceCheckBox;
    private JLabel distanceMetricLabel;
    private JLabel linkageMethodLabel;
    private JLabel totalSplitSizeLabel;
    private JLabel splitDistanceDistLabel;
    private JLabel transformDistLabel;

    /**
     * The flag only selects "Row" or "Column" in the section title.
     */
    public GapMapOptions(boolean row) {
        this.splitListener = new SplitListener() {
            public void splitChanged(SplitEvent e) {
                GapMapOptions.this.updateImage();
            }
        };

        addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent e) {
                if(GapMapOptions.this.splittable!=null) {
                    GapMapOptions.this.splittable.removeSplitListener(GapMapOptions.this.splitListener);
                    GapMapOptions.this.splitListenerAdded = false;
                }
            }

            public void componentMoved(ComponentEvent e) {
            }

            /**
             * The split listener can be hooked up after the form is displayed.
             */
            public void componentShown(ComponentEvent e) {
                if(GapMapOptions.this.splittable!=null && !GapMapOptions.this.splitListenerAdded) {
                    GapMapOptions.this.splittable.addSplitListener(GapMapOptions.this.splitListener);
                    GapMapOptions.this.splitListenerAdded = true;
                }
            }

            public void componentResized(ComponentEvent e) {
            }
        });

        // Single label/field column pair: each nextRow appends a spacer and a row, addLabel fills
        // the label cell, and add fills the cell two columns to its right.
        FormBuilder formBuilder = new FormBuilder(this);
        formBuilder.addSeparator((row ? "Row" : "Column") + " Dendrogram Gap Map Settings");
        formBuilder.nextRow();

        // Starts unchecked, matching setScaleSplitsEnabled(false) at the end of the constructor,
        // so all dependent controls start disabled.
        this.scaleSplitsToDistanceCheckBox = new JCheckBox("Scale gaps to distance", false);
        this.scaleSplitsToDistanceCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean scale = scaleSplitsToDistanceCheckBox.isSelected();
                setScaleSplitsEnabled(scale);
                // The setting is written before split() so the recomputation uses the new value.
                splittable.setScaleSplitsToDistance(scale);
                splittable.split();
            }
        });
        formBuilder.addSpanned(this.scaleSplitsToDistanceCheckBox);
        formBuilder.nextRow();
        
        // setSplittable selects among these five entries by toString, because the splittable holds
        // its own DistanceFunction instance.
        this.distanceMetricComboBox = UIUtil.createComboBox(new DefaultComboBoxModel(new DistanceFunction[]{
                new CityBlock(),
                new Euclidean(),
                new Kendall(),
                new Correlation(),
                new Spearman()}));
        this.distanceMetricLabel = formBuilder.addLabel("Distance metric:");
        formBuilder.add(this.distanceMetricComboBox);

        this.distanceMetricComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A JComboBox fires itemStateChanged for both the deselected and the selected
                // item, so one user change can run split() twice.
                splittable.setDistanceFunction((DistanceFunction)GapMapOptions.this.distanceMetricComboBox.getSelectedItem());
                splittable.split();
            }
        });

        this.linkageComboBox = UIUtil.createComboBox(new DefaultComboBoxModel(new LinkageMethod[]{
                LinkageMethod.AVERAGE_LINKAGE,
                LinkageMethod.COMPLETE_LINKAGE,
                LinkageMethod.SINGLE_LINKAGE}));

        formBuilder.nextRow();
        this.linkageMethodLabel = formBuilder.addLabel("Method to calculate distance between clusters:");
        formBuilder.add(this.linkageComboBox);

        this.linkageComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                splittable.setLinkageMethod((LinkageMethod)GapMapOptions.this.linkageComboBox.getSelectedItem());
                splittable.split();
            }
        });

        this.totalSplitPixelsSlider = new JSlider();
        this.totalSplitPixelsSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // JSlider reports changes while the knob is dragged, so split() runs for each
                // intermediate value, not only the final one.
                int value = GapMapOptions.this.totalSplitPixelsSlider.getValue();
                splittable.setSplitPixelSize(value);
                splittable.split();
            }
        });
        
        formBuilder.nextRow();
        this.totalSplitSizeLabel = formBuilder.addLabel("Total gap size:");
        formBuilder.add(this.totalSplitPixelsSlider);

        // The group keeps the two choices exclusive; "None" is selected initially.
        ButtonGroup buttonGroup = new ButtonGroup();
        this.noneButton = new JRadioButton("None", true);                 
        this.log2Button = new JRadioButton("Log 2");
        buttonGroup.add(this.noneButton);
        buttonGroup.add(this.log2Button);

        formBuilder.nextRow();
        this.transformDistLabel = formBuilder.addLabel("Transform distance:");
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == GapMapOptions.this.noneButton) {
                    // A null function means distances are used untransformed, while "Log 2"
                    // installs a LogScale.
                    splittable.setAdjustDistancesFunction(null);
                } else if (e.getSource() == GapMapOptions.this.log2Button) {
                    splittable.setAdjustDistancesFunction(new LogScale());
                }
                splittable.split();
            }
        };

        this.noneButton.addActionListener(l);
        this.log2Button.addActionListener(l);
        formBuilder.add(this.noneButton);
        // A small spacer places the "Log 2" button directly under "None" in the same field column.
        formBuilder.nextSmallRow();
        formBuilder.add(this.log2Button);

        this.distributionPanel = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // When disabled, only the background is painted; otherwise the cached image is
                // drawn, or "Drawing..." is shown while a render is running and no image exists
                // yet.
                if (isEnabled()) {
                    if (GapMapOptions.this.distributionImage != null) {
                        g.drawImage(GapMapOptions.this.distributionImage, 0, 0, null);
                    } else if (GapMapOptions.this.drawingImage) {
                        String s = "Drawing...";
                        // Centers the text: with a 100x50 panel, text 60 px wide and an ascent of
                        // 12, x = 50 - 30 = 20 and the baseline y = 25 + 6 = 31.
                        g.drawString(s, getWidth() / 2 - g.getFontMetrics().stringWidth(s) / 2, getHeight() / 2 + g.getFontMetrics().getAscent() / 2);
                    }
                }
            }
        };

        this.distributionPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        // Matches the 100x50 size of the image createImage renders, so the image fills the panel.
        this.distributionPanel.setPreferredSize(new Dimension(100, 50));
        formBuilder.nextRow();
        this.splitDistanceDistLabel = formBuilder.addLabel("Gap distance distribution:");
        formBuilder.add(this.distributionPanel);

        setScaleSplitsEnabled(false);
    }

    public void configureValues() {
        this.distributionPanel.repaint();
        updateImage();
    }

    public void setSplittable(Splittable splittable) {
        // The old splittable is detached first so it no longer triggers redraws here.
        if (this.splittable != null) {
            this.splittable.removeSplitListener(this.splitListener);
        }

        this.splittable = splittable;

        if (this.splittable != null) {
            this.splittable.addSplitListener(this.splitListener);
            this.splitListenerAdded = true;
            // Because the item listeners are already attached, changing the selections here also
            // calls the splittable's setters and split() whenever the selection actually changes.
            this.linkageComboBox.setSelectedItem(splittable.getLinkageMethod());

            DistanceFunction distanceFunction = splittable.getDistanceFunction();
            int index = 0;
            int size = this.distanceMetricComboBox.getItemCount();

            for (int i = 0; i < size; i++) {
                // If no entry has a matching name, index stays 0 and the first metric is selected.
                if (this.distanceMetricComboBox.getItemAt(i).toString().equals(distanceFunction.toString())) {
                    index = i;
                    break;
                }
            }

            this.distanceMetricComboBox.setSelectedIndex(index);
            updateImage();
            
            // The range is widened before the value is set; with the slider's default 0–100 range,
            // a stored size of 300 would be clamped to 100. setValue also fires the change
            // listener when the value differs.
            this.totalSplitPixelsSlider.setMinimum(10);
            this.totalSplitPixelsSlider.setMaximum(1000);
            this.totalSplitPixelsSlider.setValue(splittable.getSplitPixelSize());
        }
    }

    private Image createImage() {
        // Returns null when there is no splittable or no distances, which makes paintComponent
        // fall back to the "Drawing..." text or a blank panel.
        if (this.splittable == null) return null;
        // The distances become the single row of a 2D dataset, which is the form the histogram
        // series is built from.
        float[][] array = new float[1][];
        array[0] = this.splittable.getSplitDistances();
        if (array[0] == null) return null;

        // The image is filled with the panel background so it blends with the surrounding form.
        BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.setColor(Color.BLACK);
        CoordinateMapper coordinateMapper = new WorldCoordinateMapper();
        DefaultHistogramChartSeries chartSeries = DefaultHistogramChartSeries.createInstance(new RowMajorArray2DDataset("", array), 10, Float.NaN, Float.NaN);
        DefaultXYChartDataset chartDataset = new DefaultXYChartDataset(chartSeries);
        float xmax = chartDataset.getXMax();
        float xmin = chartDataset.getXMin();

        // When every distance is equal, the range is widened by 5% on each side so the mapper gets
        // a nonzero width: 2.0 becomes 1.9 to 2.1. An all-zero range first gets an upper bound of 1.
        if(xmin==xmax) {
            if(xmin==0) xmax = 1f;
            xmin -= xmin * .05f;
            xmax += xmax * .05f;
        }
                
        coordinateMapper.setXMax(xmax);
        coordinateMapper.setXMin(xmin);
        coordinateMapper.setYMax(chartDataset.getYMax());
        coordinateMapper.setYMin(chartDataset.getYMin());
        // These scales map the data range onto the full 100x50 image.
        coordinateMapper.setXPixelScale(100.0f);
        coordinateMapper.setYPixelScale(50.0f);
        ChartRenderer histogramPainter = new BarRenderer(false);
        histogramPainter.paint(chartDataset, 0, g2, coordinateMapper);
        g2.dispose();

        return image;
    }

    private void setScaleSplitsEnabled(boolean enabled) {
        this.distanceMetricLabel.setEnabled(enabled);
        this.linkageMethodLabel.setEnabled(enabled);
        this.linkageComboBox.setEnabled(enabled);
        this.totalSplitSizeLabel.setEnabled(enabled);
        this.totalSplitPixelsSlider.setEnabled(enabled);
        this.log2Button.setEnabled(enabled);
        this.noneButton.setEnabled(enabled);
        this.splitDistanceDistLabel.setEnabled(enabled);
        this.transformDistLabel.setEnabled(enabled);
        this.distanceMetricComboBox.setEnabled(enabled);
        this.distanceMetricLabel.setEnabled(enabled);
        this.distributionPanel.setEnabled(enabled);
    }

    private void updateImage() {
        // A request made while a draw is still running is queued, and the running draw repeats.
        synchronized (this.imageLock) {
            if(this.drawingImage) {
                this.redrawRequested = true;
                return;
            }
            this.drawingImage = true;
        }
        
        // Only one worker runs at a time. After each pass it stores the image and reads and clears
        // redrawRequested under the lock, and it clears drawingImage only when no new request
        // arrived. Three calls made during one render therefore cause exactly one extra pass.
        Thread t = new Thread() {
            public void run() {
                boolean again = true;
                while (again) {
                    Image image = createImage();
                    synchronized (GapMapOptions.this.imageLock) {
                        GapMapOptions.this.distributionImage = image;
                        again = GapMapOptions.this.redrawRequested;
                        GapMapOptions.this.redrawRequested = false;
                        if (!again) GapMapOptions.this.drawingImage = false;
                    }
                    // Called after every pass, so an intermediate result is shown even when
                    // another pass follows.
                    GapMapOptions.this.distributionPanel.repaint();
                }
            }
        };

        t.start();
    }
}
