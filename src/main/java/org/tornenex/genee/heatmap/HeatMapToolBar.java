/*
 * Builds the non-floating button bar shown above a heat map panel. The constructor stores the
 * panel, and init then fills the bar with buttons for the panel's editor-kit actions, followed by
 * a column search group and a row search group. The visibility setters and focus helpers work only
 * on the buttons and search components that init keeps in fields. The static createButton and
 * configure helpers turn any Swing Action into an icon-only button whose tool tip also shows the
 * action's keyboard shortcut.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.DefaultWindowManager;
import org.tornenex.genee.gui.DatasetAutocomplete;
import org.tornenex.genee.heatmap.menu.CopyImageAction;
import org.jdesktop.swingx.util.OS;

public class HeatMapToolBar extends JToolBar {

    private JButton histogramButton;
    private JButton columnProfileButton;
    /**
     * Both search groups are created in init from the panel's quick column and row searches; the
     * boolean flag is false for columns and true for rows.
     */
    private SearchComponents columnSearch;
    private JButton dataTableButton;
    private JButton hclButton;
    private JButton newButton;
    private JButton rowProfileButton;
    private JButton rankedListButton;
    private JButton rowRowsButton;
    private SearchComponents rowSearch;
    private JButton sortColumnsButton;
    /**
     * The zoom buttons are kept in fields, but setAnalysisToolsVisible does not hide them.
     */
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private JButton markerSelectionButton;
    private JButton boxplotButton;
    private JButton filterRowsButton;

    private HeatMapPanel heatMapPanel;

    public HeatMapToolBar(HeatMapPanel heatMapPanel) {
        this.heatMapPanel = heatMapPanel;
        init();
    }

    /**
     * Hidden components still count toward this index, and debug buttons are added after the
     * searches. With the twenty buttons that init adds first, the column quick search sits at
     * index 20, counted from 0.
     */
    public int getSearchComponentIndex() {
        return getComponentIndex(columnSearch.getQuickSearch());
    }

    /**
     * requestFocusInWindow only succeeds if the field is displayable and visible, so this has no
     * effect after setSearchVisible(false).
     */
    public void grabColumnSearchFocus() {
        columnSearch.getQuickFilter().requestFocusInWindow();
    }

    public void grabRowSearchFocus() {
        rowSearch.getQuickFilter().requestFocusInWindow();
    }

    /**
     * Toggles the twelve analysis buttons. Save, copy, preferences, zoom, fit-to-size, the
     * FromGeneeAction button and both search groups stay as they are.
     */
    public void setAnalysisToolsVisible(boolean visible) {
        hclButton.setVisible(visible);
        markerSelectionButton.setVisible(visible);
        newButton.setVisible(visible);
        histogramButton.setVisible(visible);
        boxplotButton.setVisible(visible);
        columnProfileButton.setVisible(visible);
        rowProfileButton.setVisible(visible);
        rankedListButton.setVisible(visible);
        dataTableButton.setVisible(visible);
        sortColumnsButton.setVisible(visible);
        rowRowsButton.setVisible(visible);
        filterRowsButton.setVisible(visible);
    }

    public void setSearchVisible(boolean visible) {
        rowSearch.setVisible(visible);
        columnSearch.setVisible(visible);
    }

    private void init() {
        // The search components must exist before any button is added, because their parts are
        // appended at the end and the getters above dereference them. Each filter field also gets
        // dataset autocompletion, using the same row/column flag.
        rowSearch = new SearchComponents(heatMapPanel,
                heatMapPanel.getQuickRowSearch(), true);
        new DatasetAutocomplete(rowSearch.getQuickFilter(), heatMapPanel.getProject(), true);

        columnSearch = new SearchComponents(heatMapPanel,
                heatMapPanel.getQuickColumnSearch(), false);
        new DatasetAutocomplete(columnSearch.getQuickFilter(), heatMapPanel.getProject(), false);

        setFloatable(false);
        setBorderPainted(false);

        add(createButton(heatMapPanel.getHeatMapEditorKit().getSaveDatasetAction()));
        add(createButton(heatMapPanel.getHeatMapEditorKit().getSaveImageAction()));
        // Each toolbar gets its own copy action, bound to this panel as the component it copies.
        CopyImageAction copyImageAction = new CopyImageAction();
        copyImageAction.setJComponent(heatMapPanel);
        add(createButton(copyImageAction));

        // The shared kit's preferences and zoom actions are pointed at this panel before their
        // buttons are built, so clicks act on this heat map.
        heatMapPanel.getHeatMapEditorKit().getPreferencesAction().setZoomable(heatMapPanel);
        add(createButton(heatMapPanel.getHeatMapEditorKit().getPreferencesAction()));

        heatMapPanel.getHeatMapEditorKit().getZoomInAction().setZoomable(heatMapPanel);
        zoomInButton = createButton(heatMapPanel.getHeatMapEditorKit().getZoomInAction());
        add(zoomInButton);

        heatMapPanel.getHeatMapEditorKit().getZoomOutAction().setZoomable(heatMapPanel);
        zoomOutButton = createButton(heatMapPanel.getHeatMapEditorKit().getZoomOutAction());
        add(zoomOutButton);

        histogramButton = createButton(heatMapPanel.getHeatMapEditorKit().getHistogramAction());
        add(histogramButton);

        boxplotButton = createButton(heatMapPanel.getHeatMapEditorKit().getBoxPlotAction());
        add(boxplotButton);

        columnProfileButton = createButton(heatMapPanel.getHeatMapEditorKit().getColumnProfileAction());
        add(columnProfileButton);

        rowProfileButton = createButton(heatMapPanel.getHeatMapEditorKit().getRowProfileAction());
        add(rowProfileButton);

        rankedListButton = createButton(heatMapPanel.getHeatMapEditorKit().getRankedListAction());
        add(rankedListButton);

        dataTableButton = createButton(heatMapPanel.getHeatMapEditorKit().getDatasetTableViewAction());
        add(dataTableButton);

        newButton = createButton(heatMapPanel.getHeatMapEditorKit().getNewHeatMapAction());
        add(newButton);

        hclButton = createButton(heatMapPanel.getHeatMapEditorKit().getHierarchicalClusteringAction());
        add(hclButton);

        markerSelectionButton = createButton(heatMapPanel.getHeatMapEditorKit().getMarkerSelectionAction());
        add(markerSelectionButton);

        sortColumnsButton = createButton(heatMapPanel.getHeatMapEditorKit().getSortColumnsAction());
        add(sortColumnsButton);

        rowRowsButton = createButton(heatMapPanel.getHeatMapEditorKit().getSortRowsAction());
        add(rowRowsButton);

        filterRowsButton = createButton(heatMapPanel.getHeatMapEditorKit().getFilterRowsAction());
        add(filterRowsButton);

        // The local variable name is only a label; the button runs a FitToSizeAction bound to the
        // panel.
        JButton maximizeButton = createButton(new FitToSizeAction(heatMapPanel));
        add(maximizeButton);

        add(createButton(new FromGeneeAction()));

        // The column search group is appended after all buttons and before the row group, and
        // getSearchComponentIndex relies on this order.
        add(columnSearch.getQuickSearch());
        add(columnSearch.getQuickSearch().getSearchResultsLabel());
        add(columnSearch.getHighlightPrevious());
        add(columnSearch.getHighlightNext());
        add(columnSearch.getSelectAllMatchesButton());
        add(columnSearch.getSaveSearchButton());
        add(columnSearch.getBringMatchesToTopButton());

        add(rowSearch.getQuickSearch());
        add(rowSearch.getQuickSearch().getSearchResultsLabel());
        add(rowSearch.getHighlightPrevious());
        add(rowSearch.getHighlightNext());
        add(rowSearch.getSelectAllMatchesButton());
        add(rowSearch.getSaveSearchButton());
        add(rowSearch.getBringMatchesToTopButton());

        // The property only has to be present; any value, even an empty one, adds a Debug button.
        // JToolBar.add(Action) builds that button itself, so it keeps its text label.
        if (System.getProperty("org.tornenex.genee.debug") != null) {
            add(new AbstractAction("Debug") {
                @Override
                public void actionPerformed(ActionEvent event) {
                    ((DefaultWindowManager)Application.getWindowManager()).debug();
                }
            });
        }
    }

    /**
     * Text, if any is set, is centred under the icon; buttons from createButton carry only an
     * icon, so this matters mainly for other callers.
     */
    public static void configure(JButton button) {
        button.setBorderPainted(false);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setRolloverEnabled(true);
    }

    /**
     * The action is only registered as a listener, not set with setAction. The icon and tool tip
     * are therefore read once, and the button neither shows the action's name nor follows its
     * enabled state.
     */
    public static JButton createButton(Action action) {
        JButton button = new JButton();
        button.addActionListener(action);
        // A null accelerator gives an empty suffix, so the tool tip is just the short description.
        KeyStroke ks = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION) + getString(ks));
        button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
        configure(button);
        return button;
    }

    // Shortcut suffix shown in the tool tip, e.g. " (Ctrl+S)"
    private static String getString(KeyStroke ks) {
        if (ks == null) {
            return "";
        }
        // Letter and digit key codes equal their uppercase character codes, so, for example, code
        // 83 becomes "S".
        String c = "" + (char) ks.getKeyCode();
        // These two key codes are given the word names the code assigns here instead of a symbol
        // character.
        if (ks.getKeyCode() == 61) {
            c = "Equals";
        } else if (ks.getKeyCode() == 45) {
            c = "Minus";
        }
        int modifiers = ks.getModifiers();
        // On macOS the same Ctrl masks are shown as "Command". Ctrl with Shift is tested first,
        // because a plain Ctrl test would also match that combination and drop the Shift.
        if (!OS.isMacOSX()) {
            if ((modifiers & KeyEvent.CTRL_DOWN_MASK) != 0 && (modifiers & KeyEvent.SHIFT_DOWN_MASK) != 0) {
                return " (Ctrl+Shift+" + c + ")";
            } else if ((modifiers & KeyEvent.CTRL_DOWN_MASK) != 0) {
                return " (Ctrl+" + c + ")";
            }
        } else {
            if ((modifiers & KeyEvent.CTRL_DOWN_MASK) != 0 && (modifiers & KeyEvent.SHIFT_DOWN_MASK) != 0) {
                return " (Command+Shift+" + c + ")";
            } else if ((modifiers & KeyEvent.CTRL_DOWN_MASK) != 0) {
                return " (Command+" + c + ")";
            }
        }
        // A stroke without Ctrl, for example Shift or Alt alone, gets no suffix.
        return "";
    }
}
