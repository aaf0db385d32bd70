// Stand-in for JIDE's commercial CollapsiblePanes, written from what this program calls.
package com.jidesoft.pane;

import com.jidesoft.swing.JideBoxLayout;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Stacks collapsible panes from the top, each at its preferred height. After addExpansion, a
 * filler below the panes takes the spare height; panes added later still go above it.
 */
public class CollapsiblePanes extends JPanel {
    private final JideBoxLayout layout;
    private Component expansion;

    public CollapsiblePanes() {
        layout = new JideBoxLayout(this, JideBoxLayout.Y_AXIS);
        setLayout(layout);
    }

    public void setGap(int gap) {
        layout.setGap(gap);
        revalidate();
    }

    public void addExpansion() {
        expansion = Box.createGlue();
        add(expansion, JideBoxLayout.VARY);
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (expansion != null && index == -1 && expansion.getParent() == this) {
            index = getComponentZOrder(expansion);
        }
        super.addImpl(comp, constraints, index);
    }
}
