/*
 * Builds the Swing editor for conditional drawing on a heat map, where each condition pairs a
 * two-sided numeric test on one numeric dataset with a shape, a border and a fill. The outer panel
 * wraps a FilterPanel in a scroll pane. FilterPanel stacks one closeable BetweenFilterPanel per
 * condition in a one-column form whose rows grow as conditions are added. Each BetweenFilterPanel
 * edits a PredicateAndShape object it shares with the DefaultElementPainter, and after each change
 * re-assigns the heat map panel's current painter to itself. Conditions the painter already holds
 * are shown at construction, and rebuild() refreshes every dataset list from the project.
 */
package org.tornenex.genee.chart;

import com.google.common.base.Function;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.ColorComboBox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.tornenex.genee.filter.AbstractFloatFilter;
import org.tornenex.genee.filter.GT;
import org.tornenex.genee.filter.GTE;
import org.tornenex.genee.filter.LT;
import org.tornenex.genee.filter.LTE;
import org.tornenex.genee.gui.CloseablePanel;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.BasicMapEntry;
import org.tornenex.genee.heatmap.DefaultElementPainter;
import org.tornenex.genee.heatmap.ElementPainter;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.ParserHelper;
import org.tornenex.genee.matrix.DatasetUtil;

public class ConditionalDrawingOptionsPanel extends JPanel {
    /**
     * Kept so that rebuild() can read the project that is current when it is called.
     */
    private HeatMapPanel heatMapPanel;
    private FilterPanel filterPanel;

    public ConditionalDrawingOptionsPanel(HeatMapPanel heatMapPanel) {
        this.heatMapPanel = heatMapPanel;
        filterPanel = new FilterPanel(heatMapPanel);

        setLayout(new BorderLayout());
        add(UIUtil.createNoBorderScrollPane(filterPanel.getComponent()));

        ElementPainter painter = heatMapPanel.getElementPainter();
        // Existing conditions get panels only through AddFilterControl.add, not through the
        // painter's addShape, because getAllPredicates shows the painter already holds them. With
        // any other painter type the list starts empty.
        if (painter instanceof DefaultElementPainter) {
            List<DefaultElementPainter.PredicateAndShape> predicates = ((DefaultElementPainter) painter).getAllPredicates();
            for (DefaultElementPainter.PredicateAndShape p : predicates) {
                filterPanel.addFilterControl.add(new BetweenFilterPanel(heatMapPanel, p));
            }
        }
    }

    /**
     * Walks the whole component tree under the scroll pane, so panels nested inside their
     * CloseablePanel wrappers are found. Each BetweenFilterPanel's dataset list is refilled from
     * the project as it is at call time.
     */
    public void rebuild() {
        UIUtil.applyRecursively(filterPanel.getComponent(), new Function<Component, Void>() {
            @Override
            public Void apply(Component c) {
                if (c instanceof BetweenFilterPanel) {
                    rebuildDatasetCombobox(heatMapPanel.getProject(), ((BetweenFilterPanel)c).datasetComboBox);
                }
                return null;
            }
        });
    }

    /**
     * Refills the list with the names of the original dataset's series whose type is Number, then
     * passes the earlier choice back to setSelectedItem. When there was no earlier choice, index 0
     * is chosen. An empty name list leaves the box empty with nothing selected.
     */
    public static void rebuildDatasetCombobox(final Project project, JComboBox datasetComboBox) {
        // Read before clearing, since removeAllItems drops the current selection.
        Object selection = datasetComboBox.getSelectedItem();
        datasetComboBox.removeAllItems();

        for (final String name : DatasetUtil.getSeriesNames(project.getOriginalDataset(), Number.class)) {
            datasetComboBox.addItem(name);
        }

        if (selection != null) {
            datasetComboBox.setSelectedItem(selection);
        } else if(datasetComboBox.getItemCount() > 0) {
            datasetComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Edits one condition: a BetweenFilter whose two float tests, f1 and f2, are set by comparison
     * combo boxes and value fields, plus the dataset, shape, border and fill of the shared
     * PredicateAndShape.
     */
    private static class BetweenFilterPanel extends JPanel {
        /**
         * These values are stored in the combo entries and decoded by createAbstractFloatFilter.
         * They are not the entries' positions, which run >, >=, <, <= as 0 to 3. For example,
         * picking ">=" at position 1 yields value 2 and so a GTE filter.
         */
        protected static final int GREATER_THAN = 0;
        protected static final int GREATER_THAN_OR_EQUAL = 2;
        protected static final int LESS_THAN = 1;
        protected static final int LESS_THAN_OR_EQUAL = 3;
        private HeatMapPanel heatMapPanel;
        private ShapeComboBox shapeComboBox;
        private JComboBox datasetComboBox;
        private DefaultElementPainter.PredicateAndShape predicateAndShape;

        /**
         * Starts a fresh condition: an empty BetweenFilter, shape 0 of size 12 with shape index 0,
         * and no dataset name, so the main constructor stores the first listed dataset.
         */
        public BetweenFilterPanel(final HeatMapPanel heatMapPanel) {
            this(heatMapPanel, new DefaultElementPainter.PredicateAndShape(
                    new BetweenFilter(),
                    ShapeUtil.getShape(0, 12.0f),
                    0,
                    null));
        }

        // Indices follow the entry order of the comparison combo boxes: ">", ">=", "<", "<="
        private static void selectRangeComboBox(JComboBox comboBox, Object filter) {
            // A filter of none of the four types, including null, leaves the combo's current
            // selection unchanged.
            if (filter instanceof GT) {
                comboBox.setSelectedIndex(0);
            } else if (filter instanceof GTE) {
                comboBox.setSelectedIndex(1);
            } else if (filter instanceof LT) {
                comboBox.setSelectedIndex(2);
            } else if (filter instanceof LTE) {
                comboBox.setSelectedIndex(3);
            }
        }

        /**
         * Builds the controls around the given PredicateAndShape and writes every edit straight
         * into it. That object is the one the painter holds when it came from getAllPredicates or
         * was passed to addShape.
         */
        public BetweenFilterPanel(final HeatMapPanel heatMapPanel, final DefaultElementPainter.PredicateAndShape predicateAndShape) {
            this.heatMapPanel = heatMapPanel;
            this.predicateAndShape = predicateAndShape;

            datasetComboBox = UIUtil.createComboBox();
            rebuildDatasetCombobox(heatMapPanel.getProject(), datasetComboBox);
            // A stored dataset name wins. Otherwise the first listed name is stored, which is null
            // when the project has no numeric series.
            if (predicateAndShape.getDatasetName() != null) {
                datasetComboBox.setSelectedItem(predicateAndShape.getDatasetName());
            } else {
                predicateAndShape.setDatasetName((String) datasetComboBox.getItemAt(0));
            }
            // Registered after the initial fill and selection, so those steps never reach this
            // listener.
            datasetComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A cleared box gives index -1, which is recorded as a null dataset name.
                    String dataset = datasetComboBox.getSelectedIndex() >= 0? (String)datasetComboBox.getSelectedItem()  : null;
                    predicateAndShape.setDatasetName(dataset);
                    // Unlike the other listeners, this one re-assigns the painter only when it is
                    // a DefaultElementPainter.
                    if (heatMapPanel.getElementPainter() instanceof DefaultElementPainter) {
                        heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());
                    }
                }
            });

            final JComboBox lowerComboBox = UIUtil.createComboBox(new BasicMapEntry[] {
                    new BasicMapEntry(">", GREATER_THAN),
                    new BasicMapEntry(">=", GREATER_THAN_OR_EQUAL),
                    new BasicMapEntry("<", LESS_THAN),
                    new BasicMapEntry("<=", LESS_THAN_OR_EQUAL)
            });

            // The predicate must be a BetweenFilter; any other type throws ClassCastException
            // here.
            BetweenFilter filter = (BetweenFilter) predicateAndShape.getPredicate();

            selectRangeComboBox(lowerComboBox, filter.f1);

            // Changing the comparison replaces f1 with a new filter object but carries the old
            // threshold over. For example, switching ">" to ">=" keeps a typed 5.0 as 5.0.
            lowerComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Re-read on every event rather than captured, so the listener always works on
                    // the filter currently stored in the PredicateAndShape.
                    BetweenFilter filter = (BetweenFilter) predicateAndShape.getPredicate();
                    float val = filter.f1.getValue();
                    // The entry's stored value, not its position, picks the filter class. All four
                    // entries carry one of the four known constants, so the result is never null
                    // here.
                    filter.f1 = createAbstractFloatFilter((Integer) ((BasicMapEntry) lowerComboBox.getSelectedItem()).getValue());
                    filter.f1.setValue(val);
                    heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());
                }
            });

            final JComboBox upperComboBox =  UIUtil.createComboBox(new BasicMapEntry[] {
                    new BasicMapEntry(">", GREATER_THAN),
                    new BasicMapEntry(">=", GREATER_THAN_OR_EQUAL),
                    new BasicMapEntry("<", LESS_THAN),
                    new BasicMapEntry("<=", LESS_THAN_OR_EQUAL)
            });

            selectRangeComboBox(upperComboBox, filter.f2);

            upperComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same replacement as for the lower test, applied to f2.
                    BetweenFilter filter = (BetweenFilter) predicateAndShape.getPredicate();
                    float val = filter.f2.getValue();
                    filter.f2 = createAbstractFloatFilter((Integer) ((BasicMapEntry) upperComboBox.getSelectedItem()).getValue());
                    filter.f2.setValue(val);
                    heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());
                }
            });

            CellConstraints cc = new CellConstraints();

            // A NaN threshold shows as an empty field. Null text or text that fails to parse sets
            // the threshold back to NaN.
            TimerTextField lowerValueTextField = new TimerTextField(
                    Float.isNaN(filter.f1.getValue()) ? "" : Formatter.toString(Float.valueOf(filter.f1.getValue()))
            ) {
                // Overrides TimerTextField.update. A NumberFormatException clears the lower
                // threshold to NaN instead of keeping the last parsed number.
                public void update() {
                    try {
                        String text = getText();
                        if (text != null) {
                            setLowerValue(ParserHelper.parseFloat(text.trim()));
                        } else {
                            setLowerValue(Float.NaN);
                        }
                    } catch (NumberFormatException nfe) {
                        setLowerValue(Float.NaN);
                    }
                }
            };

            TimerTextField upperValueTextField = new TimerTextField(
                    Float.isNaN(filter.f2.getValue()) ? "" : Formatter.toString(Float.valueOf(filter.f2.getValue()))
            ) {
                // Mirrors the lower field but writes to f2 through setUpperValue.
                public void update() {
                    try {
                        String text = getText();
                        if (text != null) {
                            setUpperValue(ParserHelper.parseFloat(text.trim()));
                        } else {
                            setUpperValue(Float.NaN);
                        }
                    } catch (NumberFormatException nfe) {
                        setUpperValue(Float.NaN);
                    }
                }
            };

            // Components sit on odd columns 1 to 9, so the row reads like "> 2 and <= 8".
            JPanel topPanel = new JPanel(new FormLayout(UIUtil.createColumnStringForFormLayout(5), "p"));
            topPanel.add(lowerComboBox, cc.xy(1, 1));
            topPanel.add(lowerValueTextField, cc.xy(3, 1));
            topPanel.add(new JLabel("and"), cc.xy(5, 1));
            topPanel.add(upperComboBox, cc.xy(7, 1));
            topPanel.add(upperValueTextField, cc.xy(9, 1));

            FormBuilder bottomPanel = new FormBuilder();
            bottomPanel.nextRow();
            bottomPanel.addLabel("Shape:");
            shapeComboBox = new ShapeComboBox();
            // The stored shape index is handed to the combo as the item to select.
            shapeComboBox.setSelectedItem(predicateAndShape.getShapeIndex());
            shapeComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Shape shape = shapeComboBox.getSelectedShape();
                    // Both the Shape and its index are stored, so a later panel for this condition
                    // can reselect it via getShapeIndex.
                    predicateAndShape.setShape(shape, shapeComboBox.getSelectedIndex());
                    heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());

                }
            });
            bottomPanel.add(shapeComboBox);
            bottomPanel.nextRow();
            bottomPanel.addLabel("Border Color:");
            final ColorComboBox borderColorComboBox = new ColorComboBox();
            borderColorComboBox.setSelectedColor(predicateAndShape.getBorderColor());
            borderColorComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Color color = borderColorComboBox.getSelectedColor();
                    predicateAndShape.setBorderColor(color);
                    heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());
                }
            });
            bottomPanel.add(borderColorComboBox);
            bottomPanel.nextRow();
            bottomPanel.addLabel("Border Thickness:");
            // Shows the current line width when the stroke is a BasicStroke, otherwise "1".
            TimerTextField borderThicknessTextField = new TimerTextField(
                    predicateAndShape.getBorderStroke() instanceof BasicStroke ?
                            Formatter.format(((BasicStroke) predicateAndShape.getBorderStroke()).getLineWidth()) :
                            "1"
            ) {
                public void update() {
                    // Null or unparsable text falls back to a width of 1.0 rather than NaN. A new
                    // BasicStroke is stored on each update.
                    float border = 1.0f;
                    try {
                        String text = getText();
                        if (text != null) {
                            border = ParserHelper.parseFloat(text.trim());
                        }
                    } catch (NumberFormatException nfe) {
                    }
                    predicateAndShape.setBorderStroke(new BasicStroke(border));
                    heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());
                }
            };
            bottomPanel.add(borderThicknessTextField);
            bottomPanel.nextRow();
            bottomPanel.addLabel("Fill Color:");
            final ColorComboBox fillColorComboBox = new ColorComboBox();
            fillColorComboBox.setSelectedColor(predicateAndShape.getFillColor());
            fillColorComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Color color = fillColorComboBox.getSelectedColor();
                    predicateAndShape.setFillColor(color);
                    heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());
                }
            });
            bottomPanel.add(fillColorComboBox);

            FormBuilder datasetFormBuilder = new FormBuilder();
            datasetFormBuilder.nextRow();
            datasetFormBuilder.addLabel("Dataset:");
            datasetFormBuilder.add(datasetComboBox);

            // Stacks the dataset row at the top, the comparison row in the centre and the drawing
            // options below.
            setLayout(new BorderLayout());
            add(datasetFormBuilder.getPanel(), BorderLayout.NORTH);
            add(topPanel);
            add(bottomPanel.getPanel(), BorderLayout.SOUTH);
        }

        /**
         * Returns an empty string, which AddFilterControl.add passes as the CloseablePanel title,
         * so condition panels carry no title text.
         */
        public String toString() {
            return "";
        }

        /**
         * Maps one of the four comparison constants to a new filter with an unset value; any other
         * number returns null.
         */
        protected AbstractFloatFilter createAbstractFloatFilter(int comparison) {
            if (comparison == GREATER_THAN) {
                return new GT();
            } else if (comparison == LESS_THAN) {
                return new LT();
            } else if (comparison == GREATER_THAN_OR_EQUAL) {
                return new GTE();
            } else if (comparison == LESS_THAN_OR_EQUAL) {
                return new LTE();
            }
            return null;
        }

        /**
         * Both setters change the current filter's threshold in place and then re-assign the
         * painter. They are called from the value fields' update().
         */
        protected void setLowerValue(float value) {
            BetweenFilter filter = (BetweenFilter) predicateAndShape.getPredicate();
            filter.f1.setValue(value);
            heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());
        }

        private void setUpperValue(float value) {
            BetweenFilter filter = (BetweenFilter) predicateAndShape.getPredicate();
            filter.f2.setValue(value);
            heatMapPanel.setElementPainter(heatMapPanel.getElementPainter());
        }
    }

    /**
     * Owns the scroll pane that holds the condition list. filtersPanel uses a one-column
     * FormLayout that starts with no rows and gains one per added condition.
     */
    private static class FilterPanel {
        private CellConstraints cc = new CellConstraints();
        private JPanel filtersPanel;
        private JScrollPane filtersScrollPane;
        private FormLayout formLayout;
        private HeatMapPanel heatMapPanel;
        private AddFilterControl addFilterControl;

        public FilterPanel(HeatMapPanel heatMapPanel) {
            this.heatMapPanel = heatMapPanel;

            FormBuilder topPanel = new FormBuilder();
            formLayout = new FormLayout("p", "");
            filtersPanel = new JPanel(formLayout);
            filtersPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

            // The north slot holds an empty FormBuilder panel and the conditions fill the centre.
            // The Add Condition control sits south, so it always follows the last condition.
            JPanel filtersPanelPlusAddButton = new JPanel(new BorderLayout());
            filtersPanelPlusAddButton.add(topPanel.getPanel(), BorderLayout.NORTH);
            filtersPanelPlusAddButton.add(filtersPanel, BorderLayout.CENTER);
            addFilterControl = new AddFilterControl();
            filtersPanelPlusAddButton.add(addFilterControl.getComponent(), BorderLayout.SOUTH);

            // Only vertical scrolling is offered, and the scroll pane's border is removed.
            filtersScrollPane = new JScrollPane(filtersPanelPlusAddButton, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            filtersScrollPane.setBorder(null);
        }

        public Component getComponent() {
            return filtersScrollPane;
        }

        /**
         * Holds the Add Condition button and the add method. Both the button and the outer
         * constructor use add to place a condition panel in the list.
         */
        private class AddFilterControl {
            private JPanel mainPanel;
            private JComponent panel;

            public AddFilterControl() {
                JButton addShapeButton = new JButton("Add Condition");
                addShapeButton.setOpaque(false);

                panel = new JPanel();
                panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                panel.setLayout(new GridBagLayout());
                panel.add(addShapeButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                // The glue in row 1 has weight 1 and fills both ways, so it takes the spare space
                // and the button keeps its preferred size at the top left.
                panel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                addShapeButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // New conditions are only possible with a DefaultElementPainter; with any
                        // other painter the click does nothing.
                        ElementPainter painter = FilterPanel.this.heatMapPanel.getElementPainter();
                        if (painter instanceof DefaultElementPainter) {
                            BetweenFilterPanel filterPanel = new BetweenFilterPanel(FilterPanel.this.heatMapPanel);
                            // The panel is placed first, then its PredicateAndShape is registered
                            // with the painter, and finally the painter is re-assigned. This is
                            // the only place here that calls addShape.
                            add(filterPanel);
                            ((DefaultElementPainter)painter).addShape(filterPanel.predicateAndShape);
                            FilterPanel.this.heatMapPanel.setElementPainter(FilterPanel.this.heatMapPanel.getElementPainter());
                        }
                    }
                });

                mainPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
                mainPanel.add(panel);
            }

            public JComponent getComponent() {
                return mainPanel;
            }

            /**
             * Wraps the panel in a CloseablePanel and puts it in a newly appended last row. The
             * row index comes from getRowCount after the append, so with two conditions shown the
             * third lands in row 3.
             */
            private void add(final BetweenFilterPanel filterPanel) {
                FilterPanel.this.formLayout.appendRow(UIUtil.decodeRowSpec("p"));

                final CloseablePanel closeablePanel = new CloseablePanel(filterPanel, filterPanel.toString(), true);

                ActionListener enabledActionListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The enabled flag is written to the PredicateAndShape even when the
                        // painter is not a DefaultElementPainter; only the re-assignment is
                        // skipped.
                        boolean enabled = closeablePanel.isEnabled();
                        ElementPainter painter = FilterPanel.this.heatMapPanel.getElementPainter();
                        filterPanel.predicateAndShape.setEnabled(enabled);
                        if (painter instanceof DefaultElementPainter) {
                            FilterPanel.this.heatMapPanel.setElementPainter(FilterPanel.this.heatMapPanel.getElementPainter());
                        }
                    }
                };
                closeablePanel.addEnabledActionListener(enabledActionListener);

                ActionListener deleteActionListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Removes the wrapper from the list and, for a DefaultElementPainter,
                        // removes the condition from the painter. revalidate and repaint then lay
                        // out the shorter list.
                        FilterPanel.this.filtersPanel.remove(closeablePanel.getComponent());
                        ElementPainter painter = FilterPanel.this.heatMapPanel.getElementPainter();
                        if (painter instanceof DefaultElementPainter) {
                            ((DefaultElementPainter)painter).removeShape(filterPanel.predicateAndShape);
                            FilterPanel.this.heatMapPanel.setElementPainter(FilterPanel.this.heatMapPanel.getElementPainter());
                        }
                        FilterPanel.this.filtersPanel.revalidate();
                        FilterPanel.this.filtersPanel.repaint();
                    }
                };

                closeablePanel.addCloseActionListener(deleteActionListener);

                FilterPanel.this.filtersPanel.add(closeablePanel.getComponent(), FilterPanel.this.cc.xy(1, FilterPanel.this.formLayout.getRowCount()));
                // revalidate and repaint are needed because the list can change after the panel is
                // already on screen.
                FilterPanel.this.filtersPanel.revalidate();
                FilterPanel.this.filtersPanel.repaint();
            }
        }
    }
}
