/*
 * Provides a search field with a match-count label, a right-click options menu and named saved
 * searches. The constructor sets the defaults: search all fields, "Contains" mode,
 * case-insensitive and match any term. getComponent places the field with the label either beside
 * or below it. Each context menu is built fresh, and every option it offers updates the panel's
 * state and reruns applyFilter. Saved searches live in Java Preferences under saved.search, then
 * the subclass key, then the search name. Loading one restores all its settings before setting the
 * text, which reapplies the filter.
 */
package org.tornenex.genee.heatmap;

import com.ibm.icu.text.NumberFormat;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.GridResource;
import com.jidesoft.grid.QuickFilterField;
import com.jidesoft.swing.JidePopupMenu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.IOUtil;

public abstract class AbstractQuickFilterPanel extends QuickFilterField {
    /**
     * Static, so every panel shares one help dialog, built on the first request and reused after
     * that.
     */
    private static GENEEWindow helpWindow;

    /**
     * Read only while a menu is being built, so a change affects only menus built later.
     */
    protected boolean caseSensitiveMenuItemsVisible;

    /**
     * The value "All" stands for searching every field, and isSearchAllFields compares against it.
     */
    protected String defaultFilterColumnName;

    protected boolean enableAndOrMenuItems;

    /**
     * Formats counts with locale grouping for setLabelText, using ICU's integer format.
     */
    protected NumberFormat numberFormat;

    /**
     * True matches any term and false matches all terms; this value is passed to the parser and
     * stored with saved searches.
     */
    protected boolean orQuery;

    protected JMenuItem queryHelpMenuItem;

    /** 0 for "Contains", 3 for "Exact Match". */
    protected int searchMode;

    private JLabel searchResultsLabel;
    /**
     * Chooses between the two layouts in getComponent.
     */
    private boolean searchResultsRightOfTextField;

    /**
     * Constructs a quick filter panel that displays the number of search results on the right of the search field.
     */
    public AbstractQuickFilterPanel() {
        this(true);
    }

    /**
     * Constructs a quick filter panel that displays the number of search results.
     *
     * @param searchResultsRightOfTextField true if the search results is displayed on the right of the search input
     *                                      field, otherwise they are displayed below it.
     */
    public AbstractQuickFilterPanel(boolean searchResultsRightOfTextField) {
        caseSensitiveMenuItemsVisible = true;
        defaultFilterColumnName = "All";
        enableAndOrMenuItems = true;
        searchMode = 0;
        numberFormat = NumberFormat.getIntegerInstance();
        orQuery = true;

        setHintText("Search");
        setFocusable(true);

        this.searchResultsRightOfTextField = searchResultsRightOfTextField;

        searchResultsLabel = new JLabel("");
        searchResultsLabel.setOpaque(false);
        // Makes the label one point smaller than the default label font.
        searchResultsLabel.setFont(searchResultsLabel.getFont().deriveFont(searchResultsLabel.getFont().getSize2D() - 1));
        // Stays hidden until setLabelText first shows it.
        searchResultsLabel.setVisible(false);

        setColumns(20);
        setCaseSensitive(false);

        // Gives QuickFilterField a delay of 400 before it applies typed text.
        setSearchingDelay(400);

        queryHelpMenuItem = new JMenuItem("Search Help");
        queryHelpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Builds the dialog lazily on the first click only.
                createHelpWindow();
                helpWindow.setVisible(true);
            }
        });
    }

    /**
     * Builds a new panel on every call, and a Swing component has only one parent, so a second
     * call moves the field and label into the newer panel. In the beside layout the field sits in
     * column 1 and the label in column 3, with 1px gaps. In the below layout a single growing
     * column holds the field in row 1 and the top-aligned label in row 3.
     */
    public JComponent getComponent() {
        CellConstraints cc = new CellConstraints();
        JPanel panel;
        if (searchResultsRightOfTextField) {
            panel = new JPanel(new FormLayout("p, 1px, p, 1px", "p"));
            panel.add(this, cc.xy(1, 1));
            panel.add(searchResultsLabel, cc.xy(3, 1));
        } else {
            panel = new JPanel(new FormLayout("p:grow:fill", "p, 2px, top:p:grow:fill, 2px"));
            panel.add(this, cc.xy(1, 1));
            panel.add(searchResultsLabel, cc.xy(1, 3));
        }

        return panel;
    }

    /**
     * Returns the name of the filter column or "All" if it searches every field.
     *
     * @return the default filter column name or "All" if it searches every field.
     */
    public String getDefaultFilterColumnName() {
        return defaultFilterColumnName;
    }

    public final String getResourceString(String key) {
        return GridResource.getResourceBundle(getLocale()).getString(key);
    }

    public String[] getSavedSearchNames() {
        // Searches are stored under the package node of the runtime subclass, then saved.search,
        // then the subclass key; each child node is one saved search.
        Preferences p = Preferences.userNodeForPackage(getClass());
        p = p.node("saved.search");
        p = p.node(getSavedSearchKey());

        String[] names;
        try {
            names = p.childrenNames();
        } catch (BackingStoreException e) {
            e.printStackTrace();
            names = new String[0];
        }

        // Sorts in natural String order, which is case-sensitive, so "B" comes before "a".
        Arrays.sort(names);

        return names;
    }

    /**
     * Returns the current search text.
     *
     * @return the current search text
     */
    public String getSearchingText() {
        // Returns "" when there is no text field yet.
        if (getTextField() != null) {
            return getTextField().getText().trim();
        }
        return "";
    }

    public int getSearchMode() {
        return searchMode;
    }

    public JLabel getSearchResultsLabel() {
        return searchResultsLabel;
    }

    /**
     * Returns the filter text in the search field of "" if there is no filter specified.
     *
     * @return the filter text in the search field of "" if there is no filter specified
     */
    public String getText() {
        // Null becomes "" and surrounding spaces are dropped, so "  gene " returns "gene".
        String text = super.getText();
        if (text == null) {
            text = "";
        }
        return text.trim();
    }

    public boolean isOrQuery() {
        return orQuery;
    }

    /**
     * Checks if it searches every column.
     *
     * @return true if it searches every column, otherwise false.
     */
    public boolean isSearchAllFields() {
        // Exact, case-sensitive comparison against the same literal the constructor sets.
        return "All".equals(defaultFilterColumnName);
    }

    public final boolean requestFocusInWindow() {
        return getTextField().requestFocusInWindow();
    }

    /**
     * A cancelled, empty, overlong or slash-containing name saves nothing. Reusing a name
     * overwrites that search's stored values.
     */
    public void saveSearch() {
        String name = UIUtil.showInputDialog(this, "Please enter a name for this search", null);
        if (!IOUtil.isPreferencesNodeName(name)) {
            return;
        }
        Preferences p = Preferences.userNodeForPackage(getClass());
        p = p.node("saved.search");
        p = p.node(getSavedSearchKey());
        // node() creates any missing nodes along the path.
        p = p.node(name);

        // Stores the text as the field shows it, trimmed. The key names here must match those read
        // in loadSearch.
        p.put("text", getTextField().getText().trim());
        p.put("search.field", defaultFilterColumnName);
        p.putInt("searchMode", searchMode);
        p.putBoolean("case.sensitive", isCaseSensitive());
        p.putBoolean("or", orQuery);
    }

    public void setLabelText(String text) {
        searchResultsLabel.setText(text);
        searchResultsLabel.setVisible(true);
    }

    /**
     * Sets the search string to display in the quick filter field.
     *
     * @param text the text to set the quick filter field to.
     */
    public void setSearchText(String text) {
        // applyFilter is called directly, so the results match the new text right away.
        getTextField().setText(text);

        applyFilter(text);
    }

    protected void clearLabelText() {
        // Only hides the label; the next setLabelText overwrites the old text and shows it again.
        searchResultsLabel.setVisible(false);
    }

    /**
     * Called to construct the context menu for the filter field.
     *
     * @return the popup menu for the filter field.
     */
    protected final JidePopupMenu createContextMenu() {
        // A new menu is built on every call, so it reflects the current settings and stored
        // searches.
        JidePopupMenu popupmenu = new JidePopupMenu();
        customizeContextMenu(popupmenu);
        return popupmenu;
    }

    protected void createHelpWindow() {
        if (helpWindow == null) {
            helpWindow = Application.createDialog("Search Help");
            JEditorPane pane = new JEditorPane();
            pane.setEditable(false);
            pane.setContentType("text/html");

            try {
                pane.setPage(getClass().getResource("/org/tornenex/genee/resources/query-help.html"));
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            helpWindow.getContentPane().add(UIUtil.createNoBorderScrollPane(pane));
            helpWindow.setSize(400, 500);
        }
    }

    /**
     * Adds, in order: saved searches, match mode, case sensitivity, any or all terms, search
     * fields and help.
     */
    protected final void customizeContextMenu(JidePopupMenu popupmenu) {
        // saved searches
        String searchKey = getSavedSearchKey();
        if (searchKey != null) {
            final JMenu savedSearchesMenu = new JMenu("Saved Searches");
            // Names are read once here; both the menu items and the manage dialog use this
            // snapshot.
            final String[] names = getSavedSearchNames();

            for (final String name : names) {
                JMenuItem menuItem = new JMenuItem(name);
                savedSearchesMenu.add(menuItem);
                menuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        loadSearch(name);
                    }
                });
            }

            // The submenu and its separator are added only when at least one search is stored, so
            // "Manage…" never appears on its own.
            if (savedSearchesMenu.getItemCount() > 0) {
                final JMenuItem manageMenuItem = new JMenuItem("Manage\u2026");
                savedSearchesMenu.addSeparator();
                savedSearchesMenu.add(manageMenuItem);
                manageMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        DefaultListModel listModel = new DefaultListModel();
                        for (String name : names) {
                            listModel.addElement(name);
                        }

                        final JList list = new JList(listModel);
                        JPanel panel = new JPanel(new BorderLayout());
                        panel.add(UIUtil.createNoBorderScrollPane(list));
                        JButton deleteButton = new JButton("Delete");
                        deleteButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // Each selected name is removed from the dialog list and from
                                // Preferences; the open menu keeps its old items until a menu is
                                // built again.
                                Object[] selection = list.getSelectedValues();
                                if (selection != null) {
                                    for (Object sel : selection) {
                                        listModel.removeElement(sel);
                                        removeSearch((String) sel);
                                    }
                                }
                            }
                        });
                        panel.add(UIUtil.buildOKBar(deleteButton), BorderLayout.SOUTH);

                        GENEEWindow dialog = Application.createDialog("Manage Saved Searches");
                        dialog.getContentPane().add(panel);
                        dialog.pack();
                        dialog.setVisible(true);
                    }
                });

                popupmenu.add(savedSearchesMenu);

                popupmenu.addSeparator();
            }
        }

        // case sensitive
        JMenuItem caseSensitiveMenuItem = new JRadioButtonMenuItem(getResourceString("Filter.caseSensitive.text"), isCaseSensitive());
        // The two items are placed in one ButtonGroup below, so only one of them shows as
        // selected.
        final JMenuItem ignoreCaseMenuItem = new JRadioButtonMenuItem(getResourceString("Filter.caseInsensitive.text"), !isCaseSensitive());
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JRadioButtonMenuItem source = (JRadioButtonMenuItem) e.getSource();
                // Case-sensitive is set only when the "case sensitive" item was the one clicked.
                setCaseSensitive(source == caseSensitiveMenuItem);
                caseSensitiveMenuItem.setSelected(isCaseSensitive());
                ignoreCaseMenuItem.setSelected(!isCaseSensitive());
                // The no-argument applyFilter reruns the search on the current text with the new
                // setting.
                applyFilter();
            }
        };

        // search mode

        final ButtonGroup searchModeButtonGroup = new ButtonGroup();

        // Only modes 0 and 3 are offered; any other stored searchMode leaves both items
        // unselected.
        final JMenuItem searchModeContains = new JRadioButtonMenuItem("Contains", searchMode == 0);
        final JMenuItem searchModeExactMatch = new JRadioButtonMenuItem("Exact Match",
                searchMode == 3);

        ActionListener searchModeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == searchModeContains) {
                    searchMode = 0;
                } else if (e.getSource() == searchModeExactMatch) {
                    searchMode = 3;
                }

                applyFilter();
            }
        };

        searchModeContains.addActionListener(searchModeListener);
        searchModeExactMatch.addActionListener(searchModeListener);

        searchModeButtonGroup.add(searchModeContains);
        searchModeButtonGroup.add(searchModeExactMatch);

        popupmenu.add(searchModeContains);
        popupmenu.add(searchModeExactMatch);

        ButtonGroup bg = new ButtonGroup();
        bg.add(caseSensitiveMenuItem);
        bg.add(ignoreCaseMenuItem);
        // Both items are always created and wired, but they are added to the menu only when the
        // flag allows it.
        if (caseSensitiveMenuItemsVisible) {
            popupmenu.addSeparator();
            popupmenu.add(caseSensitiveMenuItem);
            popupmenu.add(ignoreCaseMenuItem);
        }

        caseSensitiveMenuItem.addActionListener(l);
        ignoreCaseMenuItem.addActionListener(l);

        // and/or
        final JMenuItem orMenuItem = new JRadioButtonMenuItem("Match any search terms", isOrQuery());
        // Disabled items still show the current any or all choice.
        orMenuItem.setEnabled(enableAndOrMenuItems);
        final JMenuItem andMenuItem = new JRadioButtonMenuItem("Match all search terms", !isOrQuery());
        andMenuItem.setEnabled(enableAndOrMenuItems);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JRadioButtonMenuItem source = (JRadioButtonMenuItem) e.getSource();
                setOrQuery(source == orMenuItem);
                orMenuItem.setSelected(isOrQuery());
                andMenuItem.setSelected(!isOrQuery());
                applyFilter();
            }
        };

        bg = new ButtonGroup();
        bg.add(orMenuItem);
        bg.add(andMenuItem);

        popupmenu.addSeparator();
        popupmenu.add(orMenuItem);
        popupmenu.add(andMenuItem);

        orMenuItem.addActionListener(l);
        andMenuItem.addActionListener(l);

        // Search fields
        popupmenu.addSeparator();

        ActionListener searchFieldActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The column name comes from the item through getFilterColumnName, which
                // subclasses may override.
                defaultFilterColumnName = getFilterColumnName((JRadioButtonMenuItem) e.getSource());
                ((JRadioButtonMenuItem) e.getSource()).setSelected(true);
                applyFilter();
            }
        };

        Collection<String> names = getAvailableFieldNames();
        if (names != null) {
            // The object is built only for its effect on popupmenu; its reference is discarded.
            // When names is null, no field items are added.
            new SearchFieldSelectorPopupMenuCustomizer(popupmenu, names, searchFieldActionListener,
                    defaultFilterColumnName);
        }

        // The help item is the single instance made in the constructor, and it is always added
        // last.
        popupmenu.add(queryHelpMenuItem);
    }

    /**
     * @return the list of field names that can be searched on as a Collection
     */
    protected abstract Collection<String> getAvailableFieldNames();

    /**
     * Uses the item's label as the column name by default.
     */
    protected String getFilterColumnName(JRadioButtonMenuItem btn) {
        return btn.getText();
    }

    protected abstract String getSavedSearchKey();

    protected void setCaseSensitiveMenuItemsVisible(boolean visible) {
        caseSensitiveMenuItemsVisible = visible;
    }

    protected void setEnableAndOrMenuItems(boolean enableAndOrMenuItems) {
        this.enableAndOrMenuItems = enableAndOrMenuItems;
    }

    protected void setLabelText(int matches, int available) {
        // For example, 1234 matches among 5000 items shows "1,234 in 5,000" in an English locale.
        setLabelText(numberFormat.format(matches) + " in " + numberFormat.format(available));
    }

    protected void setOrQuery(boolean orQuery) {
        this.orQuery = orQuery;
    }

    /**
     * Each setting falls back to its current value when its key is missing, and text falls back to
     * "". All settings are restored before setSearchText so the filter it triggers uses them.
     */
    private void loadSearch(String name) {
        Preferences p = Preferences.userNodeForPackage(getClass());
        p = p.node("saved.search");
        p = p.node(getSavedSearchKey());
        p = p.node(name);

        String text = p.get("text", "");
        defaultFilterColumnName = p.get("search.field", defaultFilterColumnName);
        searchMode = p.getInt("searchMode", searchMode);
        setCaseSensitive(p.getBoolean("case.sensitive", isCaseSensitive()));
        orQuery = p.getBoolean("or", orQuery);
        setSearchText(text);
    }

    private void removeSearch(String name) {
        Preferences p = Preferences.userNodeForPackage(getClass());
        p = p.node("saved.search");
        p = p.node(getSavedSearchKey());
        p = p.node(name);

        try {
            // Deletes the node along with all its stored keys. On failure the trace is printed,
            // but the dialog has already dropped the name from its list.
            p.removeNode();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }
}
