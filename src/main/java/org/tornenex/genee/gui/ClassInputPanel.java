/*
 * Builds a stack of collapsible "Comparison N" panes, each wrapping a MultiComparisonComponent,
 * and merges their two-class comparisons into one array. Each pane's add button appends a new pane
 * and its delete button removes that pane; both then renumber every pane through setIndices. The
 * project is kept in a field so that panes created later receive it, as do the panes already
 * present. Every loop skips children of the pane container that are not comparison panes.
 */
package org.tornenex.genee.gui;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.tornenex.genee.gui.parameters.TwoClassComparison;
import org.tornenex.genee.heatmap.Project;

public class ClassInputPanel {
    private JComponent component;
    private CollapsiblePanes collapsiblePanes = new CollapsiblePanes();
    private Project project;

    /**
     * One comparison entry. Its title bar holds the add and delete buttons, and its body shows the
     * comparison component's view.
     */
    private class MyCollapsiblePane extends CollapsiblePane {
        private JPanel panel;
        private JButton deleteButton;
        private JButton addButton;
        private MultiComparisonComponent multiComparisonComponent;
        private MyCollapsiblePane() {
            super("Comparison 1");
            panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panel.setOpaque(false);

            deleteButton = new JButton(IconManager.loadIcon("16x16/14763.delete.gif"));
            deleteButton.setToolTipText("Delete comparison");
            // The delete button stays disabled until setIndices enables it. The first pane built
            // by the constructor is not renumbered until another pane is added.
            deleteButton.setEnabled(false);

            addButton = new JButton(IconManager.loadIcon("16x16/10551.add_exc.gif"));
            addButton.setToolTipText("Add another comparison");
            ActionListener addActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The new pane gets the stored project and goes at the end. All panes are then
                    // renumbered, and every other pane is collapsed so that only the new one stays
                    // open.
                    MyCollapsiblePane pane = new MyCollapsiblePane();
                    pane.multiComparisonComponent.setProject(project);
                    collapsiblePanes.add(pane);
                    setIndices();
                    int cc = collapsiblePanes.getComponentCount();
                    for (int i = 0; i < cc; i++) {
                        Component c = collapsiblePanes.getComponent(i);
                        // If a collapse is vetoed, the exception is printed and the loop goes on
                        // to the next pane.
                        if (c instanceof MyCollapsiblePane && c != pane) try {
                            ((CollapsiblePane)c).setCollapsed(true);
                        } catch(PropertyVetoException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            };
            addButton.addActionListener(addActionListener);
            ActionListener deleteActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Removes the pane that owns this button. Revalidating lays out the remaining
                    // panes again, and renumbering closes the gap: deleting Comparison 2 of 3
                    // retitles the old third pane as Comparison 2.
                    collapsiblePanes.remove(MyCollapsiblePane.this);
                    collapsiblePanes.revalidate();
                    setIndices();
                }
            };
            deleteButton.addActionListener(deleteActionListener);

            panel.add(addButton);
            panel.add(deleteButton);
            setTitleComponent(panel);
            setTitleLabelGap(0);
            setSteps(1);
            multiComparisonComponent = new MultiComparisonComponent();
            setContentPane(multiComparisonComponent.getJComponent());
        }

        public void setEnableDelete(boolean b) {
            deleteButton.setEnabled(b);
        }

        /**
         * Titles are one-based. Here only panes after the first get a delete button, so a lone
         * pane cannot be removed.
         */
        public void setIndex(int index) {
            setTitle("Comparison " + (index + 1));
            deleteButton.setEnabled(index > 0);
        }
    }

    public ClassInputPanel() {
        collapsiblePanes.setGap(0);
        collapsiblePanes.setBackground(UIManager.getColor("Panel.background"));
        collapsiblePanes.addExpansion();
        // In a headless environment no pane is created, so the panel starts empty and
        // getTwoClassComparison returns an empty array.
        if (!GraphicsEnvironment.isHeadless()) {
            collapsiblePanes.add(new MyCollapsiblePane());
        }
        component = collapsiblePanes;
    }

    public JComponent getJComponent() {
        return component;
    }



    /**
     * Concatenates the comparisons of all panes in display order. Panes that return null or an
     * empty array add nothing, so the result can be empty but is not null.
     */
    public TwoClassComparison[] getTwoClassComparison() {
        List<TwoClassComparison> comparisons = new ArrayList<TwoClassComparison>();
        int cc = collapsiblePanes.getComponentCount();
        for (int i = 0; i < cc; i++) {
            Component c = collapsiblePanes.getComponent(i);
            if (c instanceof MyCollapsiblePane) {
                TwoClassComparison[] tmp = ((MyCollapsiblePane)c).multiComparisonComponent.getTwoClassComparisons();
                if (tmp != null && tmp.length > 0) {
                    comparisons.addAll(Arrays.asList(tmp));
                }
            }
        }
        return comparisons.toArray(new TwoClassComparison[0]);
    }

    public void setProject(Project project) {
        this.project = project;
        int cc = collapsiblePanes.getComponentCount();
        for (int i = 0; i < cc; i++) {
            Component c = collapsiblePanes.getComponent(i);
            if (c instanceof MyCollapsiblePane) {
                ((MyCollapsiblePane) c).multiComparisonComponent.setProject(project);
            }
        }
    }

    /**
     * Numbers the panes 0, 1, 2 in container order and remembers the first one. When more than one
     * pane exists, the first pane's delete is enabled again, overriding setIndex(0). Example: with
     * three panes the titles run from Comparison 1 to 3 and index ends at 3, so all three can be
     * deleted. With a single pane index ends at 1, and its delete stays off.
     */
    private void setIndices() {
        MyCollapsiblePane p = null;
        int index = 0;
        int cc = collapsiblePanes.getComponentCount();
        for (int i = 0; i < cc; i++) {
            Component c = collapsiblePanes.getComponent(i);
            if (c instanceof MyCollapsiblePane) {
                ((MyCollapsiblePane)c).setIndex(index++);
                if (index == 1) {
                    p  = (MyCollapsiblePane) c;
                }
            }
        }
        if (index > 1) {
            p.setEnableDelete(true);
        }
    }
}
