/*
 * Shows an image viewer whenever the heat map's element selection changes. The listener set up in
 * the constructor stores the new selection, makes a window if none is showing, and rebuilds the
 * top of a split pane. That top part holds one check box per file of each selected element's
 * ImageElement in the original dataset. Checking a box adds its file to selectedFiles, which the
 * lower ImagePanel paints as a two-column grid.
 */
package org.tornenex.genee.compound.painter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.ElementEvent;
import org.tornenex.genee.heatmap.ElementSelectionListener;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.ImageUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;

public class ImageZoomWindow implements GENEEWindowNotifier
{
    private ElementSelectionListener heatMapElementListener;
    private ImagePanel               imagePanel;
    private Project                  project;

    private List<MatrixElement> selectedElements = Collections.emptyList();
    /**
     * Checked files in click order, which is the order ImagePanel paints them. updateForm empties
     * it whenever the check boxes are rebuilt.
     */
    private List<File>          selectedFiles    = new ArrayList<>();

    private GENEEWindow window;
    private JSplitPane  splitPane;

    /**
     * The window is not built here; the first selection change creates it.
     */
    public ImageZoomWindow(HeatMapPanel heatMapPanel)
    {
        this.project = heatMapPanel.getProject();

        heatMapElementListener = new ElementSelectionListener()
        {
            @Override
            public void elementSelectionChanged(ElementEvent e)
            {
                selectedElements = e.getSelectedElements();
                // createWindow must run before updateForm, which puts the new form into splitPane.
                createWindow();
                updateForm();
                window.setVisible(true);
            }
        };
        this.project.getElementSelectionModel().addElementSelectionListener(heatMapElementListener);

        imagePanel = new ImagePanel();
    }

    private void createWindow()
    {
        // A visible window is reused with its size and divider, while a hidden or missing one is
        // replaced. The same imagePanel goes into each new split pane.
        if (window == null || !window.isVisible())
        {
            window = Application.createViewWindow("Image Viewer", this);
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            splitPane.setBottomComponent(UIUtil.createNoBorderScrollPane(imagePanel));
            splitPane.setDividerLocation(300);

            window.getContentPane().add(splitPane);

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The window is 40 pixels narrower and 60 pixels shorter than the screen.
            window.setSize(screenSize.width - 40, screenSize.height - 60);
        }
    }

    @Override
    public void notifyHidden()
    {
    }

    @Override
    public void notifyShowing()
    {
    }

    private void updateForm()
    {
        selectedFiles.clear();

        Dataset dataset = project.getOriginalDataset();

        FormBuilder formBuilder = new FormBuilder();
        formBuilder.nextRow();
        formBuilder.addLabel("Image:");

        // Index of the series holding ImageElement values; each selected cell's value is read from
        // it by row and column.
        int seriesIndex = DatasetUtil.getSeriesIndex(dataset, ImageElement.class);

        JCheckBox firstCheckBox = null;
        int count = 0;
        for (MatrixElement e : selectedElements)
        {
            int row = e.getRow();
            int column = e.getColumn();
            ImageElement element = (ImageElement) dataset.getObjectValue(row, column, seriesIndex);
            // An element with no image is skipped; the other elements still list their files.
            if (element == null) { continue; }
            List<Collection<File>> fileList = element.getFiles();
            for (int i = 0; i < fileList.size(); i++)
            {
                Collection<File> files = fileList.get(i);
                for (final File file : files)
                {
                    final JCheckBox cb = new JCheckBox(file.getName(), false);
                    count++;
                    if (firstCheckBox == null) firstCheckBox = cb;
                    formBuilder.nextRow();
                    formBuilder.addFirstColumn(cb);
                    cb.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if (cb.isSelected())
                                selectedFiles.add(file);
                            else
                                selectedFiles.remove(file);
                            imagePanel.revalidate();
                            imagePanel.repaint();
                        }
                    });
                }
            }
        }
        // With exactly one file listed, its box is clicked so the image shows at once; the click
        // runs the listener and adds the file. A count of one also guarantees firstCheckBox is
        // set.
        if (count == 1) firstCheckBox.doClick();

        JScrollPane sp = UIUtil.createNoBorderScrollPane(formBuilder.getPanel());
        splitPane.setTopComponent(sp);
        splitPane.revalidate();
        splitPane.repaint();
    }

    private class ImagePanel extends JPanel
    {
        public ImagePanel()
        {
            super();
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Zero size when nothing is checked. Otherwise it takes the visible area, so the panel
            // fills the view without scrolling.
            if (selectedFiles.size() == 0) { return new Dimension(0, 0); }

            Rectangle rect = getVisibleRect();
            return new Dimension(rect.width, rect.height);
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            if (selectedFiles.size() == 0) { return; }

            g.setColor(Color.BLACK);
            Rectangle rect = getVisibleRect();

            // With three files in a 600 by 400 view, rows is 2 and each cell is 300 by 200. A
            // single file gets the full width.
            int rows = (int) Math.ceil(selectedFiles.size() / 2.0);
            int maxImageHeight = rect.height / rows;
            int maxImageWidth = rect.width;
            if (selectedFiles.size() > 1)
                maxImageWidth /= 2;

            List<BufferedImage> images = new ArrayList<>();
            for (int i = 0, size = selectedFiles.size(); i < size; i++)
            {
                File file = selectedFiles.get(i);
                // Every file is read again on each repaint.
                BufferedImage image = ImageUtil.readImage(file);
                images.add(image);
            }
            for (int i = 0, size = selectedFiles.size(); i < size; i++)
            {
                BufferedImage image = images.get(i);
                // The smaller ratio keeps the aspect ratio within the cell, e.g. a 1000 by 500
                // image in a 300 by 200 cell scales by min(0.3, 0.4) = 0.3 to 300 by 150.
                float aspectRatio = Math.min(maxImageWidth / (float) image.getWidth(), maxImageHeight
                                                                               / (float) image.getHeight());
                int w = (int) (image.getWidth() * aspectRatio);
                int h = (int) (image.getHeight() * aspectRatio);
                // Even indexes go in the left column and odd ones in the right, and each pair
                // moves down one cell height, so the third file lands at (0, 200).
                int x = i % 2 == 0 ? 0 : maxImageWidth;
                int y = i / 2 * maxImageHeight;
                g.drawImage(image, x, y, w, h, null);
            }
        }
    }
}
