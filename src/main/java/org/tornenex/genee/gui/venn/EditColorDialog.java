/*
 * Builds a small panel of color buttons for a Venn panel's sets and its selection, and applies
 * each color change to the panel straight away. A button's action is mapped back to a set index,
 * or to the selection color, and the panel repaints. The dialog window is created on the first
 * show and reused afterwards. Each show first reloads the buttons from the panel's current colors,
 * so edits made elsewhere are shown.
 */
package org.tornenex.genee.gui.venn;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.gui.EditColorButton;
import org.tornenex.genee.gui.UIUtil;

public class EditColorDialog {

    private GENEEWindow dialog;
    private VennPanel venn;

    private Action colorSchemeAction;

    private String setAColor = "Set A Color";
    private String setBColor = "Set B Color";
    private String setCColor = "Set C Color";
    private String selectionColor = "Selection Color";

    private EditColorButton setAPanel;
    private EditColorButton setBPanel;
    private EditColorButton setCPanel;
    private EditColorButton selectionColorPanel;

    private JPanel p;


    public EditColorDialog(VennPanel venn) {
        if (venn == null) {
            throw new NullPointerException();
        }
        this.venn = venn;

        FormLayout layout = new FormLayout("pref, 4dlu, pref", "pref, pref, pref, pref");
        // Each row group holds only one row.
        layout.setRowGroups(new int[][]{{1}, {2}, {3}, {4}});
        CellConstraints cc = new CellConstraints();
        p = new JPanel(layout);

        JLabel labelOne = new JLabel(setAColor);
        setAPanel = new EditColorButton(Color.RED);
        p.add(labelOne, cc.xy(1, 1));
        p.add(setAPanel, cc.xy(3, 1));

        JLabel labelTwo = new JLabel(setBColor);
        p.add(labelTwo, cc.xy(1, 2));
        setBPanel = new EditColorButton(Color.BLUE);
        p.add(setBPanel, cc.xy(3, 2));

        // The set C row is built only for three-set diagrams; otherwise setCPanel stays null and
        // row 3 is left empty.
        if (venn.getCount() == 3) {
            setCPanel = new EditColorButton(Color.GREEN);
            JLabel labelThree = new JLabel(setCColor);
            p.add(labelThree, cc.xy(1, 3));
            p.add(setCPanel, cc.xy(3, 3));
        }
        JLabel selectionColorLabel = new JLabel(selectionColor);
        p.add(selectionColorLabel, cc.xy(1, 4));
        // These starting colors are overwritten by show before the dialog is ever displayed.
        selectionColorPanel = new EditColorButton(Color.YELLOW);
        p.add(selectionColorPanel, cc.xy(3, 4));

        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditColorButton source = (EditColorButton) e.getSource();
                Color c = source.getColor();

                if (source == selectionColorPanel) {
                    venn.setSelectionColor(c);
                } else {
                    // Buttons map to gene set indices 0, 1 and 2 for sets A, B and C.
                    int index = -1;
                    if (source == setAPanel) {
                        index = 0;
                    } else if (source == setBPanel) {
                        index = 1;
                    } else if (source == setCPanel) {
                        index = 2;
                    } else {
                        // Only the four buttons built here have this listener, so any other source
                        // is rejected rather than given a made-up index.
                        throw new IllegalArgumentException("Unknown source " + e.getSource().getClass());
                    }
                    venn.setGeneSetColor(index, c);
                }
                venn.repaint();
            }
        };
        setAPanel.addActionListener(l);
        if (setBPanel != null) {
            setBPanel.addActionListener(l);
        }
        if (setCPanel != null) {
            setCPanel.addActionListener(l);
        }
        selectionColorPanel.addActionListener(l);

        colorSchemeAction = new AbstractAction("Color Scheme\u2026") {
            @Override
            public void actionPerformed(ActionEvent e) {
                EditColorDialog.this.show();
            }
        };

    }

    public Action getColorSchemeAction() {
        return colorSchemeAction;
    }

    public void show() {
        if (dialog == null) {
            // The window is created with the Venn panel's window as its parent, and only once, so
            // repeated calls reuse the packed dialog.
            dialog = Application.createDialog(UIUtil.getWindowForComponent(venn), "Edit Colors");
            dialog.getContentPane().add(p);
            dialog.pack();
        }

        setAPanel.setColor(venn.getGeneSetAColor());
        if (setBPanel != null) {
            setBPanel.setColor(venn.getGeneSetBColor());
        }
        if (setCPanel != null) {
            setCPanel.setColor(venn.getGeneSetCColor());
        }
        selectionColorPanel.setColor(venn.getSelectionColor());

        dialog.setVisible(true);
    }
}
