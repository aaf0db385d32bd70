/*
 * Builds and shows the heat map options window, a tabbed pane whose Color Scheme, Display,
 * Conditional Drawing and General tabs are created once in init. Before each showing,
 * configureValues replaces the Color Scheme tab in place and adds a Curves tab only when the
 * original dataset has a curve series. In dev versions it also adds gap map and dendrogram node
 * tabs for whichever dendrogram panels exist. Tabs are found and removed by their titles, so the
 * strings used in init, configureValues and removeTabs must match.
 */
package org.tornenex.genee.heatmap;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.chart.ConditionalDrawingOptionsPanel;
import org.tornenex.genee.chart.CurveOptionsPanel;
import org.tornenex.genee.gui.DendrogramOptionsPanel;
import org.tornenex.genee.gui.GapMapOptions;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.DatasetUtil;
import org.jdesktop.swingx.util.OS;

public class HeatMapOptionsDialog {
    private GENEEWindow optionsWindow;
    private HeatMapPanel heatMapPanel;
    private JTabbedPane tabbedPane = UIUtil.createTabbedPane();

    private DendrogramOptionsPanel columnDendrogramPanel;
    private GapMapOptions rowGapMapOptions;
    private GapMapOptions columnGapMapOptions;
    private DendrogramOptionsPanel rowDendrogramPanel;
    private HeatMapColorSchemeOptionsPanel colorSchemeOptionsPanel;
    private DisplayOptionsPanel displayOptionsPanel;
    private GeneralOptionsPanel generalOptionsPanel;
    private ConditionalDrawingOptionsPanel conditionalDrawingPanel;

    /**
     * The HeatMapPanel argument becomes the field that every tab panel is built from.
     */
    public HeatMapOptionsDialog(HeatMapPanel heatMap, HeatMapElementPanel heatMapPanel) {
        init(heatMap, heatMapPanel);
    }

    /**
     * Tabs are rebuilt and refreshed before packing, so each opening reflects the panel's current
     * state.
     */
    public void show() {
        configureValues();
        optionsWindow.pack();
        optionsWindow.setVisible(true);
    }

    private void configureValues() {
        // the color scheme panel is recreated each time, at the position of the old one
        int index = removeTabs("Color Scheme")[0];
        colorSchemeOptionsPanel = new HeatMapColorSchemeOptionsPanel(heatMapPanel);
        tabbedPane.insertTab("Color Scheme", null, UIUtil.createNoBorderScrollPane(colorSchemeOptionsPanel.createPanel()),
                             null, index);

        // recreate the curve options panel only when the dataset has a curve series
        removeTabs("Curves");
        if(heatMapPanel.getProject().getOriginalDataset() != null &&
                   DatasetUtil.getSeriesIndex(heatMapPanel.getProject().getOriginalDataset(), CurveElementList.class) != -1) {
            // The tab is inserted at tabCount - 1, ahead of whichever tab is currently last; with
            // the four tabs from init, that is index 3, before General.
            tabbedPane.insertTab("Curves", null, UIUtil.createNoBorderScrollPane(
                            new CurveOptionsPanel(heatMapPanel)), null, tabbedPane.getTabCount() - 1);
        }

        if(Application.isDevVersion() && heatMapPanel.getColumnDendrogramPanel() != null) {
            columnDendrogramPanel = new DendrogramOptionsPanel(heatMapPanel, false);
            columnGapMapOptions = new GapMapOptions(false);
            columnGapMapOptions.setSplittable(heatMapPanel.getColumnDendrogramPanel());
            // Earlier copies are removed first so that repeated showings do not duplicate these
            // tabs; the new ones are appended at the end.
            removeTabs("Column Dendrogram Nodes", "Column Gap Map");
            tabbedPane.addTab("Column Gap Map", UIUtil.createNoBorderScrollPane(columnGapMapOptions));
            tabbedPane.addTab("Column Dendrogram Nodes", UIUtil.createNoBorderScrollPane(columnDendrogramPanel));
        }
        if(Application.isDevVersion() && heatMapPanel.getRowDendrogramPanel() != null) {
            rowDendrogramPanel = new DendrogramOptionsPanel(heatMapPanel, true);
            rowGapMapOptions = new GapMapOptions(true);
            rowGapMapOptions.setSplittable(heatMapPanel.getRowDendrogramPanel());
            removeTabs("Row Dendrogram Nodes", "Row Gap Map");
            tabbedPane.addTab("Row Gap Map", UIUtil.createNoBorderScrollPane(rowGapMapOptions));
            tabbedPane.addTab("Row Dendrogram Nodes", UIUtil.createNoBorderScrollPane(rowDendrogramPanel));
        }

        tabbedPane.setSelectedIndex(0);
        // By this point colorSchemeOptionsPanel refers to the freshly created panel, so the
        // refresh reaches the tab that is actually shown.
        conditionalDrawingPanel.rebuild();
        displayOptionsPanel.configureValues();
        colorSchemeOptionsPanel.configureValues();

        optionsWindow.pack();
    }

    private void init(HeatMapPanel heatMapPanel, HeatMapElementPanel elementPanel) {
        // The window is titled "Preferences" on macOS and "Options" elsewhere.
        optionsWindow = Application.createDialog(OS.isMacOSX() ? "Preferences" : "Options");
        this.heatMapPanel = heatMapPanel;

        colorSchemeOptionsPanel = new HeatMapColorSchemeOptionsPanel(heatMapPanel);
        tabbedPane.addTab("Color Scheme", UIUtil.createNoBorderScrollPane(colorSchemeOptionsPanel.createPanel()));

        displayOptionsPanel = new DisplayOptionsPanel(heatMapPanel);
        tabbedPane.addTab("Display", UIUtil.createNoBorderScrollPane(displayOptionsPanel));

        conditionalDrawingPanel = new ConditionalDrawingOptionsPanel(heatMapPanel);
        tabbedPane.addTab("Conditional Drawing", conditionalDrawingPanel);

        optionsWindow.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        generalOptionsPanel = new GeneralOptionsPanel();
        tabbedPane.addTab("General", generalOptionsPanel);
        tabbedPane.setSelectedIndex(0);
        tabbedPane.revalidate();
        tabbedPane.repaint();
        optionsWindow.pack();
    }

    /**
     * For each name, the first tab with that exact title is removed and the index it had is
     * recorded; a name with no match leaves 0 in its slot. Indices reflect earlier removals in the
     * same call: removing tabs at 2 and 3 in that order reports 2 and then 2.
     */
    private int[] removeTabs(String... names) {
        int[] tabIndices = new int[names.length];
        for(int j = 0; j < names.length; j++) {
            String name = names[j];
            int size = tabbedPane.getTabCount();
            for(int i = 0; i < size; i++) {
                if(tabbedPane.getTitleAt(i).equals(name)) {
                    tabbedPane.removeTabAt(i);
                    tabIndices[j] = i;
                    break;
                }
            }
        }
        return tabIndices;
    }
}
