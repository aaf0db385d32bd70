/*
 * Builds a Swing panel where the user picks which image metadata names go on heat map rows and
 * columns, which of their values to include, which image types to show and how many images per
 * cell, and then builds an image heat map in the background. The constructor merges every metadata
 * name and its values across the image type panels and lays out one column of value check boxes
 * per name. The "Show Heat Map" action reads those boxes and the three-list selection, filters
 * each type's files by the names left unplaced, and splits the files into one set per row tuple
 * and one per column tuple. Intersecting a row set with a column set fills each cell's
 * ImageElement, after which empty rows and columns are dropped. The result replaces the project's
 * dataset, with ascending sort keys on all of its metadata.
 */
package org.tornenex.genee.compound.painter;

import com.google.common.collect.Sets;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import gnu.trove.list.array.TIntArrayList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.tornenex.genee.gui.BackgroundTask;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.ThreeListsComponent;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.FileInputParameter;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ProjectIO;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.tornenex.genee.matrix.VectorUtil;

/**
 * Check box, list and text field state is read only when the button is pressed, so changes made
 * after construction take effect on the next heat map built.
 */
class ImageLayoutChooser extends JPanel {

    /**
     * With a single image type this holds one check box that is never added to the panel and
     * starts selected, so the action still finds that type selected.
     */
    private Map<JCheckBox, ImageTypePanel> imageTypeCheckBoxToImageTypePanel;
    private ThreeListsComponent labeledThreeListsPanel;
    /**
     * Value buttons per metadata name in display order; each carries its value under the
     * "checkbox.value" client property, which getMetadataNameToValuesMap reads back.
     */
    private Map<String, List<AbstractButton>> metadataNameToCheckBoxes = new HashMap<>();
    private FileInputParameter fileInputPanel;
    /**
     * Parsed with Integer.parseInt when the background task runs, so non-numeric text throws
     * inside that task.
     */
    private JTextField maxImagesToShow;

    ImageLayoutChooser(final HeatMapPanel heatMapPanel, final DefaultProject project, List<ImageTypePanel> imageTypePanels) {
        if (heatMapPanel == null) {
            throw new NullPointerException("heatMapPanel is null");
        }

        heatMapPanel.setElementPainter(new ImageElementPainter());

        // Names merge case-insensitively, so "drug" from one type and "Drug" from another share
        // one column, keyed by the first spelling seen; values become a sorted union over all
        // types.
        Map<String, Set<Comparable>> metadataNameToValues = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (ImageTypePanel imageTypePanel : imageTypePanels) {
            for (String metadataName : imageTypePanel.getMetadataNameToValueToFiles().keySet()) {
                Set<Comparable> values = metadataNameToValues.get(metadataName);
                if (values == null) {
                    values = new TreeSet<>();
                    metadataNameToValues.put(metadataName, values);
                }
                Map<Comparable, List<File>> valueToFiles = imageTypePanel.getMetadataNameToValueToFiles().get(metadataName);
                for (Comparable value : valueToFiles.keySet()) {
                    values.add(value);
                }
            }
        }

        // The longest value list or the image-type count, whichever is larger, sets the row count
        // given to the layout helper, plus two for the header and select-all rows.
        int formRows = 0;
        for (String name : metadataNameToValues.keySet()) {
            Set<Comparable> values = metadataNameToValues.get(name);
            formRows = Math.max(values.size(), formRows);
        }
        formRows = Math.max(formRows, imageTypePanels.size());
        JPanel checkBoxPanel = new JPanel(new FormLayout(UIUtil.createColumnStringForFormLayout(metadataNameToValues.size() + 1), UIUtil.createRowStringForFormLayout(formRows + 2)));

        // Metadata columns go to form columns 1, 3, 5 and so on; with two names the image-type
        // column lands at column 5.
        int columnIndex = 1;
        for (String metadataName : metadataNameToValues.keySet()) {
            Set<Comparable> values = metadataNameToValues.get(metadataName);
            this.metadataNameToCheckBoxes.put(metadataName, createButtons(checkBoxPanel, columnIndex, metadataName, values, true));

            columnIndex += 2;
        }

        if (imageTypePanels.size() > 1) {
            this.imageTypeCheckBoxToImageTypePanel = createImageTypeCheckBoxes(checkBoxPanel, columnIndex, imageTypePanels);
        } else {
            this.imageTypeCheckBoxToImageTypePanel = new HashMap<>();
            JCheckBox cb = new JCheckBox("", true);
            this.imageTypeCheckBoxToImageTypePanel.put(cb, imageTypePanels.get(0));
        }
        setLayout(new BorderLayout());
        add(UIUtil.createNoBorderScrollPane(checkBoxPanel));

        this.labeledThreeListsPanel = new ThreeListsComponent("Heat map rows", "", "Heat map columns", false);
        this.labeledThreeListsPanel.setLeftListName("heat map rows");
        this.labeledThreeListsPanel.setRightListName("heat map columns");

        // Every metadata name starts in the center list, which the action treats as a filter; the
        // next steps move known names to rows and columns.
        this.labeledThreeListsPanel.setItems(new ArrayList(), new ArrayList(this.metadataNameToCheckBoxes.keySet()), new ArrayList());

        // Moves "Drug" from the center list (index 1) to the rows list (index 0) when that name
        // exists.
        if (metadataNameToCheckBoxes.containsKey("Drug")) {
            this.labeledThreeListsPanel.move(1, 0, new Object[]{"Drug"});
        }

        final String[] heatMapColumnsTest = new String[]{
                "Fibro",
                "Fibros",
                "Fibroblast",
                "Fibroblasts",
                "fibro",
                "fibros",
                "fibroblast",
                "fibroblasts"
        };
        // Only the first spelling found is moved to the columns list (index 2); the break stops
        // any later match.
        for (String key : heatMapColumnsTest) {
            if (metadataNameToCheckBoxes.containsKey(key)) {
                this.labeledThreeListsPanel.move(1, 2, new Object[]{key});
                break;
            }
        }
        JButton viewButton = new JButton("Show Heat Map");
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<String> selectedRowMetadataItems = labeledThreeListsPanel.getLeftItems();
                // Both a row and a column selection are required, so neither product is taken over
                // an empty name map.
                if (selectedRowMetadataItems.size() == 0) {
                    UIUtil.showErrorDialog(ImageLayoutChooser.this, "Please select items to place on heat map rows");
                    return;
                }

                List<String> selectedColumnMetadataItems = labeledThreeListsPanel.getRightItems();
                if (selectedColumnMetadataItems.size() == 0) {
                    UIUtil.showErrorDialog(ImageLayoutChooser.this, "Please select items to place on heat map columns");
                    return;
                }

                // Only buttons that are checked and enabled count. The map keeps the list's order,
                // so position j in each product tuple matches item j of the selected list.
                final Map<String, List<Comparable>> heatMapRowMetadataNamesToValues = getMetadataNameToValuesMap(selectedRowMetadataItems, true);
                final Map<String, List<Comparable>> heatMapColumnMetadataNamesToValues = getMetadataNameToValuesMap(selectedColumnMetadataItems, true);
                List<String> unselectedMetadataItems = labeledThreeListsPanel.getCenterItems();
                // Names left in the center list become a filter: a file must appear under one of
                // their checked values.
                final Map<String, List<Comparable>> metadataNamesToValuesFilter = getMetadataNameToValuesMap(unselectedMetadataItems, true);

                final List<ImageTypePanel> selectedImageTypes = new ArrayList<>();
                for (JCheckBox cb : imageTypeCheckBoxToImageTypePanel.keySet()) {
                    if (cb.isSelected()) {
                        selectedImageTypes.add(imageTypeCheckBoxToImageTypePanel.get(cb));
                    }
                }

                // A blank path means no numeric values are overlaid from a project file.
                String fileInputString = fileInputPanel.getText().trim();
                final File inputFile = fileInputString.equals("") ? null : new File(fileInputString);

                // The dataset is built off the event thread; succeeded then installs it in the
                // project.
                new BackgroundTask<Dataset>("Creating heat map") {
                    protected Dataset doInBackground() throws Exception {
                        // heat map rows and columns are the cartesian products of the selected metadata values
                        Set<List<Comparable>> heatMapRowNames = getProduct(heatMapRowMetadataNamesToValues);
                        Set<List<Comparable>> heatMapColumnNames = getProduct(heatMapColumnMetadataNamesToValues);
                        int maxImages = Integer.parseInt(maxImagesToShow.getText().trim());
                        List<Set<File>[]> rowFilesForEachType = new ArrayList<>();
                        List<Set<File>[]> columnFilesForEachType = new ArrayList<>();
                        // preprocess
                        for (ImageTypePanel imageTypePanel : selectedImageTypes) {
                            Set<File> files = new HashSet<>(Arrays.asList(imageTypePanel.getImageFiles()));
                            filter(files, metadataNamesToValuesFilter, imageTypePanel);
                            Set<File>[] rowFiles = getFiles(heatMapRowNames, selectedRowMetadataItems, files, imageTypePanel);
                            rowFilesForEachType.add(rowFiles);
                            Set<File>[] columnFiles = getFiles(heatMapColumnNames, selectedColumnMetadataItems, files, imageTypePanel);
                            columnFilesForEachType.add(columnFiles);
                        }

                        // One cell per row tuple by column tuple; two row tuples and three column
                        // tuples give a 2×3 grid before pruning.
                        RowMajorArray2DDataset dataset = new RowMajorArray2DDataset("Heat map", heatMapRowNames.size(), heatMapColumnNames.size());
                        for (String name : selectedRowMetadataItems) {
                            MetadataUtil.addRowVector(dataset.getRowMetadata(), name, String.class);
                        }
                        for (String name : selectedColumnMetadataItems) {
                            MetadataUtil.addRowVector(dataset.getColumnMetadata(), name, String.class);
                        }
                        int seriesIndex = dataset.addSeries("Image", ImageElement.class);

                        // Tuple element i goes into the vector of the i-th selected name. Rows
                        // follow the product's iteration order, the same order getFiles used, so
                        // dataset row i matches rowFiles[i].
                        int index = 0;
                        for (List<Comparable> names : heatMapRowNames) {
                            int n = names.size();
                            for (int i = 0; i < n; ++i) {
                                dataset.getRowMetadata().setValue(index, selectedRowMetadataItems.get(i), names.get(i));
                            }
                            index += 1;
                        }
                        index = 0;
                        for (List<Comparable> names : heatMapColumnNames) {
                            int n = names.size();
                            for (int i = 0; i < n; ++i) {
                                dataset.getColumnMetadata().setValue(index, selectedColumnMetadataItems.get(i), names.get(i));
                            }
                            index += 1;
                        }

                        // add elements to dataset
                        int rows = dataset.getRowCount();
                        for (int i = 0; i < rows; ++i) {
                            int cols = dataset.getColumnCount();
                            for (int j = 0; j < cols; ++j) {
                                // Every cell first gets an empty ImageElement, because
                                // setDatasetFiles and getFileCount cast and use each cell's
                                // element without null checks.
                                dataset.setObjectValue(i, j, new ImageElement(), seriesIndex);
                            }
                        }

                        // Cells are matched to the project's original dataset through the first
                        // row and first column metadata vectors of both datasets; a row or column
                        // with no match keeps its current value.
                        Project p = inputFile != null ? ProjectIO.readProject(inputFile.getCanonicalPath()) : null;
                        if (p != null) {
                            Dataset dataDataset = p.getOriginalDataset();
                            Map<String, Integer> columnNameToIndex = VectorUtil.createValueToIndexMap(dataDataset.getColumnMetadata().get(0));
                            Map<String, Integer> rowNameToIndex = VectorUtil.createValueToIndexMap(dataDataset.getRowMetadata().get(0));

                            int dataRowCount = dataset.getRowCount();
                            for (int i = 0; i < dataRowCount; ++i) {
                                Integer rowIndex = rowNameToIndex.get(dataset.getRowMetadata().getValue(i, 0));
                                if (rowIndex == null) {
                                    continue;
                                }
                                int cols = dataset.getColumnCount();
                                for (int j = 0; j < cols; ++j) {
                                    Integer columnIndex = columnNameToIndex.get(dataset.getColumnMetadata().get(0).getValue(j));
                                    if (columnIndex == null) {
                                        continue;
                                    }

                                    float val = dataDataset.getValue(rowIndex, columnIndex);
                                    dataset.setValue(i, j, val);
                                }
                            }

                        }

                        // Files are attached after the values, so pruning below sees each cell's
                        // final file lists.
                        setDatasetFiles(dataset, rowFilesForEachType, columnFilesForEachType, selectedImageTypes, maxImages);


                        // A row is kept if any of its cells holds at least one file list, and
                        // columns likewise; a row with files only in pruned columns still
                        // survives.
                        TIntArrayList rowsToKeep = new TIntArrayList();
                        int keptRowCount = dataset.getRowCount();
                        for (int i = 0; i < keptRowCount; ++i) {
                            int cols = dataset.getColumnCount();
                            for (int j = 0; j < cols; ++j) {
                                ImageElement e = (ImageElement) dataset.getObjectValue(i, j, seriesIndex);
                                if (e != null && e.getFiles().size() > 0) {
                                    rowsToKeep.add(i);
                                    break;
                                }
                            }
                        }
                        TIntArrayList columnsToKeep = new TIntArrayList();
                        int cols = dataset.getColumnCount();
                        for (int j = 0; j < cols; ++j) {

                            int rows2 = dataset.getRowCount();
                            for (int i = 0; i < rows2; ++i) {
                                ImageElement e = (ImageElement) dataset.getObjectValue(i, j, seriesIndex);
                                if (e != null && e.getFiles().size() > 0) {
                                    columnsToKeep.add(j);
                                    break;
                                }
                            }
                        }
                        // sliceView keeps only the listed row and column indexes, in ascending
                        // order.
                        Dataset d = DatasetUtil.sliceView(dataset, rowsToKeep.toArray(), columnsToKeep.toArray());
                        MetadataUtil.setColumnMetadataVisibility(d.getColumnMetadata());
                        MetadataUtil.setRowMetadataVisibility(d.getRowMetadata());
                        MetadataUtil.maybeConvertMetadataClass(d, true);
                        return d;
                    }

                    protected void succeeded(Dataset dataset) {
                        // Sort orders are cleared before setDataset, then rebuilt ascending over
                        // every metadata vector of the new dataset, in metadata order.
                        project.setRowSortOrder(null);
                        project.setColumnSortOrder(null);
                        project.setDataset(dataset);
                        List<ProjectSortKey> columnKeys = new ArrayList<>();
                        int nc = dataset.getColumnMetadata().getMetadataCount();
                        for (int j = 0; j < nc; ++j) {

                            ProjectSortKey key = new SortKeys.VectorSortKey(dataset.getColumnMetadata().getColumnName(j), SortOrder.ASCENDING, false);
                            columnKeys.add(key);
                        }
                        project.setColumnSortOrder(columnKeys);
                        List<ProjectSortKey> rowKeys = new ArrayList<>();
                        int rowKeyCount = dataset.getRowMetadata().getMetadataCount();
                        for (int j = 0; j < rowKeyCount; ++j) {
                            ProjectSortKey key = new SortKeys.VectorSortKey(dataset.getRowMetadata().getColumnName(j), SortOrder.ASCENDING, true);
                            rowKeys.add(key);
                        }
                        project.setRowSortOrder(rowKeys);
                    }
                }.execute();
            }
        });
        JPanel southPanel = new JPanel(new BorderLayout());

        fileInputPanel = new FileInputParameter("", FileInputParameter.OPEN_FILE);
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.nextRow().nextRow();
        formBuilder.addSpanned(labeledThreeListsPanel.getComponent());
        formBuilder.nextRow();
        formBuilder.addLabel("Maximum number of images:");
        this.maxImagesToShow = new JTextField(12);
        maxImagesToShow.setText("4");
        formBuilder.add(maxImagesToShow);
        southPanel.add(formBuilder.getPanel(), BorderLayout.CENTER);
        southPanel.add(ButtonBarFactory.buildRightAlignedBar(viewButton), BorderLayout.SOUTH);
        add(UIUtil.createNoBorderScrollPane(southPanel), BorderLayout.SOUTH);
    }

    private Map<String, List<Comparable>> getMetadataNameToValuesMap(Collection<String> metadataNames, boolean selected) {
        Map<String, List<Comparable>> metadataNamesToValues = new LinkedHashMap<>();
        for (String metadata : metadataNames) {
            List<Comparable> values = new ArrayList<>();
            metadataNamesToValues.put(metadata, values);

            List<AbstractButton> checkBoxes = metadataNameToCheckBoxes.get(metadata);
            for (AbstractButton cb : checkBoxes) {
                if (cb.isSelected() == selected && cb.isEnabled()) {
                    Comparable value = (Comparable) cb.getClientProperty("checkbox.value");
                    values.add(value);
                }
            }
        }
        return metadataNamesToValues;
    }

    /**
     * Lays out one column: the name label at row 1, the optional select-all at row 3, and values
     * from row 5 in steps of two; every value button starts selected.
     */
    static List<AbstractButton> createButtons(JPanel checkBoxPanel, int columnIndex, String metadataName, Collection<? extends Comparable> metadataValues, boolean checkBox) {
        List<AbstractButton> buttons = new ArrayList<>();
        CellConstraints cc = new CellConstraints();
        int rowIndex = 1;
        checkBoxPanel.add(new JLabel(metadataName), cc.xy(columnIndex, rowIndex));
        rowIndex += 2;

        if (checkBox) {
            final JCheckBox toggleAll = new JCheckBox("(Select All)", true);
            // The listener walks the buttons list when clicked, so it also covers buttons added
            // after it is registered.
            toggleAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean selected = toggleAll.isSelected();
                    for (AbstractButton cb : buttons) {
                        cb.setSelected(selected);
                    }
                }
            });
            checkBoxPanel.add(toggleAll, cc.xy(columnIndex, rowIndex));
        }
        for (Comparable value : metadataValues) {
            rowIndex += 2;
            AbstractButton cb = checkBox ? new JCheckBox(Formatter.toString(value), true) : new JRadioButton(Formatter.toString(value), true);
            cb.putClientProperty("checkbox.value", value);
            checkBoxPanel.add(cb, cc.xy(columnIndex, rowIndex));
            buttons.add(cb);
        }
        // Radio buttons go in one ButtonGroup; Swing keeps the first selected button added and
        // clears each later one, so only the first value stays selected.
        if (!checkBox) {
            ButtonGroup bg = new ButtonGroup();
            for (AbstractButton bnt : buttons) {
                bg.add(bnt);
            }
        }
        return buttons;
    }

    /**
     * Uses the same layout as createButtons, at the image-type column. Select-all starts unchecked
     * and only the first type in the collection's order starts checked.
     */
    static Map<JCheckBox, ImageTypePanel> createImageTypeCheckBoxes(final JPanel checkBoxPanel, int columnIndex, Collection<ImageTypePanel> imageTypePanels) {
        // A HashMap, so later iteration over the boxes, and so the order of selected types, need
        // not follow the collection's order.
        final Map<JCheckBox, ImageTypePanel> imageTypeCheckBoxToImageTypePanel = new HashMap<>();
        int rowIndex = 1;
        CellConstraints cc = new CellConstraints();
        checkBoxPanel.add(new JLabel("Image Type"), cc.xy(columnIndex, rowIndex));
        rowIndex += 2;
        final JCheckBox toggleAll = new JCheckBox("(Select All)", false);
        toggleAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean selected = toggleAll.isSelected();
                for (JCheckBox cb : imageTypeCheckBoxToImageTypePanel.keySet()) {
                    cb.setSelected(selected);
                }
            }
        });
        checkBoxPanel.add(toggleAll, cc.xy(columnIndex, rowIndex));

        boolean isFirst = true;
        for (ImageTypePanel imageTypePanel : imageTypePanels) {
            rowIndex += 2;
            JCheckBox cb = new JCheckBox(imageTypePanel.getImageTypeName(), isFirst);
            checkBoxPanel.add(cb, cc.xy(columnIndex, rowIndex));
            imageTypeCheckBoxToImageTypePanel.put(cb, imageTypePanel);
            isFirst = false;
        }
        return imageTypeCheckBoxToImageTypePanel;
    }

    /**
     * Returns, for each file-list position k, the largest file count any cell holds at k. The
     * array length is the longest list held by any cell. Example: cells with list sizes
     * [2, 1] and [3] give [3, 1]. Every cell must hold an ImageElement.
     */
    static int[] getFileCount(Dataset dataset) {
        // Stays -1 only for a dataset with no cells, and ends 0 when every cell's list is empty.
        int fileListSize = -1;
        int seriesIndex = DatasetUtil.getSeriesIndex(dataset, ImageElement.class);
        // size of the first non-empty file list
        outer:
        for (int i = 0, rows = dataset.getRowCount(); i < rows; ++i) {
            for (int j = 0, cols = dataset.getColumnCount(); j < cols; ++j) {
                fileListSize = ((ImageElement) dataset.getObjectValue(i, j, seriesIndex)).getFiles().size();
                if (fileListSize > 0) {
                    break outer;
                }
            }
        }
        // Math.max turns the -1 of an empty dataset into a zero-length result.
        int[] count = new int[Math.max(fileListSize, 0)];
        for (int rowIndex = 0, rowCount = dataset.getRowCount(); rowIndex < rowCount; ++rowIndex) {
            for (int j = 0, cols = dataset.getColumnCount(); j < cols; ++j) {
                ImageElement imageElement = (ImageElement) dataset.getObjectValue(rowIndex, j, seriesIndex);
                List<Collection<File>> fileList = imageElement.getFiles();
                int size = fileList.size();
                // A cell with a longer list than any seen so far widens the array, padding new
                // positions with zero.
                if (size > count.length) {
                    count = Arrays.copyOf(count, size);
                }
                for (int k = 0; k < size; ++k) {
                    count[k] = Math.max(count[k], fileList.get(k).size());
                }
            }
        }
        return count;
    }

    /**
     * Removing through the iterator lets the set be pruned while it is being walked.
     */
    private static void filter(Set<File> set, Map<String, List<Comparable>> neitherMetadataNameToValues, ImageTypePanel imageTypePanel) {
        for (Iterator<File> it = set.iterator(); it.hasNext(); ) {
            File f = it.next();
            if (isFileFiltered(f, neitherMetadataNameToValues, imageTypePanel)) {
                it.remove();
            }
        }
    }

    /**
     * Each tuple starts from all available files and is narrowed by retainAll with the files of
     * each of its values. A name the type lacks, or a value with no file list, leaves the set
     * unchanged. With A1 → {f1, f2} and B2 → {f2, f3}, tuple [A1, B2] keeps {f2}.
     */
    private static Set<File>[] getFiles(Set<List<Comparable>> heatMapRowOrColumnsProduct, List<String> selectedRowMetadataItems, Set<File> availableFiles, ImageTypePanel imageTypePanel) {
        Set<File>[] array = new Set[heatMapRowOrColumnsProduct.size()];
        int index = 0;

        Map<String, Map<Comparable, List<File>>> metadataNameToValueToFiles = imageTypePanel.getMetadataNameToValueToFiles();
        for (List<Comparable> rowOrColumnNamesList : heatMapRowOrColumnsProduct) {
            Set<File> set = new HashSet<>(availableFiles);
            array[index] = set;

            int size = rowOrColumnNamesList.size();
            for (int j = 0; j < size; ++j) {
                // Tuple element j pairs with item j of the passed name list, which for columns is
                // the column name list despite the parameter name.
                Map<Comparable, List<File>> valueToFiles = metadataNameToValueToFiles.get(selectedRowMetadataItems.get(j));
                Comparable metadataValue = rowOrColumnNamesList.get(j);

                List<File> files = valueToFiles != null ? valueToFiles.get(metadataValue) : null;

                if (files != null) {
                    set.retainAll(files);
                }
            }
            index += 1;
        }

        return array;
    }

    /**
     * Values are copied into HashSets, so within a name the tuple order follows hash order rather
     * than check box order. {A:[a1, a2], B:[b1]} gives {[a1, b1], [a2, b1]}, while a name with no
     * checked values makes the product empty.
     */
    private static Set<List<Comparable>> getProduct(final Map<String, List<Comparable>> metadataNameToValuesMap) {
        List<Set<Comparable>> allValueList = new ArrayList<>();
        for (String metadataName : metadataNameToValuesMap.keySet()) {
            List<Comparable> values = metadataNameToValuesMap.get(metadataName);
            allValueList.add(new HashSet<Comparable>(values));
        }
        return Sets.cartesianProduct(allValueList);
    }

    /**
     * A file passes only if, for every name in the filter that its image type defines, it appears
     * in the file list of at least one checked value. A filter name with every value unchecked
     * drops all files of types defining it, and an empty filter keeps all of them.
     */
    private static boolean isFileFiltered(File f, Map<String, List<Comparable>> metadataNamesToValuesFilter, ImageTypePanel imageTypePanel) {
        for (String metadataName : metadataNamesToValuesFilter.keySet()) {
            Map<Comparable, List<File>> valueToFiles = imageTypePanel.getMetadataNameToValueToFiles().get(metadataName);
            // A filter name this type does not define puts no constraint on its files.
            if (valueToFiles == null) {
                continue;
            }

            List<Comparable> allowedValues = metadataNamesToValuesFilter.get(metadataName);
            boolean found = false;
            for (Comparable value : allowedValues) {
                List<File> filesForMetadataValue = valueToFiles.get(value);
                if (filesForMetadataValue != null) {
                    if (filesForMetadataValue.contains(f)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each type, cell (i, j) receives the files in both rowSet[i] and columnSet[j]. When
     * several match, they are ordered by plate then well and cut to the first maxImages: six
     * matches with a limit of 4 keep the first four after sorting. Each type with a non-empty
     * intersection appends one list to the cell, so a cell holds at most one list per selected
     * type.
     */
    private static void setDatasetFiles(Dataset dataset, List<Set<File>[]> rowSets, List<Set<File>[]> columnSets, List<ImageTypePanel> imageTypePanels, int maxImages) {
        int seriesIndex = DatasetUtil.getSeriesIndex(dataset, ImageElement.class);

        for (int typeIndex = 0; typeIndex < rowSets.size(); ++typeIndex) {
            ImageTypePanel imageTypePanel = imageTypePanels.get(typeIndex);
            Set<File>[] rowSet = rowSets.get(typeIndex);
            Set<File>[] columnSet = columnSets.get(typeIndex);
            for (int i = 0, rows = rowSet.length; i < rows; ++i) {
                for (int j = 0, cols = columnSet.length; j < cols; ++j) {
                    // Sets.intersection yields a live view of both sets; it is replaced by a new
                    // list only when sorting or trimming.
                    Collection<File> intersection = Sets.intersection(rowSet[i], columnSet[j]);
                    if (intersection.size() > 1) {
                        List<FileSortingHelper> tmp = new ArrayList<FileSortingHelper>();
                        for (File f : intersection) {
                            tmp.add(new FileSortingHelper(f, imageTypePanel));
                        }
                        Collections.sort(tmp);
                        intersection = new ArrayList<>();
                        for (FileSortingHelper fsh : tmp) {
                            intersection.add(fsh.file);
                        }
                    }

                    ImageElement element = (ImageElement) dataset.getObjectValue(i, j, seriesIndex);
                    if (intersection.size() > 0) {
                        if (intersection.size() > maxImages) {
                            List<File> tmp = new ArrayList<>();
                            for (File f : intersection) {
                                tmp.add(f);
                                if (tmp.size() == maxImages) {
                                    break;
                                }
                            }
                            intersection = tmp;
                        }
                        element.add(intersection);
                    }
                }
            }
        }
    }

    /**
     * Sort key for one file, made of its plate and well values. A missing group or a null value
     * becomes "", so compareTo is never called on null.
     */
    private static class FileSortingHelper implements Comparable<FileSortingHelper> {
        private File file;
        private Comparable plate;
        private Comparable well;

        public FileSortingHelper(File f, ImageTypePanel imageTypePanel) {
            this.file = f;
            this.plate = imageTypePanel.containsGroup("Plate") ? imageTypePanel.getValue(f, "Plate") : "";
            this.well = imageTypePanel.containsGroup("Well") ? imageTypePanel.getValue(f, "Well") : "";
            if (this.plate == null) {
                this.plate = "";
            }
            if (this.well == null) {
                this.well = "";
            }
        }

        /**
         * Ties on plate fall back to well. When both tie the result is 0, and Collections.sort,
         * being stable, keeps such files in the intersection's iteration order.
         */
        public int compareTo(FileSortingHelper obj) {
            int c = plate.compareTo(obj.plate);
            if (c == 0) {
                c = well.compareTo(obj.well);
            }
            return c;
        }
    }
}
