/*
 * Wraps any component in a box with a rounded light-blue border. Its header shows a centered
 * title, a close button on the right and, optionally, an "Enable" checkbox on the left. The panel
 * itself does nothing on close or toggle; callers react by registering listeners through the add
 * methods.
 */
package org.tornenex.genee.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class CloseablePanel extends JPanel {
    private JButton closeButton;
    private JLabel headerLabel;
    private JPanel headerPanel;
    private JPanel wrapPanel;
    private JCheckBox enabledCheckBox;

    public CloseablePanel(Component c, String text) {
        this(c, text, false);
    }

    public CloseablePanel(Component c, String text, boolean showEnabled) {
        closeButton = new JButton();
        closeButton.setOpaque(false);
        closeButton.setIcon(new XIcon());
        closeButton.setHorizontalAlignment(SwingConstants.RIGHT);
        closeButton.setContentAreaFilled(false);
        enabledCheckBox = new JCheckBox("Enable", false);
        enabledCheckBox.setOpaque(false);
        headerLabel = new JLabel();
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        headerLabel.setText(text);

        headerPanel = new JPanel();
        headerPanel.setOpaque(false);

        UIUtil.setLabelProperties(closeButton);

        CellConstraints cc = new CellConstraints();
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(headerLabel, BorderLayout.CENTER);

        headerPanel.add(closeButton, BorderLayout.EAST);
        // The checkbox is always created, but it is placed in the header only when showEnabled is
        // true; a hidden checkbox stays unselected.
        if (showEnabled) {
            headerPanel.add(enabledCheckBox, BorderLayout.WEST);
        }

        wrapPanel = new JPanel();
        // One growing column. The rows are the header, a fixed 10px gap, and then the wrapped
        // component in row 3.
        FormLayout layout = new FormLayout("p:g", "p:g, 10px, p");
        wrapPanel.setLayout(layout);

        Border border = new RoundedBorder(UIUtil.LIGHT_BLUE, UIUtil.LIGHT_BLUE, Color.LIGHT_GRAY, 5, 0);
        wrapPanel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        wrapPanel.add(headerPanel, cc.xy(1, 1));
        wrapPanel.add(c, cc.xy(1, 3));

        setLayout(new BorderLayout());
        add(wrapPanel);
        // The 6px empty margin at top and bottom separates panels stacked one above another.
        setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
    }

    public void addCloseActionListener(ActionListener l) {
        closeButton.addActionListener(l);
    }

    public void addEnabledActionListener(ActionListener l) {
        enabledCheckBox.addActionListener(l);
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    /**
     * Returns the panel itself, not the wrapped component.
     */
    public Component getComponent() {
        return this;
    }

    public JCheckBox getEnabledCheckBox() {
        return enabledCheckBox;
    }

    /**
     * Replaces the Swing enabled flag with the checkbox state, so this returns false until the
     * Enable checkbox is selected.
     */
    public boolean isEnabled() {
        return enabledCheckBox.isSelected();
    }
}
