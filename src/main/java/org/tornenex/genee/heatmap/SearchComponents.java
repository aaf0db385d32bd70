/*
 * Builds the search bar for the row or the column side of a heat map: a quick-search field plus
 * previous, next, select-all, save and bring-to-top buttons. The search field's action listener is
 * the hub. On each search change it shows or hides the buttons by whether there is text and
 * matches, and keeps the project's row or column sort keys in step with the bring-to-top toggle.
 * Bring-to-top puts a SelectedIndicesFirstSortKey, built from the matches' model indices, at the
 * head of a copy of the sort keys and hands that copy back to the project. The row flag picks row
 * or column APIs throughout.
 */
package org.tornenex.genee.heatmap;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import gnu.trove.set.hash.TIntHashSet;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.gui.UIUtil;

public class SearchComponents {

    private JButton bringMatchesToTopButton;
    /**
     * Toggle state of the bring-to-top button. The search listener reads it to re-sort after each
     * search change, and HighlightedIcon reads it to draw its outline.
     */
    private boolean bringSearchMatchesToTop;
    private HeatMapPanel heatMapPanel;
    private JButton highlightNextButton;
    private JButton highlightPreviousButton;
    private AbstractProjectQuickSearch quickSearch;
    /**
     * True for the row side and false for the column side; picks which sort order, selection,
     * scroll and hotkey code is used.
     */
    private boolean row;
    private JButton saveSearchButton;
    private JButton selectAllMatchesButton;

    public SearchComponents(HeatMapPanel heatMapPanel, AbstractProjectQuickSearch quickSearch, final boolean row) {
        this.row = row;
        this.heatMapPanel = heatMapPanel;
        this.quickSearch = quickSearch;

        quickSearch.setHintText(row ? "Search Rows" : "Search Columns");
        // The buttons used in this listener are created further down in the constructor; the
        // listener reads the fields only when it runs, after they are set.
        quickSearch.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                highlightNextButton.setVisible(!quickSearch.isEmpty());
                highlightPreviousButton.setVisible(!quickSearch.isEmpty());
                selectAllMatchesButton.setVisible(!quickSearch.isEmpty() && quickSearch.getNumberOfMatches() > 0);
                // Save and bring-to-top follow select-all, so they are shown only when the field
                // has text and at least one match.
                saveSearchButton.setVisible(selectAllMatchesButton.isVisible());
                bringMatchesToTopButton.setVisible(selectAllMatchesButton.isVisible());
                // With no text or no matches, a SelectedIndicesFirstSortKey at the head of the
                // sort keys is dropped so the old matches stop sorting first; the toggle flag
                // itself is left as it is.
                if (!bringMatchesToTopButton.isVisible()) {
                    Project project = quickSearch.getProject();
                    List<ProjectSortKey> sortKeys = getSortKeys();
                    if (sortKeys.size() > 0 && (sortKeys.get(0) instanceof SortKeys.SelectedIndicesFirstSortKey)) {
                        sortKeys.remove(0);

                        if (row) {
                            project.setRowSortOrder(sortKeys);
                        }
                        else {
                            project.setColumnSortOrder(sortKeys);
                        }
                    }
                }
                // While the toggle is on, every search change rebuilds the leading key from the
                // new matches.
                if (!quickSearch.isEmpty() && bringSearchMatchesToTop) {
                    // Detached while the sort order is set, so this listener does not run again if
                    // that call makes the search fire; the finally block re-attaches it even when
                    // sorting throws.
                    quickSearch.removeActionListener(this);

                    try {
                        List<ProjectSortKey> sortKeys = getSortKeys();
                        bringMatchesToTop(sortKeys);
                        if (row) {
                            quickSearch.getProject().setRowSortOrder(sortKeys);
                        }
                        else {
                            quickSearch.getProject().setColumnSortOrder(sortKeys);
                        }
                    }
                    finally {
                        quickSearch.addActionListener(this);
                    }
                }
            }
        });
        selectAllMatchesButton = new JButton(IconManager.loadIcon("16x16/49299.sc_selectall.png"));
        selectAllMatchesButton.setToolTipText("Select all matches. Shift-click to add to selection.");
        selectAllMatchesButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Shift held during the click unions the matches with the current selection
                // instead of replacing it.
                boolean add = (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
                selectAllMatches(add);
            }
        });
        saveSearchButton = new JButton(IconManager.loadIcon("16x16/48963.sc_saveas.png"));
        saveSearchButton.setToolTipText("Save this search");
        saveSearchButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                quickSearch.saveSearch();
            }
        });
        bringMatchesToTopButton = new JButton(new HighlightedIcon(IconManager.loadIcon("16x16/19069.ShowTopFirst.gif")));
        bringMatchesToTopButton.setToolTipText("Bring matches to top");
        bringMatchesToTopButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Flipping the flag also changes how HighlightedIcon paints this button.
                bringSearchMatchesToTop = !bringSearchMatchesToTop;
                List<ProjectSortKey> sortKeys = getSortKeys();
                // Any existing matches-first key is removed whether the toggle went on or off;
                // when it is on, a fresh key is built from the current matches, so turning it off
                // applies the order without one.
                removeSelectedIndicesFirstSortKey(sortKeys);
                if (bringSearchMatchesToTop) {
                    bringMatchesToTop(sortKeys);
                }
                Project project = quickSearch.getProject();
                if (row) {
                    project.setRowSortOrder(sortKeys);
                }
                else {
                    project.setColumnSortOrder(sortKeys);
                }
            }
        });
        highlightNextButton = new JButton(IconManager.loadIcon("16x16/13960.navigate-next.gif"));
        highlightNextButton.setToolTipText("Go to the next match");
        
        //add Command/Ctrl+G hotkey
        if(row) {
            KeyStroke keyStroke = 
                KeyStroke.getKeyStroke(KeyEvent.VK_G, UIUtil.getMenuShortcutKeyMask());
            ActionListener keyListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if(highlightNextButton.isVisible()) {
                        highlightNextButton.doClick();
                    }
                }
            };
            heatMapPanel.registerKeyboardAction(keyListener, "Find Next", keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
        highlightNextButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int next = quickSearch.nextMatch();
                if (row) {
                    heatMapPanel.scrollToRow(next);
                }
                else {
                    heatMapPanel.scrollToColumn(next);
                }
            }
        });
        highlightPreviousButton = new JButton(IconManager.loadIcon("16x16/13964.navigate-previous.gif"));
        highlightPreviousButton.setToolTipText("Go to the previous match");
        
        //add Command/Ctrl+Shift+G hotkey
        if(row) {
            KeyStroke keyStroke = 
                KeyStroke.getKeyStroke(KeyEvent.VK_G, UIUtil.getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK);
            ActionListener keyListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if(highlightPreviousButton.isVisible()) {
                        highlightPreviousButton.doClick();
                    }
                }
            };
            heatMapPanel.registerKeyboardAction(keyListener, "Find Previous", keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
        highlightPreviousButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                int previous = quickSearch.previousMatch();
                if (row) {
                    heatMapPanel.scrollToRow(previous);
                }
                else {
                    heatMapPanel.scrollToColumn(previous);
                }
            }
        });

        HeatMapToolBar.configure(selectAllMatchesButton);
        HeatMapToolBar.configure(highlightPreviousButton);
        HeatMapToolBar.configure(highlightNextButton);
        HeatMapToolBar.configure(saveSearchButton);
        HeatMapToolBar.configure(bringMatchesToTopButton);

        // All buttons start hidden; the search listener reveals them once the field has text.
        highlightNextButton.setVisible(false);
        highlightPreviousButton.setVisible(false);
        selectAllMatchesButton.setVisible(false);
        saveSearchButton.setVisible(false);
        bringMatchesToTopButton.setVisible(false);
    }

    public JComponent createComponent() {
        // The search field takes the one growing column; the five buttons keep their preferred
        // widths in the order previous, next, select all, save, bring to top.
        JPanel panel = new JPanel(new FormLayout("p:g, p, p, p, p, p", "p:g"));
        CellConstraints cc = new CellConstraints();
        panel.add(getSearchField(), cc.xy(1, 1));
        panel.add(getHighlightPrevious(), cc.xy(2, 1));
        panel.add(getHighlightNext(), cc.xy(3, 1));
        panel.add(getSelectAllMatchesButton(), cc.xy(4, 1));
        panel.add(getSaveSearchButton(), cc.xy(5, 1));
        panel.add(getBringMatchesToTopButton(), cc.xy(6, 1));

        return panel;
    }

    public JButton getBringMatchesToTopButton() {
        return bringMatchesToTopButton;
    }

    public Component getHighlightNext() {
        return highlightNextButton;
    }

    public Component getHighlightPrevious() {
        return highlightPreviousButton;
    }

    /**
     * Returns the same object as getQuickSearch.
     */
    public AbstractProjectQuickSearch getQuickFilter() {
        return quickSearch;
    }

    public AbstractProjectQuickSearch getQuickSearch() {
        return quickSearch;
    }

    public JButton getSaveSearchButton() {
        return saveSearchButton;
    }

    public Component getSearchField() {
        return quickSearch.getComponent();
    }

    public JButton getSelectAllMatchesButton() {
        return selectAllMatchesButton;
    }

    /**
     * Highlighted indices are view positions; each is converted because the project's setters take
     * model indices. Example: highlighted view rows 0 and 2 map to model rows 5 and 7; shift-added
     * to a prior selection of 7 and 9, they give the set {5, 7, 9}, with the hash set dropping the
     * repeated 7. The array order follows the set, not the input.
     */
    public void selectAllMatches(boolean addToSelection) {
        int[] indices = quickSearch.getHighlightedIndices();
        Project project = quickSearch.getProject();
        // Stays empty unless adding, so a plain click passes only the matches.
        int[] priorSelection = new int[0];
        if (row) {
            if (addToSelection) {
                priorSelection = project.getRowSelectionModel().getSelectedModelIndices();
            }
            TIntHashSet set = new TIntHashSet();
            for (int i = 0, length = indices.length; i < length; i++) {
                set.add(project.convertViewRowIndexToModel(indices[i]));
            }
            for (int prior : priorSelection) {
                set.add(prior);
            }
            project.setSelectedModelRowIndices(set.toArray());
            heatMapPanel.getRowTable().requestFocusInWindow();
        }
        else {
            if (addToSelection) {
                priorSelection = project.getColumnSelectionModel().getSelectedModelIndices();
            }
            TIntHashSet set = new TIntHashSet();
            for (int i = 0, length = indices.length; i < length; i++) {
                set.add(project.convertViewColumnIndexToModel(indices[i]));
            }
            for (int prior : priorSelection) {
                set.add(prior);
            }
            project.setSelectedModelColumnIndices(set.toArray());
            heatMapPanel.getColumnTable().requestFocusInWindow();
        }
    }

    /**
     * Shows or hides the field and all five buttons at once, without checking for text or matches.
     */
    public void setVisible(boolean visible) {
        quickSearch.setVisible(visible);
        highlightPreviousButton.setVisible(visible);
        highlightNextButton.setVisible(visible);
        selectAllMatchesButton.setVisible(visible);
        saveSearchButton.setVisible(visible);
        bringMatchesToTopButton.setVisible(visible);
    }

    /**
     * Edits the given list in place rather than the project; callers pass the copy from
     * getSortKeys and then apply it. Matches are stored as model indices because view positions
     * change once the new order is applied. Any earlier matches-first key is dropped first, so
     * there is at most one, placed at index 0 where the search listener looks for it.
     */
    protected void bringMatchesToTop(List<ProjectSortKey> sortKeys) {
        Project project = quickSearch.getProject();
        int[] viewIndices = quickSearch.getHighlightedIndices();
        Set<Integer> modelIndices = new HashSet<Integer>();
        if (row) {
            for (int i = 0, length = viewIndices.length; i < length; i++) {
                modelIndices.add(project.convertViewRowIndexToModel(viewIndices[i]));
            }
        }
        else {
            for (int i = 0, length = viewIndices.length; i < length; i++) {
                modelIndices.add(project.convertViewColumnIndexToModel(viewIndices[i]));
            }
        }

        removeSelectedIndicesFirstSortKey(sortKeys);
        sortKeys.add(0, new SortKeys.SelectedIndicesFirstSortKey(modelIndices));
    }

    /**
     * Returns a new ArrayList copy, so callers can add and remove keys without touching the
     * project's list until they pass it to setRowSortOrder or setColumnSortOrder.
     */
    private List<ProjectSortKey> getSortKeys() {
        Project project = quickSearch.getProject();
        return row ? new ArrayList<ProjectSortKey>(project.getRowSortKeys()) : new ArrayList<ProjectSortKey>(project
                .getColumnSortKeys());
    }

    /**
     * Removes every SelectedIndicesFirstSortKey, not just the first.
     */
    private static void removeSelectedIndicesFirstSortKey(List<ProjectSortKey> sortKeys) {
        int size = sortKeys.size();
        for (int i = 0; i < size; i++) {
            ProjectSortKey key = sortKeys.get(i);
            if (key instanceof SortKeys.SelectedIndicesFirstSortKey) {
                sortKeys.remove(i);
                // Stepping i and size back after a removal makes the loop check the element that
                // shifted into slot i; without it, the second of two adjacent keys of this type
                // would be skipped.
                i--;
                size--;
            }
        }
    }

    /**
     * Wraps the bring-to-top icon and, while the toggle is on, draws a HIGHLIGHT_COLOR rectangle
     * the size of the icon as an on-state marker.
     */
    private class HighlightedIcon implements Icon {

        private Icon icon;

        public HighlightedIcon(ImageIcon icon) {
            this.icon = icon;
        }

        public int getIconHeight() {
            return icon.getIconHeight();
        }

        public int getIconWidth() {
            return icon.getIconWidth();
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            icon.paintIcon(c, g, x, y);
            if (bringSearchMatchesToTop) {
                g.setColor(UIUtil.HIGHLIGHT_COLOR);
                g.drawRect(x, y, icon.getIconWidth(), icon.getIconHeight());
            }
        }
    }
}
