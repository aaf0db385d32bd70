/*
 * Opens a window for comparing up to three lists of ids as a Venn diagram. The user types ids into
 * three text areas, and the Show button turns each area into a set and passes all three sets to
 * the Venn panel. When a region is chosen on the panel, its ids fill a one-column table. The
 * constructor builds, packs and shows the whole window, so creating an instance is enough to open
 * it. The toolbar's preferences button calls back into showOptionsDialog to edit colors.
 */
package org.tornenex.genee.gui.venn;

import com.jidesoft.swing.AutoResizingTextArea;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.ArrayTableModel;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.Zoomable;
import org.tornenex.genee.heatmap.HeatMapToolBar;
import org.tornenex.genee.heatmap.PreferencesAction;
import org.tornenex.genee.heatmap.menu.CopyImageAction;
import org.tornenex.genee.heatmap.menu.SaveImageAction;

public class VennDiagram implements Zoomable {

    private final VennPanel vennPanel;
    private ArrayTableModel<String> tableModel;

    public VennDiagram() {
        GENEEWindow dialog = Application.createViewWindow("Venn Diagram");

        // Venn panel
        vennPanel = new VennPanel();
        tableModel = new ArrayTableModel<>();
        // The column title doubles as the caption for the table, showing the name of the selected
        // set.
        tableModel.setColumnName("No selection");
        JTable selectionTable = new JTable(tableModel);

        vennPanel.addSetSelectionListener(new VennPanel.SetSelectionListener() {
            @Override
            public void selectionChanged(VennPanel.SetSelectionEvent e) {
                // A null set means the selection was cleared, so the table is emptied and reset to
                // the placeholder title.
                if (e.getSet() != null) {
                    String name = e.getSet().toString();
                    tableModel.setColumnName(name);
                    // The table shows the set's ids in whatever order the set returns them.
                    tableModel.setArray(e.getSet().toArray(new String[0]));
                } else {
                    tableModel.setColumnName("No selection");
                    tableModel.setArray(null);
                }
            }
        });

        FormBuilder formBuilder = new FormBuilder();

        AutoResizingTextArea[] textAreas = new AutoResizingTextArea[3];

        String[] names = {"A", "B", "C"};
        for (int i = 0; i < 3; i++) {
            AutoResizingTextArea textArea = new AutoResizingTextArea(6, 10, 20);
            DefaultOverlayable overlay = new DefaultOverlayable(UIUtil.createNoBorderScrollPane(textArea));
            // The gray hint is drawn over the text area as an overlay, so it never becomes part of
            // the entered text.
            overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel("{Enter one id per line:f:gray}"));
            formBuilder.nextSmallRow();
            formBuilder.addLabel(names[i] + ":");
            formBuilder.add(overlay);
            textAreas[i] = textArea;
        }


        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.add(UIUtil.createNoBorderScrollPane(formBuilder.getPanel()));

        final JButton showButton = new JButton("Show");
        inputPanel.add(UIUtil.buildOKBar(showButton), BorderLayout.SOUTH);

        showButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // All three sets are always built and passed on, even when an area is blank; a
                // blank area gives an empty set.
                Set<String>[] set = new Set[3];
                for (int i = 0; i < 3; i++) {
                    Set<String> ids = new HashSet<>();
                    set[i] = ids;

                    AutoResizingTextArea ta = textAreas[i];
                    String text = ta.getText();
                    StringTokenizer st = new StringTokenizer(text, "\n");
                    while (st.hasMoreTokens()) {
                        // Lines are trimmed, blank lines are dropped and the HashSet removes
                        // repeats; the text "g1\n g1 \n\ng2" gives {g1, g2}.
                        String s = st.nextToken().trim();
                        if (!"".equals(s)) {
                            ids.add(s);
                        }
                    }
                }
                vennPanel.setABC(set[0], set[1], set[2]);
            }
        });
        // A zero minimum size lets the vertical divider shrink the input panel completely.
        inputPanel.setMinimumSize(new Dimension());

        JSplitPane horizontalSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        horizontalSplitter.setLeftComponent(UIUtil.createScrollPane(vennPanel));
        JSplitPane verticalSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        verticalSplitter.setTopComponent(inputPanel);
        verticalSplitter.setBottomComponent(UIUtil.createScrollPane(selectionTable));
        verticalSplitter.setDividerLocation(350);
        horizontalSplitter.setRightComponent(verticalSplitter);

        dialog.getContentPane().add(horizontalSplitter);
        // The divider is placed at the Venn panel's preferred width, so the diagram starts out
        // unclipped beside the inputs.
        horizontalSplitter.setDividerLocation(vennPanel.getPreferredSize().width);

        // Build and add toolbar.
        JToolBar tb = new JToolBar();
        tb.setBorderPainted(false);
        tb.setFloatable(false);
        final SaveImageAction saveImageAction = new SaveImageAction();
        saveImageAction.setJComponent(vennPanel);
        final CopyImageAction copyImageAction = new CopyImageAction();
        copyImageAction.setJComponent(vennPanel);
        tb.add(HeatMapToolBar.createButton(saveImageAction));
        tb.add(HeatMapToolBar.createButton(copyImageAction));
        final PreferencesAction preferencesAction = new PreferencesAction();
        preferencesAction.setZoomable(this);
        tb.add(HeatMapToolBar.createButton(preferencesAction));
        dialog.getContentPane().add(tb, BorderLayout.NORTH);

        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * zoomIn and zoomOut do nothing, so zoom commands leave the diagram as it is.
     */
    public void zoomIn() {
    }

    public void zoomOut() {
    }

    public void showOptionsDialog() {
        // A new color dialog, with its own window, is built on every call rather than reused.
        EditColorDialog editColorDialog = new EditColorDialog(vennPanel);
        editColorDialog.show();
    }
}
