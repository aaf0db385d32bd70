/*
 * Builds a Swing form that edits the color scheme of a HeatMapPanel and keeps the two in step.
 * Most control listeners write one property into the scheme returned by
 * heatMapPanel.getColorScheme(), then reset the gradient chooser's min and max from the scheme and
 * invalidate the heat map image. The scheme is fetched fresh on every use, so a scheme swapped in
 * by setColorScheme is picked up without rewiring. The show flags and globalSettings must be set
 * before createPanel, and configureValues must run after it. Schemes come either from a static
 * list of built-in presets or from child nodes of a "color.scheme" preferences node.
 */
package org.tornenex.genee.heatmap;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.tornenex.genee.category.QualitativeColorSchemes;
import org.tornenex.genee.chart.ConditionalDrawingOptionsPanel;
import org.tornenex.genee.gui.ButtonGroupHelper;
import org.tornenex.genee.gui.EditColorButton;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.MetadataComboBoxInputParameter;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;
import org.jdesktop.swingx.multislider.ThumbDataEvent;
import org.jdesktop.swingx.multislider.ThumbDataListener;

public class HeatMapColorSchemeOptionsPanel implements ActionListener {
    /**
     * Filled once by the static initializer. Its order is also the order of the first combo box
     * entries, so an index below its size marks a built-in preset.
     */
    private static ArrayList<PredefinedColorScheme> PREDEFINED_SCHEMES;
    private JRadioButton customGlobalMaxRadioButton;
    private JRadioButton customGlobalMinRadioButton;
    private JComboBox datasetComboBox;
    private JCheckBox discreteCheckBox;
    private JLabel discreteDetailsLabel;
    private JRadioButton globalColorButton;

    private TimerTextField globalMaxTextField;
    private TimerTextField globalMinTextField;

    /**
     * Title of the global settings separator; null drops the separator but the global controls are
     * still built.
     */
    private String globalSettings = "Global Settings";
    private LinearGradientChooserPanel gradientChooserPanel;
    private HeatMapPanel heatMapPanel;
    private JCheckBox logScaleCheckBox;
    private EditColorButton missingColorButton;

    private JRadioButton relativeColorButton;
    private TimerTextField rowMaxTextField;
    private TimerTextField rowMinTextField;
    private JRadioButton scaleUsingRowMinMax;

    /**
     * Read by createPanel, configureValues and enableComponents. The missing-color button exists
     * only if this was true when createPanel ran.
     */
    private boolean showMissingColor = true;
    private boolean showPredefined = true;
    /**
     * The relative buttons, row-scaling buttons, row text fields and column-scaling controls exist
     * only if this was true when createPanel ran.
     */
    private boolean showRelativeSettings = true;
    /**
     * Kept in a field so that configureValues can detach it while it sets the chooser's colors and
     * range, and can reattach the same instance afterwards.
     */
    private ThumbDataListener thumbDataListener;
    /**
     * Text of the separator above the gradient chooser.
     */
    private String title = "Color Settings";
    private JRadioButton useDataset10;
    private JRadioButton useDataset90;
    private JRadioButton useDatasetMax;
    private JRadioButton useDatasetMin;
    private JRadioButton zMADButton;
    private JRadioButton zScoreButton;
    private MetadataComboBoxInputParameter scaleColumnsSeparatelyField;
    private JCheckBox scaleColumnsSeparatelyCheckBox;

    /**
     * Scans the presets for an exact, case-sensitive match on short name and applies only the
     * first match to s, in place. An unknown name leaves s unchanged, and shortName must not be
     * null because equals is called on it. For example, "ratio" sets custom global limits of -3
     * and 3 and a blue, white, red gradient.
     */
    public static void loadPredefinedColorScheme(HeatMapColorScheme s, String shortName) {
        for (final PredefinedColorScheme item : PREDEFINED_SCHEMES) {
            if (shortName.equals(item.shortName)) {
                item.load(s);
                break;
            }
        }
    }

    /**
     * Only stores the panel; no widgets exist until createPanel runs.
     */
    public HeatMapColorSchemeOptionsPanel(HeatMapPanel heatMapPanel) {
        this.heatMapPanel = heatMapPanel;
    }

    /**
     * Dispatches on the event source, and each branch writes one setting into the scheme. Branches
     * that change relative mode or row scaling also rerun enableComponents, because those settings
     * decide which controls are usable. An event from any source, even one not matched, still runs
     * the shared tail below.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // row scaling modes: 2 = row min/max, 3 = z-score, 4 = median absolute deviation
        if (e.getSource() == relativeColorButton || e.getSource() == globalColorButton) {
            // True for the Relative button and false for the Global button, so one branch serves
            // both.
            final boolean relative = e.getSource() == relativeColorButton;
            heatMapPanel.getColorScheme().setRelative(relative);
            enableComponents();
        } else if (e.getSource() == missingColorButton) {
            heatMapPanel.getColorScheme().setMissingColor(missingColorButton.getColor());
        } else if (e.getSource() == zScoreButton) {
            heatMapPanel.getColorScheme().setRowScalingMode(3);
            enableComponents();
        } else if (e.getSource() == scaleUsingRowMinMax) {
            heatMapPanel.getColorScheme().setRowScalingMode(2);
            enableComponents();
        } else if (e.getSource() == zMADButton) {
            heatMapPanel.getColorScheme().setRowScalingMode(4);
            enableComponents();
        } else if (e.getSource() == logScaleCheckBox) {
            heatMapPanel.getColorScheme().setLogScale(logScaleCheckBox.isSelected());
        } else if (e.getSource() == discreteCheckBox) {
            heatMapPanel.getColorScheme().setDiscrete(discreteCheckBox.isSelected());
            // The chooser is given the colors and fractions again with the new discrete flag, so
            // it redraws in the matching style. The image is invalidated here and again by the
            // shared tail.
            gradientChooserPanel.setColors(heatMapPanel.getColorScheme().isDiscrete(), heatMapPanel.getColorScheme().getColors(), heatMapPanel.getColorScheme().getFractions());
            heatMapPanel.invalidateImage();
            // The label explaining interval end points is shown only while discrete colors are on.
            discreteDetailsLabel.setVisible(discreteCheckBox.isSelected());
        } else if (e.getSource() == datasetComboBox) {
            // JComboBox returns null when nothing is selected, and that null is stored as the
            // dataset name.
            String name = (String) datasetComboBox.getSelectedItem();
            heatMapPanel.getColorScheme().setDatasetName(name);
        } else if (e.getSource() == scaleColumnsSeparatelyCheckBox) {
            // The metadata field is usable only while the checkbox is both enabled and selected.
            // The field's current value is passed to the scheme while the checkbox is selected,
            // and no field otherwise.
            scaleColumnsSeparatelyField.setEnabled(scaleColumnsSeparatelyCheckBox.isEnabled() && scaleColumnsSeparatelyCheckBox.isSelected());
            heatMapPanel.getColorScheme().setSeparateColorSchemesForColumnMetadataField(scaleColumnsSeparatelyCheckBox.isSelected() ? scaleColumnsSeparatelyField.getParameterValue() : null);
        }  else if (e.getSource() == scaleColumnsSeparatelyField) {
            // Stores the field's value without looking at the checkbox.
            heatMapPanel.getColorScheme().setSeparateColorSchemesForColumnMetadataField(scaleColumnsSeparatelyField.getParameterValue());
        }

        // Every handled change can move the scheme's effective range, for example switching
        // between relative and global, so the chooser's range is refreshed after every branch.
        gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
        heatMapPanel.invalidateImage();
    }

    /**
     * Lays out the form from top to bottom: dataset, color settings, optional relative settings,
     * global minimum and maximum, and optional presets. Initial selections come from the current
     * scheme. This object is registered as the action listener of the shared controls only near
     * the end, after their initial state is set. The global controls read the scheme with null
     * checks, but the dataset, gradient and row setup dereference it directly.
     */
    public JPanel createPanel() {
        // Enabling or disabling the form cascades to every descendant and, explicitly, to the
        // gradient chooser as well.
        JPanel panel = new JPanel() {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                UIUtil.setChildrenEnabledRecursively(this, enabled);
                UIUtil.setChildrenEnabledRecursively(gradientChooserPanel, enabled);
            }
        };

        FormBuilder formBuilder = new FormBuilder(panel);
        formBuilder.addSeparator("Dataset");
        formBuilder.addLabel("Color by:");
        datasetComboBox = UIUtil.createComboBox();
        // The combo box is filled from the project's datasets before this object is added as its
        // listener, so filling it does not reach actionPerformed.
        ConditionalDrawingOptionsPanel.rebuildDatasetCombobox(heatMapPanel.getProject(), datasetComboBox);
        formBuilder.add(datasetComboBox);

        formBuilder.addSeparator(title);

        if (showRelativeSettings) {
            formBuilder.addLabel("Color scheme:");
            relativeColorButton = new JRadioButton("Relative");
            formBuilder.add(relativeColorButton);
            globalColorButton = new JRadioButton("Global");
            formBuilder.nextSmallRow();
            formBuilder.add(globalColorButton);

            // Grouping makes Relative and Global mutually exclusive.
            final ButtonGroup bg1 = new ButtonGroup();
            bg1.add(relativeColorButton);
            bg1.add(globalColorButton);
        }

        gradientChooserPanel = new LinearGradientChooserPanel();
        gradientChooserPanel.setColors(heatMapPanel.getColorScheme().isDiscrete(), heatMapPanel.getColorScheme().getColors(), heatMapPanel.getColorScheme().getFractions());
        // Any thumb change, whether a move, an add, a removal or a value edit, goes through the
        // same update, which copies the chooser's whole stop list back into the scheme.
        thumbDataListener = new ThumbDataListener() {
            @Override
            public void positionChanged(ThumbDataEvent e) {
                update();
            }

            @Override
            public void thumbAdded(ThumbDataEvent e) {
                update();
            }

            @Override
            public void thumbRemoved(ThumbDataEvent e) {
                update();
            }

            // Builds parallel arrays in the chooser's pair order, so fractions[i] belongs to
            // colors[i]. For example, thumbs at 0, 0.5 and 1 give fractions {0, 0.5, 1} and the
            // three colors in that order.
            public void update() {
                LinearGradientChooserPanel.FractionColorPair[] pairs = gradientChooserPanel.getFractionColorPairs();
                float[] fractions = new float[pairs.length];
                Color[] colors = new Color[pairs.length];
                for (int i = 0; i < fractions.length; i++) {
                    fractions[i] = pairs[i].getFraction();
                    colors[i] = pairs[i].getColor();
                }
                heatMapPanel.getColorScheme().setColors(colors, fractions);
                heatMapPanel.invalidateImage();
            }

            @Override
            public void valueChanged(ThumbDataEvent e) {
                update();
            }
        };
        gradientChooserPanel.addThumbDataListener(thumbDataListener);
        formBuilder.nextRow();
        formBuilder.add(gradientChooserPanel);

        formBuilder.nextRow();
        if (showMissingColor) {
            // The scheme's missing color is passed to the constructor and then set again
            // explicitly.
            missingColorButton = new EditColorButton(heatMapPanel.getColorScheme().getMissingColor());
            missingColorButton.setColor(heatMapPanel.getColorScheme().getMissingColor());
            formBuilder.addLabel("Missing color:");
            formBuilder.add(missingColorButton);
        }

        formBuilder.nextRow();
        logScaleCheckBox = new JCheckBox("Log scale", false);
        formBuilder.addSpanned(logScaleCheckBox);

        discreteCheckBox = new JCheckBox("Discrete colors", false);
        formBuilder.nextRow();
        formBuilder.addSpanned(discreteCheckBox);
        // Nothing here sets its visibility; actionPerformed and configureValues show it only while
        // discrete is selected.
        discreteDetailsLabel = UIUtil.createSmallLabel("Intervals include right end point and exclude left end point except for the lowest interval");
        discreteDetailsLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        formBuilder.nextRowNoSpace();
        formBuilder.addSpanned(discreteDetailsLabel);

        if (showRelativeSettings) {
            formBuilder.addSeparator("Relative Settings");

            // The helper puts the three row-scaling buttons in one exclusive group, and each
            // starts selected if the scheme's row mode equals its number.
            final ButtonGroupHelper bg = new ButtonGroupHelper();
            zScoreButton = bg.createRadioButton("Subtract row mean, divide by row standard deviation", heatMapPanel.getColorScheme().getRowScalingMode() == 3);
            zMADButton = bg.createRadioButton("Subtract row median, divide by row median absolute deviation", heatMapPanel.getColorScheme().getRowScalingMode() == 4);
            scaleUsingRowMinMax = bg.createRadioButton("Row minimum and row maximum", heatMapPanel.getColorScheme().getRowScalingMode() == 2);
            // Its selection is not set here; configureValues sets it from whether the scheme has a
            // column metadata field.
            scaleColumnsSeparatelyCheckBox = new JCheckBox("Scale columns separately by:");
            formBuilder.addFirstColumn(scaleColumnsSeparatelyCheckBox);
            // The field's choices are loaded from the project by init in configureValues.
            scaleColumnsSeparatelyField = new MetadataComboBoxInputParameter(false);
            formBuilder.add(scaleColumnsSeparatelyField);
            formBuilder.nextRow();
            formBuilder.addLabel("Color values using:");
            formBuilder.add(scaleUsingRowMinMax);
            formBuilder.nextSmallRow();
            formBuilder.add(zScoreButton);
            formBuilder.nextSmallRow();
            formBuilder.add(zMADButton);

            formBuilder.nextRow();
            formBuilder.addLabel("Row minimum:");
            // On each timed update the trimmed text is parsed as the row-normalized minimum. Text
            // that fails to parse is ignored, so the scheme keeps its previous value.
            // enableComponents disables this field under row min/max scaling (mode 2).
            rowMinTextField = new TimerTextField() {
                @Override
                public void update() {
                    try {
                        String text = getText().trim();
                        heatMapPanel.getColorScheme().setRowNormalizedMin(ParserHelper.parseFloat(text));
                        gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
                        heatMapPanel.invalidateImage();
                    } catch (NumberFormatException nfe) {
                    }
                }
            };
            // setTextNoUpdate shows the scheme's value without triggering update.
            rowMinTextField.setTextNoUpdate(Formatter.format(heatMapPanel.getColorScheme().getRowNormalizedMin()));
            formBuilder.add(rowMinTextField);

            formBuilder.nextRow();
            formBuilder.addLabel("Row maximum:");
            rowMaxTextField = new TimerTextField() {
                @Override
                public void update() {
                    try {
                        String text = getText().trim();
                        heatMapPanel.getColorScheme().setRowNormalizedMax(ParserHelper.parseFloat(text));
                        gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
                        heatMapPanel.invalidateImage();
                    } catch (NumberFormatException nfe) {
                    }
                }
            };
            // The maximum field is added first and then filled, the reverse of the minimum field's
            // order; both show the value without writing it back.
            formBuilder.add(rowMaxTextField);
            rowMaxTextField.setTextNoUpdate(Formatter.format(heatMapPanel.getColorScheme().getRowNormalizedMax()));
        }

        // A null title skips only the separator line.
        if (globalSettings != null) {
            formBuilder.addSeparator(globalSettings);
        }

        // global scaling modes: 0 = full dataset, 1 = percentile, 2 = custom cutoff
        final ButtonGroupHelper minGlobalButtonGroup = new ButtonGroupHelper();
        // With no scheme, Dataset minimum starts selected and the other minimum options start
        // cleared.
        useDatasetMin = minGlobalButtonGroup.createRadioButton("Dataset minimum", heatMapPanel.getColorScheme() == null ? true : heatMapPanel.getColorScheme().getMinGlobalScalingMode() == 0);
        // Shared by the Dataset minimum and 10th percentile buttons. Either one disables the
        // custom text field and sets global min mode 0 or 1 respectively.
        final ActionListener minActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                globalMinTextField.setEnabled(false);
                if (e.getSource() == useDatasetMin) {
                    heatMapPanel.getColorScheme().setGlobalMinMode(0);
                    gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
                } else if (e.getSource() == useDataset10) {
                    heatMapPanel.getColorScheme().setGlobalMinMode(1);
                    gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
                }
                heatMapPanel.invalidateImage();
            }
        };

        useDataset10 = minGlobalButtonGroup.createRadioButton("Dataset 10th percentile", heatMapPanel.getColorScheme() == null ? false : heatMapPanel.getColorScheme().getMinGlobalScalingMode() == 1);
        useDatasetMin.addActionListener(minActionListener);
        useDataset10.addActionListener(minActionListener);

        customGlobalMinRadioButton = minGlobalButtonGroup.createRadioButton("Custom:", heatMapPanel.getColorScheme() == null ? false : (heatMapPanel.getColorScheme().getMinGlobalScalingMode() == 2));
        // Selecting Custom enables the text field and applies its current text at once, so a value
        // typed earlier takes effect again on reselection.
        customGlobalMinRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                globalMinTextField.setEnabled(customGlobalMinRadioButton.isSelected());
                if (customGlobalMinRadioButton.isSelected()) {
                    globalMinTextField.update();
                }
            }
        });
        // Empty text falls back to mode 0 even though the Custom button stays selected. Otherwise
        // the parsed number becomes a custom cutoff; for example "-2.5" calls setGlobalMinMode(2,
        // -2.5). Unparseable text is ignored and the previous setting stays.
        globalMinTextField = new TimerTextField() {
            @Override
            public void update() {
                try {
                    String text = globalMinTextField.getText().trim();
                    if (text.equals("")) {
                        heatMapPanel.getColorScheme().setGlobalMinMode(0);
                    } else {
                        heatMapPanel.getColorScheme().setGlobalMinMode(2, ParserHelper.parseFloat(text));
                    }
                    gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
                    heatMapPanel.invalidateImage();
                } catch (NumberFormatException nfe) {
                }
            }
        };
        // The field is prefilled only when the scheme already uses a custom minimum; otherwise it
        // starts empty.
        if (customGlobalMinRadioButton.isSelected() && heatMapPanel.getColorScheme() != null) {
            globalMinTextField.setTextNoUpdate(Formatter.format(heatMapPanel.getColorScheme().getCustomGlobalMin()));
        }
        globalMinTextField.setEnabled(customGlobalMinRadioButton.isSelected());

        formBuilder.nextRow();
        formBuilder.addLabel("Global minimum:");
        formBuilder.add(useDatasetMin);
        formBuilder.nextSmallRow();
        formBuilder.add(useDataset10);
        formBuilder.nextSmallRow();
        // A nested form places the Custom button and its text field side by side in one cell.
        formBuilder.add(new FormBuilder().nextRow().addFirstColumn(customGlobalMinRadioButton).add(globalMinTextField).getPanel());

        formBuilder.nextSmallRow();

        final ButtonGroupHelper maxGlobalButtonGroup = new ButtonGroupHelper();
        // The maximum buttons are created in a different order from the minimum ones, but the
        // display order comes from the layout calls further down.
        customGlobalMaxRadioButton = maxGlobalButtonGroup.createRadioButton("Custom:", heatMapPanel.getColorScheme() == null ? false : (heatMapPanel.getColorScheme().getMaxGlobalScalingMode() == 2));
        customGlobalMaxRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                globalMaxTextField.setEnabled(customGlobalMaxRadioButton.isSelected());
                if (customGlobalMaxRadioButton.isSelected()) {
                    globalMaxTextField.update();
                }
            }
        });
        // Behaves like the minimum field: empty text means mode 0, a number means custom mode 2,
        // and unparseable text is ignored.
        globalMaxTextField = new TimerTextField() {
            @Override
            public void update() {
                try {
                    String text = globalMaxTextField.getText().trim();
                    if (text.equals("")) {
                        heatMapPanel.getColorScheme().setGlobalMaxMode(0);
                    } else {
                        heatMapPanel.getColorScheme().setGlobalMaxMode(2, ParserHelper.parseFloat(text));
                    }

                    gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());

                    heatMapPanel.invalidateImage();
                } catch (NumberFormatException nfe) {
                }
            }
        };
        if (customGlobalMaxRadioButton.isSelected() && heatMapPanel.getColorScheme() != null) {
            globalMaxTextField.setTextNoUpdate(Formatter.format(heatMapPanel.getColorScheme().getCustomGlobalMax()));
        }
        globalMaxTextField.setEnabled(customGlobalMaxRadioButton.isSelected());

        useDatasetMax = maxGlobalButtonGroup.createRadioButton("Dataset maximum", heatMapPanel.getColorScheme() == null ? true : heatMapPanel.getColorScheme().getMaxGlobalScalingMode() == 0);
        // Only Dataset maximum and 90th percentile are registered with this listener, so the else
        // branch is the 90th percentile case (mode 1).
        final ActionListener maxActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                globalMaxTextField.setEnabled(false);

                if (e.getSource() == useDatasetMax) {
                    heatMapPanel.getColorScheme().setGlobalMaxMode(0);
                    gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
                } else {
                    heatMapPanel.getColorScheme().setGlobalMaxMode(1);
                    gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
                }

                heatMapPanel.invalidateImage();
            }
        };
        useDatasetMax.addActionListener(maxActionListener);

        useDataset90 = maxGlobalButtonGroup.createRadioButton("Dataset 90th percentile", heatMapPanel.getColorScheme() == null ? false : heatMapPanel.getColorScheme().getMaxGlobalScalingMode() == 1);
        useDataset90.addActionListener(maxActionListener);

        formBuilder.nextRow();
        formBuilder.addLabel("Global maximum:");
        formBuilder.add(useDatasetMax);
        formBuilder.nextSmallRow();
        formBuilder.add(useDataset90);
        formBuilder.nextSmallRow();
        formBuilder.add(new FormBuilder().nextRow().addFirstColumn(customGlobalMaxRadioButton).add(globalMaxTextField).getPanel());

        if (showPredefined) {
            formBuilder.addSeparator("Predefined Color Schemes");
            formBuilder.nextRow();
            final JButton saveBtn = new JButton("Save Current Settings\u2026");
            formBuilder.add(saveBtn);
            formBuilder.nextRow();

            // Entries are the built-in long names first, then saved scheme names. Index
            // comparisons against PREDEFINED_SCHEMES.size() tell the two kinds apart.
            final JComboBox saveColorSchemesComboBox = UIUtil.createComboBox();
            populateSavedColorSchemes(saveColorSchemesComboBox);
            formBuilder.addLabel("Predefined Schemes:");
            CellConstraints cc = new CellConstraints();
            // The combo box, Load and Delete are placed in columns 1, 3 and 5 of a single row.
            final JPanel predefPanel = new JPanel(new FormLayout(UIUtil.createColumnStringForFormLayout("left:p", 3), "p"));
            predefPanel.add(saveColorSchemesComboBox, cc.xy(1, 1));
            final JButton loadBtn = new JButton("Load");
            final JButton deleteBtn = new JButton("Delete");
            final ActionListener btnListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (e.getSource() == saveBtn) {
                        // A null name means the dialog was cancelled. Nothing is saved then, nor
                        // for an empty name, a name with a slash or one longer than a preferences
                        // node name may be.
                        // The list is rebuilt from preferences in either case.
                        String name = UIUtil.showInputDialog(formBuilder.getPanel(), "Please enter a name", "");
                        // The name is added to the list right after saving, but
                        // populateSavedColorSchemes then clears and rebuilds the list from
                        // preferences anyway.
                        if (IOUtil.isPreferencesNodeName(name)) {
                            DefaultHeatMapColorScheme.save(heatMapPanel.getColorScheme(), name);
                            saveColorSchemesComboBox.addItem(name);
                        }
                        populateSavedColorSchemes(saveColorSchemesComboBox);
                    } else if (e.getSource() == loadBtn) {
                        // A built-in preset is applied in place to the panel's current scheme. A
                        // saved name is loaded as a new scheme object that replaces the panel's
                        // scheme through setColorScheme.
                        if (saveColorSchemesComboBox.getSelectedIndex() < PREDEFINED_SCHEMES.size()) {
                            PREDEFINED_SCHEMES.get(saveColorSchemesComboBox.getSelectedIndex()).load(heatMapPanel.getColorScheme());
                        } else {
                            HeatMapColorScheme cs = DefaultHeatMapColorScheme.load((String) saveColorSchemesComboBox.getSelectedItem());
                            heatMapPanel.setColorScheme(cs);
                        }
                        heatMapPanel.invalidateImage();
                    } else if (e.getSource() == deleteBtn) {
                        // Deleting removes the preferences node color.scheme/<name>. The name
                        // leaves the list only if the removal succeeds; on failure the stack trace
                        // is printed and the entry stays.
                        Preferences prefs = Preferences.userNodeForPackage(HeatMapColorScheme.class);
                        Preferences node = prefs.node("color.scheme");
                        String name = (String) saveColorSchemesComboBox.getSelectedItem();
                        node = node.node(name);
                        try {
                            node.removeNode();
                            saveColorSchemesComboBox.removeItem(name);
                        } catch (BackingStoreException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // After any of the three buttons, Load stays enabled while the list has
                    // entries, and Delete only while a saved (non-built-in) entry is selected.
                    loadBtn.setEnabled(saveColorSchemesComboBox.getItemCount() > 0);
                    deleteBtn.setEnabled(saveColorSchemesComboBox.getSelectedIndex() >= PREDEFINED_SCHEMES.size());

                    // Refreshes every control, since Load may have changed or replaced the scheme.
                    configureValues();
                }
            };

            // Keeps Delete in step with the selection, so built-in presets cannot be deleted from
            // here.
            saveColorSchemesComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    deleteBtn.setEnabled(saveColorSchemesComboBox.getSelectedIndex() >= PREDEFINED_SCHEMES.size());
                }
            });
            loadBtn.setEnabled(saveColorSchemesComboBox.getItemCount() > 0);
            // Delete starts disabled until the selection changes.
            deleteBtn.setEnabled(false);

            loadBtn.addActionListener(btnListener);
            deleteBtn.addActionListener(btnListener);
            saveBtn.addActionListener(btnListener);
            predefPanel.add(loadBtn, cc.xy(3, 1));
            predefPanel.add(deleteBtn, cc.xy(5, 1));
            formBuilder.add(predefPanel);
        }

        // Sets the initial chooser range, but only when a scheme exists.
        if (heatMapPanel.getColorScheme() != null) {
            gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
        }

        // These listeners are attached only when the relative controls exist and a scheme is
        // present. Their initial selection is set first.
        if (showRelativeSettings && heatMapPanel.getColorScheme() != null) {
            relativeColorButton.setSelected(heatMapPanel.getColorScheme().isRelative());
            globalColorButton.setSelected(!heatMapPanel.getColorScheme().isRelative());
            relativeColorButton.addActionListener(this);
            globalColorButton.addActionListener(this);
            scaleColumnsSeparatelyCheckBox.addActionListener(this);
            scaleColumnsSeparatelyField.addActionListener(this);
            zScoreButton.addActionListener(this);
            scaleUsingRowMinMax.addActionListener(this);
            zMADButton.addActionListener(this);
        }
        if (showMissingColor) {
            missingColorButton.addActionListener(this);
        }
        logScaleCheckBox.addActionListener(this);
        datasetComboBox.addActionListener(this);

        discreteCheckBox.addActionListener(this);

        // Sets the initial enabled state of every control from the scheme before the form is
        // returned.
        enableComponents();
        return formBuilder.getPanel();
    }

    /**
     * Takes effect only when createPanel runs; null suppresses the global separator.
     */
    public void setGlobalSettings(String globalSettings) {
        this.globalSettings = globalSettings;
    }

    /**
     * Must be set before createPanel, and must not change afterwards, because configureValues and
     * actionPerformed depend on the button having been built.
     */
    public void setShowMissingColor(boolean showMissingColor) {
        this.showMissingColor = showMissingColor;
    }

    /**
     * Read only by createPanel; it decides whether the save, load and delete section is built.
     */
    public void setShowPredefined(boolean showPredefined) {
        this.showPredefined = showPredefined;
    }

    /**
     * Must be set before createPanel and kept unchanged afterwards, because configureValues and
     * enableComponents touch the relative controls only when it is true.
     */
    public void setShowRelativeSettings(boolean showRelativeSettings) {
        this.showRelativeSettings = showRelativeSettings;
    }

    /**
     * Pushes the current color scheme into every control. It must run after createPanel, and it
     * uses the relative-setting controls only when showRelativeSettings is set. Text fields are
     * set with setTextNoUpdate so that showing a value does
     * not store it again.
     */
    void configureValues() {
        // The listener is detached even when the scheme is null and reattached at the end in every
        // case.
        gradientChooserPanel.removeThumbDataListener(thumbDataListener);
        if (heatMapPanel.getColorScheme() != null) {
            if (showRelativeSettings) {
                // The checkbox is selected exactly when the scheme names a column metadata field.
                // init reloads the field's choices from the project before that name is selected.
                scaleColumnsSeparatelyCheckBox.setSelected(heatMapPanel.getColorScheme().getSeparateColorSchemesForColumnMetadataField() != null);
                scaleColumnsSeparatelyField.init(heatMapPanel.getProject());
                scaleColumnsSeparatelyField.setEnabled(scaleColumnsSeparatelyCheckBox.isSelected());
                scaleColumnsSeparatelyField.setSelectedItem(heatMapPanel.getColorScheme().getSeparateColorSchemesForColumnMetadataField());
                globalColorButton.setSelected(!heatMapPanel.getColorScheme().isRelative());
            }
            gradientChooserPanel.setMinMax(heatMapPanel.getColorScheme().getMin(), heatMapPanel.getColorScheme().getMax());
            gradientChooserPanel.setColors(heatMapPanel.getColorScheme().isDiscrete(), heatMapPanel.getColorScheme().getColors(), heatMapPanel.getColorScheme().getFractions());
            // The combo box's listener is removed while it is rebuilt and reselected, so these
            // programmatic changes do not reach actionPerformed. It is then added back.
            datasetComboBox.removeActionListener(this);
            ConditionalDrawingOptionsPanel.rebuildDatasetCombobox(heatMapPanel.getProject(), datasetComboBox);
            datasetComboBox.setSelectedItem(heatMapPanel.getColorScheme().getDatasetName());
            datasetComboBox.addActionListener(this);
            if (showRelativeSettings) {
                relativeColorButton.setSelected(heatMapPanel.getColorScheme().isRelative());
                rowMaxTextField.setTextNoUpdate(Formatter.format(heatMapPanel.getColorScheme().getRowNormalizedMax()));
                rowMinTextField.setTextNoUpdate(Formatter.format(heatMapPanel.getColorScheme().getRowNormalizedMin()));

                // Each row-scaling button is set from its own mode number: 2 for row min/max, 3
                // for z-score, 4 for median absolute deviation.
                scaleUsingRowMinMax.setSelected(heatMapPanel.getColorScheme().getRowScalingMode() == 2);
                zScoreButton.setSelected(heatMapPanel.getColorScheme().getRowScalingMode() == 3);
                zMADButton.setSelected(heatMapPanel.getColorScheme().getRowScalingMode() == 4);
            }
            if (showMissingColor) {
                missingColorButton.setColor(heatMapPanel.getColorScheme().getMissingColor());
            }

            // The minimum and maximum global options are each set from their own mode: 0 for
            // dataset, 1 for percentile, 2 for custom.
            useDataset10.setSelected(heatMapPanel.getColorScheme().getMinGlobalScalingMode() == 1);
            useDataset90.setSelected(heatMapPanel.getColorScheme().getMaxGlobalScalingMode() == 1);
            useDatasetMin.setSelected(heatMapPanel.getColorScheme().getMinGlobalScalingMode() == 0);
            useDatasetMax.setSelected(heatMapPanel.getColorScheme().getMaxGlobalScalingMode() == 0);
            customGlobalMinRadioButton.setSelected(heatMapPanel.getColorScheme().getMinGlobalScalingMode() == 2);
            customGlobalMaxRadioButton.setSelected(heatMapPanel.getColorScheme().getMaxGlobalScalingMode() == 2);

            logScaleCheckBox.setSelected(heatMapPanel.getColorScheme().isLogScale());

            discreteCheckBox.setSelected(heatMapPanel.getColorScheme().isDiscrete());
            discreteDetailsLabel.setVisible(discreteCheckBox.isSelected());

            // A custom cutoff's text is refreshed only when that mode is active; otherwise the
            // field keeps whatever text it had.
            if (customGlobalMinRadioButton.isSelected()) {
                globalMinTextField.setTextNoUpdate(Formatter.format(heatMapPanel.getColorScheme().getCustomGlobalMin()));
            }
            if (customGlobalMaxRadioButton.isSelected()) {
                globalMaxTextField.setTextNoUpdate(Formatter.format(heatMapPanel.getColorScheme().getCustomGlobalMax()));
            }
            // Runs last, after the selections it reads have been updated.
            enableComponents();
        }

        gradientChooserPanel.addThumbDataListener(thumbDataListener);
    }

    /**
     * In relative mode the row-scaling controls are enabled and all global minimum and maximum
     * controls are disabled; in global mode it is the reverse. The row text fields also need a row
     * mode other than 2. For example, relative with mode 3 enables them, while mode 2 disables
     * them. With no scheme, only the global controls are disabled, and the relative controls keep
     * their state.
     */
    private void enableComponents() {
        if (heatMapPanel.getColorScheme() != null) {
            if (showRelativeSettings) {
                zScoreButton.setEnabled(heatMapPanel.getColorScheme().isRelative());
                scaleUsingRowMinMax.setEnabled(heatMapPanel.getColorScheme().isRelative());
                zMADButton.setEnabled(heatMapPanel.getColorScheme().isRelative());
                rowMinTextField.setEnabled(heatMapPanel.getColorScheme().getRowScalingMode() != 2 && heatMapPanel.getColorScheme().isRelative());
                // The maximum field always mirrors the minimum field's enabled state.
                rowMaxTextField.setEnabled(rowMinTextField.isEnabled());
                scaleColumnsSeparatelyCheckBox.setEnabled(heatMapPanel.getColorScheme().isRelative());
                // The metadata field needs the checkbox to be both enabled and selected.
                scaleColumnsSeparatelyField.setEnabled(scaleColumnsSeparatelyCheckBox.isEnabled() && scaleColumnsSeparatelyCheckBox.isSelected());
            }
            // A custom text field is enabled only when its Custom button is selected and the
            // scheme is global.
            globalMinTextField.setEnabled(customGlobalMinRadioButton.isSelected() && !heatMapPanel.getColorScheme().isRelative());
            customGlobalMinRadioButton.setEnabled(!heatMapPanel.getColorScheme().isRelative());
            customGlobalMaxRadioButton.setEnabled(!heatMapPanel.getColorScheme().isRelative());
            globalMaxTextField.setEnabled(customGlobalMaxRadioButton.isSelected() && !heatMapPanel.getColorScheme().isRelative());

            useDatasetMin.setEnabled(!heatMapPanel.getColorScheme().isRelative());
            useDataset10.setEnabled(!heatMapPanel.getColorScheme().isRelative());
            useDatasetMax.setEnabled(!heatMapPanel.getColorScheme().isRelative());
            useDataset90.setEnabled(!heatMapPanel.getColorScheme().isRelative());
        } else {
            globalMinTextField.setEnabled(false);
            customGlobalMinRadioButton.setEnabled(false);
            customGlobalMaxRadioButton.setEnabled(false);
            globalMaxTextField.setEnabled(false);

            useDatasetMin.setEnabled(false);
            useDataset10.setEnabled(false);
            useDatasetMax.setEnabled(false);
            useDataset90.setEnabled(false);
        }
    }

    /**
     * Rebuilds the list from scratch: built-in long names in list order, then each child name of
     * the color.scheme preferences node. If preferences cannot be read, the stack trace is printed
     * and only the built-in entries remain.
     */
    private void populateSavedColorSchemes(JComboBox saveColorSchemesComboBox) {
        saveColorSchemesComboBox.removeAllItems();
        for (final PredefinedColorScheme item : PREDEFINED_SCHEMES) {
            saveColorSchemesComboBox.addItem(item.longName);
        }
        try {
            Preferences prefs = Preferences.userNodeForPackage(HeatMapColorScheme.class);
            Preferences node = prefs.node("color.scheme");
            String[] keys = node.childrenNames();
            for (String key : keys) {
                saveColorSchemesComboBox.addItem(key);
            }
        } catch (BackingStoreException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Registers seven presets in a fixed order, which is also their index order in the combo box.
     * Each preset's load sets only some properties, and anything it leaves alone keeps the target
     * scheme's current value. For example, "ratio" does not touch the relative flag, and "synergy"
     * does not touch the discrete flag.
     */
    private static void createPredefinedColorSchemes() {
        PREDEFINED_SCHEMES = new ArrayList<PredefinedColorScheme>();
        PREDEFINED_SCHEMES.add(new PredefinedColorScheme("non-ratio", "Default color scheme for non-ratio data") {
            @Override
            public void load(HeatMapColorScheme cs) {
                cs.setDiscrete(false);
                // Switches to relative mode with row min/max scaling (mode 2); the global modes
                // are left as they are.
                cs.setRelative(true);
                cs.setRowScalingMode(2);
                // Only colors are given here, so choosing fractions is left to the scheme's
                // one-argument setColors.
                cs.setColors(new Color[]{Color.blue, Color.white, Color.red});
            }
        });
        PREDEFINED_SCHEMES.add(new PredefinedColorScheme("ratio", "Default color scheme for ratio data") {
            @Override
            public void load(HeatMapColorScheme cs) {
                cs.setDiscrete(false);
                // Fixes custom global limits at -3 and 3, symmetric around 0.
                cs.setGlobalMaxMode(2, 3f);
                cs.setGlobalMinMode(2, -3f);
                cs.setColors(new Color[]{Color.blue, Color.white, Color.red});
            }
        });
        PREDEFINED_SCHEMES.add(new PredefinedColorScheme("cn", "Default color scheme for copy number data") {
            @Override
            public void load(HeatMapColorScheme cs) {
                cs.setDiscrete(false);
                cs.setGlobalMaxMode(2, 1.5f);
                cs.setGlobalMinMode(2, -1.5f);
                cs.setColors(new Color[]{Color.blue, Color.white, Color.red});
            }
        });
        PREDEFINED_SCHEMES.add(new PredefinedColorScheme("z-score", "Default color scheme for z-scored data") {
            @Override
            public void load(HeatMapColorScheme cs) {
                cs.setDiscrete(false);
                cs.setGlobalMaxMode(2, 10f);
                cs.setGlobalMinMode(2, -10f);
                // Four stops with a white band from fraction 0.4 to 0.6; 0.4 and 0.6 of the way
                // from -10 to 10 fall at -2 and 2.
                cs.setColors(new Color[]{Color.blue, Color.white, Color.white, Color.red}, new float[]{0f, 0.4f, 0.6f, 1f});
            }
        });
        PREDEFINED_SCHEMES.add(new PredefinedColorScheme("jet", "Jet color scheme") {
            @Override
            public void load(HeatMapColorScheme cs) {
                // Uses the dataset minimum and maximum (mode 0) with discrete jet colors, and
                // takes fractions from DiscreteColorSupplier for that color count.
                cs.setGlobalMaxMode(0);
                cs.setGlobalMinMode(0);
                cs.setDiscrete(true);
                final Color[] colors = DiscreteColorSupplier.createJetColors();
                float[] fractions = DiscreteColorSupplier.createFractions(colors);
                cs.setColors(colors, fractions);
            }
        });
        PREDEFINED_SCHEMES.add(new PredefinedColorScheme("binary", "Binary scheme") {
            @Override
            public void load(HeatMapColorScheme cs) {
                // Custom limits 0 and 1 with two discrete colors: white and the first entry of the
                // qualitative ten-color set.
                cs.setGlobalMaxMode(2, 1f);
                cs.setGlobalMinMode(2, 0f);
                cs.setDiscrete(true);
                final Color[] colors = new Color[]{Color.WHITE, QualitativeColorSchemes.getTenColor(0)};
                float[] fractions = DiscreteColorSupplier.createFractions(colors);
                cs.setColors(colors, fractions);
            }
        });
        PREDEFINED_SCHEMES.add(new PredefinedColorScheme("synergy", "Synergy scheme") {
            @Override
            public void load(HeatMapColorScheme cs) {
                // Custom limits 0.2 and 0.7 with a two-stop white-to-red gradient.
                cs.setGlobalMinMode(2, 0.2f);
                cs.setGlobalMaxMode(2, 0.7f);
                cs.setColors(new Color[]{Color.WHITE, Color.RED}, new float[]{0f, 1f});
            }
        });
    }

    /**
     * Pairs a lookup key and a display label with an action that applies settings in place to a
     * given scheme. loadPredefinedColorScheme matches on shortName, and longName is what the combo
     * box shows. The constructor takes the short name first.
     */
    private static abstract class PredefinedColorScheme {
        private String longName;
        private String shortName;

        public PredefinedColorScheme(String shortName, String longName) {
            this.shortName = shortName;
            this.longName = longName;
        }

        public abstract void load(HeatMapColorScheme cs);
    }

    static {
        // Runs once when the class is initialized, so the preset list exists before any static
        // call or instance uses it.
        createPredefinedColorSchemes();
    }
}
