/*
 * Builds the Swing options panel for the ranked list view and keeps its widgets, the
 * RankedListController and a java.util.prefs node named "RL-prefs" in step. The constructor reads
 * that node once for initial values and attaches listeners that push each edit straight to the
 * controller, its ranked list components or the drop component's highlight track. save copies the
 * current state into the root node (defaults) or into a named child node.
 * setPropertiesFromSavedSettings reads either node back into the controller, every ranked list
 * component and the widgets. Named settings are the root node's children, listed in the combo box
 * that Load and Remove act on.
 */
package org.tornenex.genee.cmap.rankedlist;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.filter.AbstractFloatFilter;
import org.tornenex.genee.filter.GT;
import org.tornenex.genee.filter.GTE;
import org.tornenex.genee.filter.LT;
import org.tornenex.genee.filter.LTE;
import org.tornenex.genee.gui.EditColorButton;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.IncreaseDecreasePanel;
import org.tornenex.genee.gui.TimerTextField;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.ParserHelper;

/**
 * Preference keys are package-visible so other classes in this package can read the same entries
 * through getColor and Preferences.
 */
class RankedListOptionsPanel extends JPanel {

    static final String POSITIVE_COLOR = "positive.color";
    static final String SHOW_HIGHLIGHTED_ONLY = "show.highlighted.only";
    static final String LINE_WIDTH = "line.width";
    static final String LINE_THICKNESS = "line.thickness";
    static final String BAR_HEIGHT = "bar.height";
    static final String BAR_WIDTH = "bar.width";
    static final String NEGATIVE_COLOR = "negative.color";
    static final String NULL_COLOR = "null.color";
    static final String DRAW_GRADIENT = "draw.gradient";
    static final String SYNC_SELECTION = "sync.selection";
    static final String DRAW_RANKS = "draw.ranks";
    static final String MIN_LINE_WIDTH = "min.line.width";
    static final String MAX_LINE_WIDTH = "max.line.width";
    static final String TABLE_IN_IMAGE = "table.in.image";
    static final String WRAP = "wrap";
    static final String GRID_COLUMNS_WRAP = "grid.columns.wrap";
    private final RankedListController rankedListController;
    private JComboBox savedSettingsComboBox;
    private JCheckBox drawRanksCheckBox;
    private JCheckBox useGradient;
    private EditColorButton nullColorBtn;
    private EditColorButton negativeColorBtn;
    private EditColorButton upColorBtn;
    private JCheckBox syncSelectionCheckBox;
    private IncreaseDecreasePanel barWidth;
    private IncreaseDecreasePanel barHeight;
    private IncreaseDecreasePanel lineWidth;
    private IncreaseDecreasePanel lineThickness;
    private IncreaseDecreasePanel minLineWidth;
    private IncreaseDecreasePanel maxLineWidth;
    private JCheckBox showHighlightedInstancesOnlyCheckBox;
    private JButton loadButton;
    private JButton removeSettingsButton;
    private JCheckBox includeTableInSavedImageCheckBox;
    private JCheckBox maskCheckBox;
    private JTextField maskTextField;
    private JComboBox maskComboBox;
    private TimerTextField opacityTextField;
    private JLabel opacityLabel;

    /**
     * Controller values that the panel owns are set from preferences before each checkbox is
     * built, so every box starts out showing the controller's real state.
     */
    public RankedListOptionsPanel(final RankedListController rankedListController) {
        this.rankedListController = rankedListController;
        // Read once here; later loads re-open the node through getPreferences instead of reusing
        // this reference.
        Preferences p = getPreferences();

        FormBuilder formBuilder = new FormBuilder(new JPanel(), 4);

        formBuilder.nextRow();
        rankedListController.setIncludeTableInSavedImage(p.getBoolean(TABLE_IN_IMAGE, true));
        includeTableInSavedImageCheckBox = new JCheckBox("Include table in saved image", rankedListController.isIncludeTableInSavedImage());
        includeTableInSavedImageCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rankedListController.setIncludeTableInSavedImage(includeTableInSavedImageCheckBox.isSelected());

            }
        });
        formBuilder.addSpanned(includeTableInSavedImageCheckBox);

        formBuilder.nextRow();
        rankedListController.setShowHighlightedInstancesOnly(p.getBoolean(SHOW_HIGHLIGHTED_ONLY, false));
        showHighlightedInstancesOnlyCheckBox = new JCheckBox("Show highlighted instances only in table", rankedListController.isShowHighlightedInstancesOnly());
        showHighlightedInstancesOnlyCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rankedListController.setShowHighlightedInstancesOnly(showHighlightedInstancesOnlyCheckBox.isSelected());
                // Passes the currently selected component back to the controller with the flag
                // true, so the selection is applied again under the new show-highlighted-only
                // setting.
                rankedListController.setSelectedRankedListComponent(rankedListController.getSelectedRankedListComponent(), true);
            }
        });
        formBuilder.addSpanned(showHighlightedInstancesOnlyCheckBox);

        formBuilder.nextRow();

        syncSelectionCheckBox = new JCheckBox("Synchronize ranked list view with heat map column selection", p.getBoolean(SYNC_SELECTION, true));
        // The same listener object from the controller is added when the box starts checked, and
        // then added or removed on each toggle, so registration follows the checkbox state.
        if (syncSelectionCheckBox.isSelected()) {
            rankedListController.getRankedListCollection().addChangeListener(rankedListController.getModelChangeListener());
        }
        syncSelectionCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (syncSelectionCheckBox.isSelected()) {
                    rankedListController.getRankedListCollection().addChangeListener(rankedListController.getModelChangeListener());
                } else {
                    rankedListController.getRankedListCollection().removeChangeListener(rankedListController.getModelChangeListener());
                }
            }
        });
        formBuilder.addSpanned(syncSelectionCheckBox);

        formBuilder.nextRow();
        // Only the checkbox state comes from preferences here; the controller gets the value when
        // the box is clicked or when saved settings are applied, and the same holds for Draw ranks
        // below.
        useGradient = new JCheckBox("Draw gradient", p.getBoolean(DRAW_GRADIENT, false));
        useGradient.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean b = useGradient.isSelected();
                rankedListController.setDrawGradient(b);
            }
        });
        formBuilder.addSpanned(useGradient);

        formBuilder.nextRow();
        drawRanksCheckBox = new JCheckBox("Draw ranks", p.getBoolean(DRAW_RANKS, false));
        drawRanksCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean b = drawRanksCheckBox.isSelected();
                rankedListController.setDrawRanks(b);
            }
        });
        formBuilder.addSpanned(drawRanksCheckBox);

        formBuilder.nextRow();
        JPanel maskPanel = new JPanel(new FormLayout("p, 6px, p, 6px, p", "p"));   // NON-NLS
        maskCheckBox = new JCheckBox("Mask instances where difference to reference rank is:");
        // The combo box holds one instance of each comparison filter. Typing a threshold mutates
        // the selected instance itself, and that same object is handed to the controller.
        maskComboBox = new JComboBox(new AbstractFloatFilter[]{new GT(), new GTE(), new LT(), new LTE()});
        maskTextField = new TimerTextField("", 10) {
            @Override
            public void update() {
                // Unparseable text such as "abc" is ignored and the previous filter stays in
                // place; "2.5" with GT selected sets the GT instance's value to 2.5 and installs
                // it as the mask filter.
                try {
                    float value = ParserHelper.parseFloat(getText().trim());
                    AbstractFloatFilter filter = (AbstractFloatFilter) maskComboBox.getSelectedItem();
                    filter.setValue(value);
                    rankedListController.setMaskFilter(filter);

                } catch (NumberFormatException x) {
                    // ignore
                }
            }
        };
        // A JCheckBox built with only a label starts unselected, so the mask inputs start
        // disabled.
        maskTextField.setEnabled(maskCheckBox.isSelected());
        maskComboBox.setEnabled(maskCheckBox.isSelected());
        maskPanel.add(maskCheckBox, CC.xy(1, 1));
        maskPanel.add(maskComboBox, CC.xy(3, 1));
        maskPanel.add(maskTextField, CC.xy(5, 1));

        formBuilder.addSpanned(maskPanel);
        formBuilder.nextRow();
        FormBuilder opacityBuilder = new FormBuilder();
        opacityBuilder.setIndentedBorder(1);
        opacityBuilder.nextRowNoSpace();
        opacityLabel = opacityBuilder.addLabel("Opacity (0 - 255):");
        // The text is parsed as a float and truncated to int, so "127.9" gives alpha 127. The 0 to
        // 255 range in the label is not checked here.
        opacityTextField = new TimerTextField("60", 10) {
            @Override
            public void update() {
                try {
                    float value = ParserHelper.parseFloat(getText().trim());
                    rankedListController.setMaskAlpha((int) value);
                } catch (NumberFormatException x) {
                    // ignore
                }
            }
        };
        opacityBuilder.add(opacityTextField);
        formBuilder.addSpanned(opacityBuilder.getPanel());


        maskTextField.setEnabled(maskCheckBox.isSelected());
        opacityTextField.setEnabled(maskCheckBox.isSelected());
        // Checking the box installs the filter instance that is selected now, with whatever value
        // it last received; unchecking passes null to clear masking. Picking another comparison in
        // the combo box alone pushes nothing until the text updates or the box is re-checked.
        maskCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rankedListController.setMaskFilter(maskCheckBox.isSelected() ? (AbstractFloatFilter) maskComboBox.getSelectedItem() : null);
                maskTextField.setEnabled(maskCheckBox.isSelected());
                maskComboBox.setEnabled(maskCheckBox.isSelected());
                opacityTextField.setEnabled(maskCheckBox.isSelected());
                opacityLabel.setEnabled(maskCheckBox.isSelected());
            }
        });


        formBuilder.nextRow();


        formBuilder.addLabel("Bar width:");
        // Starts from BAR_WIDTH (default 30). Changes are cast to int, so a value of 32.7 becomes
        // width 32.
        barWidth = new IncreaseDecreasePanel(3, p.getInt(BAR_WIDTH, 30), 5, 0, Float.MAX_VALUE);
        barWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int value = (int) barWidth.getValue();
                rankedListController.setBarWidth(value);
            }
        });
        formBuilder.add(barWidth);

        // nextColumn before the second label and previousColumn after its control bracket each
        // two-control row, so the next row starts again in the first column.
        formBuilder.nextColumn();
        formBuilder.addLabel("Bar height:");
        barHeight = new IncreaseDecreasePanel(3, p.getInt(BAR_HEIGHT, 300), 10, 0, Float.MAX_VALUE);
        barHeight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int value = (int) barHeight.getValue();
                rankedListController.setBarHeight(value);
            }
        });
        formBuilder.add(barHeight);
        formBuilder.previousColumn();


        formBuilder.nextRow();
        formBuilder.addLabel("Default Line Width:");
        // Starts from the highlight track's current default width, not from preferences. Edits go
        // directly to the track, so the view has to be revalidated and repainted explicitly.
        lineWidth = new IncreaseDecreasePanel(3, rankedListController.getRankedListDropComponent().getHighlightTrack().getDefaultLineWidth(), 2, 1, Float.MAX_VALUE);
        lineWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rankedListController.getRankedListDropComponent().getHighlightTrack().setDefaultLineWidth(lineWidth.getValue());
                rankedListController.revalidateAndRepaintAll();

            }
        });
        formBuilder.add(lineWidth);

        formBuilder.nextColumn();
        formBuilder.addLabel("Line Thickness:");
        // Thickness keeps its fractional value and goes through the controller, unlike the width
        // controls.
        lineThickness = new IncreaseDecreasePanel(3, p.getFloat(LINE_THICKNESS, 1), 1, 0.1f, Float.MAX_VALUE);
        lineThickness.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                float value = lineThickness.getValue();
                rankedListController.setLineThickness(value);
            }
        });
        formBuilder.add(lineThickness);
        formBuilder.previousColumn();
        formBuilder.nextRow();


        formBuilder.addLabel("Minimum Line Width:");
        minLineWidth = new IncreaseDecreasePanel(3, rankedListController.getRankedListDropComponent().getHighlightTrack().getMinSize(), 2, 1, Float.MAX_VALUE);
        minLineWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The minimum line width is truncated to int before it reaches the track; the
                // maximum below is handled the same way.
                rankedListController.getRankedListDropComponent().getHighlightTrack().setMinSize((int) (minLineWidth.getValue()));
                rankedListController.revalidateAndRepaintAll();

            }
        });
        formBuilder.add(minLineWidth);

        formBuilder.nextColumn();
        formBuilder.addLabel("Maximum Line Width:");
        maxLineWidth = new IncreaseDecreasePanel(3, rankedListController.getRankedListDropComponent().getHighlightTrack().getMaxSize(), 2, 1, Float.MAX_VALUE);
        maxLineWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rankedListController.getRankedListDropComponent().getHighlightTrack().setMaxSize((int) (maxLineWidth.getValue()));
                rankedListController.revalidateAndRepaintAll();

            }
        });
        formBuilder.add(maxLineWidth);
        formBuilder.previousColumn();


        formBuilder.nextRow();
        formBuilder.nextRow();

        formBuilder.addLabel("Positive color:");
        // Each color button starts from the stored RGB or the given fallback and pushes the chosen
        // color to the controller when its action fires.
        upColorBtn = new EditColorButton(getColor(p, POSITIVE_COLOR, Color.RED));
        upColorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color color = upColorBtn.getColor();
                rankedListController.setPositiveColor(color);
            }
        });
        formBuilder.add(upColorBtn);

        formBuilder.nextColumn();
        formBuilder.addLabel("Negative color:");
        negativeColorBtn = new EditColorButton(getColor(p, NEGATIVE_COLOR, Color.BLUE));
        negativeColorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color color = negativeColorBtn.getColor();
                rankedListController.setNegativeColor(color);
            }
        });
        formBuilder.add(negativeColorBtn);
        formBuilder.previousColumn();

        formBuilder.nextRow();
        formBuilder.addLabel("Null color:");
        nullColorBtn = new EditColorButton(getColor(p, NULL_COLOR, Color.GRAY));
        nullColorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = nullColorBtn.getColor();
                rankedListController.setNullColor(c);
            }
        });
        formBuilder.add(nullColorBtn);


        savedSettingsComboBox = UIUtil.createComboBox();
        loadButton = new JButton("Load");
        loadButton.setToolTipText("Load setting");
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String selectedViewSettingsName = (String) savedSettingsComboBox.getSelectedItem();
                // The button is enabled only while the combo box has a selection, so the name
                // passed here refers to a listed child node.
                setPropertiesFromSavedSettings(selectedViewSettingsName);
            }
        });
        removeSettingsButton = new JButton("Remove");
        removeSettingsButton.setToolTipText("Remove setting");
        removeSettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String name = (String) savedSettingsComboBox.getSelectedItem();
                Preferences p = getPreferences();
                // removeNode deletes the named child node and everything under it. A storage
                // failure is only printed, and the list is rebuilt either way.
                p = p.node(name);
                try {
                    p.removeNode();
                } catch (BackingStoreException e1) {
                    e1.printStackTrace();
                }
                updateSavedSettingsComboBox();
            }
        });
        final JButton saveBtn = new JButton("Save As" + "\u2026");
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String name = UIUtil.showInputDialog(RankedListOptionsPanel.this, "Saved setting name", null);
                // A name is saved only when IOUtil.isPreferencesNodeName accepts it; the combo box
                // is refreshed in both cases.
                if (IOUtil.isPreferencesNodeName(name)) {
                    save(name);
                }
                updateSavedSettingsComboBox();
            }
        });

        JButton saveAsDefaults = new JButton("Save As Defaults");
        saveAsDefaults.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passing null writes into the root "RL-prefs" node, which the constructor and a
                // null-node load read from.
                save(null);
            }
        });
        JButton restoreDefaults = new JButton("Restore Defaults");
        restoreDefaults.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences p = getPreferences();
                try {
                    // Preferences.clear removes only the root node's own keys, so named child
                    // settings survive. Loading with null then finds no keys and falls back to the
                    // hard-coded defaults.
                    p.clear();
                    p.sync();
                } catch (BackingStoreException e1) {
                    e1.printStackTrace();
                }
                setPropertiesFromSavedSettings(null);
            }
        });
        // The combo box is filled before the Load and Remove buttons take their enabled state from
        // its selection.
        updateSavedSettingsComboBox();

        formBuilder.nextRow();
        // An index of -1 means nothing is selected, for example when no named settings exist, so
        // both buttons stay disabled.
        loadButton.setEnabled(savedSettingsComboBox.getSelectedIndex() != -1);
        removeSettingsButton.setEnabled(loadButton.isEnabled());
        savedSettingsComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadButton.setEnabled(savedSettingsComboBox.getSelectedIndex() != -1);
                removeSettingsButton.setEnabled(loadButton.isEnabled());
            }
        });

        // Top row holds the saved-settings selector with Remove and Load; the second row spans
        // both columns with the defaults buttons on the left and Save As on the right.
        JPanel bottomPanel = new JPanel(new FormLayout("p, p:g", "p,p"));   // NON-NLS
        CellConstraints cc = new CellConstraints();
        bottomPanel.add(savedSettingsComboBox, cc.xy(1, 1));
        bottomPanel.add(UIUtil.buildLeftRightAlignedBar(new JButton[]{removeSettingsButton, loadButton}, new JButton[0]), cc.xy(2, 1));
        bottomPanel.add(UIUtil.buildLeftRightAlignedBar(new JButton[]{saveAsDefaults, restoreDefaults}, new JButton[]{saveBtn}), cc.xyw(1, 2, 2));


        // Zero minimum sizes let an enclosing container shrink this panel below its preferred
        // size.
        formBuilder.getPanel().setMinimumSize(new Dimension());
        setLayout(new BorderLayout());
        add(formBuilder.getPanel());
        add(bottomPanel, BorderLayout.SOUTH);
        setMinimumSize(new Dimension());

    }

    /**
     * Reports the checkbox rather than the listener registration; the two match because the
     * checkbox listener adds or removes the model listener on every toggle.
     */
    public boolean isSyncSelection() {
        return syncSelectionCheckBox.isSelected();
    }

    /**
     * A null nodeName reads the root defaults node, and any key missing from the chosen node falls
     * back to the constants below. Values are applied to the controller and highlight track first,
     * then to each component, then copied into the widgets. SYNC_SELECTION is not read here, so
     * the sync checkbox keeps its current state.
     */
    void setPropertiesFromSavedSettings(String nodeName) {
        RankedListComponent[][] elements = rankedListController.getRankedListComponents();

        Preferences p = getPreferences();
        if (nodeName != null) {
            p = p.node(nodeName);
        }

        Color nullColor = getColor(p, NULL_COLOR, Color.LIGHT_GRAY);
        Color posColor = getColor(p, POSITIVE_COLOR, Color.RED);
        Color negColor = getColor(p, NEGATIVE_COLOR, Color.BLUE);
        int barWidthValue = p.getInt(BAR_WIDTH, 30);
        int barHeightValue = p.getInt(BAR_HEIGHT, 300);
        float lineWidthValue = p.getFloat(LINE_WIDTH, 30);
        float lineThicknessValue = p.getFloat(LINE_THICKNESS, 1);
        float minLineWidthValue = p.getFloat(MIN_LINE_WIDTH, 16);
        float maxLineWidthValue = p.getFloat(MAX_LINE_WIDTH, 70);

        rankedListController.setShowHighlightedInstancesOnly(p.getBoolean(SHOW_HIGHLIGHTED_ONLY, false));
        rankedListController.setIncludeTableInSavedImage(p.getBoolean(TABLE_IN_IMAGE, true));
        rankedListController.getRankedListDropComponent().getHighlightTrack().setDefaultLineWidth(lineWidthValue);
        rankedListController.getRankedListDropComponent().getHighlightTrack().setMinSize(minLineWidthValue);
        rankedListController.getRankedListDropComponent().getHighlightTrack().setMaxSize(maxLineWidthValue);
        // Wrapping and the column count come from WRAP (default true) and GRID_COLUMNS_WRAP
        // (default 10).
        rankedListController.setGridColumns(p.getBoolean(WRAP, true), p.getInt(GRID_COLUMNS_WRAP, 10), false);
        
        boolean drawGradient = p.getBoolean(DRAW_GRADIENT, false);
        boolean drawRanks = p.getBoolean(DRAW_RANKS, false);

        // apply properties to ranked list components
        for (RankedListComponent[] array : elements) {
            for (RankedListComponent rl : array) {
                // Empty cells in the component grid are skipped, so a partly filled grid is
                // handled.
                if (rl != null) {
                    rl.setNullColor(nullColor);
                    rl.setPositiveColor(posColor);
                    rl.setNegativeColor(negColor);
                    rl.setBarWidth(barWidthValue);
                    rl.setBarHeight(barHeightValue);
                    rl.setLineThickness(lineThicknessValue);
                    rl.setDrawGradient(drawGradient);
                    rl.setDrawRanks(drawRanks);

                }
            }
        }
        // set properties of the GUI components
        drawRanksCheckBox.setSelected(drawRanks);
        useGradient.setSelected(drawGradient);
        nullColorBtn.setColor(nullColor);
        negativeColorBtn.setColor(negColor);
        upColorBtn.setColor(posColor);
        barWidth.setValue(barWidthValue);
        barHeight.setValue(barHeightValue);
        lineWidth.setValue(lineWidthValue);
        lineThickness.setValue(lineThicknessValue);
        // The min and max widgets are read back from the highlight track after it was set, rather
        // than from the values just loaded.
        minLineWidth.setValue(rankedListController.getRankedListDropComponent().getHighlightTrack().getMinSize());
        maxLineWidth.setValue(rankedListController.getRankedListDropComponent().getHighlightTrack().getMaxSize());
        showHighlightedInstancesOnlyCheckBox.setSelected(rankedListController.isShowHighlightedInstancesOnly());
        includeTableInSavedImageCheckBox.setSelected(rankedListController.isIncludeTableInSavedImage());
    }

    private Preferences getPreferences() {
        // Every default and named setting lives under this one node, per user and keyed by
        // RankedListComponent's package.
        Preferences p = Preferences.userNodeForPackage(RankedListComponent.class);
        p = p.node("RL-prefs"); // NON-NLS
        return p;
    }

    private void save(String name) {
        // The component at [0][0] stands for all of them, so saving needs at least one component
        // in that cell. Line widths and the table, highlight, wrap and grid settings come from the
        // controller and its highlight track instead.
        RankedListComponent rl = rankedListController.getRankedListComponents()[0][0]; // gets first ranked list
        Preferences p = getPreferences();
        if (name != null) {
            p = p.node(name);
        }
        // Colors are stored as their packed getRGB int; getColor rebuilds them with new
        // Color(int), which keeps only the RGB bits.
        p.putInt(NULL_COLOR, rl.getNullColor().getRGB());
        p.putInt(POSITIVE_COLOR, rl.getPositiveColor().getRGB());
        p.putInt(NEGATIVE_COLOR, rl.getNegativeColor().getRGB());
        p.putInt(BAR_WIDTH, rl.getBarWidth());
        p.putInt(BAR_HEIGHT, rl.getBarHeight());
        p.putFloat(LINE_WIDTH, rankedListController.getRankedListDropComponent().getHighlightTrack().getDefaultLineWidth());
        p.putFloat(MIN_LINE_WIDTH, rankedListController.getRankedListDropComponent().getHighlightTrack().getMinSize());
        p.putFloat(MAX_LINE_WIDTH, rankedListController.getRankedListDropComponent().getHighlightTrack().getMaxSize());
        p.putFloat(LINE_THICKNESS, rl.getLineThickness());
        p.putBoolean(SHOW_HIGHLIGHTED_ONLY, rankedListController.isShowHighlightedInstancesOnly());
        p.putBoolean(TABLE_IN_IMAGE, rankedListController.isIncludeTableInSavedImage());
        p.putBoolean(SYNC_SELECTION, syncSelectionCheckBox.isSelected());
        p.putBoolean(DRAW_GRADIENT, rl.isDrawGradient());
        p.putBoolean(DRAW_RANKS, rl.isDrawRanks());
        p.putBoolean(WRAP, rankedListController.isWrapRankedLists());
        p.putInt(GRID_COLUMNS_WRAP, rankedListController.getGridColumns());
        try {
            // sync flushes the writes to the backing store so they persist at once; failures are
            // only printed.
            p.sync();
        } catch (BackingStoreException e1) {
            e1.printStackTrace();
        }

    }

    private void updateSavedSettingsComboBox() {
        // Remembers the current selection, rebuilds the list from the root node's direct child
        // names (the saved setting names, not their keys), then tries to reselect it.
        Object selection = savedSettingsComboBox.getSelectedItem();
        savedSettingsComboBox.removeAllItems();
        Preferences p = getPreferences();
        try {
            String[] childrenNames = p.childrenNames();
            for (String child : childrenNames) {
                savedSettingsComboBox.addItem(child);
            }
            savedSettingsComboBox.setSelectedItem(selection);
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a color stored as a packed RGB int. The sentinel default marks a missing key, so any
     * stored value equal to it is also treated as missing and gives defaultColor.
     */
    static Color getColor(Preferences p, String key, Color defaultColor) {
        // sentinel value marking a missing color entry
        int val = p.getInt(key, -2147483647);
        return val == -2147483647 ? defaultColor : new Color(val);
    }


}
