/*
 * Renders a plate map as a grid of square wells, one cell per row and column of a dataset. Up to
 * four chosen series drive each well's fill color, marker shape, text label and outline color.
 * Each setter turns a series name into an index in the project's original dataset and, when given
 * no mapping, builds one from the distinct values it finds; the mapping's keys then fill a legend.
 * The custom element painter reads those indices and maps on every draw. Three highlighters tied
 * to the legends mark matching wells, and the command-line entry point builds the viewer from a
 * map file through a controller and saves the heat map panel as an image.
 */
package org.tornenex.genee.cmap.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.tornenex.genee.category.QualitativeColorSchemes;
import org.tornenex.genee.chart.MatrixElement;
import org.tornenex.genee.chart.ShapeUtil;
import org.tornenex.genee.cmap.scripts.ScriptUtil;
import org.tornenex.genee.gui.AbstractLegend;
import org.tornenex.genee.gui.ColorByIcon;
import org.tornenex.genee.gui.Drawable;
import org.tornenex.genee.gui.Highlighter;
import org.tornenex.genee.gui.ShapeIcon;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.ElementPainter;
import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ImageUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

import uk.co.flamingpenguin.jewel.cli.ArgumentValidationException;
import uk.co.flamingpenguin.jewel.cli.Cli;
import uk.co.flamingpenguin.jewel.cli.CliFactory;

/**
 * Class for drawing and controlling a plate viewer.
 *
 */
public class PlateViewer {
    /**
     * Fill color state: the series name, its index in the original dataset (-1 means no color
     * series) and the value-to-color map. The painter reads the index and map directly, so
     * setColor must keep them in step.
     */
    private String colorSeriesName;
    private int colorSeriesIndex = -1;
    private Map<Object, Color> valueToColorMap;

    /**
     * Outline color state, kept separate from the fill color state so the two can follow different
     * series.
     */
    private String gridColorSeriesName;
    private int gridColorSeriesIndex = -1;
    private Map<Object, Color> gridValueToColorMap;

    /**
     * Label series; its index stays -1 until setText runs, and while it is -1 the painter draws no
     * text.
     */
    private String textSeriesName;

    private String shapeSeriesName;
    private int shapeSeriesIndex = -1;
    private int textSeriesIndex = -1;
    /**
     * Shape lookup used by both the shape legend's icons and the painter; a value missing from it
     * falls back to a default shape.
     */
    private Map<Object, Shape> valueToShapeMap;

    private HeatMapPanel heatMapPanel;
    private AbstractLegend shapeLegend;
    private AbstractLegend colorLegend;
    private AbstractLegend gridColorLegend;

    public static final String GRID_COLOR_PROPERTY = "Grid Color";
    public static final String COLOR_PROPERTY = "Color";
    public static final String SHAPE_PROPERTY = "Shape";
    public static final String TEXT_PROPERTY = "Text";

    private JPanel legendPanel;
    private Highlighter colorHighlighter;
    private Highlighter gridColorHighlighter;
    private Highlighter shapeHighlighter;

    /**
     * When non-null, a search is in effect: the painter highlights only these wells and ignores
     * legend highlighting.
     */
    private Set<MatrixElement> matchingSearchElements;

    public PlateViewer() {
        init();
    }

    public String getColorSeriesName() {
        return colorSeriesName;
    }

    /**
     * Returns the series name bound to one of the four property constants, or null for any other
     * string or for an unbound property.
     */
    public String getDisplay(String property) {
        if (COLOR_PROPERTY.equals(property)) {
            return colorSeriesName;
        } else if (SHAPE_PROPERTY.equals(property)) {
            return shapeSeriesName;
        } else if (TEXT_PROPERTY.equals(property)) {
            return textSeriesName;
        } else if (GRID_COLOR_PROPERTY.equals(property)) {
            return gridColorSeriesName;
        }

        return null;
    }

    public String getGridColorSeriesName() {
        return gridColorSeriesName;
    }

    public HeatMapPanel getHeatMapPanel() {
        return heatMapPanel;
    }

    public String getShapeSeriesName() {
        return shapeSeriesName;
    }

    public String getTextSeriesName() {
        return textSeriesName;
    }

    /**
     * With a null map, one is derived by scanning cells row by row and giving each distinct
     * non-null value the next palette color in first-seen order. For values A, B, A, C the map is
     * A to colors[0], B to colors[1] and C to colors[2]; the modulo wraps back to the first color
     * once the palette is used up. A null series name leaves index -1 and an empty map.
     */
    public void setColor(String seriesName, Map<Object, Color> map) {
        colorSeriesName = seriesName;
        valueToColorMap = map;
        colorSeriesIndex = seriesName != null ? DatasetUtil.getSeriesIndex(heatMapPanel.getProject().getOriginalDataset(), seriesName) : -1;

        if (colorSeriesName != null && valueToColorMap == null) {
            valueToColorMap = new HashMap<>();

            int colorIndex = 0;

            Dataset dataset = heatMapPanel.getProject().getOriginalDataset();
            colorSeriesIndex = DatasetUtil.getSeriesIndex(dataset, seriesName);
            Color[] colors = QualitativeColorSchemes.TWENTY_COLORS;
            int nrows = dataset.getRowCount();
            for (int i = 0; i < nrows; ++i) {
                int ncolumns = dataset.getColumnCount();
                for (int j = 0; j < ncolumns; ++j) {
                    Object value = dataset.getObjectValue(i, j, colorSeriesIndex);
                    if (value != null && !valueToColorMap.containsKey(value)) {
                        valueToColorMap.put(value, colors[colorIndex % colors.length]);
                        colorIndex++;
                    }
                }
            }
        }

        // Keeps the map non-null so the legend always gets a key set, which is empty when no
        // series is chosen.
        if (valueToColorMap == null) {
            valueToColorMap = new HashMap<>();
        }
        colorLegend.setValues(valueToColorMap.keySet());
    }

    /**
     * Only replaces the project's data; existing series indices and maps are not recomputed here.
     */
    public void setDataset(Dataset dataset) {
        heatMapPanel.getProject().setDataset(dataset);
    }

    /**
     * Always passes a null map, so choosing a series this way derives fresh colors or shapes
     * rather than reusing a map handed in earlier.
     */
    public void setDisplay(String property, String series) {
        if (COLOR_PROPERTY.equals(property)) {
            setColor(series, null);
        } else if (SHAPE_PROPERTY.equals(property)) {
            setShape(series, null);
        } else if (TEXT_PROPERTY.equals(property)) {
            setText(series);
        } else if (GRID_COLOR_PROPERTY.equals(property)) {
            setGridColor(series, null);
        }
    }

    /**
     * Works like setColor but has its own map and counter, so the outline colors are assigned
     * independently of the fill colors.
     */
    public void setGridColor(String seriesName, Map<Object, Color> map) {
        gridColorSeriesName = seriesName;
        gridValueToColorMap = map;
        gridColorSeriesIndex = seriesName != null ? DatasetUtil.getSeriesIndex(heatMapPanel.getProject().getOriginalDataset(), seriesName) : -1;

        if (gridColorSeriesName != null && gridValueToColorMap == null) {
            gridValueToColorMap = new HashMap<>();

            Dataset dataset = heatMapPanel.getProject().getOriginalDataset();
            gridColorSeriesIndex = DatasetUtil.getSeriesIndex(dataset, seriesName);
            Color[] colors = QualitativeColorSchemes.TWENTY_COLORS;
            int colorIndex = 0;
            int nrows = dataset.getRowCount();
            for (int i = 0; i < nrows; ++i) {
                int ncolumns = dataset.getColumnCount();
                for (int j = 0; j < ncolumns; ++j) {
                    Object value = dataset.getObjectValue(i, j, gridColorSeriesIndex);
                    if (value != null && !gridValueToColorMap.containsKey(value)) {
                        gridValueToColorMap.put(value, colors[colorIndex % colors.length]);
                        colorIndex++;
                    }
                }
            }
        }

        if (gridValueToColorMap == null) {
            gridValueToColorMap = new HashMap<>();
        }
        gridColorLegend.setValues(gridValueToColorMap.keySet());
    }

    /**
     * The set is stored as given; passing null switches the painter back to legend-driven
     * highlighting.
     */
    public void setMatchingSearchElements(Set<MatrixElement> selectedElements) {
        matchingSearchElements = selectedElements;
    }

    /**
     * Derives shapes from ShapeUtil in first-seen order, like the color maps. Values of the series
     * must be Strings or null, because each one is cast before lookup. The shape's own size
     * matters little, since the painter rescales every shape to fill its cell.
     */
    public void setShape(String seriesName, Map<Object, Shape> map) {
        shapeSeriesName = seriesName;
        valueToShapeMap = map;
        shapeSeriesIndex = seriesName != null ? DatasetUtil.getSeriesIndex(heatMapPanel.getProject().getOriginalDataset(), seriesName) : -1;

        if (shapeSeriesName != null && valueToShapeMap == null) {
            valueToShapeMap = new HashMap<>();

            int shapeIndex = 0;

            Dataset dataset = heatMapPanel.getProject().getOriginalDataset();
            shapeSeriesIndex = DatasetUtil.getSeriesIndex(dataset, seriesName);
            int nrows = dataset.getRowCount();
            for (int i = 0; i < nrows; ++i) {
                int ncolumns = dataset.getColumnCount();
                for (int j = 0; j < ncolumns; ++j) {
                    String value = (String) dataset.getObjectValue(i, j, shapeSeriesIndex);
                    if (value != null && !valueToShapeMap.containsKey(value)) {
                        valueToShapeMap.put(value, ShapeUtil.getShape(shapeIndex, 12));
                        shapeIndex++;
                    }
                }
            }
        }

        if (valueToShapeMap == null) {
            valueToShapeMap = new HashMap<>();
        }
        shapeLegend.setValues(valueToShapeMap.keySet());
    }

    /**
     * Unlike the other setters this keeps no mapping or legend; the painter formats the raw cell
     * value as text.
     */
    public void setText(String seriesName) {
        textSeriesName = seriesName;
        Dataset dataset = heatMapPanel.getProject().getOriginalDataset();
        textSeriesIndex = DatasetUtil.getSeriesIndex(dataset, seriesName);
    }

    /**
     * Builds the panel around an empty 0x0 dataset, then wires the highlighters, legends and
     * painter. Legend icons read the current maps when they are created, and each setter assigns
     * its map before calling setValues on the matching legend.
     */
    private void init() {
        heatMapPanel = new HeatMapPanel(new DefaultProject(new RowMajorArray2DDataset("", 0, 0)));
        heatMapPanel.setDrawGrid(false);
        // Each highlighter's change handler clears the other two and rebuilds their legends, so
        // only one property's legend selection stays active. It then invalidates the cached image
        // so the heat map repaints.
        colorHighlighter = new Highlighter() {
            @Override
            protected void notifyChanged() {
                shapeHighlighter.clearHighlighted(false);
                gridColorHighlighter.clearHighlighted(false);
                shapeLegend.createLegend();
                gridColorLegend.createLegend();
                heatMapPanel.invalidateImage();
            }
        };
        gridColorHighlighter = new Highlighter() {
            @Override
            protected void notifyChanged() {
                shapeHighlighter.clearHighlighted(false);
                shapeLegend.createLegend();
                colorHighlighter.clearHighlighted(false);
                colorLegend.createLegend();
                heatMapPanel.invalidateImage();
            }
        };
        shapeHighlighter = new Highlighter() {
            @Override
            protected void notifyChanged() {
                colorHighlighter.clearHighlighted(false);
                colorLegend.createLegend();
                gridColorHighlighter.clearHighlighted(false);
                gridColorLegend.createLegend();
                heatMapPanel.invalidateImage();
            }
        };
        // Icons are built from whichever map is current when the legend is rebuilt; the edit
        // dialogs are no-ops, so legend values cannot be restyled from the legend.
        shapeLegend = new AbstractLegend(shapeHighlighter) {
            @Override
            protected Icon createIcon(Object value) {
                Shape shape = valueToShapeMap.get(value);
                return new ShapeIcon(shape);
            }

            @Override
            protected void showEditDialog(Object value) {
            }
        };
        colorLegend = new AbstractLegend(colorHighlighter) {
            @Override
            protected Icon createIcon(Object value) {
                Color c = valueToColorMap.get(value);
                return new ColorByIcon(c);
            }

            @Override
            protected void showEditDialog(Object value) {
            }
        };
        gridColorLegend = new AbstractLegend(gridColorHighlighter) {
            @Override
            protected Icon createIcon(Object value) {
                Color c = gridValueToColorMap.get(value);
                return new ColorByIcon(c, false);
            }

            @Override
            protected void showEditDialog(Object value) {
            }
        };
        // Two columns with a 2px gap: the fill color and shape legends sit side by side on the
        // first row, and the grid color legend spans both columns below them.
        legendPanel = new JPanel(new FormLayout("p:g, 2px, p:g", "p:g:top, p:g:top"));
        legendPanel.setBackground(Color.WHITE);
        CellConstraints cc = new CellConstraints();
        legendPanel.add(colorLegend, cc.xy(1, 1));
        legendPanel.add(shapeLegend, cc.xy(3, 1));
        legendPanel.add(gridColorLegend, cc.xyw(1, 2, 3));
        // The legends appear above the row table inside a borderless scroll pane, and the row and
        // column popup menus are removed.
        heatMapPanel.setAboveRowTableCustomComponent(UIUtil.createNoBorderScrollPane(legendPanel));
        heatMapPanel.setSquareAspect(true);
        heatMapPanel.setRowPopupMenu(null);
        heatMapPanel.setColumnPopupMenu(null);

        if (heatMapPanel.getToolBar() != null) {
            heatMapPanel.getToolBar().setAnalysisToolsVisible(false);
        }

        // The 50px cell size matches the command-line defaults; run later overrides it with the
        // parsed sizes.
        heatMapPanel.setRowSize(50);
        heatMapPanel.setColumnSize(50);
        heatMapPanel.setElementPainter(new ElementPainter() {
            @Override
            public ElementPainter copy() {
                // Returns the same instance because the painter keeps no state of its own and
                // reads the viewer's fields on every draw.
                return this;
            }

            @Override
            public void draw(Graphics2D g, Dataset dataset, int row, int column, float xpix, float ypix, float columnSize, float rowSize) {
                // A well with no color value, or with a value missing from the map, is filled
                // gray.
                Object colorByVal = colorSeriesIndex != -1 ? dataset.getObjectValue(row, column, colorSeriesIndex) : null;
                Color c = valueToColorMap != null ? valueToColorMap.get(colorByVal) : null;
                boolean filled = c == null;
                if (c == null) {
                    c = Color.GRAY;
                }
                Object shapeByValue = shapeSeriesIndex != -1 ? dataset.getObjectValue(row, column, shapeSeriesIndex) : null;
                Object gridColorByValue = gridColorSeriesIndex != -1 ? dataset.getObjectValue(row, column, gridColorSeriesIndex) : null;
                boolean highlighted = matchingSearchElements != null && matchingSearchElements.contains(new MatrixElement(row, column));
                if (matchingSearchElements == null) {   // Don't use regular highlighting when a search has been performed
                    // Legend highlighting checks fill color, then shape, then grid color, and
                    // stops at the first match. A highlighter with an empty selection never
                    // matches, so with nothing selected no well is highlighted.
                    highlighted = colorByVal == null ? false : (!colorHighlighter.isHighlightedEmpty() && colorHighlighter.isHighlighted(colorByVal));
                    if (!highlighted && shapeByValue != null) {
                        highlighted = !shapeHighlighter.isHighlightedEmpty() && shapeHighlighter.isHighlighted(shapeByValue);
                    }
                    if (!highlighted && gridColorByValue != null) {
                        highlighted = !gridColorHighlighter.isHighlightedEmpty() && gridColorHighlighter.isHighlighted(gridColorByValue);
                    }
                }
                // Without a mapped shape, ShapeUtil's shape 1 at the row size is used.
                Shape shape = valueToShapeMap != null ? valueToShapeMap.get(shapeByValue) : null;
                if (shape == null) {
                    shape = ShapeUtil.getShape(1, rowSize);
                }
                Rectangle2D bounds = shape.getBounds2D();
                AffineTransform transform = AffineTransform.getTranslateInstance(xpix, ypix);
                // The shape is scaled from its own bounds to exactly columnSize by rowSize and
                // moved to the cell's corner. For example, a shape 10 units wide drawn in a 50px
                // column is scaled by 5 horizontally.
                transform.concatenate(AffineTransform.getScaleInstance(columnSize / bounds.getWidth(), rowSize / bounds.getHeight()));
                Shape fillShape = transform.createTransformedShape(shape);
                g.setColor(c);
                g.fill(fillShape);

                // A black outline is drawn only for wells that have a shape value but no color
                // value, so the shape still stands out from its gray fill.
                if (shapeByValue != null && colorByVal == null) {
                    g.setColor(Color.BLACK);
                    g.draw(fillShape);
                }

                Object text = textSeriesIndex != -1 ? dataset.getObjectValue(row, column, textSeriesIndex) : null;
                if (text != null) {
                    g.setFont(new Font(UIUtil.getFontName(), Font.PLAIN, UIUtil.DEFAULT_FONT_SIZE));
                    g.setColor(Color.BLACK);
                    String s = Formatter.toString(text);
                    // The text baseline sits one default font size below the cell's top edge, so
                    // the first line of text starts inside the cell.
                    g.drawString(s, xpix, ypix + UIUtil.DEFAULT_FONT_SIZE);
                }

                Color gridColor = gridValueToColorMap != null ? gridValueToColorMap.get(gridColorByValue) : null;
                if (gridColor == null) {
                    gridColor = Color.LIGHT_GRAY;
                }
                g.setColor(gridColor);
                // Width and height are reduced by one so the right and bottom edges of the outline
                // fall inside the cell.
                Rectangle2D.Float outline = new Rectangle2D.Float(xpix, ypix, columnSize - 1, rowSize - 1);
                Stroke stroke = g.getStroke();
                g.draw(outline);
                g.setStroke(stroke);
                if (highlighted) {
                    // The highlight is a 4px black trace of the well's shape, shrunk by 6px and
                    // centered. In a 50px cell it spans 44px starting 3px in, and the saved stroke
                    // is restored afterwards.
                    g.setStroke(new BasicStroke(4));
                    g.setColor(Color.BLACK);
                    int scale = 6;
                    transform = AffineTransform.getTranslateInstance(xpix + scale / 2, ypix + scale / 2);
                    transform.concatenate(AffineTransform.getScaleInstance((columnSize - scale) / bounds.getWidth(), (rowSize - scale) / bounds.getHeight()));
                    fillShape = transform.createTransformedShape(shape);
                    g.draw(fillShape);
                    g.setStroke(stroke);
                }
            }

            @Override
            public boolean setColorScheme(HeatMapColorScheme colorScheme) {
                // Always reports that the scheme was not applied, because well colors come only
                // from the viewer's maps.
                return false;
            }

            @Override
            public void setProject(Project project) {

            }
        });
    }

    /**
     * With no arguments it prints help and exits with status 0. An argument error prints its
     * message and returns without writing anything. The output file is the --output value when
     * given, otherwise the map file's base name in the script output directory, and the report is
     * created before the image is saved.
     */
    public static void main(String[] args) throws IOException {
        try {
            Cli<PlateViewerArgs> cli = CliFactory.createCli(PlateViewerArgs.class);
            if (args.length == 0) {
                System.out.println(cli.getHelpMessage());
                System.exit(0);
            }

            PlateViewerArgs argsp = cli.parseArguments(args);
            Drawable d = PlateViewer.run(argsp);

            File outputFile = argsp.isOutputFile() ? argsp.getOutputFile() : new File(ScriptUtil.getOutputDir(argsp), IOUtil.getBaseFileName(argsp.getMapFile()));
            ScriptUtil.createReport(outputFile, argsp);
            // The heat map's tables take their new structure in events queued while it was built,
            // and those queue the layout; both run before the image is measured on the event thread.
            UIUtil.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            // Saves the image on the event thread after the empty run above; a failed write prints
            // the stack trace and exits with status 1.
            UIUtil.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        ImageUtil.saveImage(d, argsp.getOutputFileFormat(), outputFile, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.exit(1);
                    }
                }
            });
        } catch (ArgumentValidationException e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Exits the process with status 1 for a plate size other than 96 or 384 wells, a missing map
     * file, or a read error, so the controller is non-null from the setWell call onward. The
     * default grid is 16 by 24 for 384 wells, and 96 wells switch it to 8 by 12.
     */
    public static Drawable run(PlateViewerArgs argsp) {
        UIUtil.standaloneInit();

        String color = argsp.isColor() ? argsp.getColor() : null;
        String gridColor = argsp.isGridColor() ? argsp.getGridColor() : null;
        String shape = argsp.isShape() ? argsp.getShape() : null;
        String text = argsp.isText() ? argsp.getText() : null;
        Set<String> names = new HashSet<>();
        String wellHeaderName = argsp.getWell();
        names.add(wellHeaderName);
        if (color != null) {
            names.add(color);
        }
        if (shape != null) {
            names.add(shape);
        }
        if (text != null) {
            names.add(text);
        }

        int nwells = argsp.getNumWells();
        int nrows = 16;
        int ncolumns = 24;
        if (nwells == 96) {
            nrows = 8;
            ncolumns = 12;
        } else if (nwells != 384) {
            System.err.println("Unsupported plate format. Supported formats are 384 and 96 wells.");
            System.exit(1);
        }

        PlateViewerController controller = null;

        try {
            if (new File(argsp.getMapFile()).exists()) {
                controller = new PlateViewerController(argsp.getMapFile(), nrows, ncolumns);
            } else {
                System.err.println(argsp.getMapFile() + " not found.");
                System.exit(1);
            }
        } catch (IOException e) {
            System.err.println("An error occurred reading " + argsp.getMapFile() + ".");
            System.exit(1);
        }

        controller.setWell(argsp.getWell());

        if (color != null) {
            controller.setColor(color);
        }

        if (gridColor != null) {
            controller.setGridColor(gridColor);
        }

        if (shape != null) {
            controller.setShape(shape);
        }

        if (text != null) {
            controller.setText(text);
        }

        // The argument row and column sizes replace the 50px set in init, and the heat map panel
        // itself is returned as the Drawable to save.
        PlateViewer viewer = controller.getPlateViewer();
        viewer.getHeatMapPanel().setRowSize(argsp.getRowSize());
        viewer.getHeatMapPanel().setColumnSize(argsp.getColumnSize());
        return viewer.getHeatMapPanel();
    }
}
