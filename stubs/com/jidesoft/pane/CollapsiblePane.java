// Stand-in for JIDE's commercial CollapsiblePane, written from what this program calls.
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A titled pane whose content collapses and expands when its title bar is clicked. Collapsing
 * fires a vetoable "collapsed" property change first, so a listener can refuse it.
 */
public class CollapsiblePane extends JPanel {
    private final JPanel titleBar;
    private final JLabel titleLabel;
    private final JPanel contentHolder;
    private Component titleComponent;
    private boolean collapsed;

    public CollapsiblePane(String title) {
        super(new BorderLayout());
        titleLabel = new JLabel(title, new ArrowIcon(), JLabel.LEADING);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleBar = new JPanel(new BorderLayout(4, 0));
        titleBar.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        titleBar.add(titleLabel, BorderLayout.WEST);
        titleBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    setCollapsed(!collapsed);
                } catch (PropertyVetoException ex) {
                    // refused: the pane stays as it is
                }
            }
        });
        contentHolder = new JPanel(new BorderLayout());
        contentHolder.setOpaque(false);
        add(titleBar, BorderLayout.NORTH);
        add(contentHolder, BorderLayout.CENTER);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Shows the component in the title bar, after the title.
     */
    public void setTitleComponent(JComponent component) {
        if (titleComponent != null) {
            titleBar.remove(titleComponent);
        }
        titleComponent = component;
        if (component != null) {
            titleBar.add(component, BorderLayout.CENTER);
        }
        titleBar.revalidate();
    }

    /**
     * Sets the space between the title and the title component.
     */
    public void setTitleLabelGap(int gap) {
        ((BorderLayout) titleBar.getLayout()).setHgap(gap);
        titleBar.revalidate();
    }

    /**
     * The pane changes in one step, without animation, whatever the number of steps.
     */
    public void setSteps(int steps) {
    }

    public void setContentPane(Container contentPane) {
        contentHolder.removeAll();
        contentHolder.add(contentPane, BorderLayout.CENTER);
        contentHolder.revalidate();
    }

    public void setCollapsed(boolean collapsed) throws PropertyVetoException {
        if (collapsed == this.collapsed) {
            return;
        }
        fireVetoableChange("collapsed", this.collapsed, collapsed);
        this.collapsed = collapsed;
        contentHolder.setVisible(!collapsed);
        firePropertyChange("collapsed", !collapsed, collapsed);
        revalidate();
        repaint();
    }

    /** A triangle pointing right when collapsed and down when expanded. */
    private class ArrowIcon implements Icon {
        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 9;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c.getForeground());
            if (collapsed) {
                g.fillPolygon(new int[]{x + 2, x + 7, x + 2}, new int[]{y, y + 4, y + 8}, 3);
            } else {
                g.fillPolygon(new int[]{x, x + 8, x + 4}, new int[]{y + 2, y + 2, y + 7}, 3);
            }
        }
    }
}
